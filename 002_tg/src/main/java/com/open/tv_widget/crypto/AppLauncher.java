/*
 * Hands a URL from the browser to the third-party app that its record names. When the record has
 * no download link, it compares the local version with two stored remote version codes to choose
 * between an error toast and an update prompt. When the app's package is missing, it starts one
 * APK download through ApkUpdater, guarded by the static downloading flag and a per-platform
 * marker in ApiConfig. When the app is installed, it turns the URL, decoded by CryptoUtils if the
 * record says so, into an Intent and launches it. The parse and put helpers turn '#'-quoted JSON
 * inside the URL into Intent extras.
 */
package com.open.tv_widget.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.orhanobut.logger.Logger;
import com.open.tv_widget.update.ApkUpdater;
import com.open.tv_widget.update.UpdateChecker;
import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ConsoleLog;
import tg.zhibodi.browser.utils.FloatingToast;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ThirdAppInfo;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;

public class AppLauncher {

    /**
     * Replaced on every openUrl and startDownload call and read back at once into a local, so the
     * weak reference only holds the newest activity.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Set by openUrl and read by the retry button of the install-failed dialog, so that button's
     * toast shows the name from the most recent openUrl call.
     */
    private static String appName;
    /**
     * Set to 1 just before a download starts; while it is 1, neither openUrl nor startDownload
     * starts another one.
     */
    public static int downloading = 0;
    public static String platName = "";

    public static boolean isNotHttpUrl(String url) {
        return url.indexOf("http://") != 0;
    }

