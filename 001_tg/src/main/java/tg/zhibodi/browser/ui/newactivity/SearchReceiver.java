/*
 * Broadcast receiver for the "search" action on HomeActivityLow: it reads the url extra and then
 * stops a load in progress, loads a different URL, or reloads the same one.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SearchReceiver extends BroadcastReceiver {
	final HomeActivityLow activity;

	SearchReceiver(HomeActivityLow homeactivitylow) {
		this.activity = homeactivitylow;
		
	}

	public void onReceive(Context context, Intent intent) {

		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals("search")) {
			String murl = intent.getStringExtra("url");
			// Order matters: a page that is still loading is only stopped, even when a different
			// URL arrives, so a second broadcast is needed to load the new page.
			if (activity.currentWebView.isLoading())
				activity.currentWebView.stopLoading();
			else if (!activity.currentWebView.isSameUrl(murl))
				activity.loadUrl(murl);
			else
				activity.currentWebView.reload();
		}
	}
}
