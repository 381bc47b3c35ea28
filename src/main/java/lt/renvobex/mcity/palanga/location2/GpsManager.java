/*
 * Requests updates from the best enabled fine and coarse providers, accepts the first fresh and
 * accurate enough fix, stops updates and runs an asynchronous zone lookup whose result goes to
 * every registered listener. start() also posts a timeout to checkHandler. If no fix was accepted
 * by then, checkLocation stops updates and either reports the location as unavailable or looks up
 * the zone of the last inaccurate fix it stored. When restart is set, both paths schedule start()
 * again through restartHandler. The running flag stops start() from registering twice and stop()
 * from acting twice.
 */
package lt.renvobex.mcity.palanga.location2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.location2.ZoneLocator.ZoneLookupTask;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.util.Logger;

public class GpsManager implements LocationListener
{
	private final int staleFixTimeout = 6*1000; // 6 s
	private final int retryDelay = 4*1000; // 4 s
	/**
	 * A fix counts as fresh when its time is less than 10 000 ms from the system clock in either
	 * direction, because the difference is taken as an absolute value.
	 */
	private final int maxFixAge = 10*1000; // 10 s max age of a fix
	private final int restartDelay = 3*1000; // 3 s delay before restarting gps
	/**
	 * A fix is accepted only if it reports an accuracy of at most 100 m. A fix at 100 m passes; a
	 * fresh fix at 101 m is only kept in lastLocation.
	 */
	private final int maxAccuracy = 100; // 100 m accuracy
	/**
	 * Passed as the minimum distance in metres, with a minimum time of 1 ms, to every update
	 * request.
	 */
	private final int minDistance = 5; // 5 m distance before new fix
	private final int fixTimeout = 10*1000; // 10 s stop providers after this timeout
	private boolean restart = false;
	private Handler restartHandler;
	private Handler checkHandler;
	
	private List<LocationZoneListener> listeners;
	private List<GpsStartListener> startListeners;
	private GpsStopListener stopListener;
	private LocationManager locationManager;
	/**
	 * Holds a fresh but inaccurate fix to fall back on at timeout. Each real start clears it, and
	 * accepted fixes never set it.
	 */
	private Location lastLocation;
	private Context context;
	
	private boolean running;
	
	public interface GpsStartListener
	{
		void onStarted();
	}
	
	public interface GpsStopListener
	{
		void onStopped();
	}
	
	public interface NoProviderListener
	{
		void onNoProvider();
	}
	
