/*
 * Draws the selected city's parking zones as translucent polygons on a Google map and handles taps
 * on them. reloadZones builds DrawnZone entries from the service's polygons. drawZones clears the
 * map, sorts the entries by streetTypeId and adds each polygon, plus a price icon marker for zones
 * of type "2". A tap inside a type "1" zone highlights it and drops a marker; clicking that
 * marker's info window reports the zone through MainListener.onZoneChanged. A tap in another zone
 * type opens the info window of that zone's icon marker, found through the two marker maps.
 */
package lt.renvobex.mcity.palanga.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.location2.ZoneLocator;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.mainscreen.MapWindow;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.util.UiUtils;

public class ZoneOverlayController {

	private MainListener controller;
	private Context context;
	private MapWindow mapWindow;

	/**
	 * Marker id to zone, so the info-window listener can tell which zone a clicked icon marker
	 * belongs to.
	 */
	private HashMap<String, Zone> zonesByMarkerId = new HashMap<String, Zone>();
	/**
	 * Zone id to its icon marker, so a map tap inside that zone can open the marker's info window.
	 */
	private HashMap<String, Marker> markersByZoneId = new HashMap<String, Marker>();
	/**
	 * Null when the service has no valid zones. The polygon field of each entry is set only once
	 * drawZones has run.
	 */
	public List<DrawnZone> zonePolygons;
	/**
	 * Set by a tap inside a type "1" zone, and read when that zone is highlighted and its marker
	 * is clicked.
	 */
	private Zone selectedZone;
	/**
	 * Marker dropped at the last such tap; it is removed on the next map tap or when a marker is
	 * clicked.
	 */
	private Marker selectedMarker;

	/**
	 * Oval filled with the zone colour, used behind the price text on zone markers.
	 */
	public static GradientDrawable createZoneIcon(int color){
		GradientDrawable prefixBackground = new GradientDrawable();
		prefixBackground.setShape(GradientDrawable.OVAL);
		prefixBackground.setColor(color);
		return prefixBackground;
	}

	/**
	 * Renders a view that is not on screen into a bitmap for use as a marker icon. The view is
	 * measured and laid out against the screen size, then drawn at its measured size. The context
	 * must be an Activity because it is cast to reach the window manager.
	 */
	public static Bitmap viewToBitmap(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public ZoneOverlayController(Context context, MainListener mainController, MapWindow mapWindow) {
		this.context = context;
		controller = mainController;
		this.mapWindow = mapWindow;
		// Zones are loaded at construction, so hasZones can be asked right away.
		reloadZones();
	}

	/**
	 * Rebuilds zonePolygons from the service only for zones of the last selected city, loading the
	 * polygons from the database first when the service has none. If the service is missing or its
	 * zones stay invalid, the list becomes null and hasZones returns false.
	 */
	public void reloadZones() {
		CounterService s = ServiceController.getService(context);
		if (s != null && !s.areZonesValid()) {
			ZoneLocator.loadZones(context);
		}
		if (s != null && s.areZonesValid()) {
			ArrayList<lt.renvobex.mcity.palanga.model.ZonePolygon> coords = s.getZones();

			zonePolygons = new ArrayList<DrawnZone>();

			for (int j = 0; j < coords.size(); j++) {
				// Polygon zone ids are numeric, while the zone lookup takes a string.
				Zone z = ParkingData.getZoneById(context, String.valueOf(coords.get(j).zoneId));

				if (z != null && z.cityId.equals(AppData.lastSelectedCityID)) {
					PolygonOptions opt = buildPolygonOptions(coords.get(j), z);
					if (opt != null) {
						zonePolygons.add(new DrawnZone(opt, z));
					}
				}
			}
		} else {
			zonePolygons = null;
		}
	}

	public boolean hasZones() {
		return zonePolygons != null && !zonePolygons.isEmpty();
	}

	/**
	 * Returns null when there is no zone. The stroke width is zero, so only the fill is visible.
	 */
	private PolygonOptions buildPolygonOptions(lt.renvobex.mcity.palanga.model.ZonePolygon zp, Zone zone) {
		if (zone == null) {
			return null;
		}

		PolygonOptions rectOptions = new PolygonOptions();
		for (LatLng coord : zp.points){
			rectOptions.add(coord);
		}
		rectOptions.strokeWidth(0.0f);
		// Insert an alpha of 0x60 after '#' for a translucent fill
		String colorStr = zone.color.replace("#", "#60");
		// For example "#FF0000" becomes "#60FF0000", red at 0x60 of 0xFF alpha, about 38% opaque.
		rectOptions.fillColor(Color.parseColor(colorStr));

		return rectOptions;
	}

	/**
	 * Compares streetTypeId as strings, so "1" sorts before "2". The raw Comparator casts both
	 * arguments, so the list must hold only DrawnZone entries.
	 */
	public class ZoneTypeComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareByType((DrawnZone)o1, (DrawnZone)o2);
		}

