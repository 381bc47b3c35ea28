package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: keeps every hit it is given (with the screen name set at
 * the time under "&cd", as the real tracker adds it) so that the hits can be read back.
 */
public class Tracker {

	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		// Kept in memory for good; the real tracker dispatches its hits.
		hits.add(hit);
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}
}
