/*
 * Shows a Google map inside a slide window. On each attach it makes sure zone polygons are loaded
 * and drawn, places a blue pin for every service transaction that has coordinates, and centres the
 * camera on the last such pin or on the selected city. ZoneOverlayController owns the zone data
 * and handles map taps. The MainListener receives the result of the back button. The my-location
 * layer is switched on in onAttached and open, and off in close, onDestroy and the back handler.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import syrelix.Parking.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.ZoneOverlayController;
import lt.renvobex.mcity.palanga.model.GeoPoint;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideActivity;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class MapWindow extends SlideWindow{
	private ZoneOverlayController mapController;
	/**
	 * Fixed city-centre coordinates that cityCenter chooses from; the last one is its fallback.
	 */
	private static final LatLng vilniusLocation = new LatLng(54.678215, 25.283137);
	private static final LatLng kaunasLocation = new LatLng(54.897907, 23.900401);
	private static final LatLng siauliaiLocation = new LatLng(55.929578, 23.311744);
	private static final LatLng palangaLocation = new LatLng(55.917237, 21.071604);
	
	/**
	 * Static, so it is shared across instances. Setting it to false skips the camera animation for
	 * exactly one attach, after which onAttached sets it back to true.
	 */
	public static boolean animateNextCamera = true;
	private static int defaultZoom = 13;
	private static int pinZoom = 14;
	
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private boolean closed;
	private List<Marker> markers;
	private Context context;
	/**
	 * Filled in onAttached with the zone of each pin, keyed by Marker.getId().
	 */
	public HashMap<String, Zone> zonesByMarkerId = new HashMap<String, Zone>();
	
	/**
	 * Set once when the instance is created. onAttached uses it to reach the fragment manager and
	 * the layout inflater for info windows.
	 */
	private SlideActivity host = getActivity();
	private MainListener callbacks;
	
	public MapWindow(Context context, int resourseId, MainListener listener) {
		super(context, resourseId);
		this.context=context;
		callbacks=listener;
		
		mapController = new ZoneOverlayController(getContext(),listener,this);
	}

	public void setClosed(boolean isClosed) {
		this.closed = isClosed;
	}
	
	private MarkerOptions createMarkerOptions(LatLng position,Transaction transaction,Zone zone){
		MarkerOptions marker = new MarkerOptions();
		marker.position(position);
		// The title carries the plate and the zone on two lines; getInfoContents in onAttached
		// puts it into a custom view.
		marker.title(transaction.plateNumber + "\n Zona: " + zone.name);
		
		marker.icon(BitmapDescriptorFactory
			.fromResource(R.drawable.parked_icon_blue));
		return marker;
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		mapFragment = ((SupportMapFragment) host
			.getSupportFragmentManager().findFragmentById(
				R.id.mapFrag));
		
		map = mapFragment.getMap();
		// Zones are loaded when none exist yet. If they exist but the controller reports being
		// outside a zone, the map's drawings and cached polygons are dropped and the zones
		// reloaded.
		if(!mapController.hasZones()){
			mapController.reloadZones();
		}else{
			if(mapController.isOutsideZone()){
				if(map != null){
					map.clear();
				}
				mapController.zonePolygons = null;
				mapController.reloadZones();
			}
		}
		
		// Reset so the list tracks only the pins added in this attach; onDestroy removes these
		// from the map.
		if (markers != null){
			markers.clear();
		}else{
			markers = new ArrayList<Marker>();
		}
		
		findView(R.id.map_back).setOnClickListener(
			new android.view.View.OnClickListener() {

				
				public void onClick(View v) {
					
					// An active transaction or the closed flag sends the user back to the side
					// panel. Only otherwise is the my-location layer switched off and the window
					// closed.
					if(ServiceController.getService(getContext()).getCurrentTransaction()!= null){
						callbacks.onSideClosed();
					}else if (closed) {
						callbacks.onSideClosed();
					} else {
						
						if (map != null && map.isMyLocationEnabled()) {
							map.setMyLocationEnabled(false);
						}
						callbacks.onWindowClosed();
					}
					
				}
			});

			
		if (map != null) {
			if(!map.isMyLocationEnabled()){
				map.setMyLocationEnabled(true);
			}
			mapController.drawZones(map);
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				public View getInfoWindow(Marker marker) {
					// Returning null keeps the default info-window frame, so only getInfoContents
					// supplies the inner view.
					return null;
				}

				public View getInfoContents(Marker marker) {
					View v = host.getLayoutInflater().inflate(
						R.layout.map_info_window, null);

					TextView title = (TextView) v
						.findViewById(R.id.map_info_title);
					title.setText(marker.getTitle());

					TextView msg = (TextView) v
						.findViewById(R.id.map_info_message);
					msg.setText(marker.getSnippet());
					return v;
				}

			});
			
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener(){

				
				public void onMapClick(LatLng point) {
					Logger.warning("debug", "On map clicked");
					mapController.onMapTouched(map, point);
				}
				
			});
			
			// Starts at the city centre with defaultZoom, and each transaction with coordinates
			// overwrites both, so the camera ends on the last such pin at pinZoom. With no located
			// transactions it stays at the city centre at zoom 13; with two it lands on the second
			// at zoom 14.
			LatLng cameraLocation = cityCenter(getContext());
			int zoomValue = defaultZoom;
			List<Transaction> transactions = ServiceController.getService(getContext()).getTransactions();
			if (map != null) {
				for (Transaction transaction : transactions) {
					
					if(transaction.hasCoords()){

						
						Logger.warning("MapWindow","Adding " + transaction.plateNumber + " location pin to map...");
						GeoPoint cords = transaction.getCoords();
						cameraLocation = new LatLng(cords.latitude, cords.longitude);
						
						Zone zone = ParkingData.getZoneById(context, transaction.zoneId);
						MarkerOptions markerOpts = createMarkerOptions(cameraLocation, transaction, zone);
						
						Marker carsMarker = map.addMarker(markerOpts);
						
						zonesByMarkerId.put(carsMarker.getId(), zone);
						markers.add(carsMarker);
						
						zoomValue = pinZoom;
						
					}
				}
			}
			map.moveCamera(CameraUpdateFactory
				.newLatLngZoom(cameraLocation, zoomValue));
			// The camera is first moved, then animated to the same target unless animateNextCamera
			// was cleared.
			if (animateNextCamera) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, zoomValue));
			}else{
				animateNextCamera = true;
			}
		}

	}

	/**
	 * Compares AppData.lastSelectedCity, ignoring case, with three city names taken from
	 * resources; any other value yields palangaLocation.
	 */
	private LatLng cityCenter(Context context){
		LatLng location = palangaLocation;
		if(AppData.lastSelectedCity.equalsIgnoreCase(context.getString(R.string.city_kaunas))){
			location = kaunasLocation;
		}else if(AppData.lastSelectedCity.equalsIgnoreCase(context.getString(R.string.city_siauliai))){
			location = siauliaiLocation;
		}else if(AppData.lastSelectedCity.equalsIgnoreCase(context.getString(R.string.city_vilnius))){
			location = vilniusLocation;
		}
		return location;
	}
	
	
	@Override
	public void onDestroy() {
		// Pins are removed and the location layer turned off before the base class tears the
		// window down.
		if(markers != null && !markers.isEmpty()){
			for(Marker m : markers){
				m.remove();
			}
		}
		
		if (map!=null && map.isMyLocationEnabled()){
			map.setMyLocationEnabled(false);
		}
		
		super.onDestroy();
		

	}

	@Override
	public void open() {
		if(map!=null && ! map.isMyLocationEnabled()){
			map.setMyLocationEnabled(true);
		}
		super.open();
	}

	@Override
	public void close() {
		if(map!=null && map.isMyLocationEnabled()){
			map.setMyLocationEnabled(false);
		}
		
		super.close();
	}



}
