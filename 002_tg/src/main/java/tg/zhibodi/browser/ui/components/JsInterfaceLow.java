/*
 * Bridges page JavaScript to HomeActivityLow, which hosts a standard Android WebView, and mirrors
 * JsInterface one method at a time. The differences are these: calls go through the activity's
 * getToastHandler, HTTP requests use HttpRequest.startLow, login and captcha data sit in siteName
 * and imageCodeUrl, and video URLs reach wvc as resource loads rather than load starts. Android
 * WebView runs bridge methods on a background thread, so anything that touches views is posted to
 * the main looper.
 */
package tg.zhibodi.browser.ui.components;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;

import com.open.tv_widget.crypto.CryptoUtils;
import com.open.tv_widget.crypto.HttpRequest;
import com.open.tv_widget.crypto.SourceInfoSettings;

import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;

public class JsInterfaceLow {

    HomeActivityLow activity;

    public JsInterfaceLow(HomeActivityLow activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void noticeUrl(final String data) {
        Log.e("noticeUrl", data);
        activity.webView.GetVideoInfo().FormatVideoInfo(data);
    }

    /**
     * Passes the page-supplied data with this activity to the low-end request path of the shared
     * HttpRequest singleton.
     */
    @JavascriptInterface
    public void getHttp(final String data) {
        Log.e("noticeUrl2", data);
        HttpRequest.getInstance().startLow(activity, data);
    }

    @JavascriptInterface
    public void currVideoType(String data) {
        Log.e("noticeUrl", data);
        activity.webView.GetVideoInfo().setLetvVideoType(data);
    }

    @JavascriptInterface
    public String getST(String data) {
        String re = CryptoUtils.signDate(data);
        Log.e("noticeUrl3", data);
        return re;
    }

    /**
     * The version code falls back to 0 if the app's own package lookup fails.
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
     * Case-insensitive match on "score" only, answered with "1" or "0". Every other key gets an
     * empty string.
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
     * Marks that a login is needed, then sends message code 26 through the toast handler for the
     * activity to act on.
     */
    @JavascriptInterface
    public void noticeNeedLogin() {
        if (activity != null && activity.getToastHandler() != null) {
            activity.webView.GetVideoInfo().setIsLetvVipLogin(true);
            Message msg = new Message();
            msg.what = 26;
            activity.getToastHandler().sendMessage(msg);
        }
    }

    /**
     * siteName must be set before loginDialogRunnable is posted, because the runnable runs later
     * on the handler's thread and reads it then.
     */
    @JavascriptInterface
    public void showAutoLogin(String data) {
        if (activity != null && activity.getToastHandler() != null) {
            activity.siteName = data;
            activity.getToastHandler().post(activity.loginDialogRunnable);
        }
    }

    /**
     * Stores the captcha image URL, then posts imageCodeRunnable to show it.
     */
    @JavascriptInterface
    public void showAutoLoginCode(String data) {
        if (activity != null && activity.getToastHandler() != null) {
            activity.imageCodeUrl = data;
            activity.getToastHandler().post(activity.imageCodeRunnable);
        }
    }

    @JavascriptInterface
    public String getversion() {
        return tg.zhibodi.browser.utils.BrowserUtils.getVersionName();
    }

    /**
     * Only marks the video info as a trial. The handler check acts purely as a guard that the
     * activity is ready.
     */
    @JavascriptInterface
    public void isVipTry() {
        if (activity != null && activity.getToastHandler() != null) {
            activity.webView.GetVideoInfo().setIsVipTry(1);
        }
    }

    /**
     * Runs a down event and an up event with the same downTime on the main thread, so the web view
     * sees one tap at the given x and y. The events are recycled after they have been dispatched.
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
     * Unlike JsInterface, this reports the "video:"-prefixed source through onLoadResource, so
     * "a.mp4" becomes the resource "video:a.mp4".
     */
    @JavascriptInterface
    public void getVideoUrl(final String src) {
        Log.e("getVideoUrl", src);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (activity != null && activity.webView != null && activity.webView.wvc != null) {
                    activity.webView.wvc.onLoadResource(activity.webView, "video:" + src);
                }
            }
        });
    }
}
