/*
 * Hosts a full-screen TV web page and hands videos found on it to a native player. onCreate reads
 * the url, title, webtype and key extras, with a saved currenturl taking priority, then inflates a
 * page into the ViewFlipper through openNewPage and loads it. It also binds MouseService for
 * non-video URLs, while onNewIntent repeats the extra parsing on the existing page.
 * dispatchKeyEvent turns remote-control keys into keyHandler messages or toggles the mouse
 * service, and onPause/onResume unbind and rebind that service. playVideo fills a VideoInfo and
 * VideoListInfo, picks SystemPlayer or CustomVideoPlayer through PlayerSelector and, for the
 * iphone web type, closes this activity.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import com.dodola.rocoo.Hack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.xwalk.core.XWalkNavigationHistory;

import tg.zhibodi.browser.AppStats;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.model.video.VideoInfo;
import tg.zhibodi.browser.model.video.VideoListInfo;
import tg.zhibodi.browser.play.request.PlayRequest;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.PlayerSelector;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.components.CustomWebView;
import tg.zhibodi.browser.ui.components.JsInterface;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;
import tg.zhibodi.browser.utils.AppLogger;
import tg.zhibodi.browser.utils.ActivityUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.NetworkUtils;

public class HomeActivity extends Activity
        implements View.OnTouchListener {
    private static String TAG = "HomeActivity";
    /**
     * Static handle to the most recently created activity, set in onCreate.
     */
    public static HomeActivity instance = null;
    /**
     * Index of the page shown in viewFlipper, updated whenever addWebPage inserts a page; -1
     * before any page exists.
     */
    public static int currentPageIndex = -1;
    /**
     * Always the web view of the most recently added page, since addWebPage overwrites it.
     */
    public CustomWebView webView;
    public ViewFlipper viewFlipper;
    public ProgressBar progressBar;
    public EditText urlInput;
    /**
     * URL restored from saved state or a new intent; in onCreate a non-empty value overrides the
     * url extra, and onResume reloads it for the android web type.
     */
    public String currentUrl;
    public String title;
    TextView timeView;
    SimpleDraweeView networkIcon;
    protected LayoutInflater layoutInflater = null;
    private String initialUrl;
    private GestureDetector gestureDetector;
    private FrameLayout pageContainer;
    private FrameLayout overlayLayout;
    private boolean isWebReady = false;
    private boolean isVideoShowing = false;
    public VideoInfo videoInfo = null;
    public boolean shouldLoad = true;
    /**
     * Defaults to "iphone" when the webtype extra is missing or empty; "android" and "iphone"
     * switch title, page URL, reload and finish behaviour in playVideo and onResume.
     */
    public String webType = "";
    /**
     * Holds the key extra, or the url when that extra is empty; playVideo uses it as the list
     * title and, outside the android web type, as the page URL.
     */
    private String videoTitle = "";
    private Timer timer = new Timer();
    boolean isPaused = false;
    public String sourceName = "";
    private boolean isFullScreen = false;
    /**
     * Compared in dispatchKeyEvent: mode 2 with up, 1 with down, 3 with left and 4 with right lets
     * that arrow reach the web view instead of keyHandler.
     */
    private int keyMode = 0;
    public VideoListInfo videoListInfo = null;
    String url = "";
    /**
     * Non-null means the service is treated as bound; every unbind path checks it first because
     * unbindMouseService calls release on it and then clears it.
     */
    MouseService mouseService = null;
    private ServiceConnection serviceConnection = new HomeActivityDelegate(this);
    /**
     * A Timer accepts each TimerTask only once, so this task can be scheduled by a single
     * initViews call.
     */
    private TimerTask refreshTask = new RefreshTimerTask(this);
    private Handler uiHandler = new HomeMessageHandler(this);
    /**
     * Receives remote-control key codes translated in dispatchKeyEvent and the 100/101 codes sent
     * from onStop/onStart.
     */
    private Handler keyHandler = new PlayerMessageHandler(this);

    public HomeActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public int getKeyMode() {
        return this.keyMode;
    }

    public void setKeyMode(int mode) {
        this.keyMode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        this.currentUrl = "";

        // A URL saved by onSaveInstanceState wins over the url extra read below, so a recreated
        // activity reopens the page it was on.
        if (savedInstanceState != null) {
            this.currentUrl = savedInstanceState.getString("currenturl");
            Log.e("url", "onCreate get the savedInstanceState+IntTest=" + this.currentUrl);
        }

        AppStats.getInstance().setActivity(instance);
        this.webType = "iphone";
        ActivityUtils.adjustActivity(this);
        setContentView(R.layout.web_container_video);
        this.layoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        initFindViews();
        Intent intent = getIntent();

        if ((intent != null) && (intent.getExtras() != null)) {
            if (intent.getExtras().containsKey("url")) {
                this.url = ((String) intent.getExtras().get("url"));
            }
        }
        if ((intent != null) && (intent.getExtras() != null)) {
            if (intent.getExtras().containsKey("title")) {
                this.title = ((String) intent.getExtras().get("title"));
            }
        }
        if ((intent != null) && (intent.getExtras() != null)) {
            if (intent.getExtras().containsKey("webtype")) {
                this.webType = ((String) intent.getExtras().get("webtype"));
            }
        }

        // Keeps url and currentUrl equal: with no saved URL the extra is used, otherwise the saved
        // one replaces it.
        if (this.currentUrl == null || this.currentUrl.length() <= 0) {
            this.currentUrl = this.url;
        } else {
            this.url = this.currentUrl;
        }
        if ((intent != null) && (intent.getExtras() != null)) {
            if (intent.getExtras().containsKey("key")) {
                this.videoTitle = ((String) intent.getExtras().get("key"));
            }
        }
        // Falls back to the URL when no key extra arrived, e.g. an intent carrying only url gives
        // videoTitle equal to that url.
        if (this.videoTitle.length() <= 0) {
            this.videoTitle = this.url;
        }
        this.initialUrl = this.url;
        this.urlInput.setText(this.url);
        this.urlInput.setSingleLine();

        if ((this.webType == null) || (this.webType.compareToIgnoreCase("") == 0)) {
            this.webType = "iphone";
        }
        this.videoListInfo = null;
        if ((intent != null) && (intent.getExtras() != null)) {
            this.videoListInfo = ((VideoListInfo) intent.getSerializableExtra("VideoListInfo"));
        }

        // A data URI on the intent takes precedence over the url extra; a page is opened in every
        // case so webView is non-null before later calls use it.
        if (intent.getData() != null) {
            this.openNewPage(false);
            this.loadUrl(intent.getDataString());
        } else if ((this.url != null) && (this.url.length() > 0)) {
            this.openNewPage(false);
            loadUrl(this.url);
        } else {
            this.openNewPage(false);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toast.makeText(getBaseContext(), "正在打开网页中……", Toast.LENGTH_LONG).show();

        // The mouse service is bound only for pages that CheckIsVideoUrl does not classify as
        // video.
        if ((this.mouseService == null) && (!WebViewExtraInfo.CheckIsVideoUrl(this.url))) {
            bindMouseService();
        }
        // Must follow initFindViews, because initViews uses urlInput.
        initViews();
    }

    public void initViews() {
        this.urlInput.setOnKeyListener(new UrlKeyListener(this, null));
        this.urlInput.setOnFocusChangeListener(new UrlFocusListener(this));
        ImageView imageView = ((ImageView) findViewById(R.id.img_web_back));
        imageView.setOnClickListener(new ViewClickListener(this, null));
        imageView.setOnKeyListener(new ViewKeyListener(this, null));
        this.timeView = ((TextView) findViewById(R.id.txt_time));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        this.timeView.setText(time.format(new Date()));
        this.networkIcon = ((SimpleDraweeView) findViewById(R.id.img_network));
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Offline shows the no-net image; online shows wireless when getWifiState returns 3
        // (WIFI_STATE_ENABLED) and wired for any other Wi-Fi state, leaving the icon unset with no
        // WifiManager.
        if (!NetworkUtils.isConnected(this)) {
            ImageLoader.loadResourceImageDirect(R.drawable.bg_nonet, this.networkIcon);
        } else {
            if (wifiManager != null) {
                if (wifiManager.getWifiState() == 3) {
                    ImageLoader.loadResourceImageDirect(R.drawable.bg_wireless_connected, this.networkIcon);
                } else {
                    ImageLoader.loadResourceImageDirect(R.drawable.bg_wired_connected, this.networkIcon);
                }
            }
            // The refresh task and the what=1 message start only when connected: first run after 5
            // s, then every second.
            this.timer.schedule(this.refreshTask, 5000L, 1000L);
            Message openTipMessage = new Message();
            openTipMessage.what = 1;
            this.uiHandler.sendMessage(openTipMessage);
        }
    }

    public void openNewPage(boolean flag) {
        addWebPage(flag, -1);
    }

    /**
     * Inflates one page layout and inserts it after position index, or at the end when index is
     * -1, then shows it; e.g. index 0 puts the page at child 1. The container, overlay and webView
     * fields are rebound to the new page, and any exception is printed and swallowed.
     */
    public void addWebPage(boolean flag, int index) {
        try {
            RelativeLayout layout = ((RelativeLayout) this.layoutInflater.
                    inflate(R.layout.pager_layout_video, this.viewFlipper, false));
            this.pageContainer = ((FrameLayout) layout.findViewById(R.id.page_container));
            this.overlayLayout = ((FrameLayout) layout.findViewById(R.id.overlay_support));
            this.webView = ((CustomWebView) layout.findViewById(R.id.web_view_gui));
            this.pageContainer.setFocusable(true);
            // Insertion, index lookup and display happen under the flipper's monitor as one step.
            synchronized (this.viewFlipper) {
                if (-1 != index) {
                    this.viewFlipper.addView(layout, index + 1);
                } else {
                    this.viewFlipper.addView(layout);
                }
                currentPageIndex = this.viewFlipper.indexOfChild(layout);
                this.viewFlipper.setDisplayedChild(currentPageIndex);
            }
            setupWebView();
            syncProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUrlChanged(String newUrl) {
        syncProgress();
    }

    public void onPageLoaded(String pageUrl) {
        syncProgress();
        updateProgressVisibility();
        this.urlInput.setText(pageUrl);
    }

    public void updateProgressVisibility() {
        if ((this.progressBar != null) && (NetworkUtils.isOnline(this)))
            this.progressBar.setVisibility(View.VISIBLE);
        else
            this.progressBar.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Calls doOnResume on the web view before copying its progress into the bar, so every sync
     * also triggers doOnResume.
     */
    public void syncProgress() {
        this.webView.doOnResume();
        this.progressBar.setProgress(this.webView.getProgress());
    }

    /**
     * Touches go through onTouch to the gesture detector, and pages can reach JsInterface under
     * the JavaScript name "feedbrack".
     */
    public void setupWebView() {
        this.webView.setOnTouchListener(this);
        this.webView.initializeOptions(this);
        webView.addJavascriptInterface(new JsInterface(this), "feedbrack");
    }

    /**
     * Returning true from the detector consumes the touch, so the web view's own touch handling is
     * skipped for that event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Null or empty URLs are ignored after the view is resumed.
     */
    private void loadUrl(String targetUrl) {
        this.webView.doOnResume();
        if ((targetUrl != null) && (targetUrl.length() > 0))
            this.webView.loadUrl(targetUrl);
    }

    public Handler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * Must run before anything touches urlInput, viewFlipper or progressBar, since those are only
     * looked up here.
     */
    private void initFindViews() {
        this.gestureDetector = new GestureDetector(this, new HomeGestureListener(this, null));
        this.viewFlipper = ((ViewFlipper) findViewById(R.id.pager));
        this.progressBar = ((ProgressBar) findViewById(R.id.web_progress));
        this.urlInput = ((EditText) findViewById(R.id.txt_url));
        this.urlInput.setText("");
    }

    public void playVideo(String videoUrl, PlayRequest playRequest) {
        // Reuses the existing VideoInfo, so a second video replaces only the URL and the fields
        // set below.
        if (this.videoInfo != null)
            this.videoInfo.setUrl(videoUrl);
        else {
            this.videoInfo = new VideoInfo();
            this.videoInfo.setUrl(videoUrl);
        }

        // A non-blank referer becomes the provisional title; a null referer throws inside the try
        // and is only printed, keeping the previous title.
        try {
            if (playRequest.getReferer().trim().length() > 0) {
                this.videoInfo.setTitle(playRequest.getReferer());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The HLS flag is a plain substring test, so any URL containing m3u8 anywhere, including
        // its query, is flagged.
        if (videoUrl.contains("m3u8")) {
            this.videoInfo.setM3u8(true);
        } else {
            this.videoInfo.setM3u8(false);
        }

        // Releases the remote-control mouse before leaving the page for the player.
        if (this.mouseService != null) {
            unbindMouseService();
        }

        // For multi-video requests the list is updated or built from the web view's video info,
        // with failures swallowed; a single video builds a list only when none exists, leaving an
        // existing list and title untouched.
        if (!playRequest.isSingleVideo()) {
            try {
                if (this.videoListInfo != null) {
                    this.videoListInfo.update(this.webView.wvc.getCv().GetVideoInfo().GetVideoInfo(), videoUrl, this.videoTitle, null);
                    this.title = this.videoListInfo.getTitle();
                } else {
                    this.videoListInfo = new VideoListInfo();
                    this.videoListInfo.init(videoUrl, this.videoTitle, this.sourceName, this.webView.wvc.getCv().GetVideoInfo().GetVideoInfo());
                    this.title = this.videoListInfo.getTitle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.videoListInfo == null) {
            this.videoListInfo = new VideoListInfo();
            this.videoListInfo.init(videoUrl, this.videoTitle, this.sourceName, this.webView.wvc.getCv().GetVideoInfo().GetVideoInfo());
            this.title = this.videoListInfo.getTitle();
        }
        this.videoInfo.setVideoListInfo(this.videoListInfo);

        // The android web type titles the video with sourceName; others use title plus a fixed
        // suffix unless the request is an episode.
        if (this.webType.equalsIgnoreCase("android")) {
            this.videoInfo.setTitle(this.sourceName);
        } else {
            this.videoInfo.setTitle(this.title + (playRequest.isEpisode() ? "" : "视频"));
        }

        // Android pages record the address-box text as the page URL; others record videoTitle.
        if (this.webType.equalsIgnoreCase("android")) {
            this.videoInfo.setPageUrl(this.urlInput.getText().toString());
        } else {
            this.videoInfo.setPageUrl(this.videoTitle);
        }

        // PlayerSelector gives a default type, which selectPlayerFor may override for this URL; 1
        // launches SystemPlayer, 2 CustomVideoPlayer, and any other value starts no activity.
        int defaultPlayerType = PlayerSelector.getInstance().selectPlayer(this);
        int defaultPlayerTypeTmp = PlayerSelector.getInstance().selectPlayerFor(videoUrl, defaultPlayerType);
        Log.i(TAG, "--------GetDefault--------" + defaultPlayerTypeTmp);

        Intent intent = null;
        if (defaultPlayerTypeTmp == 1) {
            intent = new Intent(this, SystemPlayer.class);
            Bundle bundle = new Bundle();

            if (this.webType.equalsIgnoreCase("android")) {
                this.videoInfo.setPlayerType(1);
            }

            bundle.putSerializable("VideoInfo", this.videoInfo);
            intent.putExtras(bundle);
            AppLogger.debug(TAG, "startActivity");
            AppStats.trackEvent("启动SystemPlayer");
        } else if (defaultPlayerTypeTmp == 2) {
            intent = new Intent(this, CustomVideoPlayer.class);
            Bundle bundle = new Bundle();
            if (this.webType.equalsIgnoreCase("android")) {
                this.videoInfo.setPlayerType(1);
            }
            bundle.putSerializable("VideoInfo", this.videoInfo);
            intent.putExtras(bundle);
            AppLogger.debug(TAG, "startActivity");
            AppStats.trackEvent("启动CustomPlayer");
        }

        // Init is called on the web view's video info even when no player starts.
        this.videoInfo.finishSetup();
        this.webView.wvc.getCv().GetVideoInfo().Init();

        if (intent != null) {
            if (this.mouseService != null) {
                unbindMouseService();
            }
            // Waits 500 ms on the calling thread after unbinding, before the player activity
            // starts.
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

        // Iphone-type pages close after any video request, even when no player was started;
        // android-type pages stay open.
        if (this.webType.equalsIgnoreCase("iphone")) {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as true, so any event not passed to super is reported as consumed, e.g. the
        // ACTION_UP of an arrow key.
        boolean resultForDefault = true;
        // D-pad key codes 19..22 are sent to the key handler as directions 1..4
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (this.isVideoShowing)) {
            resultForDefault = super.dispatchKeyEvent(event);
        } else if ((event.getKeyCode() != KeyEvent.KEYCODE_MENU) && (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) &&
                (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) && ((event.getKeyCode() > KeyEvent.KEYCODE_DPAD_RIGHT) || (event.getKeyCode() < KeyEvent.KEYCODE_DPAD_UP))) {
            // Reached for every key other than Menu, Enter, D-pad center and the four arrows,
            // which keeps their default handling.
            resultForDefault = super.dispatchKeyEvent(event);
        } else if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Enter release becomes what = 66 - 18 = 48, the same code D-pad center sends on
            // release.
            Message message = new Message();
            message.what = (event.getKeyCode() - 18);
            this.keyHandler.sendMessage(message);
        } else if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            // Menu release toggles the mouse service between bound and unbound.
            if (this.mouseService == null) {
                bindMouseService();
            } else {
                unbindMouseService();
            }
        } else if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
            Message message = new Message();
            message.what = 48;
            this.keyHandler.sendMessage(message);
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            // Key-down of an arrow, center or menu lands here: center yields what 5 and menu 64.
            // An arrow is sent as 1..4 unless keyMode pairs with it, in which case the web view
            // takes focus and handles the key; e.g. up (19) with keyMode 2 goes to the web view.
            if ((((event.getKeyCode() - 18 != 1) || (getKeyMode() != 2)) && ((event.getKeyCode() - 18 != 2) || (getKeyMode() != 1))
                    && ((event.getKeyCode() - 18 != 3) || (getKeyMode() != 3))
                    && ((event.getKeyCode() - 18 != 4) || (getKeyMode() != 4)))) {
                Message message = new Message();
                message.what = (event.getKeyCode() - 18);
                this.keyHandler.sendMessage(message);
            } else {
                this.webView.requestFocus();
                resultForDefault = super.dispatchKeyEvent(event);
            }
        }
        return resultForDefault;
    }

    /**
     * Binds with BIND_AUTO_CREATE and also starts the service with the homeactivitytype extra; an
     * IllegalArgumentException from binding is printed and startService still runs. mouseService
     * is not assigned here.
     */
    private void bindMouseService() {
        Log.v("service", "start service");
        Intent bindIntent = new Intent(this, MouseService.class);
        bindIntent.putExtra("homeactivitytype", "high");
        try {
            bindService(bindIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        startService(bindIntent);
    }

    /**
     * Precondition: mouseService is non-null, since release is called on it first; the service is
     * both unbound and stopped, then the field is cleared so the next bind check sees it unbound.
     */
    private void unbindMouseService() {
        this.mouseService.release();
        try {
            unbindService(this.serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        stopService(new Intent(this, MouseService.class));
        this.mouseService = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Message message;
        // When the service is bound, sends what 101 to keyHandler; onStop sends 100 under the same
        // condition.
        if (this.mouseService != null) {
            message = new Message();
            message.what = 101;
            this.keyHandler.sendMessage(message);
        }
        Log.v("HomeActivity", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Message message;
        if (this.mouseService != null) {
            message = new Message();
            message.what = 100;
            this.keyHandler.sendMessage(message);
        }
        Log.v("HomeActivity", "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mouseService != null) {
            unbindMouseService();
        }
        Log.v("HomeActivity", "onDestroy()");
        WebIconDatabase.getInstance().close();
        // Cancelling the timer stops refreshTask; the web view is hidden and destroyed, so nothing
        // may use webView after this.
        this.timer.cancel();
        this.webView.setVisibility(View.GONE);
        this.webView.destroy();
        // Clears the static handle only if a newer HomeActivity has not already replaced it in
        // onCreate.
        if (instance == this)
            instance = null;
    }

    @Override
    protected void onResume() {
        // Requested orientation 0 is SCREEN_ORIENTATION_LANDSCAPE, so any other request is
        // switched to landscape.
        if (getRequestedOrientation() != 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (this.webType.equalsIgnoreCase("iphone")) {
            this.webView.doOnResume();
        }
        MobclickAgent.onResume(this);
        // Rebinds the mouse service that onPause released, again only for non-video URLs.
        if ((this.mouseService == null) && (!WebViewExtraInfo.CheckIsVideoUrl(this.url))) {
            bindMouseService();
        }
        super.onResume();
        // Android-type pages reload currentUrl on every resume, so coming back from the player
        // reopens the saved page.
        if (this.webType.equalsIgnoreCase("android") && this.currentUrl != null && this.currentUrl.length() > 0) {
            loadUrl(this.currentUrl);
        }
        Log.v("HomeActivity", "onResume()");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        this.webView.doOnPause();

        // The service is released on every pause; onResume binds it again.
        if (this.mouseService != null) {
            unbindMouseService();
        }

        super.onPause();
        Log.v("HomeActivity", "onPause()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.webView != null) {
            this.webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Repeats onCreate's extra parsing on the existing page instead of adding one. Unlike
        // onCreate, currentUrl is always replaced by url, and the whole method is skipped while
        // webView is null.
        if (this.webView != null) {
            this.webView.onNewIntent(intent);
            if ((intent != null) && (intent.getExtras() != null)) {
                if (intent.getExtras().containsKey("url")) {
                    this.url = ((String) intent.getExtras().get("url"));
                }
            }
            if ((intent != null) && (intent.getExtras() != null)) {
                if (intent.getExtras().containsKey("title")) {
                    this.title = ((String) intent.getExtras().get("title"));
                }
            }
            if ((intent != null) && (intent.getExtras() != null)) {
                if (intent.getExtras().containsKey("webtype")) {
                    this.webType = ((String) intent.getExtras().get("webtype"));
                }
            }

            this.currentUrl = this.url;

            if ((intent != null) && (intent.getExtras() != null)) {
                if (intent.getExtras().containsKey("key")) {
                    this.videoTitle = ((String) intent.getExtras().get("key"));
                }
            }

            if (this.videoTitle.length() <= 0) {
                this.videoTitle = this.url;
            }

            this.initialUrl = this.url;
            this.urlInput.setText(this.url);
            this.urlInput.setSingleLine();
            if ((this.webType == null) || (this.webType.compareToIgnoreCase("") == 0))
                this.webType = "iphone";
            // The list is cleared, then replaced by the intent's VideoListInfo extra, which may be
            // null.
            this.videoListInfo = null;
            if ((intent != null) && (intent.getExtras() != null))
                this.videoListInfo = ((VideoListInfo) intent.getSerializableExtra("VideoListInfo"));
            if (intent.getData() != null)
                loadUrl(intent.getDataString());
            else if ((this.url != null) && (this.url.length() > 0)) {
                loadUrl(this.url);
            }

            if ((this.mouseService == null) && (!WebViewExtraInfo.CheckIsVideoUrl(this.url))) {
                bindMouseService();
            }
        }
    }

    @Override
    public void finish() {
        // Marks the web view's video info closed before finishing; playVideo and the back key both
        // close the activity through here.
        this.webView.wvc.getCv().GetVideoInfo().SetWebClosed(true);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }

        // Saves the web view's current URL, which onCreate and onRestoreInstanceState read back as
        // currenturl.
        outState.putString("currenturl", this.webView.getUrl());
        this.currentUrl = this.webView.getUrl();
        Log.e("url", "onSaveInstanceState" + this.webView.getUrl());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.currentUrl = savedInstanceState.getString("currenturl");
        Log.e("focus", "onRestoreInstanceState+IntTest=" + this.webView.getUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resultForDefault;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((this.webView == null) || (!this.webView.getNavigationHistory().canGoBack())) {
                resultForDefault = super.onKeyDown(keyCode, event);
            } else {
                // Pages whose URL contains any of the three listed host strings close the activity
                // instead of stepping one entry back in history.
                if ((!this.webView.getUrl().contains("le.com")) && (!this.webView.getUrl().contains("letv.com")) && (!this.webView.getUrl().contains("lesports.com"))) {
                    this.webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                    resultForDefault = true;
                } else {
                    finish();
                    resultForDefault = true;
                }
            }
        } else {
            resultForDefault = super.onKeyDown(keyCode, event);
        }
        return resultForDefault;
    }

    public void onStringPair(String first, String second) {
    }
}
