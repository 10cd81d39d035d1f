/*
 * Turns an HTTP byte response into a callback on the owning BaseActivity. onDataReceived lets the
 * inherited handleBytes accept the bytes and reports them with a fresh-data flag. Otherwise it
 * serves the copy cached under the same url, or null when none exists. fallbackToCache offers the
 * same cached path to callers that have only a status code.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.dodola.rocoo.Hack;
import com.open.tv_widget3.cache.DataCache;

import tg.zhibodi.browser.ui.newactivity.BaseActivity;

public class ByteArrayJsonHandler extends BaseJsonHandler {
    private BaseActivity callback;
    private String url;
    private Object tag;
    private int cacheFlag = 0;

    public ByteArrayJsonHandler(BaseActivity activity, String url, int cacheType, Object cookie) {
        this.callback = activity;
        this.url = url;
        this.tag = cookie;
        this.cacheFlag = cacheType;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onDataReceived(int code, Header[] headers, byte[] content) {
        if (this.callback != null) {
            if (handleBytes(this.callback, this, this.url, this.cacheFlag, content)) {
                // The first argument is 1 only when isNewData is true after handleBytes; cached or
                // missing bodies always report 0.
                this.callback.onJsonLoaded(this.isNewData ? 1 : 0, content, this.tag);
            } else {
                // Fall back to the cached copy of this url
                byte[] b = DataCache.get(this.callback).getBytes(this.url);
                if (b != null && b.length > 0) {
                    this.callback.onJsonLoaded(0, b, this.tag);
                } else {
                    this.callback.onJsonLoaded(0, null, this.tag);
                }
            }
            // Reset after every response so the next one starts as not new.
            this.isNewData = false;
        }
    }

    public void onDataError(int code, Header[] headers, byte[] binaryData, Throwable error) {
        Log.e("http_err", this.url);
    }

    public void fallbackToCache(int statusCode) {
        // Does nothing at status 5 or below, or when no activity is attached.
        if (statusCode > 5 && this.callback != null) {
            byte[] b = DataCache.get(this.callback).getBytes(this.url);
            if (b != null && b.length > 0) {
                this.callback.onJsonLoaded(0, b, this.tag);
            } else {
                this.callback.onJsonLoaded(0, null, this.tag);
            }
        }
    }
}
