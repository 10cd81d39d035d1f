/*
 * Negative button of SplashActivity's restart dialog: it sets dataReady and calls jumpToHome,
 * which navigates only once the splash timer has also finished.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.DialogInterface;

class ExitClickListener implements
		android.content.DialogInterface.OnClickListener {
	final SplashActivity activity;

	ExitClickListener(SplashActivity splashactivity) {
		this.activity = splashactivity;
		
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		activity.dataReady = true;
		activity.jumpToHome();
	}
}
