/*
 * A landscape TV browser screen keeps its web views in a view flipper, turns remote-control keys
 * into cursor moves through a bound mouse service, and hands detected video URLs to a player
 * activity. Intent extras or saved state set the start URL, search key, user-agent type ("iphone"
 * or "android") and an optional source list, and onCreate builds the views, opens a web view and
 * loads that URL. Key events become numeric messages for mouseHandler, a timer drives clockHandler
 * to refresh the clock and Wi-Fi icon, and toastHandler turns numeric codes into toasts and play
 * prompts. The field webView points at the most recently added web view, and most methods act on
 * it. Bookmarks live in a local database and drive the star icon and the source dialog's state.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebIconDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.greendao.query.WhereCondition;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser.mapper.VideoListMapper;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.data.video.ParsedVideoInfo;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.PlayerLauncher;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.components.CustomWebChromeClientLow;
import tg.zhibodi.browser.ui.components.CustomWebViewClientLow;
import tg.zhibodi.browser.ui.components.CustomWebViewLow;
import tg.zhibodi.browser.ui.components.JsInterfaceLow;
import tg.zhibodi.browser.ui.components.WebUtils;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;
import tg.zhibodi.browser.ui.newactivity.dialog.SourceDialog;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.FloatingToast;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.Logger;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser.utils.UserPrefs;
import tg.zhibodi.browser2.R;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.ApiConfig;
import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget.crypto.SourceInfoSettings;

public class HomeActivityLow extends Activity implements View.OnTouchListener, SourceDialog.SourceDialogListener {

    /**
     * Used as the log tag in playVideo.
     */
    private static String TAG = HomeActivityLow.class.getSimpleName();
    public static boolean isActive = false;
    /**
     * Set in onCreate and cleared in finish, so it is null once this activity has started
     * finishing.
     */
    public static HomeActivityLow instance = null;
    /**
     * -1 is MATCH_PARENT, so these parameters fill the parent in both directions.
     */
    protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(-1, -1);
    /**
     * Index of the flipper child that addWebView added and displayed last; stays -1 until the
     * first web view is added.
     */
    public static int currentViewIndex = -1;
    /**
     * Kept in step with the device orientation by onConfigurationChanged.
     */
    public static boolean isLandscape = false;
    protected LayoutInflater inflater = null;

    private static enum ControlMode {BUTTONS, FLING, BOTH}

    private RelativeLayout urlContainer;
    private ImageView addBookmarkButton;

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * True while the URL field has focus; dispatchKeyEvent then lets Enter key-up reach the field
     * instead of the cursor.
     */
    private boolean urlFocused = false;
    /**
     * Starts true in initMainViews; setControlsVisible only changes the views when this is false.
     */
    private boolean controlsShown;
    private boolean pendingLoad = false;
    private ControlMode controlMode = ControlMode.BOTH;
    private RelativeLayout controlBar;
    private ImageView buttonLeft;
    private ImageView buttonRight;

    private GestureDetector gestureDetector;
    /**
     * One inflated webviewlow layout per web view; children are kept in the same order as
     * webViewList.
     */
    public ViewFlipper viewFlipper;
    private List<CustomWebViewLow> webViewList;
    /**
     * Current web view, reassigned by every addWebView call; lifecycle, key and handler code all
     * act on it.
     */
    public CustomWebViewLow webView;
    private FrameLayout mainContent;
    private FrameLayout fullscreenContent;
    public ProgressBar loadingProgress;
    public EditText urlInput;
    /**
     * imageCodeUrl must be set before imageCodeRunnable runs, since that runnable loads its image
     * from it.
     */
    public String pageTitle, currentUrl, imageCodeUrl;
    /**
     * Also selects which login script the two dialog runnables inject; a null value makes their
     * confirm handlers throw, and the catch there only logs it.
     */
    public String siteName; //用于判断是否到www.le.com
    /**
     * An empty searchKey is replaced by the start URL; webType "android" changes the download
     * handling, player title, player key and player type.
     */
    public String searchKey = "", playerTitle = "", webType = "";
    /**
     * Restored into the URL field when the field loses focus, so text typed but not submitted is
     * discarded.
     */
    private String originalUrl;
    /**
     * Registered in onCreate for the close broadcast and finishes this activity when it arrives.
     */
    private CloseReceiver closeReceiver;

    private TextView wifiStateText;
    private SimpleDraweeView wifiStateImage;

    /**
     * Setup order matters here: the bookmark database opens first, views are bound before
     * listeners use them, the start URL is resolved from saved state, then the intent, and then
     * one web view is opened and loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        // Must come before updateBookmarkIcon below, which queries bookmarkDao.
        setupWebViewDatabase();

        currentUrl = "";
        // A URL restored from saved state wins over the intent's "url" extra (see the check
        // further down).
        if (savedInstanceState != null) {
            currentUrl = savedInstanceState.getString("currenturl");
            Log.e("url", "onCreate get the savedInstanceState+IntTest=" + currentUrl);
        }

        CrashHandler.getInstance().install(this);

        UserPrefs.init(this);
        webType = "iphone";
        // The "fullScreen" preference decides whether the status bar is hidden; otherwise
        // fullscreen is forced off.
        if (UserPrefs.getBoolean("fullScreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        isActive = false;
        setContentView(R.layout.above_slidingmenu);

        // bindViews must run before setupUrlFocusListeners, which attaches listeners to
        // addBookmarkButton and urlContainer.
        bindViews();
        setupUrlFocusListeners();
        searchReceiver = new SearchReceiver();
        inflater = (LayoutInflater) HomeActivityLow.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initMainViews();
        // Clears any children the layout put in the flipper, so flipper indices and webViewList
        // indices both start at zero.
        viewFlipper.removeAllViews();
        initWebViewArea();
        applyWebViewStyle();
        initExtras();

        Intent i = getIntent();
        if (i != null && i.getExtras() != null && i.getExtras().containsKey("url")) {
            initialUrl = (String) i.getExtras().get("url");
        }
        if (i != null && i.getExtras() != null && i.getExtras().containsKey("title")) {
            pageTitle = (String) i.getExtras().get("title");
        }
        if (i != null && i.getExtras() != null && i.getExtras().containsKey("webtype")) {
            webType = (String) i.getExtras().get("webtype");
        }
        if (currentUrl != null && currentUrl.length() > 0) {
            initialUrl = currentUrl;
        } else {
            currentUrl = initialUrl;
        }
        if (i != null && i.getExtras() != null && i.getExtras().containsKey("key")) {
            searchKey = (String) i.getExtras().get("key");
        }

        // With no "key" extra the URL doubles as the search key that playVideo passes to the
        // player.
        if (searchKey.length() <= 0) {
            searchKey = initialUrl;
        }

        originalUrl = initialUrl;
        updateBookmarkIcon(initialUrl);
        urlInput.setText(initialUrl);
        urlInput.setSingleLine();

        if (webType == null || webType.compareToIgnoreCase("") == 0) {
            webType = "iphone";
        }

        videoList = null;

        if (i != null && i.getExtras() != null) {
            // Null when the extra is absent; the list is logged as JSON either way.
            videoList = (MediaList) i.getSerializableExtra("VideoListInfo");
            com.orhanobut.logger.Logger.d(VideoListMapper.getInstance().toJson(videoList));
        }

        // Only a URL that CheckIsVideoUrl rejects resets the ApiConfig singleton.
        if (!tg.zhibodi.browser.ui.components.WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
            ApiConfig.getInstance().reset();
        }

        // An intent data URI takes priority over the "url" extra; with neither, a blank web view
        // is shown and nothing is loaded.
        if (i.getData() != null) {
            openNewWebView(false);
            loadUrlInternal(i.getDataString());
        } else {
            if (initialUrl != null && initialUrl.length() > 0) {
                openNewWebView(false);
                loadUrlInternal(initialUrl);
            } else {
                openNewWebView(true);
            }
        }

        initIconDatabase();
        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter("org.zhibodi.CloseReceiver");
        // Any broadcast with this action finishes the activity through CloseReceiver.
        this.registerReceiver(closeReceiver, filter);

        if (i != null && i.getExtras() != null && i.getExtras().containsKey("changevideo")) {
            Toast.makeText(this, "当前源无法播放，将自动为您切换到下一个源！", Toast.LENGTH_LONG).show();
        }

        // The cursor service is bound only for URLs that CheckIsVideoUrl rejects.
        if (mouseService == null) {
            if (!tg.zhibodi.browser.ui.components.WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
                bindMouseService();
            }
        }

        // Runs last; its URL focus listener replaces the one from setupUrlFocusListeners, because
        // a View keeps only one OnFocusChangeListener.
        setupUi();
    }

    /**
     * Wires the URL field, the settings button and the clock/Wi-Fi status area, and starts the
     * periodic refresh when Wi-Fi is connected.
     */
    public void setupUi() {
        urlInput.setOnKeyListener(new SearchKeyListener());
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                urlContainer.setBackgroundDrawable(getResources().getDrawable(hasFocus ? R.drawable.zbb_navg_edit_focus : R.drawable.zbb_navg_edit_normal));
                urlFocused = hasFocus;
                // Losing focus puts originalUrl back into the field, dropping any edit.
                if (!hasFocus) {
                    urlInput.setText(originalUrl);
                }
            }
        });

        ImageView btnSettings = (ImageView) findViewById(R.id.menusetting);
        btnSettings.setOnClickListener(new SettingsClickListener());
        btnSettings.setOnKeyListener(new SettingsKeyListener());

        wifiStateText = (TextView) findViewById(R.id.wifistateText);

        // Shows the current time as hours and minutes, e.g. "09:05".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        wifiStateText.setText(formatter.format(new Date()));

        wifiStateImage = (SimpleDraweeView) findViewById(R.id.wifistateImage);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Picks an initial status icon: one when Wi-Fi is not connected, another depending on
        // whether the Wi-Fi radio is enabled.
        if (!BrowserUtils.isWifiConnected(this)) {
            ImageLoader.loadResourceImage(R.drawable.inter, wifiStateImage);
        } else {
            if (wifiManager != null) {
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiStateImage);
                } else {
                    ImageLoader.loadResourceImage(R.drawable.bangzhu, wifiStateImage);
                }
            }

            // First run after 5000 ms, then every 30000 ms; the task runs on the Timer's thread,
            // so it only posts a message. It is scheduled only when Wi-Fi is connected, so
            // otherwise the clock keeps the value set above.
            refreshTimer.schedule(refreshTask, 5000, 30 * 1000);
            // Queued, so it runs after setupUi returns and replaces the icon chosen above with a
            // signal-strength icon.
            Message msgSidebar = new Message();
            msgSidebar.what = 1;
            clockHandler.sendMessage(msgSidebar);
        }
    }


    /**
     * Binds to MouseService and also starts it; binding is asynchronous, so mouseService stays
     * null until serviceConnection.onServiceConnected runs. The extra tells the service which home
     * screen started it.
     */
    @SuppressWarnings("WrongConstant")
    private void bindMouseService() {
        Log.v("service", "start service");
        Intent intentService = new Intent(this, MouseService.class);
        intentService.putExtra("homeactivitytype", "low");
        try {
            bindService(intentService, serviceConnection, MouseService.BIND_AUTO_CREATE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        startService(intentService);

    }

    /**
     * Shows the cursor again (code 101) on return to the foreground, but only once the service is
     * connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mouseService != null) {
            Message msg = new Message();
            msg.what = 101;
            mouseHandler.sendMessage(msg);
        }
        Log.v("HomeActivityLow", "onStart()");
    }

    /**
     * Hides the cursor (code 100) while the activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mouseService != null) {
            Message msg = new Message();
            msg.what = 100;
            mouseHandler.sendMessage(msg);
        }
        Log.v("HomeActivityLow", "onStop()");
    }

    /**
     * Logs the action code of every touch and passes the event on unchanged.
     */
    @SuppressWarnings("WrongConstant")
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        System.out.println("touchevent=" + Integer.toString(me.getAction()));
        return super.dispatchTouchEvent(me);
    }

    /**
     * MENU, ENTER, DPAD_CENTER and DPAD_UP through DPAD_RIGHT (key codes 19 to 22) are consumed on
     * every action by returning true, so they never reach focused views; the one exception is
     * Enter key-up while the URL field has focus. Every other key takes the default path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && urlFocused) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || (event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_RIGHT && event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP)) {
            // Enter key-up sends 66 - 18 = 48 to the cursor handler.
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Message msg = new Message();
                msg.what = event.getKeyCode() - 18;
                mouseHandler.sendMessage(msg);
            } else if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT)) {
                sourceIndex = findVideoIndex(currentUrl);
                showSourceDialog();
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                Message msg = new Message();
                msg.what = 48;
                mouseHandler.sendMessage(msg);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                Message msg = new Message();
                msg.what = event.getKeyCode() - 18;
                mouseHandler.sendMessage(msg);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Opens the favicon store in the app-private "icons" directory; onPageFinished's
     * retainIconForPageUrl depends on it being open.
     */
    private void initIconDatabase() {
        WebIconDatabase webIconDatabase = WebIconDatabase.getInstance();
        webIconDatabase.open(getDir("icons", MODE_PRIVATE).getPath());
    }

    /**
     * Requires a non-null mouseService. It hides the cursor, unbinds, stops the service and clears
     * the reference, so the null checks elsewhere will bind again.
     */
    public void unbindMouseService() {
        mouseService.hideCursor();

        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        stopService(new Intent(this, MouseService.class));
        mouseService = null;
    }

    /**
     * Each cleanup step runs inside one try, so a failure skips the remaining steps; the finally
     * block kills the process in every case.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            if (mouseService != null) {
                unbindMouseService();
            }

            Log.v("HomeActivityLow", "onDestroy()");

            cancelTimers();
            webView.setVisibility(View.GONE);
            // Dropping queued messages keeps timer, toast or cursor messages from running against
            // a destroyed web view.
            emptyHandler.removeCallbacksAndMessages(null);
            mouseHandler.removeCallbacksAndMessages(null);
            clockHandler.removeCallbacksAndMessages(null);
            toastHandler.removeCallbacksAndMessages(null);
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BrowserUtils.killProcess();
        }
    }

    /**
     * Cancels the Timer and nulls it, and cancels the task; a cancelled TimerTask cannot be
     * scheduled again.
     */
    private void cancelTimers() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    /**
     * Forces landscape on every resume, resumes the web view only for the "iphone" type, reports
     * the resume to the analytics agent, and binds the cursor service that onPause released.
     */
    @SuppressWarnings("WrongConstant")
    @Override
    protected void onResume() {

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (webType.equalsIgnoreCase("iphone")) {
            webView.doOnResume();
        }

        MobclickAgent.onResume(this);
        if (mouseService == null) {
            if (!WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
                bindMouseService();
            }
        }
        super.onResume();
        Log.v("HomeActivityLow", "onResume()");
    }

    /**
     * Touch listener of each web view; it returns the gesture detector's result, so true consumes
     * the touch before the web view sees it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (UserPrefs.getBoolean("fullScreen", false)) {
            setControlsVisible(false);
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Refreshes progress and title and keeps the favicon for the finished page in the icon store
     * opened by initIconDatabase.
     */
    public void onPageFinished(String url) {
        refreshPageState();
        if (UserPrefs.getBoolean("fullScreen", false)) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
        WebIconDatabase.getInstance().retainIconForPageUrl(webView.getUrl());
    }

    private boolean pageStarted = false;

    /**
     * Shows the loading URL in the URL field, shows the progress bar when the network is up, and
     * updates the bookmark icon for the new URL.
     */
    public void onPageStarted(String url) {
        if (pageStarted) {
        }

        logLoadingState();

        refreshPageState();
        urlInput.setText(url);
        updateProgressVisibility();
        if (UserPrefs.getBoolean("fullScreen", false)) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }

        updateBookmarkIcon(url);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Returning false keeps the options panel from opening; the MENU key is handled in
     * dispatchKeyEvent instead.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    /**
     * Adds one item titled "menu" before the default preparation runs.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reuses the current web view instead of opening a new one, and does nothing when there is
     * none yet. Unlike onCreate, currentUrl always comes from the intent; without a "url" extra
     * the previous initialUrl is kept and loaded again.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        if (webView != null) {
            Intent i = intent;
            if (i != null && i.getExtras() != null && i.getExtras().containsKey("url")) {
                initialUrl = (String) i.getExtras().get("url");
            }
            if (i != null && i.getExtras() != null && i.getExtras().containsKey("title")) {
                pageTitle = (String) i.getExtras().get("title");
            }
            if (i != null && i.getExtras() != null && i.getExtras().containsKey("webtype")) {
                webType = (String) i.getExtras().get("webtype");
            }
            currentUrl = initialUrl;
            if (i != null && i.getExtras() != null && i.getExtras().containsKey("key")) {
                searchKey = (String) i.getExtras().get("key");
            }

            if (searchKey.length() <= 0) {
                searchKey = initialUrl;
            }
            originalUrl = initialUrl;
            urlInput.setText(initialUrl);
            urlInput.setSingleLine();

            if (webType == null || webType.compareToIgnoreCase("") == 0) {
                webType = "iphone";
            }

            videoList = null;

            if (i != null && i.getExtras() != null) {
                videoList = (MediaList) i.getSerializableExtra("VideoListInfo");
            }

            if (!tg.zhibodi.browser.ui.components.WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
                ApiConfig.getInstance().reset();
            }

            if (i.getData() != null) {
                loadUrlInternal(i.getDataString());
            } else {
                if (initialUrl != null && initialUrl.length() > 0) {
                    // Clears the video-detection state so the new page is examined from scratch.
                    webView.GetVideoInfo().Init();
                    webView.GetVideoInfo().setHasGetVideoUrl(false);

                    loadUrlInternal(initialUrl);
                }
            }

            if (i != null && i.getExtras() != null && i.getExtras().containsKey("changevideo")) {
                Toast.makeText(this, "当前源无法播放，将自动为您切换到下一个源！", Toast.LENGTH_LONG).show();
            }

            if (mouseService == null) {
                if (!tg.zhibodi.browser.ui.components.WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
                    bindMouseService();
                }
            }

        }
    }

    /**
     * The gesture detector must exist before any web view is added, because onTouch passes every
     * touch to it.
     */
    private void initMainViews() {
        gestureDetector = new GestureDetector(this, new GestureListener());
        controlsShown = true;

        webViewList = new ArrayList<>();

        viewFlipper = ((ViewFlipper) findViewById(R.id.ViewFlipper));
        loadingProgress = (ProgressBar) findViewById(R.id.WebViewProgress);
        urlInput = (EditText) findViewById(R.id.urlText);
        urlInput.setText("");

        initWebViewList();
    }

    /**
     * The bar is shown only when a network is available, otherwise it is hidden.
     */
    public void updateProgressVisibility() {
        if (loadingProgress != null && BrowserUtils.isNetworkAvailable(this)) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading bar and applies the fullscreen preference to the controls.
     */
    public void hideLoadingBar() {
        loadingProgress.setVisibility(View.GONE);
        if (UserPrefs.getBoolean("fullScreen", false)) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
    }

    public void initWebViewList() {
        if (webViewList != null) {
            if (webViewList.size() == 0) {
            }
        }
    }

    private void initExtras() {

    }

    private void initWebViewArea() {
    }

    private void applyWebViewStyle() {
    }

    /**
     * Reads initialUrl and webType at the time of the call, so later changes, such as those made
     * in onNewIntent, do not change the user agent of a web view that already exists.
     */
    public void configureWebView() {
        webView.setWebViewClient(new CustomWebViewClientLow(this));

        webView.setWebChromeClient(new CustomWebChromeClientLow(this));
        webView.setOnTouchListener(this);

        // Page scripts reach JsInterfaceLow under the name "feedbrack".
        webView.addJavascriptInterface(new JsInterfaceLow(this), "feedbrack");

        webView.getSettings().setUserAgentString(BrowserUtils.getUserAgent(initialUrl, webType));

        // Only "android"-type pages with URLs that CheckIsVideoUrl rejects get a download
        // listener, which hands the URL to any app that handles ACTION_VIEW; if none exists the
        // exception is only logged.
        if (webType.equalsIgnoreCase("android") && !WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Builds the VideoInfo for the player from the URL and the source list, picks a player, resets
     * the detection state and launches the player. playInfo and videoList are reused across calls.
     */
    public void playVideo(String currentUrl, ParsedVideoInfo currVideoInfo) {
        if (playInfo != null) {
            playInfo.setUrl(currentUrl);
        } else {
            playInfo = new VideoInfo();
            playInfo.setUrl(currentUrl);
        }

        // Any URL containing "m3u8", e.g. ".../index.m3u8?t=1", is flagged as a playlist stream.
        if (currentUrl.contains("m3u8")) {
            playInfo.setM3u8(true);
        } else {
            playInfo.setM3u8(false);
        }

        // The cursor service is released before the player starts.
        if (mouseService != null) {
            unbindMouseService();
        }

        // For a non-direct result an existing list is updated, otherwise created, and exceptions
        // are only logged; for a direct result a list is created only if none exists.
        if (!currVideoInfo.isDirect()) {
            try {
                if (videoList != null) {
                    videoList.update(webView.wvc.getCv().GetVideoInfo().GetVideoInfo(), currentUrl, searchKey, null);
                    pageTitle = videoList.getTitle();
                } else {
                    videoList = new MediaList();
                    videoList.init(currentUrl, searchKey, playerTitle, webView.wvc.getCv().GetVideoInfo().GetVideoInfo());
                    pageTitle = videoList.getTitle();

                    // Analytics record the matched title only when a new list is created.
                    Analytics.recordPlatMatch(pageTitle);
                    Analytics.onEvent(BrowserApp.getInstance().getApplicationContext(), "macth_info", pageTitle, "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (videoList == null) {
                videoList = new MediaList();
                videoList.init(currentUrl, searchKey, playerTitle, webView.wvc.getCv().GetVideoInfo().GetVideoInfo());
                pageTitle = videoList.getTitle();
                Analytics.recordPlatMatch(pageTitle);
                Analytics.onEvent(BrowserApp.getInstance().getApplicationContext(), "macth_info", pageTitle, "1");
            }
        }

        playInfo.setMediaList(videoList);
        // "android" pages use playerTitle; others use the list title plus a "视频" suffix when the
        // result is not parsed.
        if (webType.equalsIgnoreCase("android")) {
            playInfo.setTitle(playerTitle);
        } else {
            playInfo.setTitle(pageTitle + (currVideoInfo.isParsed() ? "" : "视频"));
        }

        // "android" pages pass the URL field's text as the key; others pass searchKey.
        if (webType.equalsIgnoreCase("android")) {
            playInfo.setKey(urlInput.getText().toString());
        } else {
            playInfo.setKey(searchKey);
        }

        Intent intent = null;

        // The resolved type picks the player: 1 is SystemPlayer, 2 is CustomVideoPlayer; any other
        // value leaves intent null, so nothing launches although the state below is still reset.
        int GetDefault = PlayerLauncher.getInstance().getDefaultPlayer(this);
        int res = PlayerLauncher.getInstance().resolvePlayerType(currentUrl, GetDefault);
        Log.i("HomeActivityLow", "--------GetDefault--------" + res);
        if (res == 1) {
            intent = new Intent(this, SystemPlayer.class);
            Logger.info(TAG, "startActivity");

            CrashHandler.addLog("启动SystemPlayer");

            Bundle bundle = new Bundle();

            // "android" pages are marked as type 1 in either player branch.
            if (webType.equalsIgnoreCase("android")) {
                playInfo.setType(1);
            }

            bundle.putSerializable("VideoInfo", playInfo);
            intent.putExtras(bundle);
        } else if (res == 2) {
            intent = new Intent(this, CustomVideoPlayer.class);
            Logger.info(TAG, "startActivity");

            CrashHandler.addLog("启动CustomPlayer");

            Bundle bundle = new Bundle();

            if (webType.equalsIgnoreCase("android")) {
                playInfo.setType(1);
            }

            bundle.putSerializable("VideoInfo", playInfo);
            intent.putExtras(bundle);
        }

        // Resets the config and the video detection so the next page starts fresh.
        ApiConfig.getInstance().reset();

        webView.wvc.getCv().GetVideoInfo().Init();

        if (intent != null) {
            if (mouseService != null) {
                unbindMouseService();
            }
            try {
                // Waits 500 ms on the calling thread before the player activity is started.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

    }

    /**
     * Appends a new web view at the end of the flipper.
     */
    public void openNewWebView(boolean makeActive) {
        addWebView(makeActive, -1);
    }

    private boolean hasLoadedOnce = false;

    /**
     * Inflates a new page layout and reassigns webView, mainContent and fullscreenContent to it,
     * so the new view becomes current. With parentIndex -1 it is appended; otherwise it goes right
     * after the parent, e.g. parent 0 puts it at 1. Both the list and the flipper get the same
     * position, and the new child is displayed for either makeActive value.
     */
    public void addWebView(boolean makeActive, int parentIndex) {
        if (pageStarted) {
        }
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.webviewlow, viewFlipper, false);

        fullscreenContent = (FrameLayout) layout.findViewById(R.id.fullscreen_custom_content);
        mainContent = (FrameLayout) layout.findViewById(R.id.main_content);
        webView = (CustomWebViewLow) layout.findViewById(R.id.webview);
        fullscreenContent.setFocusable(true);

        webView.setmMainActivity(this);
        configureWebView();

        // Inserts into the list and the flipper together so their indices stay in step.
        synchronized (viewFlipper) {
            if (parentIndex != -1) {
                webViewList.add(parentIndex + 1, webView);
                viewFlipper.addView(layout, parentIndex + 1);
            } else {
                webViewList.add(webView);
                viewFlipper.addView(layout);
            }

            currentViewIndex = viewFlipper.indexOfChild(layout);

            if (!makeActive) {
                viewFlipper.setDisplayedChild(currentViewIndex);
            } else {
                viewFlipper.setDisplayedChild(currentViewIndex);
            }
        }
        refreshPageState();
    }


    /**
     * Pauses the web view and releases the cursor service; onResume binds it again.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        webView.doOnPause();
        if (mouseService != null) {
            unbindMouseService();
        }
        super.onPause();
        Log.v("HomeActivity", "onPause()");
    }



    /**
     * Marks the page as closed in the video info and clears the static instance before finishing.
     */
    @Override
    public void finish() {
        webView.wvc.getCv().GetVideoInfo().SetWebClosed(true);
        instance = null;

        super.finish();
    }

    /**
     * Only the show path changes anything: the first call after controlsShown is false shows the
     * bar and hides both arrows, and later calls do nothing while controlsShown stays true.
     */
    private void setControlsVisible(boolean show) {
        if (show) {
            if (!controlsShown) {
                controlBar.setVisibility(View.VISIBLE);
                buttonLeft.setVisibility(View.GONE);
                buttonRight.setVisibility(View.GONE);
            }
            controlsShown = true;
        }
    }

    /**
     * Resumes the web view first; a null or empty URL loads nothing.
     */
    private void loadUrlInternal(String url) {
        webView.doOnResume();
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    /**
     * A long BACK sends the task to the background instead of closing the activity.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                break;
            default:
                handled = super.onKeyLongPress(keyCode, event);
        }

        return handled;
    }

    /**
     * BACK goes back in history when possible, except that on pages whose URL contains any of
     * three listed host strings it closes the activity. With no history it stops loading and
     * closes. Other keys take the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView != null && webView.canGoBack()) {
                    if (webView.getUrl().contains("le.com") || webView.getUrl().contains("letv.com") || webView.getUrl().contains("lesports.com")) {
                        this.finish();
                    }

                    else {
                        webView.goBack();
                    }
                } else {
                    if (webView != null) {
                        if (webView.getUrl() != null) {
                            webView.stopLoading();
                        }
                    }

                    this.finish();
                }
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * The search key is swallowed by returning true; volume and all other keys take the default
     * handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                handled = super.onKeyUp(keyCode, event);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // the search key is swallowed here
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    private void setDefaultTitle() {
        setTitle(getResources().getString(R.string.ApplicationName));
    }

    /**
     * Uses the page title, or the application name when the page has none.
     */
    private void updateTitleFromWeb() {
        String webTitle = webView.getTitle();
        if (webTitle != null && webTitle.length() > 0) {
            setTitle(webTitle);
        } else {
            setDefaultTitle();
        }
    }

    private void logLoadingState() {
        System.out.println("mCurrentWebView.isLoading()----" + webView.isLoading());
    }

    public void showBookmarkedIcon() {
    }

    /**
     * Copies the web view's 0 to 100 progress into the bar and updates the window title.
     */
    public void refreshPageState() {
        webView.doOnResume();
        loadingProgress.setProgress(webView.getProgress());
        logLoadingState();
        updateTitleFromWeb();

        showBookmarkedIcon();
    }

    /**
     * Keeps the static isLandscape flag in step with the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("onActivityResult---------");
    }


    /**
     * Saves the web view's URL under "currenturl"; onCreate and onRestoreInstanceState read it
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putString("currenturl", webView.getUrl());
        currentUrl = webView.getUrl();
        Log.e("url", "onSaveInstanceState" + webView.getUrl());


    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentUrl = savedInstanceState.getString("currenturl");
        Log.e("focus", "onRestoreInstanceState+IntTest=" + webView.getUrl());
    }

    /**
     * Returns the index of the first source whose URL equals the argument, e.g. items [a, b, c]
     * and "b" give 1. A missing URL, null list or empty list all give 0, the same as the first
     * item.
     */
    private int findVideoIndex(String url) {
        if (videoList != null && videoList.getItems() != null && videoList.getItems().size() > 0) {
            for (int i = 0; i < videoList.getItems().size(); ++i) {
                if (videoList.getItems().get(i).url.equals(url)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Out-of-range indices are ignored. For a web URL the detection state is reset and the page
     * loaded in place; any other non-empty value is handed to AppLauncher. The dialog is closed in
     * both cases.
     */
    @Override
    public void onSourceSelected(int index) {
        if (index < 0 || index >= videoList.getItems().size()) {
            return;
        }

        currentUrl = videoList.getItems().get(index).url;

        if (currentUrl != null && !currentUrl.equals("")) {
            if (currentUrl.contains("http://") || currentUrl.contains("https://")) {
                webView.GetVideoInfo().Init();
                webView.GetVideoInfo().setHasGetVideoUrl(false);
                webView.loadUrl(currentUrl);
                urlInput.setText(currentUrl);
            } else {
                AppLauncher.openUrl(this, currentUrl);
            }
        }

        dismissSourceDialog();
    }

    /**
     * The argument reports whether the cursor is currently shown; true hides it and false shows
     * it. Nothing changes while no service is connected.
     */
    @Override
    public void onMouseToggled(boolean visible) {
        dismissSourceDialog();
        if (mouseService == null) {
            return;
        }
        if (visible) {
            mouseService.hideCursor();
            mouseService.setVisible(false);
        } else {
            mouseService.showCursor();
            mouseService.setVisible(true);
        }
    }

    /**
     * Removes any earlier dialog tagged "dialog" in the same transaction, then shows a new one
     * with the sources, the selected index, the bookmark state of the URL field and the cursor
     * visibility.
     */
    void showSourceDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        boolean bookmarked = (findBookmark(urlInput.getText().toString()) != null);

        SourceDialog.newInstance(videoList, sourceIndex, bookmarked, mouseService != null && mouseService.isVisible()).show(ft, "dialog");
    }

    /**
     * Dismisses the dialog tagged "dialog" if one is shown.
     */
    public void dismissSourceDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            SourceDialog f = (SourceDialog) prev;
            f.dismiss();
        }
        ft.addToBackStack(null);
    }

    private BookmarkDao bookmarkDao;

    /**
     * Opens or creates the "zhibododi" database and keeps one DAO session for all bookmark
     * operations.
     */
    private void setupWebViewDatabase() {
        SQLiteDatabase db = new BookmarkDaoMaster.DevOpenHelper(this, "zhibododi", null).getWritableDatabase();
        BookmarkDaoMaster daoMaster = new BookmarkDaoMaster(db);
        bookmarkDao = daoMaster.newSession().getBookmarkDao();
    }

    /**
     * A null bookmark is ignored.
     */
    private void saveBookmark(Bookmark bookmark) {
        if (bookmark != null) {
            bookmarkDao.insert(bookmark);
        }
    }

    /**
     * Queries by exact URL and returns the first match, or null when there is none.
     */
    private Bookmark findBookmark(String url) {
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder().where(new WhereCondition.StringCondition("URL = ?", url)).list();
        if (bookmarks.size() > 0) {
            return bookmarks.get(0);
        } else {
            return null;
        }
    }

    /**
     * Both the URL field and the bookmark button highlight the shared container, so the box looks
     * focused while either has focus. The click toggles the bookmark for the URL field's text.
     */
    private void setupUrlFocusListeners() {
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_focus));
                } else {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_normal));
                }

            }
        });
        addBookmarkButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_focus));
                } else {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_normal));
                }
            }
        });

        addBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bookmark b = findBookmark(urlInput.getText().toString());
                if (b == null) {
                    addBookmark(urlInput.getText().toString());
                } else {
                    removeBookmark(b);
                }
            }
        });
    }

    /**
     * Looks up the views that later setup steps use and clears the URL field.
     */
    private void bindViews() {
        urlContainer = (RelativeLayout) findViewById(R.id.rl_url_container);
        addBookmarkButton = (ImageView) findViewById(R.id.iv_browser_url_add);
        viewFlipper = ((ViewFlipper) findViewById(R.id.ViewFlipper));
        loadingProgress = (ProgressBar) findViewById(R.id.WebViewProgress);
        urlInput = (EditText) findViewById(R.id.urlText);
        urlInput.setText("");
    }

    /**
     * Inserts a row for the URL and switches the button to the saved-state icon.
     */
    private void addBookmark(String url) {
        Bookmark bookmark = new Bookmark(null, null, url, 0);
        saveBookmark(bookmark);
        showUnbookmarkedIconAfterAdd();
    }

    /**
     * Deletes the row and switches the button to the not-saved icon.
     */
    private void removeBookmark(Bookmark b) {
        bookmarkDao.delete(b);
        showUnbookmarkedIcon();
    }

    /**
     * Sets the same icon that updateBookmarkIcon uses for a saved URL.
     */
    private void showUnbookmarkedIconAfterAdd() {
        addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.scdj));
    }

    private void showUnbookmarkedIcon() {
        addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.sc));
    }

    /**
     * Shows the saved-state icon when the URL has a bookmark row, otherwise the not-saved icon.
     */
    public void updateBookmarkIcon(String url) {
        if (findBookmark(url) == null) {
            addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.sc));
        } else {
            addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.scdj));
        }
    }

    /**
     * The argument reports whether the URL is currently bookmarked: true deletes the bookmark and
     * false adds one.
     */
    @Override
    public void onBookmarkToggled(boolean b) {
        dismissSourceDialog();
        if (b) {
            showUnbookmarkedIcon();
            Bookmark existing = findBookmark(urlInput.getText().toString());
            if (existing != null) {
                bookmarkDao.delete(existing);
            }
        } else {
            addBookmark(urlInput.getText().toString());
        }
    }

    /**
     * Enter or DPAD_CENTER key-up turns the field's text into a search request and loads it;
     * returning false lets the event keep going.
     */
    private class SearchKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                String url = urlInput.getText().toString();
                webView.SetClientHeaderInfo(url);
                loadUrlInternal(WebUtils.SearchRequestString(url));
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Opens the settings screen on click.
     */
    private class SettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(HomeActivityLow.this, Cls_Settings.class);
            startActivity(intent);
        }
    }

    /**
     * Opens settings on Enter or DPAD_CENTER key-up and still returns false.
     */
    private class SettingsKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                Intent intent = new Intent(HomeActivityLow.this, Cls_Settings.class);
                startActivity(intent);
            }
            return false;
        }
    }

    /**
     * A double tap zooms the current web view in.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            webView.zoomIn();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Gives other components the handler they post toast and play-prompt codes to.
     */
    public Handler getToastHandler() {
        return toastHandler;
    }

    /**
     * Starting URL from the intent or saved state; it also decides whether the cursor service is
     * bound.
     */
    private String initialUrl = "";


    boolean isServiceBound = false;
    /**
     * Created with the activity and scheduled at most once by setupUi; cancelTimers nulls it.
     */
    private Timer refreshTimer = new Timer();
    MouseService mouseService = null;
    /**
     * Selected source passed to the dialog; set on MENU key-up.
     */
    private int sourceIndex = 0;

    /**
     * onServiceConnected is the only place that sets mouseService; onServiceDisconnected clears
     * only the flag and leaves the reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MouseService.LocalBinder binder = (MouseService.LocalBinder) service;
            mouseService = binder.getService();

            Log.v("cursor x", Integer.toString(mouseService.cursorX));
            isServiceBound = true;
        }
    };

    /**
     * For the "search" action it stops a loading page, loads a different URL, or reloads when the
     * URL is the same.
     */
    class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals("search")) {
                return;
            }
            String searchKeys = intent.getStringExtra("url");
            if (webView.isLoading()) {
                webView.stopLoading();
            } else if (!webView.isSameUrl(searchKeys)) {
                loadUrlInternal(searchKeys);
            } else {
                webView.reload();
            }
        }
    }

    private SearchReceiver searchReceiver;
    /**
     * Runs on the Timer's thread and only posts code 1, so the views are changed on the handler's
     * thread.
     */
    private TimerTask refreshTask = new TimerTask() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            clockHandler.sendMessage(msg);
        }
    };

    /**
     * Code 100 hides the cursor, 101 shows it, and any other code goes to moveCursorByKey;
     * messages arriving while no service is connected are dropped.
     */
    private Handler mouseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mouseService != null) {
                if (msg.what == 100) {
                    mouseService.hideCursor();
                } else if (msg.what == 101) {
                    mouseService.showCursor();
                } else {
                    mouseService.moveCursorByKey(msg.what);
                }
            }
        }
    };

    /**
     * Code 1 refreshes the clock text and picks a status icon from the Wi-Fi connection state and
     * signal strength.
     */
    public Handler clockHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                wifiStateText.setText(formatter.format(new Date()));
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                if (!BrowserUtils.isWifiConnected(HomeActivityLow.this)) {
                    ImageLoader.loadResourceImage(R.drawable.inter, wifiStateImage);
                } else if (wifiManager != null) {
                    wifiManager.getWifiState();
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        // Example RSSI values: -40 gives wifi_all, -60 wifi_high, -75 wifi_mid,
                        // -90 wifi_low, and anything above 0 or below -100 gives the disabled
                        // icon.
                        int level = wifiInfo.getRssi();
                        //(-50~0):满格WIFI;	(-70~-50):2格WIFI;   (-80~-70):1格WIFI;     (-100~-80):PICINWIFI;
                        if (level <= 0 && level >= -50)
                            ImageLoader.loadResourceImage(R.drawable.wifi_all, wifiStateImage);
                        else if (level < -50 && level >= -70)
                            ImageLoader.loadResourceImage(R.drawable.wifi_high, wifiStateImage);
                        else if (level < -70 && level >= -80)
                            ImageLoader.loadResourceImage(R.drawable.wifi_mid, wifiStateImage);
                        else if (level < -80 && level >= -100)
                            ImageLoader.loadResourceImage(R.drawable.wifi_low, wifiStateImage);
                        else
                            ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiStateImage);


                    }
                }
            }
        }

    };

    /**
     * Code 2, 3 or 4 shows a 7000 ms floating toast with its own image, 20, 22 and 23 ask whether
     * to play full screen, and 21 and 26 show long toasts; code 10 and unknown codes do nothing.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 1000 * 7 is 7000 ms; the toast appears only while a page URL exists.
            if (msg.what == 2) {
                if ((webView != null) && (webView.getUrl() != null))
                    FloatingToast.makeBottomText(getBaseContext(), "", 1000 * 7, R.drawable.xitongkuang3).show();
            } else if (msg.what == 3) {
                if ((webView != null) && (webView.getUrl() != null))
                    FloatingToast.makeBottomText(getBaseContext(), "", 1000 * 7, R.drawable.xitongkuang2).show();
            } else if (msg.what == 4) {
                if ((webView != null) && (webView.getUrl() != null))
                    FloatingToast.makeBottomText(getBaseContext(), "", 1000 * 7, R.drawable.xitongkuang5).show();
            } else if (msg.what == 10) {
            } else if (msg.what == 20) {
                // Both buttons start the player with the detected URL; the second also turns off
                // this prompt for the future through SourceInfoSettings.
                if ((webView != null) && (webView.getUrl() != null)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivityLow.this);
                    builder.setTitle("检测到网页中含有视频，是否全屏播放？");
                    builder.setPositiveButton("全屏播放", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());
                        }
                    });
                    builder.setNegativeButton("全屏播放，不再提示", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SourceInfoSettings.getInstance().setNoticeInfo(false);
                            webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());
                        }
                    });

                    AlertDialog ad = null;
                    // The dialog cannot be closed by touching outside it, and focus goes to the
                    // play button so the remote's OK key starts playback.
                    if (ad == null) {
                        ad = builder.create();
                        ad.setCanceledOnTouchOutside(false);
                        ad.show();
                        ad.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                        ad.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                    }
                }
            } else if (msg.what == 21) {
                Toast.makeText(HomeActivityLow.this.getBaseContext(),
                        "视频获取失败，请关闭网页后重试!",
                        Toast.LENGTH_LONG).show();
            } else if (msg.what == 22) {
                // The play button starts the player; the other button just closes the prompt.
                if ((webView != null) && (webView.getUrl() != null)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivityLow.this);
                    builder.setTitle("检测到网页中含有视频，是否全屏播放？");
                    builder.setPositiveButton("全屏播放", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());
                        }
                    });
                    builder.setNegativeButton("继续选择", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog ad = null;
                    if (ad == null) {
                        ad = builder.create();
                        ad.setCanceledOnTouchOutside(false);
                        ad.show();
                        ad.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                        ad.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                    }
                }
            } else if (msg.what == 23) {
                // Offers full-screen playback of preview content; the other button only closes the
                // dialog.
                if ((webView != null) && (webView.getUrl() != null)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivityLow.this);
                    builder.setTitle("当前为试看内容，是否全屏播放？");
                    builder.setPositiveButton("全屏试看", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());
                        }
                    });
                    builder.setNegativeButton("登录账号", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog ad = null;

                    if (ad == null) {
                        ad = builder.create();
                        ad.setCanceledOnTouchOutside(false);
                        ad.show();
                        ad.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                        ad.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                    }
                }
            } else if (msg.what == 26) {
                Toast.makeText(HomeActivityLow.this.getBaseContext(),
                        "本场比赛为收费场次，请先登录……",
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Has no cases; onDestroy clears its queue along with the others.
     */
    public Handler emptyHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /**
     * Reused by playVideo, which only replaces the URL when it already exists.
     */
    VideoInfo playInfo = null;
    /**
     * Source list from the intent, or built by playVideo; findVideoIndex and the source dialog
     * read it.
     */
    public MediaList videoList = null;
    boolean playerStarted = false;

    /**
     * Builds views, so it must run on the main thread. A stored "autosavelogininfo" of "1"
     * pre-checks the box and fills in the saved name and password.
     */
    public Runnable loginDialogRunnable = new Runnable() {
        @Override
        public void run() {
            //获取Layout里面的View；
            LayoutInflater factory = LayoutInflater.from(HomeActivityLow.this);
            final View textEntryView = factory.inflate(R.layout.login_dialog, null);
            CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.checkBox);
            if (SettingPrefs.getString(BrowserApp.getInstance().getApplicationContext(), "autosavelogininfo", "0").equalsIgnoreCase("1")) {
                cb.setChecked(true);
            }


            if (cb.isChecked()) {
                String username = SettingPrefs.getString(BrowserApp.getInstance().getApplicationContext(), "autologinname", "");
                String password = SettingPrefs.getString(BrowserApp.getInstance().getApplicationContext(), "autologinpassword", "");

                EditText editTextUserName = (EditText) textEntryView.findViewById(R.id.editTextUserName);
                EditText editTextPassword = (EditText) textEntryView.findViewById(R.id.editTextPassword);
                editTextUserName.setText(username);
                editTextPassword.setText(password);
            }

            new AlertDialog.Builder(HomeActivityLow.this)
                    .setTitle(getResources().getString(R.string.LogindialogTitle))
                    .setView(textEntryView)
                    .setNegativeButton(getResources().getString(R.string.exitLogin), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dialog.dismiss();
                            } catch (Exception es) {
                            }

                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.autoLogin), new DialogInterface.OnClickListener() {
                        // When checked, the name, password and flag "1" are stored; otherwise only
                        // the flag becomes "0". Then a login script for the site chosen by
                        // siteName is run in the page.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                EditText editTextUserName = (EditText) textEntryView.findViewById(R.id.editTextUserName);
                                EditText editTextPassword = (EditText) textEntryView.findViewById(R.id.editTextPassword);
                                String userName = editTextUserName.getText().toString();
                                String password = editTextPassword.getText().toString();
                                CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.checkBox);
                                if (cb.isChecked()) {
                                    SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autologinname", userName);
                                    SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autologinpassword", password);
                                    SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autosavelogininfo", "1");
                                } else {
                                    SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autosavelogininfo", "0");
                                }
                                dialog.dismiss();
                                // The first site check must come first, since the second one tests
                                // a shorter substring.
                                if (siteName.contains("ssports") == true) {
                                    webView.loadUrl("javascript:" + WebViewExtraInfo.GetSsportsLogin(userName, password));
                                } else if (siteName.contains("le") == true) {
                                    webView.loadUrl("javascript:" + WebViewExtraInfo.GetLeVipLogin(userName, password));
                                }
                            } catch (Exception es) {
                                es.printStackTrace();
                            }

                        }
                    })
                    .show();
        }
    };

    /**
     * Shows the image at imageCodeUrl in a dialog and, on confirm, runs a script that fills the
     * typed code into the page of the site chosen by siteName.
     */
    public Runnable imageCodeRunnable = new Runnable() {
        @Override
        public void run() {
            LayoutInflater factory = LayoutInflater.from(HomeActivityLow.this);
            final View vImageCode = factory.inflate(R.layout.imgcodelayout, null);

            SimpleDraweeView img = (SimpleDraweeView) vImageCode.findViewById(R.id.imgeCode);

            ImageLoader.loadUriImage(imageCodeUrl, img);

            new AlertDialog.Builder(HomeActivityLow.this)
                    .setTitle(getResources().getString(R.string.LoginImageCodeTitle))
                    .setView(vImageCode)
                    .setNegativeButton(getResources().getString(R.string.exitLogin), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dialog.dismiss();
                            } catch (Exception es) {
                            }

                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.autoLogin), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                EditText editTextImageCode = (EditText) vImageCode.findViewById(R.id.editTextImageCode);
                                String imageCode = editTextImageCode.getText().toString();
                                dialog.dismiss();
                                if (siteName.contains("ssports") == true)
                                    webView.loadUrl("javascript:" + WebViewExtraInfo.GetSsportsLoginCode(imageCode));
                                else if (siteName.contains("le") == true)
                                    webView.loadUrl("javascript:" + WebViewExtraInfo.GetLetvLoginCode(imageCode));
                            } catch (Exception es) {
                                es.printStackTrace();
                            }

                        }
                    })
                    .show();
        }
    };

}
