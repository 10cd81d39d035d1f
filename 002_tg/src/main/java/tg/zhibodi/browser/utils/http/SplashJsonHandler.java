/*
 * Handles responses for a request made on behalf of a SplashActivity. A response is parsed into an
 * HttpMessage through the base handler and, when parsing succeeds, its body is passed on with the
 * URL key and the app id. Errors only log the URL; retries and cached-file delivery are ignored.
 */
package tg.zhibodi.browser.utils.http;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.newactivity.SplashActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.model.HttpMessage;

public class SplashJsonHandler extends BaseJsonHandler {
    private String url;
    private SplashActivity activity;

    public SplashJsonHandler(SplashActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(int i, Header[] e_2s, byte[] response) {
        // 24 * 60 * 60 is 86400, the number of seconds in a day.
        HttpMessage httpMessage = parseResponse(activity, this, url, 24 * 60 * 60, response, HttpMessage.class);
        if (httpMessage != null)
            handleData(activity, getUrlKey(url), httpMessage.getBody(), Integer.toString(BrowserUtils.getAppId()));
    }

    @Override
    public void onError(int i, Header[] e_2s, byte[] bytes, Throwable throwable) {
        Log.e("http_err", url);
    }

    @Override
    public void onRetry(int retries) {

    }

    @Override
    public void onDownloaded(int i, Header[] e_2s, File file) {

    }
}
