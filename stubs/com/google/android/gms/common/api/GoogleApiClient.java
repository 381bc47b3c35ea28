// Stand-in for Google Play Services' GoogleApiClient (see the class comment).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' GoogleApiClient. There is no remote service to bind: connect()
 * reports onConnected on the main thread, as the real client does once it is bound.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		apis = builder.apis;
		callbacks = builder.callbacks;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each call posts onConnected again, even when already connected; the real client does nothing
	 * then.
	 */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				for (ConnectionCallbacks cb : callbacks) {
					cb.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
			callbacks.add(cb);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			// Kept but never called, since this stub never fails to connect, unlike the real
			// client.
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
