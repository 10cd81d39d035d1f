/*
 * Parses match info for ClsZbd_MoreActivity into a MoreMatchInfoObject through the inherited
 * parseBean, with a fixed cache time of 24 * 60 * 60 = 86400. A response is parsed from its raw
 * bytes, and its getCurrVer value is saved as cache info. The result, null or not, is passed to
 * onBeanResult with 1 or 0 from isNewData. After more than five retries, the no-bytes parse is
 * delivered with status 200.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreMatchInfoObject;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_MoreActivity;
import tg.zhibodi.browser.utils.BrowserUtils;

/**
 * 赛事图标json
 */

public class MoreMatchIconJsonHandler extends BaseJsonHandler {
    /**
     * Held by a strong reference, unlike the weakly held activity in the other handlers; callbacks
     * use it without a null check.
     */
    private ClsZbd_MoreActivity activity = null;
    private String url = null;
    private Object tag = null;

    public MoreMatchIconJsonHandler(ClsZbd_MoreActivity activity, String url, Object tag) {
        this.activity = activity;
        this.url = url;
        this.tag = tag;
    }

    @Override
    public void onDownloaded(int statusCode, Header[] headers, File file) {
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] responseBytes) {
        MoreMatchInfoObject result = parseBean(activity, this, url, 24 * 60 * 60, responseBytes, MoreMatchInfoObject.class);
        if (result != null) {
            // The version string takes the place of the md5 used by the other handlers.
            saveCacheInfo(activity, url, result.getCurrVer(), Integer.toString(BrowserUtils.getAppId()));
        }
        activity.onBeanResult((isNewData ? 1 : 0), result, tag);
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
            Object result = parseBean(activity, this, url, 24 * 60 * 60, null, MoreMatchInfoObject.class);
            activity.onBeanResult(200, (MoreMatchInfoObject) result, tag);
        }
    }
}
