/*
 * Turns responses for a url into a JSONObject for a BaseActivity through the inherited
 * parseJsonObject. onResponse gunzips the body first. Status 20000 parses with no bytes and
 * reports 200. Any other status parses the decompressed bytes, records the object's md5 with the
 * app id through saveCacheInfo, and reports 1 or 0 from the inherited isNewData flag. Downloads
 * behave like status 20000, and after more than five retries the no-bytes parse is delivered with
 * 200 or 0.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * 回调接口
 */

public class JsonObjectHandler extends BaseJsonHandler {
    private int cacheTime = 0;
    private WeakReference<BaseActivity> activityRef = null;
    private String url = null;
    private Object tag = null;

    /**
     * Holds the last parsed object between callbacks; each parsing path overwrites it.
     */
    private JSONObject result = null;

    /**
     * @param tag 任务标识，在回调中原样返回
     */
    public JsonObjectHandler(BaseActivity activity, String url, int cacheTime, Object tag) {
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
        if (statusCode == 20000) {
            result = parseJsonObject(activity, this, url, cacheTime, null);
            if (result != null) {
                activity.onJsonLoaded(200, result, tag);
            } else {
                activity.onBeanLoaded(0, (BaseJavaBean)null, tag);
            }
        }
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] response) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Left null if decompression throws, so parseJsonObject then receives null bytes, just as
        // in the 20000 branch.
        byte[] decompressByte = null;
        try {
            decompressByte = BrowserUtils.decompressGzip(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statusCode == 20000) {
            result = parseJsonObject(activity, this, url, cacheTime, null);
            if (result != null) {
                activity.onJsonLoaded(200, result, tag);
            } else {
                activity.onBeanLoaded(0, (BaseJavaBean)null, tag);
            }
        } else {
            result = parseJsonObject(activity, this, url, cacheTime, decompressByte);
            if (result != null) {
                try {
                    // getString throws when the object has no md5 key; that skips saveCacheInfo
                    // but still delivers the object below.
                    String md5 = result.getString("md5");
                    saveCacheInfo(activity, url, md5, Integer.toString(BrowserUtils.getAppId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.onJsonLoaded((isNewData ? 1 : 0), result, tag);
            } else {
                // A failed parse here goes to onBeanResult with null rather than to onJsonLoaded.
                activity.onBeanResult((isNewData ? 1 : 0), null, tag);
            }
        }
        isNewData = false;
    }

    @Override
    public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Only logs; the activity receives nothing on error.
        Log.e("http_err", url);
    }

    @Override
    public void onRetry(int retryNo) {
        // 请求重试时用
        if (retryNo > 5) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                result = parseJsonObject(activity, this, url, cacheTime, null);
                if (result != null) {
                    activity.onJsonLoaded(200, result, tag);
                } else {
                    activity.onJsonLoaded(0, (JSONObject)null, tag);
                }
            }
        }
    }
}
