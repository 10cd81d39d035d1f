package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.HttpFetcher;
import com.open.tv_widget.crypto.KeyUtils;
import com.open.tv_widget.update.UpdateChecker;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_Sroller;
import com.open.tv_widget3.compoment.TVGridView;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.config.ScreenScaler;
import com.open.tv_widget3.config.ViewMarginHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.GeTuiPush.PushManager;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.sendData.MyAct;
import tg.zhibodi.browser.sendData.UdpServer;
import tg.zhibodi.browser.ui.MainActivityPackage.MainDetailCateGrid;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ChangeMainData;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.CustomObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MainObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreItemObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.UpDataInfo;
import tg.zhibodi.browser.ui.MainActivityPackage.MainPageController;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.jsonhandler.ByteArrayJsonHandler;
import tg.zhibodi.browser.ui.newactivity.bookmark.BookmarksActivity;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser.utils.http.ApiClient;
import tg.zhibodi.browser2.R;

/**
 * Home activity built on BaseActivity; screenWidth and screenHeight, used below without being
 * declared here, come from that superclass, and onFileLoaded and onBytesLoaded override its
 * data-loaded callbacks.
 */
public class ClsZbd_Main2Activity extends BaseActivity
{
    /**
     * Set to this activity in onCreate; initButtons casts it back to Activity for ScreenScaler,
     * and the layout and grid helpers receive it.
     */
    private Context context = null;
    /**
     * Holds the whole main page and, when shown, the guide overlay; it is looked up in onCreate
     * and again in the byte-array build path.
     */
    private BaseTVPagerViewFrame_Sroller scrollerFrame = null;
    /**
     * Stays null until a flag-0 payload builds the page; onWindowFocusChanged, the focus listener
     * and both refresh paths dereference it.
     */
    private MainPageController mainController = null;
    /**
     * Grid of extra items, created together with mainController; its focusIds list tells the focus
     * listener which views belong to the scrolling area.
     */
    private MainDetailCateGrid mainAdapter = null;

    /**
     * Filled by initButtons in the order input box, bookmarks, search, and handed to
     * mainController.init, so initButtons must run before initMainViews.
     */
    private ArrayList<View> focusViews = new ArrayList<View>();

    private Dialog disclaimerDialog;
    ScreenScaler screenAdapter;

    private SimpleDraweeView wifiImageView;
    private TextView wifiTimeView;
    /**
     * Scheduled once in updateWifiStatus with wifiTask; cancelTimers cancels it and sets it to
     * null so that a repeated cancel is skipped.
     */
    private Timer wifiTimer = new Timer();
    private MainObject mainObject;
    private List<UpDataInfo> upDataInfos;
    private List<MoreItemObject> moreItems;
    /**
     * Set only in showGuide, at the moment the full-screen guide image is added to scrollerFrame.
     */
    public boolean guideShown = false;
    public SimpleDraweeView guideView = null;

    /**
     * True until onWindowFocusChanged first finds a built controller. While true, loadUpdateData
     * may send the initial request, onResume sends no refresh, and the focus listeners only record
     * the focused view.
     */
    private boolean firstLaunch = true;

    /**
     * Taken from the updateKey launch extra and passed to both the initial and the resume
     * requests; it stays empty when the extra is absent.
     */
    private String updateKey = "";
    private String exitUrl = "";
    private String appUrl = "";
    /**
     * Default 1 holds only when the launch intent has no extras at all; with extras but no
     * openExitDlg key, onCreate sets it to 0, which makes the back key fall through to the
     * double-press exit.
     */
    private int exitDlgMode = 1;
    /**
     * Loaded from the saved "currentfocus" value, which is 1 or -1; it is reset to 0 when the
     * first item takes focus.
     */
    private int currentFocus = 0;
    /**
     * Last view that gained focus, as recorded by the global focus listener; a non-null value
     * tells onWindowFocusChanged that focus was lost and should be restored.
     */
    private View focusedView = null;
    /**
     * "1" when the launch extra says so; both onCreate and handleAdIntent then require it before
     * they start MyAct.
     */
    private String mbVerification = "0";
    public ClsZbd_Main2Activity activity;

