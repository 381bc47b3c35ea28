package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play Services' GooglePlayServicesUtil: the services are always there, since
 * the location stand-in works on Android's own LocationManager.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
