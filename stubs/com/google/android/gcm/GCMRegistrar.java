package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client helper (com.google.android.gcm.GCMRegistrar), with
 * only the members the app calls. There is no push service here: register() hands out a
 * registration id at once and keeps it, as GCM keeps the id it receives, so the app's next
 * registration pass finds it and sends it to the operator (registerAndroidDevice).
 */
public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Every device here can take push messages. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: no receiver or permission is needed without a push service. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when none was issued yet. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/**
	 * Sender ids are ignored and the id is stored at once; GCM delivers it later.
	 */
	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(KEY_REG_ID, "gcm-" + UUID.randomUUID().toString())
				.putBoolean(KEY_ON_SERVER, false).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