    /**
     * Wraps showCopyright so the first-run dialogs can be posted to a handler or view rather than
     * called directly.
     */
    Runnable copyrightRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showCopyright();
        }
    };

    /**
     * Created at most once per activity instance; the null check in showCopyright stops the notice
     * dialog from stacking.
     */
    private Dialog copyrightDialog = null;


    /**
     * Runs on the Timer's own thread, so it touches no views itself and only posts message 1 to
     * wifiHandler.
     */
    private TimerTask wifiTask = new TimerTask()
    {
        @Override
        public void run()
        {
            Log.e("wifirun", "wifi_test");
            Message msg = new Message();
            msg.what = 1;
            wifiHandler.sendMessage(msg);
        }
    };

    public BaseTVPagerViewFrame_Sroller getScrollerFrame() {
        return scrollerFrame;
    }

    /**
     * Created during construction on the main thread, so its messages run there. Message 1
     * refreshes the clock and the wifi icon; message 100 shows a dialog with the feedback code
     * carried in msg.obj.
     */
    public Handler wifiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                Log.e("wifichange", "wifi_test");
                // 24-hour hours and minutes, for example 21:05.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                wifiTimeView.setText(str);

                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // Without a wifi connection the wired-network icon is shown, and the signal level
                // is not read at all.
                if (!BrowserUtils.isWifiConnected(ClsZbd_Main2Activity.this))
                {
                    ImageLoader.loadResourceImage(R.drawable.inter, wifiImageView);
                }
                else if (wifi != null)
                {
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    if (wifiInfo != null)
                    {
                        // RSSI in dBm is bucketed: 0 to -50 full, -51 to -70 high, -71 to -80 mid,
                        // -81 to -100 low, and anything else, positive or below -100, the disabled
                        // icon. For example -65 fails the first test and passes the second, so
                        // wifi_high is loaded.
                        int strength = wifiInfo.getRssi();
                        if (strength <= 0 && strength >= -50)
                        {
                            ImageLoader.loadResourceImage(R.drawable.wifi_all, wifiImageView);
                        }
                        else if (strength < -50 && strength >= -70)
                        {
                            ImageLoader.loadResourceImage(R.drawable.wifi_high, wifiImageView);
                        }
                        else if (strength < -70 && strength >= -80)
                        {
                            ImageLoader.loadResourceImage(R.drawable.wifi_mid, wifiImageView);
                        }
                        else if (strength < -80 && strength >= -100)
                        {
                            ImageLoader.loadResourceImage(R.drawable.wifi_low, wifiImageView);
                        }
                        else
                        {
                            ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiImageView);
                        }
                    }
                }
            }
            else if (msg.what == 100)
            {
                // msg.obj must be non-null; its text is placed into the dialog title along with a
                // contact line.
                final String userFeedbackCode = msg.obj.toString();
                AlertDialog.Builder builder1=new AlertDialog.Builder(ClsZbd_Main2Activity.this);
                builder1.setTitle("你的信息反馈码："+userFeedbackCode+",  可加Q群:100000001 反馈问题。");
                builder1.setNegativeButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert1 = null;
                if (alert1 == null)
                {
                    alert1 = builder1.create();
                    // Touches outside the dialog do not close it; only the button dismisses it.
                    alert1.setCanceledOnTouchOutside(false);
                    alert1.show();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Public self-reference, kept so that code holding this field can reach the activity.
        activity = this;

        if ("default".compareToIgnoreCase("pq") != 0) {

            PushManager.register(activity);
        }
        setContentView(R.layout.activity_cls_zbd__main2);
        scrollerFrame = (BaseTVPagerViewFrame_Sroller) findViewById(R.id.srollerFrame);
        // The full-screen background is decoded at the screen size only when mainProcess is false.
        if (!BrowserApp.getInstance().mainProcess)
        {
            SimpleDraweeView backgroundView = (SimpleDraweeView) findViewById(R.id.backgroundid);
            ImageLoader.loadResourceResized(R.drawable.ui2_mainbj, screenWidth, screenHeight, backgroundView);
        }
        context = this;
        final SimpleDateFormat sdfInput = new SimpleDateFormat("yyyyMMdd");
        final int YmdHdate = Integer.parseInt(sdfInput.format(new Date()));
        SharedPreferences pre = getSharedPreferences("test1", 0);
        final boolean yuzhi = pre.getBoolean("isinit", false);
        final int lastdata = pre.getInt("date", 0);

        final Boolean Expire = false;
        // Shows the screen resolution the layout will be scaled to.
        Toast.makeText(ClsZbd_Main2Activity.this, "当前电视分辨率：" + screenWidth + " * " + screenHeight, Toast.LENGTH_SHORT).show();
        boolean zhengchang;
        // A saved state means the activity is being recreated rather than freshly launched. The
        // start then counts as normal only if the "qd" value in the "qidong211" preferences is
        // "1"; a fresh launch always counts as normal.
        if (savedInstanceState != null)
        {
            System.out.println("非正常启动！");
            currentFocus = savedInstanceState.getInt("currentfocus");
            zhengchang = false;
            SharedPreferences getSharedPreferences = getSharedPreferences("qidong211", 0);
            String string = getSharedPreferences.getString("qd", "0");
            System.out.println("取到非正常数据：" + string);
            if (string.equals("1"))
            {
                zhengchang = true;
            }
        }
        else
        {
            System.out.println("正常启动啊！");
            zhengchang = true;
        }
        // The initial data request is guarded so that an OutOfMemoryError while building it does
        // not abort onCreate; a GC is requested and startup continues.
        try
        {
            loadUpdateData();
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            System.gc();
        }

        // The launch extras decide the ad page, the bind page, and the exit behaviour of the back
        // key.
        Intent intent = getIntent();
        if (null != intent && intent.getExtras() != null)
        {
            if (intent.getExtras().containsKey("mbVerification"))
            {
                mbVerification = intent.getExtras().get("mbVerification").toString();
                if (mbVerification.equals("1"))
                {
                    // MyAct starts only on a normal start, and it is handed the openAdUrl extra
                    // when that extra exists.
                    if (zhengchang) {
                        Intent myIntent = new Intent(context, MyAct.class);
                        if (intent.getExtras().containsKey("openAdUrl")) {
                            myIntent.putExtra("openAdUrl", intent.getExtras().getString("openAdUrl"));
                        }
                        context.startActivity(myIntent);
                    }
                }
            }
            // links starting with "wxtp" open the bind page
            if (intent.getExtras().containsKey("openAdUrl")
                    && (!intent.getExtras().containsKey("openAdUrl_type")
                    || !intent.getExtras().get("openAdUrl_type").toString().equalsIgnoreCase("dangbei"))
                    && intent.getExtras().get("openAdUrl").toString().startsWith("wxtp")) {
                // Reached only when openAdUrl exists, openAdUrl_type is either absent or differs
                // (ignoring case) from the excluded type, and the URL starts with the prefix; the
                // title and url extras sent are fixed values, not parts of the link.
                Intent intent1 = new Intent(context, PushBindActivity.class);
                intent1.putExtra("title", "baidu");
                intent1.putExtra("url", "11");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
            if(intent.getExtras().containsKey("exitUrl"))
            {
                exitUrl = intent.getExtras().get("exitUrl").toString();
            }
            if(intent.getExtras().containsKey("appUrl"))
            {
                appUrl = intent.getExtras().get("appUrl").toString();
            }
            // getInt reads the dialog mode, and onKeyDown compares it with 1.
            if (intent.getExtras().containsKey("openExitDlg"))
            {
                exitDlgMode = intent.getExtras().getInt("openExitDlg");
            }
            else
            {
                exitDlgMode = 0;
            }
        }
        // The UdpServer service is started on every creation of this activity, whatever the extras
        // are.
        Intent bfintent = new Intent(BrowserApp.getInstance().getApplicationContext(), UdpServer.class);
        startService(bfintent);
        return;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState == null)
        {
            outState = new Bundle();
        }
        // Saves 1 while the controller is scrolling and -1 otherwise, including when no page has
        // been built yet; onCreate and onRestoreInstanceState read the value back into
        // currentFocus.
        int pagePosition = -1;
        if (mainController != null && mainController.scrolling)
        {
            pagePosition = 1;
        }
        if (outState != null)
        {
            outState.putInt("currentfocus", pagePosition);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is missing.
        currentFocus = savedInstanceState.getInt("currentfocus");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // On every resume after the first focus, the data is requested again with flag 1, so
            // the callbacks reload the existing controllers instead of building a new page. Any
            // exception thrown while the request is set up is swallowed.
            if(!firstLaunch)
            {
                com.loopj.android.http.RequestParams pa = new com.loopj.android.http.RequestParams();
                pa.setContentEncoding("gbk");
                pa.put("type", "0");
                pa.put("zp", "1");
                BaseJsonHandler.appendCacheParams(this, "u2/getdata.ashx", pa);
                ApiClient.get("u2/getdata.ashx", pa, new ByteArrayJsonHandler(this, updateKey, 86400, 1));
            } } catch (Exception e) {
        }
    }


    /**
     * Called from onNewIntent with the new intent. It applies the same "qd" preference test as
     * onCreate and also requires mbVerification to be "1", then forwards openAdUrl to MyAct when
     * the new intent carries it.
     */
    private void handleAdIntent(Intent intent)
    {
        SharedPreferences getSharedPreferences = getSharedPreferences("qidong211", 0);
        String string = getSharedPreferences.getString("qd", "0");
        System.out.println("取到非正常数据：" + string);
        if (string.equals("1") && mbVerification.equals("1"))
        {
            Intent myIntent = new Intent(context, MyAct.class);
            if (intent.getExtras() != null && intent.getExtras().containsKey("openAdUrl"))
            {
                myIntent.putExtra("openAdUrl", intent.getExtras().getString("openAdUrl"));
            }
            context.startActivity(myIntent);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change after the page exists focuses the first item and clears
        // firstLaunch, which turns on the resume refresh and the focus-driven scrolling. If the
        // data has not arrived yet, mainController is null and firstLaunch stays true for a later
        // event.
        if (firstLaunch && mainController != null)
        {
            mainController.focusFirstItem();
            currentFocus = 0;
            firstLaunch = false;
        }
        else
        {
            // Later on, if nothing in the window has focus but a view had focus before, focus goes
            // back to the scroller: to the first item while the controller is scrolling, otherwise
            // to the adapter's own reset position. focusedView is set only by the listener
            // registered during the page build, so the controllers already exist here.
            View v = ((Activity) context).getWindow().getDecorView().findFocus();
            if (v == null && focusedView != null)
            {
                scrollerFrame.requestFocus();
                if (mainController.scrolling)
                {
                    mainController.focusFirstItem();
                }
                else
                {
                    mainAdapter.resetFocus();
                }
            }
        }
    }

    private void showGuide()
    {
        // The guide shows when the stored version differs from the current one or when it has been
        // shown fewer than 3 times. Each showing stores the version and increments the count, so
        // after three showings of one version a later version shows it exactly once more (count 3
        // becomes 4, then the test fails).
        String getGuide = SettingPrefs.getString(this, "showguide", "");
        int showtimes = SettingPrefs.getInt2(this, "showedTimes", 0);
        if (!getGuide.equalsIgnoreCase(AppInfo.getVersionName()) || showtimes < 3)
        {
            SettingPrefs.putString(this, "showguide", AppInfo.getVersionName());
            SettingPrefs.putInt(this, "showedTimes", showtimes + 1);
            // The preference counters are updated even when mainProcess is true and no overlay is
            // added.
            if (!BrowserApp.getInstance().mainProcess)
            {
                guideShown = true;
                guideView = new SimpleDraweeView(ClsZbd_Main2Activity.this);
                ImageLoader.loadResourceResized(R.drawable.bookmark, screenWidth, screenHeight, guideView);
                FrameLayout.LayoutParams fit = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                fit.gravity = Gravity.CENTER;
                guideView.setLayoutParams(fit);
                guideView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A tap removes the overlay, so the guide is dismissed by clicking it.
                        scrollerFrame.removeView(view);
                    }
                });
                scrollerFrame.removeView(guideView);
                scrollerFrame.addView(guideView, fit);
            }
        }
    }

    private void showCopyright()
    {
        showGuide();
        SharedPreferences mySharedPreferences = getSharedPreferences("Copyright13", Activity.MODE_PRIVATE);
        int Copyright = mySharedPreferences.getInt("CopyrightInit11", 0);
        if (Copyright == 0)
        {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("CopyrightInit11", 1);
            //提交修改
            editor.commit();
            // The default bookmarks are inserted only in this first-run branch, so they are not
            // added twice.
            initBookmarks();
            // Non-tablets first see a device notice whose button leads to showDisclaimer; tablets
            // go straight to the disclaimer.
            if (!BrowserUtils.isTablet())
            {
                try{
                    // No dialog is built while the activity is finishing, and a BadTokenException
                    // from a window that has already gone away is caught below.
                    if(!isFinishing())
                    {
                        AlertDialog.Builder builder1=new AlertDialog.Builder(ClsZbd_Main2Activity.this);
                        builder1.setTitle("声明");
                        builder1.setMessage("目前电视宝是一款智能电视和盒子应用，安卓手机也可以运行，但个别机型可能会出现兼容性问题。电视宝手机版本会后续推出，敬请期待。");
                        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                showDisclaimer();
                            }
                        });
                        if (copyrightDialog == null)
                        {
                            copyrightDialog = builder1.create();
                            copyrightDialog.setCanceledOnTouchOutside(false);
                            copyrightDialog.show();
                        }
                    }
                } catch (WindowManager.BadTokenException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                showDisclaimer();
            }
        }
    }

    private String disclaimerText = null;
    private boolean disclaimerFetched = false;

    /**
     * Works in two passes when mainProcess is false. The first call fetches the text on a worker
     * thread, sets disclaimerFetched and calls itself again on the UI thread; the second call
     * takes the text and clears the flag, so the next call fetches again. When mainProcess is true
     * nothing is fetched and the built-in text is used.
     */
    public void showDisclaimer()
    {
        String rstext = null;
        if (!BrowserApp.getInstance().mainProcess) {
            if (!disclaimerFetched) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The network call runs off the main thread; the request carries the app
                        // channel, and the reply is read as GBK.
                        disclaimerText = HttpFetcher.fetchData("http://update.app.example/handler/update.ashx?t=2&qudao=" + AppInfo.getChannel(), "", ClsZbd_Main2Activity.this, "gbk", 2);
                        disclaimerFetched = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDisclaimer();
                            }
                        });
                    }
                }).start();
                return;
            }
            rstext = disclaimerText;
            disclaimerFetched = false;
        }
        try{
            if(!isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ClsZbd_Main2Activity.this);
                // A null or empty reply uses the first built-in text. A reply must be JSON with
                // "title" and "doc" strings; if parsing fails or either key is missing, a second
                // built-in text is used instead.
                if (rstext == null || rstext.isEmpty()) {
                    builder1.setTitle("声明");
                    builder1.setMessage("        本应用中所有视频链接均来源于相关官方网站或应用，电视宝将通过自带的浏览器打开这些网页或调用官方应用播放视频，不会修改网页、应用或视频内容等，无意损害版权方的权益。");
                } else {
                    try {

                        JSONObject json = new JSONObject(rstext);
                        String title = json.getString("title");
                        String doc = json.getString("doc");

                        builder1.setTitle(title);
                        builder1.setMessage(doc);

                    } catch (Exception e) {
                        e.printStackTrace();
                        builder1.setTitle("声明");
                        builder1.setMessage("所有比赛信息和赛程来源于互联网，所有视频均链接到各大视频网站播放，本应用不提供任何视听上传服务。本应用打开的链接到乐视体育、PPTV、新浪体育等网站提供的直播页面，不会删除或者改变相关视频内容等。");
                    }
                }
                // The only button just dismisses the dialog; nothing follows the disclaimer.
                builder1.setPositiveButton("我已阅读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                disclaimerDialog = builder1.create();
                disclaimerDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }


    private void loadUpdateData()
    {
        // Only the first load may send this request, and only when the launch intent carries
        // updateKey; without that extra no flag-0 request is sent from here, so nothing is built
        // by this path.
        if (firstLaunch)
        {
            Intent intent = getIntent();
            if (null != intent && intent.getExtras() != null)
            {
                if (intent.getExtras().containsKey("updateKey"))
                {
                    updateKey = intent.getExtras().get("updateKey").toString();
                    com.loopj.android.http.RequestParams pa = new com.loopj.android.http.RequestParams();
                    pa.setContentEncoding("gbk");
                    pa.put("type", "0");
                    pa.put("zp", "1");
                    // BaseJsonHandler adds its own parameters for this path before the GBK request
                    // is sent.
                    BaseJsonHandler.appendCacheParams(this, "u2/getdata.ashx", pa);
                    // Flag 0 asks the callbacks to build the page rather than refresh it.
                    ApiClient.get("u2/getdata.ashx", pa, new ByteArrayJsonHandler(this, updateKey, 86400, 0));
                }
            }
        }
    }

    @Override
    public void onFileLoaded(int accessNumber, File file, Object extra)
    {
        com.google.gson.stream.JsonReader parser = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        if (file.exists())
        {
            try
            {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, "gbk");
                parser = new com.google.gson.stream.JsonReader(isr);
                if (parser != null)
                {
                    // extra 0: first build of the page, extra 1: refresh of the existing page
                    if (Integer.parseInt(extra.toString()) == 0)
                    {
                        mainObject = new MainObject();
                        upDataInfos = new ArrayList<UpDataInfo>();
                        moreItems = new ArrayList<MoreItemObject>();
                        CustomObject customObject = new CustomObject();
                        // Fills mainObject, customObject, upDataInfos and moreItems from the JSON
                        // stream in one pass.
                        ChangeMainData.change(parser, mainObject, customObject,upDataInfos, moreItems, null, null, null);
                        // playconfig and urltype are saved to the preferences only when both are
                        // non-empty.
                        if(customObject != null && customObject.getPlayconfig().length() > 0 &&
                                customObject.getUrltype().length() > 0)
                        {
                            SettingPrefs.putString(getApplicationContext(), "playconfig", customObject.getPlayconfig());
                            SettingPrefs.putString(getApplicationContext(), "urltype", customObject.getUrltype());
                        }
                        if(extra != null)
                        {
                            if (mainObject != null)
                            {
                                // Records every newly focused view. After the first launch, focus
                                // that lands outside a TVGridView and outside the adapter's
                                // focusIds stops the pager when the controller is not scrolling,
                                // while focus on a grid view or a listed id starts it again when
                                // the controller is scrolling. Any exception inside the listener
                                // is ignored.
                                scrollerFrame.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener()
                                {
                                    @Override
                                    public void onGlobalFocusChanged(View oldFocus, View newFocus)
                                    {
                                        try
                                        {
                                            if (newFocus != null )
                                            {
                                                focusedView = newFocus;
                                                if(firstLaunch)
                                                {
                                                    return;
                                                }
                                                if (!(newFocus instanceof TVGridView) && -1 == mainAdapter.focusIds.indexOf(newFocus.getId()))
                                                {
                                                    if (!mainController.scrolling)
                                                    {
                                                        mainController.pagerFrame.stopScroll();
                                                    }
                                                }
                                                else
                                                {
                                                    if (mainController.scrolling)
                                                    {
                                                        mainController.pagerFrame.startScroll();
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {

                                        }
                                    }
                                });
                                scrollerFrame.applyLayout(LayoutPositioner.createFullScreen(context));
                                scrollerFrame.setScrollDuration(200);
                                // Order matters here: initButtons fills focusViews and sets
                                // screenAdapter, initMainViews then passes focusViews and the
                                // adapter to mainController, and initControllers binds the adapter
                                // with mainController as its callback.
                                mainController = new MainPageController();
                                mainAdapter = new MainDetailCateGrid();
                                initButtons();
                                initMainViews();
                                initControllers();
                            }
                            // After the page exists, an UpdateChecker is created with this
                            // activity and the first-install dialogs run.
                            new UpdateChecker(this);
                            showCopyright();
                        }
                    }
                    else if (Integer.parseInt(extra.toString()) == 1)
                    {
                        // A refresh is applied only when accessNumber is 1; other values are
                        // ignored.
                        if(accessNumber == 1)
                        {
                            mainObject = new MainObject();
                            upDataInfos = new ArrayList<UpDataInfo>();
                            moreItems = new ArrayList<MoreItemObject>();
                            CustomObject customObject = new CustomObject();
                            ChangeMainData.change(parser, mainObject, customObject,upDataInfos, moreItems, null, null, null);
                            if(customObject != null && customObject.getPlayconfig().length() > 0 &&
                                    customObject.getUrltype().length() > 0)
                            {
                                SettingPrefs.putString(getApplicationContext(), "playconfig", customObject.getPlayconfig());
                                SettingPrefs.putString(getApplicationContext(), "urltype", customObject.getUrltype());
                            }
                            if(extra != null)
                            {
                                // The scrolling state decides the boolean arguments: while
                                // scrolling the controller gets true and the adapter false,
                                // otherwise the reverse. Both controllers must already exist.
                                if(mainController.scrolling)
                                {
                                    mainController.reload(mainObject, upDataInfos, true);
                                    mainAdapter.refresh(mainObject, moreItems, false);
                                }
                                else
                                {
                                    mainController.reload(mainObject, upDataInfos, false);
                                    mainAdapter.refresh(mainObject, moreItems, true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ee)
            {
                ee.printStackTrace();
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                System.gc();
            }
            finally
            {
                // Each close is in its own try, so a failure closing one stream does not skip the
                // others.
                if (parser != null)
                {
                    try
                    {
                        parser.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (isr != null)
                {
                    try
                    {
                        isr.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBytesLoaded(int accessNumber, byte[] contents, Object extra)
    {
        InputStream b = null;
        Reader r = null;
        com.google.gson.stream.JsonReader parser = null;
        try
        {
            b = new ByteArrayInputStream(contents);
            r = new InputStreamReader(b, "gbk");
            parser = new com.google.gson.stream.JsonReader(r);
            if (parser != null)
            {
                if (Integer.parseInt(extra.toString()) == 1)
                {
                    // A refresh is applied only when accessNumber is 1, and it requires the page
                    // built by an earlier flag-0 payload; without it the exception is caught and
                    // logged.
                    if(accessNumber == 1)
                    {
                        mainObject = new MainObject();
                        upDataInfos = new ArrayList<UpDataInfo>();
                        moreItems = new ArrayList<MoreItemObject>();
                        CustomObject customObject = new CustomObject();
                        ChangeMainData.change(parser, mainObject, customObject, upDataInfos, moreItems, null, null, null);
                        if(customObject != null && customObject.getPlayconfig().length() > 0 &&
                                customObject.getUrltype().length() > 0)
                        {
                            SettingPrefs.putString(getApplicationContext(), "playconfig", customObject.getPlayconfig());
                            SettingPrefs.putString(getApplicationContext(), "urltype", customObject.getUrltype());
                        }
                        if(mainController.scrolling)
                        {
                            mainController.reload(mainObject, upDataInfos, true);
                            mainAdapter.refresh(mainObject, moreItems, false);
                        }
                        else
                        {
                            mainController.reload(mainObject, upDataInfos, false);
                            mainAdapter.refresh(mainObject, moreItems, true);
                        }
                    }
                }
                else if (Integer.parseInt(extra.toString()) == 0)
                {
                    mainObject = new MainObject();
                    upDataInfos = new ArrayList<UpDataInfo>();
                    moreItems = new ArrayList<MoreItemObject>();
                    CustomObject customObject = new CustomObject();
                    ChangeMainData.change(parser, mainObject, customObject,upDataInfos, moreItems, null, null, null);
                    if(customObject != null && customObject.getPlayconfig().length() > 0 &&
                            customObject.getUrltype().length() > 0)
                    {
                        SettingPrefs.putString(getApplicationContext(), "playconfig", customObject.getPlayconfig());
                        SettingPrefs.putString(getApplicationContext(), "urltype", customObject.getUrltype());
                    }
                    if (mainObject != null)
                    {
                        // scrollerFrame is looked up again before the build, so the listener and
                        // the layout attach to the view currently in the content layout.
                        scrollerFrame = (BaseTVPagerViewFrame_Sroller) findViewById(R.id.srollerFrame);
                        // Same focus rule as in onFileLoaded: focus outside the grids stops
                        // scrolling only if the controller is not scrolling, and focus back on a
                        // grid starts it only if the controller is scrolling.
                        scrollerFrame.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener()
                        {
                            @Override
                            public void onGlobalFocusChanged(View oldFocus, View newFocus)
                            {
                                try
                                {
                                    if (newFocus != null)
                                    {
                                        focusedView = newFocus;
                                        if(firstLaunch)
                                        {
                                            return;
                                        }
                                        if (!(newFocus instanceof TVGridView) && -1 == mainAdapter.focusIds.indexOf(newFocus.getId()))
                                        {
                                            if (!mainController.scrolling)
                                            {
                                                mainController.pagerFrame.stopScroll();
                                            }
                                        }
                                        else
                                        {
                                            if (mainController.scrolling)
                                            {
                                                mainController.pagerFrame.startScroll();
                                            }
                                        }
                                    }
                                }
                                catch (Exception e)
                                {

                                }
                            }
                        });
                        scrollerFrame.applyLayout(LayoutPositioner.createFullScreen(context));
                        scrollerFrame.setScrollDuration(200);
                        // Same build order as in onFileLoaded: buttons, then the main views that
                        // receive focusViews, then the grid adapter.
                        mainController = new MainPageController();
                        mainAdapter = new MainDetailCateGrid();
                        initButtons();
                        initMainViews();
                        initControllers();
                    }
                    // The update check and the first-install dialogs follow the build, even when
                    // no page was built.
                    new UpdateChecker(this);
                    showCopyright();
                }
            }
        } catch (Exception ee)
        {
            ee.printStackTrace();
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            System.gc();
        } finally
        {
            if (parser != null)
            {
                try
                {
                    parser.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Closing the byte stream and the reader is independent of closing the parser, so each
            // sits in its own try.
            if (b != null)
            {
                try
                {
                    b.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (r != null)
            {
                try
                {
                    r.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initButtons()
    {
        // Must run before any setViewLayout call, because that method scales every size through
        // screenAdapter.
        screenAdapter = ScreenScaler.getInstance((Activity)context);
        SimpleDraweeView logoview = (SimpleDraweeView) findViewById(R.id.logo);
        SimpleDraweeView ShurukuanImageView = (SimpleDraweeView) findViewById(R.id.ui2_ss);
        SimpleDraweeView ShoucangImageView = (SimpleDraweeView) findViewById(R.id.ui2_bookmarks);
        SimpleDraweeView SousuoImageView = (SimpleDraweeView) findViewById(R.id.ui2_sousuo);

        // Arguments are width, height, left and top margin, decode size and image, all in design
        // units that ScreenScaler maps to the real screen.
        setViewLayout(logoview, 184,62,80,50,184,62,R.drawable.ui2_logo);

        setViewLayout(ShurukuanImageView, 287,48,947,60,287,48,R.drawable.shurukuan);

        setViewLayout(ShoucangImageView, 41,53,1266,56,41,53,R.drawable.ui2_sc);

        setViewLayout(SousuoImageView, 240,53,1339,56,240,53,R.drawable.ui2_ss);

        // The three buttons are made non-focusable here but stay clickable, and they go into
        // focusViews for mainController to manage.
        SousuoImageView.setFocusable(false);
        SousuoImageView.setClickable(true);

        ShurukuanImageView.setFocusable(false);
        ShurukuanImageView.setClickable(true);

        ShoucangImageView.setFocusable(false);
        ShoucangImageView.setClickable(true);

        focusViews.add(ShurukuanImageView);
        focusViews.add(ShoucangImageView);
        focusViews.add(SousuoImageView);

        // Action 0 opens the custom-address page, 4 the bookmarks and 3 the content page;
        // ButtonClickListener also handles 1, which none of these buttons use.
        ShurukuanImageView.setOnClickListener(new ButtonClickListener(0));
        ShurukuanImageView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    // While focused, the input box shows its highlighted image, decoded 316 design
                    // units wide, although its layout width stays 287.
                    ImageLoader.loadResourceResized(R.drawable.shurukuandianji, screenAdapter.scaleToMin(316), screenAdapter.scaleToMinSide(48), (SimpleDraweeView) view);
                }
                else
                {
                    ImageLoader.loadResourceResized(R.drawable.shurukuan, screenAdapter.scaleToMin(316), screenAdapter.scaleToMinSide(48), (SimpleDraweeView) view);
                }
            }
        });

        ShoucangImageView.setOnClickListener(new ButtonClickListener(4));
        ShoucangImageView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    // When bookmarks takes focus it widens from 41 to 180 and moves left by 138
                    // (1266 to 1128), and the input box moves left by the same amount (947 to
                    // 809), so the wider button ends at 1308, still left of search at 1339.
                    setViewLayout(ShurukuanImageView, 287,48,809,60,287,48,R.drawable.shurukuan);

                    setViewLayout(ShoucangImageView, 180,53,1128,56,180,53,R.drawable.ui2_scdj);

                    setViewLayout(SousuoImageView, 240,53,1339,56,240,53,R.drawable.ui2_ss);
                }
                else
                {
                    // Losing focus restores the resting positions that initButtons set at first.
                    setViewLayout(ShurukuanImageView, 287,48,947,60,287,48,R.drawable.shurukuan);

                    setViewLayout(ShoucangImageView, 41,53,1266,56,41,53,R.drawable.ui2_sc);

                    setViewLayout(SousuoImageView, 240,53,1339,56,240,53,R.drawable.ui2_ss);
                }
            }
        });


        SousuoImageView.setOnClickListener(new ButtonClickListener(3));
        SousuoImageView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    // While search is focused, all three buttons move right by 3 design units (947
                    // to 950, 1266 to 1269, 1339 to 1342) and search shows its highlighted image.
                    setViewLayout(ShurukuanImageView, 287,48,950,60,287,48,R.drawable.shurukuan);

                    setViewLayout(ShoucangImageView, 41,53,1269,56,41,53,R.drawable.ui2_sc);

                    setViewLayout(SousuoImageView, 240,53,1342,56,240,53,R.drawable.ui2_ssdj);
                }
                else
                {
                    // Same resting positions as set in initButtons.
                    setViewLayout(ShurukuanImageView, 287,48,947,60,287,48,R.drawable.shurukuan);

                    setViewLayout(ShoucangImageView, 41,53,1266,56,41,53,R.drawable.ui2_sc);

                    setViewLayout(SousuoImageView, 240,53,1339,56,240,53,R.drawable.ui2_ss);
                }
            }
        });

        wifiImageView = (SimpleDraweeView) findViewById(R.id.ui2_wifi_image);
        // The wifi icon is 42 by 42 at design position (1603, 63), and the clock is 180 by 82 at
        // (1677, 43).
        FrameLayout.LayoutParams wifiImageViewParams = new FrameLayout.LayoutParams(screenAdapter.scaleToMin(42), screenAdapter.scaleToMinSide(42));
        wifiImageViewParams.setMargins(screenAdapter.scaleWidth(1603), screenAdapter.scaleHeight(63), 0, 0);
        wifiImageView.setLayoutParams(wifiImageViewParams);

        wifiTimeView = (TextView) findViewById(R.id.ui2_wifitime);
        FrameLayout.LayoutParams wifiTimeViewParams = new FrameLayout.LayoutParams(screenAdapter.scaleToMin(180), screenAdapter.scaleToMinSide(82));
        wifiTimeViewParams.setMargins(screenAdapter.scaleWidth(1677), screenAdapter.scaleHeight(43), 0, 0);
        wifiTimeView.setLayoutParams(wifiTimeViewParams);
        // Must follow the assignment of both views, because updateWifiStatus writes to them at
        // once.
        updateWifiStatus();
    }

    private void initMainViews()
    {
        ViewMarginHelper mainVieswMarginHelper = new ViewMarginHelper(context);
        // The page area starts 160 design units from the top; these numbers are passed through to
        // ViewMarginHelper unchanged.
        mainVieswMarginHelper.setPosition(0,160, -1,0);
        mainVieswMarginHelper.setRange(60, 80, 60, 80);
        mainController.setMainObject(mainObject);
        mainController.setUpDataInfos(upDataInfos);
        // The adapter is set as the controller's scroller before init, so that init can already
        // use it.
        mainController.scroller = mainAdapter;
        mainController.init(context, scrollerFrame, mainVieswMarginHelper, focusViews);
    }

    private void initControllers()
    {
        mainAdapter.layoutConfig = new GridConfig(context, scrollerFrame, false, true);
        // The grid layout numbers are design units handed to GridConfig.
        mainAdapter.layoutConfig.setGrid(8,2, 0, 910, 151, 234,80, 34);
        // Grid events reach the page controller through this callback.
        mainAdapter.callback = mainController;
        mainAdapter.setMainObject(mainObject);
        mainAdapter.setItems(moreItems);
        mainAdapter.init(context);
    }

    private void updateWifiStatus()
    {
        // Shows the clock and a provisional icon at once; the RSSI-based icon comes from the
        // message sent at the end.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        wifiTimeView.setText(str);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (!BrowserUtils.isWifiConnected(this))
        {
            ImageLoader.loadResourceImage(R.drawable.inter, wifiImageView);
        }
        else if(wifi != null)
        {
            int WifiState = wifi.getWifiState();
            ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiImageView);
        }
        else
        {
            ImageLoader.loadResourceImage(R.drawable.bangzhu, wifiImageView);
        }
        // First run after 5 seconds, then every 30 seconds. A TimerTask can be scheduled only
        // once, and a cancelled Timer rejects new tasks, so a second call in the same activity
        // would throw IllegalStateException.
        wifiTimer.schedule(wifiTask, 5000, 30000);
        Message msg = new Message();
        msg.what = 1;
        // Sends the first signal-strength update now instead of waiting the 5-second delay.
        wifiHandler.sendMessage(msg);
    }

    /**
     * Created when the activity is constructed; scheduleTimeRefresh sends its message 1.
     */
    VersionCheckHandler timeHandler = new VersionCheckHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive;
     * messages that arrive after the activity has been collected are dropped.
     */
    public static class VersionCheckHandler extends Handler
    {
        WeakReference<ClsZbd_Main2Activity> activityRef;

        VersionCheckHandler(ClsZbd_Main2Activity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final ClsZbd_Main2Activity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }
            if (msg.what == 1)
            {
                // The remote version codes come from the preferences varCode and varCode_cs, with
                // 0 as the default.
                UpdateChecker.remoteVersionCode = SettingPrefs.getInt2(BrowserApp.getInstance().getApplicationContext(), "varCode", 0);
                UpdateChecker.remoteVersionCodeCs = SettingPrefs.getInt2(BrowserApp.getInstance().getApplicationContext(), "varCode_cs", 0);
                try
                {
                    UpdateChecker.localVersionCode = AppInfo.getVersionCode();
                    // newer version available: mark the settings icon
                    if (UpdateChecker.localVersionCode < UpdateChecker.remoteVersionCodeCs || UpdateChecker.localVersionCode < UpdateChecker.remoteVersionCode)
                    {
                        // The icon change is posted to the UI thread so the view is updated there.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ScreenScaler screenAdapter = ScreenScaler.getInstance(activity);
                                SimpleDraweeView shezhiImageView = (SimpleDraweeView) activity.findViewById(R.id.ui2_shezhi);
                                ImageLoader.loadResourceResized(R.drawable.ui2_sz1, screenAdapter.scaleWidth(160), screenAdapter.scaleHeight(70), shezhiImageView);
                            }
                        });
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void scheduleTimeRefresh()
    {
        timeHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BrowserUtils.killProcess();
        // Stops the wifi timer and clears pending messages from both handlers, so no clock or icon
        // update runs against the destroyed activity.
        cancelTimers();
        timeHandler.removeCallbacksAndMessages(null);
        wifiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Can be called more than once: the timer is nulled after its first cancel, and cancelling the
     * task again has no effect.
     */
    private void cancelTimers()
    {
        if (wifiTimer != null)
        {
            wifiTimer.cancel();
            wifiTimer = null;
        }
        if (wifiTask != null)
        {
            wifiTask.cancel();
        }
    }
    /**
     * 0 means back has not yet been pressed in this activity.
     */
    private long lastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // With exit mode 1 and a non-empty exitUrl, back opens ExitActivity with both URLs
            // instead of quitting.
            if(exitDlgMode == 1 && !exitUrl.equals(""))
            {
                Intent intent = new Intent(this, ExitActivity.class);
                intent.putExtra("exitUrl", exitUrl);
                intent.putExtra("appUrl", appUrl);
                startActivity(intent);
            }
            else
            {
                // 是否再次按下返回键退出
                if (lastBackTime > 0 && System.currentTimeMillis() - lastBackTime <= 2000)
                {
                    finish();
                    BrowserUtils.killProcess();
                }
                else
                {
                    Toast.makeText(this, "再按一次退出电视宝", Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                }
            }
        }
        else if(KeyUtils.isMenuOrDeleteKey(keyCode))
        {
            // Menu or delete, as judged by KeyUtils, opens settings.
            Intent setIntent = new Intent(context, Cls_Settings.class);
            startActivity(setIntent);
        }
        else
        {
            // Other keys return false so the system handles them; back and menu return true, which
            // consumes them.
            result = false;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // An intent carrying FLAG_ACTIVITY_CLEAR_TOP finishes this instance, and the ad handling
        // below still runs with that intent.
        if(0 != (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP))
        {
            finish();
        }
        handleAdIntent(intent);
    }

    /**
     * Sizes go through scaleToMin and scaleToMinSide, margins through scaleWidth and scaleHeight,
     * and the image is decoded at the scaled resize dimensions. Existing layout params are reused,
     * which requires a FrameLayout parent because of the cast, and screenAdapter must already be
     * set.
     */
    public void setViewLayout(SimpleDraweeView view,int width,int height,int marginleft,int margintop,int resizewidth,int resizeheight,int source)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

        if(params == null)
        {
            params = new FrameLayout.LayoutParams(screenAdapter.scaleToMin(width), screenAdapter.scaleToMinSide(height));
        }
        else
        {
            params.width = screenAdapter.scaleToMin(width);
            params.height = screenAdapter.scaleToMinSide(height);
        }
        ImageLoader.loadResourceResized(source, screenAdapter.scaleToMin(resizewidth), screenAdapter.scaleToMinSide(resizeheight), view);
        params.setMargins(screenAdapter.scaleWidth(marginleft), screenAdapter.scaleHeight(margintop), 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Maps a fixed action code, chosen when the listener is created, to the screen that a click
     * opens.
     */
    private class ButtonClickListener implements View.OnClickListener
    {
        private int action = 0;

        public ButtonClickListener(int action)
        {
            this.action = action;
        }

        @Override
        public void onClick(View v)
        {
            if (action == 0)
            {
                // The click is logged to analytics before the custom-address page opens.
                Analytics.onEvent(context, "click_search", "自定义网址", "1");
                Intent intent = new Intent(ClsZbd_Main2Activity.this, MainActivity_back.class);
                startActivity(intent);
            }
            else if (action == 1)
            {
                Intent intent = new Intent(ClsZbd_Main2Activity.this, Cls_Settings.class);
                startActivity(intent);
            }
            else if (action == 3)
            {
                BrowserUtils.openContentPage(ClsZbd_Main2Activity.this, "back");
            }
            else if (action == 4)
            {
                Intent intent = new Intent(ClsZbd_Main2Activity.this, BookmarksActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens or creates the "zhibododi" database and adds three default bookmarks in one
     * transaction; only the first-run branch of showCopyright calls it.
     */
    private void initBookmarks() {
        BookmarkDaoMaster.DevOpenHelper devOpenHelper = new BookmarkDaoMaster.DevOpenHelper(this, "zhibododi", null);
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();

        // default bookmarks inserted on first start
        new BookmarkDaoMaster(db).newSession().getBookmarkDao().insertInTx(new Bookmark[]{
                new Bookmark(null, null,  "http://m.live.qq.com/list", 0),
                new Bookmark(null, null,  "http://m.zhangyu.tv/", 0),
                new Bookmark(null, null,  "http://sports.longzhu.com/", 0)
        });
        // The database is closed right after the insert, and nothing else here keeps it open.
        db.close();
    }
}
