/*
 * Connects a Crosswalk browser view to the home activity and watches page and resource loads to
 * find video stream URLs and start a player for them. Navigation, progress and load callbacks
 * update the address field and progress bar, inject site scripts, and reset or fill the video
 * state held by the CustomWebView. Resource requests that look like video or ad traffic set flags
 * in that shared state. The background threads started here poll the same state and then call
 * launchPlayer or post numbered messages to the activity's handler. Flags such as b_tipfirst,
 * b_adfirst, hasGetUrl and hasGetVideoUrl make each step run at most once per page until Init or
 * the setters clear them.
 */
package tg.zhibodi.browser.ui.components;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.open.tv_widget.crypto.SourceInfoSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.TreeMap;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;
import org.xwalk.core.internal.XWalkViewBridge;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser.data.video.ParsedVideoInfo;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.model.YoukuHdChecker;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.SettingPrefs;

public class CustomWebViewClient extends XWalkResourceClient {

    /**
     * View whose video-info object holds the per-page state that the callbacks and the background
     * threads read and write.
     */
    private CustomWebView cv;

    public CustomWebView getCv() {
        return cv;
    }

    public void setCv(CustomWebView cv) {
        this.cv = cv;
    }

    /**
     * Leaves mMainActivity unset; the two-argument constructor is the one that wires in the
     * activity that the load callbacks use.
     */
    public CustomWebViewClient(CustomWebView view) {
        super(view);
        this.cv = view;
    }


    /**
     * Activity that supplies the address field, progress bar, message handler and the launchPlayer
     * entry point used throughout.
     */
    private HomeActivity mMainActivity;

    public CustomWebViewClient(CustomWebView view, HomeActivity mainActivity) {
        super(view);
        this.cv = view;
        this.mMainActivity = mainActivity;
    }


    /**
     * Builds a script by putting the rate number between a site-specific prefix and suffix, then
     * runs it as a javascript: URL. For example, a rate of 3 on a letv page gives letvRateBefore +
     * "3" + letvRateAfter. Site tags other than the letv and tiantian tags set in onLoadFinished
     * do nothing.
     */
    public void onChangeVideoRate(int letvRate)
    {
        if (cv.GetVideoInfo().GetCurrUrl() == "letv") {
            String s = WebViewExtraInfo.letvRateBefore + letvRate + WebViewExtraInfo.letvRateAfter;
            cv.loadUrl("javascript:"+s);
        } else if (cv.GetVideoInfo().GetCurrUrl() == "tiantian") {
            String s = WebViewExtraInfo.tiantianRateBefore + letvRate + WebViewExtraInfo.tiantianRateAfter;
            cv.loadUrl("javascript:"+s);
        }
    }

    /**
     * Returns true only for the letv and tiantian tags, the two sites onChangeVideoRate has
     * scripts for; pptv and any other tag give false.
     */
    public Boolean CanChangeVideoRate() {
        if (cv.GetVideoInfo().GetCurrUrl() == "letv") {
            return true;
        } else if (cv.GetVideoInfo().GetCurrUrl() == "tiantian") {
            return true;
        } else if (cv.GetVideoInfo().GetCurrUrl() == "pptv") {
            return false;
        }
        return false;
    }


