/*
 * Builds a full-screen landscape grid of live entries from the JSON list held by AppConfig, plus a
 * clock and a network icon. onCreate inflates the layout, reaches its views by child index, and
 * calls populateItem once per entry to place each tile in mainLayout by its row and column. Key,
 * touch, motion, focus and timer behaviour are handed to helper objects that each receive this
 * activity. AppConfig's lowMemory flag is set when an OutOfMemoryError is caught in onResume or
 * onPause, and onCreate reads it to skip the background image. The status timer starts only when a
 * network is connected, and onDestroy cancels it.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.config.AppConfig;
import com.open.tv_widget.hDview.MainLayout;
import com.open.tv_widget.hDview.MainUpView;
import com.open.tv_widget.hDview.ReflectItemView;
import com.open.tv_widget.hDview.SmoothHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends Activity implements View.OnFocusChangeListener {

    MainUpView upView;
    FrameLayout rootLayout;
    FrameLayout scrollContent;
    FrameLayout contentFrame;
    ReflectItemView itemView;
    SmoothHorizontalScrollView scrollView;
    MainLayout mainLayout;
    TextView clockView;
    SimpleDraweeView wifiIconView;


    /**
     * Static, so these values are shared by every instance of this activity and outlive any one of
     * them; both start at 0.
     */
    public static int focusRow = 0;
    public static int focusColumn = 0;
    public View focusedView = null;
    /**
     * Created with the activity but scheduled only on the connected path of onCreate; onDestroy
     * cancels it whether or not it was scheduled.
     */
    private Timer timer = new Timer();
    //全局变量
    int itemWidth = 0;
    int itemHeight = 0;

    /**
     * 初始化操作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float scale = getResources().getDimension(2131296261);
        float topMaring = getResources().getDimension(2131296262);
        getResources().getDimension(2131296257);
        float marginLeft = getResources().getDimension(2131296258);
        getResources().getDimension(2131296259);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        // The views below are found by child position, so reordering children in this layout
        // breaks the casts.
        rootLayout = (FrameLayout) View.inflate(this, 2130903080, null);

        if (!AppConfig.getInstance().lowMemory) {
            SimpleDraweeView bg = (SimpleDraweeView) rootLayout.findViewById(R.id.live_bg);
            ImageLoader.loadResource(2130837541, screenW, screenH, bg);
        }
        SimpleDraweeView wifiTv = (SimpleDraweeView) rootLayout.getChildAt(1);
        ImageLoader.loadResource(2130837948, wifiTv);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wifiTv.getLayoutParams();
        itemWidth = (int) (258 * scale);
        itemHeight = (int) (87 * scale);
        lp.width = itemWidth;
        lp.height = itemHeight;
        // The top margin multiplies 80 by the topMaring dimension rather than by scale.
        lp.setMargins((int) marginLeft, (int) (80 * topMaring), 0, 0);

        scrollView = (SmoothHorizontalScrollView) rootLayout.getChildAt(2);
        scrollView.setOnTouchListener(this.scrollTouchListener);
        FrameLayout.LayoutParams lpscrollview = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        lpscrollview.setMargins(0, (int) (150 * scale), 0, 0);
        scrollContent = (FrameLayout) scrollView.getChildAt(0);
        contentFrame = (FrameLayout) scrollContent.getChildAt(0);
        mainLayout = (MainLayout) contentFrame.getChildAt(0);
        upView = (MainUpView) scrollContent.getChildAt(1);
        setContentView(rootLayout);
        MainLayout baseView = (MainLayout) findViewById(R.id.container);
        mainLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(new GlobalFocusListener(this));
        scrollView.setOnGenericMotionListener(this.genericMotionListener);

        JSONArray array = AppConfig.getInstance().getLiveList();

        // A null list sends the user back to SplashActivity; the return stops the code below from
        // calling length() on null.
        if (array == null) {
            Toast.makeText(LiveActivity.this, "Live->1", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(LiveActivity.this, SplashActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }
        // An empty list shows a toast and stops here, so no tiles, clock or network icon are set
        // up.
        if (array.length() <= 0) {
            Toast.makeText(LiveActivity.this, "Live->2", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            itemView = (ReflectItemView) View.inflate(this, 2130903081, null);
            populateItem(itemView, i, scale, array);
        }
        // The focus overlay stays hidden until a tile gains focus.
        upView.setVisibility(View.INVISIBLE);//初始化隐藏


        clockView = (TextView) findViewById(R.id.clock);
        //创建SimpleDateFormat对象实例
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        //设置日期时间格式
        String date = sdf.format(new Date());    //获取当前时间
        // The time is formatted once here as HH:mm, for example 09:05.
        clockView.setText(date);
        wifiIconView = (SimpleDraweeView) findViewById(R.id.wifiIcon);
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        boolean checktoFourG = AppConfig.getInstance().isNetworkConnected(this);
        // With no network, only the offline icon is shown and neither the timer nor the handler
        // message is started.
        if (!checktoFourG) {
            ImageLoader.loadResource(2130837765, wifiIconView);
        } else {
            wifiIconView.setBackgroundResource(2130838027);
            if (wifiManager != null) {
                // WIFI_STATE_ENABLED reports that the Wi-Fi radio is on, not that it is connected,
                // so the wired icon appears only when Wi-Fi is switched off.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    ImageLoader.loadResource(2130837998, wifiIconView);
                } else {
                    ImageLoader.loadResource(2130837526, wifiIconView);
                }
            }

            // The first poll runs after 5 seconds and then every second until onDestroy cancels
            // the timer.
            timer.schedule(statusPollTask, 5000, 1000);
            Message msg = new Message();
            msg.what = 1;
            // A message with what = 1 is queued right away, so the handler runs once before the
            // first timer tick.
            messageHandler.sendMessage(msg);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Parses entry index of array and adds one tile to mainLayout; a missing or mistyped key skips
     * the entry without adding a tile.
     */
    public void populateItem(ReflectItemView _itemView, int index, float scale, JSONArray array) {
        _itemView.e = index + 1;
        FrameLayout f2 = (FrameLayout) _itemView.getChildAt(0);
        SimpleDraweeView img = (SimpleDraweeView) f2.getChildAt(0);


        View lastView = mainLayout.getChildAt(mainLayout.getChildCount() - 1);

        JSONObject itemObj = null;
        int row = 0;
        int column = 0;
        String name = "";
        JSONArray itemArray = null;
        String imgurl = "";
        // On a JSONException the entry is skipped and no item is added.
        try {
            itemObj = array.getJSONObject(index);
            row = itemObj.getInt("row");
            column = itemObj.getInt("column");
            name = itemObj.getString("name");
            String img_url = itemObj.getString("res");

            // The image URL is resBaseUrl with the entry's res value appended.
            imgurl = AppConfig.getInstance().resBaseUrl + img_url;

            itemArray = itemObj.getJSONArray("video");
        } catch (JSONException e) {

            e.printStackTrace();
            return;
        }
        _itemView.d = itemArray;
        _itemView.b = "";
        _itemView.f = name;
        ImageLoader.loadUrl(this, imgurl, 2130837732, itemWidth, itemHeight, img);
        // Tiles are 429 units wide and 278 tall, and each step adds 15 units between them. With
        // scale 1 and column 2, the left margin is 858 + 130 = 988; row 1 puts the top at 293.
        // Each term is truncated separately: with scale 1.5 and column 1, the left margin is 643 +
        // 172 = 815.
        int itemleftMargin = (int) (column * 429 * scale) + (int) ((column * 15 + 100) * scale);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (429 * scale), (int) (278 * scale));
        lp.setMargins(itemleftMargin, (int) (293 * row * scale), 0, 0);
        if (row == 0) {
            _itemView.a = false;
        }
        _itemView.setLayoutParams(lp);

        // Tiles must be focusable in touch mode too, so D-pad focus and touch both reach the key
        // and touch handlers.
        _itemView.setFocusable(true);
        _itemView.setFocusableInTouchMode(true);
        _itemView.setClickable(true);
        _itemView.setOnKeyListener(itemKeyListener);
        _itemView.setOnTouchListener(itemTouchListener);
        mainLayout.addView(_itemView);

    }

    public View.OnKeyListener itemKeyListener;

    {
        itemKeyListener = new ItemKeyHandler(this);
    }

    //--------------------------处理滚动的触摸事件---------------------------------
    public View.OnTouchListener scrollTouchListener;

    {
        scrollTouchListener = new ScrollTouchHandler(this);
    }

    View.OnGenericMotionListener genericMotionListener = new GenericMotionHandler(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. Other keys return false without calling super, so they are
        // reported as unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootLayout = null;
        scrollContent = null;
        contentFrame = null;
        mainLayout = null;
        upView = null;
        rootLayout = null;
        itemView = null;
        rootLayout = null;
        // Cancelling stops further polls; any task already running still finishes.
        timer.cancel();
        System.gc();
    }



    public View.OnTouchListener itemTouchListener = new ItemTouchHandler(this);

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    Runnable pendingRunnable = new PendingRunnable(this);

    /**
     * On gain, upView receives the view and the factor 1.18f; on loss, setUnFocusView is called
     * with the view.
     */
    private void updateFocusState(View v, boolean hasFocus) {
        if (hasFocus) {
            upView.a(v, 1.18f);
        } else {
            upView.setUnFocusView(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateFocusState(v, hasFocus);
    }

    @Override
    protected void onResume() {
        // Landscape is requested before super.onResume whenever the activity is in another
        // orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        try {
            MobclickAgent.onResume(this);
        } catch (java.lang.OutOfMemoryError e) {
            AppConfig.getInstance().lowMemory = true;
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (java.lang.OutOfMemoryError e) {
            AppConfig.getInstance().lowMemory = true;
            e.printStackTrace();
        }
        // Analytics pause is reported before super.onPause, the reverse of the order used in
        // onResume.
        super.onPause();
    }

    /**
     * Scheduled only on the connected branch of onCreate; it holds this activity for as long as
     * the timer runs it.
     */
    private TimerTask statusPollTask = new StatusPollTask(this);

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Receives the what = 1 message sent at the end of the connected branch of onCreate.
     */
    Handler messageHandler = new MessageHandlerImpl(this);


}
