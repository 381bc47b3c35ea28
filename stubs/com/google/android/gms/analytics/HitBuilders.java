package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders: an event hit as the parameter map of the measurement
 * protocol ("&t" type, "&ec" category, "&ea" action, "&el" label, "&ev" value, "&cdN" custom
 * dimension, "&cmN" custom metric).
 */
public class HitBuilders {

	public static class EventBuilder {

		private final Map<String, String> params = new HashMap<String, String>();

		public EventBuilder() {
			params.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			params.put("&ev", Long.toString(value));
			return this;
		}

		public EventBuilder setCustomDimension(int index, String dimension) {
			params.put("&cd" + index, dimension);
			return this;
		}

		public EventBuilder setCustomMetric(int index, float metric) {
			params.put("&cm" + index, Float.toString(metric));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
