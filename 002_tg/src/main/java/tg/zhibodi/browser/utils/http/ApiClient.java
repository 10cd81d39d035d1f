package tg.zhibodi.browser.utils.http;

import com.b.a.a.k;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.utils.BrowserUtils;

public class ApiClient {
	/**
	 * One client instance is shared by every request made through this class.
	 */
	private static com.b.a.a.a_2 client = new com.b.a.a.a_2();
	
	public static void get(String url, k params, BaseJsonHandler handler) {
		new k();
		// The network is used only when shouldRequest passes and the app is not yet ready;
		// otherwise the cached file goes to the handler with code 20000.
		if (BaseJsonHandler.shouldRequest(url, params)) {
			if (!BrowserApp.getInstance().getReady()) {
                client.a(1);
                client.a(6, 5);
				client.a(getFullAPIPath(url), params, handler);
			} else
				handler.a(20000, null, BrowserUtils.getCacheFile(BaseJsonHandler.getCacheKey(url, params)));
		} else
			handler.a(20000, null, BrowserUtils.getCacheFile(BaseJsonHandler.getCacheKey(url, params)));
	}

	/**
	 * Skips both the shouldRequest and ready checks and always hits the network.
	 */
	public static void getNoCheck(String url, k params, BaseJsonHandler handler) {
        client.a(1);
        client.a(6, 5);
		client.a(getFullAPIPath(url), params, handler);
	}
	
	private static String getFullAPIPath(String url){
		return "https://backend.example/" + url;
	}
}
