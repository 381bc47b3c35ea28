/*
 * Notifies a listener once the bound service is ready for use.
 */
package lt.renvobex.mcity.palanga.service;

public interface ServiceCallback {
	public void onServiceReady();
}