	public GpsManager(Context context)
	{
		// Both handlers bind to the looper of the thread that builds this object, so their
		// callbacks run on that thread. This one restarts only while listeners remain, then drops
		// queued messages so that several scheduled restarts collapse into one.
		restartHandler = new Handler() 
	    {
	    	@Override
	    	public void handleMessage(Message msg) 
	    	{
	    		super.handleMessage(msg);
	    		if (listeners != null && !listeners.isEmpty())
	    			start(null);
	    		
	    		// Remove all pending messages
	    		this.removeCallbacksAndMessages(null);
	    	}
	    };
	    
	    // Timeout handler that calls checkLocation only while listeners exist.
	    checkHandler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			super.handleMessage(msg);
    			if (listeners != null && !listeners.isEmpty())
        			checkLocation();
    			
    			// Remove all pending messages
	    		this.removeCallbacksAndMessages(null);
    		}
    	};
		this.context = context;
		listeners = new ArrayList<LocationZoneListener>();
		startListeners = new ArrayList<GpsStartListener>();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		running = false;
	}
	
	public void addListener(LocationZoneListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	/**
	 * With first set, the listener goes to the front without a duplicate check, so it can end up
	 * in the list twice.
	 */
	public void addListener(LocationZoneListener listener, boolean first)
	{
		if (first)
			listeners.add(0, listener);
		else
			if (!listeners.contains(listener))
				listeners.add(listener);
	}
	
	public void addStartListener(GpsStartListener listener)
	{
		if (!startListeners.contains(listener))
			startListeners.add(listener);
	}
	
	public void setStopListener(GpsStopListener listener)
	{
		this.stopListener = listener;
	}
	
	public void removeStartListener(GpsStartListener listener)
	{
		if (startListeners.contains(listener))
			startListeners.remove(listener);
	}
	
	public void removeListener(LocationZoneListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * True when getBestProvider, limited to enabled providers with low power and no cost, finds a
	 * provider for either fine or coarse accuracy.
	 */
	public boolean hasProvider()
	{
		Criteria criteria = new Criteria();
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String providerFine = locationManager.getBestProvider(criteria, true);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String providerCoarse = locationManager.getBestProvider(criteria, true);
		return providerFine != null || providerCoarse != null;
	}
	
	public void start(NoProviderListener npListener)
	{
		// With no provider and a null npListener, start continues: it requests nothing but sets
		// running and posts the timeout. That timeout later reports onLocationUnavailable to every
		// listener, because lastLocation is null.
		if (!hasProvider() && (npListener != null)) {
			npListener.onNoProvider();
			return;
		}
		
		// If updates are already running, only the start listeners are notified; the timeout is
		// not reset.
		if (!running)
		{
			lastLocation = null;
			Criteria criteria = new Criteria();
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String providerFine = locationManager.getBestProvider(criteria, true);
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			String providerCoarse = locationManager.getBestProvider(criteria, true);
			// Both providers report to this object, so the first acceptable fix from either one
			// ends the attempt.
			if (providerFine != null)
				locationManager.requestLocationUpdates(providerFine, 1, minDistance, this);
			if (providerCoarse != null)
				locationManager.requestLocationUpdates(providerCoarse, 1, minDistance, this);
			running = true;
			// The timeout starts here; stopUpdates removes it once a fix is accepted.
			checkHandler.sendEmptyMessageDelayed(0, fixTimeout);
			if (this.startListeners != null)
			{
				for (GpsStartListener startListener : this.startListeners)
				{
					if (startListener != null)
						startListener.onStarted();
				}
			}
		}
		else
		{
			if (this.startListeners != null)
			{
				for (GpsStartListener startListener : this.startListeners)
				{
					if (startListener != null)
						startListener.onStarted();
				}
			}
		}
			
	}
	
	public void stop()
	{
		stopUpdates(true);
	}
	
	/**
	 * With ui false, stopListener is not told. stop() passes true, so the internal stops in
	 * checkLocation and onLocationChanged also notify it.
	 */
	public void stopUpdates(boolean ui)
	{
		if (!running)
			return;
		
		if (locationManager != null)
			locationManager.removeUpdates(this);
		
		// Cancels any pending restart and timeout so that neither fires after the stop.
		restartHandler.removeCallbacksAndMessages(null);
		checkHandler.removeMessages(0);
		running = false;
		if (stopListener != null && ui)
			stopListener.onStopped();
	}
	
	public void setRestart(boolean restart)
	{
		this.restart = restart;
		// Turning restart off also cancels a restart that is already queued.
		if (!this.restart)
			restartHandler.removeCallbacksAndMessages(null);
	}
	
	public boolean isRestart()
	{
		return this.restart;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Runs on timeout. Without a stored fix each listener is told the location is unavailable;
	 * with one, a single zone lookup notifies every listener.
	 */
	private void checkLocation()
	{
		// Stop any location updates
		stop();
		
		if (listeners == null || listeners.isEmpty())
		{
			Logger.error("GPSManager","No onLocationChanged listener is listening");
		}
		else
		{
			for (int i=0; i<listeners.size(); ++i)
			{
				if (listeners.get(i) == null)
				{
					Logger.error("GPSManager","onLocationChanged listener is null");
				}
				else
				{
					if (lastLocation == null) {
						listeners.get(i).onLocationUnavailable();
					}
				}
			}
			// The lookup runs once, after the loop, and its result reaches every listener through
			// notifyZone.
			if (lastLocation != null) {
				lookupZone(lastLocation);
			}
		}
		
		// A restart is scheduled even when no listener was present.
		if (restart)
			restartHandler.sendEmptyMessageDelayed(0, restartDelay);
	}
	
	@Override
	public void onLocationChanged(Location location)
	{		
		// Only for fresh fixes
		if (Math.abs(System.currentTimeMillis() - location.getTime()) < maxFixAge)
		{
			// Check if it is accurate enough
			if (location.hasAccuracy() && location.getAccuracy() <= maxAccuracy)
			{
				if (listeners == null || listeners.isEmpty())
				{
					Logger.error("GPSManager","No onLocationChanged listener is listening");
				}
				else
				{
					// Stop any location updates
					stop();
					// The lookup is asynchronous, so listeners hear about the zone only after
					// stop() and after any restart is scheduled.
					lookupZone(location);
					if (restart)
						restartHandler.sendEmptyMessageDelayed(0, restartDelay);
				}
			} else {
				// not very accurate, but we can use this to store last location
				lastLocation = location;
			}
		}
	}
	
	/**
	 * Passes longitude, then latitude, and ZoneLookupTask hands them to ZoneLocator.findZone in
	 * that order, so the order must not be swapped.
	 */
	private void lookupZone(final Location location) {

		ZoneLookupTask locationLookupTask = new ZoneLookupTask(
			this.context,
			new ZoneListener() {
				@Override
				public void onNoZone() {
					notifyZone(location, null);
				}
				@Override
				public void onZone(Zone z) {
					notifyZone(location, z);
				}
			},
			false
		);
		locationLookupTask.execute(location.getLongitude(), location.getLatitude());
	}

	/**
	 * Every non-null listener gets the same coordinates; a null zone means that no zone was found.
	 */
	private void notifyZone(Location location, Zone zone) {
		// Dispatch zone found, or nothing done notification
		for (int i=0; i<listeners.size(); ++i)
		{
			if (listeners.get(i) != null)
			{
				listeners.get(i).onZoneLocated(zone, location.getLongitude(), location.getLatitude());
			}
		}
	}
	
	/**
	 * Provider changes are only logged, and updates are not re-requested.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Logger.warning("GPS", "Provider " + provider + " has been disabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.warning("GPS", "Provider " + provider + " has been enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
