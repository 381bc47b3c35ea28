package lt.renvobex.mcity.palanga.location2;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.CoordinatesAdapter;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.model.ZonePolygon;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.util.Logger;

public class ZoneLocator {

	/**
	 * Reads every zone polygon from the database under the shared lock and hands them to the
	 * service. Zones with no coordinates are skipped.
	 */
	public static void loadZones(Context context) {
		Logger.warning("LocationManager", "Loading zones coordinates...");

		ArrayList<ZonePolygon> zoneCoords = null;

		// Synchronise with other threads using the shared lock
		synchronized (AppData.syncLock)
		{
			// Create an instance of database adapter
			CoordinatesAdapter dba = new CoordinatesAdapter(context);

			// Open database, fetch all zone IDs. Then loop through them, fetch coordinates for every zone and fill the array.
			dba.open();
			ArrayList<Integer> zoneObjectIDs = dba.getZoneIds();

			zoneCoords = new ArrayList<ZonePolygon>();

			for(Integer ID : zoneObjectIDs){
				ArrayList<ZonePoint> zoneData = dba.getZoneCoordinates(ID);
				if(!zoneData.isEmpty())
					zoneCoords.add(new ZonePolygon(zoneData));
			}

			// Put the array to service
			ServiceController.getService(context).setZones(zoneCoords);

			// Close database
			dba.close();
		}

		// zoneCoords is never null here, so only the empty case logs an error.
		if(zoneCoords != null && zoneCoords.isEmpty()){
			Logger.error("LocationManager", "Zones coordinates array is empty!");
		} else {
			Logger.warning("LocationManager", "Zones coordinates loaded successfuly!");
		}
	}
	
	/**
	 * Synchronized so that concurrent lookups do not reload the zones at the same time.
	 */
	public static synchronized Zone findZone(Context context, double latitude, double longitude, boolean isTest) {

		CounterService service = ServiceController.getService(context);
		ArrayList<ZonePolygon> zoneCoords;
		if (service != null) {

			// Reload zones if the service has no valid zones
			if (!service.areZonesValid()) {
				loadZones(context);
			}
			
			// Determine kind of zone
			zoneCoords = service.getZones();
			
			// Loop through zones and select only where this point found
			if (zoneCoords == null) {
				org.acra.ACRA.getErrorReporter().handleException(new NullPointerException());
			} else {
				Iterator<ZonePolygon> i = zoneCoords.iterator();
				while (i.hasNext()) {
					ZonePolygon zoneCoord = i.next();
					if (containsPoint(zoneCoord.points, latitude, longitude)) {
						// Found point in zone
						Logger.warning("debug","Found zone");
						Zone foundZone = ParkingData.getZoneById(context, String.valueOf(zoneCoord.zoneId));
						// A polygon whose zone is not in the database is passed over.
						if (foundZone == null)
							continue;
						// The first polygon of a known zone that contains the point decides the
						// result. A zone in another city returns null with no further search, and
						// test mode is skipped.
						if (foundZone.cityId.equals(AppData.lastSelectedCityID))
							return foundZone;
						else
							return null;
					}
				}
			}
		}
		
		// Test mode is reached only when no polygon matched or the service is missing.
		if (isTest) {
			Logger.warning("debug","Testing zone");
			return pickTestZone(context);
		}
		
		return null;
	}

	/**
	 * Picks a random zone. An empty list makes nextInt(0) throw. A zone outside the last selected
	 * city gives null.
	 */
	private static Zone pickTestZone(Context context) {
		// Select random zone from all zones and test message
		ArrayList<Zone> zones = ParkingData.getAllZones(context);
		Logger.warning("debug","Testing zone size: " + zones.size());
		Random r = new Random();
		int Low = 0;
		int High = zones.size();
		int R = r.nextInt(High-Low) + Low;
		Logger.warning("debug","Testing zone index: " + R);
		Zone testZone = zones.get(R);
		Logger.warning("debug", "testZone: " + testZone.name + " cityID: " + testZone.cityId);
		if (!testZone.cityId.equals(AppData.lastSelectedCityID))
			return null;
		return testZone;	
	}
	
	// Ray casting test: counts crossings of the polygon edges
	public static boolean containsPoint( ArrayList<LatLng> points, double lat, double longt) 
	{  
		if(points == null || points.isEmpty())
			return false;
		
		// The loop treats the list as a ring: the index i % length maps i = length back to 0, so
		// the edge from the last point back to the first is tested too.
		int length = points.size();
		int counter = 0;
		LatLng p1 = points.get(0);
		
		for (int i=0; i < length+1; i++)
		{
			LatLng p2 = points.get(i % length);
			// Horizontal edges are excluded, which also keeps the division below from dividing by
			// zero.
			if (longt > min(p1.latitude, p2.latitude) && longt <= max(p1.latitude, p2.latitude)
					&& lat <= max(p1.longitude, p2.longitude) && p1.latitude != p2.latitude)
			{
				// The crossing point of the edge at the query coordinate. For an edge from (0,0)
				// to (10,10) and a query of 5, xinters is 5.
				double xinters = (longt - p1.latitude) * (p2.longitude - p1.longitude) / (p2.latitude - p1.latitude)
						+ p1.longitude;
				if (p1.longitude == p2.longitude || lat < xinters)
					counter++;
			}
			p1 = p2;
		}
		
		// An odd number of crossings means the point is inside.
		return counter % 2 != 0;
	}
	
	public static double min(double pX, double pY) {
		return pX < pY ? pX : pY;
	}
	
	public static double max(double pX, double pY) {
		return pX > pY ? pX : pY;
	}

	/**
	 * Runs findZone off the UI thread and delivers the result on the UI thread. The parameters are
	 * passed straight through as findZone's latitude and longitude arguments.
	 */
	public static class ZoneLookupTask extends AsyncTask<Double, Integer, String> {
		private Context context;
		private ZoneListener listener;
		private boolean isTest = false;
		private Zone zone;

		public ZoneLookupTask(Context context, ZoneListener listener, boolean isTest) {
			this.listener = listener;
			this.context = context;
			this.isTest = isTest;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset so a reused result cannot leak into this run.
			zone = null;
		}

		@Override
		protected String doInBackground(Double... params) {
			return findZone(params);
		}

		protected String findZone(Double... params) {
			zone = ZoneLocator.findZone(context, params[0], params[1], isTest);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			deliverResult(result);
		}

		/**
		 * The String result is always null; the outcome is carried in the zone field.
		 */
		protected void deliverResult(String result) {
			if (zone != null)
				listener.onZone(zone);
			else
				listener.onNoZone();
		}
	}

}
