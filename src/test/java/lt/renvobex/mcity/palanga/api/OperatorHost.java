package lt.renvobex.mcity.palanga.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import operator.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host for the tests that talk to the operator stand-in: starts it, points the app at it, lets
 * Robolectric bind CounterService, and collects the app's callbacks.
 */
public abstract class OperatorHost implements TaskListener, TransactionCallback {
	/** Wednesday 2030-01-16 10:00 in Vilnius. */
	protected static final long WEDNESDAY_10AM = 1894780800000L;

	protected Application app;
	protected CounterService service;
	protected final List<Object> results = new ArrayList<Object>();

	@Before
	public void startHost() {
		app = RuntimeEnvironment.getApplication();
		// The server address must be set before CounterService is created and before any request
		// is made.
		System.setProperty("parking.server", OperatorServer.start());
		// The server clock is pinned so that timer assertions can be compared against
		// WEDNESDAY_10AM.
		OperatorServer.setTime(WEDNESDAY_10AM);
		CounterService bound = Robolectric.setupService(CounterService.class);
		// Robolectric binds only registered components, so bindService receives this service's
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CounterService.class), bound.onBind(null));
		ServiceController.bindWithListener(app, null);
		// Idling delivers the connection callback, so getService below sees the bound service.
		shadowOf(Looper.getMainLooper()).idle();
		service = ServiceController.getService(app);
	}

	@After
	public void stopHost() {
		// Stopping and clearing here means each test starts against a fresh server and address.
		OperatorServer.stop();
		System.clearProperty("parking.server");
	}

	/** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// The loop polls at most 2000 times, 10 ms apart, which gives roughly 20 s before giving
		// up.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** The next callback result, after waiting for it. */
	protected Object next() throws InterruptedException {
		await(() -> !results.isEmpty());
		// Results are consumed in arrival order, oldest first.
		return results.remove(0);
	}

	@Override
	public void onActionComplete(int action) {
		// results mixes action codes (Integer), messages and errors (String) and transactions, so
		// callers compare against the expected type.
		results.add(action);
	}

	@Override
	public void onMessage(String message, boolean showAsDialog) {
		results.add(message);
	}

	@Override
	public void onResult(int action, Transaction transaction) {
		results.add(transaction);
	}

	@Override
	public void onError(int action, String error, String transactionId) {
		results.add(error);
	}
}
