/*
 * Forwards each load-progress step of the system WebView to HomeActivityLow's progress bar. The
 * base call runs first, and the bar is set only while both the activity and its bar exist.
 */
package tg.zhibodi.browser.ui.components;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;

/**
 * Shows the page's load progress in HomeActivityLow's progress bar.
 */
public class CustomWebChromeClientLow extends WebChromeClient {

    private HomeActivityLow mMainActivity;

    public CustomWebChromeClientLow(HomeActivityLow activity) {
        mMainActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mMainActivity != null && mMainActivity.loadingProgress != null) {
            mMainActivity.loadingProgress.setProgress(newProgress);
        }
    }
}
