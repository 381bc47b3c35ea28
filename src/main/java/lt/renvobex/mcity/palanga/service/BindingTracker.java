package lt.renvobex.mcity.palanga.service;

/**
 * Records the state of the CounterService binding: pending after bindService, connected once the
 * connection delivered the service.
 */
public class BindingTracker {
	private boolean pending;
	private boolean connected;

	public void markPending() {
		pending = true;
	}

	public void markConnected() {
		pending = false;
		connected = true;
	}
}
