/*
 * Downloads an APK from a URL on a background thread and hands it to the system installer, showing
 * progress through a FloatingToast. Each constructor records the URL and file name and starts
 * downloadRunnable at once. The runnable streams the body to a file and posts codes 1 to 4 to
 * handler, which updates the toast, reports errors or calls installApk. The file goes to the app
 * cache directory on API 24 and later and under BrowserUtils.getStoragePath() before that.
 * installApk must rebuild that same path.
 */
package com.open.tv_widget.update;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.open.tv_widget.crypto.AppLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ThirdAppInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.FloatingToast;
import tg.zhibodi.browser.utils.SettingPrefs;

public class ApkUpdater {
    private int progress;
    private Thread downloadThread;
    private FloatingToast toast;
    private Context context;
    private static String apkName="UpdateDemoRelease.apk";
    private String url="";
    private boolean cancelled = false;
    public String progressTemplate;
    public String platName="";

    public ApkUpdater(Context context,FloatingToast toast, String progressTemplate,String url) {

        this.progressTemplate=progressTemplate;
        this.platName = "直播帝";
        this.toast = toast;
        this.context = context;
        this.url = url;
        String[] item = this.url.split("\\/");

        // A URL made only of slashes splits to an empty array and keeps the previous name. An
        // empty URL splits to one empty element and is then reported instead of downloaded.
        if(item.length==0){

        }else{
            apkName=item[item.length-1];
        }

        if (this.url.isEmpty()){
            FloatingToast.makeText(this.context,"下载连接错误",3000).show();
        } else {
            startDownload();
        }
    }
    /**
     * Same flow as the URL constructor, but the URL and platName come from a plugin item. platName
     * later keys the SettingPrefs value written after the installer starts.
     */
    public ApkUpdater(Context context,FloatingToast toast, String progressTemplate, ThirdAppInfo.ItemsBean bean) {

        this.progressTemplate=progressTemplate;
        this.platName = bean.getPlatname();
        this.toast = toast;
        this.context = context;
        this.url = bean.getApkurl();
        String[] item = this.url.split("\\/");

            if(item.length==0){

            }else{
                apkName=item[item.length-1];
            }

            if (this.url.isEmpty()){
                FloatingToast.makeText(this.context,"插件下载连接错误",3000).show();
            } else {
                startDownload();
            }
        }


    private void startDownload(){
        try {
            downloadThread = new Thread(this.downloadRunnable);
            downloadThread.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the ApkUpdater. That thread must have a Looper, and the toast and install calls run on it.
     */
    private Handler handler = new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(android.os.Message msg) {
            //更新进度
            switch (msg.what){
                case 1:
                    // The "[0]" in progressTemplate is replaced by the percentage, so 42 becomes
                    // "42%".
                    toast.setMessage(progressTemplate.replace("[0]",progress+"%"));
                    break;

                case 2:
                    //下载完毕后，取消通知;
                    toast.hide();
                    installApk();
                    break;
                case 3:
                    try {
                       toast.hide();
                        FloatingToast.makeText(context,"存储空间不足，清理空间后下载！",5000).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    toast.hide();
                    // Resets AppLauncher.downloading to 0, as installApk also does; the no-space
                    // case 3 leaves it unchanged.
                    AppLauncher.downloading=0;
                    FloatingToast.makeText(context,"下载失败，请重试！",5000).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                // This is a JVM-wide system property, so it affects every later HttpURLConnection
                // in the process, not only this one.
                System.setProperty("http.keepAlive", "false");

                URL url = new URL(ApkUpdater.this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                ins = conn.getInputStream();
                File file;
                // The API-level split must match the one in installApk, or the installer looks for
                // a file that was never written.
                if(Build.VERSION.SDK_INT>=24){
                    File f =new File(context.getCacheDir()+"/zhibodi/updateApks/") ;
                    if(!f.exists()){
                        f.mkdirs();
                    }
                    file = new File(context.getCacheDir()+"/zhibodi/updateApks/", apkName);
                }else{
                    File f =new File(BrowserUtils.getStoragePath()+"/zhibodi/updateApks/") ;
                    if(!f.exists()){
                        f.mkdirs();
                    }
                    file = new File(BrowserUtils.getStoragePath()+"/zhibodi/updateApks/", apkName);
                }

                if (!file.exists()){
                    file.createNewFile();
                 }

                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = 0;
                do {
                    int numRead = ins.read(buffer);
                    count += numRead;
                    // A Content-Length of -1 (unknown) or 0 keeps progress at 0. With 2048 bytes
                    // expected, reading 1024 gives 50.
                    progress = length > 0 ? (int)(((float)count / length) * 100) : 0;
                    //更新进度
                    handler.sendEmptyMessage(1);
                    // read returns -1 at end of stream, which posts message 2 so installApk runs
                    // on the handler's thread. If cancelled becomes true, the loop ends without
                    // message 2 and nothing is installed.
                    if(numRead <= 0){
                        //下载完成通知安装
                        handler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buffer, 0, numRead);
                    //当点击取消时，则停止下载
                }while(!cancelled);
                fos.close();
                ins.close();
            } catch(Exception e) {
                  e.printStackTrace();
                // A failure whose message contains "No space" is reported as a storage problem
                // (3). Anything else, such as a malformed URL or a refused connection, is reported
                // as a general failure (4).
                if(e.getMessage()!=null && e.getMessage().indexOf("No space")!=-1){

                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }

            } finally {
                // These closes also release the streams and connection when an exception skipped
                // the closes in the try block.
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
                try {
                    if (ins != null) ins.close();
                } catch (IOException ignored) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };
    protected void installApk() {

        AppLauncher.downloading=0;
        // Rebuilds the download path with the same API-level rule and the shared apkName. If that
        // file is missing, the method returns silently.
        File apkfile = new File((Build.VERSION.SDK_INT>=24 ? context.getCacheDir().toString() : BrowserUtils.getStoragePath())+"/zhibodi/updateApks/", apkName);
        if (!apkfile.exists()) {
            return;
        }else {
            try {
                // The permission change runs as a separate process. A failure to start it is only
                // logged, and installation still proceeds.
                String command = "chmod 777 "+BrowserUtils.getStoragePath()+"/zhibodi/updateApks/" + apkName;
                Log.i("apk_update", "command = " + command);
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
            } catch (IOException e) {
                Log.i("apk_update", "chmod fail!!!!");
                e.printStackTrace();
            }   // 通过Intent安装APK文件
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(Build.VERSION.SDK_INT>=24) {
                    Uri uri=null;
                    // The authority must match a FileProvider declared in the app manifest, or
                    // getUriForFile throws.
                    uri = FileProvider.getUriForFile(context,"tg.zhibodi.browser2.fileprovider",apkfile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }else{
                    intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
                }
                context.startActivity(intent);

                // Stores 1 under platName only when the stored value is 0, the default when
                // absent; any other value is kept.
                if(SettingPrefs.getInt2(context,platName,0)==0){
                    SettingPrefs.putInt(context,platName,1);
                }
            }catch(ActivityNotFoundException e){
                e.printStackTrace();
                FloatingToast.makeText(context,"插件安装失败，请重试或观看其他视频源！",5000).show();
                return;
            }catch(NullPointerException e){
                e.printStackTrace();
                FloatingToast.makeText(context,"插件安装失败，可能由于系统限制无法安装！",5000).show();
                return;
            }
            // Shown once the installer activity has been started, not after installation finishes.
            FloatingToast.makeText(context,"安装成功后点击【完成】按钮或返回",5000).show();

        }
    }
}
