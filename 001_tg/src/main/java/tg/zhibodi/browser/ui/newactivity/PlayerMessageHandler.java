/*
 * Relays player control messages to HomeActivity's mouseService: code 100 starts it, 101 stops it,
 * and any other code is passed to handle.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.os.Handler;
import android.os.Message;

class PlayerMessageHandler extends Handler {
	final HomeActivity activity;

	PlayerMessageHandler(HomeActivity homeactivity1) {
		this.activity = homeactivity1;
		
	}

	public void handleMessage(Message message) {
		// Messages that arrive while mouseService is null are dropped.
		if (activity.mouseService != null) {
			if (message.what == 100) {
				activity.mouseService.start();
			} else if (message.what == 101) {
				activity.mouseService.stop();
			} else {
				activity.mouseService.handle(message.what);
			}
		}
	}
}
