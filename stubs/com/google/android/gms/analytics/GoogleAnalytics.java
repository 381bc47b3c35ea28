package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics: one instance per application, making trackers
 * that keep their hits instead of sending them.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new GoogleAnalytics(app);
		}
		return instance;
	}

	/** The id names the tracker's XML configuration, which the stand-in does not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
