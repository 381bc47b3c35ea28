package lt.renvobex.mcity.palanga.mainscreen;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.service.ServiceController;
import operator.OperatorServer;
import syrelix.Parking.AppFlags;
import syrelix.Parking.AppRun;
import syrelix.Parking.MainActivity;

/** Starts the app against the operator stand-in, past the splash, with the tutorial already seen. */
public abstract class AppWindowsBase {

	MainActivity main;

	@Before
	public void start() throws Exception {
		// The service binding is static: a service of an earlier test would carry its sessions.
		Field service = ServiceController.class.getDeclaredField("service");
		service.setAccessible(true);
		service.set(null, null);
		System.setProperty("parking.server", OperatorServer.start());
		AppData.loadAppData(RuntimeEnvironment.getApplication());
		AppData.tutorialShown = true;
		AppFlags.tutorialMode = false;
		AppData.saveAppData(RuntimeEnvironment.getApplication());
		main = AppRun.start();
		AppRun.waitFor(() -> !main.splashScreen.isShowing(), 20000);
	}

	@After
	public void stop() {
		// Requests still in flight land here, while this test's app and service are alive, not in
		// the next test.
		AppRun.waitFor(() -> false, 1000);
		OperatorServer.stop();
	}
}
