/*
 * Caches the private preferences file "user_preference" on the first init call; init must run
 * before getBoolean, and contexts passed to later calls are ignored.
 */
package tg.zhibodi.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
	private static SharedPreferences prefs;
	private static String PREFS_NAME = "user_preference";
	
	public static void init(Context context) {
		if(prefs == null){
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}
	
	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
