package tg.zhibodi.browser.utils;

import android.util.Log;

/**
 * Debug output without a tag of its own, written to logcat.
 */
public class ConsoleLog {
	public static void print(String msg) {
		Log.d("ConsoleLog", String.valueOf(msg));
	}
}
