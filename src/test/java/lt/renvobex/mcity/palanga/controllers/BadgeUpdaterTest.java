/*
 * Checks that a badge-count notification counts the stored badge down and broadcasts the new count
 * without going below zero. The test clears ShortcutBadger's cached badger by reflection, so one
 * is picked again for this run. It then saves a count of 0 and delivers a badge-type intent to
 * LocalNotificationReceiver. The last broadcast must carry a count of 0 while AppData.badgeCount
 * has dropped to -1.
 */
package lt.renvobex.mcity.palanga.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.notification.LocalNotificationReceiver;
import me.leolin.shortcutbadger.ShortcutBadger;

@RunWith(RobolectricTestRunner.class)
public class BadgeUpdaterTest {

	@Test
	public void badgeNotificationCountsDownAndNeverShowsBelowZero() throws Exception {
		Field badger = ShortcutBadger.class.getDeclaredField("mShortcutBadger");
		badger.setAccessible(true);
		badger.set(null, null);
		Context ctx = RuntimeEnvironment.getApplication();
		AppData.badgeCount = 0;
		AppData.saveAppData(ctx);

		new LocalNotificationReceiver().onReceive(ctx, new Intent().putExtra("notification_TYPE", "type_badge_count"));

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(0, badge.getIntExtra("badge_count", -1));
		assertEquals(-1, AppData.badgeCount);
	}
}
