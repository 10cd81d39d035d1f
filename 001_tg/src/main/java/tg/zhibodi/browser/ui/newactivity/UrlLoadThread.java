/*
 * Background thread that fetches the text at url with TextFetcher. When content arrives, it wraps
 * the text in a PageLoadTask and calls launchVideoPlayer on HomeActivityLow from this thread; a
 * null result does nothing.
 */
package tg.zhibodi.browser.ui.newactivity;

import tg.zhibodi.browser.page.task.PageLoadTask;
import tg.zhibodi.browser.net.TextFetcher;

class UrlLoadThread extends Thread {
	final HomeActivityLow activity;
	final String url;

	UrlLoadThread(HomeActivityLow lowActivity, String onlineUrl) {
		this.activity = lowActivity;
		this.url = onlineUrl;
		
	}

	public void run() {
		TextFetcher textFetcher = new TextFetcher();
		String content = textFetcher.fetch(url);
		if (content != null) {
			PageLoadTask task = new PageLoadTask(activity, content);
			activity.launchVideoPlayer(content, task);
		}
	}
}
