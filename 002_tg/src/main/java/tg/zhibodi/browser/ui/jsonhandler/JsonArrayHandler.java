/*
 * Turns responses for a url into a JSONArray for a BaseActivity through the inherited
 * parseJsonArray. A status of 20000, a download, or more than five retries call parseJsonArray
 * without bytes and report success with status 200. Any other response status parses the body
 * itself and saves cache info under the app id. It then reports 1 or 0 from the inherited
 * isNewData flag, which is cleared afterwards. The activity is held weakly, and callbacks that use
 * it do nothing once it has been collected.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;

import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class JsonArrayHandler extends BaseJsonHandler {
    private WeakReference<BaseActivity> activityRef = null;
    private String url = null;
    private Object tag = null;
    private int cacheTime = 0;

    /**
     * Last parsed array, overwritten by every callback that parses; it is not read back after
     * delivery.
     */
    private JSONArray result = null;

    public JsonArrayHandler(BaseActivity activity, String url, int cacheTime, Object tag) {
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
            result = parseJsonArray(activity, this, url, cacheTime, null);
            if (result != null) {
                activity.onJsonArrayLoaded(200, result, tag);
            } else {
                // A failed parse here is reported through onBeanLoaded with a null bean, not
                // through onJsonArrayLoaded.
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
        if (statusCode == 20000) {
            result = parseJsonArray(activity, this, url, cacheTime, null);
            if (result != null) {
                activity.onJsonArrayLoaded(200, result, tag);
            } else {
                activity.onBeanLoaded(0, (BaseJavaBean)null, tag);
            }
        } else {
            // Unlike the 20000 branch, the body is passed to the parser, as is and without gzip
            // decompression.
            result = parseJsonArray(activity, this, url, cacheTime, response);
            if (result != null) {
                // Cache info is saved with a null md5 and the app id as a string.
                saveCacheInfo(activity, url, null, Integer.toString(BrowserUtils.getAppId()));
                activity.onJsonArrayLoaded((isNewData ? 1 : 0), result, tag);
            } else {
                activity.onJsonArrayLoaded((isNewData ? 1 : 0), (JSONArray)null, tag);
            }
        }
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
                result = parseJsonArray(activity, this, url, cacheTime, null);
                if (result != null) {
                    activity.onJsonArrayLoaded(200, result, tag);
                } else {
                    activity.onJsonArrayLoaded(0, (JSONArray)null, tag);
                }
            }
        }
    }
}
