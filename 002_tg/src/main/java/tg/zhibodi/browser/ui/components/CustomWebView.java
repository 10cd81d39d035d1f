/*
 * Wraps a Crosswalk view for HomeActivity. initializeOptions must run before the page is used: it
 * stores the activity, turns on JavaScript and DOM storage, sets the user agent for the activity's
 * webType and installs the resource client that later header calls reach. Until that call,
 * notifyPageFinished reports nothing and SetClientHeaderInfo does nothing, because both fields are
 * still null.
 */
package tg.zhibodi.browser.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.utils.BrowserUtils;

/**
 * The Crosswalk view of HomeActivity's page. It keeps the page's video state and its
 * CustomWebViewClient (wvc), and tells the activity the address of each page that has loaded.
 */
public class CustomWebView extends XWalkView {

    public CustomWebViewClient wvc;

    private HomeActivity mMainActivity;
    private WebViewExtraInfo videoInfo = new WebViewExtraInfo();

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The client is built after the settings, with this view and the activity, and is then
     * registered as the resource client, so wvc and the registered client are the same object.
     */
    public void initializeOptions(HomeActivity activity) {
        mMainActivity = activity;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUserAgentString(BrowserUtils.getUserAgent("", activity.webType));
        wvc = new CustomWebViewClient(this, activity);
        setResourceClient(wvc);
    }

    public WebViewExtraInfo GetVideoInfo() {
        return videoInfo;
    }

    /**
     * Reports only when an address exists, so a view with no page yet never calls onUrlChanged
     * with null.
     */
    public void notifyPageFinished() {
        if (mMainActivity != null && getUrl() != null) {
            mMainActivity.onUrlChanged(getUrl());
        }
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
