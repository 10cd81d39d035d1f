/*
 * Watches a web view's page loads and resource requests for video stream URLs and passes them to
 * the activity's player instead of the page. onPageStarted reapplies settings and a URL-dependent
 * user agent, onPageFinished tags the site in the view's video-info object and injects site
 * scripts, and onLoadResource detects video links, may rewrite Youku playlist URLs, then either
 * calls StartPlayer or posts toast-handler codes. The video-info object is shared state, written
 * by the WebView callbacks and polled by the background threads started here.
 */
package tg.zhibodi.browser.ui.components;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import com.open.tv_widget.crypto.SourceInfoSettings;

import java.util.ArrayList;
import java.util.TreeMap;

import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser.data.video.ParsedVideoInfo;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.ui.newactivity.model.YoukuHdChecker;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.SettingPrefs;

public class CustomWebViewClientLow extends WebViewClient {
    private HomeActivityLow mMainActivity;
    /**
     * Web view whose video-info state every callback reads and updates; it starts as the
     * activity's webView, and onPageFinished replaces it with the view that just finished loading.
     */
    private CustomWebViewLow customWebView;

    public CustomWebViewLow getCv() {
        return customWebView;
    }

    public void setCv(CustomWebViewLow customWebView) {
        this.customWebView = customWebView;
    }

    public CustomWebViewClientLow(HomeActivityLow activity) {
        mMainActivity = activity;
        // Copied from the activity at construction, so the activity's webView must already be set;
        // otherwise this stays null until setCv or onPageFinished assigns it.
        customWebView = mMainActivity.webView;
    }

    public void SetClientHeaderInfo(String url) {
        // Writes straight into the activity's address view, so callers must be on the UI thread.
        mMainActivity.urlInput.setText(url);
    }

