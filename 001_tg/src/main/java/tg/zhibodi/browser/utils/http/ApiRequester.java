package tg.zhibodi.browser.utils.http;

import com.b.a.a.q;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;

public class ApiRequester {

    private static com.b.a.a.a client = new com.b.a.a.a();

    public static void sendRequest(String url, q params,
                                   BaseJsonHandler handler) {
        new q();

        // Go to the network only when the cached copy is stale and the app is online;
        // otherwise answer from the cache.
        if (BaseJsonHandler.isCacheStale(url, params)
                && !BrowserApp.getInstance().isOffline()) {
            client.a(1);
            client.a(6, 5);
            client.a(buildUrl(url), params, handler);
        } else {
            handler.a(20000, null, BaseJsonHandler.loadCachedBytes(url, params));
        }
    }

    public static void sendRequestWith(com.b.a.a.a httpClient, String url, q params, BaseJsonHandler handler) {
        client.a(1);
        client.a(6, 5);
        httpClient.a(buildUrl(url), params, handler);
    }

    private static String buildUrl(String url) {
        String baseUrl = "http://api.example/";
        String newUrl = baseUrl + url;
        return newUrl;
    }
}
