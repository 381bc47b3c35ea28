/*
 * Exercises the switch views in a real activity layout. A tap on a switch's first child flips it
 * and reports the new state to its listener. An icon set before layout ends up as the label's
 * background, and a detached switch gives up its VelocityTracker. drag() feeds a switch a swipe of
 * one down, five moves and one up.
 */
package lt.renvobex.mcity.palanga.switchers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

	@Test
	public void switchesReportTheirStateOnTap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseSwitch[] switches = {new GPSSwitch(activity), new SMSSwitch(activity), new NotificationSwitch(activity)};
		LinearLayout root = new LinearLayout(activity);
		for (BaseSwitch s : switches) {
			root.addView(s, new LinearLayout.LayoutParams(200, 60));
		}
		activity.setContentView(root);
		// Runs the main looper so layout is done before the taps.
		shadowOf(Looper.getMainLooper()).idle();

		for (BaseSwitch s : switches) {
			final List<Boolean> states = new ArrayList<Boolean>();
			s.setOnSwitchListener(new OnSwitchListener() {
				@Override
				public void onSwitch(boolean isOn) {
					states.add(isOn);
				}
			});
			// setSwitch(true) reports nothing to the listener, so the first tap records false and
			// the second records true.
			s.setSwitch(true);
			s.getChildAt(0).performClick();
			s.getChildAt(0).performClick();
			assertEquals(Arrays.asList(false, true), states);
		}
	}

	@Test
	public void anIconSetBeforeLayoutShowsAndADetachedSwitchLetsGoOfItsTracker() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GPSSwitch s = new GPSSwitch(activity);
		s.setSwitcherIconImageResource(R.drawable.switch_sms_icon_on);
		LinearLayout root = new LinearLayout(activity);
		root.addView(s, new LinearLayout.LayoutParams(200, 60));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup body = (ViewGroup) s.getChildAt(0);
		TextView label = null;
		for (int i = 0; i < body.getChildCount(); i++) {
			// The last TextView among the body's children is kept as the label.
			if (body.getChildAt(i) instanceof TextView) label = (TextView) body.getChildAt(i);
		}
		assertEquals(R.drawable.switch_sms_icon_on, shadowOf(label.getBackground()).getCreatedFromResId());

		// A swipe from x 150 to 100 leaves the switch holding a tracker before it is detached.
		drag(s, 150, 100);
		root.removeView(s);
		// The tracker the switch recycled now serves another view.
		VelocityTracker other = VelocityTracker.obtain();
		root.addView(s, new LinearLayout.LayoutParams(200, 60));
		// Runs the posts due within one second of looper time, so the reattached switch is laid
		// out before the second drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(s, 150, 60);
		// If the switch had fed its moves into the recycled tracker now held as other, its x
		// velocity would not be zero.
		other.computeCurrentVelocity(1000);
		assertEquals(0f, other.getXVelocity(), 0f);
	}

	private static void drag(BaseSwitch s, int from, int to) {
		long t = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
		for (int i = 1; i <= 5; i++) {
			// Each move steps a fifth of the way in integer pixels: 150 to 60 gives 132, 114, 96,
			// 78 and 60, at 20 ms intervals.
			s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 30, 0));
		}
		// The up event comes 120 ms after the down, 20 ms after the last move.
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, 30, 0));
	}
}
