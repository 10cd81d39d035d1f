/*
 * Routes a video-browser WebView's page events into video detection and player launch.
 * onPageStarted reapplies the WebView settings and user agent for every load. onPageFinished tags
 * the site and injects a parsing script. onLoadResource watches each requested resource for ad or
 * stream URLs. StartPlayer and the delayed threads then choose a stream from the video-info map
 * that cv exposes and hand it to the activity's player. Every method reads and writes flags on
 * cv.GetVideoInfo(), so the order in which these callbacks fire decides which path launches
 * playback.
 */
package tg.zhibodi.browser.ui.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.TreeMap;

import tg.zhibodi.browser.AppStats;
import tg.zhibodi.browser.core.task.PageLoadTask;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.NetworkUtils;

/**
 * WebViewClient for the low variant of the home activity; its behaviour is driven by the shared
 * video-info flags rather than by its own state.
 */
public class CustomWebViewClientLow extends WebViewClient {
    HomeActivityLow mMainActivity;
    /**
     * The view whose video info every method reads; it starts as the activity's current view and
     * is replaced by the view passed to onPageFinished.
     */
    CustomWebViewLow cv;
    public CustomWebViewLow getCv() {
        return cv;
    }

    public void setCv(CustomWebViewLow cv) {
        this.cv = cv;
    }
    public CustomWebViewClientLow(HomeActivityLow mainActivity) {
        this.mMainActivity = mainActivity;
        // Reads currentWebView at construction time, so a client created before that field is set
        // starts with a null cv until setCv or onPageFinished replaces it.
        this.cv = mMainActivity.currentWebView;
    }
    public void SetClientHeaderInfo(String str) {
        // Writes the given text into the activity's address bar.
        mMainActivity.urlInput.setText(str);
    }
    public void StartPlayer(final String url) {
        // Runs on a new thread because the cntv-style wait below can sleep for about 12 seconds.
        new Thread() {
            @Override
            public void run() {
                if (url != null) {
                    // cntv 等网站仅首页有视频源，此处阻塞等待从后台获取视频源链接
                    // 每次等待2S，判断是否已取得视频源
                    if ((url.contains("cntv.cn") || url.contains("cntv.com") || url.contains("cctv.cn")
                            || url.contains("cctv.com") || url.contains("gdtv.cn") && url.contains("channel_id"))
                            && !url.contains(".m3u8")
                            && mMainActivity.getSharedPreferences("fullscreendontask", Activity.MODE_PRIVATE)
                            .getString("type", "").equalsIgnoreCase("true")) {
                        int nSeconds = 0;
                        // Polls until the background map is non-empty, the video is closed, or the
                        // activity or its current view is gone; each pass sleeps 2 seconds.
                        while (true && mMainActivity != null && mMainActivity.currentWebView != null
                                && !cv.GetVideoInfo().getB_isClosed() && (cv.GetVideoInfo()
                                .GetVideoInfo() == null || cv.GetVideoInfo()
                                .GetVideoInfo().isEmpty())) {
                            nSeconds++;
                            // On the seventh pass, after six sleeps or about 12 seconds, the URL
                            // still matches the site test above, so the break is not taken and the
                            // thread returns without launching.
                            if (nSeconds > 6) {
                                if (!url.contains("cntv.cn")
                                        && !url.contains("cntv.com")
                                        && !url.contains("cctv.cn")
                                        && !url.contains("cctv.com")
                                        && !(url.contains("gdtv.cn") && url.contains("channel_id"))
                                        || url.contains(".m3u8"))
                                    break;

                                return;
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 从后台取得视频URL，无高清则取标清
                    TreeMap<Integer, ArrayList<String>> map = cv.GetVideoInfo().GetVideoInfo();
                    String retStr = "";
                    boolean b_fromBackground = true;
                    // A true isLetvHasChange, set by the rate-switch path in onLoadResource, makes
                    // this run use the page URL instead of the map. The flag is cleared here so
                    // only one launch skips the map.
                    if (map != null && !map.isEmpty()
                            && !cv.GetVideoInfo().isLetvHasChange()) {
                        if (map.containsKey(2))
                            retStr = map.get(2).get(0);
                        else if (map.containsKey(1))
                            retStr = map.get(1).get(0);
                        else if (map.containsKey(3))
                            retStr = map.get(3).get(0);
                    } else {
                        b_fromBackground = false;
                        cv.GetVideoInfo().setIsLetvHasChange(false);
                        retStr = url;
                    }

                    // Falls back to the page URL when the map held none of keys 1, 2 or 3, and
                    // marks the task as not coming from the background.
                    if (retStr.compareToIgnoreCase("") == 0) {
                        retStr = url;
                        b_fromBackground = false;
                    }

                    PageLoadTask pageLoadTask = new PageLoadTask(
                            mMainActivity, retStr);
                    pageLoadTask.setFromBackground(b_fromBackground);

                    // The task carries the fromBackground flag alongside the chosen URL so the
                    // player knows which source the URL came from.
                    mMainActivity.launchVideoPlayer(retStr, pageLoadTask);
                }
            }
        }.start();
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        // Requests to these ad hosts trigger the one-time tip sequence and clear adfirst, which
        // cancels the 12-second fallback set up in onPageFinished.
        if (url.contains("letv-gug") || url.contains("asimgs.pplive.cn")) {
            AppStats.log(url + "-----letv-gug asimgs.pplive 已向服务器申请广告数据");
            onShowTip(cv, url);
            cv.GetVideoInfo().setB_adfirst(false);
        }

        if (WebViewExtraInfo.CheckIsVideoUrl(url)) {
            Log.e("onLoadResource", url);
            AppStats.log(url + "-----已获取片源链接, 等待启动播放器");
            // Clears adfirst for any detected stream as well, for the same reason.
            cv.GetVideoInfo().setB_adfirst(false);
            // Only one launch happens per page. A later stream after hasGetVideoUrl is ignored
            // until shouldOverrideUrlLoading calls Init and clears the flag.
            if (cv.GetVideoInfo().isHasGetVideoUrl()) {
                return;
            } else if (cv.GetVideoInfo().isHasGetUrl()) {
                // A second stream seen before a launch resets the video info through Init and then
                // falls through to launch with this URL.
                cv.GetVideoInfo().Init();
            } else {
                // 有可能第一次获取到的不是高清，需要切换一次清晰度
                cv.GetVideoInfo().setHasGetUrl(true);
                if (NetworkUtils.isRateSwitchSite(url)) {
                    cv.GetVideoInfo().setIsLetvHasGetVideoType(false);
                    // Injects the before and after script parts joined with no rate between them.
                    // onChangeVideoRate inserts an explicit rate there. cmvideo URLs use the
                    // tiantian pair and other rate-switch sites the letv pair.
                    String anStr = url.contains("cmvideo") ? (WebViewExtraInfo.tiantianRateBefore + WebViewExtraInfo.tiantianRateAfter) : (WebViewExtraInfo.letvRateBefore + WebViewExtraInfo.letvRateAfter);
                    cv.loadUrl("javascript:" + anStr);
                    int nSeconds = 0;
                    // 每隔100ms检测一下视频清晰度标志是否已更改
                    while (!cv.GetVideoInfo().isLetvHasGetVideoType()
                            && nSeconds < 20) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        nSeconds++;
                    }
                    // Marks that a rate change happened, so a later StartPlayer ignores the
                    // background map once.
                    cv.GetVideoInfo().setIsLetvHasChange(true);
                    // Stops here unless the page reports the high-quality type, so the player is
                    // not launched with this URL.
                    if (!cv.GetVideoInfo().isLetvGaoQing()) {
                        return;
                    }
                }
            }
            cv.GetVideoInfo().setHasGetVideoUrl(true);
            // When the fullscreendontask preference's type is "true", playback starts immediately
            // through StartPlayer. Otherwise the URL is stored and message 20 is posted to the
            // main handler.
            SharedPreferences sp = mMainActivity.getSharedPreferences(
                    "fullscreendontask", Activity.MODE_PRIVATE);
            String typeString = sp.getString("type", "");
            if (typeString.equalsIgnoreCase("true")) {
                StartPlayer(url);
            } else {
                cv.GetVideoInfo().SetCurrVideoUrl(url);
                // 以下网站仅首页有片源链接
                if ((url.contains("cntv.cn") || url.contains("cntv.com")
                        || url.contains("cctv.cn") || url.contains("cctv.com") || (url
                        .contains("gdtv.cn")) && url.contains("channel_id"))
                        && !url.contains(".m3u8")) {
                    // For cntv-style sites the same 2-second polling as in StartPlayer runs here,
                    // for up to about 12 seconds, before message 20 is posted.
                    new Thread() {

                        @Override
                        public void run() {
                            try {
                                int nSeconds = 0;
                                while (true && mMainActivity != null
                                        && mMainActivity.currentWebView != null
                                        && !cv.GetVideoInfo().getB_isClosed()&& (cv.GetVideoInfo().GetVideoInfo() == null || cv.GetVideoInfo().GetVideoInfo().isEmpty())) {
                                    nSeconds++;
                                    // After six waits the URL still matches the site test, so the
                                    // thread returns and message 20 is not sent.
                                    if (nSeconds > 6) {
                                        if (!url.contains("cntv.cn")
                                                && !url.contains("cntv.com")
                                                && !url.contains("cctv.cn")
                                                && !url.contains("cctv.com")
                                                && !(url.contains("gdtv.cn") && url.contains("channel_id"))
                                                || url.contains(".m3u8"))
                                            break;

                                        return;
                                    }
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Re-checks that the activity, its view and the video are still
                                // open, because they can change during the wait.
                                if (mMainActivity != null
                                        && mMainActivity.currentWebView != null
                                        && !cv.GetVideoInfo().getB_isClosed()) {
                                    Message msg = new Message();
                                    msg.what = 20;
                                    mMainActivity.getMainHandler().sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    // Other sites post message 20 at once, on the calling thread.
                    Message msg = new Message();
                    msg.what = 20;
                    mMainActivity.getMainHandler().sendMessage(msg);
                }
            }
        }
    }

    /**
     * Simulates a tap at (x, y) by dispatching a down and an up event that share one down time.
     */
    public void TouchTest(WebView webView, int x, int y) {
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent tapDown = MotionEvent.obtain(downTime,
                downTime, MotionEvent.ACTION_DOWN, x, y,
                0);
        final MotionEvent tapUp = MotionEvent.obtain(downTime,
                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        webView.onTouchEvent(tapDown);
        webView.onTouchEvent(tapUp);
        // Both events came from MotionEvent.obtain's pool, so they are returned with recycle once
        // the view has handled them.
        tapDown.recycle();
        tapUp.recycle();
    }

    // 改变乐视、天天视频清晰度
    public void onChangeVideoRate(int rate) {
        if (cv.GetVideoInfo().GetCurrUrl() == "letv") {
            String anStr = WebViewExtraInfo.letvRateBefore + rate + WebViewExtraInfo.letvRateAfter;
            cv.loadUrl("javascript:" + anStr);
        } else if (cv.GetVideoInfo().GetCurrUrl() == "tiantian") {
            String anStr = WebViewExtraInfo.tiantianRateBefore + rate + WebViewExtraInfo.tiantianRateAfter;
            cv.loadUrl("javascript:" + anStr);
        }
    }

    /**
     * Returns true only for the letv and tiantian tags, the same two sites onChangeVideoRate
     * handles; pptv and every other tag give false.
     */
    public Boolean CanChangeVideoRate() {
        if (cv.GetVideoInfo().GetCurrUrl() == "letv")
            return true;
        else if (cv.GetVideoInfo().GetCurrUrl() == "tiantian")
            return true;
        else if (cv.GetVideoInfo().GetCurrUrl() == "pptv")
            return false;
        else
            return false;
    }

    // 首次调用时通知主界面依次显示提示，每步间隔7秒
    public void onShowTip(WebView view, String url) {
        // b_tipfirst makes the sequence run at most once until the video info sets it again;
        // sessions whose webType is "android" get no tips.
        if (cv.GetVideoInfo().getB_tipfirst()) {
            cv.GetVideoInfo().setB_tipfirst(false);
            if (!mMainActivity.webType.equalsIgnoreCase("android")) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Posts messages 2, 3 and 4 to the main handler with 7 seconds between
                            // each, so the last arrives about 14 seconds after the first.
                            Message msg = new Message();
                            msg.what = 2;
                            mMainActivity.getMainHandler().sendMessage(msg);

                            Thread.sleep(7000);
                            msg = new Message();
                            msg.what = 3;
                            mMainActivity.getMainHandler().sendMessage(msg);
                            Thread.sleep(7000);
                            msg = new Message();
                            msg.what = 4;
                            mMainActivity.getMainHandler().sendMessage(msg);
                            Log.e("Product Model: " + android.os.Build.MODEL
                                    + ","
                                    + android.os.Build.VERSION.SDK
                                    + ","
                                    + android.os.Build.VERSION.RELEASE, "version");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        ((CustomWebViewLow) view).notifyPageFinished();

        mMainActivity.onPageFinished(url);
        mMainActivity.hideLoading();

        // Parsing starts with the URL and title of the view that just finished loading.
        mMainActivity.startParsing(url, view.getTitle());

        super.onPageFinished(view, url);

        // 按站点注入视频解析脚本
        cv = (CustomWebViewLow) view;
        // Sets the site tag that CanChangeVideoRate and onChangeVideoRate compare against and
        // injects that site's parsing script. tiantian is only tagged, and its rate script is
        // injected later by onLoadResource.
        if (url.contains("tv.sohu.com/")) {
            cv.GetVideoInfo().SetCurrUrl("sohu");
            cv.loadUrl("javascript:" + WebViewExtraInfo.sohu);
        }

        if (url.contains("v.pptv.com") || url.contains("pub.pptv.com")) {
            cv.GetVideoInfo().SetCurrUrl("pptv");
            cv.loadUrl("javascript:" + WebViewExtraInfo.pptv);
        }

        if (url.contains("sports.letv.com") || url.contains("live.lesports.com")) {
            cv.GetVideoInfo().SetCurrUrl("letv");
            cv.loadUrl("javascript:" + WebViewExtraInfo.letv);
        }

        if (url.contains("tiantian.tv")) {
            cv.GetVideoInfo().SetCurrUrl("tiantian");
        }

        // 12秒后若仍未处理广告，则从后台取视频源并启动播放器
        if (url.contains("letv.com") || url.contains("lesports.com") || url.contains("le.com")) {
            // Fallback for letv, lesports and le.com pages when no ad or stream request cleared
            // adfirst within 12 seconds.
            new Thread() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(12000);
                        if (mMainActivity != null
                                && mMainActivity.currentWebView != null
                                && !cv.GetVideoInfo().getB_isClosed()
                                && (cv.GetVideoInfo().getB_adfirst())) {
                            // Clears adfirst before launching, so this fallback fires at most once
                            // per flag set.
                            cv.GetVideoInfo().setB_adfirst(false);
                            TreeMap<Integer, ArrayList<String>> map = cv.GetVideoInfo().GetVideoInfo();
                            String retStr = "";
                            // Uses the same key preference as StartPlayer (2, then 1, then 3); an
                            // empty or missing map only logs and launches nothing.
                            if (map != null && !map.isEmpty()) {
                                if (map.containsKey(2))
                                    retStr = map.get(2).get(0);
                                else if (map.containsKey(1))
                                    retStr = map.get(1).get(0);
                                else if (map.containsKey(3))
                                    retStr = map.get(3).get(0);
                            }
                            if (retStr.length() <= 0) {
                                AppStats.log("-----onLoadFinished retStr为空，从后台取视频源连接失败");
                            } else {
                                AppStats.log("-----onLoadFinished从后台取得的视频原地址url为" + retStr);
                                // 从后台取得视频URL，无高清则取标清
                                PageLoadTask pageLoadTask = new PageLoadTask(
                                        mMainActivity, retStr);
                                pageLoadTask.setFromBackground(true);
                                mMainActivity.launchVideoPlayer(retStr, pageLoadTask);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ((CustomWebViewLow) view).notifyPageStarted();
        // The activity shows the URL before the settings below are applied.
        mMainActivity.showPage(url);

        if (view != null) {
            // Settings are reapplied on every page start because the user agent depends on each
            // URL and on the activity's webType.
            WebSettings settings = view.getSettings();
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            if (mMainActivity != null)
                settings.setUserAgentString(NetworkUtils.getUserAgent(url, mMainActivity.webType));

            settings.setLoadsImagesAutomatically(true);
            settings.setSaveFormData(true);
            settings.setSavePassword(true);
            // The cache is bypassed for every load.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setSupportZoom(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets media start without a user gesture, so detected streams and injected
                // scripts can begin playback.
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setSupportMultipleWindows(false);
            settings.setAppCacheEnabled(false);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        super.onReceivedSslError(view, handler, error);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView not to load the URL itself, which is the outcome for
        // non-http schemes and for detected video URLs.
        boolean result = true;
        // Schemes other than http and https go to an ACTION_VIEW intent. If no activity handles
        // it, the exception is printed and the WebView still skips the load.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mMainActivity.startActivity(i);// 这里调用系统其他程序
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            mMainActivity.urlInput.setText(url);
            // Resets the video info for the new page, so onLoadResource can detect and launch a
            // stream again.
            getCv().GetVideoInfo().Init();
            getCv().GetVideoInfo().setHasGetVideoUrl(false);
            // The user agent is set before the WebView loads the URL, so the request carries the
            // agent chosen for that site.
            view.getSettings().setUserAgentString(NetworkUtils.getUserAgent(url, mMainActivity.webType));

            if (url.contains("m.iqiyi.com") || url.contains("m.youku.com")) {
                url.replace("m.", "www.");
            }

            // A URL that is already a stream goes straight to the player on a new thread as a
            // direct background task, and the WebView does not load it.
            if (WebViewExtraInfo.CheckIsVideoUrl(url)) {
                Log.e("onLoadStarted_TgGetVideo", url);
                new Thread() {
                    public void run() {
                        if (url != null) {
                            PageLoadTask pageLoadTask = new PageLoadTask(mMainActivity, url);
                            pageLoadTask.setDirectUrl(true);
                            pageLoadTask.setFromBackground(true);
                            mMainActivity.launchVideoPlayer(url, pageLoadTask);
                        }
                    }
                }.start();
            } else {
                // Ordinary pages return false so the WebView loads them with the settings chosen
                // above.
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Returns true only for URLs starting with one of the listed scheme prefixes.
     */
    private boolean isExternalApplicationUrl(String url) {
        boolean ret = false;
        ret = (url.startsWith("vnd.") || url.startsWith("rtsp://")
                || url.startsWith("itms://") || url.startsWith("youku://")
                || url.startsWith("xlscheme://") || url.startsWith("itpc://"));

        return ret;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
