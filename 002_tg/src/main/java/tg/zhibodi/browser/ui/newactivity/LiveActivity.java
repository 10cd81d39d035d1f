/*
 * Shows a full-screen grid of sports TV items, with a logo, a clock and a Wi-Fi signal icon above
 * it. onCreate shows a loading view, and loadData requests u2/getdata.ashx. The result arrives in
 * onBeanResult, which hides the loading view, lays out the frame, header and grid, and starts the
 * clock. A Timer posts message 1 every 30 seconds to timeHandler, which refreshes the time and
 * Wi-Fi icon on the thread that created it. onDestroy cancels the timer and clears the grid.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.open.tv_widget.crypto.LoadingView;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.config.ScreenScaler;
import com.open.tv_widget3.config.ViewMarginHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject.GridLayout_SportTV;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject.SportTVObject;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.jsonhandler.MainJsonHandler;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.ApiClient;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser2.R;

public class LiveActivity extends BaseActivity {
    /**
     * context and activity both hold this instance; context feeds the layout helpers and activity
     * is handed to the JSON handler in loadData.
     */
    private Context context = null;
    public LiveActivity activity;
    public LoadingView helper;
    private BaseTVPagerViewFrame pagerFrame = null;
    private GridLayout_SportTV gridLayout = null;
    /**
     * timer and timeTask are used as a pair; a TimerTask can be scheduled only once, and
     * stopTimers sets timer to null so updateWifiAndTime skips scheduling afterwards.
     */
    private Timer timer = new Timer();
    private TextView timeText;
    private SimpleDraweeView wifiIcon;
    private SportTVObject sportObject = null;
    private boolean active = true;
    /**
     * Runs on the Timer's background thread, so it touches no views and only posts message 1 for
     * timeHandler to handle.
     */
    private TimerTask timeTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            timeHandler.sendMessage(message);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it is bound to that looper
     * and may update timeText and wifiIcon directly.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    timeText.setText(String.valueOf(sdf.format(new Date())));
                    // RSSI buckets: 0 to -50 gives wifi_all, -51 to -70 wifi_high, -71 to -80
                    // wifi_mid, -81 to -100 wifi_low, and anything positive or below -100 the
                    // disabled icon. For example, -65 fails the first test and passes the second,
                    // giving wifi_high.
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wm != null && BrowserUtils.isWifiConnected(LiveActivity.this)) {
                        WifiInfo wi = wm.getConnectionInfo();
                        if (wi != null) {
                            int wifiSignal = wi.getRssi();
                            if (wifiSignal <= 0 && wifiSignal >= -50) {
                                ImageLoader.loadResourceImage(R.drawable.wifi_all, wifiIcon);
                            } else if (wifiSignal < -50 && wifiSignal >= -70) {
                                ImageLoader.loadResourceImage(R.drawable.wifi_high, wifiIcon);
                            } else if (wifiSignal < -70 && wifiSignal >= -80) {
                                ImageLoader.loadResourceImage(R.drawable.wifi_mid, wifiIcon);
                            } else if (wifiSignal < -80 && wifiSignal >= -100) {
                                ImageLoader.loadResourceImage(R.drawable.wifi_low, wifiIcon);
                            } else {
                                ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiIcon);
                            }
                        }
                    } else if (!BrowserUtils.isWifiConnected(LiveActivity.this)) {
                        ImageLoader.loadResourceImage(R.drawable.inter, wifiIcon);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cls_zbb_tiyutai);
        // The background drawable is only loaded outside the main process; screenWidth and
        // screenHeight come from BaseActivity.
        if (!BrowserApp.getInstance().mainProcess) {
            SimpleDraweeView backgroundId = (SimpleDraweeView) findViewById(R.id.backgroundid);
            ImageLoader.loadResourceResized(R.drawable.ui2_mainbj, screenWidth, screenHeight, backgroundId);
        }
        context = this;
        activity = this;
        helper = new LoadingView(this);
        BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) findViewById(R.id.mainFramout);
        // The loading view stays on mainFramout until onBeanResult hides it or onBeanLoaded swaps
        // in the error state.
        BrowserUtils.showLoading(this, frame, helper);
        loadData();
    }

    /**
     * Only starts the request; the parsed SportTVObject comes back asynchronously through
     * onBeanResult. The request params are GBK-encoded.
     */
    public void loadData() { //获取赛事信息
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk");
        params.put("type", "1");
        params.put("zp", "1");
        // appendCacheParams builds a full URL from the same path and params, and that URL is given
        // to the handler separately from the request ApiClient sends.
        String _url = BaseJsonHandler.appendCacheParams(this, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity,
                _url, SportTVObject.class, 86400, 1));
    }

    @Override
    public void onBeanResult(int taskId, BaseJavaBean bean, Object params) {
        BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) findViewById(R.id.mainFramout);
        BrowserUtils.hideLoading(this, frame, helper);
        // params must parse as an integer, or parseInt throws; only the value 1 builds the screen,
        // and any other value just leaves the loading view hidden.
        if (bean != null && Integer.parseInt(params.toString()) == 1) {
            sportObject = (SportTVObject) bean;
            if (sportObject != null) {
                pagerFrame = (BaseTVPagerViewFrame) findViewById(R.id.mainFramout);
                pagerFrame.applyLayout(LayoutPositioner.createFullScreen(context));
                gridLayout = (GridLayout_SportTV) this.findViewById(R.id.mainscrollGridLayout);
                // Header first, then grid; initLogoAndWifi finds wifiIcon and timeText and starts
                // the timer that writes to them.
                initLogoAndWifi();
                initGridLayout();
            }
        }
    }

    private void initGridLayout() {
        // This local ViewMarginHelper shadows the LoadingView field of the same name; only the
        // margin helper is passed to the grid.
        ViewMarginHelper helper = new ViewMarginHelper(context, pagerFrame);
        helper.setPosition(0, 160, -1, 0);
        helper.setRange(60, 80, 60, 80);
        // The fetched object is handed to the grid before Initialized runs.
        gridLayout.setmMainObject(sportObject);
        gridLayout.Initialized(context, helper, null);
    }

    private void initLogoAndWifi() {
        ScreenScaler scaler = ScreenScaler.getInstance((Activity) context);
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.logo);
        // Sizes go through scaleToMin and scaleToMinSide, while margins use scaleWidth and
        // scaleHeight. The 42-wide Wi-Fi icon at x 1653 ends at 1695, and the clock begins at
        // 1727, 32 units to its right.
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(scaler.scaleToMin(184), scaler.scaleToMinSide(62));
        para.setMargins(scaler.scaleWidth(80), scaler.scaleHeight(45), 0, 0);
        imageView.setLayoutParams(para);
        wifiIcon = (SimpleDraweeView) findViewById(R.id.ui2_wifi_image);
        para = new FrameLayout.LayoutParams(scaler.scaleToMin(42), scaler.scaleToMinSide(42));
        para.setMargins(scaler.scaleWidth(1653), scaler.scaleHeight(63), 0, 0);
        wifiIcon.setLayoutParams(para);
        timeText = (TextView) findViewById(R.id.ui2_wifitime);
        para = new FrameLayout.LayoutParams(scaler.scaleToMin(180), scaler.scaleToMinSide(82));
        para.setMargins(scaler.scaleWidth(1727), scaler.scaleHeight(43), 0, 0);
        timeText.setLayoutParams(para);
        // Must follow the lookups above, because it writes to timeText and wifiIcon at once.
        updateWifiAndTime();
    }

    private void updateWifiAndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        timeText.setText(String.valueOf(sdf.format(new Date())));
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Sets an interim icon: inter when not on Wi-Fi, the disabled icon when on Wi-Fi, and
        // bangzhu only if WifiManager is null.
        if (!BrowserUtils.isWifiConnected(this)) {
            ImageLoader.loadResourceImage(R.drawable.inter, wifiIcon);
        } else if (wm != null) {
            wm.getWifiState();
            ImageLoader.loadResourceImage(R.drawable.umeng_update_wifi_disable, wifiIcon);
        } else {
            ImageLoader.loadResourceImage(R.drawable.bangzhu, wifiIcon);
        }
        // The message posted below is handled after this method returns; on Wi-Fi it replaces the
        // icon chosen above with one picked by RSSI.
        try {
            if (timer != null && timeTask != null) {
                // The first timer run is 5 s away, so the message below refreshes the clock and
                // picks the RSSI icon immediately. schedule throws IllegalStateException if
                // timeTask was already scheduled, for example on a second onBeanResult, and the
                // catch keeps that from crashing the activity.
                timer.schedule(timeTask, 5000L, 30000L);
                Message message = new Message();
                message.what = 1;
                timeHandler.sendMessage(message);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBeanLoaded(int taskId, BaseJavaBean bean, Object params) {
        // Replaces the loading view in mainFramout with the loading-error state.
        BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) findViewById(R.id.mainFramout);
        BrowserUtils.showLoadingError(this, frame, helper);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the loading view in case the screen is destroyed before any result arrived.
        BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) findViewById(R.id.mainFramout);
        BrowserUtils.hideLoading(this, frame, helper);
        // Stops the periodic posts before the view references are dropped.
        stopTimers();
        pagerFrame = null;
        sportObject = null;
        if (gridLayout != null) {
            gridLayout.Clear();
            gridLayout = null;
        }
    }

    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // timeTask is cancelled but kept; a cancelled task can't be rescheduled, so it cannot run
        // again.
        if (timeTask != null) {
            timeTask.cancel();
        }
    }
}
