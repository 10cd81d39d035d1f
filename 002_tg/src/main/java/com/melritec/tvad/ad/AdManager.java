/*
 * Fetches one splash ad for a position code and shows it over the activity as either an image
 * splash or a video fragment, then caches video files for later launches. setSpotAd checks
 * connectivity, picks the cache folder, and builds a JSON request from the device MAC, the last
 * stored srcId and the position code. It hands that request to HttpClientTask2 against
 * DRSDKConfig.ad_url. The callback parses the first ad into an AdModel, saves its srcId and url in
 * the "splash" preferences, and branches on the ad type. DEFAULT_CACHE_FOLDER2 is set in setSpotAd
 * and read by the callback and downloadVideo, so setSpotAd must run first.
 */
package com.melritec.tvad.ad;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.a_2;
import android.support.v7.app.c_2;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.melritec.tvad.ad.adview.AdModel;
import com.melritec.tvad.ad.adview.BaseFragment;
import com.melritec.tvad.ad.adview.SplashView;
import com.melritec.tvad.ad.adview.VuOpenVideoAdFragment2;
import com.melritec.tvad.ad.constant.DRSDKConfig;
import com.melritec.tvad.ad.downloader.downloader.DownloadProgressListener;
import com.melritec.tvad.ad.downloader.downloader.DownloaderConfig;
import com.melritec.tvad.ad.listener.OnSpotListerner;
import com.melritec.tvad.ad.net.HttpClientTask2;
import com.melritec.tvad.ad.net.ICall;
import com.melritec.tvad.ad.utils.AppLog;
import com.melritec.tvad.ad.utils.FileUtils;
import com.melritec.tvad.ad.utils.NetWorkUtil;
import com.melritec.tvad.ad.utils.PhoneManager;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务管理类，所有业务逻辑都在这里
 *
 */
public class AdManager implements Serializable {
    private static final String TAG = "AdManager";
    private static final String SP_NAME = "splash";
    private static final String AD_IDS = "AD_IDS";
    private static final String AD_URL = "AD_URL";

    /**
     * Created lazily by getInstance; the instance fields, such as the cache folder, live on this
     * single object.
     */
    public static AdManager adManager;
    /**
     * Static, yet written through the instance in setSpotAd, so it holds the position code of the
     * latest call.
     */
    public static String APP_ID;
    public static final String CLOSE_AD = "JS001";//关闭广告
    public static final String OPEN_AD = "KJ001";//开启广告
    public static final String PAUSED_AD = "ZT001";//暂停广告
    public static final String VIDEO_AD = "TP001"; //视频广告
    public static final String VIDEO_NAME = "splash.mp4"; //视频名称
    /**
     * Computed once at class load, for example <external storage>/AdVu/AndroidTv/ImageCacheAd.
     */
    public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AdVu" + File.separator + "AndroidTv" + File.separator + "ImageCacheAd";
    /**
     * Null until a connected setSpotAd call sets it, either to the external cache path or to the
     * app's files directory when external storage is not mounted.
     */
    public String DEFAULT_CACHE_FOLDER2;

    /**
     * Double-checked creation: the null test is repeated inside the class lock, so two first
     * callers still end up with one instance.
     */
    public static AdManager getInstance() {
        if (adManager == null) {
            synchronized (AdManager.class) {
                if (adManager == null) {
                    adManager = new AdManager();
                }
            }
        }
        return adManager;
    }

    /**
     * 初始化SDK
     *
     * @param appKey the value which identifies this APP of SDK
     */
    private void setAppKey(String appKey, OnSpotListerner l, boolean isDebugMode) {
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        AppLog.enableLogging(isDebugMode);//初始化Sdk
    }

