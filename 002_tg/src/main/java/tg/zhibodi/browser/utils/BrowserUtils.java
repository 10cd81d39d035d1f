/*
 * Static helpers shared across the app for caching, device and network checks, URL sorting and
 * opening screens. A byte cache keeps one file per URL under the app cache directory's "datacache"
 * folder, named by DataCache.fileName(url); writeCache fills it, and isCached, getCacheFile and
 * readCacheBytes read it. The web view mode saved by saveWebViewMode is read again by
 * isLowEndDevice, which decides whether openHomePage, openVideoItem and openByType start
 * HomeActivityLow or HomeActivity. saveThirdAppInfo packs third-party app records into one
 * delimited preference string, and findThirdAppInfo depends on exactly that format. The loading
 * overlay helpers attach or detach a LoadingView on a RelativeLayout or FrameLayout, and in the
 * app's main process they do nothing.
 */
package tg.zhibodi.browser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget.crypto.LoadingView;
import com.open.tv_widget3.cache.DataCache;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.PlayerLauncher;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.sendData.MyAct;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ThirdAppInfo;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_BaseMatchActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_FeedbaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_NewMatchActivity;
import tg.zhibodi.browser.ui.newactivity.Cls_Zbb_MatchInfoActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.ui.newactivity.LiveActivity;
import tg.zhibodi.browser.ui.newactivity.PushBindActivity;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser2.R;

public class BrowserUtils {

    public static long sessionStartTime = 0;

    public static int retryCount = 0;
    public static boolean isNetworkReady = false;
    public static boolean isFlagD = false;
    public static boolean isFlagE = false;
    public static boolean isFlagF = false;
    public static boolean isFlagG = false;
    public static boolean isFlagH = false;
    public static boolean isFlagI = true;
    private static Dialog dialog = null;
    public static boolean isFlagJ = false;
    private static Map<String, String> stringCache = new HashMap<String, String>();

    public static String toUnicodeEscape(String str) {
        char[] utfBytes = str.toCharArray();
        String unicodeBytes = "";
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
            String hexB = Integer.toHexString(utfBytes[byteIndex]);
            // A char is at most 0xFFFF, so toHexString gives one to four digits, and this padding
            // makes every escape exactly four digits long.
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        // The result is also written to standard output each time the method is called.
        System.out.println("unicodeBytes is: " + unicodeBytes);
        return unicodeBytes;
    }

