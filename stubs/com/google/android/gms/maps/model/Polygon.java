package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polygon: the shape put on a GoogleMap stand-in, with its fill colour.
 */
public final class Polygon {

	private final List<LatLng> points;
	private int fillColor;

	public Polygon(PolygonOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
		fillColor = options.getFillColor();
	}

	public void setFillColor(int color) {
		// Only the value is stored here, while the real Maps Polygon also redraws the shape in the
		// new colour.
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
