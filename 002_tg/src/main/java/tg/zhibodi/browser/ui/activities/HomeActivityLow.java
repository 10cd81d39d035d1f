/*
 * Runs a landscape, remote-control browser screen: it reads the start address, title, browser type
 * and search key from the saved state and the launching intent, puts a web page into a flipper,
 * and loads the address. Remote keys are turned into numbered messages for a mouse-control
 * handler, and a mouse service is started or stopped as the screen resumes, pauses, or gets the
 * Menu key. When a page yields a video, playVideo fills a shared VideoInfo and starts the player
 * activity chosen by PlayerSettings. initViews must run before addWebView, and addWebView must run
 * before anything that touches currentWebView. Static fields such as instance, currentPageIndex
 * and isLandscape are visible to other classes.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebIconDatabase;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tg.zhibodi.browser.AppLog;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.model.video.VideoInfo;
import tg.zhibodi.browser.parse.result.PlayResult;
import tg.zhibodi.browser.util.AppExitHelper;
import tg.zhibodi.browser.util.AppUtils;
import tg.zhibodi.browser.util.ImageLoader;
import tg.zhibodi.browser.util.Logger;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.PlayerSettings;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.components.CustomWebChromeClientLow;
import tg.zhibodi.browser.ui.components.CustomWebViewClientLow;
import tg.zhibodi.browser.ui.components.CustomWebViewLow;
import tg.zhibodi.browser.ui.components.JsInterfaceLow;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;

/**
 * Installed as the touch listener of each web view that initWebView sets up, so page touches reach
 * onTouch and its gesture detector.
 */
public class HomeActivityLow extends Activity implements View.OnTouchListener {
    private static String TAG = "HomeActivityLow";

    public static boolean active = false;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
     * older screen destroyed after a newer one was created leaves the newer handle in place.
     */
    public static HomeActivityLow instance = null;
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Child index shown by viewFlipper, read back from the flipper in insertWebView; -1 until the
     * first page is inserted. Being static, it is shared by all instances.
     */
    public static int currentPageIndex = -1; // 初始页面索引
    public static boolean isLandscape = false;
    protected LayoutInflater layoutInflater = null; //布局
    /**
     * When true, an Enter key-up goes to the default dispatch in dispatchKeyEvent instead of to
     * the mouse handler.
     */
    boolean keyHandled = false;
    public String pageTitle; //页面标题
    public ProgressBar progressBar; //进度条
    public EditText urlInput;//地址
    public ViewFlipper viewFlipper; //控制Webview切换
    // 触摸控制
    private GestureDetector gestureDetector;
    private PageHelper pageHelper;
    private FrameLayout pageFrame; //page frame 承载
    private FrameLayout pageContainer; //承载pageframe
    /**
     * Reassigned by every insertWebView call, so it refers to the newest page. Most methods use it
     * without a null check and need addWebView to have run first.
     */
    public CustomWebViewLow currentWebView; //主webView
    /**
     * Created in initViews. insertWebView keeps its order the same as the flipper's children, and
     * onDestroy destroys every entry.
     */
    private List<CustomWebViewLow> webViews; //webrView集合
    /**
     * Set to true by initViews. setControlsVisible changes the control views only while this is
     * false.
     */
    private boolean initialized;
    private RelativeLayout controlBar;
    private ImageView controlsImage;
    private ImageView statusIcon;
    private boolean hasPendingLoad = false;
    private boolean isVideoRunning = false;
    private boolean isPaused = false;
    private DisplayMode displayMode = DisplayMode.BOTH;
    public String pageTitleText = "";
    public String currentUrl; //当前url
    public String searchKey = "";
    public String webType = "";
    TextView timeView;
    SimpleDraweeView wifiIcon;
    /**
     * One Timer per screen, cancelled in onDestroy. A java.util.TimerTask can be scheduled only
     * once, so initStatusBar may schedule task just once per instance.
     */
    private Timer timer = new Timer();
    String startUrl;//开始url