    public static void openUrl(Activity activity, String url) {
        // The caller's activity stays strongly referenced during this call, so mActivity is null
        // only when null was passed in.
        final Activity mActivity = (activityRef = new WeakReference<>(activity)).get();
        if (mActivity != null) {
            if (url.compareToIgnoreCase("") == 0) {
                String updateText = "视频地址错误，请稍后重试！";
                FloatingToast.makeText(mActivity, updateText, 3000).show();
            } else {
                final ThirdAppInfo.ItemsBean thirdAppInfo = BrowserUtils.findThirdAppInfo(activity, url);
                ConsoleLog.print(thirdAppInfo == null?"null":"我差差");
                // With no record, or a record without a download link, the URL cannot be launched
                // here; the version comparison decides which message to show.
                if (thirdAppInfo == null || thirdAppInfo.apkurl == null || thirdAppInfo.apkurl.length() == 0) {
                    // Both remote codes come from preferences, default 0, and are stored in
                    // UpdateChecker's static fields for the checker built below.
                    UpdateChecker.remoteVersionCode = SettingPrefs.getInt2(BrowserApp.getInstance().getApplicationContext(), "varCode", 0);
                    UpdateChecker.remoteVersionCodeCs = SettingPrefs.getInt2(BrowserApp.getInstance().getApplicationContext(), "varCode_cs", 0);
                    try {
                        UpdateChecker.localVersionCode = AppInfo.getVersionCode();
                        // Example: local 20 against remote 20 and cs 18 gives the error toast;
                        // remote 25 gives the upgrade toast and constructs an UpdateChecker.
                        if (UpdateChecker.localVersionCode >= UpdateChecker.remoteVersionCodeCs && UpdateChecker.localVersionCode >= UpdateChecker.remoteVersionCode) {
                            String updateText = "视频地址错误，请稍后重试！";
                            FloatingToast.makeText(mActivity, updateText, 3000).show();
                        } else {
                            String updateText = "此直播帝版本不支持该插件调用，请升级到最新版本！";
                            FloatingToast.makeText(mActivity, updateText, 3000).show();
                            new UpdateChecker(activity);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Logger.d(exception.getMessage(), new Object[0]);
                    }
                } else {
                    appName = thirdAppInfo.getAppname();
                    platName = thirdAppInfo.getPlatname();
                    // The first part of the apkpackname field is used as the package name here and
                    // for launching; a non-null second part is used as the class name further
                    // down.
                    if (!isPackageInstalled(mActivity, BrowserUtils.getFirstPart(thirdAppInfo.getApkpackname())))
                    {
                        if (downloading != 1) {
                            // claimPlatSlot both checks and marks the platform; when it returns
                            // false it has already shown the failure dialog, and downloading stays
                            // unchanged.
                            if (claimPlatSlot(mActivity, thirdAppInfo)) {
                                downloading = 1;
                                // The toast lasts 3,600,000 ms (one hour), and ApkUpdater receives
                                // that same toast plus a label template containing a "[0]" marker.
                                final FloatingToast floatingToast3600000 = FloatingToast.makeText(mActivity, "正在下载" + appName + "(0%)", 3600000);
                                floatingToast3600000.show();
                                new ApkUpdater(mActivity, floatingToast3600000, "正在下载" + appName + "( [0] )", thirdAppInfo);
                            }
                        }
                    } else {
                        try {
                            // Runs before the launch so that the platform report described in
                            // sendPlatformStat is sent even if the launch fails afterwards.
                            checkCjFlag(mActivity, platName);
                            FloatingToast.makeText(mActivity, "正在打开" + appName + "…", 3000).show();
                            // A URL equal to the record's schema, ignoring case, just opens the
                            // app by package name, with no intent data or extras.
                            if (url.equalsIgnoreCase(thirdAppInfo.getSchema())) {
                                BrowserUtils.launchApp(mActivity, BrowserUtils.getFirstPart(thirdAppInfo.getApkpackname()));
                            } else {
                                Intent intent;
                                if (thirdAppInfo.getSecret().equalsIgnoreCase("1")) {
                                    url = CryptoUtils.decodeText(url.substring(url.indexOf("://") + 3));
                                }
                                ConsoleLog.print(url);
                                // Values in "iqiyi:" URLs are JSON objects. An empty action
                                // defaults to VIEW and is written back into the shared record.
                                if (url.contains("iqiyi:")) {
                                    if (thirdAppInfo.getAction().equals("")) {
                                        thirdAppInfo.setAction("android.intent.action.VIEW");
                                    }
                                    intent = new Intent(thirdAppInfo.getAction());
                                    JSONArray jsonArray = AppLauncher.parseIqiyiParams(url);
                                    if (jsonArray == null) {
                                        FloatingToast.makeText(mActivity, "视频地址错误，请稍后重试！", 3000).show();
                                        return;
                                    }
                                    AppLauncher.putJsonExtras(intent, jsonArray);
                                } else if (!thirdAppInfo.getAction().equals("") && url.contains(":[")) {
                                    intent = new Intent(thirdAppInfo.getAction());
                                    JSONArray jsonArray = AppLauncher.parseBracketParams(url);
                                    if (jsonArray == null) {
                                        FloatingToast.makeText(mActivity, "视频地址错误，请稍后重试！", 3000).show();
                                        return;
                                    }
                                    AppLauncher.putStringExtras(intent, jsonArray);
                                } else if (!thirdAppInfo.getAction().equals("")) {
                                    intent = new Intent(thirdAppInfo.getAction(), Uri.parse(url));
                                } else {
                                    Uri uri = Uri.parse(url);
                                    intent = new Intent("android.intent.action.VIEW", uri);
                                }
                                // Packages containing "com.ktcp.video" are restricted by package
                                // only, even if a class part exists; other packages with a class
                                // part get an explicit component.
                                if (thirdAppInfo.getApkpackname().contains("com.ktcp.video")) {
                                    intent.setPackage(BrowserUtils.getFirstPart(thirdAppInfo.getApkpackname()));
                                } else if (BrowserUtils.getSecondPart(thirdAppInfo.getApkpackname()) != null) {
                                    intent.setClassName(BrowserUtils.getFirstPart(thirdAppInfo.getApkpackname()), BrowserUtils.getSecondPart(thirdAppInfo.getApkpackname()));
                                } else {
                                    intent.setPackage(BrowserUtils.getFirstPart(thirdAppInfo.getApkpackname()));
                                }
                                // Request code 112 comes back to the activity's onActivityResult.
                                mActivity.startActivityForResult(intent, 112);
                            }
                        } catch (Exception exception2) {
                            exception2.printStackTrace();
                            String updateText2 = "暂不支持该版本，请卸载后重新观看";
                            FloatingToast.makeText(mActivity, updateText2, 7000).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a bare record that holds only the download URL and an empty platform name. It skips
     * the installed check and claimPlatSlot, and is blocked only by the downloading flag.
     */
    public static void startDownload(Activity activity, String url) {
        ThirdAppInfo.ItemsBean thirdAppInfo = new ThirdAppInfo.ItemsBean();
        thirdAppInfo.setApkurl(url);
        thirdAppInfo.setPlatname("");
        if (downloading != 1) {
            downloading = 1;
            final Activity mActivity = (activityRef = new WeakReference<>(activity)).get();
            if (mActivity != null) {
                final FloatingToast floatingToast3600000 = FloatingToast.makeText(mActivity, "正在下载(0%)", 3600000);
                floatingToast3600000.show();
                new ApkUpdater(mActivity, floatingToast3600000, "正在下载( [0] )", thirdAppInfo);
            }
        }
    }

    /**
     * Reads the stored value under the platform name; only names containing "_cj" go on to
     * sendPlatformStat.
     */
    private static void checkCjFlag(Context context, String platName) {
        int cjFlag = SettingPrefs.getInt2(context, platName, 0);
        if (platName.indexOf("_cj") >= 0) {
            sendPlatformStat(cjFlag, context, platName);
        }
    }

    /**
     * Reports only when the stored value is 1, then rewrites it to 2 so the report goes out once.
     * Example: 1 sends the request and becomes 2, and later calls with 2 do nothing. The URL
     * appends t=3, the MAC address and the platform name to updateUrl.
     */
    private static void sendPlatformStat(int cjFlag, Context context, String platName) {
        if (cjFlag == 1) {
            SettingPrefs.putInt(context, platName, 2);
            RemoteDataLoader remoteDataLoader = new RemoteDataLoader();
            String strUrl = ApiConfig.getInstance().updateUrl + "t=3&max=" + CryptoUtils.getMacAddress(context) + "&plat=" + platName;
            remoteDataLoader.load(strUrl, 2);
        }
    }

    // Returns true when the platform had no earlier install attempt and is now marked as attempted.
    private static Boolean claimPlatSlot(Activity mActivity, ThirdAppInfo.ItemsBean thirdAppInfo) {
        boolean shouldReturn = true;
        // A per-platform integer in ApiConfig: 0 means no attempt yet, and any nonzero value means
        // an earlier attempt, so the dialog is shown instead of a new download.
        if (ApiConfig.getInstance().getInt(thirdAppInfo.getPlatname()) != 0) {
            showInstallFailedDialog(mActivity, thirdAppInfo);
            shouldReturn = false;
        } else {
            ApiConfig.getInstance().setInt(thirdAppInfo.getPlatname(), 1);
        }
        return shouldReturn;
    }

    /**
     * Shown only while the activity is not finishing, and not dismissed by touching outside it. A
     * BadTokenException from a dead window is caught, so no dialog appears and the caller goes on.
     */
    private static void showInstallFailedDialog(Activity activity, final ThirdAppInfo.ItemsBean thirdAppInfo) {
        String title = "因设备限制，" + thirdAppInfo.getAppname() + "未安装成功。";

        try {
            if (!activity.isFinishing()) {
                AlertDialog dialog = null;
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setTitle(title);
                alertBuilder.setPositiveButton("解决方法", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent;
                        // Picks the low-end or the normal home activity and passes it a title and
                        // a help page URL as extras.
                        if (BrowserUtils.isLowEndDevice()) {
                            intent = new Intent(activity, HomeActivityLow.class);
                        } else {
                            intent = new Intent(activity, HomeActivity.class);
                        }
                        intent.putExtra("title", "解决方案");
                        intent.putExtra("url", "http://www.tvhelp.example/help_cj.html");
                        activity.startActivity(intent);
                    }
                });
                // Retry starts ApkUpdater directly, without checking or setting downloading and
                // without claimPlatSlot.
                alertBuilder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        final FloatingToast toast = FloatingToast.makeText(activity, "正在下载" + appName + "(0%)", 3600000);
                        toast.show();
                        new ApkUpdater(activity, toast, "正在下载" + appName + "( [0] )", thirdAppInfo);
                    }
                });
                if (dialog == null) {
                    dialog = alertBuilder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        } catch (WindowManager.BadTokenException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Scans every installed package and compares names ignoring case. Any exception or
     * OutOfMemoryError during the scan gives false, and so does a null name, because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        try {
            List pckManager = context.getPackageManager().getInstalledPackages(0);
            Iterator iterator = pckManager.iterator();

            while (iterator.hasNext()) {
                PackageInfo packageInfo = (PackageInfo) iterator.next();
                if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
        } catch (OutOfMemoryError error2) {
            error2.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * Removes the first "iqiyi:", turns every '#' into '"', and wraps the rest as {"data": ...}.
     * Example: iqiyi:[{#key#:#k#,#value#:{#a#:1}}] becomes {"data":[{"key":"k","value":{"a":1}}]}.
     * It returns null if parsing fails or if data is not an array.
     */
    public static JSONArray parseIqiyiParams(String url) {
        String urlEncoded = url;
        if (url.contains("iqiyi:")) {
            urlEncoded = url.replaceFirst("iqiyi:", "");
        }

        urlEncoded = "{\"data\":" + urlEncoded.replaceAll("#", "\"") + "}";
        JSONObject jsonObj = null;
        JSONArray dataArr = null;

        try {
            jsonObj = new JSONObject(urlEncoded);
            System.out.println(jsonObj.toString());
            dataArr = jsonObj.getJSONArray("data");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return dataArr;
    }

    /**
     * Each element with a "key" must have an object "value", which is stored as its JSON text. An
     * element that fails is skipped, and the loop goes on.
     */
    public static void putJsonExtras(Intent intent, JSONArray array) {
        if (intent != null && array != null) {
            int lenArr = array.length();
            int i = 0;

            while (true) {
                if (i >= lenArr) {
                    break;
                }

                try {
                    JSONObject object = array.getJSONObject(i);
                    if (object.has("key")) {
                        String key = object.getString("key");
                        JSONObject valObj = object.getJSONObject("value");
                        ConsoleLog.print(valObj.toString());
                        intent.putExtra(key, valObj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ++i;
            }
        }
    }

    /**
     * Keeps the text from the '[' after the first ":[" onward; when there is no ":[", or it sits
     * at index 0, the whole string is parsed. The quoting and the null on failure are the same as
     * in parseIqiyiParams.
     */
    public static JSONArray parseBracketParams(String url) {
        String urlEncoded = url;
        int index = urlEncoded.indexOf(":[");
        if (index > 0) {
            urlEncoded = urlEncoded.substring(index + 1);
        }
        urlEncoded = "{\"data\":" + urlEncoded.replaceAll("#", "\"") + "}";

        JSONObject jsonMessage = null;
        JSONArray jsonArray = null;
        try {
            jsonMessage = new JSONObject(urlEncoded);
            System.out.println(jsonMessage.toString());
            jsonArray = jsonMessage.getJSONArray("data");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return jsonArray;
    }


    /**
     * getString also turns numeric values into text, so {"key":"id","value":42} stores "42". An
     * element without "value" throws and is skipped.
     */
    public static void putStringExtras(Intent intent, JSONArray jsonArray) {
        if (intent != null && jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("key")) {
                        String key = jsonObject.getString("key");
                        String value = jsonObject.getString("value");
                        intent.putExtra(key, value.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
