/*
 * Reads and writes single int, boolean and string values in the shared preferences file named
 * "Setting", opened in multi-process mode so a value written by another process is reread on
 * access. Each put opens an editor and commits synchronously on the calling thread; each get falls
 * back to the caller's default when the key is absent.
 */
package tg.zhibodi.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPrefs {
	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("Setting", Context.MODE_MULTI_PROCESS).edit();
		sharedPreferences.putInt(key, value);
		// commit blocks until the write is done; its success flag is ignored.
		sharedPreferences.commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("Setting", Context.MODE_MULTI_PROCESS).edit();
		sharedPreferences.putBoolean(key, value);
		sharedPreferences.commit();
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("Setting", Context.MODE_MULTI_PROCESS).edit();
		sharedPreferences.putString(key, value);
		sharedPreferences.commit();
	}

	/**
	 * Returns defaultValue when the key is absent; a non-int value stored under the key makes
	 * getInt throw ClassCastException.
	 */
	public static int getInt2(Context context, String key, int defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("Setting", Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getInt(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("Setting", Context.MODE_MULTI_PROCESS);
		return sharedPreferences.contains(key) ? sharedPreferences.getBoolean(key, defaultValue) : defaultValue;
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("Setting", Context.MODE_MULTI_PROCESS);
		return sharedPreferences.contains(key) ? sharedPreferences.getString(key, defaultValue) : defaultValue;
	}
}
