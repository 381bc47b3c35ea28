/*
 * Shows a count on the launcher icon badge, clamping negative counts to zero.
 */
package lt.renvobex.mcity.palanga.controllers;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUpdater {
	
	public static void setCount(int count, Context context) {
		int amount = count;
		if (amount < 0) {
			amount = 0;
		}
		ShortcutBadger.with(context).count(amount);
	}
}
