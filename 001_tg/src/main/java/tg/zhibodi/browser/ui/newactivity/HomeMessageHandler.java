/*
 * Main-thread message dispatcher for HomeActivity, keyed on Message.what. Code 1 refreshes the
 * HH:mm clock and the Wi-Fi signal icon. Codes 2, 3 and 4 each show a seven-second NoticeToast
 * with its own icon, code 20 asks whether to play a detected video full screen, and code 21 shows
 * a plain long toast. Codes 2, 3, 4 and 20 act only when the webView exists and has a URL loaded,
 * so nothing appears before a page is open. Other codes, including 25, change nothing.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import tg.zhibodi.browser.R;
import tg.zhibodi.browser.utils.NoticeToast;
import tg.zhibodi.browser.utils.ImageLoader;

class HomeMessageHandler extends Handler {
	final HomeActivity activity;

	HomeMessageHandler(HomeActivity homeactivity) {
		this.activity = homeactivity;
		
	}

	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

			Date curDate = new Date(System.currentTimeMillis());
			String str1 = formatter.format(curDate);
			activity.timeView.setText(str1);

			WifiManager wifiManager = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {

				int wifiState = wifiManager.getWifiState();

				WifiInfo info = wifiManager.getConnectionInfo();
				// The icon updates only while Wi-Fi is enabled and connection info is available;
				// otherwise the previous icon stays.
				if (info != null && wifiState == WifiManager.WIFI_STATE_ENABLED) {

					int level = info.getRssi();

					// RSSI is bucketed in dBm: 0 to -50 gives five bars, down to -70 four, to -80
					// three, to -100 two. For example, -65 fails the first test and matches the
					// second, giving unshow_wifi_4. A value below -100 or above 0 falls through to
					// the plain unshow_wifi icon.
					if (level <= 0 && level >= -50) {
						ImageLoader.loadResourceImageDirect(
								R.drawable.unshow_wifi_5, activity.networkIcon);

					} else if (level < -50 && level >= -70) {
						ImageLoader.loadResourceImageDirect(
								R.drawable.unshow_wifi_4, activity.networkIcon);

					} else if (level < -70 && level >= -80) {
						ImageLoader.loadResourceImageDirect(
								R.drawable.unshow_wifi_3, activity.networkIcon);

					} else if (level < -80 && level >= -100) {
						ImageLoader.loadResourceImageDirect(
								R.drawable.unshow_wifi_2, activity.networkIcon);

					} else {
						ImageLoader.loadResourceImageDirect(
								R.drawable.unshow_wifi, activity.networkIcon);

					}
			
				}
			}
		} else if (msg.what == 2) {

			if (activity.webView != null) {

				if (activity.webView.getUrl() != null) {

					NoticeToast toast = NoticeToast.create(activity.getBaseContext(),
							"", 7000, R.drawable.videos);
					toast.show();
				}
			}
		} else if (msg.what == 3) {

			if (activity.webView != null) {

				if (activity.webView.getUrl() != null) {
					NoticeToast toast = NoticeToast.create(activity.getBaseContext(),
							"", 7000, R.drawable.error_icon);
					toast.show();
				}
			}
		} else if (msg.what == 4) {

			if (activity.webView != null) {

				if (activity.webView.getUrl() != null) {

					NoticeToast toast = NoticeToast.create(activity.getBaseContext(),
							"", 7000, R.drawable.tomuchvideo);
					toast.show();
				}
			}

		} else if (msg.what == 20) {

			if (activity.webView != null) {

				if (activity.webView.getUrl() != null) {

					// Three outcomes are wired: the positive and negative buttons each go to their
					// own listener, and a cancel goes to FullscreenCancelListener. Touching
					// outside the dialog does not dismiss it.
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle("检测到网页中含有视频，是否全屏播放？");
					builder.setPositiveButton("全屏播放",
							new FullscreenPlayClickListener(this));

					builder.setOnCancelListener(new FullscreenCancelListener(this));
					builder.setNegativeButton("全屏播放，不再提示",
							new FullscreenNoPromptClickListener(this));
					AlertDialog dialog = null;

					if (dialog == null) {
						dialog = builder.create();

						dialog.setCanceledOnTouchOutside(false);

						dialog.show();
					}

				}
			}

		} else if (msg.what == 21) {
			Toast.makeText(activity.getBaseContext(), "视频获取失败，请关闭网页后重试!",
					Toast.LENGTH_LONG).show();

		} else if (msg.what == 25) {

		}

	}
}
