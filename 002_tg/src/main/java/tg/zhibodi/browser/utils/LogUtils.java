package tg.zhibodi.browser.utils;

import android.util.Log;

/**
 * Debug output tagged with the name of the class it concerns, written to logcat.
 */
public class LogUtils {
	public static void log(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}
}
