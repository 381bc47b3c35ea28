package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' ConnectionResult: only the SUCCESS code that the app compares
 * against, and the result type handed to connection-failure listeners.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
