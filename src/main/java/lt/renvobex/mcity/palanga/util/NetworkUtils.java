/*
 * Answers connectivity and location questions from the system services at call time. Five public
 * names (isNetworkAvailable, isOnline, isConnected, isInternetAvailable, isNetworkEnabled) give
 * the same answer: whether an active network is connected. The typed checks also match the active
 * network's type, and the location checks read provider switches on LocationManager.
 */
package lt.renvobex.mcity.palanga.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity and location-provider checks.
 */
public class NetworkUtils {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network, so every check
		// built on this answers false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static boolean isConnectedType(Context context, int type) {
		NetworkInfo info = activeNetwork(context);
		// Only the active network counts: while Wi-Fi is active, isMobileConnected answers false
		// even if mobile data is also up.
		return info != null && info.isConnected() && info.getType() == type;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isInternetAvailable(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkEnabled(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isMobileConnected(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isMobileNetworkAvailable(Context context) {
		return isMobileConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isGpsAvailable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either GPS or network location being on counts here; isGpsAvailable asks about GPS
		// alone.
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
