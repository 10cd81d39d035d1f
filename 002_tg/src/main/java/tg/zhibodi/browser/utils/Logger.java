package tg.zhibodi.browser.utils;

import android.util.Log;

/**
 * The app's debug log, written to logcat.
 */
public class Logger {
	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