    /**
     * The same connection object must go to bindService and unbindService, so it is kept in a
     * field and not rebuilt.
     */
    private ServiceConnection serviceConnection = new MouseServiceConnection(this);
    boolean isBound = false;
    /**
     * A null value makes onCreate, onResume and the Menu key start the service. A non-null value
     * makes onPause, onDestroy, playVideo and the Menu key stop it.
     */
    MouseService mouseService = null;

    /**
     * handler2 receives the numbered mouse-control messages from dispatchKeyEvent, onStart and
     * onStop. handler3 gets a what=1 message from initStatusBar. handler4 is exposed through
     * getHandler4.
     */
    private TimerTask task = new StatusTimerTask(this);
    private Handler handler2 = new MouseControlHandler(this);
    Handler handler3 = new WifiStatusHandler(this);
    private Handler handler4 = new TimeHandler(this);

    private String initialUrl = ""; //初始url
    // Message handler for webviews
    public Handler webHandler = new WebMessageHandler(this);
    /**
     * The field has the same name as its type, so a bare VideoInfo in an expression refers to this
     * field; only new VideoInfo() names the class. It is reused across playVideo calls, and each
     * call overwrites url, m3u8, title and key.
     */
    VideoInfo VideoInfo = null;

    boolean isVideoPage =false;
    UmengUpdateListener updateListener = new UpdateResultListener(this);

    public Handler getHandler4() {
        return handler4;
    }

