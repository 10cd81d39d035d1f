/*
 * Positive button of SplashActivity's restart dialog. It schedules the app's own launch intent
 * with AlarmManager two seconds ahead, then kills the current process, so the app starts afresh
 * when the alarm fires.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import tg.zhibodi.browser.utils.BrowserUtils;

class RestartClickListener implements
		android.content.DialogInterface.OnClickListener {
	final SplashActivity activity;

	RestartClickListener(SplashActivity splashactivity) {
		this.activity = splashactivity;
		
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		Intent intent = activity.getPackageManager()
				.getLaunchIntentForPackage(activity.getPackageName());
		PendingIntent pendingintent = PendingIntent.getActivity(
				activity,
				1,
				intent, 0x10000000 | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmmanager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		// The alarm must be set before killProcess, because nothing after that call runs. RTC uses
		// wall-clock time and does not wake the device, so the relaunch can be delayed while the
		// device sleeps.
		alarmmanager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000L,
				pendingintent);
		BrowserUtils.killProcess();
	}
}
