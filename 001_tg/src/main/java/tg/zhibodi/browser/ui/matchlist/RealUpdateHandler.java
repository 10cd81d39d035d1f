/*
 * Dispatches RealUpdateListView's messages on the looper of the thread that created it: 1 builds
 * the list, 2 reloads the adapter from the current data, and 3 does nothing.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class RealUpdateHandler extends Handler {
	final RealUpdateListView owner;

	RealUpdateHandler(RealUpdateListView paramRealUpdateListView) {
		owner = paramRealUpdateListView;
	}

	public void handleMessage(Message message) {

		if (message.what == 1) {
			owner.createListView();
		} else if (message.what == 2) {

			Log.e("******** Update", "Update UpdateUpdateUpdateUpdateUpdate");
			owner.adapter.setMatches(owner.updateObject.getItems());

		} else if (message.what == 3) {

		}
	}
}
