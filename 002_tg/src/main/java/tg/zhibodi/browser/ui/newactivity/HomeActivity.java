/*
 * Runs the browser's main screen for a TV-style device: one embedded web view inside a view
 * flipper, a URL bar with a bookmark toggle, a clock and Wi-Fi signal icon, and an on-screen mouse
 * cursor driven from remote-control keys. onCreate reads the target URL, title, page type and
 * source list from the launching intent, builds the web view and loads the page, while onNewIntent
 * reloads the same web view for later intents. Web-side code posts numbered messages to uiHandler
 * to show video prompts and toasts, then calls launchPlayer, which packs a VideoInfo and starts
 * one of two player activities. Key events go first to dispatchKeyEvent, which turns arrow and
 * select keys into cursor commands for the bound mouse service. The Menu key opens the source
 * dialog, whose callbacks switch sources, toggle the cursor and toggle bookmarks stored in a local
 * database.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.SourceInfoSettings;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.greendao.query.WhereCondition;
import org.xwalk.core.XWalkNavigationHistory;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.data.video.ParsedVideoInfo;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.PlayerLauncher;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.components.CustomWebView;
import tg.zhibodi.browser.ui.components.JsInterface;
import tg.zhibodi.browser.ui.components.WebUtils;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;
import tg.zhibodi.browser.ui.newactivity.dialog.SourceDialog;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.FloatingToast;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.Logger;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser.utils.UserPrefs;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser2.R;

/**
 * 
 * 主界面首页
 *
 */
public class HomeActivity extends Activity implements View.OnTouchListener, SourceDialog.SourceDialogListener {

    public int getFocusedIndex() {
        return focusedIndex;
    }

    public void setFocusedIndex(int focusedIndex) {
        this.focusedIndex = focusedIndex;
    }

    //region Constants
    private static String TAG = "HomeActivity";
    /**
     * Set in onCreate and cleared in finish, so other classes can reach the live activity
     * statically; it is null before creation and after finishing.
     */
    public static HomeActivity instance = null;

    //region Application Saved Data
    public static int currentViewIndex = -1;

    //endregion

    //region Variables


    public ViewFlipper viewFlipper;
    public ProgressBar progressBar;
    public EditText urlEditText;
    public String title;
    public String currentUrl;
    public String pageUrl;
    public String captchaUrl;
    protected LayoutInflater layoutInflater = null;
    private FrameLayout mainContent;
    private FrameLayout fullscreenContent;
    public CustomWebView webView;
    /**
     * The URL the bar falls back to: the focus listener from setupListeners writes it back into
     * urlEditText whenever the bar loses focus, dropping any unsubmitted edit.
     */
    private String savedUrl;
    private boolean isLoading = false;

    /**
     * Tracks whether the URL bar has focus; dispatchKeyEvent reads it to let an Enter release
     * reach the bar's SearchKeyListener instead of the mouse cursor.
     */
    private boolean urlFocused = false;

    private GestureDetector gestureDetector;
    public VideoInfo videoInfo = null;
    public boolean autoSwitch = true;
    public String webType = "";
    /**
     * Key that identifies the page to the player and the source list; it comes from the "key"
     * intent extra and falls back to the initial URL when that extra is missing or empty.
     */
    private String pageKey = "";

    private TextView timeText;
    private SimpleDraweeView wifiStateImage;
    /**
     * Drives the clock and Wi-Fi refresh; cancelWifiTimer sets it to null in onDestroy, so it
     * cannot be scheduled again afterwards.
     */
    private Timer wifiTimer = new Timer();
    boolean serviceBound = false;
    public String referer = "";
    private boolean isBackgrounded = false;
    /**
     * Compared with arrow directions in dispatchKeyEvent to decide when an arrow press returns
     * focus to the web view instead of moving the cursor.
     */
    private int focusedIndex = 0;