    /**
     * Runs on a new thread so the waiting below never blocks a WebView callback. It chooses
     * between a parsed stream from the video-info map and the raw url, then calls playVideo with a
     * ParsedVideoInfo flagged with the source it used.
     */
    public void StartPlayer(final String url) {
        new Thread() {
            public void run() {
                if (url == null)
                    return;

                // For these TV-station hosts (gdtv only with channel_id), when the URL is not
                // already .m3u8 and notice info is off, the parsed streams arrive later, so the
                // thread polls the video-info map every two seconds.
                if ((url.contains("cntv.cn") || url.contains("cntv.com") || url.contains("cctv.cn") || url.contains("cctv.com") || (url.contains("gdtv.cn") && url.contains("channel_id")))
                        && !url.contains(".m3u8")  && !SourceInfoSettings.getInstance().isNoticeInfo()) {
                    int i = 0;
                    // Polling ends when the activity or its view is gone, the video info is marked
                    // closed, or the map becomes non-empty.
                    while (mMainActivity != null && mMainActivity.webView != null && !customWebView.GetVideoInfo().getB_isClosed() && (customWebView.GetVideoInfo().GetVideoInfo() == null || customWebView.GetVideoInfo().GetVideoInfo().isEmpty())) {
                        i++;
                        // The seventh empty check ends the wait after six 2-second sleeps, about
                        // 12 seconds. For these hosts the thread then returns without starting
                        // playback.
                        if (i > 6) {
                            if (url.contains("cntv.cn") || url.contains("cntv.com") || url.contains("cctv.cn") || url.contains("cctv.com") || (url.contains("gdtv.cn") && url.contains("channel_id")) && !url.contains(".m3u8")) {
                                return;
                            }
                            break;
                        }
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                String retStr = url;
                boolean isUse = true;

                TreeMap<Integer, ArrayList<String>> videoUrls = customWebView.GetVideoInfo().GetVideoInfo();

                // With no parsed streams, or when the letv-change flag was set by onLoadResource,
                // the raw url is played as unparsed. Clearing the flag here lets the next call use
                // the map again.
                if (videoUrls == null || videoUrls.isEmpty() || customWebView.GetVideoInfo().isLetvHasChange()) {
                    isUse = false;
                    customWebView.GetVideoInfo().setIsLetvHasChange(false);
                } else {
                    // Keys are tried in the order 2, 1, 3, and the first URL of that list is
                    // taken; for example keys {1, 3} give get(1).get(0). A map holding only other
                    // keys yields an empty string.
                    if (videoUrls.containsKey(2))
                        retStr = videoUrls.get(2).get(0);
                    else if (videoUrls.containsKey(1))
                        retStr = videoUrls.get(1).get(0);
                    else if (videoUrls.containsKey(3))
                        retStr = videoUrls.get(3).get(0);
                    else
                        retStr = "";
                }

                // An empty choice falls back to the original url and marks it unparsed, so
                // playVideo always receives a non-empty address.
                if (retStr.compareToIgnoreCase("") == 0) {
                    isUse = false;
                    retStr = url;
                }

                ParsedVideoInfo videoInfo = new ParsedVideoInfo(mMainActivity, retStr);
                videoInfo.setParsed(isUse);
                // playVideo is called from this background thread, not the UI thread.
                mMainActivity.playVideo(retStr, videoInfo);
            }
        }.start();
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        String httpurl = url;
        // A request to these ad hosts shows the tip and clears the ad-first flag. The delayed letv
        // thread in onPageFinished only plays while ad-first is still set, so this stops that
        // fallback.
        if (url.contains("letv-gug") || url.contains("asimgs.pplive.cn")) {
            CrashHandler.addLog(url + "-----letv-gug asimgs.pplive 已向服务器申请广告数据");
            //若是请求广告的url 则由于广告已经播过 可以设置广告播放状态
            this.onShowTip(customWebView, url);
            customWebView.GetVideoInfo().setB_adfirst(false);
        } else if (url.contains("youku") && customWebView != null) {
            this.onShowTipNeedMouseClick(customWebView, url);
            customWebView.GetVideoInfo().setB_adfirst(false);
        }


        if (url.startsWith("video:"))
            httpurl = url.substring(6);
        if (url.startsWith("video:") || WebViewExtraInfo.CheckIsVideoUrl(httpurl)) {
            Log.e("onLoadResource", httpurl);
            CrashHandler.addLog(httpurl + "-----已获取片源链接, 等待启动播放器");
            //若是播放视频的url 则由于广告已经播过 可以设置广告播放状态
            customWebView.GetVideoInfo().setB_adfirst(false);

            if (!customWebView.GetVideoInfo().isHasGetVideoUrl()) {
                // 播放优酷HD2
                if( httpurl.contains( "pl.youku.com" ) && mMainActivity.getSearchKey().contains( "youku.com" ) )
                {
                    String strPlayConfig = SettingPrefs.getString( mMainActivity, "playconfig", "" );
                    if( strPlayConfig.length() > 0 && YoukuHdChecker.isYoukuHd2( strPlayConfig ) )
                    {
                    	// First the type parameter is switched to hd2 for both mp4 and flv
                    	// requests.
                    	String idsUrl = httpurl.replace( "type=mp4", "type=hd2" ).replace( "type=flv", "type=hd2" );
                    	if( idsUrl.contains( "ids=" ) )
                    	{
	                        // vInfoPos + 11 skips this 11-character marker. The stream id then
	                        // runs up to the first "_flv" after it, or "_mp4" if there is no
	                        // "_flv".
	                        int vInfoPos = idsUrl.indexOf( "%22v%22:%22" );
	                        if( vInfoPos >= 0 )
	                        {
		                        int vInfoFlvPos = idsUrl.indexOf( "_flv", vInfoPos );
		                        if( vInfoFlvPos < 0 ) vInfoFlvPos = idsUrl.indexOf( "_mp4", vInfoPos );
		                        if( vInfoFlvPos >= 0 )
		                        {
		                        	// With noad=1 in the search key, the text from 7 characters
		                        	// past "ids=" up to the first "%7D" is replaced by the slice
		                        	// from the marker to the suffix plus "_hd2%22". This expects
		                        	// "%7D" to follow "ids=".
		                        	if(mMainActivity.getSearchKey().contains("noad=1")) {
		                        		int idsPos = idsUrl.indexOf( "ids=" );
		                        		int idsEnd = idsUrl.indexOf( "%7D" );
		                        		String ids_new = idsUrl.substring(vInfoPos, vInfoFlvPos);
		                        		String ids_old = idsUrl.substring(idsPos + 7, idsEnd);
		                        		idsUrl = idsUrl.replace(ids_old, ids_new+"_hd2%22");
		                        	} else {
		                        		// Example: marker at 50 and "_flv" at 70 give tmpStr =
		                        		// chars 61..69 and strEnd = chars 61..73 including "_flv".
		                        		// Every occurrence of strEnd is then replaced, so "X_flv"
		                        		// becomes "X_hd2".
		                        		String tmpStr = idsUrl.substring( vInfoPos + 11, vInfoFlvPos );
		                        		String strEnd = idsUrl.substring( vInfoPos + 11, vInfoFlvPos + 4 );
		                        		idsUrl = idsUrl.replace( strEnd, tmpStr + "_hd2" );
		                        	}
		                        }
	                        }
	                        Log.e("idsUrl", idsUrl);
                    	}
                        // URLs without ids= keep only the type change from above.
                        httpurl = idsUrl;
                    }
                }

                boolean isSend = true;
                // A second video URL on the same page (hasGetUrl already set) resets the video
                // info and is sent. The first one, if it is a letv URL, first asks the page for
                // its rate through injected JavaScript.
                if (customWebView.GetVideoInfo().isHasGetUrl()) {
                    customWebView.GetVideoInfo().Init();
                } else {
                    customWebView.GetVideoInfo().setHasGetUrl(true);
                    if (BrowserUtils.isLetvUrl(httpurl)) {
                        customWebView.GetVideoInfo().setIsLetvHasGetVideoType(false);
                        // Before and after fragments are joined with no rate number between them,
                        // unlike onChangeVideoRate, which inserts one.
                        String url1 = WebViewExtraInfo.letvRateBefore + WebViewExtraInfo.letvRateAfter;
                        customWebView.loadUrl("javascript:" + url1);

                        int i = 0;
                        // Waits up to 20 × 100 ms = 2 seconds for the page script to set
                        // letvHasGetVideoType. The sleep runs on the thread that delivered
                        // onLoadResource.
                        while (!customWebView.GetVideoInfo().isLetvHasGetVideoType() && i < 20) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                        // Makes the next StartPlayer ignore the parsed map once. If the page is
                        // not in high quality the URL is not sent, and hasGetVideoUrl stays false
                        // so a later resource can still be used.
                        customWebView.GetVideoInfo().setIsLetvHasChange(true);
                        if (!customWebView.GetVideoInfo().isLetvGaoQing()) {
                            isSend = false;
                        }
                    }
                }
                if (isSend) {
                    customWebView.GetVideoInfo().setHasGetVideoUrl(true);
                    // Playback starts directly unless notice info is on or the search key is an
                    // ssports live page. Otherwise the URL is stored as the current video and the
                    // activity is told through toast-handler codes.
                    if ((!SourceInfoSettings.getInstance().isNoticeInfo()) && !(mMainActivity.getSearchKey().contains( "ssports" ) && mMainActivity.getSearchKey().contains( "live" )))
                        StartPlayer(httpurl);
                    else {
                        customWebView.GetVideoInfo().SetCurrVideoUrl(httpurl);
                        // Non-station URLs, and any .m3u8, post a code at once: 23 when
                        // getIsVipTry is 1, 22 for ssports live, 20 otherwise.
                        if (!httpurl.contains("cntv.cn") && !httpurl.contains("cntv.com") && !httpurl.contains("cctv.cn") && !httpurl.contains("cctv.com") && !(httpurl.contains("gdtv.cn") && httpurl.contains("channel_id")) || httpurl.contains(".m3u8")) {
                            Message msg1 = new Message();
                            if (customWebView.GetVideoInfo().getIsVipTry() == 1) {
                                msg1.what = 23;
                            } else if(mMainActivity.getSearchKey().contains("ssports") && mMainActivity.getSearchKey().contains("live")) {
                                msg1.what = 22;
                            }  else {
                                msg1.what = 20;
                            }
                            mMainActivity.getToastHandler().sendMessage(msg1);
                        } else {
                            final String url1 = httpurl;
                            // Station pages repeat StartPlayer's polling: up to seven checks two
                            // seconds apart. On timeout the thread returns silently; if streams
                            // arrive and the view is still open, code 20 is posted.
                            new Thread() {
                                public void run() {
                                    try {
                                        int i = 0;
                                        while (mMainActivity != null && mMainActivity.webView != null && !customWebView.GetVideoInfo().getB_isClosed() && (customWebView.GetVideoInfo().GetVideoInfo() == null || customWebView.GetVideoInfo().GetVideoInfo().isEmpty())) {
                                            i++;
                                            if (i > 6) {
                                                if (url1.contains("cntv.cn") || url1.contains("cntv.com") || url1.contains("cctv.cn") || url1.contains("cctv.com") || (url1.contains("gdtv.cn") && url1.contains("channel_id")) && !url1.contains(".m3u8")) {
                                                    return;
                                                }
                                                break;
                                            }
                                            try {
                                                Thread.sleep(2 * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (mMainActivity != null && mMainActivity.webView != null && !customWebView.GetVideoInfo().getB_isClosed()) {
                                            Message msg1 = new Message();
                                            msg1.what = 20;
                                            mMainActivity.getToastHandler().sendMessage(msg1);
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Simulates a tap at (x, y) by sending a down and an up event, sharing one down time, straight
     * to onTouchEvent. Both events come from MotionEvent's pool and are recycled after dispatch.
     */
    public void TouchTest(WebView wv, int x, int y) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent eventDown = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent eventUp = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        wv.onTouchEvent(eventDown);
        wv.onTouchEvent(eventUp);
        eventDown.recycle();
        eventUp.recycle();
    }

    /**
     * Only pages tagged "letv" or "tiantian" by onPageFinished get a script, built as
     * before-fragment + num + after-fragment. Other sites are ignored.
     */
    public void onChangeVideoRate(int num) {
        String url;
        if (customWebView.GetVideoInfo().GetCurrUrl() == "letv") {
            //若是乐视的页面则可以点击播放质量的选择按钮
            url = WebViewExtraInfo.letvRateBefore + num + WebViewExtraInfo.letvRateAfter;
            customWebView.loadUrl("javascript:" + url);
        } else if (customWebView.GetVideoInfo().GetCurrUrl() == "tiantian") {
            //若是天天影院的页面则可以点击播放质量的选择按钮
            url = WebViewExtraInfo.tiantianRateBefore + num + WebViewExtraInfo.tiantianRateAfter;
            customWebView.loadUrl("javascript:" + url);
        }
    }

    /**
     * Returns true for exactly the two tags that onChangeVideoRate handles, so callers can check
     * before asking for a rate change.
     */
    public Boolean CanChangeVideoRate() {

        if (customWebView.GetVideoInfo().GetCurrUrl() == "letv") {
            //若是乐视的页面则可以点击播放质量的选择按钮
            return true;
        } else if (customWebView.GetVideoInfo().GetCurrUrl() == "tiantian") {
            //若是天天影院的页面则可以点击播放质量的选择按钮
            return true;
        } else if (customWebView.GetVideoInfo().GetCurrUrl() == "pptv") {
            //若是普通视频
            return false;
        } else {
            //若是普通视频
            return false;
        }
    }

    /**
     * Shows the tip at most once while tipfirst is set. The flag is cleared before the thread
     * starts, so repeated ad requests start no more threads, and nothing is shown when webType is
     * "android".
     */
    public void onShowTip(WebView view, String url) {
        if (customWebView.GetVideoInfo().getB_tipfirst()) {
            //需要首先设置不弹出toast提示

            customWebView.GetVideoInfo().setB_tipfirst(false);

            if (!mMainActivity.webType.equalsIgnoreCase("android")) {
                new Thread(new ThreadShow()).start();
            }
        }
    }

    /**
     * Same once-only guard as onShowTip, but starts ThreadShowMouseClick, which posts a single
     * code.
     */
    public void onShowTipNeedMouseClick(WebView view, String url) {
        if (customWebView.GetVideoInfo().getB_tipfirst()) {
            //需要首先设置不弹出toast提示

            customWebView.GetVideoInfo().setB_tipfirst(false);

            if (!mMainActivity.webType.equalsIgnoreCase("android")) {
                new Thread(new ThreadShowMouseClick()).start();
            }
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        ((CustomWebViewLow)view).notifyPageFinished();
        mMainActivity.onPageFinished(url);

        mMainActivity.hideLoadingBar();
        super.onPageFinished(view, url);

        customWebView = (CustomWebViewLow)view;

        // The checks are independent, so a URL matching several hosts is tagged by the last match.
        // tiantian pages are tagged but get no injected script.
        if (url.contains("tv.sohu.com/")) {
            customWebView.GetVideoInfo().SetCurrUrl("sohu");

            customWebView.loadUrl("javascript:" + WebViewExtraInfo.sohu);
        }
        if (url.contains("v.pptv.com") || url.contains("pub.pptv.com")) {
            customWebView.GetVideoInfo().SetCurrUrl("pptv");
            customWebView.loadUrl("javascript:" + WebViewExtraInfo.pptv);
        }
        if (url.contains("sports.letv.com") || url.contains("live.lesports.com")) {
            customWebView.GetVideoInfo().SetCurrUrl("letv");
            customWebView.loadUrl("javascript:" + WebViewExtraInfo.letv);
        }
        if (url.contains("tiantian.tv")) {
            customWebView.GetVideoInfo().SetCurrUrl("tiantian");
        }
        if (url.contains("v.pptv.com") || url.contains("pub.pptv.com")) {

        } else if (url.contains("sports.letv.com")) {

        } else if (url.contains("live.lesports.com")) {

        }


        // For letv, lesports and le.com pages a thread sleeps 6 × 2000 ms = 12 seconds. If
        // ad-first is still set, the view is not closed and there is no VIP login, it plays the
        // first stream in key order 2, 1, 3 and clears ad-first so this fires once.
        if (url.contains("letv.com") || url.contains("lesports.com") || url.contains("le.com")) {


            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(6 * 2000);

                        if (mMainActivity != null && mMainActivity.webView != null && !customWebView.GetVideoInfo().getB_isClosed() && customWebView.GetVideoInfo().getB_adfirst() && !customWebView.GetVideoInfo().isLetvVipLogin()) {
                            customWebView.GetVideoInfo().setB_adfirst(false);
                            String retStr = "";
                            TreeMap<Integer, ArrayList<String>> videoUrls = customWebView.GetVideoInfo().GetVideoInfo();

                            if (videoUrls != null && !videoUrls.isEmpty()) {
                                if (videoUrls.containsKey(2))
                                    retStr = videoUrls.get(2).get(0);
                                else if (videoUrls.containsKey(1))
                                    retStr = videoUrls.get(1).get(0);
                                else if (videoUrls.containsKey(3))
                                    retStr = videoUrls.get(3).get(0);
                            }

                            // An empty or missing map leaves retStr empty, and the failure is only
                            // logged.
                            if (retStr.length() > 0) {
                                CrashHandler.addLog("-----onLoadFinished从后台取得的视频原地址url为" + retStr);
                                ParsedVideoInfo videoInfo = new ParsedVideoInfo(mMainActivity, retStr);
                                videoInfo.setParsed(true);
                                mMainActivity.playVideo(retStr, videoInfo);
                            } else {
                                CrashHandler.addLog("-----onLoadFinished retStr为空，从后台取视频源连接失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    /**
     * Posts toast code 10 once; any exception is printed rather than thrown.
     */
    class ThreadShowMouseClick implements Runnable {
        public void run() {
            try {
                Message msg1 = new Message();
                msg1.what = 10;
                mMainActivity.getToastHandler().sendMessage(msg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts toast codes 2, 3 and 4 seven seconds apart, so code 4 arrives 14 seconds after code 2,
     * then logs the device model and SDK.
     */
    class ThreadShow implements Runnable {
        public void run() {
            try {
                Message msg1 = new Message();
                msg1.what = 2;
                mMainActivity.getToastHandler().sendMessage(msg1);

                Thread.sleep(7 * 1000);

                Message msg2 = new Message();
                msg2.what = 3;
                mMainActivity.getToastHandler().sendMessage(msg2);

                Thread.sleep(7 * 1000);

                Message msg3 = new Message();
                msg3.what = 4;
                mMainActivity.getToastHandler().sendMessage(msg3);

                String s = "Product Model: " +
                        android.os.Build.MODEL + ","
                        + android.os.Build.VERSION.SDK + ","
                        + android.os.Build.VERSION.RELEASE;

                Log.e(s, "version");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ((CustomWebViewLow)view).notifyPageStarted();
        mMainActivity.onPageStarted(url);


        if (view != null) {
            WebSettings webSettings = view.getSettings();
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            if(mMainActivity != null) {
                webSettings.setUserAgentString(BrowserUtils.getUserAgent(url, mMainActivity.webType ));
            }

            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setSaveFormData(true);
            webSettings.setSavePassword(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //缺省改为：只能在用户的单击下初始化
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

            // 启用或禁用缩放WebView。默认值为true。
            webSettings.setSupportZoom(true);

            // File-URL access restrictions exist only from API 16, so they are set only there.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
            }


            // From API 17, media may start without a user gesture.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 媒体播放不需要用户手势
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }


            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }


            webSettings.setSupportMultipleWindows(false);

            //不启用应用缓存
            webSettings.setAppCacheEnabled(false);


            //启用WebView的数据库存储API
            webSettings.setDatabaseEnabled(true);

            //启用WebView的DOM存储API
            webSettings.setDomStorageEnabled(true);
        }

        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base WebViewClient handles the error with its default, which cancels the load.
        super.onReceivedSslError(view, handler, error);

    }

    /**
     * For http(s) the address box, video info and user agent are reset. A recognised video URL is
     * sent to the player on a thread and true stops the WebView load; false lets the WebView load
     * other pages. Other schemes go to an ACTION_VIEW intent with the BROWSABLE category and no
     * component. If no activity handles it the exception is printed, and true is still returned so
     * the WebView never loads the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("http:") || url.startsWith("https:"))
        {
            mMainActivity.urlInput.setText(url);

            //设置界面显示前的相关变量
            getCv().GetVideoInfo().Init();
            getCv().GetVideoInfo().setHasGetVideoUrl(false);


            WebSettings webSettings = view.getSettings();
            webSettings.setUserAgentString(BrowserUtils.getUserAgent(url, mMainActivity.webType ));

            if (url.contains("m.iqiyi.com") || url.contains("m.youku.com")) {
                url.replace("m.", "www.");
            }

            // 如果是播放的视频地址，便直接不向webview发送请求
            if (WebViewExtraInfo.CheckIsVideoUrl(url)) {
                Log.e("onLoadStarted_TgGetVideo", url);

                new Thread() {
                    public void run() {
                        if (url != null) {
                            ParsedVideoInfo videoInfo = new ParsedVideoInfo(mMainActivity, url);
                            videoInfo.setDirect(true);
                            videoInfo.setParsed(true);
                            mMainActivity.playVideo(url, videoInfo);
                        }
                    }
                }.start();

            }
            else
                return false;
            return true;

        }
        else
        {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                mMainActivity.startActivity(intent);
                //上面这句可能出现ActivityNotFoundException异常，所以处理一下
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    private boolean isExternalApplicationUrl(String url) {
        return url.startsWith("vnd.") || url.startsWith("rtsp://") || url.startsWith("itms://") || url.startsWith("youku://") || url.startsWith("xlscheme://") || url.startsWith("itpc://"); //外部应用协议列表
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }


}
