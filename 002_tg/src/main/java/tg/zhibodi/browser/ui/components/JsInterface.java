/*
 * Bridges page JavaScript to the HomeActivity that hosts the page and its web view. Each annotated
 * method is a callback the page script can invoke: some feed video details into the web view's
 * video-info object, some return values such as a signature, the app's version code or a setting
 * flag, and some hand work to the activity's UI handler or the main looper. The no-argument
 * constructor leaves the activity null, so the guarded methods then do nothing.
 */
package tg.zhibodi.browser.ui.components;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.open.tv_widget.crypto.CryptoUtils;
import com.open.tv_widget.crypto.HttpRequest;
import com.open.tv_widget.crypto.SourceInfoSettings;

import org.xwalk.core.JavascriptInterface;

import tg.zhibodi.browser.ui.newactivity.HomeActivity;

public class JsInterface {

    /**
     * Set only through the first constructor, which casts the given Activity to HomeActivity and
     * so throws ClassCastException for any other activity type.
     */
    HomeActivity activity;

    public JsInterface(Activity activity) {
        this.activity = (HomeActivity) activity;
    }

    public JsInterface() {
    }

    @JavascriptInterface
    public void noticeUrl(final String data) {
        Log.e("noticeUrl", data);
        activity.webView.GetVideoInfo().FormatVideoInfo(data);
    }

    @JavascriptInterface
    public void getHttp(final String data) {
        Log.e("noticeUrl2", data);
        HttpRequest.getInstance().start3(activity, data);
    }

    @JavascriptInterface
    public void currVideoType(String data) {
        Log.e("noticeUrl", data);
        activity.webView.GetVideoInfo().setLetvVideoType(data);
    }

    /**
     * Delegates to CryptoUtils.signDate and logs the input after the result has been computed.
     */
    @JavascriptInterface
    public String getST(String data) {
        String re = CryptoUtils.signDate(data);
        Log.e("noticeUrl3", data);
        return re;
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package, so the page may see 0
     * in place of a real version code.
     */
    @JavascriptInterface
    public int getVer() {
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("noticeUrl", String.valueOf(versionCode));
        return versionCode;
    }

    /**
     * Only "score" is recognised, in any letter case, and gives "1" or "0" from
     * SourceInfoSettings. Any other key, such as "quality", gives an empty string.
     */
    @JavascriptInterface
    public String getParam(String key) {
        Log.e("getParam", key);
        if (key.equalsIgnoreCase("score")) {
            return SourceInfoSettings.getInstance().isShowSourceInfo() ? "1" : "0";
        }
        return "";
    }

    /**
     * Flags a required login on the video info, then sends message code 26 to the activity's
     * handler, which decides what the code means.
     */
    @JavascriptInterface
    public void noticeNeedLogin() {
        if (activity != null && activity.uiHandler != null) {
            activity.webView.GetVideoInfo().setIsLetvVipLogin(true);
            Message msg = new Message();
            msg.what = 26;
            activity.uiHandler.sendMessage(msg);
        }
    }

    /**
     * The page URL is stored on the activity before the dialog task is posted, so the task reads
     * the new value when it runs.
     */
    @JavascriptInterface
    public void showAutoLogin(final String data) {
        if (activity != null && activity.uiHandler != null) {
            activity.pageUrl = data;
            activity.uiHandler.post(activity.loginDialogTask);
        }
    }

    /**
     * The captcha image URL is stored first so that captchaDialogTask finds it once the handler
     * runs the task.
     */
    @JavascriptInterface
    public void showAutoLoginCode(final String imageCodeUrl) {
        if (activity != null && activity.uiHandler != null) {
            activity.captchaUrl = imageCodeUrl;
            activity.uiHandler.post(activity.captchaDialogTask);
        }
    }

    @JavascriptInterface
    public String getversion() {
        return tg.zhibodi.browser.utils.BrowserUtils.getVersionName();
    }

    @JavascriptInterface
    public void isVipTry() {
        if (activity != null && activity.uiHandler != null) {
            activity.webView.GetVideoInfo().setIsVipTry(1);
        }
    }

    /**
     * Bridge calls can arrive off the UI thread, so the synthetic tap is posted to the main
     * looper. Both events share downTime, which makes them one gesture, and both carry the same x
     * and y, for example 100 and 200, in the web view's own coordinates. They are recycled after
     * dispatch to return them to the MotionEvent pool.
     */
    @JavascriptInterface
    public void mouseClick(final int x, final int y) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                if (activity != null && activity.webView != null) {
                    long downTime = SystemClock.uptimeMillis();
                    MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                            MotionEvent.ACTION_DOWN, x, y, 0);
                    MotionEvent upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, x, y, 0);
                    activity.webView.onTouchEvent(downEvent);
                    activity.webView.onTouchEvent(upEvent);
                    downEvent.recycle();
                    upEvent.recycle();
                }
            }
        });
    }


    /**
     * Reports a found video by handing the web view's wvc a pseudo-URL as a load start, so "a.mp4"
     * arrives as "video:a.mp4".
     */
    @JavascriptInterface
    public void getVideoUrl(final String src) {
        Log.e("getVideoUrl", src);
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                if (activity != null && activity.webView != null && activity.webView.wvc != null) {
                    activity.webView.wvc.onLoadStarted(activity.webView, "video:"+src);
                }
            }
        });
    }
}