    /**
     * The order of steps matters: setContentView comes before initViews, which finds the views,
     * and initViews comes before addWebView, which needs webViews and viewFlipper. To pick the
     * start address, a saved URL overrides the 'url' extra, and intent data overrides both for the
     * first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        currentUrl = "";
        // After the screen is recreated, the URL stored by onSaveInstanceState is read here and
        // later replaces the intent's 'url' extra.
        if (savedInstanceState != null) {
            currentUrl = savedInstanceState.getString("currenturl");
            Log.e("url", "onCreate get the savedInstanceState+IntTest=" + currentUrl);
        }
        AppLog.getInstance().addActivity(this);
        AppUtils.init(this);
        webType = "iphone";
        if (AppUtils.getBoolean("fullScreen", false) == true) {
            this.getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Because the mask holds only FLAG_FULLSCREEN, the window keeps only the bits of the
            // first argument that fall in the mask. The call therefore clears FLAG_FULLSCREEN and
            // leaves FLAG_FORCE_NOT_FULLSCREEN unset.
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        active = false;

        setContentView(R.layout.main_webview);
        pageHelper = new PageHelper(this);
        // Get the layout inflator
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Initialize view handles
        initViews();
        // remove all existing views
        viewFlipper.removeAllViews();
        setupSettings();
        setupCallbacks();
        setupTimer();
        // Each extra is cast straight to String, so a value of another type under these keys
        // throws ClassCastException.
        Intent i = getIntent();
        if (i != null && i.getExtras() != null
                && i.getExtras().containsKey("url")) {
            initialUrl = (String) i.getExtras().get("url");
        }
        // 获取标题名称
        if (i != null && i.getExtras() != null
                && i.getExtras().containsKey("title")) {
            pageTitle = (String) i.getExtras().get("title");
        }
        if (i != null && i.getExtras() != null
                && i.getExtras().containsKey("webtype")) {
            webType = (String) i.getExtras().get("webtype");
        }

        if (currentUrl != null && currentUrl.length() > 0) {

            initialUrl = currentUrl;
        }
        if (i != null && i.getExtras() != null
                && i.getExtras().containsKey("key")) {
            searchKey = (String) i.getExtras().get("key");
        }
        // Without a 'key' extra, searchKey stays "" and then takes the start address, which
        // playVideo later uses as the video key for non-'android' pages.
        if (searchKey.length() <= 0) {
            searchKey = initialUrl;
        }
        startUrl = initialUrl; //开始url
        urlInput.setText(initialUrl);//设置输入框
        urlInput.setSingleLine();
        // A missing 'webtype' extra keeps 'iphone'. A null or empty value is also reset to
        // 'iphone' here. Later code calls webType.equalsIgnoreCase and needs it non-null.
        if (webType == null || webType.compareToIgnoreCase("") == 0) {
            webType = "iphone";
        }
        // The shared AppConfig is reset unless the start address is a video URL.
        if (WebViewExtraInfo.CheckIsVideoUrl(initialUrl) == false) {
            AppConfig.getInstance().reset();
        }

        // Intent data takes priority over initialUrl for the first load. Only when neither exists
        // is an empty page added with restoreState true, and nothing is loaded.
        if (i.getData() != null) { //打开第一页
            this.addWebView(false);
            loadUrl(i.getDataString());
        } else if (initialUrl != null && initialUrl.length() > 0) {
            this.addWebView(false);
            loadUrl(initialUrl);
        } else {
            this.addWebView(true);
        }
        openIconDatabase();
        Toast.makeText(getBaseContext(), "正在打开网页中……", Toast.LENGTH_LONG).show();
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        // No mouse service is started when the start address is a video URL. onResume and
        // initWebView use the same CheckIsVideoUrl test.
        if (mouseService == null && WebViewExtraInfo.CheckIsVideoUrl(initialUrl) == false) {
            startMouseService();
        }
        initStatusBar();

    }

    /**
     * Wires the search box and search icon listeners and shows the current time once. It then
     * picks the wifi icon: 'off' when no network is available, otherwise 'complete' or 'animal'
     * depending on WifiManager's state code. The status timer and the handler3 message start only
     * when a network is available.
     */
    public void initStatusBar()
    {
        urlInput.setOnKeyListener(new SearchKeyListener(this));
        urlInput.setOnFocusChangeListener(new SearchFocusListener(this));//设置焦点变化
        ImageView serachImage=(ImageView) findViewById(R.id.imgSearch);
        serachImage.setOnClickListener(new SearchClickListener(this));
        serachImage.setOnKeyListener(new SearchKeyListener2(this));
        timeView=(TextView) findViewById(R.id.timeText);
        // "HH:mm" gives 24-hour time, for example 14:05, in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date();
        String   strT= formatter.format(curDate);
        timeView.setText(strT);
        wifiIcon=(SimpleDraweeView) findViewById(R.id.wifiStatus);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if(AppConfig.getInstance().isNetworkAvailable(this)==false)
        {
            ImageLoader.load(R.drawable.web_wifi_off, wifiIcon);
        }
        else
        {
            wifiIcon.setBackgroundResource(R.drawable.web_wifi_status);
            if(wifiManager!=null)
            {
                // Any state code other than 3 shows the animated icon.
                if(wifiManager.getWifiState()==3)
                {
                    ImageLoader.load(R.drawable.web_wifi_complete, wifiIcon);
                }
                else
                {
                    ImageLoader.load(R.drawable.web_wifi_animal, wifiIcon);
                }
            }
            // The task first runs after 5000 ms and then every 1000 ms. Calling this again on the
            // same instance would reschedule the same TimerTask and throw IllegalStateException.
            timer.schedule(task, 5000, 1000); // timeTask  
            Message message = new Message();  
            message.what = 1;  
            handler3.sendMessage(message);
        }
    }