    /**
     * 设置广告
     *
     * @param activity 上下文对象
     * @param posCode  广告ID
     */
    public void setSpotAd(final Activity activity, String posCode, final Integer logoID, final OnSpotListerner onSpotListerner) {
        // Each call overwrites the shared static value.
        this.APP_ID = posCode;
        //网络检测
        if (!NetWorkUtil.isNetworkConnected(activity)) {
            // Failure code 2 means no network. In that case nothing is requested and the window is
            // left unchanged. Code 1 is used for every later failure.
            onSpotListerner.onShowFailed(2);
            return;
        } else {
            AppLog.enableLogging(true); //暂开日志
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                AppLog.e("AdManager", "SD 挂载");
                DEFAULT_CACHE_FOLDER2 = DEFAULT_CACHE_FOLDER;
            } else {
                AppLog.e("AdManager", "SD 未挂载");
                DEFAULT_CACHE_FOLDER2 = activity.getFilesDir().getAbsolutePath();
            }
        }
        //准备获取开屏广告的数据
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The srcId saved from the previous response is echoed back to the server so it knows what
        // was served last.
        String srdIds = sp.getString(AD_IDS, "");//第一次为空
        JSONObject json = new JSONObject();
        String mac = null;
        try {
            // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". Any exception,
            // including a null result, is caught and leaves mac null.
            mac = PhoneManager.getMac().replaceAll(":", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null or empty MAC is replaced by the fixed default below.
            json.put("mac", TextUtils.isEmpty(mac) ? "020000000000" : mac); //硬件设备Mac码
            json.put("srcId", srdIds);
            json.put("appId", posCode);//广告的AppId
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //进行网络请求
        new HttpClientTask2(new ICall() {
            @Override
            public void onComplete(String body) throws JSONException {
                AppLog.e("AdManager", body);
                AppLog.e("AdManager", System.currentTimeMillis() + "");
                JSONObject json = new JSONObject(body);
                // Only "1" in res counts as success; any other value reports failure code 1.
                if (json.getString("res").equals("1")) {
                    JSONArray cAdminList = json.getJSONObject("data").getJSONArray("cAdminList");
                    // Only the first ad is used. An empty list makes getJSONObject throw
                    // JSONException out of onComplete.
                    JSONObject o = cAdminList.getJSONObject(0);//解析广告数据
                    AdModel adModel = new AdModel(o);
                    SharedPreferences.Editor editor = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
                    // srcId is stored as text and sent as "srcId" in the next request.
                    editor.putString(AD_IDS, adModel.getSrcId() + "");//保存当前返回的广告数据id，用于下次数据的请求
                    // The url is saved only when non-empty, so a response without one keeps the
                    // earlier url for the fallback download below.
                    if (!TextUtils.isEmpty(adModel.getUrl())) {
                        editor.putString(AD_URL, adModel.getUrl() + "");
                    }
                    // apply writes asynchronously; the fallback read below goes through the same
                    // preferences and sees the in-memory value.
                    editor.apply();
                    if (adModel.getAdModel().equals("I")) {//判断是否资源是图片
                        SplashView.showSplashView(activity, adModel.getAdTime(), logoID, adModel.getUrl(), adModel.getMonitorUrl(), onSpotListerner);
                    } else if (adModel.getAdModel().equals("V")) {//判断是否视频
                        // Only a video already cached by an earlier download can be played now.
                        // The video named in this response is fetched for a later launch. When no
                        // file exists yet, the caller gets failure 1 but the download still
                        // starts.
                        if (FileUtils.isFileExist(DEFAULT_CACHE_FOLDER2 + "/" + VIDEO_NAME)) {//如果视频存在
                            AdManager.this.showSplashVideo(activity, adModel.getMonitorUrl(), onSpotListerner);
                        } else {
                            onSpotListerner.onShowFailed(1);
                        }
                        // The download runs whether or not a video was just shown, always to the
                        // same splash.mp4 path.
                        if (!TextUtils.isEmpty(adModel.getUrl())) {//如果url不为空下载视频
                            AdManager.this.downloadVideo(activity, adModel.getUrl());
                        } else {
                            if (!FileUtils.isFileExist(DEFAULT_CACHE_FOLDER2 + "/" + VIDEO_NAME)) {//如果视频不存在并且当前的url为空
                                // When this response has no url and nothing is cached, the url
                                // saved from an earlier response is used. It is empty if none was
                                // ever saved.
                                String url = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(AD_URL, "");//去出缓存的url下载视频
                                AdManager.this.downloadVideo(activity, url);
                            }
                        }
                    }
                } else {//当没有广告可显
                    onSpotListerner.onShowFailed(1);
                }
            }

            @Override
            public void onError(String error) {
                // Transport errors report the same code 1 as "no ad".
                onSpotListerner.onShowFailed(1);
            }

        }, json.toString()).execute(DRSDKConfig.ad_url);
        //隐藏状态栏和标题栏
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏ActionBar
        if (activity instanceof c_2) {
            a_2 ac = ((c_2) activity).e();
            if (ac != null) {
                ac.d(false);
                ac.c();
            }
        } else if (activity instanceof Activity) {
            // For other activities, the platform ActionBar is hidden when present. This step and
            // the fullscreen flag run right after the request starts, before any response arrives.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    //开始播放视频
    private void showSplashVideo(Activity activity1, String monitorUrl, OnSpotListerner onSpotListerner) {
        FragmentTransaction mFragmentTransaction;
        // The fragment must be a BaseFragment, since the casts below set its listener and monitor
        // URL before it is added.
        Fragment mFragmentVideoAd = new VuOpenVideoAdFragment2();
        ((BaseFragment) mFragmentVideoAd).setOnSpotListerner(onSpotListerner);
        ((BaseFragment) mFragmentVideoAd).setMonitorUrl(monitorUrl);
        // Adding to android.R.id.content places the video fragment over the activity's whole
        // content view.
        mFragmentTransaction = addViewFrame(activity1, android.R.id.content, mFragmentVideoAd);
        // commit is asynchronous, so the fragment attaches on a later pass of the main thread.
        mFragmentTransaction.commit();
    }

    /**
     * Returns the transaction uncommitted, so the caller decides when to commit.
     */
    private FragmentTransaction addViewFrame(Activity activity1, int containerViewId, Fragment fm) {
        FragmentTransaction fragmentTransaction = activity1
                .getFragmentManager().beginTransaction();
        fragmentTransaction.add(containerViewId, fm); //将Fragment添加到容器中
        return fragmentTransaction;
    }

    /**
     * Starts at 1 so the first id handed out is never 0.
     */
    private final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * From API 17, the platform generator is used. Before that, a compare-and-set loop returns the
     * current counter and advances it, retrying if another thread changed it first. For example,
     * at 0x00FFFFFF the next value would be 0x01000000, so the counter rolls to 1 while 0x00FFFFFF
     * is returned.
     */
    private int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            while (true) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /*=============================================下载的方法==============================================*/
    //下载开屏视频
    private void downloadVideo(Activity activity, String url) {
        // Saves to DEFAULT_CACHE_FOLDER2/splash.mp4, the exact path setSpotAd checks before
        // playing. The download uses two threads, and the listener below only logs progress and
        // results.
        final DownloaderConfig config;
        final int threadNum = 2;
        (config = new DownloaderConfig()).setThreadNum(threadNum).setDownloadUrl(url)
                .setFileName(VIDEO_NAME).setSaveDir(new File(DEFAULT_CACHE_FOLDER2))
                .setDownloadListener(new DownloadProgressListener() {
                    @Override
                    public void onDownloadTotalSize(int totalSize) {
                        AppLog.e(TAG, "total" + totalSize);
                    }

                    @Override
                    public void updateDownloadProgress(int threadId, float progress, float max) {
                        AppLog.e(TAG, "Progres" + progress);
                    }

                    @Override
                    public void onDownloadSuccess(String filePath) {
                        AppLog.e(TAG, "Success" + filePath);
                    }

                    @Override
                    public void onDownloadFailed() {
                        AppLog.e(TAG, "Fial");
                    }

                    @Override
                    public void onStopDownload() {

                    }

                    @Override
                    public void onPauseDownload() {

                    }
                })
                .buildWolf(activity)
                .startDownload();
    }

}