		public int compareByType(DrawnZone f1, DrawnZone f2) {
			return (f1.zone.streetTypeId.compareTo(f2.zone.streetTypeId));
		}
	}

	/**
	 * Sets every drawn polygon back to the normal 0x60 alpha, which undoes a highlight from
	 * recolorZone. drawZones must have run first so that each polygon field is set.
	 */
	private void resortZones(GoogleMap map) {
		Collections.sort(zonePolygons, new ZoneTypeComparator());
		for (int i = 0; i < zonePolygons.size(); i++) {
			String colorStr = zonePolygons.get(i).zone.color.replace("#", "#60");
			zonePolygons.get(i).polygon.setFillColor(Color.parseColor(colorStr));
		}
	}

	public void drawZones(GoogleMap map) {
		// clear removes all earlier polygons and markers, so each call redraws everything from
		// zonePolygons.
		map.clear();
		if (hasZones()) {
			Collections.sort(zonePolygons, new ZoneTypeComparator());
			for (int i = 0; i < zonePolygons.size(); i++) {
				Logger.warning("debug", "Zone type: " + zonePolygons.get(i).zone.streetTypeId);
				if (zonePolygons.get(i).zone.streetTypeId.equals("2")) {
					// For these zones the first polygon point is the marker position
					List<LatLng> polCoords = zonePolygons.get(i).options.getPoints();
					LatLng markerCoord = polCoords.get(0);
					// The first point moves to markerPosition only once. Later calls reuse the
					// saved position instead of removing another point from the options.
					if (zonePolygons.get(i).markerPosition == null) {
						zonePolygons.get(i).markerPosition = markerCoord;
						zonePolygons.get(i).options.getPoints().remove(0);
					}
					addZoneMarker(map, zonePolygons.get(i).markerPosition, zonePolygons.get(i).zone);
				}
				// The returned Polygon is kept so that resortZones and recolorZone can change its
				// fill later.
				zonePolygons.get(i).polygon = map.addPolygon(zonePolygons.get(i).options);
			}
		}
	}

	/**
	 * The matching zone gets alpha 0xA0, so "#FF0000" becomes "#A0FF0000", about 63% opaque.
	 */
	private void recolorZone(GoogleMap map, Zone zone) {
		for (int i = 0; i < zonePolygons.size(); i++) {
			if (zonePolygons.get(i).zone.id.equals(zone.id)) {
				// Stronger alpha highlights the selected zone
				String colorStr = selectedZone.color.replace("#", "#A0");
				zonePolygons.get(i).polygon.setFillColor(Color.parseColor(colorStr));
			}
		}
	}

	/**
	 * First removes the previous tap's marker and restores normal colours, then looks up the zone
	 * under the point. A tap outside every zone only does that clearing.
	 */
	public void onMapTouched(final GoogleMap map, LatLng point) {
		Logger.warning("debug", "Touched on map");

		if(selectedMarker != null) {
			selectedMarker.remove();
			resortZones(map);
		} else {
			Logger.verbose("MapController", "Marker is null");
		}

		// findZone takes the longitude before the latitude.
		Zone zone = ZoneLocator.findZone(context, point.longitude, point.latitude, false);

		if(zone != null) {
			Logger.warning("debug", "Zone is found");
			if(zone.streetTypeId.equals("1")) {
				selectedZone = zone;
				if(selectedZone != null) {
					recolorZone(map, selectedZone);
					addParkingMarker(map, point);
					MyApplication.getAnalytics().trackEvent("Map Screen", "Buttons", "Click", "Parking Zone Area");
				}
			} else {
				// Other zone types answer with the info window of the icon marker added in
				// drawZones, if that zone has one.
				Marker m = markersByZoneId.get(zone.id);
				if(m != null && !m.isInfoWindowShown()) {
					m.showInfoWindow();
				}
			}
		}
	}

	/**
	 * Places a plain marker at the tap point, labelled with the zone name and description, and
	 * opens its info window. The info-window listener set here replaces any earlier one and reacts
	 * only to this marker, matched by id. A click on the window reports the zone, removes the
	 * marker and restores the normal colours.
	 */
	private void addParkingMarker(final GoogleMap map, LatLng point) {
		MarkerOptions mrkOpt = new MarkerOptions();
		mrkOpt.title(selectedZone.name);
		mrkOpt.position(point);
		mrkOpt.snippet(selectedZone.description);
		selectedMarker = map.addMarker(mrkOpt);
		selectedMarker.showInfoWindow();
		final String myMarkerId = selectedMarker.getId();

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				if(myMarkerId.equals(marker.getId())) {
					controller.onZoneChanged(selectedZone);
					marker.remove();
					resortZones(map);
				}
			}
		});
	}

	/**
	 * Builds the price icon and records the marker in both maps. Each call sets the map's single
	 * marker-click listener again, so the most recently set one handles all marker clicks.
	 * Returning true from it skips the map's default click handling.
	 */
	private void addZoneMarker(final GoogleMap map, LatLng point, Zone zone) {
		Bitmap markerIcon = viewToBitmap(context, createZoneMarkerView(zone));
		BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromBitmap(markerIcon);
		MarkerOptions mrkOpt = new MarkerOptions();
		mrkOpt.title(zone.name);
		mrkOpt.snippet(zone.description);
		mrkOpt.position(point);
		mrkOpt.icon(iconDescriptor);
		Marker m = map.addMarker(mrkOpt);
		String markerId = m.getId();
		zonesByMarkerId.put(markerId, zone);
		markersByZoneId.put(zone.id, m);

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.showInfoWindow();
				if (selectedMarker != null) {
					selectedMarker.remove();
				}
				// A marker click switches the info-window listener to the zone-marker version,
				// replacing the one set by addParkingMarker.
				setMarkerInfoClickListener(map);
				return true;
			}
		});
	}

	/**
	 * Markers found in zonesByMarkerId report their own zone. Any other marker id is looked up in
	 * the MapWindow's map instead.
	 */
	private void setMarkerInfoClickListener(final GoogleMap map) {
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Zone z = zonesByMarkerId.get(marker.getId());
				if(z != null) {
					MyApplication.getAnalytics().trackEvent("Map Screen", "Buttons", "Click", "Parking Zone Marker");
					controller.onZoneChanged(z);
				} else {
					MyApplication.getAnalytics().trackEvent("Map Screen", "Buttons", "Click", "Car Parked Marker");
					controller.onZoneChanged(mapWindow.zonesByMarkerId.get(marker.getId()));
				}
			}

		});
	}

	/**
	 * Inflates the off-street marker layout and fills its label with a circle in the zone colour
	 * and the price.
	 */
	private View createZoneMarkerView(Zone zone) {
		View marker = ((Activity) context).getLayoutInflater().inflate(R.layout.off_street_marker_layout, null);
		TextView info = (TextView) marker.findViewById(R.id.num_txt);
		UiUtils.setBackgroundCompat(info, createZoneIcon(Color.parseColor(zone.color)));
		info.setText(formatPriceSpan("" + zone.price, AppData.currency));

		return marker;
	}


	/**
	 * Builds "price currency" and shrinks the space and currency to 60% size. For example "2.5"
	 * and "EUR" give "2 EUR", with the span covering indexes 1 to 5.
	 */
	private SpannableString formatPriceSpan(String childText, String suffixText) {
		Logger.warning("debug", "Price: "+childText);
		SpannableString sp = null;
		String price = stripCents(childText);

		sp = new SpannableString(price + " " + suffixText);
		sp.setSpan(new RelativeSizeSpan(0.6f), price.length(), price.length()+1+suffixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * Cuts from the first dot onward without rounding, so "1.99" becomes "1". A string without a
	 * dot is returned unchanged.
	 */
	private String stripCents(String price) {
		int dotIndex = price.indexOf(".");
		if(dotIndex != -1) {
			price = price.substring(0,dotIndex);
		}
		return price;
	}

	/**
	 * True when there are no zones or when the first zone belongs to another city.
	 */
	public boolean isOutsideZone() {
		// Compares against lastSelectedCityID, as reloadZones filters by it.
		if(zonePolygons == null || zonePolygons.isEmpty() || !zonePolygons.get(0).zone.cityId.equals(AppData.lastSelectedCityID)) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs a zone with the options used to draw it, the marker position taken from its points,
	 * and the Polygon the map returns once it is drawn.
	 */
	class DrawnZone {
		public PolygonOptions options;
		public LatLng markerPosition;
		public Polygon polygon;
		public Zone zone;

		public DrawnZone(PolygonOptions options, Zone zone) {
			this.options = options;
			this.zone = zone;
		}
	}

}
