package syrelix.Parking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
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
		// setupService creates the service, so its binder is ready to hand out.
		CounterService service = Robolectric.setupService(CounterService.class);
		Intent intent = new Intent(app, CounterService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, CounterService.class), service.onBind(intent));
		return service;
	}

	/** Starts StartActivity and follows it to the activity it starts; returns that activity. */
	public static MainActivity start() {
		// Wired first so that the activities' bindService finds the binder.
		wireCounterService();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		Intent next = shadowOf(start).getNextStartedActivity();
		// Null means StartActivity finished or stayed without starting anything.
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
		// The limit is wall-clock time. Each round moves the looper clock 50 ms and sleeps 20 ms
		// so background threads can post their results.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait gives up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// One last check once the time is up.
		return condition.getAsBoolean();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the app's background tasks and runs what their results start on the main looper,
	 * until nothing is left. The app's statics outlive a test, so a task left running would write
	 * the next test's data versions and reach its server.
	 */
	public static void settle() {
		for (int round = 0; round < 50; round++) {
			// The serial executor runs tasks in queue order, so this empty task finishes only
			// after every task queued before it.
			FutureTask<Void> queued = new FutureTask<Void>(() -> { }, null);
			AsyncTask.SERIAL_EXECUTOR.execute(queued);
			try {
				queued.get(30, TimeUnit.SECONDS);
			} catch (Exception e) {
				// A timeout or failure ends the settling.
				return;
			}
			// An idle looper means the finished tasks started nothing new.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			idle();
		}
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Hands the app an SMS from this number, as the radio does (SMS_RECEIVED with a PDU per part). */
	public static void smsFrom(String number, String... parts) {
		Application app = RuntimeEnvironment.getApplication();
		// A receiver that requires its sender to hold BROADCAST_SMS accepts the broadcast only
		// with this granted.
		shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(number, parts[i]);
		}
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", pdus).putExtra("format", "3gpp"));
	}

	/** An SMS-DELIVER PDU (GSM 7-bit text) as the radio hands it to SMS_RECEIVED. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// No service-centre address (length 0), then the SMS-DELIVER first octet.
		out.write(0x00);
		out.write(0x04);
		// Address length in digits, then type 0x81. Digits go in swapped pairs with F padding:
		// "1332" gives 0x31 0x23 and "123" gives 0x21 0xF3. Only digits are handled.
		out.write(from.length());
		out.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			out.write((high << 4) | (from.charAt(i) - '0'));
		}
		// Protocol id 0, data coding scheme 0 (GSM 7-bit), then a seven-byte timestamp.
		out.write(new byte[] {0, 0, 0x62, 0x21, 0x21, 0x21, 0, 0, 0}, 0, 9);
		// The user data length counts septets, one per character.
		out.write(text.length());
		int bits = 0;
		int buffer = 0;
		// Each character's low 7 bits are packed after the previous ones, least significant first:
		// "hi" packs to 0xE8 0x34. ASCII letters, digits and space have the same codes in the GSM
		// alphabet.
		for (char c : text.toCharArray()) {
			buffer |= (c & 0x7F) << bits;
			bits += 7;
			for (; bits >= 8; bits -= 8, buffer >>>= 8) {
				out.write(buffer & 0xFF);
			}
		}
		if (bits > 0) {
			out.write(buffer & 0xFF);
		}
		return out.toByteArray();
	}
}
