/*
 * Compares the class name with the base and top activity of each task the app owns, as listed by
 * getAppTasks, and answers true at the first match.
 */
package lt.renvobex.mcity.palanga.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Looks through this app's tasks for an activity of a given class.
 */
public class TaskUtils {

	public static boolean isActivityRunning(Class<?> activityClass, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.AppTask> tasks = am.getAppTasks();
		for (ActivityManager.AppTask task : tasks) {
			ActivityManager.RecentTaskInfo info = task.getTaskInfo();
			// An activity in the middle of a task's stack is neither base nor top, so it is not
			// found.
			if ((info.baseActivity != null && activityClass.getName().equals(info.baseActivity.getClassName()))
					|| (info.topActivity != null && activityClass.getName().equals(info.topActivity.getClassName()))) {
				return true;
			}
		}
		return false;
	}
}
