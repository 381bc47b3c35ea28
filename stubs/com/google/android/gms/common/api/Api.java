package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Api: a named service that a GoogleApiClient is built with.
 */
public class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
