/*
 * Parses responses for a url into an instance of a caller-given bean class through the inherited
 * parseBean, and delivers it to a BaseActivity as a BaseJavaBean. onResponse gunzips the body.
 * Status 20000 parses without bytes. Any other status parses the decompressed bytes, saves the
 * bean's md5 with the app id, and reports 1 or 0 from the inherited isNewData flag, which is
 * cleared afterwards. Downloads with 20000, errors, and more than five retries all use the
 * no-bytes parse. They report 200 through onBeanResult on success and 0 through onBeanLoaded on
 * failure.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;

import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 *
 * 回调接口
 */

public class MainJsonHandler<T> extends BaseJsonHandler {
    private int cacheTime = 0;
    private WeakReference<BaseActivity> activityRef = null;
    private String url = null;
    private Object tag = null;
    /**
     * Must name a BaseJavaBean subtype: every non-null result is cast to BaseJavaBean, so any
     * other class fails with ClassCastException.
     */
    private Class<T> beanClass = null;

    public MainJsonHandler(BaseActivity activity, String url, Class<T> beanClass,
                               int cacheTime, Object tag) {
        activityRef = new WeakReference<>(activity);
        this.url = url;
        this.tag = tag;
        this.cacheTime = cacheTime;
        this.beanClass = beanClass;
    }

    @Override
    public void onDownloaded(int statusCode, Header[] headers, File file) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (statusCode == 20000) {
            T result = parseBean(activity, this, url, cacheTime, null, beanClass);
            if (result != null) {
                activity.onBeanResult(200, (BaseJavaBean)result, tag);
            } else {
                // result is null on this path, so the activity receives a null bean.
                activity.onBeanLoaded(0, (BaseJavaBean)result, tag);
            }
        }
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] response) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Stays null if decompression throws; parseBean in the else branch then gets null bytes.
        byte[] decompressByte = null;
        try {
            decompressByte = BrowserUtils.decompressGzip(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statusCode == 20000) {
            T result = parseBean(activity, this, url, cacheTime, null, beanClass);
            if (result != null) {
                activity.onBeanResult(200, (BaseJavaBean)result, tag);
            } else {
                activity.onBeanLoaded(0, (BaseJavaBean)result, tag);
            }
        } else {
            T result = parseBean(activity, this, url, cacheTime, decompressByte, beanClass);
            if (result != null) {
                // The md5 is taken from the parsed bean itself and stored with the app id as a
                // string.
                saveCacheInfo(activity, url, ((BaseJavaBean)result).getMd5(), Integer.toString(BrowserUtils.getAppId()));
                activity.onBeanResult((isNewData ? 1 : 0), (BaseJavaBean)result, tag);
            } else {
                activity.onBeanResult((isNewData ? 1 : 0), (BaseJavaBean)null, tag);
            }
        }
        isNewData = false;
    }

    @Override
    public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e("http_err", url);
        // Unlike the other handlers here, an error also delivers a result, taken from the no-bytes
        // parse.
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            T result = parseBean(activity, this, url, cacheTime, null, beanClass);
            if (result != null) {
                activity.onBeanResult(200, (BaseJavaBean)result, tag);
            } else {
                activity.onBeanLoaded(0, (BaseJavaBean)result, tag);
            }
        }
    }

    @Override
    public void onRetry(int retryNo) {
        // 请求重试时用
        if (retryNo > 5) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                // Status 200 marks a bean obtained without new bytes, the same as in the 20000
                // branch.
                T result = parseBean(activity, this, url, cacheTime, null, beanClass);
                if (result != null) {
                    activity.onBeanResult(200, (BaseJavaBean)result, tag);
                } else {
                    activity.onBeanLoaded(0, (BaseJavaBean)result, tag);
                }
            }
        }
    }
}
