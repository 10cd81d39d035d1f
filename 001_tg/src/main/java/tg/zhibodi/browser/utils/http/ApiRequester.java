/*
 * Sends GET requests for relative API paths, choosing per call between a network fetch through a
 * shared static client and the cached bytes handed straight to the handler; sendRequestWith does
 * the fetch on a caller's client.
 */
package tg.zhibodi.browser.utils.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;

public class ApiRequester {

    /**
     * Shared by every sendRequest call, so the settings applied there persist.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void sendRequest(String url, RequestParams params,
                                   BaseJsonHandler handler) {
        new RequestParams();

        // Go to the network only when the cached copy is stale and the app is online;
        // otherwise answer from the cache.
        if (BaseJsonHandler.isCacheStale(url, params)
                && !BrowserApp.getInstance().isOffline()) {
            client.setMaxConnections(1);
            client.setMaxRetriesAndTimeout(6, 5);
            client.get(buildUrl(url), params, handler);
        } else {
            handler.onResponse(20000, null, BaseJsonHandler.loadCachedBytes(url, params));
        }
    }

    /**
     * Skips the staleness and offline checks, so it always fetches.
     */
    public static void sendRequestWith(AsyncHttpClient httpClient, String url, RequestParams params, BaseJsonHandler handler) {
        httpClient.setMaxConnections(1);
        httpClient.setMaxRetriesAndTimeout(6, 5);
        httpClient.get(buildUrl(url), params, handler);
    }

    private static String buildUrl(String url) {
        String baseUrl = "http://api.example/";
        // A path of "items" becomes the base plus "items"; a leading slash would give a double
        // slash.
        String newUrl = baseUrl + url;
        return newUrl;
    }
}
