/*
 * Drives the parking notifier from a saved running parking to its alarms, then fires those alarms
 * as the system would and checks the notification and the badge count. The preferences are set
 * through MyApplication's prefs manager before saveState, so the scheduling sees push enabled and
 * a one-hour interval. The alarms are read back from Robolectric's AlarmManager shadow.
 */
package lt.renvobex.mcity.palanga.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import syrelix.Parking.MyApplication;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;

@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {

	@Test
	public void runningParkingSchedulesReminderThatIsShownAndCountsBadgeDown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "Launcher";
		// Gives the package manager a home-screen activity, so a lookup of the launcher for the
		// home intent finds a package instead of nothing.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

		long now = System.currentTimeMillis() / 1000L;
		ParkingData.saveTransaction(app, new Transaction(10, now - 600, 1, now + 600, "ABC123", "7", 0,
				now + 4200, 50, "tx1", 0, "smart", "2", false));
		MyApplication.getPrefsManager().setPushEnabled(true);
		// 3600000 ms is one hour: the end time now + 4200, less 3600 s, gives the reminder
		// expected at now + 600.
		MyApplication.getPrefsManager().setNotificationInterval(3600000L);
		MyApplication.getParkingNotifier().saveState();

		assertEquals(1, AppData.badgeCount);
		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		// The earlier of the two alarms is taken as the reminder, whatever order the shadow lists
		// them in.
		boolean firstIsReminder = alarms.get(0).getTriggerAtMs() < alarms.get(1).getTriggerAtMs();
		ScheduledAlarm reminder = alarms.get(firstIsReminder ? 0 : 1);
		ScheduledAlarm end = alarms.get(firstIsReminder ? 1 : 0);
		assertEquals((now + 600) * 1000L, reminder.getTriggerAtMs());
		assertEquals((now + 4200) * 1000L, end.getTriggerAtMs());

		reminder.operation.send();
		// Sending the PendingIntent only queues the broadcast; idling the main looper delivers it
		// before the notification is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).size());
		String text = shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text");
		assertTrue(text, text.startsWith("Parking of ABC123 ends at "));

		end.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The badge count is reloaded from storage, so the check reads the stored value and not
		// only the static field left in memory.
		AppData.loadAppData(app);
		assertEquals(0, AppData.badgeCount);
	}
}
