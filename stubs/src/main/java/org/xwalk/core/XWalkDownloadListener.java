package org.xwalk.core;

import android.content.Context;
import android.webkit.DownloadListener;

/**
 * Stand-in for Crosswalk's XWalkDownloadListener (the Crosswalk browser engine, not served by any
 * registry): the download callback that XWalkView.setDownloadListener takes. The XWalkView
 * stand-in is a WebView, which calls onDownloadStart itself.
 */
public abstract class XWalkDownloadListener implements DownloadListener {

    public XWalkDownloadListener(Context context) {
    }

    @Override
    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength);
}
