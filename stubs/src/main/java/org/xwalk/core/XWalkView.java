package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xwalk.core.internal.XWalkViewBridge;

/**
 * Stand-in for Crosswalk's XWalkView (the Crosswalk browser engine, not served by any registry):
 * a plain android.webkit.WebView that takes the Crosswalk calls the app makes and hands the
 * WebView's page events to the XWalkResourceClient that is set. Loading, history, settings,
 * evaluateJavascript and addJavascriptInterface are the WebView's own.
 */
public class XWalkView extends WebView {

    private final XWalkViewBridge bridge = new XWalkViewBridge(this);

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setResourceClient(new XWalkResourceClient(this));
    }

    /** Loads content with url as its base, or the url alone when content is null or empty. */
    public void load(String url, String content) {
        if (content != null && content.length() > 0) {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } else if (url != null && url.length() > 0) {
            loadUrl(url);
        }
    }

    /** mode 0 reloads normally, 1 ignores the cache (the WebView reloads the same way for both). */
    public void reload(int mode) {
        reload();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(this);
    }

    public void setResourceClient(final XWalkResourceClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!url.equals(view.getUrl())) {
                    client.onLoadStarted(XWalkView.this, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return client.shouldInterceptLoadRequest(XWalkView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(XWalkView.this, value -> {
                    if (value != null && value) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }, error);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                client.onProgressChanged(XWalkView.this, progress);
            }
        });
    }

    /** Crosswalk passes file-chooser results back here; the WebView stand-in opens no chooser. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Returns whether the view used the intent; the WebView stand-in uses none. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    private XWalkViewBridge getBridge() {
        return bridge;
    }
}
