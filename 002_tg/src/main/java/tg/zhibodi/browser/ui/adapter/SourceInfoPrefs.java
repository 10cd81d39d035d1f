/*
 * Reads a global switch for showing info from private shared preferences. A missing key or any
 * exception while reading yields true.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import tg.zhibodi.browser.BrowserApp;

/**
 * 显示资讯全局开关
 */
public class SourceInfoPrefs {
	
	public static boolean isSourceInfoEnabled(){
		boolean result = true;
		try {
			SharedPreferences preferences11 = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("ShowSorceInfo", Context.MODE_PRIVATE);
			result = preferences11.getBoolean("ShowSorceInfo11", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
