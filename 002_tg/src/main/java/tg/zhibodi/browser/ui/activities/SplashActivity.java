/*
 * Shows a full-screen, landscape splash screen, picks a splash image and then opens MainActivity,
 * finishing itself once it does. onCreate sets up the window, analytics and StrictMode, then posts
 * message 7 to handler after 100 ms. loadSplashImage uses a loaded image file when its name
 * resolves and yields a bitmap, otherwise the bundled splash drawable, and posts message 4 on most
 * paths. checkPromotion reports a promotion platform at most once, when its stored state is 1 and
 * the matching package is installed. The static instance field exposes the live activity to other
 * code.
 */
package tg.zhibodi.browser.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.c.AppConfig;
import com.open.tv_widget.c.ChannelUtils;
import com.open.tv_widget.c.ImageNameResolver;
import com.open.tv_widget.c.PackageUtils;
import com.open.tv_widget.c.StatReporter;
import com.open.tv_widget.pageview.SplashImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.d.AppExitHelper;
import tg.zhibodi.browser.d.ImageLoader;
import tg.zhibodi.browser.d.PrefStore;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ShowToast")
public class SplashActivity extends Activity {

    /**
     * Set to true once an image has been handed to the splash view; an exception in the file path
     * leaves it unchanged.
     */
    private boolean splashShown = false;
    private AlertDialog.Builder dialogBuilder = null;
    private AlertDialog dialog = null;
    public long startTime = 0;
    public Boolean isStarted = false;
    private boolean isRunning = true;
    private final int splashDelay = 3000;
    private final int timeout = 15000;
    /**
     * Guards startMainActivity so repeated calls launch MainActivity only once.
     */
    private Boolean jumped = false;
    /**
     * Cleared in onDestroy only when it still points at this activity.
     */
    public static SplashActivity instance;

    RelativeLayout splashLayout;
    Timer timer;
    boolean enabled = true;
    StatReporter statReporter;

