/*
 * Handler bound to a HomeActivityLow; incoming messages are passed to the base Handler, and no
 * per-code action is taken here.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.os.Handler;
import android.os.Message;

class LowMessageHandler extends Handler {
	final HomeActivityLow activity;

	LowMessageHandler(HomeActivityLow homeactivitylow) {
		this.activity = homeactivitylow;
		
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		int i = message.what;
	
	}
}
