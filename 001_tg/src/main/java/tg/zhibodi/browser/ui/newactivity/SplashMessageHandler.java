/*
 * Timer and status messages for SplashActivity, handled on a synchronized method. Code 2 ends the
 * minimum display time. Code 3 is the timeout: it forces both flags and, if navigation has not
 * happened, starts a NetworkStatusRunnable thread. Code 8 blocks later timeouts and shows the
 * restart dialog with the patch text, and code 9 marks data ready. Codes 3 and 9 do nothing once
 * code 8 has run or the activity is finishing.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.os.Handler;
import android.os.Message;

class SplashMessageHandler extends Handler {
	final SplashActivity activity;

	SplashMessageHandler(SplashActivity splashactivity) {
		this.activity = splashactivity;
		
	}

	public synchronized void handleMessage(Message message) {

		switch (message.what) {

		case 2:
			activity.timerDone = true;
			activity.jumpToHome();

			break;
		case 3:
			if (activity.mainStarted || activity.isFinishing()) {
				return;
			}

			activity.dataReady = true;
			activity.timerDone = true;
			if (!activity.jumpDone) {
				new Thread(new NetworkStatusRunnable(activity)).start();
			}
			break;

		case 8:

			activity.mainStarted = true;
			activity.showRestartDialog(activity.patchDoc);
			break;
		case 9:
			if (activity.mainStarted || activity.isFinishing()) {
				return;
			}
			activity.dataReady = true;

			activity.jumpToHome();
			break;

		default:
			break;
		}
	}
}
