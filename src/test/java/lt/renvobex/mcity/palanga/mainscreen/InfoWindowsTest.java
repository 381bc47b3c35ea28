/*
 * Opens the instruction and rules windows the way their hosts do and checks each one's WebView
 * page and back button. Each test lets queued work run with AppRun.idle, checks the window type
 * and the URL its WebView last loaded, then taps back. The SMS instructions return to window 232.
 * The smart instructions, opened from the main screen, close the side panel. The rules, requested
 * in ActivityMain, return to its InfoView.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lt.renvobex.mcity.palanga.Parking.ActivityMain;
import syrelix.Parking.AppRun;
import syrelix.Parking.R;

/** The smart and SMS instructions and the parking rules, opened as their hosts open them. */
@RunWith(RobolectricTestRunner.class)
public class InfoWindowsTest extends AppWindowsBase {

	/**
	 * Reads the URL from Robolectric's WebView shadow. Callers compare only the file name at the
	 * end, so the base of the URL is not checked.
	 */
	static String page(lt.renvobex.mcity.palanga.slider.SlideWindow window) {
		return shadowOf((WebView) window.findView(R.id.web_holder)).getLastLoadedUrl();
	}

	@Test
	public void smsInfoShowsItsPageAndBackOpensInfo() {
		main.openWindow(240);
		AppRun.idle();
		assertTrue(main.getMainWindow() instanceof SmsInfoWindow);
		assertTrue(page(main.getMainWindow()).endsWith("/parkavimas_sms_zinutemis.html"));
		main.getMainWindow().findView(R.id.info_back).performClick();
		AppRun.idle();
		assertEquals(232, main.getWindowId());
	}

	@Test
	public void smartInfoFromTheMainScreenClosesOnBack() {
		main.openWindow(239);
		AppRun.idle();
		assertTrue(main.getMainWindow() instanceof SmartInfoWindow);
		assertTrue(page(main.getMainWindow()).endsWith("/parkavimas_smart_budu.html"));
		main.getMainWindow().findView(R.id.info_back).performClick();
		AppRun.idle();
		assertFalse(main.isSideOpen());
	}

	@Test
	public void parkingRulesInTheSmsPartShowTheirPageAndBackOpensInfo() {
		// Builds a separate ActivityMain, since the rules are requested from that activity and not
		// from main.
		ActivityMain sms = Robolectric.buildActivity(ActivityMain.class).setup().get();
		AppRun.idle();
		sms.onRulesRequested();
		AppRun.idle();
		assertTrue(sms.getMainWindow() instanceof ParkingRulesWindow);
		assertTrue(page(sms.getMainWindow()).endsWith("/parkavimo_taisykles.html"));
		sms.getMainWindow().findView(R.id.info_back).performClick();
		AppRun.idle();
		assertTrue(sms.getMainWindow() instanceof InfoView);
	}
}
