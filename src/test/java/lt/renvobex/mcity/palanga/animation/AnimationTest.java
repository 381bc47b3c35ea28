/*
 * Drives two animations under Robolectric by advancing the main looper's clock by hand.
 * GearAnimator runs over a SlideWindow and is stepped by synthetic touch events. ArrowAnimation's
 * arrows are sampled as time passes. Host is a minimal AppFlags subclass with empty callbacks, so
 * the window has an activity to live in. idle advances the main looper so delayed posts run, event
 * builds a single-pointer touch at a given height, and states encodes each arrow's visibility as a
 * letter.
 */
package lt.renvobex.mcity.palanga.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.views.AnimationSurface;
import syrelix.Parking.AppFlags;
import syrelix.Parking.R;
import syrelix.Parking.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	/** The smallest host the gear needs: an AppFlags activity. */
	public static class Host extends AppFlags {
		public void onBackRequested() { }
		public void onZoneSelected(Zone zone, boolean close) { }
		public void onPlateSelected(Vehicle plate) { }
		public void onInfoRequested() { }
		public void onHelpRequested() { }
	}

	@Test
	public void gearStepsItsFramesForwardToTheEndAndBackAfterAShortDrag() throws Exception {
		ZoneFixtures.setUp("1");
		StartActivity.launched = true;
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		SlideWindow window = new SlideWindow(host, R.layout.window_main_passive);
		host.setContentView(window.getView());
		final List<String> ends = new ArrayList<String>();
		// The listener records which end each run reaches, in order, so the assertions can check
		// the sequence of directions and not just the last one.
		GearAnimator gear = new GearAnimator(window, 256, new GearAnimator.FrameListener() {
			public void onForwardEnd() {
				ends.add("forward");
			}

			public void onBackwardEnd() {
				ends.add("backward");
			}
		});
		gear.setupTouch();
		AnimationSurface surface = (AnimationSurface) window.findView(R.id.m_gear_surface);
		View touch = window.findView(R.id.m_gear_touch);
		// Runs whatever is already queued on the main looper without moving the clock, before the
		// touch view's height is read.
		idle(0);

		// A drag over half the height shows frame 15; released short of 24, it plays back to 0.
		// Frames are throttled by the wall clock to one per 30 ms, so the test waits as a finger would.
		touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, touch.getHeight()));
		Thread.sleep(31);
		touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, touch.getHeight() / 2f));
		List<Drawable> frames = new ArrayList<Drawable>();
		frames.add(surface.getDrawable());
		touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, touch.getHeight() / 2f));
		// Each pass waits past the wall-clock throttle and then lets 29 ms of looper time run one
		// playback step; 1 sample after the move plus 15 here gives 16 samples, and all must be
		// different drawables.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(31);
			idle(29);
			frames.add(surface.getDrawable());
		}
		assertEquals(16, new HashSet<Drawable>(frames).size());
		assertEquals("[backward]", ends.toString());
		// Swapping frames is expected to leave no layout request pending on the surface.
		assertFalse(surface.isLayoutRequested());

		// Starting from frame 0 after the backward run, 31 × 30 = 930 ms of looper time is allowed
		// for the forward run to reach its end callback.
		gear.stepForward();
		idle(31 * 30);
		assertEquals("[backward, forward]", ends.toString());
	}

	@Test
	public void arrowsLightUpBottomFirstThenFade() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ArrowAnimation arrows = new ArrowAnimation(host, null);
		host.setContentView(arrows);
		// The idle calls add up to 300, 900 and 1800 ms: all arrows start hidden, the bottom one
		// is lit at 300, all three by 900, and all are off again at 1800.
		arrows.start();
		assertEquals("III", states(arrows));
		idle(300);
		assertEquals("IIV", states(arrows));
		idle(600);
		assertEquals("VVV", states(arrows));
		idle(900);
		assertEquals("III", states(arrows));

		// taken off the screen, the arrows stop
		host.setContentView(new View(host));
		idle(600);
		assertEquals("III", states(arrows));
	}

	private static MotionEvent event(int action, float y) {
		// Down time and event time are both "now", x is fixed at 10 and meta state is 0; only the
		// action and y differ between events.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// V or I per arrow, top to bottom.
	private static String states(ArrowAnimation arrows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < arrows.getChildCount(); i++) {
			s.append(arrows.getChildAt(i).getVisibility() == View.VISIBLE ? 'V' : 'I');
		}
		return s.toString();
	}
}
