package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Maps' Marker: a marker on a GoogleMap stand-in, with its info-window state.
 */
public final class Marker {

	private final GoogleMap map;
	private final String id;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public void remove() {
		infoWindowShown = false;
		map.removeMarker(this);
	}

	public void showInfoWindow() {
		for (Marker other : map.getMarkers()) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
