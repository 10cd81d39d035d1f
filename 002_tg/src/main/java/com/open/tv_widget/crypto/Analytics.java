/*
 * Reports custom events to MobclickAgent with a two-entry attribute map keyed "type" and
 * "quantity". recordPlatMatch takes its context from the app instance and always reports a
 * quantity of one.
 */
package com.open.tv_widget.crypto;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import tg.zhibodi.browser.BrowserApp;

public class Analytics {
	
	public static void onEvent(Context mContext, String eventId, String type, String quantity){
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("quantity", quantity);
		
		MobclickAgent.onEvent(mContext, eventId, map);
	}
	
	public static void recordPlatMatch(String plat){
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", plat);
		map.put("quantity", "1");
		
		MobclickAgent.onEvent(BrowserApp.getInstance().getApplicationContext(), "macth_plat", map);
	}
}
