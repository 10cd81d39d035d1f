/*
 * Records the default display's pixel size when the activity is created. On every resume it forces
 * landscape orientation, and it reports resume and pause to the MobclickAgent analytics library.
 * In debug mode it hands the destroyed activity to the application's reference watcher. The empty
 * onBeanResult and on...Loaded methods are hooks that subclasses override to receive request
 * results by request type and tag.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class BaseActivity extends Activity {
	public int screenWidth;
	public int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// screenWidth and screenHeight are raw pixels of the default display, set only here, so
		// they keep the size measured at creation.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void onBeanResult(int requestType, BaseJavaBean resultObj, Object tag) {

	}

	public void onBeanLoaded(int requestType, BaseJavaBean resultObj, Object tag) {

	}

	public void onJsonLoaded(int requestType, JSONObject resultObj, Object tag) {

	}

	public void onJsonArrayLoaded(int requestType, JSONArray resultObj, Object tag) {

	}

	public void onBytesLoaded(int requestType, byte[] bytes, Object tag) {

	}

	public void onFileLoaded(int requestType, File file, Object tag) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The orientation is requested only when it is not already landscape, so a resume in
		// landscape issues no request.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// An OutOfMemoryError from the analytics call is caught and printed, so the resume still
		// completes.
		try {
			MobclickAgent.onResume(this);

		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);

		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AppInfo.isDebugMode()) {
			BrowserApp.getRefWatcher(this).watch(this);
		}
	}
}
