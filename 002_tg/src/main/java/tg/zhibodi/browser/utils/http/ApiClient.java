package tg.zhibodi.browser.utils.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.utils.BrowserUtils;

public class ApiClient {
	/**
	 * One client instance is shared by every request made through this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void get(String url, RequestParams params, BaseJsonHandler handler) {
		new RequestParams();
		// The network is used only when the cached copy is stale and the app is not offline;
		// otherwise the cached file goes to the handler with code 20000.
		if (BaseJsonHandler.isCacheStale(url, params)) {
			if (!BrowserApp.getInstance().isOffline()) {
                client.setMaxConnections(1);
                client.setMaxRetriesAndTimeout(6, 5);
				client.get(getFullAPIPath(url), params, handler);
			} else
				handler.onDownloaded(20000, null, BrowserUtils.getCacheFile(BaseJsonHandler.getCacheKey(url, params)));
		} else
			handler.onDownloaded(20000, null, BrowserUtils.getCacheFile(BaseJsonHandler.getCacheKey(url, params)));
	}

	/**
	 * Sends the parameters as a form body; the answer is never taken from the cache.
	 */
	public static void post(String url, RequestParams params, BaseJsonHandler handler) {
        client.setMaxConnections(1);
        client.setMaxRetriesAndTimeout(6, 5);
		client.post(getFullAPIPath(url), params, handler);
	}

	/**
	 * Skips both the cache and offline checks and always hits the network.
	 */
	public static void getNoCheck(String url, RequestParams params, BaseJsonHandler handler) {
        client.setMaxConnections(1);
        client.setMaxRetriesAndTimeout(6, 5);
		client.get(getFullAPIPath(url), params, handler);
	}
	
	private static String getFullAPIPath(String url){
		return "https://backend.example/" + url;
	}
}