    /**
     * Serializes one object to the given path, creating parent directories and the file if needed.
     * The path must contain a '/', because lastIndexOf returns -1 otherwise and the substring call
     * throws an unchecked exception that is not caught. A non-Serializable object raises
     * NotSerializableException, which is an IOException, so it is only printed.
     */
    public static final void saveObject(String path, Object o) {
        File file = null;
        ObjectOutputStream out = null;
        FileOutputStream fileOut = null;
        String name;
        String dir;
        try {
            // Splits at the last slash, for example "/data/x/list.obj" becomes dir "/data/x" and
            // name "list.obj".
            dir = path.substring(0, path.lastIndexOf('/'));
            name = path.substring(path.lastIndexOf('/') + 1, path.length());
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(dir, name);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so each save replaces the object stored before
            // it.
            fileOut = new FileOutputStream(file);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(o);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream also closes fileOut, and closing a FileOutputStream
            // that is already closed has no effect.
            try {
                if (out != null) {
                    out.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads back one object written by saveObject. It returns null when the file is missing,
     * unreadable, not a valid serialized stream, or holds a class that cannot be loaded, so
     * callers must check for null before casting.
     */
    public static final Object loadObject(String path) {
        final File file = new File(path);
        Object o = null;
        if (file.exists()) {
            ObjectInputStream in = null;
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(file);
                in = new ObjectInputStream(fileIn);
                o = in.readObject();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                o = null;
            } catch (IOException e) {
                e.printStackTrace();
                o = null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                o = null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (fileIn != null) {
                        fileIn.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return o;
    }

    /**
     * Uses the same cacheDir/datacache/<name> path that writeCache writes to. A zero-length file
     * counts as not cached, so a write that was cut off before any bytes landed is treated as a
     * miss.
     */
    public static boolean isCached(String url) {
        String name = DataCache.fileName(url);
        File cachePath = new File(BrowserApp.getInstance()
                .getApplicationContext().getCacheDir()
                + "/" + "datacache" + "/" + name);
        return cachePath.exists() && cachePath.length() > 0;
    }

    /**
     * Returns the cache file only when it exists and is non-empty; otherwise null, which matches
     * what isCached reports.
     */
    public static File getCacheFile(String url) {
        String name = DataCache.fileName(url);
        File cachePath = new File(BrowserApp.getInstance()
                .getApplicationContext().getCacheDir()
                + "/" + "datacache" + "/" + name);
        if (cachePath.exists()) {
            return cachePath.length() <= 0 ? null : cachePath;
        } else {
            return null;
        }
    }

    /**
     *
     * 读取缓存数据
     *
     * @param url
     * @return byte[]
     */

    public static byte[] readCacheBytes(String url) {
        // Loads the whole cached file into memory for the given URL. The result is null when the
        // file is missing, on any I/O error, or when the array cannot be allocated.
        byte[] buffer = null;
        String name = DataCache.fileName(url);
        File cachePath = new File(BrowserApp.getInstance()
                .getApplicationContext().getCacheDir()
                + "/" + "datacache" + "/" + name);
        // 读取文件流
        if (cachePath.exists()) {
            RandomAccessFile raf = null;
            try {
                if (!cachePath.exists()) {
                    return null;
                }
                raf = new RandomAccessFile(cachePath, "r");
                // The array is sized from the file length cast to int, so the file is read in one
                // call into a buffer of exactly that size.
                buffer = new byte[(int) raf.length()];
                raf.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                buffer = null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                buffer = null;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * 写入缓存数据
     *
     * @param url
     * @param bytes
     */
    public static void writeCache(byte[] bytes, String url) {
        // Stores bytes as the cache entry for url; note that the byte array is the first
        // parameter. Every failure is caught and printed, so the caller gets no signal that the
        // write failed.
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;
        try {
            File dir = new File(BrowserApp.getInstance()
                    .getApplicationContext().getCacheDir(), "datacache");
            // If the directory cannot be created, the RuntimeException thrown here is caught by
            // the method's own catch block, so nothing is written and the method returns normally.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new RuntimeException("can't make dirs in "
                            + dir.getAbsolutePath());
                }
            }
            String name = DataCache.fileName(url);
            File file = new File(BrowserApp.getInstance()
                    .getApplicationContext().getCacheDir()
                    + "/" + "datacache" + "/" + name);
            // Any existing entry is deleted and recreated before the write, so a new write fully
            // replaces the old content.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            bos.write(bytes);
            // This flush is what pushes the buffered bytes into the file, because the finally
            // block closes the underlying FileOutputStream before the BufferedOutputStream.
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getLastPathSegment(String uri) {
        String lastPathSegment = "";
        try {
            if (uri != null) {
                String[] path = uri.split("/");
                if (path != null && path.length > 1) {
                    lastPathSegment = path[path.length - 1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPathSegment;
    }

    /**
     * Treats a URI as a stream when its string contains "m3u8", ignoring case, or "rtsp", matching
     * case. A null URI gives false.
     */
    public static boolean isStreamUri(Context context, Uri uri) {

        boolean isStream = false;

        try {
            if (uri == null)
                return isStream;
            // Both checks are substring matches on the whole URI text, so "m3u8" appearing in a
            // query parameter is enough to return true.
            if ((uri.toString() != null && uri.toString().toLowerCase()
                    .contains("m3u8")) || uri.toString().contains("rtsp"))
                isStream = true;
        } catch (Exception e) {

        }

        return isStream;
    }

    /**
     * Returns true for schemes containing "http", which covers "https", and for exactly "rtsp" or
     * "mms". A URI with no scheme makes getScheme() return null, and the resulting exception is
     * caught and gives false.
     */
    public static boolean isHttpUri(Context context, Uri uri) {

        boolean isStream = false;

        try {
            if (uri != null) {
                if (uri.getScheme().contains("http")
                        || uri.getScheme().equals("rtsp")
                        || uri.getScheme().equals("mms"))
                    isStream = true;
                Logger.info("Utils",
                        "---checkUri()--getScheme()==" + uri.getScheme());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isStream;
    }


    /**
     * True only when there is an active network and it reports itself available. The context must
     * not be null, because it is dereferenced without a check.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();

        if (network != null && network.isAvailable()) {
            return true;
        }

        return false;
    }

    /**
     * Ends the app process immediately with exit status 0.
     */
    public static void killProcess() {

        // The analytics agent is told first, because nothing after System.exit runs.
        MobclickAgent.onKillProcess(BrowserApp.getInstance().getApplicationContext());
        System.exit(0);

    }

    public static int getSdkVersion(Context context) {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Prefers the external storage root when it is mounted and falls back to the app's private
     * files directory otherwise. The catch block only covers a failure in toString.
     */
    public static String getStoragePath() {
        File file = null;
        String path = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            file = Environment.getExternalStorageDirectory();

        if (file != null) {
            try {
                path = file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                path = BrowserApp.getInstance().getApplicationContext().getFilesDir()
                        .getAbsolutePath();
            }
        } else
            path = BrowserApp.getInstance().getApplicationContext().getFilesDir()
                    .getAbsolutePath();

        return path;
    }

    // 若给定路径为文件，deleteThisPath为true或false都会被删除。
    // 若给定路径为目录，deleteThisPath为true，则删除所有文件包括该目录。
    public static void deleteFile(File file, boolean deleteThisPath) {
        // A missing path is neither a file nor a directory, so nothing happens. A directory passed
        // with deleteThisPath set to false is also left untouched.
        if (file.isFile()) {
            file.delete();
        } else if (deleteThisPath && file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, and that case is handled
            // the same way as an empty directory, with a single delete attempt.
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            // Children are removed depth-first so that each directory is empty by the time it is
            // deleted itself. File.delete does not remove directories that still have children.
            for (File subFile : files) {
                deleteFile(subFile, deleteThisPath);
            }
            file.delete();
        }
    }

    /**
     * Any exception, including one from a null path, yields false instead of propagating.
     */
    public static boolean fileExists(String path) {
        boolean result = false;

        try {
            File file = new File(path);
            if (file.exists()) {
                result = true;
            }
        } catch (Exception e) {

        }

        return result;
    }

    public static String getUserAgent(String url, String mag) {
        if (url.contains("baidu.com") && !url.startsWith("http://m.")) {
            return "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/30.0.696.34 Safari/534.24";
        } else {
            // mag is compared with equalsIgnoreCase, so a null mag throws NullPointerException
            // when this branch is reached.
            if (mag.equalsIgnoreCase("android"))
                return "Mozilla/5.0 AppleCoreMedia/1.0.0.8J2 (iPad; U; CPU OS 4_3like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/6533.18.5";
            else
                return "Mozilla/5.0 AppleCoreMedia/1.0.0.8J2 (iPad; U; CPU OS 4_3like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/6533.18.5";
        }
    }

    /**
     * 获取网络连接状态^^^^^^^
     *
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        // Result codes: -1 means no active or available network, 1 means Wi-Fi, 2 means mobile, 0
        // means another network type or a null context, and 3 means an exception occurred.
        try {
            if (context != null) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = manager.getActiveNetworkInfo();

                if (network == null || !network.isAvailable())
                    return -1;

                // getType returns ConnectivityManager constants, so for example ethernet falls
                // through to the final return of 0.
                int iNetType = network.getType();
                if (iNetType == ConnectivityManager.TYPE_WIFI)
                    return 1; // "wifi";
                else if (iNetType == ConnectivityManager.TYPE_MOBILE)
                    return 2; // "rapid";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }

        return 0;
    }

    /**
     * URL-encodes the device model for use in a query string, for example "Box Pro 2" becomes
     * "Box+Pro+2". It returns null only if UTF-8 is reported as unsupported.
     */
    public static String getEncodedModel() {
        String model = android.os.Build.MODEL;
        String encodeModel = null;
        try {
            encodeModel = URLEncoder.encode(model, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeModel;
    }

    public static void saveWebViewMode(int mode) {
        SharedPreferences prefs = BrowserApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences("webviewmnode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Prefs file "webviewmnode" with key "webviewmnode11" is the shared slot. getWebViewMode
        // and isLowEndDevice read the same pair, and commit writes it synchronously.
        editor.putInt("webviewmnode11", mode);
        editor.commit();
    }

    public static int getWebViewMode() {
        SharedPreferences prefs;
        prefs = BrowserApp.getInstance().getApplicationContext()
                .getSharedPreferences("webviewmnode", Context.MODE_PRIVATE);
        // Defaults to 2 when nothing has been saved yet, which isLowEndDevice does not treat as
        // low-end.
        int mode = prefs.getInt("webviewmnode11", 2);

        return mode;
    }

    // 用户设置，系统设置，或者是是不是存储不健康
    public static boolean isLowEndDevice() {
        // Low-end when any of these holds: the API level is below 14; neither CPU ABI string
        // contains "arm", for example an x86-only device; the app has flagged storage as critical;
        // or the saved web view mode is 1. A true result sends pages to HomeActivityLow.
        if (Build.VERSION.SDK_INT < 14
                || (!Build.CPU_ABI.contains("arm") && !Build.CPU_ABI2
                .contains("arm"))
                || BrowserApp.getInstance().storageCritical
                || BrowserApp
                .getInstance()
                .getApplicationContext()
                .getSharedPreferences("webviewmnode", Context.MODE_PRIVATE)
                .getInt("webviewmnode11", 2) == 1)
            return true;
        return false;
    }

    public static boolean saveOpenMode(String type) {
        SharedPreferences prefs = BrowserApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences("openmode_lzw", Context.MODE_MULTI_PROCESS);
        // The prefs file is opened with MODE_MULTI_PROCESS so that other processes re-read it
        // instead of keeping a stale copy. The method returns true for every call.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("type", type);
        editor.commit();
        return true;
    }

    /**
     * Returns true for any argument, including null.
     */
    public static boolean isActivityValid(Activity activity) {
        return true;
    }

    /**
     * Returns true unconditionally.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Returns PackageInfo for this app's own package with no extra flags, or null if the lookup
     * throws NameNotFoundException.
     */
    public static PackageInfo getPackageInfo2() {

        PackageInfo _PacketInfo = null;
        try {
            _PacketInfo = BrowserApp
                    .getInstance()
                    .getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(
                            BrowserApp.getInstance().getApplicationContext()
                                    .getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return _PacketInfo;
    }

    public static String getAppChannel() {
        return AppInfo.getChannel();
    }

    public static int getAppId() {
        return  AppInfo.getVersionCode();
    }

    public static String getResourceUri(int paramInt) {
        return "res://"
                + BrowserApp.getInstance().getApplicationContext()
                .getPackageName() + "/" + paramInt;
    }

    /**
     * Scans every network the system reports rather than only the active one, so a connected Wi-Fi
     * link counts even if another network is currently the active one.
     */
    public static boolean isWifiConnected(Context _Mycontext) {
        ConnectivityManager _connectivityManager = (ConnectivityManager) _Mycontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (_connectivityManager != null) {
            NetworkInfo[] _networkinfo = _connectivityManager
                    .getAllNetworkInfo();
            if (_networkinfo != null) {
                for (int i = 0; i < _networkinfo.length; i++) {
                    // Type 1 is ConnectivityManager.TYPE_WIFI.
                    if (_networkinfo[i].getState() == NetworkInfo.State.CONNECTED
                            && _networkinfo[i].getType() == 1)
                        return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Reads a manifest meta-data value as a string.
     */
    public static String getMetaDataString(ApplicationInfo paramApplicationInfo,
                                           String paramString1, String paramString2) {
        Object localObject = null;
        if (paramApplicationInfo != null) {
            try {
                if (paramApplicationInfo.metaData != null) {
                    localObject = paramApplicationInfo.metaData.get(paramString1);
                }
            } catch (Exception localException) {
                // An exception while reading metaData is rethrown wrapped in an unchecked
                // exception.
                throw new RuntimeException(
                        "Could not read the name in the manifest file.",
                        localException);
            }
        }
        // A null ApplicationInfo, a null metaData or an absent key all reach this throw. A value
        // is therefore returned only when the key exists, and then it is that value's toString().
        if (localObject == null) {
            throw new RuntimeException("The name '" + paramString1
                    + "' is not defined in the manifest file's meta data.");
        }
        return localObject != null ? localObject.toString() : paramString2;
    }

    /**
     * Treats a screen as a tablet when its physical diagonal is at least 14 inches, or when the
     * configuration's screen size class is LARGE (3) or XLARGE (4).
     */
    public static boolean isTablet() {
        Display display = ((WindowManager) BrowserApp.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Width and height are converted to inches separately with their own dpi. For example,
        // 1920x1080 at 160 dpi gives 12 and 6.75 inches and a diagonal of sqrt(144 + 45.56), about
        // 13.8, which is below 14, so the screen-layout check decides.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(y + x);// 屏幕尺寸

        if (screenInches >= 14) {
            return true;
        }

        return (BrowserApp.getInstance().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= 3;
    }

    /**
     * Checks real reachability by running a system ping. The call blocks its thread until ping
     * exits, which can take up to the 5-second deadline, so it does not belong on the UI thread.
     */
    public static final boolean isNetworkReachable() {
        String result = null;
        Runtime runtime = Runtime.getRuntime();
        try {
            // "-c 1" sends one packet and "-w 5" caps the whole run at 5 seconds.
            Process mIpAddrProcess = runtime.exec("ping -c 1 -w 5 "
                    + "www.baidu.com");
            // An exit status of 0 means a reply arrived. Any other status, or a failure to start
            // or wait for the process, gives false.
            int mExitValue = mIpAddrProcess.waitFor();
            if (mExitValue == 0) {
                result = "successful~";
                return true;
            } else {
                result = "failed~ cannot reach the IP address";
                return false;
            }
        } catch (IOException e) {
            result = "failed~ IOException";
        } catch (InterruptedException e) {
            result = "failed~ InterruptedException";
        } finally {
            // The finally block logs the outcome even when one of the returns above is taken.
            Log.i("TTT", "result = " + result);
        }
        return false;
    }

    /**
     * 获取当前进程名
     */
    public static String getCurrentProcessName() {
        // Finds this process's name by matching its pid in the running-process list. It returns
        // null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) BrowserApp
                .getInstance().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    public static boolean isWebUrl(String url) {

        // Every check except the scheme prefixes is a plain substring test anywhere in the string,
        // not just in the host. For example "notes.doc" matches ".do" and "a.co" matches ".co", so
        // almost any dotted text counts as a web URL.
        if (url.contains(".com") || url.contains(".cn") || url.contains(".net")
                || url.contains(".info") || url.contains(".org")
                || url.contains(".wang") || url.contains(".cc")
                || url.contains(".xin") || url.contains(".xyz")
                || url.contains(".win") || url.contains(".ink")
                || url.contains(".pub") || url.contains(".red")
                || url.contains(".tv") || url.contains(".php")
                || url.contains(".asp") || url.contains(".jsp")
                || url.contains(".ad") || url.contains(".ae")
                || url.contains(".af") || url.contains(".ag")
                || url.contains(".ai") || url.contains(".al")
                || url.contains(".am") || url.contains(".an")
                || url.contains(".ao") || url.contains(".aq")
                || url.contains(".ar") || url.contains(".as")
                || url.contains(".at") || url.contains(".au")
                || url.contains(".aw") || url.contains(".az")
                || url.contains(".ba") || url.contains(".bb")
                || url.contains(".bd") || url.contains(".be")
                || url.contains(".bf") || url.contains(".bg")
                || url.contains(".bh") || url.contains(".bi")
                || url.contains(".bj") || url.contains(".bm")
                || url.contains(".bn") || url.contains(".bo")
                || url.contains(".br") || url.contains(".bs")
                || url.contains(".bt") || url.contains(".bv")
                || url.contains(".bw") || url.contains(".by")
                || url.contains(".bz") || url.contains(".ca")
                || url.contains(".cc") || url.contains(".cf")
                || url.contains(".cg") || url.contains(".ch")
                || url.contains(".ci") || url.contains(".ck")
                || url.contains(".cl") || url.contains(".cm")
                || url.contains(".cn") || url.contains(".co")
                || url.contains(".cq") || url.contains(".cr")
                || url.contains(".cu") || url.contains(".cv")
                || url.contains(".cx") || url.contains(".cy")
                || url.contains(".cz") || url.contains(".de")
                || url.contains(".dj") || url.contains(".dk")
                || url.contains(".dm") || url.contains(".do")
                || url.contains(".dz") || url.contains(".ec")
                || url.contains(".ee") || url.contains(".eg")
                || url.contains(".eh") || url.contains(".es")
                || url.contains(".et") || url.contains(".ev")
                || url.contains(".fi") || url.contains(".fj")
                || url.contains(".fk") || url.contains(".fm")
                || url.contains(".fo") || url.contains(".fr")
                || url.contains(".ga") || url.contains(".gb")
                || url.contains(".gd") || url.contains(".ge")
                || url.contains(".gf") || url.contains(".gh")
                || url.contains(".gi") || url.contains(".gl")
                || url.contains(".gm") || url.contains(".gn")
                || url.contains(".gp") || url.contains(".gr")
                || url.contains(".gt") || url.contains(".gu")
                || url.contains(".gw") || url.contains(".gy")
                || url.contains(".hk") || url.contains(".hm")
                || url.contains(".hn") || url.contains(".hr")
                || url.contains(".ht") || url.contains(".hu")
                || url.contains(".id") || url.contains(".ie")
                || url.contains(".il") || url.contains(".in")
                || url.contains(".io") || url.contains(".iq")
                || url.contains(".ir") || url.contains(".is")
                || url.contains(".it") || url.contains(".jm")
                || url.contains(".jo") || url.contains(".jp")
                || url.contains(".ke") || url.contains(".kg")
                || url.contains(".kh") || url.contains(".ki")
                || url.contains(".km") || url.contains(".kn")
                || url.contains(".kp") || url.contains(".kr")
                || url.contains(".kw") || url.contains(".ky")
                || url.contains(".kz") || url.contains(".la")
                || url.contains(".lb") || url.contains(".lc")
                || url.contains(".li") || url.contains(".lk")
                || url.contains(".lr") || url.contains(".ls")
                || url.contains(".lt") || url.contains(".lu")
                || url.contains(".lv") || url.contains(".ly")
                || url.contains(".ma") || url.contains(".mc")
                || url.contains(".md") || url.contains(".mg")
                || url.contains(".mh") || url.contains(".ml")
                || url.contains(".mm") || url.contains(".mn")
                || url.contains(".mo") || url.contains(".mp")
                || url.contains(".mq") || url.contains(".mr")
                || url.contains(".ms") || url.contains(".mt")
                || url.contains(".mv") || url.contains(".mw")
                || url.contains(".mx") || url.contains(".my")
                || url.contains(".mz") || url.contains(".na")
                || url.contains(".nc") || url.contains(".ne")
                || url.contains(".nf") || url.contains(".ng")
                || url.contains(".ni") || url.contains(".nl")
                || url.contains(".no") || url.contains(".np")
                || url.contains(".nr") || url.contains(".nt")
                || url.contains(".nu") || url.contains(".nz")
                || url.contains(".om") || url.contains(".pa")
                || url.contains(".pe") || url.contains(".pf")
                || url.contains(".pg") || url.contains(".ph")
                || url.contains(".pk") || url.contains(".pl")
                || url.contains(".pm") || url.contains(".pn")
                || url.contains(".pr") || url.contains(".pt")
                || url.contains(".pw") || url.contains(".py")
                || url.contains(".qa") || url.contains(".re")
                || url.contains(".ro") || url.contains(".ru")
                || url.contains(".rw") || url.contains(".sa")
                || url.contains(".sb") || url.contains(".sc")
                || url.contains(".sd") || url.contains(".se")
                || url.contains(".sg") || url.contains(".sh")
                || url.contains(".si") || url.contains(".sj")
                || url.contains(".sk") || url.contains(".sl")
                || url.contains(".sm") || url.contains(".sn")
                || url.contains(".so") || url.contains(".sr")
                || url.contains(".st") || url.contains(".su")
                || url.contains(".sy") || url.contains(".sz")
                || url.contains(".tc") || url.contains(".td")
                || url.contains(".tf") || url.contains(".tg")
                || url.contains(".th") || url.contains(".tj")
                || url.contains(".tk") || url.contains(".tm")
                || url.contains(".tn") || url.contains(".to")
                || url.contains(".tp") || url.contains(".tr")
                || url.contains(".tt") || url.contains(".tv")
                || url.contains(".tw") || url.contains(".tz")
                || url.contains(".ua") || url.contains(".ug")
                || url.contains(".uk") || url.contains(".us")
                || url.contains(".uy") || url.contains(".va")
                || url.contains(".vc") || url.contains(".ve")
                || url.contains(".vg") || url.contains(".vn")
                || url.contains(".vu") || url.contains(".wf")
                || url.contains(".ws") || url.contains(".ye")
                || url.contains(".yu") || url.contains(".za")
                || url.contains(".zm") || url.contains(".zr")
                || url.contains(".zw") || url.startsWith("rtp:")
                || url.startsWith("rtcp:") || url.startsWith("rtsp:")
                || url.startsWith("rtmp:") || url.startsWith("mms:")
                || url.startsWith("hls:"))
            return true;
        return false;
    }

    public static boolean lacksProtocol(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("rtp:") && !url.startsWith("rtcp:")
                && !url.startsWith("rtsp:") && !url.startsWith("rtmp:")
                && !url.startsWith("mms:") && !url.startsWith("hls:"))
            return true;
        return false;
    }

    /**
     * True when the URL contains any of the listed host fragments, or contains "desc.m3u8"
     * together with either "lb_" or "yanboshi".
     */
    public static boolean isLetvUrl(String url) {
        return url.contains("letv")
                || url.contains("lesports.com")
                || url.contains("le.com")
                || (url.contains("lb_") && url.contains("desc.m3u8"))
                || (url.contains("yanboshi") && url.contains("desc.m3u8"));
    }

    /**
     * Opens a page in the home browser activity and returns true for every call.
     */
    public static boolean openHomePage(final Context pageContext, String url,
                                       String title, String webtype, String openmode) {
        // A null webtype defaults to "iphone", the same default openVideoItem uses.
        if (webtype == null)
            webtype = "iphone";

        Intent intent;

        // The activity class follows isLowEndDevice, so saving web view mode 1 switches every
        // later page open to the low-end activity.
        if (isLowEndDevice())
            intent = new Intent(pageContext, HomeActivityLow.class);
        else
            intent = new Intent(pageContext, HomeActivity.class);

        intent.putExtra("url", lacksProtocol(url) ? "http://"
                + url : url);
        intent.putExtra("webtype", webtype);
        if (title != null)
            intent.putExtra("title", title);
        if (openmode != null)
            intent.putExtra("key", openmode);

        pageContext.startActivity(intent);

        return true;
    }

    /**
     * Opens the item at position in a media list, either in a player or as a web page.
     */
    public static boolean openVideoItem(final Context curContext,
                                        String webViewType, String openMode, MediaList mediaList,
                                        int position) {

        // Returns false for a null context, a null or empty list, or a null item at position.
        // position must be within the list, because get(position) in this guard throws
        // IndexOutOfBoundsException otherwise.
        if (curContext == null
                || (mediaList == null || mediaList.getItems() == null
                || mediaList.getItems().size() == 0 || mediaList.getItems().get(position) == null))
            return false;

        int count = mediaList.getItems().size();
        String source = mediaList.getItems().get(0).source;
        for (int idx = 0; idx < count; idx++) {
            if (!(source.equalsIgnoreCase(mediaList.getItems().get(idx).source)))
                break;
        }
        // Stores position + 1 as the list's current index, so item 0 is recorded as 1.
        mediaList.setCurrentIndex(position + 1);

        final MediaList.VideoListItem videoItem = mediaList.getItems().get(position);

        // Direct video URLs go to a player. Everything else goes to a web page or to an external
        // app.
        if (WebViewExtraInfo.CheckIsVideoUrl(videoItem.url)) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setUrl(videoItem.url);
            videoInfo.setTitle(videoItem.title);
            if (videoItem.url.contains("m3u8"))
                videoInfo.setM3u8(true);
            else
                videoInfo.setM3u8(false);
            videoInfo.setKey(openMode);

            // webViewType is dereferenced here without a null check, unlike the web branch below,
            // which defaults it to "iphone".
            if (webViewType.equalsIgnoreCase("android"))
                videoInfo.setType(1);

            videoInfo.setMediaList(mediaList);

            Bundle bd = new Bundle();
            bd.putSerializable("VideoInfo", videoInfo);
            Intent theStartIntent;

            // The user's default player is read first, and then resolvePlayerType may override it
            // based on the URL.
            int iPlayerType = PlayerLauncher.getInstance().getDefaultPlayer(
                    BrowserApp.getInstance().getApplicationContext());
            iPlayerType = PlayerLauncher.getInstance().resolvePlayerType(
                    videoItem.url, iPlayerType);

            Log.i("Utils", "--------GetDefault--------" + iPlayerType);
            // Type 1 starts SystemPlayer and type 2 starts CustomVideoPlayer. The VideoInfo,
            // including the whole media list, travels as a Serializable extra.
            switch (iPlayerType) {
                case 1:
                    theStartIntent = new Intent(curContext, SystemPlayer.class);
                    break;
                case 2:
                    theStartIntent = new Intent(curContext,
                            CustomVideoPlayer.class);
                    break;
                // Any other player type returns false without starting anything.
                default:
                    return false;
            }

            theStartIntent.putExtras(bd);
            curContext.startActivity(theStartIntent);

        } else {
            // Sources whose name contains "_cj" are handed to AppLauncher, which casts the context
            // to Activity. The web branch sends the full media list along under "VideoListInfo".
            if (videoItem.source.indexOf("_cj") < 0) {
                Intent intent;
                if (isLowEndDevice())
                    intent = new Intent(curContext, HomeActivityLow.class);
                else
                    intent = new Intent(curContext, HomeActivity.class);

                intent.putExtra("title", videoItem.title);
                intent.putExtra("url", videoItem.url);
                intent.putExtra("webtype",
                        (webViewType == null ? "iphone" : webViewType));
                if (openMode != null)
                    intent.putExtra("key", openMode);
                Bundle bd = new Bundle();
                bd.putSerializable("VideoListInfo", mediaList);
                intent.putExtras(bd);
                curContext.startActivity(intent);
            } else {
                AppLauncher.openUrl((Activity) curContext, videoItem.url);
            }
        }

        return true;

    }

    /**
     * Returns true when the large-heap memory class is under 200 MB. For example 192 gives true
     * and 256 gives false. Before Honeycomb the class is taken as 0, which also gives true.
     */
    public static boolean isFullDisplayDevice(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        int mLargeMemory = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mLargeMemory = activityManager.getLargeMemoryClass();
        } else {
            mLargeMemory = 0;
        }
        if (mLargeMemory < 200) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示视频Loading界面
     *
     * @param curContext
     */
    public static void showLoading(Context curContext,
                                   final View backGroundLayout, final LoadingView loadingView) {
        // All three arguments must be non-null, or the call does nothing.
        if (curContext != null && backGroundLayout != null && loadingView != null) {
            // The overlay is skipped in the main process and below API 14. hideLoading and
            // showLoadingError apply the same guards.
            if (BrowserApp.getInstance().mainProcess) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                return;
            // Acts only when the loading view is not already showing, so repeated calls do not
            // restart it.
            if (!loadingView.isShown()) {
                loadingView.setIsShow(true);
                loadingView.showLoading(curContext);
                try {
                    int mLoadingBackGroundWidth = curContext.getResources()
                            .getDimensionPixelSize(R.dimen.loadingBackGroundWidth);

                    // The view is removed before being added, so adding it again to the same
                    // parent cannot fail because it already has that parent. Containers that are
                    // neither RelativeLayout nor FrameLayout get no overlay attached, even though
                    // loading was started.
                    if (backGroundLayout instanceof RelativeLayout) {
                        RelativeLayout.LayoutParams backGroundLayoutParams = new RelativeLayout.LayoutParams(
                                mLoadingBackGroundWidth,
                                mLoadingBackGroundWidth);
                        backGroundLayoutParams
                                .addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((ViewGroup) backGroundLayout).removeView(loadingView
                                .asView());
                        ((ViewGroup) backGroundLayout).addView(
                                loadingView.asView(), backGroundLayoutParams);
                    } else if (backGroundLayout instanceof FrameLayout) {
                        // A square of loadingBackGroundWidth pixels, centred. In the FrameLayout
                        // case the same params are also set on the background image.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                mLoadingBackGroundWidth,
                                mLoadingBackGroundWidth);
                        layoutParams.gravity = Gravity.CENTER;
                        loadingView.getImgBack().setLayoutParams(layoutParams);
                        ((ViewGroup) backGroundLayout)
                                .removeView(loadingView.asView());
                        ((ViewGroup) backGroundLayout).addView(
                                loadingView.asView(), layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void hideLoading(Context curContext,
                                   final View backGroundLayout, final LoadingView loadingView) {

        // Undoes showLoading: it marks the view hidden, stops the spinner animation and detaches
        // the view. It does nothing when arguments are null, in the main process, or below API 14.
        if (curContext != null && backGroundLayout != null && loadingView != null) {
            if (BrowserApp.getInstance().mainProcess) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                return;

            try {
                loadingView.setIsShow(false);
                loadingView.getCircular().clearAnimation();
                ((ViewGroup) backGroundLayout).removeView(loadingView.asView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showLoadingError(Context curContext,
                                        final View backGroundLayout, final LoadingView loadingView) {

        // Replaces the spinner with the error state. The view is detached first, switched to error
        // mode, and then re-attached centred at loadingErrorBackGroundWidth.
        if (curContext != null && backGroundLayout != null && loadingView != null) {
            if (BrowserApp.getInstance().mainProcess) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                return;
            try {
                // Marking the view as not shown lets a later showLoading call attach the spinner
                // again.
                loadingView.setIsShow(false);
                ((ViewGroup) backGroundLayout).removeView(loadingView.asView());
                loadingView.showError();
                try {
                    int mLoadingErrorBackGroundWidth = curContext
                            .getResources()
                            .getDimensionPixelSize(
                                    R.dimen.loadingErrorBackGroundWidth);

                    // This mirrors the layout code in showLoading, with the error dimension in
                    // place of the loading one.
                    if (backGroundLayout instanceof RelativeLayout) {
                        RelativeLayout.LayoutParams backGroundLayoutParams = new RelativeLayout.LayoutParams(
                                mLoadingErrorBackGroundWidth,
                                mLoadingErrorBackGroundWidth);
                        backGroundLayoutParams
                                .addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((ViewGroup) backGroundLayout).removeView(loadingView
                                .asView());
                        ((ViewGroup) backGroundLayout).addView(
                                loadingView.asView(), backGroundLayoutParams);
                    } else if (backGroundLayout instanceof FrameLayout) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                mLoadingErrorBackGroundWidth,
                                mLoadingErrorBackGroundWidth);
                        layoutParams.gravity = Gravity.CENTER;
                        loadingView.getImgBack().setLayoutParams(layoutParams);
                        ((ViewGroup) backGroundLayout)
                                .removeView(loadingView.asView());
                        ((ViewGroup) backGroundLayout).addView(
                                loadingView.asView(), layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDebuggable(ApplicationInfo paramApplicationInfo,
                                       Context paramContext) {
        try {
            // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE. A null ApplicationInfo throws inside the try
            // and yields false.
            return (paramApplicationInfo.flags & 0x2) != 0;
        } catch (Exception localException) {
        }
        return false;
    }

    /**
     * Returns this package's versionName, or "" when the lookup fails.
     */
    public static String getVersionName() {
        try {
            return BrowserApp
                    .getInstance()
                    .getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(
                            BrowserApp.getInstance().getApplicationContext()
                                    .getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Routes a numeric open type to a screen. Unknown types show an upgrade toast. The method
     * returns true for every type, including 98, which does nothing.
     */
    public static boolean openByType(Context curContext, String openUrl,
                                     int openType, String param, String title) {
        // Types 1 and 2 open the same match activity and differ only in the "activitytype" extra,
        // "3" versus "4".
        switch (openType) {
            case 0:
                curContext.startActivity(new Intent(curContext,
                        LiveActivity.class));
                break;
            case 1:
                Intent intent1 = new Intent(curContext,
                        ClsZbd_BaseMatchActivity.class);
                intent1.putExtra("activitytype", "3");
                curContext.startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(curContext,
                        ClsZbd_BaseMatchActivity.class);
                intent2.putExtra("activitytype", "4");
                curContext.startActivity(intent2);
                break;
            // Type 4 opens the match list on category param with both sub-ids set to "-1" and
            // focus index "1".
            case 4:
                Intent intent4 = new Intent(curContext,
                        ClsZbd_NewMatchActivity.class);
                intent4.putExtra("cateid", param);
                intent4.putExtra("focusinedex", "1");
                intent4.putExtra("fristid", "-1");
                intent4.putExtra("secondid", "-1");
                curContext.startActivity(intent4);
                break;
            case 5:
                if (openUrl == null || openUrl.length() == 0) {
                    if (AppLauncher.isNotHttpUrl(param)) {
                        AppLauncher.openUrl((Activity) curContext, param);
                    } else {
                        if (param.startsWith("http://"))
                            openHomePage(curContext, param, "", null, null);
                    }
                } else {
                    // When openUrl is present it only selects the route by containing "_cj". The
                    // URL actually opened is still param.
                    if (openUrl.contains("_cj")) {
                        AppLauncher.openUrl((Activity) curContext, param);
                    } else
                        openHomePage(curContext, param, "", null, null);
                }
                break;
            // Type 6 needs a numeric param, since parseInt throws NumberFormatException otherwise,
            // and a context that is a BaseActivity.
            case 6:
                OpenPlatInfo openPlatInfo = new OpenPlatInfo();
                openPlatInfo.launch((BaseActivity) curContext, "",
                        1,
                        Integer.parseInt(param), null);
                break;
            case 98:
                break;
            case 99:
                Intent intent99 = new Intent(curContext,
                        ClsZbd_FeedbaseActivity.class);
                curContext.startActivity(intent99);
                break;
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
            case 101:
                Intent intent101 = new Intent(curContext,
                        PushBindActivity.class);
                intent101.putExtra("title", "baidu");
                intent101.putExtra("url", "11");
                intent101.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                curContext.startActivity(intent101);
                break;
            case 7:
                // param must split into exactly three parts, for example "12&3&4" gives cateid 12,
                // fristid 3 and secondid 4. Any other count opens nothing.
                String[] array = param.split("&");
                if (array != null && array.length == 3) {
                    Intent intent7 = new Intent(curContext,
                            ClsZbd_NewMatchActivity.class);
                    intent7.putExtra("cateid", array[0]);
                    intent7.putExtra("fristid", array[1]);
                    intent7.putExtra("secondid", array[2]);
                    intent7.putExtra("focusinedex", "2");
                    curContext.startActivity(intent7);
                }
                break;
            case 8:// 比赛详情
                Intent intent8 = new Intent(curContext,
                        Cls_Zbb_MatchInfoActivity.class);
                intent8.putExtra("id", param);
                curContext.startActivity(intent8);
                break;
            // Reached by any type not listed above, including 3.
            default:
                Toast.makeText(curContext, "请升级后，使用该功能！！！",
                        Toast.LENGTH_LONG).show();
        }
        return true;
    }

    public static void openContentPage(Context curContext, String content) {
        Intent intent = new Intent(curContext, MyAct.class);
        intent.putExtra("content", content);
        // NEW_TASK is set so that callers holding only an application context can start the
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        curContext.startActivity(intent);
    }

    /**
     * Decodes Base64 text bytes and then gunzips the result, returning the raw content.
     */
    public static byte[] decompressGzip(byte[] bts) throws IOException {

        // Base64.decode throws IllegalArgumentException on malformed input, and GZIPInputStream
        // throws IOException if the decoded bytes are not gzip data.
        bts = Base64.decode(bts, Base64.DEFAULT);

        ByteArrayOutputStream out = null;

        ByteArrayInputStream bais = null;
        GZIPInputStream gzis = null;
        try {

            out = new ByteArrayOutputStream();

            bais = new ByteArrayInputStream(bts);

            gzis = new GZIPInputStream(bais);

            int len = 0;// 临时接收数组长度
            byte[] tmp = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((len = gzis.read(tmp, 0, tmp.length)) > 0) {

                out.write(tmp, 0, len);

            }

        } finally {
            if (null != gzis)
                gzis.close();
            if (null != bais)
                bais.close();
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
        // collected bytes after it.
        if (null != out)
            out.close();

        return out.toByteArray();
    }

    /**
     * Packs every item into one string stored under "tvcjurlinfo". It returns false only when the
     * info or its item list is null.
     */
    public static Boolean saveThirdAppInfo(Context context,
                                           ThirdAppInfo thirdAppInfo) {
        if ((thirdAppInfo != null) && (thirdAppInfo.getItems() != null)) {
            List<ThirdAppInfo.ItemsBean> itemsBeans = thirdAppInfo.getItems();
            // Each record reads
            // "secret--A!!platname--B!!appname--C!!apkpackname--D!!apkurl--E!!action--F!!schema--G",
            // and records are joined by "&---&". A null field is written as the text "null".
            // Values must not contain "!!" or "&---&", or findThirdAppInfo will split them apart.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < itemsBeans.size(); i++) {
                buffer.append("secret--"
                        + itemsBeans.get(i).secret
                        + "!!platname--"
                        + itemsBeans.get(i).platname
                        + "!!appname--"
                        + itemsBeans.get(i).getAppname()
                        + "!!apkpackname--"
                        + itemsBeans.get(i).getApkpackname()
                        + "!!apkurl--"
                        + itemsBeans.get(i).getApkurl()
                        + "!!action--"
                        + itemsBeans.get(i).getAction()
                        + "!!schema--"
                        + itemsBeans.get(i).getSchema());
                // A separator follows every record, and the 5-character tail is trimmed
                // afterwards, so two records A and B are stored as "A&---&B". An empty list stores
                // "".
                buffer.append("&---&");
            }
            // drop the trailing separator
            if (buffer.length() >= 5)
                buffer.delete(buffer.length() - 5, buffer.length());
            // This overwrites any list stored earlier.
            SettingPrefs.putString(context, "tvcjurlinfo", buffer.toString());
            return true;
        }
        return false;
    }

    /**
     * Returns the first stored record whose schema is a prefix of url, rebuilt from the string
     * written by saveThirdAppInfo. It returns null when nothing is stored or nothing matches.
     */
    public static ThirdAppInfo.ItemsBean findThirdAppInfo(Context context,
                                                          String url) {
        String s = SettingPrefs.getString(context, "tvcjurlinfo", null);
        ConsoleLog.print(s);
        if ((s != null) && (s.length() > 0)) {
            String[] split = s.split("&---&");
            for (int i = 0; i < split.length; i++) {
                // The schema is taken as everything after "schema--". That works because
                // saveThirdAppInfo writes schema as the last field, so it runs to the end of the
                // record.
                int index1 = split[i].indexOf("schema--");
                String schema = split[i].substring(index1 + 8);
                ConsoleLog.print(schema);
                if (0 == url.indexOf(schema)) {
                    ThirdAppInfo.ItemsBean itemsBean = new ThirdAppInfo.ItemsBean();
                    itemsBean.setSchema(schema);
                    String[] split1 = split[i].split("!!");
                    for (int j = 0; j < split1.length; j++) {
                        String s1 = split1[j];
                        ConsoleLog.print(s1);
                        // The counts 8, 10, 9, 13, 8 and 8 are the lengths of "secret--",
                        // "platname--", "appname--", "apkpackname--", "apkurl--" and "action--".
                        if (s1.indexOf("secret--") > -1) {
                            itemsBean.secret = s1.substring(8);
                        } else if (s1.indexOf("platname--") > -1) {
                            itemsBean.platname = s1.substring(10);
                        } else if (s1.indexOf("appname--") > -1) {
                            itemsBean.appname = s1.substring(9);
                        } else if (s1.indexOf("apkpackname--") > -1) {
                            itemsBean.apkpackname = s1.substring(13);
                        } else if (s1.indexOf("apkurl--") > -1) {
                            itemsBean.apkurl = s1.substring(8);
                        } else if (s1.indexOf("action--") > -1) {
                            itemsBean.action = s1.substring(8);
                        }
                    }
                    return itemsBean;
                }
            }
        }
        return null;
    }

    /**
     *
     * 功能说明：获取第一部分
     *
     * @param s
     * @return
     */
    public static String getFirstPart(String s) {
        // Returns the text before the first "_!c!_", for example "abc_!c!_def" gives "abc". It
        // returns null for a null or empty input or an empty first part, such as "_!c!_def". The
        // separator has no regex metacharacters, so split treats it literally.
        String first = null;
        if (s != null && s.length() > 0) {
            String[] split = s.split("_!c!_");
            if (split[0] != null && split[0].length() > 0)
                first = split[0];
        }
        return first;
    }

    /**
     *
     * 功能说明：获取第二部分
     *
     * @param s
     * @return
     */
    public static String getSecondPart(String s) {
        // Returns the text between the first and second "_!c!_", for example "abc_!c!_def" gives
        // "def". It returns null when there is no separator or the second part is empty, and any
        // further parts are ignored.
        String second = null;
        if (s != null && s.length() > 0) {
            String[] split = s.split("_!c!_");
            if (split.length > 1 && split[1] != null && split[1].length() > 0)
                second = split[1];
        }
        return second;
    }

    /**
     * 运行第三方的应用
     *
     * @param context
     * @param packageNames
     */
    public static void launchApp(Context context, String packageNames) {
        // Starts the launcher activity of an installed package.
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageNames, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A package that is not installed returns here without any error.
        if (pi == null)
            return;
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        // Only the first launcher activity the query returns is used.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            // The intent names the component explicitly and sets no NEW_TASK flag, so callers pass
            // an Activity context.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }
}
