package lt.renvobex.mcity.palanga.switchers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		shadowOf(Looper.getMainLooper()).idle();

		for (BaseSwitch s : switches) {
			final List<Boolean> states = new ArrayList<Boolean>();
			s.setOnSwitchListener(new OnSwitchListener() {
				@Override
				public void onSwitch(boolean isOn) {
					states.add(isOn);
				}
			});
			s.setSwitch(true);
			s.getChildAt(0).performClick();
			s.getChildAt(0).performClick();
			assertEquals(Arrays.asList(false, true), states);
		}
	}
}
