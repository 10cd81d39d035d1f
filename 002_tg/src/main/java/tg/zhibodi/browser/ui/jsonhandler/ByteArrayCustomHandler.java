/*
 * Delivers raw response bytes for a url to a BaseActivity. The activity is held only weakly, so
 * callbacks stop once it is gone. A response is passed on unchanged with status 1. After more than
 * three retries, the bytes cached for the url are delivered with status 0, or null when that cache
 * is empty. Errors are only logged, and downloaded files are ignored.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;

import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.BrowserUtils;

/**
 * 回调接口
 */

public class ByteArrayCustomHandler extends BaseJsonHandler {
    /**
     * Weak so a pending request does not keep the activity alive; every callback that uses it
     * checks get() for null first.
     */
    private WeakReference<BaseActivity> activityRef = null;
    private String         url         = null;
    private Object         tag         = null;

    public ByteArrayCustomHandler(BaseActivity activity, String url, Object tag) {
        activityRef = new WeakReference<>(activity);
        this.url = url;
        this.tag = tag;
    }

    @Override
    public void onDownloaded(int statusCode, Header[] headers, File file) {

    }

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] response) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.onBytesLoaded(1, response, tag);
        }
    }
    @Override
    public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e("http_err", url);
    }

    @Override
    public void onRetry(int retryNo) {
        // 请求重试时用
        if (retryNo > 3) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                byte[] bytes = BrowserUtils.readCacheBytes(url);
                if (bytes != null && bytes.length > 0) {
                    activity.onBytesLoaded(0, bytes, tag);
                } else {
                    activity.onBytesLoaded(0, (byte[]) null, tag);
                }
            }
        }
    }
}