    /**
     * The method both binds and starts the service, so the service stays alive after unbinding
     * until stopService is called. stopMouseService undoes both. BIND_AUTO_CREATE creates the
     * service if it is not running.
     */
    private void startMouseService() {
        Log.v("service", "start service");
        Intent intent1 = new Intent(HomeActivityLow.this, MouseService.class);
        bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intent1);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The message goes only when a service is connected. onStart sends code 101 and onStop
        // sends code 100 to the same handler.
        if (mouseService != null) {
            Message message = new Message();
            message.what = 101;
            handler2.sendMessage(message);
        }
        Log.v("HomeActivityLow", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mouseService != null) {
            Message message = new Message();
            message.what = 100;
            handler2.sendMessage(message);
        }
        Log.v("HomeActivityLow", "onStop()");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        System.out.println("touchevent="
                + Integer.toString(ev.getAction()));
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Menu, Enter, DPAD center and DPAD up to right are handled here and never reach the views;
     * flag stays true. Every key-down except Enter sends keyCode-18: up 19→1, down 20→2, left
     * 21→3, right 22→4, center 23→5, Menu 82→64. Enter key-up sends 66-18=48, the same code that
     * center key-up sends. Menu key-up toggles the service. Other actions on these keys are
     * swallowed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean flag=true;
        // This first branch lets an Enter key-up through to normal dispatch only while keyHandled
        // is set.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && keyHandled) {
            flag=super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || (event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_RIGHT && event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP)) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Message message = new Message();
                message.what = event.getKeyCode() - 18;
                handler2.sendMessage(message);
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (mouseService == null) {
                    startMouseService();
                } else {
                    stopMouseService();
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                Message message = new Message();
                message.what = 48;
                handler2.sendMessage(message);
            } else {
                if(event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() != KeyEvent.KEYCODE_ENTER)
                {
                    Message message = new Message();
                    message.what = event.getKeyCode() - 18;
                    handler2.sendMessage(message);
                }
            }
        } else {
          flag=super.dispatchKeyEvent(event);
        }
        return flag;
    }

    private void openIconDatabase() {
        WebIconDatabase db = WebIconDatabase.getInstance();
        // getDir with mode 0 (MODE_PRIVATE) returns an app-private directory for the favicon
        // store, which onDestroy closes.
        db.open(getDir("icons", 0).getPath());
    }

    /**
     * Callers check mouseService for null first, because release is called on it. unbindService
     * needs the connection still bound. Setting the field to null last lets the next onResume or
     * Menu key start the service again.
     */
    private void stopMouseService() {

        mouseService.release();
        unbindService(serviceConnection);
        stopService(new Intent(this, MouseService.class));
        mouseService = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mouseService != null) {
            stopMouseService();
        }
        Log.v("HomeActivityLow", "onDestroy()");
        WebIconDatabase.getInstance().close();
        timer.cancel();
        if (instance == this) {
            instance = null;
        }
        // Every page except the current one is destroyed here. The current page is hidden and
        // destroyed after the loop.
        for (CustomWebViewLow webView : webViews) {
            if (webView != currentWebView) {
                webView.destroy();
            }
        }
        currentWebView.setVisibility(View.GONE);
        currentWebView.destroy();
        AppExitHelper.checkNetwork(this);
        // Only 'android' pages release AppExitHelper here; playVideo releases it for 'iphone'
        // pages.
        if (webType.equalsIgnoreCase("android")) {
            AppExitHelper.release();
        }

    }

    @Override
    protected void onResume() {
        // Landscape orientation is requested again on every resume if it differs.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 转屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (webType.equalsIgnoreCase("iphone")) {
            currentWebView.doOnResume();
        }
        MobclickAgent.onResume(this);
        // This restarts the service that onPause stopped, unless the start address is a video URL.
        if (mouseService == null && WebViewExtraInfo.CheckIsVideoUrl(initialUrl) == false) {
            startMouseService();
        }
        super.onResume();
        Log.v("HomeActivityLow", "onResume()");
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        if (AppUtils.getBoolean("fullScreen", false) == true) {
            setControlsVisible(false);
        }

        // Returning the detector's result as the listener's result means that a recognised gesture
        // consumes the touch before the web view handles it.
        return gestureDetector.onTouchEvent(event);

    }

    public void onPageLoaded(String url) {
        refreshState();
        if (AppUtils.getBoolean("fullScreen", false) == true) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
        // Keeps the favicon of the loaded page in the icon store opened by openIconDatabase.
        WebIconDatabase.getInstance().retainIconForPageUrl(
                currentWebView.getUrl());
    }

    public void onPageChanged(String url) {
        if (isVideoRunning == true) {
        }
        logLoadingState();
        refreshState();
        updateProgressVisibility();
        if (AppUtils.getBoolean("fullScreen", false) == true) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public boolean onMenuOpened(final int featureId, final Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        menu.add("menu");
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        // Each intent that carries data adds one more page instead of reusing the current one. For
        // 'android' pages, a non-empty currentUrl, stored by the save or restore of state, is
        // loaded instead of the intent's address. Intents without data only replace getIntent().
        if (intent.getData() != null) {
            addWebView(false);
            if (webType.equalsIgnoreCase("android") && currentUrl != null && currentUrl.length() > 0) {
                loadUrl(currentUrl);
            } else {
                loadUrl(intent.getDataString());
            }
        }
        setIntent(intent);
        super.onNewIntent(intent);
    }


    /**
     * 初始化view事件，触发事件，赋值
     */
    private void initViews() {

        // The detector's listener gets this screen; onTouch feeds it the web view touch events.
        this.gestureDetector = new GestureDetector(this, new PageGestureListener(this));
        initialized = true;
        webViews = new ArrayList<CustomWebViewLow>();
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        urlInput = (EditText) findViewById(R.id.etUrl);
        urlInput.setText("");
        checkEmptyPages();

    }

    /**
     * 判断进度条是否可见
     */
    public void updateProgressVisibility() {
        // The progress bar shows only while AppExitHelper.checkNetwork reports true.
        if (progressBar != null && AppExitHelper.checkNetwork(this)) {
            progressBar.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        if (AppUtils.getBoolean("fullScreen", false) == true) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
    }

    public void checkEmptyPages() {
        if(webViews!=null&&webViews.size()==0)
            return;
    }


    private void setupTimer() {

    }

    private void setupSettings() {

    }

    private void setupCallbacks() {

    }




    /**
     * Acts only on currentWebView, so it has to run right after insertWebView reassigns that
     * field. Page scripts see the bridge under the name 'feedbrack', and the user agent follows
     * webType. Only 'android' pages whose start address is not a video URL get the download
     * listener.
     */
    public void initWebView() {
        currentWebView.setWebViewClient(new CustomWebViewClientLow(this));
        currentWebView.setWebChromeClient(new CustomWebChromeClientLow(this));
        currentWebView.setOnTouchListener(this);
        currentWebView.addJavascriptInterface(new JsInterfaceLow(this), "feedbrack");
        currentWebView.getSettings().setUserAgentString(AppExitHelper.getUserAgent(webType));

        if (webType.equalsIgnoreCase("android") && WebViewExtraInfo.CheckIsVideoUrl(initialUrl) == false) {
            // 设置下载监听
            currentWebView.setDownloadListener(new DownloadCallback(this));

        }
    }

    /**
     * 播放视频
     *
     * @param url 播放的视频url
     */
    public void playVideo(String url, PlayResult pr) {
        if (VideoInfo != null) {
            VideoInfo.setUrl(url);
        } else {
            VideoInfo = new VideoInfo();
            VideoInfo.setUrl(url);
        }

        if (url.contains("m3u8")) {
            VideoInfo.setM3u8(true);
        } else {
            VideoInfo.setM3u8(false);
        }

        if (mouseService != null) {
            stopMouseService();
        }

        // When parsing failed, the video info is taken from the current page's client, and the
        // title comes from AppConfig. A failure there is printed and then ignored.
        if (pr.isSuccess() == false) {
            try {

                AppConfig.getInstance().setVideoInfo(currentWebView.wvc.getCv().GetVideoInfo().GetVideoInfo(), url);

                pageTitle = AppConfig.getInstance().getTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (webType.equalsIgnoreCase("android")) {
            VideoInfo.setTitle(pageTitleText);
        } else {
            // Example: pageTitle "News" with an incomplete result gives "News视频", and a complete
            // result gives "News". A null pageTitle gives "null视频".
            VideoInfo.setTitle(pageTitle + (pr.isComplete() ? "" : "视频"));
        }

        if (webType.equalsIgnoreCase("android")) {
            VideoInfo.setKey(urlInput.getText().toString());
        } else {
            VideoInfo.setKey(searchKey);
        }
        Intent intent = null;
        int defaultPlayer = PlayerSettings.getInstance().getDefaultPlayer(this);
        int isPlayer = PlayerSettings.getInstance().selectPlayer(url, defaultPlayer);

        AppConfig.getInstance().setPlayerType(isPlayer);
        Log.i(TAG, "--------GetDefault--------" + isPlayer);
        if (isPlayer == 1) {
            intent = new Intent(this, SystemPlayer.class);

            Bundle bunde = new Bundle();
            bunde.putSerializable("VideoInfo", VideoInfo);
            intent.putExtras(bunde);

            Logger.debug(TAG, "startActivity");
            AppLog.log("启动SystemPlayer");
        } else if (isPlayer == 2) {
            intent = new Intent(this, CustomVideoPlayer.class);
            Bundle bunde = new Bundle();
            bunde.putSerializable("VideoInfo", VideoInfo); //传递bean
            intent.putExtras(bunde);

            Logger.debug(TAG, "startActivity");
            AppLog.log("启动CustomPlayer");
        }
        VideoInfo.prepare();
        AppConfig.getInstance().reset();
        currentWebView.wvc.getCv().GetVideoInfo().Init();
        if (intent != null) {
            // This second check stops the service only if it is still set after the stop earlier
            // in the method.
            if (mouseService != null) {
                stopMouseService();
            }
            // Blocks whichever thread called playVideo for 500 ms before the player activity is
            // started.
            try { //等待500ms
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }// 启动新的Activity
        if (webType.equalsIgnoreCase("iphone")) {
            AppExitHelper.release();
        }
    }



    /**
     * 添加网页
     * addwebview 网页创建函数
     * @param restoreState
     */

    public void addWebView(boolean restoreState) {
        // An index of -1 makes insertWebView append the page at the end.
        this.insertWebView(restoreState, -1);
    }

    /**
     * @param restoreState
     * @param index        插入位置，-1 表示追加到末尾
     */
    public void insertWebView(boolean restoreState, int index) {
        if (isVideoRunning == true) {
        }
        // Inflated without attaching, so the page can be added at a chosen position below.
        RelativeLayout webView = (RelativeLayout) layoutInflater.inflate(R.layout.temp_page, viewFlipper, false); //给viewFlipper安装布局


        pageFrame = (FrameLayout) webView.findViewById(R.id.pageFrame); //根据layout创建webview
        pageContainer = (FrameLayout) webView.findViewById(R.id.pageContainer);
        currentWebView = (CustomWebViewLow) webView.findViewById(R.id.webView);

        pageFrame.setFocusable(true);
        currentWebView.setmMainActivity(this);
        initWebView();
        // webViews and the flipper are updated together under one lock so that their orders stay
        // aligned.
        synchronized (viewFlipper) { //互斥锁
            if (index != -1) {
                webViews.add(index + 1, currentWebView);
                viewFlipper.addView(webView, index + 1);
            } else {
                webViews.add(currentWebView);
                viewFlipper.addView(webView);
            }
            currentPageIndex = viewFlipper.indexOfChild(webView); //获得当前页面的索引
            this.viewFlipper.setDisplayedChild(currentPageIndex); //显示这一页 当前页currentPageIndex
        }

        refreshState();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // The service is stopped on pause; onResume starts it again.
        currentWebView.doOnPause();
        if (mouseService != null) {
            stopMouseService();
        }
        super.onPause();
        Log.v("HomeActivity", "onPause()");

    }

    /**
     * 退出页面后销毁页面
     */
    @Override
    public void finish() {
        // Before finishing, the page's video info is marked as closed and loading is stopped. This
        // dereferences currentWebView, so a page must exist.
        currentWebView.wvc.getCv().GetVideoInfo().SetWebClosed(true);
        currentWebView.stopLoading();
        currentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        super.finish();

    }


    /**
     * A false argument does nothing. A true argument shows the control bar and hides both icons
     * only while initialized is false, then sets initialized.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            if (!initialized) {
                controlBar.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                controlsImage.setVisibility(View.GONE);
            }
            initialized = true;
        }
    }


    /**
     * With a null or empty address only the web view's resume runs and nothing is loaded.
     */
    final void loadUrl(String url) {

        currentWebView.doOnResume();
        if (url != null && url.length() > 0) {
            currentWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            // A long Back press sends the whole task to the background instead of finishing the
            // screen.
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                consumed = true;
                break;
            default:
                consumed = super.onKeyLongPress(keyCode, event);
                break;
        }
        return consumed;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {

            // Back stops any load and finishes the screen at once; it does not step back through
            // web history.
            case KeyEvent.KEYCODE_BACK:
                if (currentWebView != null && currentWebView.getUrl() != null)
                {
                    currentWebView.stopLoading();
                }
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
       return consumed;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                consumed = super.onKeyUp(keyCode, event);
                break;
            // The Search key is consumed and does nothing. The volume keys get default handling,
            // the same as the default case.
            case KeyEvent.KEYCODE_SEARCH:
                consumed = true;
                break;

            default:
                consumed = super.onKeyUp(keyCode, event);
                break;
        }
       return consumed;
    }


    private void setDefaultTitle() {
        setTitle(getResources().getString(R.string.title_home));
    }

    private void updateTitle() {
        // The web view's page title is used even though the variable is named url. It falls back
        // to the title_home string when the title is null or empty.
        String url = currentWebView.getTitle();
        if (url != null && url.length() > 0) {
            setTitle(url);
        } else {
            setDefaultTitle();
        }
    }

    private void logLoadingState() {
        System.out.println("mCurrentWebView.isLoading()----" + currentWebView.isLoading());
    }

    public void onLoadUpdated() {
    }

    public void refreshState() {

        currentWebView.doOnResume();
        // Copies the current page's load progress (0 to 100) into the bar, then refreshes the
        // window title.
        progressBar.setProgress(currentWebView.getProgress());
        logLoadingState();
        updateTitle();
        onLoadUpdated();

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isLandscape follows the latest configuration delivered to this method.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult---------");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        // The bundle passed in is the one the system keeps, so writing after super still saves the
        // value. The copy in currentUrl is what onNewIntent reloads for 'android' pages.
        outState.putString("currenturl",currentWebView.getUrl());
        currentUrl = currentWebView.getUrl();
        Log.e("url", "onSaveInstanceState" + currentWebView.getUrl());
    }

    /**
     * 获取窗口地址
     *
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this method only when saved state exists. It updates currentUrl
        // without reloading; onCreate has already used the saved address.
        currentUrl = savedInstanceState.getString("currenturl");
        Log.e("focus",
                "onRestoreInstanceState+IntTest=" + currentWebView.getUrl());
    }

    /**
     * 打开网页
     *
     * @param url
     * @param title
     */
    public void openVideoUrl(String url, String title) {
        // playVideo later uses pageTitle for the video title. Every call starts a new
        // UrlLoadThread.
        pageTitle = title;
        new UrlLoadThread(this, url).start();
    }

}
