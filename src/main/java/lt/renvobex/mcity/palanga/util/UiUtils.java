/*
 * Stateless helpers, each acting only on the view, activity or context passed in.
 */
package lt.renvobex.mcity.palanga.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view and window helpers.
 */
public class UiUtils {

	public static int getHalfDisplayWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer division drops the odd pixel: a display 1081 pixels wide gives 540.
		return metrics.widthPixels / 2;
	}

	public static void showKeyboard(Context context, View view) {
		// Focus comes first because the input method shows the keyboard only for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only an Activity has a current focus to read; for any other context, or when nothing has
		// focus, the keyboard is left as it is.
		if (imm != null && context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
	}

	public static void removeGlobalLayoutListenerCompat(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	public static void setBackgroundCompat(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void startActivityWithAnimation(Intent intent, Activity activity, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		// Called right after the start so the fade pair replaces the default transition for that
		// start.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
