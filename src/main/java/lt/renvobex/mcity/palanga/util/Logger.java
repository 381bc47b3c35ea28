package lt.renvobex.mcity.palanga.util;

import android.util.Log;

/**
 * Static log calls with a tag and a message, handed on to android.util.Log.
 */
public class Logger {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null", so Log always gets text. d and debug
		// behave the same.
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warning(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
