package lt.renvobex.mcity.palanga.service;

/**
 * Records whether the CounterService binding has connected: not yet after bindService, yes once
 * the connection delivered the service.
 */
public class BindingTracker {
	private boolean connected;

	/**
	 * Called when bindService is issued; markConnected is called once the service arrives.
	 */
	public void markPending() {
		connected = false;
	}

	public void markConnected() {
		connected = true;
	}
}
