/*
 * Builds Google Analytics events for parking, button and input actions and sends each through one
 * private path. That path creates the tracker on first use, sets the screen name, adds custom
 * dimensions taken from the current app state, then adds any per-call dimensions and metrics. The
 * public track methods only choose the category, action, label, value and metrics. A value of -1
 * means no value is attached. A tracker is created only when a context was given, and without one
 * every event is dropped.
 */
package lt.renvobex.mcity.palanga.controllers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class AnalyticsTracker {
	
	private Tracker tracker;
	private Context context;

	public AnalyticsTracker(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so that concurrent first calls create only one tracker. It returns null while
	 * context is null, so callers must check the result.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			if (context != null) {
				GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
				tracker = ga.newTracker(R.xml.global_tracker_app);
			}
		}
		return tracker;
	}

	/**
	 * The duration goes into metric 3 for SMS parking and into metric 2 otherwise. No label or
	 * value is set on the event.
	 */
	public void trackParkingStart(String screenLabel, int duration, boolean isSMS) {
		ArrayList<Metric> metrics = new ArrayList<>();
		if (isSMS) {
			metrics.add(new Metric(3, duration));
		} else {
			metrics.add(new Metric(2, duration));
		}
		sendEvent(screenLabel, "Parkings", "Parking Start", null, -1, null, metrics);
	}
	
	/**
	 * The time and the cost travel as metrics 3 and 1 on the same event.
	 */
	public void trackParkingStop(String screenLabel, int time, int cost) {
		ArrayList<Metric> metrics = new ArrayList<>();
		metrics.add(new Metric(3, time));
		metrics.add(new Metric(1, cost));
		sendEvent(screenLabel, "Parkings", "Parking Stop", null, -1, null, metrics);
	}
		
	public void trackEvent(String screenLabel, String category, String action, String label) {
		sendEvent(screenLabel, category, action, label, -1, null, null);
	}
	
	/**
	 * The flag becomes the event value: true sends 1 and false sends 0, so it can never hit the -1
	 * no-value sentinel.
	 */
	public void trackToggle(String screenLabel, String category, String action, String label, boolean enabled) {
		sendEvent(screenLabel, category, action, label, enabled ? 1 : 0, null, null);
	}
	
	public void trackUserInput(String screenLabel, String label) {
		sendEvent(screenLabel, "User Inputs", "Select",  label, -1, null, null);
	}

	public void trackCitySelect(String screenLabel) {
		sendEvent(screenLabel, "User Inputs", "Select", "City Select List", -1, null, null);
	}
	
	/**
	 * The seconds become the event value. An input of exactly -1 would be dropped, because -1 is
	 * the no-value sentinel.
	 */
	public void trackTimeChange(String screenLabel, int seconds) {
		sendEvent(screenLabel, "User Inputs", "Change", "Parking Time Change", seconds, null, null);
	}
	
	public class Dimension {

		private String value;
		private int index;

		public String getValue() {
			return value;
		}

		public int getIndex() {
			return index;
		}
	}
	
	/**
	 * Pairs a custom metric index with its integer value, which sendEvent reads.
	 */
	public class Metric {
		
		private int id;
		private int value;

		public Metric(int id, int value) {
			this.id = id;
			this.value = value;
		}

		public int getValue() {
			return value;
		}
		
		public int getId() {
			return id;
		}
		
	}
	
	/**
	 * A null screen name falls back to "Main Screen". A null label, a value of -1, null dimensions
	 * and null metrics are each skipped rather than sent.
	 */
	private void sendEvent(String screenName, String category, String action, String label, int value, ArrayList<Dimension> dimensions, ArrayList<Metric> metrics) {
		tracker = getTracker();
		if (tracker != null) {
			if (screenName != null) {
				tracker.setScreenName(screenName);
			} else {
				tracker.setScreenName("Main Screen");
			}
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

			eventBuilder.setCategory(category);
			eventBuilder.setAction(action);
			if (label != null)
				eventBuilder.setLabel(label);
			if (value != -1)
				eventBuilder.setValue(value);
			addCustomDimensions(eventBuilder);
			
			// additional custom dimensions should override already set values if necessary
			if (dimensions != null) {
				for (Dimension dimData : dimensions) {
					eventBuilder.setCustomDimension(dimData.getIndex(), dimData.getValue());
				}	
			}
			
			if (metrics != null) {
				for (Metric metrData : metrics) {
					eventBuilder.setCustomMetric(metrData.getId(), metrData.getValue());
				}	
			}
			tracker.send(eventBuilder.build());
		}
	}

	/**
	 * Runs on every event. Counts are sent as decimal strings and settings flags as On or Off.
	 * Dimensions 3 and 2 are set only when the selected city or the city override is non-null and
	 * non-empty, so they are absent otherwise.
	 */
	private void addCustomDimensions(HitBuilders.EventBuilder eventBuilder) {
		eventBuilder.setCustomDimension(5, getTransactionCount());
		eventBuilder.setCustomDimension(1, getModeDimension());
		if (AppData.lastSelectedCity != null && !AppData.lastSelectedCity.equals("")) {
			eventBuilder.setCustomDimension(3, AppData.lastSelectedCity);
		}
		eventBuilder.setCustomDimension(4, getPlateCount());
		eventBuilder.setCustomDimension(6, getAutoGpsFlag());
		eventBuilder.setCustomDimension(7, getAutoCityFlag());
		eventBuilder.setCustomDimension(8, getNetworkType(context));
		eventBuilder.setCustomDimension(10, getSmsFlag());
		eventBuilder.setCustomDimension(11, getNotifyFlag());
		if (AppData.cityNameOverride != null && !AppData.cityNameOverride.equals("")) {
			eventBuilder.setCustomDimension(2, AppData.cityNameOverride);
		}
	}

	private String getPlateCount() {
		// Reads the stored plates on each event, so the count reflects the data at send time.
		return "" + ParkingData.getPlates(context).size();
	}

	private String getTransactionCount() {
		return "" + ParkingData.countTransactions(context, false);
	}

	private String getAutoGpsFlag() {
		return AppData.autoGps ? "On" : "Off";
	}

	private String getAutoCityFlag() {
		return AppData.autoCity ? "On" : "Off";
	}
	
	private String getSmsFlag() {
		return AppData.sms ? "On" : "Off";
	}
	
	private String getNotifyFlag() {
		return AppData.notificationsEnabled ? "On" : "Off";
	}
	
	/**
	 * Reports Smart only when smart mode is on and the stored data marks the current city as the
	 * main city; any other case reports SMS.
	 */
	private String getModeDimension() {
		return AppData.isSmart && ParkingData.isMainCity(context) ? "Smart" : "SMS"; 
	}
	
	/**
	 * Mobile data is checked first, so a device reporting both mobile and Wi-Fi as connected is
	 * labelled Data.
	 */
	public static String getNetworkType(Context act) {
		return NetworkUtils.isMobileConnected(act) ? "Data" : NetworkUtils.isWifiConnected(act) ? "Wifi" : "None";
	}
}
