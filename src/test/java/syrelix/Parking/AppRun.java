package syrelix.Parking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import lt.renvobex.mcity.palanga.service.CounterService;

/**
 * Test host support: starts the app the way the launcher does (StartActivity, then the activity it
 * starts) and runs the main looper while background tasks finish.
 */
public final class AppRun {

	private AppRun() {
	}

	/**
	 * Robolectric does not create bound services itself; this hands bindService the binder of a
	 * created CounterService, as the system would.
	 */
	public static CounterService wireCounterService() {
		Application app = RuntimeEnvironment.getApplication();
		CounterService service = Robolectric.setupService(CounterService.class);
		Intent intent = new Intent(app, CounterService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, CounterService.class), service.onBind(intent));
		return service;
	}

	/** Starts StartActivity and follows it to the activity it starts; returns that activity. */
	public static MainActivity start() {
		wireCounterService();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		Intent next = shadowOf(start).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("StartActivity started nothing");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		return main;
	}

	/**
	 * Runs the main looper, moving its clock on in small steps (animations and delayed posts),
	 * until the condition holds or the time is up.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
