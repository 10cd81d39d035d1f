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

import org.json.JSONArray;
import org.json.JSONObject;
import org.xwalk.core.internal.XWalkViewBridge;

import java.lang.reflect.Method;

/**
 * Stand-in for Crosswalk's XWalkView (the Crosswalk browser engine, not served by any registry):
 * a plain android.webkit.WebView that takes the Crosswalk calls the app makes and hands the
 * WebView's page events to the XWalkResourceClient that is set. Loading, history, settings and
 * evaluateJavascript are the WebView's own; addJavascriptInterface exposes, as Crosswalk does, the
 * methods marked with Crosswalk's JavascriptInterface (see below).
 */
public class XWalkView extends WebView {

    private final XWalkViewBridge bridge = new XWalkViewBridge(this);
    private String bridgeScript = "";

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setResourceClient(new XWalkResourceClient(this));
    }

    /**
     * The WebView shows page scripts only the methods marked with android's JavascriptInterface, so
     * the object is also given to it as name + "_xwalk", whose one method calls the object's methods
     * marked with Crosswalk's; a script put before each "javascript:" that the app loads makes
     * window[name] hold a function for each of those methods.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        StringBuilder methods = new StringBuilder();
        for (Method m : object.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                methods.append(methods.length() > 0 ? "," : "").append('"').append(m.getName()).append('"');
            }
        }
        if (methods.length() > 0) {
            super.addJavascriptInterface(new Bridge(object), name + "_xwalk");
            bridgeScript += "(function(){var b=window." + name + "_xwalk;if(!b)return;var o={};[" + methods
                    + "].forEach(function(m){o[m]=function(){return JSON.parse(b.call(m,"
                    + "JSON.stringify(Array.prototype.slice.call(arguments))));};});window." + name + "=o;})();";
        }
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:") && bridgeScript.length() > 0) {
            url = "javascript:" + bridgeScript + url.substring("javascript:".length());
        }
        super.loadUrl(url);
    }

    /** Calls the object's Crosswalk-marked method by name with JSON arguments; answers JSON. */
    public static class Bridge {
        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        @android.webkit.JavascriptInterface
        public String call(String method, String argsJson) {
            try {
                JSONArray args = new JSONArray(argsJson);
                for (Method m : target.getClass().getMethods()) {
                    Class<?>[] types = m.getParameterTypes();
                    if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)
                            || types.length != args.length()) {
                        continue;
                    }
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        if (types[i] == int.class) {
                            values[i] = args.getInt(i);
                        } else if (types[i] == long.class) {
                            values[i] = args.getLong(i);
                        } else if (types[i] == double.class) {
                            values[i] = args.getDouble(i);
                        } else if (types[i] == boolean.class) {
                            values[i] = args.getBoolean(i);
                        } else {
                            values[i] = args.isNull(i) ? null : args.get(i).toString();
                        }
                    }
                    Object result = m.invoke(target, values);
                    return result instanceof String ? JSONObject.quote((String) result) : String.valueOf(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "null";
        }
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
