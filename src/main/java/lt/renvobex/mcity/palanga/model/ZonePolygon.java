package lt.renvobex.mcity.palanga.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.location2.ZonePoint;

/**
 * Polygon of one zone, taking its id from the first point's zone id; -1 when empty or null.
 */
public class ZonePolygon {

	public int zoneId = -1;
	public ArrayList<LatLng> points;
	
	public ZonePolygon(ArrayList<ZonePoint> zoneCoordinatesObjects){
		
		if(zoneCoordinatesObjects!=null && !zoneCoordinatesObjects.isEmpty()){
			this.zoneId = zoneCoordinatesObjects.get(0).zoneId;
		}
		
		points = new ArrayList<LatLng>();
		
		if(zoneCoordinatesObjects!=null){
			for (ZonePoint point : zoneCoordinatesObjects ) {
				// Arguments are passed longitude first into parameters named latitude, longitude,
				// so LatLng gets them in the given order.
				points.add(toLatLng(point.longitude,point.latitude));
			}
		}
	}
	
    private LatLng toLatLng(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }
}
