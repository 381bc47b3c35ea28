package lt.renvobex.mcity.palanga.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.model.ListItem;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.ParkingData;
import operator.OperatorServer;
import syrelix.Parking.AppFlags;
import syrelix.Parking.AppRun;
import syrelix.Parking.MainActivity;
import syrelix.Parking.R;
import syrelix.Parking.WebActivity;

/** Starts the app against the operator stand-in, past the splash, with the tutorial already seen. */
public abstract class AppWindowsBase {

	MainActivity main;

	@Before
	public void start() throws Exception {
		// The service binding is static: a service of an earlier test would carry its sessions.
		Field service = ServiceController.class.getDeclaredField("service");
		service.setAccessible(true);
		service.set(null, null);
		// The app reads the server address from this property; the server starts anew for each
		// test.
		System.setProperty("parking.server", OperatorServer.start());
		// The tutorial is marked seen and saved before start, so the app opens on the main screen.
		AppData.loadAppData(RuntimeEnvironment.getApplication());
		AppData.tutorialShown = true;
		AppFlags.tutorialMode = false;
		AppData.saveAppData(RuntimeEnvironment.getApplication());
		main = AppRun.start();
		// Waits up to 20 s for the splash to close; the result is not asserted.
		AppRun.waitFor(() -> !main.splashScreen.isShowing(), 20000);
	}

	@After
	public void stop() {
		// Requests still in flight land here, while this test's app and service are alive, not in
		// the next test.
		AppRun.waitFor(() -> false, 1000);
		AppRun.settle();
		OperatorServer.stop();
	}

	/**
	 * Pays the running parking on the bank page the app opened, as the browser does: follows the
	 * page's pay link and hands the address the bank sends it on to to WebActivity's page client.
	 * The app then shows the end with the duration and the paid cost, keeps the parking in its
	 * history, and a later sync does not bring it back.
	 */
	void payOnBankPage(String plate) throws Exception {
		CounterService service = ServiceController.getService(main);
		String id = service.getCurrentTransaction().id;
		// Waits for the app to start the bank page activity.
		assertTrue(AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		Intent page = AppRun.nextStarted(main);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The first http link in the page's HTML is the pay link.
		Matcher pay = Pattern.compile("href=\"(http[^\"]+)\"").matcher(page.getStringExtra("html"));
		assertTrue(pay.find());
		// The end message tells the duration in whole seconds, which the timer adds from the wall clock
		// on its next tick.
		Thread.sleep(1100);
		// Lets the timer's next tick run on the looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		HttpURLConnection bank = (HttpURLConnection) new URL(pay.group(1)).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be handed to the page
		// client as a browser would.
		bank.setInstanceFollowRedirects(false);
		assertEquals(302, bank.getResponseCode());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.w_webView);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, bank.getHeaderField("Location"));
		assertTrue(web.isFinishing());
		// Cleared, so the dialog awaited below is the end message and not an earlier one.
		ShadowAlertDialog.reset();
		// Hands the web page's result back to the main activity.
		shadowOf(main).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));

		long paid = OperatorServer.payments().get(id);
		String end = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The cost is in cents and is shown as euros with a comma and two-digit cents: 150 becomes
		// "1,50 €".
		assertTrue(end, end.startsWith("Parking of " + plate + " is over. It lasted ")
				&& end.contains(" and cost " + paid / 100 + "," + String.format("%02d", paid % 100) + " €."));
		assertEquals(null, service.getCurrentTransaction());
		boolean listed = false;
		for (ListItem item : ParkingData.getParkHistory(main)) {
			listed |= item.getTransactionId().equals(id);
		}
		assertTrue(listed);
		sync();
		assertEquals(null, service.getCurrentTransaction());
	}

	/** Syncs the parkings with the operator as the menu's refresh does, until the reply is in. */
	void sync() throws Exception {
		// While this flag is true, the reply to the sync is still outstanding.
		Field pending = MainActivity.class.getDeclaredField("pendingReload");
		pending.setAccessible(true);
		main.onSyncRequested(false);
		assertTrue(AppRun.waitFor(() -> {
			try {
				return !pending.getBoolean(main);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 10000));
	}
}
