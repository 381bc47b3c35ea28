/*
 * Opens MapWindow on a SlideActivity over fixture zones and a parked transaction, then checks what
 * the map shows and how it reacts to taps. Setup adds two zones in city "1" and one in city "2",
 * gives each a polygon, and saves a parking in zone 11 to the database and to the service. The
 * first test checks the polygons, markers and camera. The second taps inside zone 11 and follows
 * its marker through the info window click to onZoneChanged.
 */
package lt.renvobex.mcity.palanga.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.mainscreen.MapWindow;
import lt.renvobex.mcity.palanga.model.GeoPoint;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideActivity;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;
import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class ZoneOverlayControllerTest {

	private final List<String> opened = new ArrayList<>();
	/**
	 * Filled by showMap after the window is attached, and used by both tests to read and drive the
	 * map's state.
	 */
	private GoogleMap map;

	private final MainListener listener = new ZoneFixtures.Screen() {
		@Override
		public void onZoneChanged(Zone zone) {
			opened.add(zone.id);
		}
	};

	@Before
	public void showMap() throws Exception {
		Context ctx = ZoneFixtures.setUp("1");
		AppData.lastSelectedCity = "Vilnius";
		ZoneFixtures.addZone(ctx, "11", "1", "1", "#FF0000");
		ZoneFixtures.addZone(ctx, "12", "1", "2", "#0000FF");
		ZoneFixtures.addZone(ctx, "21", "2", "1", "#00FF00");
		ZoneFixtures.addPolygon(ctx, 1, 11, 54.60, 25.20, 54.60, 25.30, 54.70, 25.30, 54.70, 25.20);
		// Zone 12 gets five points; the test below expects its first point to be kept for the
		// price marker, so only four points go into the polygon.
		ZoneFixtures.addPolygon(ctx, 2, 12, 54.75, 25.25, 54.72, 25.22, 54.72, 25.28, 54.78, 25.28, 54.78, 25.22);
		ZoneFixtures.addPolygon(ctx, 3, 21, 55.90, 21.00, 55.90, 21.10, 56.00, 21.10, 56.00, 21.00);
		Transaction parked = new Transaction();
		parked.id = "T1";
		parked.plateNumber = "ABC123";
		parked.zoneId = "11";
		// GeoPoint takes longitude first, so the camera is later expected at latitude 54.65.
		parked.setCoords(new GeoPoint(25.25, 54.65));
		ParkingData.saveTransaction(ctx, parked);
		ServiceController.getService(ctx).addTransaction(parked);

		SlideActivity host = Robolectric.buildActivity(SlideActivity.class).setup().get();
		new MapWindow(host, R.layout.window_map, listener).onAttached();
		map = ((SupportMapFragment) host.getSupportFragmentManager().findFragmentById(R.id.mapFrag)).getMap();
	}

	@Test
	public void cityZonesAndTheParkedCarAreOnTheMap() {
		// Zone 21 belongs to city "2", so only the two zones of city "1" are drawn as polygons.
		assertEquals(2, map.getPolygons().size());
		// The off-street zone's first point carries its price marker, not its shape.
		assertEquals(4, map.getPolygons().get(1).getPoints().size());
		List<String> markers = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			markers.add(m.getTitle());
		}
		// Marker titles come in order: the off-street zone's price marker, then the parked car
		// with its plate and zone name.
		assertEquals("[Zone 12, ABC123\n Zona: Zone 11]", markers.toString());
		assertEquals(54.65, map.getCameraPosition().target.latitude, 1e-9);
		// The camera is expected on the parked car at zoom 14.
		assertEquals(14f, map.getCameraPosition().zoom, 0f);
		assertTrue(map.isMyLocationEnabled());
		// The zones loaded are those of the selected city, so the map is not rebuilt on return.
		assertFalse(new ZoneOverlayController(RuntimeEnvironment.getApplication(), listener, null).isOutsideZone());
	}

	@Test
	public void tapOnZoneMarksItAndItsInfoWindowSelectsIt() {
		// The tapped point lies inside zone 11's square (54.60–54.70, 25.20–25.30), so the newest
		// marker is that zone's, with its info window open.
		map.getOnMapClickListener().onMapClick(new LatLng(54.62, 25.28));
		Marker picked = map.getMarkers().get(map.getMarkers().size() - 1);
		assertEquals("Zone 11", picked.getTitle());
		assertTrue(picked.isInfoWindowShown());
		// Clicking the info window reports zone 11 to the listener and takes the temporary marker
		// off the map.
		map.getOnInfoWindowClickListener().onInfoWindowClick(picked);
		assertEquals("[11]", opened.toString());
		assertFalse(map.getMarkers().contains(picked));
	}
}