    public Handler handler = new SplashHandler(this);
    Runnable jumpRunnable = new JumpRunnable(this);
    Handler timeoutHandler = new TimeoutHandler(this);
    /**
     * Builds a fresh builder on every call but creates and shows a dialog only while dialog is
     * null, so later calls show nothing new. A BadTokenException, thrown when the window can no
     * longer host a dialog, finishes the activity instead.
     */
    private void showDialog(String title, String positiveText, String negativeText) {
        try {
            if (!isFinishing()) {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(title);
                dialogBuilder.setPositiveButton(positiveText, new PositiveClickListener(this));
                if (negativeText != null) {
                    dialogBuilder.setNegativeButton(negativeText, new NegativeClickListener(this));
                }
                if (dialog == null) {
                    dialog = dialogBuilder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        } catch (WindowManager.BadTokenException e) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        instance = this;
        StatService.trackCustomEvent(instance, "onCreate", "");
        MobclickAgent.onError(instance);
        MobclickAgent.setDefaultReportPolicy(instance, 1);

        // requestWindowFeature must run before any content view is set, which is why it comes
        // first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        // penaltyDeath kills the process when a leaked SQLite or closable object is found, not
        // just logs it.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmPolicy);
        handler.sendEmptyMessageDelayed(7, 100);

    }


    /**
     * Reads the stored state for the platform, defaulting to 0. The first two names must match
     * exactly, ignoring case, while later branches only need the substring, case-sensitive. For
     * example, "hdp_x" takes the third branch and is reported only if the "hdpfans.com" package is
     * present.
     */
    public void checkPromotion(Context context,String target_platform)
    {
        int r = PrefStore.b(context, target_platform, 0);
        if(target_platform.compareToIgnoreCase("pptv_cj") == 0)
        {
            if(PackageUtils.a(context, "com.pplive.androidxl"))
            {
               reportPromotion(r,context,target_platform) ;
            }
        }
        else if(target_platform.compareToIgnoreCase("qq_cj") == 0)
        {
            if(PackageUtils.a(context, "com.ktcp.video"))
            {
                reportPromotion(r,context,target_platform) ;
            }
        }
        else if(target_platform.contains("hdp_"))
        {
            if(PackageUtils.a(context, "hdpfans.com"))
            {
                reportPromotion(r,context,target_platform) ;
            }
        } else if(target_platform.contains("xwzb_"))
        {
            if(PackageUtils.a(context, "com.vst.live"))
            {
                reportPromotion(r,context,target_platform) ;
            }
        }
    }

    /**
     * Only state 1 triggers a report; stored 0 or 2 does nothing. Writing 2 means later calls skip
     * it. The URL is AppConfig.a().f followed by "t=1&max=", the channel value and "&plat=" plus
     * the platform name.
     */
    private void reportPromotion(int r, Context context, String target_platform)
    {
        if(r == 1)
        {
            // Mark the platform as reported before sending the report
            PrefStore.a(context, target_platform, 2);
            StatReporter stat2 = new StatReporter();
            stat2.a(AppConfig.a().f + "t=1&max=" +ChannelUtils.a(context)+"&plat=" + target_platform,2);
        }
    }

    /**
     * Uses the full display size in pixels so the image is scaled to fill the screen.
     */
    public void loadSplashImage() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int s_w = dm.widthPixels;
        int s_h = dm.heightPixels;
        SplashImageLoader loader = new SplashImageLoader();
        loader.a(this, s_w, s_h);
        String filename = loader.a();
        // Assumes the layout's first child is the drawee view that shows the splash.
        SimpleDraweeView splashIV = (SimpleDraweeView) splashLayout.getChildAt(0);
        if (filename != null) {
            // The name must split on dots into exactly two parts. "splash.jpg" passes, while
            // "a.b.jpg" gives three parts and falls back to the bundled drawable.
            String[] tmp = filename.split("\\.");
            if (tmp == null) {
                ImageLoader.a(R.drawable.splash, s_w, s_h, splashIV);
                splashShown = true;
                handler.sendEmptyMessage(4);
                return;
            }
            if (tmp.length != 2) {
                ImageLoader.a(R.drawable.splash, s_w, s_h, splashIV);
                splashShown = true;
                handler.sendEmptyMessage(4);
                return;
            }
            try {
                String filename2 = ImageNameResolver.a(tmp[0]);
                Bitmap bitmap = SplashImageLoader.a(filename2 + "." + tmp[1]);
                // Message 4 is posted before the bitmap is checked, so it goes out whether or not
                // the file decoded.
                handler.sendEmptyMessage(4);
                if (bitmap == null) {
                    ImageLoader.a(R.drawable.splash, s_w, s_h, splashIV);
                    splashShown = true;
                } else {
                    new BitmapDrawable(getResources(), bitmap);
                    ImageLoader.b(AppExitHelper.e(filename2 + "." + tmp[1]), s_w, s_h, splashIV);
                    splashShown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // This branch has no file name, so it uses the bundled drawable and posts no message
            // 4.
            String str_url = AppExitHelper.b(R.drawable.splash);
            splashIV.setImageURI(Uri.parse(str_url));

            ImageLoader.a(R.drawable.splash, s_w, s_h, splashIV);
            splashShown = true;
        }
    }


    protected void onResume() {
        // Landscape is forced before super.onResume on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        try {
            // An OutOfMemoryError from analytics is swallowed and recorded in AppConfig's flag so
            // the activity keeps running.
            MobclickAgent.onResume(this);
        } catch (OutOfMemoryError e) {
            AppConfig.a().b = true;
            e.printStackTrace();
        }
    }

    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (OutOfMemoryError e) {
            AppConfig.a().b = true;
            e.printStackTrace();
        }
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops a newer instance's reference from being wiped when an older one
        // is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    final void startMainActivity() {
        if (!jumped) {
            jumped = true;
            // AppConfig.a().o() runs before MainActivity starts; finish then removes the splash
            // from the back stack.
            AppConfig.a().o();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
    TimerTask timerTask = new SplashTimerTask(this);
}
