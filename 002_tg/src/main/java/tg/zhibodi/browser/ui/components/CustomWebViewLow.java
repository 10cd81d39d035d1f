/*
 * Extends the system WebView for HomeActivityLow. The activity arrives through setmMainActivity,
 * and the client through setWebViewClient, which also keeps the client in wvc when it is a
 * CustomWebViewClientLow. The loading flag changes only through notifyPageStarted and
 * notifyPageFinished, which are called from outside, and isLoading reads it.
 */
package tg.zhibodi.browser.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;

/**
 * The system WebView of HomeActivityLow's page. It keeps the page's video state and the
 * CustomWebViewClientLow that is set on it (wvc), and tracks whether a page is loading.
 */
public class CustomWebViewLow extends WebView {

    public CustomWebViewClientLow wvc;

    private HomeActivityLow mMainActivity;
    private WebViewExtraInfo videoInfo = new WebViewExtraInfo();
    private boolean loading = false;

    public CustomWebViewLow(Context context) {
        super(context);
    }

    public CustomWebViewLow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebViewLow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmMainActivity(HomeActivityLow activity) {
        mMainActivity = activity;
    }

    /**
     * A client of any other type is still installed but leaves wvc as it was. SetClientHeaderInfo
     * then goes to the earlier custom client, or nowhere if none was ever set.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof CustomWebViewClientLow) {
            wvc = (CustomWebViewClientLow) client;
        }
        super.setWebViewClient(client);
    }

    public WebViewExtraInfo GetVideoInfo() {
        return videoInfo;
    }

    public void notifyPageStarted() {
        loading = true;
    }

    public void notifyPageFinished() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * A null argument gives false without comparing, and a null current address makes equals false
     * too.
     */
    public boolean isSameUrl(String url) {
        return url != null && url.equals(getUrl());
    }

    public void SetClientHeaderInfo(String url) {
        if (wvc != null) {
            wvc.SetClientHeaderInfo(url);
        }
    }

    public void doOnResume() {
        onResume();
    }

    public void doOnPause() {
        onPause();
    }
}