    /**
     * List of alternative sources for the current video; it comes from the "VideoListInfo" intent
     * extra or is built on the first launchPlayer call, and it feeds the source dialog.
     */
    public MediaList videoListInfo = null;
    /**
     * URL the activity was opened for; besides loading it, it decides whether the mouse service is
     * bound, because a video URL skips the cursor.
     */
    String initialUrl = "";
    public MouseService mouseService = null;
    /**
     * Receives the mouse service once binding completes, which happens asynchronously; until
     * onServiceConnected runs, mouseService stays null and every cursor command is dropped.
     */
    private ServiceConnection mouseServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MouseService.LocalBinder myBinder = (MouseService.LocalBinder)binder;
            mouseService = myBinder.getService();
            Log.v("cursor x", Integer.toString(mouseService.cursorX));
            serviceBound = true;
        }

    };

    /**
     * Runs on the Timer's background thread, so it only posts message 1; the clock and icon
     * updates then happen in uiHandler on the thread that created the handler.
     */
    private TimerTask wifiTimerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Created while the activity is being constructed, so it is tied to the main thread's looper
     * and can touch views; getMessageHandler exposes it so other code can post the numbered
     * requests below. Codes 10 and 25 are accepted and ignored.
     */
    public Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Message 1 refreshes the HH:mm clock and the Wi-Fi icon; it arrives once right
                // away from setupListeners and then every 30 seconds from the timer.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                timeText.setText(timeFormat.format(new Date()));
                WifiManager wiFiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                if (!BrowserUtils.isWifiConnected(HomeActivity.this)) {
                    ImageLoader.loadResourceImage(R.drawable.inter, wifiStateImage);
                } else if (wiFiManager != null) {
                    int wifiState = wiFiManager.getWifiState();
                    WifiInfo info = wiFiManager.getConnectionInfo();
                    if (info != null) {
                        int rssi = info.getRssi();

                        // RSSI is in dBm, so values closer to zero are stronger; for example -60
                        // fails the first test, falls in [-70, -50) and shows wifi_high, while
                        // -105 or any positive value reaches the final else.
                        if (rssi <= 0 && rssi >= -50) { // 最强
                            ImageLoader.loadResourceImage(R.drawable.wifi_all, wifiStateImage);

                        } else if (rssi < -50 && rssi >= -70) { // 较强
                            ImageLoader.loadResourceImage(R.drawable.wifi_high, wifiStateImage);

                        } else if (rssi < -70 && rssi >= -80) { // 较弱
                            ImageLoader.loadResourceImage(R.drawable.wifi_mid, wifiStateImage);

                        } else if (rssi < -80 && rssi >= -100) { // 微弱
                            ImageLoader.loadResourceImage(R.drawable.wifi_low, wifiStateImage);
                        } else {
                            ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiStateImage);
                        }
                    }
                }
            } else if (msg.what == 2) {
                // Codes 2, 3 and 4 each show a seven-second bottom toast with its own image, but
                // only while the web view has a page loaded.
                if (webView != null && (webView.getUrl() != null)) {
                    FloatingToast.makeBottomText(getBaseContext(), "", 7*1000, R.drawable.xitongkuang3).show();
                }
            } else if (msg.what == 3) {
                if (webView != null && (webView.getUrl() != null)) {
                    FloatingToast.makeBottomText(getBaseContext(), "", 7*1000, R.drawable.xitongkuang2).show();
                }
            } else if (msg.what == 4) {
                if (webView != null && (webView.getUrl() != null)) {
                    FloatingToast.makeBottomText(getBaseContext(), "", 7*1000, R.drawable.xitongkuang5).show();
                }
            } else if (msg.what == 10) {
            } else if (msg.what == 20) {
                if (webView != null && (webView.getUrl() != null)) {
                    boolean buildDialog = false;
                    if (!buildDialog) {
                        // Codes 20 and 22 both offer full-screen playback of the current video URL
                        // found by the web view; 20's second button also turns off future prompts
                        // through SourceInfoSettings, while 22's second button just closes the
                        // dialog.
                        AlertDialog.Builder b = new AlertDialog.Builder(HomeActivity.this);
                        b.setTitle("检测到网页中含有视频，是否全屏播放？");
                        b.setPositiveButton("全屏播放", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());

                            }
                        });
                        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                            }
                        });

                        b.setNegativeButton("全屏播放，不再提示",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SourceInfoSettings.getInstance().setNoticeInfo(false);
                                        webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());
                                    }
                                });
                        if (!buildDialog) {
                            AlertDialog dialog = b.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                }

            } else if (msg.what == 21) {
                android.widget.Toast toast = android.widget.Toast.makeText(getBaseContext(), "视频获取失败，请关闭网页后重试!",
                        android.widget.Toast.LENGTH_LONG);
                toast.show();
            } else if (msg.what == 22) {
                if (webView != null && (webView.getUrl() != null)) {
                    boolean buildDialog = false;
                    if (!buildDialog) {
                        AlertDialog.Builder b = new AlertDialog.Builder(HomeActivity.this);
                        b.setTitle("检测到网页中含有视频，是否全屏播放？");
                        b.setPositiveButton("全屏播放", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());

                            }
                        });

                        b.setNegativeButton("继续选择", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        if (!buildDialog) {
                            AlertDialog dialog = b.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // Focus is moved to the positive button after show(), because the
                            // buttons only exist once the dialog is shown; this lets a remote's
                            // select key confirm straight away.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setFocusable(true);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
                        }
                    }
                }
            } else if (msg.what == 23) {
                if (webView != null && (webView.getUrl() != null)) {
                    boolean buildDialog = false;
                    if (!buildDialog) {
                        AlertDialog.Builder b = new AlertDialog.Builder(HomeActivity.this);
                        // Code 23 is for trial content: the positive button plays the trial in
                        // full screen and the "login" button only closes the dialog.
                        b.setTitle("当前为试看内容，是否全屏播放？");
                        b.setPositiveButton("全屏试看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webView.wvc.StartPlayer(webView.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());
                            }
                        });
                        b.setNegativeButton("登录账号", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (!buildDialog) {
                            AlertDialog dialog = b.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setFocusable(true);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
                        }
                    }
                }
            } else if (msg.what == 25) {
            } else if (msg.what == 26) {
                android.widget.Toast toast = android.widget.Toast.makeText(getBaseContext(), "本场比赛为收费场次，请先登录……", android.widget.Toast.LENGTH_LONG);
                toast.show();
            }
        }

    };

    /**
     * Runs cursor commands on the main thread: 100 hides the cursor, 101 shows it, and any other
     * value is passed to moveCursorByKey as a key command; messages arriving while no service is
     * bound are dropped.
     */
    private Handler mouseHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mouseService != null) {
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
     * Builds and shows a login dialog, so it must run on the main thread. Saved credentials are
     * pre-filled only when the "autosavelogininfo" preference is "1", and on confirm the entered
     * name and password are injected into the page as JavaScript.
     */
    public Runnable loginDialogTask = new Runnable() {

        @Override
        public void run() {
            final View dialogView =
                    LayoutInflater.from(HomeActivity.this).inflate(R.layout.login_dialog, null);
            final CheckBox cb = (CheckBox) dialogView.findViewById(R.id.checkBox);

            // The checkbox state is restored from the preference first, so the pre-fill below
            // depends only on that stored flag.
            String iscchecked = SettingPrefs.getString(BrowserApp.getInstance().getApplicationContext(), "autosavelogininfo", "0");
            if (iscchecked.equalsIgnoreCase("1")) {
                cb.setChecked(true);
            }
            if (cb.isChecked()) {
                String nma = SettingPrefs.getString(BrowserApp.getInstance().getApplicationContext(), "autologinname", "");
                String password = SettingPrefs.getString(BrowserApp.getInstance().getApplicationContext(), "autologinpassword", "");
                EditText un = (EditText) dialogView.findViewById(R.id.editTextUserName);
                EditText pw = (EditText) dialogView.findViewById(R.id.editTextPassword);
                un.setText(nma);
                pw.setText(password);
            }
            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle(getResources().getString(R.string.LogindialogTitle))
                    .setView(dialogView)
                    .setNegativeButton(getResources().getString(R.string.exitLogin),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    try {
                                        arg0.dismiss();
                                    } catch (Exception e) {

                                    }
                                }

                            })
                    .setPositiveButton(getResources().getString(R.string.autoLogin),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        EditText seText = (EditText) dialogView.findViewById(R.id.editTextUserName);
                                        EditText paText = (EditText) dialogView.findViewById(R.id.editTextPassword);
                                        final String se = seText.getText().toString();
                                        final String pa = paText.getText().toString();
                                        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.checkBox);

                                        // When the box is unchecked only the flag is reset to "0";
                                        // the name and password saved earlier stay in preferences
                                        // but are no longer pre-filled.
                                        if (cb.isChecked()) {
                                            SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autologinname", se);
                                            SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autologinpassword", pa);
                                            SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autosavelogininfo", "1");
                                        } else {
                                            SettingPrefs.putString(BrowserApp.getInstance().getApplicationContext(), "autosavelogininfo", "0");
                                        }
                                        dialog.dismiss();
                                        // The branch is chosen by substring on pageUrl and
                                        // "ssports" is tested first, so a URL containing both
                                        // strings uses the ssports script; a URL with neither
                                        // loads nothing, and a null pageUrl throws into the catch
                                        // below.
                                        if (pageUrl.contains("ssports")) {
                                            webView.load("javascript:" + WebViewExtraInfo.GetSsportsLogin(se, pa), null);
                                        } else if (pageUrl.contains("le")) {
                                            webView.load("javascript:" + WebViewExtraInfo.GetLeVipLogin(se, pa), null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
        }
    };

    /**
     * Shows the image at captchaUrl and sends the typed code into the page as JavaScript, using
     * the same pageUrl substring rule as the login dialog; captchaUrl and pageUrl must be set
     * before it runs.
     */
    public Runnable captchaDialogTask = new Runnable() {
        @Override
        public void run() {
            final View captchaView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.imgcodelayout, null);
            final SimpleDraweeView iv = (SimpleDraweeView) captchaView.findViewById(R.id.imgeCode);
            // The image is fetched from captchaUrl when the dialog is built, so the field must
            // already hold the current captcha address.
            ImageLoader.loadUriImage(captchaUrl, iv);
            new AlertDialog.Builder(HomeActivity.this).setTitle(getResources().getString(R.string.LoginImageCodeTitle)).setView(captchaView)
                    .setNegativeButton(getResources().getString(R.string.exitLogin),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    try {
                                        arg0.dismiss();
                                    } catch (Exception ex) {

                                    }
                                }
                            }).setPositiveButton(getResources().getString(R.string.autoLogin), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                EditText getImaCode = (EditText) captchaView.findViewById(R.id.editTextImageCode);
                                String imageCode = getImaCode.getText().toString();
                                dialog.dismiss();
                                if (pageUrl.contains("ssports")) {
                                    webView.load(
                                            "javascript:" + WebViewExtraInfo.GetSsportsLoginCode(imageCode),
                                            null
                                    );
                                } else if (pageUrl.contains("le")) {
                                    webView.load(
                                            "javascript:" + WebViewExtraInfo.GetLetvLoginCode(imageCode),
                                            null
                                    );
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    };

    //endregion


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The database is opened before the views are bound, because updateBookmarkIcon near the
        // end of this method queries bookmarkDao.
        super.onCreate(savedInstanceState);
        instance = this;
        initDatabase();
        currentUrl = "";
        // A URL saved by onSaveInstanceState takes priority over the intent's "url" extra further
        // down.
        if (savedInstanceState != null) {
            currentUrl = savedInstanceState.getString("currenturl");
            Log.e("url", "onCreate get the savedInstanceState+IntTest=" + currentUrl);
        }
        CrashHandler.getInstance().install(this);
        webType = "iphone";
        UserPrefs.init(this);
        setContentView(R.layout.above_slidingmenu);
        // bindViews must run before setupUrlBar, which attaches listeners to the bookmark button
        // and URL field that bindViews looks up.
        bindViews();
        setupUrlBar();
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initGestureDetector();
        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("url")) {
            initialUrl = (String) (intent.getExtras().get("url"));
        }

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            title = (String) (intent.getExtras().get("title"));
        }

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("webtype")) {
            webType = (String) (intent.getExtras().get("webtype"));
        }

        // Chooses the start page: for example, after a restart with "currenturl" saved as page A
        // and an intent carrying page B, both initialUrl and currentUrl become A; without a saved
        // value both become B.
        if (currentUrl != null && currentUrl.length() > 0) {
            initialUrl = currentUrl;
        } else {
            currentUrl = initialUrl;
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("key")) {
            pageKey = (String) (intent.getExtras().get("key"));
        }

        // The key defaults to the initial URL, so two launches with no "key" extra but different
        // URLs get different keys.
        if (pageKey.length() <= 0) {
            pageKey = initialUrl;
        }

        savedUrl = initialUrl;
        urlEditText.setText(initialUrl);
        urlEditText.setSingleLine();
        // An empty or missing "webtype" extra falls back to "iphone", the same default set near
        // the top of this method.
        if (webType == null || webType.compareToIgnoreCase("") == 0) {
            webType = "iphone";
        }

        videoListInfo = null;
        if (intent != null && intent.getExtras() != null) {
            videoListInfo = (MediaList) intent.getSerializableExtra("VideoListInfo");
        }

        // A data URI on the intent wins over the "url" extra; in every branch one web view is
        // created, and with no URL at all it stays blank.
        if (intent.getData() != null) {
            addWebView(false);
            loadUrl(intent.getDataString());
        } else if (initialUrl != null && initialUrl.length() > 0) {
            addWebView(false);
            loadUrl(initialUrl);
        } else {
            addWebView(false);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any broadcast with action "org.zhibodi.CloseReceiver" finishes this activity through
        // CloseReceiver.
        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter("org.zhibodi.CloseReceiver");
        this.registerReceiver(closeReceiver, filter);

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("changevideo")) {
            Toast.makeText(this, "当前源无法播放，将自动为您切换到下一个源！", Toast.LENGTH_LONG).show();
        }
        updateBookmarkIcon(initialUrl);
        // The cursor service is not bound when the start page is itself a video URL; onResume and
        // onNewIntent apply the same test.
        if (mouseService == null && !WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
            bindMouseService();
        }
        // setupListeners replaces the URL field's focus listener set in setupUrlBar, so only its
        // version, which also restores savedUrl on blur, is active afterwards.
        setupListeners();
    }

    public String getPageKey() {
        return pageKey;
    }

    /**
     * Wires the URL bar and settings button, and starts the clock and Wi-Fi display; the periodic
     * refresh is scheduled only when Wi-Fi is connected at this moment, so otherwise the clock
     * stays at the time set here.
     */
    public void setupListeners() {
        urlEditText.setOnKeyListener(new SearchKeyListener());
        urlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                urlContainer.setBackgroundDrawable(getResources().getDrawable(hasFocus ? R.drawable.zbb_navg_edit_focus : R.drawable.zbb_navg_edit_normal));
                urlFocused = hasFocus;
                if (!hasFocus) {
                    urlEditText.setText(savedUrl);
                }
            }
        });
        ImageView menuSettings = (ImageView) findViewById(R.id.menusetting);
        menuSettings.setOnClickListener(new SettingsClickListener());
        menuSettings.setOnKeyListener(new SettingsKeyListener());

        timeText = (TextView) findViewById(R.id.wifistateText);
        // Shows the time once immediately, because the timer's first refresh comes only after five
        // seconds.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        timeText.setText(timeFormat.format(new Date()));
        wifiStateImage = (SimpleDraweeView) findViewById(R.id.wifistateImage);
        WifiManager wiFiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        boolean isWifiConnected = BrowserUtils.isWifiConnected(this);
        if (!isWifiConnected) {
            ImageLoader.loadResourceImage(R.drawable.inter, wifiStateImage);
        } else {
            if (wiFiManager != null) {
                int wifiState = wiFiManager.getWifiState();
                // The value 3 is WifiManager.WIFI_STATE_ENABLED; this icon is temporary, since the
                // message sent a few lines below replaces it with the signal-strength icon.
                if (wifiState == 3) {
                    ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiStateImage);
                } else {
                    ImageLoader.loadResourceImage(R.drawable.bangzhu, wifiStateImage);
                }
            }
            // First refresh after 5 seconds and then every 30 seconds; scheduling throws if the
            // timer was already cancelled.
            wifiTimer.schedule(wifiTimerTask, 5 * 1000, 30 * 1000);
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Passing -1 makes addWebViewAt append the new page at the end of the flipper.
     */
    public void addWebView(boolean isFromLongPress) {
        addWebViewAt(isFromLongPress, -1);
    }

    /**
     * Inflates a new page container, makes it the shown child of the flipper and points webView,
     * mainContent and fullscreenContent at it, so earlier pages keep their views but lose these
     * references. Any failure is only logged, leaving the old fields unchanged.
     */
    public void addWebViewAt(boolean isFromLongPress, int viewIndex) {
        try {
            RelativeLayout webViewContainer = (RelativeLayout) layoutInflater.inflate(R.layout.webview, viewFlipper, false);

            fullscreenContent = (FrameLayout) webViewContainer.findViewById(R.id.fullscreen_custom_content);
            mainContent = (FrameLayout) webViewContainer.findViewById(R.id.main_content);

            webView = (CustomWebView) webViewContainer.findViewById(R.id.webview);
            fullscreenContent.setFocusable(true);

            synchronized (viewFlipper) {
                // A given index inserts the new page just after that child; for example viewIndex
                // 0 places it at position 1.
                if (viewIndex != -1) {
                    viewFlipper.addView(webViewContainer, viewIndex + 1);
                } else {
                    viewFlipper.addView(webViewContainer);
                }
                // The index is read back after insertion, because the flipper decides the final
                // position, and it is stored in a static field shared with other code.
                currentViewIndex = viewFlipper.indexOfChild(webViewContainer);
                viewFlipper.setDisplayedChild(currentViewIndex);
            }
            // Listeners and the JavaScript bridge are attached only after the view is in the
            // hierarchy; resumeWebView then syncs the progress bar with the new view.
            setupWebView();
            resumeWebView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when a page finishes loading, to resume the view and refresh the progress bar.
     */
    public void onPageLoaded(String url) {
        resumeWebView();
    }

    /**
     * Called when the web view moves to a new URL: shows the progress bar, writes the URL into the
     * bar and refreshes the bookmark icon for it.
     */
    public void onUrlChanged(String url) {
        resumeWebView();
        updateProgressVisibility();
        urlEditText.setText(url);
        updateBookmarkIcon(url);
    }

    /**
     * The bar is shown only when a network is available, so an offline load never shows a progress
     * bar that cannot finish.
     */
    public void updateProgressVisibility() {
        if (progressBar != null && BrowserUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Resumes the current web view and copies its load progress to the progress bar; it requires
     * webView to be set.
     */
    public void resumeWebView() {
        webView.doOnResume();
        progressBar.setProgress(webView.getProgress());
    }

    /**
     * Routes the web view's touches to onTouch for gesture detection and registers JsInterface for
     * page scripts.
     */
    public void setupWebView() {
        webView.setOnTouchListener(this);
        webView.initializeOptions(this);

        // Page scripts reach the bridge under the global name "feedbrack".
        webView.addJavascriptInterface(new JsInterface(this), "feedbrack");
    }

    /**
     * Every touch on the web view goes through the gesture detector, and its result tells the view
     * whether the touch was consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Resumes the web view even when the URL turns out to be empty, then loads only a non-empty
     * URL.
     */
    private void loadUrl(String url) {
        webView.doOnResume();
        if (url == null || url.length() <= 0) {
            return;
        }

        webView.loadUrl(url);
    }

    /**
     * Lets other code post the numbered requests that uiHandler handles.
     */
    public Handler getMessageHandler() {
        return uiHandler;
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureListener());
    }

    /**
     * Handles gestures on the web view; only double tap adds behaviour, and fling keeps the
     * default.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Each double tap zooms the page in one step.
            webView.zoomIn();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    //region VideoInfo
    public void launchPlayer(String url, ParsedVideoInfo parsed) {
        // The VideoInfo object is reused across calls, so fields set earlier, such as title or
        // type, carry over unless they are overwritten below.
        if (videoInfo != null) {
            videoInfo.setUrl(url);
        } else {
            videoInfo = new VideoInfo();
            videoInfo.setUrl(url);
        }

        // A missing title throws here and is caught, leaving the earlier title in place; a blank
        // title is skipped.
        try {
            if (parsed.getTitle().trim().length() > 0) {
                videoInfo.setTitle(parsed.getTitle());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (url.contains("m3u8")) {
            videoInfo.setM3u8(true);
        } else {
            videoInfo.setM3u8(false);
        }

        // The cursor service is released before the player opens, so the cursor does not stay over
        // the video.
        if(mouseService != null) {
            unbindMouseService();
        }
        // For parsed sources an existing list is updated with the newly found video info, while
        // for direct sources an existing list is kept as is; only a new list is reported to
        // Analytics.
        if (parsed.isDirect() == false) {
            try {
                // update and init both read the video info held by the web view, so that info must
                // be filled before this call.
                if (videoListInfo != null) {
                    videoListInfo.update(webView.wvc.getCv().GetVideoInfo().GetVideoInfo(), url, pageKey, null);

                    title = videoListInfo.getTitle();

                } else {
                    videoListInfo = new MediaList();
                    videoListInfo.init(url, pageKey, referer, webView.wvc.getCv().GetVideoInfo().GetVideoInfo());
                    title = videoListInfo.getTitle();
                    Analytics.recordPlatMatch(title);
                    Analytics.onEvent(BrowserApp.getInstance().getApplicationContext(), "macth_info", title, "1");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // A direct source only builds a list when none exists yet, and the title is taken from
            // that list.
            if (videoListInfo == null) {
                videoListInfo = new MediaList();
                videoListInfo.init(url, pageKey, referer, webView.wvc.getCv().GetVideoInfo().GetVideoInfo());
                title = videoListInfo.getTitle();
                Analytics.recordPlatMatch(title);
                Analytics.onEvent(BrowserApp.getInstance().getApplicationContext(), "macth_info", title, "1");
            }
        }
        // The player receives the whole source list through VideoInfo, so it can switch sources on
        // its own.
        videoInfo.setMediaList(videoListInfo);

        // For "android" pages the referer is used as the title; otherwise the page title is used,
        // with the "视频" suffix added only when the source was not parsed.
        if (webType.equalsIgnoreCase("android")) {
            videoInfo.setTitle(referer);
        } else {
            videoInfo.setTitle(title + (parsed.isParsed() ? "" : "视频"));
        }

        // For "android" pages the key is the text now in the URL bar instead of pageKey.
        if (webType.equalsIgnoreCase("android")) {
            videoInfo.setKey(urlEditText.getText().toString());
        } else {
            videoInfo.setKey(pageKey);
        }

        Intent player = null;
        // The user's default player and the URL decide the type: 1 starts SystemPlayer, 2 starts
        // CustomVideoPlayer and any other value starts nothing.
        int defaultPlayer = PlayerLauncher.getInstance().getDefaultPlayer(this);
        int _PlayerType = PlayerLauncher.getInstance().resolvePlayerType(url, defaultPlayer);
        Log.i(TAG, "--------GetDefault--------" + _PlayerType);
        // Both player branches mark "android" pages as type 1 before the VideoInfo is packed into
        // the intent.
        if (_PlayerType == 1) {
            player = new Intent(this, SystemPlayer.class);
            Bundle mBundle = new Bundle();
            if (webType.equalsIgnoreCase("android")) {
                videoInfo.setType(1);
            }
            mBundle.putSerializable("VideoInfo", videoInfo);
            player.putExtras(mBundle);

            Logger.info(TAG, "startActivity");
            CrashHandler.addLog("启动SystemPlayer");
        } else if (_PlayerType == 2) {
            player = new Intent(this, CustomVideoPlayer.class);
            Bundle mBundle = new Bundle();
            if (webType.equalsIgnoreCase("android")) {
                videoInfo.setType(1);
            }
            mBundle.putSerializable("VideoInfo", videoInfo);
            player.putExtras(mBundle);

            Logger.info(TAG, "startActivity");
            CrashHandler.addLog("启动CustomPlayer");
        } else {
            player = null;
        }

        // The web view's video info is reset whether or not a player starts, so a later detection
        // starts from an empty state.
        webView.wvc.getCv().GetVideoInfo().Init();

        // mouseService was already set to null by the unbind near the top of this method, so this
        // second check only matters if the service reconnected in between.
        if (player != null) {
            if(mouseService != null) {
                unbindMouseService();
            }
            try {
                // Waits half a second on the calling thread before opening the player.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startActivity(player);

        }

    }
    //endregion

    //region Key Event Handling
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys not handled below are passed to the normal dispatch, which updates this result.
        boolean ret = true;
        // Releasing Enter while the URL bar has focus goes through normal dispatch, so
        // SearchKeyListener can submit the bar's text.
        if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && urlFocused) {
            ret = super.dispatchKeyEvent(event);
        }
        else {
            // Menu, Enter, select and the four arrows (codes 19 to 22) are taken over for the
            // cursor; every key in this group except Menu is consumed here.
            if(event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER|| (event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_RIGHT && event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP)) {
                // key code minus 18 is the cursor command sent to the mouse service
                if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Message msg = new Message();
                    // KEYCODE_ENTER is 66, so this sends 48 to moveCursorByKey on release.
                    msg.what = event.getKeyCode() - 18;
                    mouseHandler.sendMessage(msg);
                }
                else if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    Message msg = new Message();
                    // Releasing the select key sends 48, the same command as releasing Enter.
                    msg.what = 48;
                    mouseHandler.sendMessage(msg);
                }
                else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // Arrows map to 1 to 4 (up 19 becomes 1). For example, up while focusedIndex
                    // is 2, down at 1, left at 3 or right at 4 returns focus to the web view and
                    // lets the key travel normally instead of moving the cursor.
                    if(((event.getKeyCode() - 18) == 1 && getFocusedIndex() == 2) || ((event.getKeyCode() - 18) == 2 && getFocusedIndex() == 1) ||
                            ((event.getKeyCode() - 18) == 3 && getFocusedIndex() == 3) || ((event.getKeyCode() - 18) == 4 && getFocusedIndex() == 4)){
                        webView.requestFocus();
                        return  super.dispatchKeyEvent(event);
                    }
                    Message msg = new Message();
                    msg.what = event.getKeyCode() - 18;
                    mouseHandler.sendMessage(msg);
                }
                // Menu is not consumed here, so its release can still reach the source-dialog
                // branch below.
                if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
                    return true;
                }
            }
            // Releasing Menu or left Ctrl finds the current URL in the source list and opens the
            // source dialog.
            if(event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
                videoIndex = findVideoIndex(currentUrl);
                showSourceDialog();
            }
            else {
                ret = super.dispatchKeyEvent(event);
            }
        }
        return ret;
    }

    //endregion

    //region Wifi Mouse Service
    private void bindMouseService() {
        Log.v("service", "start service");
        // The intent carries the extra "homeactivitytype" with value "high" for the service.
        Intent mouseServiceIntent = new Intent(HomeActivity.this, MouseService.class);
        mouseServiceIntent.putExtra("homeactivitytype", "high");
        try {
            bindService(mouseServiceIntent, mouseServiceConnection, Context.BIND_AUTO_CREATE);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The service is started as well as bound, so it keeps running after unbinding until
        // unbindMouseService stops it.
        startService(mouseServiceIntent);
    }

    /**
     * Hides the cursor, unbinds and stops the service, then clears mouseService; it requires
     * mouseService to be non-null, which every caller checks first.
     */
    public void unbindMouseService() {
        // The cursor is hidden while the service can still be reached, before the binding is
        // dropped.
        mouseService.hideCursor();
        try {
            unbindService(mouseServiceConnection);
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        Intent mouseServiceIntent = new Intent(HomeActivity.this,MouseService.class);
        // stopService is needed because bindMouseService also started the service.
        stopService(mouseServiceIntent);
        mouseService = null;
    }
    //endregion

    //region Activity Lifecycle
    @Override
    protected  void onStart() {
        super.onStart();
        // Shows the cursor again when the activity becomes visible, if a service is still bound.
        if(mouseService != null) {
            Message msg = new Message();
            msg.what = 101;
            mouseHandler.sendMessage(msg);
        }
        Log.v("HomeActivity", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the cursor when the activity leaves the screen, if a service is still bound.
        if(mouseService != null) {
            Message msg = new Message();
            msg.what = 100;
            mouseHandler.sendMessage(msg);
        }
        Log.v("HomeActivity", "onStop()");
    }

    @Override
    protected void onDestroy() {
        // Cleanup failures are only logged; clearing both handlers stops queued cursor and refresh
        // messages from reaching a destroyed activity.
        try {
            super.onDestroy();
            if(mouseService != null) {
                unbindMouseService();
            }
            Log.v("HomeActivity",  "onDestroy()");
            webView.setVisibility(View.GONE);
            cancelWifiTimer();
            mouseHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacksAndMessages(null);

            webView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block ends the whole app process even if cleanup above threw.
            BrowserUtils.killProcess();
        }

    }

    /**
     * Stops the refresh timer for good; the timer field becomes null while the task only gets
     * cancelled.
     */
    private void cancelWifiTimer() {
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
        if (wifiTimerTask != null) {
            wifiTimerTask.cancel();
        }
    }

    @Override
    protected void onResume() {
        // Forces landscape on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Only "iphone" pages resume the view here; "android" pages reload currentUrl below
        // instead.
        if (webType.equalsIgnoreCase("iphone")) {
            webView.doOnResume();
        }
        MobclickAgent.onResume(this);
        // The service unbound in onPause is bound again, except for video start URLs.
        if(mouseService == null && !WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
            bindMouseService();
        }
        super.onResume();
        // For "android" pages the current URL is reloaded on each resume, so returning from the
        // player starts that page over.
        if (webType.equalsIgnoreCase("android")) {
            if (currentUrl != null && currentUrl.length() > 0) {
                loadUrl(currentUrl);
            }
        }

        Log.v("HomeActivity", "onResume()");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Pauses the page and drops the cursor service so it is not active while another activity,
        // such as a player, is in front.
        webView.doOnPause();

        if(mouseService != null) {
            unbindMouseService();
        }
        super.onPause();
        Log.v("HomeActivity", "onPause()");
    }

    /**
     * Passes activity results to the web view, for example from pickers opened by the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Reloads the existing web view for a new request instead of adding another page; nothing
     * happens if no web view exists yet.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (webView != null) {
            webView.onNewIntent(intent);
            // Extras are optional: a missing "url", "title", "webtype" or "key" keeps the value
            // from the previous request.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("url")) {
                initialUrl = (String) (intent.getExtras().get("url"));
            }

            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
                title = (String) (intent.getExtras().get("title"));
            }

            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("webtype")) {
                webType = (String) (intent.getExtras().get("webtype"));
            }

            // Unlike onCreate, no saved URL is considered; currentUrl always follows the new
            // initial URL.
            currentUrl = initialUrl;

            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("key")) {
                pageKey = (String) (intent.getExtras().get("key"));
            }

            // A non-empty key from an earlier intent is kept when the new intent has no "key"
            // extra.
            if (pageKey.length() <= 0) {
                pageKey = initialUrl;
            }

            savedUrl = initialUrl;
            urlEditText.setText(initialUrl);
            urlEditText.setSingleLine();
            if (webType == null || webType.compareToIgnoreCase("") == 0)
                webType = "iphone";

            videoListInfo = null;
            if (intent != null && intent.getExtras() != null) {
                videoListInfo = (MediaList) intent.getSerializableExtra("VideoListInfo");
            }

            // The video-found flag is cleared before loading, so the new page can report its video
            // again.
            if (intent.getData() != null) {
                webView.GetVideoInfo().setHasGetVideoUrl(false);
                loadUrl(intent.getDataString());
            } else if (initialUrl != null && initialUrl.length() > 0) {
                webView.GetVideoInfo().setHasGetVideoUrl(false);
                loadUrl(initialUrl);
            }

            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("changevideo")) {
                Toast.makeText(this, "当前源无法播放，将自动为您切换到下一个源！", Toast.LENGTH_LONG).show();
            }
            // Binds the cursor service again unless the new URL is a video URL.
            if(mouseService == null && !WebViewExtraInfo.CheckIsVideoUrl(initialUrl)) {
                bindMouseService();
            }

        }
    }

    /**
     * Marks the web view's video info as closed and clears the static instance before the activity
     * finishes.
     */
    @Override
    public void finish() {
        webView.wvc.getCv().GetVideoInfo().SetWebClosed(true);
        instance = null;
        super.finish();
    }
    //endregion

    //region Save Instance
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The URL is read from the web view, so a page reached by navigation inside the web view
        // is the one restored.
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }

        // currentUrl is also updated, so onResume reloads the page actually shown for "android"
        // pages.
        outState.putString("currenturl", webView.getUrl());
        currentUrl = webView.getUrl();
        Log.e("url", "onSaveInstanceState" + webView.getUrl());

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores currentUrl only; the page itself is reloaded through onCreate or onResume.
        super.onRestoreInstanceState(savedInstanceState);
        currentUrl = savedInstanceState.getString("currenturl");
        Log.e("focus", "onRestoreInstanceState+IntTest=" + (webView.getUrl()));
    }
    //endregion

    //region onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than Back keeps the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the web view's history while it has earlier entries; with no
            // history the default handling runs.
            if (webView != null && webView.getNavigationHistory().canGoBack()) {
                if (webView.getUrl().contains("le.com") || webView.getUrl().contains("letv.com")
                        || webView.getUrl().contains("lesports.com")) {
                    HomeActivity.this.finish();
                    return true;
                } else {
                    webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                }
            } else {
                // With no history left, the default Back handling runs and usually finishes the
                // activity.
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    //endregion

    public void onPlaybackEvent(String action, String status) {
    }

    /**
     * Registered in onCreate with the "org.zhibodi.CloseReceiver" action.
     */
    private CloseReceiver closeReceiver;
    /**
     * Submits the URL bar on release of Enter or select; returning false lets the field handle the
     * key as well.
     */
    private class SearchKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    String searchUrl = urlEditText.getText().toString();
                    Log.e("clserror", searchUrl);

                    // The typed text sets the web view's client headers first, then is turned into
                    // a loadable URL or search request by WebUtils.
                    webView.SetClientHeaderInfo(searchUrl);
                    loadUrl(WebUtils.SearchRequestString(searchUrl));
                }
            }
            return false;
        }

    }

    /**
     * Opens the settings screen when Enter or select is released on the settings icon.
     */
    private class SettingsKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    Intent intent = new Intent(HomeActivity.this, Cls_Settings.class);
                    startActivity(intent);
                }
            }
            return false;
        }

    }

    /**
     * Opens the settings screen when the settings icon is clicked.
     */
    private class SettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(HomeActivity.this, Cls_Settings.class);
            startActivity(intent);
        }

    }


    /**
     * Finishes the activity on any broadcast it receives; which broadcasts arrive depends on the
     * filter used when it is registered.
     */
    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.finish();
        }
    }

    //region SourceDialog
    private int videoIndex = 0;


    /**
     * Returns the position of the first source whose url equals the given one; 0 is returned both
     * for a match at 0 and for no match or an empty list, so the dialog then highlights the first
     * source.
     */
    private int findVideoIndex(String _url) {
        if (videoListInfo == null || videoListInfo.getItems() == null
                || videoListInfo.getItems().size() <= 0) {
            return 0;
        }

        for (int i = 0; i < videoListInfo.getItems().size(); ++i) {
            if (videoListInfo.getItems().get(i).url.equals(_url)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Removes any earlier "dialog" fragment before adding the new one, so only one source dialog
     * exists at a time.
     */
    void showSourceDialog() {
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The bookmark and cursor flags tell the dialog the current state of the URL in the bar
        // and of the cursor.
        boolean hasBookmark = findBookmark(urlEditText.getText().toString()) == null ? false : true;
        SourceDialog sourceDialog = SourceDialog.newInstance(videoListInfo, videoIndex, hasBookmark,
                mouseService != null && mouseService.isVisible());
        sourceDialog.show(ft, "dialog");
    }

    /**
     * Dismisses the dialog found under the "dialog" tag; with none showing, nothing happens.
     */
    public void dismissSourceDialog() {
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            SourceDialog sourceDialog = (SourceDialog) prev;
            sourceDialog.dismiss();
        }
        ft.addToBackStack(null);
    }

    /**
     * The position is checked against the list size first, so an out-of-range choice leaves the
     * page and the dialog unchanged.
     */
    @Override
    public void onSourceSelected(int position) {
        if(position >= 0 && position < videoListInfo.getItems().size()) {
            currentUrl =  videoListInfo.getItems().get(position).url;
            if (currentUrl != null && !currentUrl.equals("")) {
                // Only web addresses load in the web view; any other address is handed to
                // AppLauncher.openUrl.
                if (currentUrl.contains("http://") || currentUrl.contains("https://")) {
                    webView.GetVideoInfo().Init();
                    webView.GetVideoInfo().setHasGetVideoUrl(false);
                    webView.loadUrl(currentUrl);
                    // History is cleared after starting the load, so Back does not return to the
                    // previous source.
                    webView.getNavigationHistory().clear();
                    urlEditText.setText(currentUrl);
                } else {
                    // An empty or null source url does nothing, but the dialog is still dismissed
                    // below.
                    AppLauncher.openUrl(this, currentUrl);
                }
            }
            dismissSourceDialog();
        }
    }

    /**
     * The flag matches the cursor-visible value passed in showSourceDialog: true hides the cursor
     * and marks it invisible, false shows it; with no bound service only the dialog is closed.
     */
    @Override
    public void onMouseToggled(boolean status) {
        dismissSourceDialog();
        if (mouseService == null) {
            return;
        }
        if(status) {
            mouseService.hideCursor();
            mouseService.setVisible(false);
        } else {
            mouseService.showCursor();
            mouseService.setVisible(true);
        }
    }
    //endregion

    //region Bookmarks
    private ImageView addBookmarkButton;
    private RelativeLayout urlContainer;
    /**
     * Set in initDatabase during onCreate; every bookmark method needs it.
     */
    private BookmarkDao bookmarkDao;

    /**
     * Opens the "zhibododi" database for writing through greenDAO and keeps a Bookmark DAO from a
     * new session.
     */
    private void initDatabase() {
        BookmarkDaoMaster.DevOpenHelper helper = new BookmarkDaoMaster.DevOpenHelper(this, "zhibododi", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        BookmarkDaoMaster daoMaster = new BookmarkDaoMaster(db);
        bookmarkDao = daoMaster.newSession().getBookmarkDao();
    }

    /**
     * At most 100 bookmarks are kept, counted by loading every row: with 99 stored the insert
     * runs, with 100 a toast asks the user to delete some first.
     */
    private void addBookmark(Bookmark bookmark) {
        if (bookmark != null) {
            if (bookmarkDao.queryBuilder().list().size() < 100) {
                bookmarkDao.insert(bookmark);
            } else {
                Toast.makeText(this, "请删除一些，再添加", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the first bookmark whose URL column matches exactly, or null; a null url is written
     * into the condition as the text null.
     */
    private Bookmark findBookmark(String url) {
        // quotes are doubled so the URL stays inside the SQL string literal
        String escapedUrl = url == null ? null : url.replace("'", "''");
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder().where(new WhereCondition.StringCondition("URL = '" + escapedUrl + "'")).list();
        if (bookmarks.size() > 0) {
            return bookmarks.get(0);
        }
        return null;
    }

    /**
     * Highlights the URL container while the URL field or bookmark button has focus, and makes the
     * bookmark button toggle the URL in the bar.
     */
    private void setupUrlBar() {
        // This focus listener is replaced later in onCreate by the one in setupListeners.
        urlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_focus));
                } else {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_normal));
                }
            }
        });
        addBookmarkButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_focus));
                } else {
                    urlContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zbb_navg_edit_normal));
                }
            }
        });
        // A click removes the bookmark if the URL in the bar is stored, and adds it otherwise.
        addBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bookmark bookmark = findBookmark(urlEditText.getText().toString());
                if (bookmark == null) {
                    saveBookmark(urlEditText.getText().toString());
                } else {
                    removeBookmark(bookmark);
                }
            }
        });
    }

    /**
     * Looks up the views that other setup steps use; it must run after setContentView.
     */
    private void bindViews() {
        urlContainer = (RelativeLayout) findViewById(R.id.rl_url_container);
        addBookmarkButton = (ImageView) findViewById(R.id.iv_browser_url_add);
        viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
        progressBar = (ProgressBar) findViewById(R.id.WebViewProgress);

        urlEditText = (EditText) findViewById(R.id.urlText);
        urlEditText.setText("");
    }

    /**
     * The icon switches to bookmarked after the add attempt, whether or not the 100-bookmark limit
     * let the insert happen.
     */
    private void saveBookmark(String url) {
        Bookmark bookmark = new Bookmark(null, null, url, 0);
        addBookmark(bookmark);
        showBookmarkedIcon();
    }

    /**
     * Deletes the given row and shows the unbookmarked icon.
     */
    private void removeBookmark(Bookmark bookmark) {
        bookmarkDao.delete(bookmark);
        showUnbookmarkedIcon();
    }

    private void showBookmarkedIcon() {
        addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.scdj));
    }

    private void showUnbookmarkedIcon() {
        addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.sc));
    }

    /**
     * sc is the unbookmarked icon and scdj the bookmarked one, matching showUnbookmarkedIcon and
     * showBookmarkedIcon.
     */
    public void updateBookmarkIcon(String url) {
        if (findBookmark(url) == null) {
            addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.sc));
        } else {
            addBookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.scdj));
        }
    }

    /**
     * Same toggle as the bookmark button, driven from the source dialog: true removes the bookmark
     * for the URL in the bar, false adds it.
     */
    @Override
    public void onBookmarkToggled(boolean status) {
        dismissSourceDialog();
        // The icon is switched before the lookup, so it shows unbookmarked even when no row
        // matched.
        if (status) {
            showUnbookmarkedIcon();
            Bookmark bookmark = findBookmark(urlEditText.getText().toString());
            if (bookmark != null) {
                bookmarkDao.delete(bookmark);
            }
        } else {
            // The limit is checked here as well as in addBookmark; when the limit is reached only
            // the toast appears and the icon stays unchanged.
            if (bookmarkDao.queryBuilder().list().size() < 100) {
                saveBookmark(urlEditText.getText().toString());
            } else {
                Toast.makeText(this, "请删除一些，再添加", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //endregion
}