    /**
     * Posts one message with code 10 to the activity handler from a worker thread.
     */
    class ThreadShowMouseClick implements Runnable {
        @Override
        public void run() {
            Message msg = null;
            try {
                msg = new Message();
                msg.what = 10;
                mMainActivity.getMessageHandler().sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts codes 2, 3 and 4 to the activity handler, with 7 seconds between each, so the last
     * arrives about 14 seconds after start. Any exception, including an interrupt during sleep,
     * stops the sequence and is only printed.
     */
    class  ThreadShow  implements  Runnable{
        @Override
        public void run() {

            Message msg = null;
            try {
                msg = new Message();
                msg.what= 2;
                mMainActivity.getMessageHandler().sendMessage(msg);


                Thread.sleep(7000);
                msg= new Message();
                msg.what = 3;
                mMainActivity.getMessageHandler().sendMessage(msg);

                Thread.sleep(7000);
                msg= new Message();
                msg.what = 4;
                mMainActivity.getMessageHandler().sendMessage(msg);


                Log.e("Product Model: "+android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + ","
						+ android.os.Build.VERSION.RELEASE, "version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * One-shot per page: b_tipfirst is cleared before the webType test, so a later call does
     * nothing even when the tip was skipped because webType equals "android" (ignoring case).
     */
    public void onShowTip(CustomWebView view, String url)
    {
        if (cv.GetVideoInfo().getB_tipfirst()){
            cv.GetVideoInfo().setB_tipfirst(false);

            boolean istestonlysohu= mMainActivity.webType.equalsIgnoreCase("android");
            if (!istestonlysohu)
            {
                new Thread(new ThreadShow()).start();
            }
        }
    }


    /**
     * Same one-shot rule as onShowTip, but starts the single-message ThreadShowMouseClick instead
     * of the timed sequence.
     */
    public void onShowTipNeedMouseClick(CustomWebView view, String url)
    {
        if (cv.GetVideoInfo().getB_tipfirst())
        {
            cv.GetVideoInfo().setB_tipfirst(false);

            boolean istestonlysohu=mMainActivity.webType.equalsIgnoreCase("android");
            if (!istestonlysohu)
            {

                new Thread(new ThreadShowMouseClick()).start();
            }

        }
    }


    /**
     * Counts script injections for the log only; it is never reset, so it grows across pages.
     */
    private  int m_runcount=1;
    /**
     * Called from onProgressChanged on each progress update above 50, so the extra script can be
     * injected several times while one page loads.
     */
    public void RunJs(XWalkView view)
    {
        if (view != null)
        {
            view.load("javascript:" + WebViewExtraInfo.m_extrajs, "");
            Log.e("jsconsole", "加载js成功("+m_runcount+")");
            m_runcount++;
        }
    }

	/**
	 * Mirrors the given URL into the activity's address field.
	 */
	public void SetClientHeaderInfo(String url)
	{
	        mMainActivity.urlEditText.setText(url);
	}
	
    /**
     * Each navigation shows the new URL, resets the video state and reapplies the view settings
     * with the user agent for the activity's webType. A URL that WebViewExtraInfo treats as a
     * video returns true, so the view does not load it, and the player starts on a worker thread
     * with the URL marked direct and parsed. Other URLs return false and load normally. If any
     * step throws, including the reflection, the method returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        view.setDownloadListener(new XDownLoadListener(view.getContext()));
        mMainActivity.urlEditText.setText(url);
        Log.e("shouldOverride", url);
        getCv().GetVideoInfo().Init();
        getCv().GetVideoInfo().setHasGetVideoUrl(false);


        try
        {
            // getBridge is not public on XWalkView, so it is looked up by reflection and made
            // accessible before being invoked to reach the internal settings object.
            Method m=XWalkView.class.getDeclaredMethod("getBridge");

            m.setAccessible(true);

            XWalkViewBridge xwvb = (XWalkViewBridge) m.invoke(view);

            XWalkSettings settings = xwvb.getSettings();

            settings.setUserAgentString(BrowserUtils.getUserAgent("", mMainActivity.webType));
            settings.setUseWideViewPort(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setAllowContentAccess(true);

            settings.setCacheMode(-1);
            settings.setGeolocationEnabled(true);
            settings.setAppCacheEnabled(false);
            settings.setMediaPlaybackRequiresUserGesture(false);
            view.setDownloadListener(new XDownLoadListener(view.getContext()));

            // The video check runs only after the settings are applied, so they are in place
            // whether or not the load is taken over.
            if (WebViewExtraInfo.CheckIsVideoUrl(url)) {
                Log.e("shouldOverrideVideo", url);
                new Thread() {
                    public void run() {
                        if (url != null) {


                            ParsedVideoInfo vi = new ParsedVideoInfo(mMainActivity, url);
                            vi.setDirect(true);
                            vi.setParsed(true);
                            mMainActivity.launchPlayer(url, vi);
                        }
                    }
                }.start();
                // Returns before the player thread finishes; launchPlayer runs on that worker
                // thread.
                return true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * After the base handling, tells the view and the activity that the page finished, then tags
     * the video state by site and injects that site's script. The checks are separate ifs, not
     * else-if, so one URL can match several: "sports.letv.com" sets the letv tag and also starts
     * the delayed fallback below.
     */
    public void onLoadFinished(XWalkView view, java.lang.String url)
    {
        super.onLoadFinished(view, url);


        ((CustomWebView) view).notifyPageFinished();


        mMainActivity.onPageLoaded(url);
        mMainActivity.hideProgress();

        mMainActivity.onPlaybackEvent(url, view.getTitle());

        if ( url.contains("tv.sohu.com/"))
        {
            cv.GetVideoInfo().SetCurrUrl("sohu");
            cv.loadUrl( "javascript:"+WebViewExtraInfo.sohu);
        }
        if (url.contains("v.pptv.com") || url.contains("pub.pptv.com"))
        {
            cv.GetVideoInfo().SetCurrUrl("pptv");
            cv.loadUrl("javascript:" + WebViewExtraInfo.pptv);
        }

        if (url.contains("sports.letv.com") || url.contains("live.lesports.com"))
        {
            cv.GetVideoInfo().SetCurrUrl("letv");
            cv.loadUrl( "javascript:"+WebViewExtraInfo.letv);
        }

        // tiantian pages only get the tag, which onChangeVideoRate and CanChangeVideoRate read; no
        // script is injected here.
        if (url.contains("tiantian.tv")) {
            cv.GetVideoInfo().SetCurrUrl("tiantian");
        }

        // Fallback for letv, lesports and le.com pages: after 12 seconds, if nothing has cleared
        // b_adfirst (onLoadStarted clears it when it sees ad or video requests), the player starts
        // with whatever source the video info holds.
        if (url.contains("letv.com") || url.contains("lesports.com") || url.contains("le.com"))
        {
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(12000);
                        // Gives up if the activity or its webView is gone, the page was closed,
                        // the flag was already cleared, or a letv VIP login is active.
                        if (mMainActivity == null || mMainActivity.webView == null || cv.GetVideoInfo().getB_isClosed()
						|| !cv.GetVideoInfo().getB_adfirst() || cv.GetVideoInfo().isLetvVipLogin())
                            return;

                        // Clearing the flag first means this fallback, and any second thread
                        // started by a later page finish, launches at most once per flag reset.
                        cv.GetVideoInfo().setB_adfirst(false);
                        // Source preference is key 2, then key 1, then key 3, using the first URL
                        // in that list. An empty list under a chosen key throws, and the catch
                        // below stops the launch.
                        TreeMap<Integer, ArrayList<String>> l = cv.GetVideoInfo().GetVideoInfo();
                        String retStr = "";
                        if (l != null && !l.isEmpty()) {
                            if (l.containsKey(2))
                            {
                                ArrayList<String> lst2 = l.get(2);
                                retStr = lst2.get(0);
                            } else if (l.containsKey(1))
                            {
                                ArrayList<String> lst1 = l.get(1);
                                retStr = lst1.get(0);
                            } else if (l.containsKey(3))
                            {
                                ArrayList<String> lst3 = l.get(3);
                                retStr = lst3.get(0);
                            }
                        }
                        // With no usable source the thread only logs and no player starts.
                        if (retStr.length() <= 0) {
                            CrashHandler.addLog("-----onLoadFinished retStr为空，从后台取视频源连接失败");
                        } else {
                            CrashHandler.addLog("-----onLoadFinished从后台取得的视频原地址url为" + retStr);
                            ParsedVideoInfo vi = new ParsedVideoInfo(mMainActivity,
                                    retStr);
                            vi.setParsed(true);
                            mMainActivity.launchPlayer(retStr, vi);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }



    /**
     * Shows the bar and sets its value on every update and hides it at 100. Above 50 it injects
     * the extra script each time, so a page climbing 60, 80, 100 gets three injections.
     */
    @Override
    public  void onProgressChanged(XWalkView view, int progress)
    {
        mMainActivity.progressBar.setVisibility(View.VISIBLE);
        mMainActivity.progressBar.setProgress(progress);
        if (progress == 100) {
            mMainActivity.hideProgress();
        }
        if (progress>50)
            RunJs(view);
    }

    /**
     * Starts the player on a worker thread, using a parsed source from the video info when one
     * exists and the original URL otherwise.
     */
    public  void StartPlayer(String url)
    {
        new Thread(){
            public void run(){
                if (url != null) {
                    // For cntv, cctv and gdtv channel pages that are not .m3u8, and only when
                    // notice-info mode is off, it first waits for parsed sources to appear.
                    if ((url.contains("cntv.cn")||url.contains("cntv.com")||url.contains("cctv.cn")||url.contains("cctv.com")
                             || (url.contains("gdtv.cn") && url.contains("channel_id")))&&!url.contains(".m3u8")&&!SourceInfoSettings.getInstance().isNoticeInfo())
                    {
                        int t1= 0;
                        // Checks every 2 seconds. After six sleeps (about 12 seconds) the seventh
                        // pass reaches t1 = 7, and because the URL test is the same as the outer
                        // one, the thread returns without launching. The wait ends early when
                        // sources arrive or the page or activity goes away.
                        while(mMainActivity != null && mMainActivity.webView != null && !cv.GetVideoInfo().getB_isClosed()
						&&( cv.GetVideoInfo().GetVideoInfo()==null || cv.GetVideoInfo().GetVideoInfo().isEmpty()))
                        {
                            t1++;
                            if (t1>6)
                            {
                                if ((url.contains("cntv.cn")||url.contains("cntv.com")||url.contains("cctv.cn")||url.contains("cctv.com")
                                        || (url.contains("gdtv.cn") && url.contains("channel_id")))&&!url.contains(".m3u8"))
                                {
                                    return ;
                                }
                                else
                                {
                                    break ;
                                }

                            }
                            else
                            {
                                try {
                                    Thread.sleep(2000);
                                    continue;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                            }

                        }
                    }


                    TreeMap<Integer, ArrayList<String>> l = cv.GetVideoInfo().GetVideoInfo();
                    boolean finddata=false;
                    String reqUrl=url;
                    // The letv-change flag set in onLoadStarted makes this call ignore any stored
                    // sources once and clears the flag, so the original URL is used unparsed.
                    if (l == null || l.isEmpty() || cv.GetVideoInfo().isLetvHasChange())
                    {
                        cv.GetVideoInfo().setIsLetvHasChange(false);
                    }else {
                        // Same preference as the onLoadFinished fallback: key 2, then 1, then 3; a
                        // map with none of these keys yields an empty string.
                        finddata = true;
                        if (l.containsKey(2))
                        {
                            ArrayList<String> lst2 = l.get(2);
                            reqUrl = lst2.get(0);
                        } else if (l.containsKey(1))
                        {
                            ArrayList<String> lst1 = l.get(1);
                            reqUrl = lst1.get(0);
                        } else if (l.containsKey(3))
                        {
                            ArrayList<String> lst3 = l.get(3);
                            reqUrl = lst3.get(0);
                        } else
                        {
                            reqUrl = "";
                        }
                    }


                    // An empty choice falls back to the page URL and marks the info as not parsed.
                    if (reqUrl.compareToIgnoreCase("")==0)
                    {
                        finddata=false;
                        reqUrl=url;
                    }
                    // Clears the got-video flag so onLoadStarted can react to the next video
                    // request.
                    cv.GetVideoInfo().setHasGetVideoUrl(false);


                    ParsedVideoInfo vi = new ParsedVideoInfo(mMainActivity,
                            reqUrl);
                    vi.setParsed(finddata);
                    if (reqUrl.startsWith("https://") && reqUrl.indexOf("youku.com") >=0	)
                    {
                        reqUrl = reqUrl.replace("https://", "http://");
                    }
                    mMainActivity.launchPlayer(reqUrl,
                            vi);
                }
            }
        }.start();
    }


    /**
     * Sees every resource request of the page. Ad-related hosts trigger the tip and youku requests
     * trigger the mouse-click tip, and both clear b_adfirst so the letv fallback in onLoadFinished
     * does not fire.
     */
    @Override
    public void onLoadStarted(XWalkView view, java.lang.String url)
    {
        if (url.contains("wx.js")) {
            Log.e("wx","wx");
        }
        super.onLoadStarted(view, url);


        if (url.contains(".do?")) {
            Log.e("ttt","ttt");
        }

        if (url.contains("letv-gug")||url.contains("asimgs.pplive.cn"))
        {
            CrashHandler.addLog(url+"-----letv-gug asimgs.pplive 已向服务器申请广告数据");
            if ( cv != null)
            {
                onShowTip(cv, url);
                cv.GetVideoInfo().setB_adfirst(false);
            }
        }
        else if ( url.contains("youku"))
        {
            if ( cv != null)
            {
                onShowTipNeedMouseClick(cv, url);
                cv.GetVideoInfo().setB_adfirst(false);
            }
        }

        if (url.startsWith("video:") || WebViewExtraInfo.CheckIsVideoUrl(url.startsWith("video:")?url.substring(6):url))
        {
            String	url_n=url.startsWith("video:")?url.substring(6):url;
            Log.e("shouldRequest_TgVideo",url_n);
            CrashHandler.addLog( url_n+"-----已获取片源链接, 等待启动播放器");
            cv.GetVideoInfo().setB_adfirst(false);
            // hasGetVideoUrl limits this to the first video request until shouldOverrideUrlLoading
            // or StartPlayer clears it.
            if (!cv.GetVideoInfo().isHasGetVideoUrl())
            {
                // Applies only to youku playlist requests made from a youku page, and only when
                // the saved play config is judged hd2.
                if ( url_n.contains("pl.youku.com") && mMainActivity.getPageKey().contains("youku.com"))
                {
                    String playConfig = SettingPrefs.getString(mMainActivity, "playconfig","");
                    if(playConfig.length()>0 && YoukuHdChecker.isYoukuHd2(playConfig))
                    {
                        // Ask the Youku playlist request for the hd2 stream instead of mp4/flv.
                        String newUrl= url_n.replace("type=mp4", "type=hd2").replace("type=flv", "type=hd2");
                        // For id lists, the stream id runs from the marker at ii to the next
                        // "_flv" (or "_mp4" if there is none). String.replace swaps every
                        // occurrence of the chosen span, not only the first.
                        if(newUrl.contains("ids="))
                        {
                            int ii=newUrl.indexOf("%22v%22:%22");
                            if(ii>=0)
                            {
                                int ii1=newUrl.indexOf("_flv",ii);
                                if(ii1<0)
                                {
                                    ii1=newUrl.indexOf("_mp4",ii);
                                }
                                if(ii1>=0)
                                {
                                    // On noad pages, the text from seven characters after "ids="
                                    // up to the first "%7D" is replaced by the marker-plus-id span
                                    // followed by "_hd2%22".
                                    if(mMainActivity.getPageKey().contains("noad=1"))
                                    {
                                        int id=newUrl.indexOf("ids=");
                                        int idee=newUrl.indexOf("%7D");
                                        String str=newUrl.substring(ii,ii1);
                                        newUrl=newUrl.replace(newUrl.substring(id+4+3,idee), str+"_hd2%22");
                                    }
                                    else
                                    {
                                        // Otherwise only the id and its four-character suffix are
                                        // swapped, so "abc_flv" after the marker becomes
                                        // "abc_hd2".
                                        String str=newUrl.substring(ii+"%22v%22:%22".length(),ii1);
                                        newUrl=newUrl.replace(newUrl.substring(ii+"%22v%22:%22".length(),ii1+4), str+"_hd2");
                                    }

                                }
                            }
                            Log.e("idsUrl",newUrl);
                        }
                        url_n = newUrl;
                    }
                }
                // On a repeat sighting the video state is reset with Init, and processing then
                // continues to the launch steps below.
                if (cv.GetVideoInfo().isHasGetUrl()) {
                    cv.GetVideoInfo().Init();
                } else {
                    // On the first sighting, letv URLs get the rate script with no rate number,
                    // then this thread polls up to 20 times at 100 ms (about 2 seconds) for the
                    // video type. The letv-change flag is set, so StartPlayer will use the raw
                    // URL, and unless the stream is high quality the method returns before
                    // launching.
                    int k = 0;
                    cv.GetVideoInfo().setHasGetUrl(true);
                    if (BrowserUtils.isLetvUrl(url_n))
                    {
                        cv.GetVideoInfo().setIsLetvHasGetVideoType(false);
                        String upBitRate = WebViewExtraInfo.letvRateBefore + WebViewExtraInfo.letvRateAfter;
                        cv.load("javascript:" + upBitRate, null);
                        k = 0;
                        while (!cv.GetVideoInfo().isLetvHasGetVideoType() && k < 20) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            k++;
                        }
                        cv.GetVideoInfo().setIsLetvHasChange(true);

                        if (!cv.GetVideoInfo().isLetvGaoQing()) {
                            return;
                        }
                    }
                }
                // Set before launching so later video requests on the same page are ignored.
                cv.GetVideoInfo().setHasGetVideoUrl(true);

                // In notice-info mode, or on ssports live pages, the URL is stored and the
                // activity is messaged instead of starting the player directly.
                if (SourceInfoSettings.getInstance().isNoticeInfo() || (mMainActivity.getPageKey().contains("ssports") && mMainActivity.getPageKey().contains("live")))
                {
                    final String	url_n2=url_n;

                    cv.GetVideoInfo().SetCurrVideoUrl(url_n);
                    if ((url_n.contains("cntv.cn")||url_n.contains("cntv.com")||url_n.contains("cctv.cn")||url_n.contains("cctv.com")
                            || (url_n.contains("gdtv.cn") && url_n.contains("channel_id")))&&!url_n.contains(".m3u8"))
                    {
                        // Same cntv/cctv/gdtv wait as StartPlayer: up to six 2-second sleeps. If
                        // it times out, j is 7 and the URL still matches, so nothing is posted. If
                        // sources arrive in time, code 20 is posted while the page is still open.
                        new Thread()
                        {
                            public void run()
                            {
                                try{
                                    int j = 0;
                                    while ( mMainActivity != null && mMainActivity.webView != null && !cv.GetVideoInfo().getB_isClosed() &&
                                            ( cv.GetVideoInfo().GetVideoInfo()==null || cv.GetVideoInfo().GetVideoInfo().isEmpty()))
                                    {
                                        j = j + 1;
                                        if (j>6)
                                        {
                                            break;
                                        }
                                        else
                                        {
                                            try {
                                                Thread.sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                    if (j>6)
                                    {
                                        if ((url_n2.contains("cntv.cn")||url_n2.contains("cntv.com")||url_n2.contains("cctv.cn")||url_n2.contains("cctv.com")
                                                || (url_n2.contains("gdtv.cn") && url_n2.contains("channel_id")))&&!url_n2.contains(".m3u8"))
                                            return ;
                                    }
                                    if(mMainActivity != null && mMainActivity.webView != null && !cv.GetVideoInfo().getB_isClosed())
                                    {
                                        Message msg = new Message();
                                        msg.what = 20;
                                        mMainActivity.getMessageHandler().sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    else
                    {
                        // Code 23 when the VIP trial value is 1, 22 for ssports live pages, 20
                        // otherwise; the trial check comes first, so it wins on an ssports live
                        // page too.
                        Message msg = new Message();
                        if(cv.GetVideoInfo().getIsVipTry()==1)
                        {
                            msg.what = 23;
                        }
                        else if(mMainActivity.getPageKey().contains("ssports") && mMainActivity.getPageKey().contains("live"))
                            msg.what = 22;
                        else msg.what = 20;
                        mMainActivity.getMessageHandler().sendMessage(msg);
                    }
                }
                else
                {
                    // The normal path hands the possibly rewritten URL to StartPlayer, which runs
                    // on its own thread.
                    StartPlayer(url_n);
                }
            }
        }
    }

	
	    /**
	     * Passes every request through unchanged; the override only keeps a hook in place.
	     */
	    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url)
    {
        return super.shouldInterceptLoadRequest(view, url);
    }

    /**
     * Reloads on error code -1 with a network-change description, and on any code whose
     * description mentions a reset (that case is also logged). Other errors go to the default
     * handling. A reset that keeps happening leads to repeated reloads.
     */
    @Override
    public void onReceivedLoadError(final XWalkView view, int errorCode, final String description,
            final String failingUrl) {
        if (-1 == errorCode && description.contains("network change was detected")) {
            view.reload(0);
        } else if (description.contains("was reset")) {
            Log.e("onReceivedLoadError", "error code:" + description + "  url:" + failingUrl);
            view.reload(0);
        }  else {
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        }
    }
    
    /**
     * Lets the load continue past a certificate error only when the installed app has the
     * debuggable flag. Release builds refuse, and so does the case where the app's own package
     * info cannot be read.
     */
    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        String packageName = BrowserApp.getInstance().getApplicationContext().getPackageName();
        PackageManager pm = BrowserApp.getInstance().getApplicationContext().getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            boolean debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (debuggable) {
                callback.onReceiveValue(true);
            } else {
                callback.onReceiveValue(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            callback.onReceiveValue(false);
        }
    }

}
