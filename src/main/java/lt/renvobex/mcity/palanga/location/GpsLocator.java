/*
 * Gets one location fix from the fused location provider and hands it to GeocodeTask for a city
 * lookup. Each constructor builds and connects a Play services client. Once connected, it requests
 * high-accuracy updates, and the first fix, or a timeout, goes to handleLocation. handleLocation
 * cancels the timer, removes updates and disconnects the client. Only the CityCallback constructor
 * starts the 15-second timeout. When the lookup cannot run, the view is told the city changed, or
 * the callback is told there is no match.
 */
package lt.renvobex.mcity.palanga.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.util.Logger;

public class GpsLocator implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private Context context;
    private MainListener mainView;
    private CityCallback cityCallback;
    private LocationRequest locationRequest;
    
	private GoogleApiClient apiClient;
	private Handler timeoutHandler;
	/**
	 * In seconds; it is multiplied by 1000 for the millisecond comparison.
	 */
	private static final int TIMEOUT = 15;

    public GpsLocator(Context context) {
    	this.context = context;
    	buildClient();
    }

    public GpsLocator(Context mainActivity, MainListener main) {
    	context = mainActivity;
    	mainView = main;
    	buildClient();

    }
    
    public GpsLocator(Context mainActivity, CityCallback cityCallback) {
    	context = mainActivity;
    	this.cityCallback = cityCallback;
    	buildClient();
    	startTimeout();
    }
    
    // Checks every second; once the timeout has passed the search ends without a location.
    private void startTimeout() {
    	if (timeoutHandler == null) {
    		timeoutHandler = new Handler();
    	}
    	// The deadline is fixed when the timer starts, not at each tick. With TIMEOUT at 15, the
    	// runnable reschedules itself roughly fifteen times, then reports a null location.
    	final long currentTime = System.currentTimeMillis();
    	timeoutHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if ((currentTime + TIMEOUT * 1000) > System.currentTimeMillis()) {
					Logger.warning("debug", "Gps search tick" + TimePickerUtils.formatTime(currentTime + TIMEOUT * 1000) +  " vs " + TimePickerUtils.formatTime(System.currentTimeMillis()));
					timeoutHandler.postDelayed(this, 1000);
				} else {
					handleLocation(null);
				}
			}
		}, 1000);
    }
    
    /**
     * Removes every pending tick and drops the handler, so a later startTimeout creates a fresh
     * one.
     */
    private void stopTimeout() {
    	if (timeoutHandler != null) {
    		timeoutHandler.removeCallbacksAndMessages(null);
    		timeoutHandler = null;
    	}
    }
    
    /**
     * Interval and fastest interval of 1 ms ask for fixes as often as the provider allows. Updates
     * only start from the connection callback.
     */
    private void buildClient() {
    	
    	locationRequest = LocationRequest.create();
    	
    	setInterval(1);
    	setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    	setFastestInterval(1);
    	
    	apiClient =  new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
		connectClient();
    }
    private void setInterval(long milis) {
    	locationRequest.setInterval(milis);
    }
   
    private void setPriority(int priority) {
    	locationRequest.setPriority(priority);
    }
    
    private void setFastestInterval(int millis) {
    	locationRequest.setFastestInterval(millis);
    }

	private void connectClient() {
		apiClient.connect();
	}
	
	/**
     * Request location updates from the FusedLocationProviderApi.
     */
    private void startLocationUpdates() {
    	// Called only from onConnected, because requesting updates needs a connected client.
    	LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }
    
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
		handleLocation(location);
		stopLocationUpdates();
	}

	@SuppressLint("NewApi")
	public void handleLocation(Location location) {
		// Below API 9 the presence check is skipped.
		boolean hasGeocoder = Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT > 8 && Geocoder.isPresent();
		{
						
			// A missing location or geocoder or unavailable Play services counts as a failed
			// lookup and is reported without geocoding.
			if (!hasGeocoder || !isPlayServicesAvailable() || location == null) {
				if (mainView != null) {
					mainView.onCityChanged();
				} else {
					if (cityCallback != null) {
						cityCallback.onCityMatched(false);
					}
				}
			} else {
				// The constructor used decides which GeocodeTask starts. Each constructor sets at
				// most one of mainView and cityCallback, and mainView is checked first.
				if (mainView == null && cityCallback == null) {
					new GeocodeTask(context).execute(new Location[] { location });
				} else {
					if (mainView != null) {
						new GeocodeTask(context, mainView).execute(new Location[] { location });
					} else {
						if (cityCallback != null) {
							new GeocodeTask(context, cityCallback).execute(new Location[] { location });
						}
					}
				}
			}
			stopTimeout();
			// One result per search: a fix arriving after the timeout is not handled again.
			stopLocationUpdates();
		}
	}
	private boolean isPlayServicesAvailable() {
		// Any result other than SUCCESS counts as unavailable.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}
	
	private void stopLocationUpdates() {
		// Updates are removed only while the client is connected; disconnect runs either way.
		if (apiClient != null) {
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			// The client serves this one search only, so it is released with its updates.
			apiClient.disconnect();
		}
	}
}
