package lt.renvobex.mcity.palanga.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import lt.renvobex.mcity.palanga.util.Logger;

/**
 * Holds one static CounterService binding for the whole process. All the static methods share a
 * single ServiceConnection.
 */
public class ServiceController {
	private static CounterService service;
	private static ServiceCallback listener;
	
	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			CounterService.LocalBinder localbinder = (CounterService.LocalBinder) binder;
			service = localbinder.getService();
			// The tracker is read while the connection object is built; it is created on the line
			// below, so it has to exist before any connect callback fires.
			tracker.markConnected();
			if (listener != null) listener.onServiceReady();
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	private static BindingTracker tracker = new BindingTracker();
	
	/**
	 * Binds or returns the existing CounterService. <br>
	 * NOTE: This function may return null if the service could not be bound or is not connected yet. Callers should check before accessing the service object. 
	 */
	public static synchronized CounterService getService(Context context) {
		// Connection is asynchronous, so the first call usually returns null; callers need
		// bindWithListener or a later retry.
		if (service!=null) return service; //already have the service running
		//create a new service
		if (context.getApplicationContext().bindService(new Intent(context, CounterService.class), connection, Context.BIND_AUTO_CREATE)) {
			if (service==null) tracker.markPending(); //bound, but not connected yet
			return service;
		} else {
			Logger.error("ServiceController", "Service cannot was not bound! Returning null.");
			return null; //error! service will not work
		}
	}
	
	/**
	 * Determines if the service is running.<br>
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the class name among all the running services the system reports.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		    if (CounterService.class.getName().equals(service.service.getClassName())) {
		        return true;
		    }
		}
		return false;
	}
	
	/**
	 * Binds to the service with a listener for when the service is ready. <br>
	 * @param context
	 * @param callback
	 */
	public static synchronized void bindWithListener(Context context, ServiceCallback callback) {
		// Only the most recent callback is kept, and it also fires on any later reconnection.
		listener = callback;
		context.getApplicationContext().bindService(new Intent(context, CounterService.class), connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Shuts down, unbinds and stops the service. <br>
	 * @param context
	 */
	public static synchronized void stopService(Context context) {
		//only do all this if the service is running
		if (isServiceRunning(context)) {
			// Binding here cannot connect synchronously, so shutdown only runs when an earlier
			// connection already delivered the service.
			if (service==null) service = getService(context);
			if (service!=null) service.shutdown();
			// The binds are made with the application context, so it is the one to unbind.
			context.getApplicationContext().unbindService(connection);
			context.stopService(new Intent(context, CounterService.class));
			service = null;
		}
		
	}
}
