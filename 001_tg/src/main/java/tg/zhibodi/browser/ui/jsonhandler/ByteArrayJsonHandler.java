package tg.zhibodi.browser.ui.jsonhandler;

import android.util.Log;

import c.a.a.a.e;

import com.dodola.rocoo.Hack;
import com.open.tv_widget3.a.a;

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
    public void onDataReceived(int code, e[] headers, byte[] content) {
        if (this.callback != null) {
            if (handleUpdateResponse(this.callback, this, this.url, this.cacheFlag, content)) {
                this.callback.onJsonLoaded(this.fromNetwork ? 1 : 0, content, this.tag);
            } else {
                // Fall back to the cached copy of this url
                byte[] b = a.a(this.callback).b(this.url);
                if (b.length > 0) {
                    this.callback.onJsonLoaded(0, b, this.tag);
                } else {
                    this.callback.onJsonLoaded(0, null, this.tag);
                }
            }
            this.fromNetwork = false;
        }
    }

    public void onDataError(int code, e[] headers, byte[] binaryData, Throwable error) {
        Log.e("http_err", this.url);
    }

    public void fallbackToCache(int statusCode) {
        if (statusCode > 5 && this.callback != null) {
            byte[] b = a.a(this.callback).b(this.url);
            if (b != null && b.length > 0) {
                this.callback.onJsonLoaded(0, b, this.tag);
            } else {
                this.callback.onJsonLoaded(0, null, this.tag);
            }
        }
    }
}
