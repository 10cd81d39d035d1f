/*
 * Reads the app's own package data through the application instance's context, so BrowserApp must
 * exist before any call. The version, channel and device-id getters turn a failed lookup or a
 * missing value into 0 or an empty string instead of null.
 */
package tg.zhibodi.browser.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.quatevex.ad.appsdk.component.GetDeviceInfo;

import tg.zhibodi.browser.BrowserApp;

/**
 * The app's own identity: version, distribution channel (the manifest's UMENG_CHANNEL meta-data,
 * sent to the server as plat/qudao), device id and debug flag.
 */
public class AppInfo {

	/**
	 * Flags 0 ask for the basic package info only. If the lookup of the app's own package fails,
	 * the error is logged and null is returned, which both version getters handle.
	 */
	private static PackageInfo getPackageInfo() {
		Context context = BrowserApp.getInstance().getApplicationContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getChannel() {
		Context context = BrowserApp.getInstance().getApplicationContext();
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The key is checked before toString, so a missing entry returns "" instead of
			// throwing. A non-string value, such as a number, is turned into its text.
			if (appInfo.metaData != null && appInfo.metaData.get("UMENG_CHANNEL") != null) {
				return appInfo.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getDeviceId() {
		// A null ANDROID_ID becomes an empty string, so callers always get a non-null id.
		String id = Settings.Secure.getString(BrowserApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getIpAddress() {
		return GetDeviceInfo.getIPAddress();
	}

	/**
	 * Reads the debuggable flag from the installed application info, so the result follows how the
	 * package was built, not any runtime setting.
	 */
	public static boolean isDebugMode() {
		return (BrowserApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
