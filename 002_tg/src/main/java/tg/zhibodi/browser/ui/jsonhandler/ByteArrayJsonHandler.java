/*
 * Routes byte responses and downloaded files for a url to a BaseActivity, falling back to cached
 * copies. onResponse gunzips the body. Unless the status is 20000, the inherited handleBytes then
 * decides whether the decompressed bytes are usable; if not, the cached file for the url is
 * delivered instead. The first argument to onBytesLoaded is 1 only for bytes the inherited
 * isNewData flag marks as new. After more than five retries, the cached bytes are delivered.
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

public class ByteArrayJsonHandler extends BaseJsonHandler {
    /**
     * Passed unchanged to handleBytes with each response.
     */
    private int cacheTime = 0;
    private WeakReference<BaseActivity> activityRef = null;
    private String url = null;
    private Object tag = null;

    public ByteArrayJsonHandler(BaseActivity activity, String url, int cacheTime, Object tag) {
        activityRef = new WeakReference<>(activity);
        this.url = url;
        this.tag = tag;
        this.cacheTime = cacheTime;
    }

    @Override
    public void onDownloaded(int statusCode, Header[] headers, File file) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Only status 20000 is acted on: a non-empty file goes to onFileLoaded, and an empty or
        // missing one is reported as null bytes.
        if (statusCode == 20000) {
            if (file != null && file.length() > 0) {
                activity.onFileLoaded(0, file, tag);
            } else {
                activity.onBytesLoaded(0, (byte[])null, tag);
            }
        }
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] response) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Stays null if decompression throws; the exception is only printed, and handling
        // continues with null.
        byte[] decompressByte = null;
        try {
            decompressByte = BrowserUtils.decompressGzip(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The 20000 branch hands over the raw response, not decompressByte.
        if (statusCode == 20000) {
            if (response != null && response.length > 0) {
                activity.onBytesLoaded(0, response, tag);
            } else {
                activity.onBytesLoaded(0, (byte[])null, tag);
            }
        } else if (handleBytes(activity, this, url, cacheTime, decompressByte)) {
            activity.onBytesLoaded((isNewData ? 1 : 0), decompressByte, tag);
        } else {
            File file = BrowserUtils.getCacheFile(url);
            if (file != null && file.length() > 0) {
                activity.onFileLoaded(0, file, tag);
            } else {
                activity.onBytesLoaded(0, (byte[])null, tag);
            }
        }
        // Cleared after every response so a flag set for this one cannot leak into the status of
        // the next.
        isNewData = false;
    }

    @Override
    public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e("http_err", url);
    }

    @Override
    public void onRetry(int retryNo) {
        // 请求重试时用
        if (retryNo > 5) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                byte[] bytes = BrowserUtils.readCacheBytes(url);
                if (bytes != null && bytes.length > 0) {
                    activity.onBytesLoaded(0, bytes, tag);
                } else {
                    activity.onBytesLoaded(0, (byte[])null, tag);
                }
            }
        }
    }
}
