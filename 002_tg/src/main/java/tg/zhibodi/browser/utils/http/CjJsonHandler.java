package tg.zhibodi.browser.utils.http;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;

import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.newactivity.SplashActivity;
import tg.zhibodi.browser.utils.SettingPrefs;

/**
 * The answer to the splash's report of an installed partner app (v2/update.ashx t=1). The plat is
 * then marked as reported (Setting int 2), so AppLauncher does not report it again.
 */
public class CjJsonHandler extends BaseJsonHandler {
    private final WeakReference<SplashActivity> activityRef;
    private final String url;
    private final String plat;

    public CjJsonHandler(SplashActivity activity, String url, String plat) {
        this.activityRef = new WeakReference<>(activity);
        this.url = url;
        this.plat = plat;
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] responseBody) {
        SplashActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        SettingPrefs.putInt(activity, plat, 2);
        activity.onDeviceSubmitted(statusCode, headers == null ? new Header[0] : headers, responseBody, plat);
    }

    @Override
    public void onDownloaded(int statusCode, Header[] headers, File file) {
    }

    @Override
    public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e("http_err", url);
    }
}
