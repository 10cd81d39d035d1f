/*
 * Checks a server for a newer app version and, when one exists, offers, downloads and installs it.
 * The one-argument constructor runs checkRunnable on a background thread, which fetches JSON and
 * stores version data in shared preferences and static fields. When open is 1 and the remote
 * verCode is newer, it posts to dialogHandler, which shows showUpdateDialog. That dialog's confirm
 * button opens the progress dialog and starts downloadRunnable. The five-argument constructor
 * skips the check and opens the progress dialog directly, and progressHandler turns download
 * messages into bar updates, error toasts or installApk.
 */
package com.open.tv_widget.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import com.open.tv_widget.crypto.ApiConfig;
import com.open.tv_widget.crypto.HttpFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_Main2Activity;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.FloatingToast;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser2.R;

public class UpdateChecker {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 更新提示对话框
     */
    private Dialog updateDialog;
    private String title;
    private String content;
    private String extra;
    /**
     * Static and written by checkRunnable, so they hold the latest check's values for the whole
     * process. localVersionCode is set only when the response passes the URL and open checks.
     */
    public static int remoteVersionCode = 0;
    public static int remoteVersionCodeCs = 0;
    public static int localVersionCode = 0;

    /**
     * 显示更新进度
     */
    private ProgressBar progressBar;
    /**
     * 下载更新进度Dialog
     */
    private Dialog progressDialog;

    /**
     * 下载线程
     */
    private Thread downloadThread;
    /**
     * 通知对话框内容
     */
    private String updateMessage = "有最新的软件包，请下载！";

    /**
     * Static and shared by all instances; checkRunnable sets it from the last '/'-separated part
     * of the update URL. The five-argument constructor does not set it, so that path keeps the
     * earlier name or the default.
     */
    private static String apkName="UpdateDemoRelease.apk";
    private String downloadUrl = "";
    /**
     * 进度值
     */
    private int progress;
    /**
     * 是否取消更新下载
     */
    private volatile boolean cancelled = false;
    /**
     * 更新进度条通知
     */
    private Handler progressHandler = new Handler(){
        // Like dialogHandler, this binds to the Looper of the thread that builds the
        // UpdateChecker. That thread must have one, and the progress bar and dialogs are touched
        // there.
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            //更新进度
            switch (msg.what){
                case 1:
                    progressBar.setProgress(progress);

                    break;

                case 2:
                    //下载完毕后安装
                    installApk();
                    break;
                case 3:
                case 4:
                    // Cases 3 and 4 share this cleanup and differ only in the toast text.
                    // progressDialog can already be null when an error arrives after installApk
                    // has cleared it, such as a close failing after message 2.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    try {
                        FloatingToast.makeText(context,msg.what == 3 ? "内存空间不足，清理空间后下载！" : "下载失败，请稍后重试！",5000).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns immediately. The result of the check arrives later through dialogHandler, or not at
     * all if there is no newer version or the request fails.
     */
    public UpdateChecker(Context context) {
        this.context = context;
        try {
            Thread checkUpdateThread = new Thread(this.checkRunnable);
            checkUpdateThread.start();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    /**
     * Goes straight to the progress dialog and download with the given URL. The file is saved
     * under apkName as currently set.
     */
    public UpdateChecker(Context context,String title, String content, String extra, String downloadUrl) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.extra = extra;
        this.downloadUrl = downloadUrl;

        beginDownload();
    }

    private void beginDownload() {
            showDownloadDialog();

    }

    private void saveVersionInfo(JSONObject obj){
        SharedPreferences.Editor localEditor = null;
        try {
            localEditor = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("webwiewinfo",0).edit();
            if(!obj.has("ver")){
                localEditor.putString("ver", "0");
            }else{
                localEditor.putString("ver", obj.getString("ver"));
            }

            if(!obj.has("ver_cs")){
                localEditor.putString("ver_cs","0.0.0.0");
            }else{
                localEditor.putString("ver_cs", obj.getString("ver_cs"));
            }
            if(!obj.has("verCode")){
                localEditor.putString("verCode", "0");
            }else{
                localEditor.putString("verCode", obj.getString("verCode"));
            }

            if(!obj.has("verCode_cs")){
                localEditor.putString("verCode_cs","0.0.0.0");
            }else{
                localEditor.putString("verCode_cs", obj.getString("verCode_cs"));
            }

            if(!obj.has("url")){
                localEditor.putString("url","");
            }else{
                localEditor.putString("url", obj.getString("url"));
            }

            if(!obj.has("url_cs")){
                localEditor.putString("url_cs","");
            }else{
                localEditor.putString("url_cs", obj.getString("url_cs"));
            }
            localEditor.commit();
        }catch (Exception e){

        }
    }

    public void promptUpdate() {
        showUpdateDialog();
    }

    /**
     * 显示更新版本的Dialog
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("检测到新版本");
        builder.setMessage(updateMessage);
        builder.setPositiveButton("马上更新",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 显示下载更新进度Dialog;
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        updateDialog = builder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * 更新时显示下载进度的Dialog
     */
    protected void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        //通知内容
        View view = LayoutInflater.from(context).inflate(R.layout.progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        builder.setView(view);

        //取消更新
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //设置取消状态
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        //下载文件
        startDownloadThread();
    }

    private void startDownloadThread() {
        try {
            downloadThread = new Thread(downloadRunnable);
            downloadThread.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }




    /**
     * 下载文件线程
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                // downloadUrl must already be set, either by the constructor or by checkRunnable.
                // Unlike ApkUpdater, this always writes under BrowserUtils.getStoragePath().
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                int length = conn.getContentLength();
                ins = conn.getInputStream();
                File f =new File(BrowserUtils.getStoragePath()+"/zhibodi/updateApks/") ;
                if(!f.exists()){
                    f.mkdirs();
                }
                File file = new File(BrowserUtils.getStoragePath()+"/zhibodi/updateApks/", apkName);
                if (!file.exists()){
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int count = 0;
                do {
                    int numRead = ins.read(buffer);
                    count += numRead;
                    // Integer percentage of Content-Length: 512 KB read out of 1024 KB gives 50.
                    progress = (int)(((float)count / length) * 100);
                    //更新进度
                    progressHandler.sendEmptyMessage(1);
                    // End of stream posts message 2 to install. Cancelling ends the loop without
                    // it, leaving the partial file in place.
                    if(numRead <= 0){
                        //下载完成通知安装
                        progressHandler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buffer, 0, numRead);
                    //当点击取消时，则停止下载
                }while(!cancelled);
                fos.close();
                ins.close();
            } catch(Exception ex) {
                ex.printStackTrace();
                // A "No space" message maps to code 3 and any other failure to code 4;
                // progressHandler shows a different toast for each.
                if(ex.getMessage() != null && ex.getMessage().indexOf("No space")!=-1){
                    progressHandler.sendEmptyMessage(3);
                } else {
                    progressHandler.sendEmptyMessage(4);
                }

            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };
    protected void installApk() {

        // Rebuilds the path downloadRunnable wrote to, so apkName must not change between download
        // and install.
        File apkfile = new File(BrowserUtils.getStoragePath()+"/zhibodi/updateApks/", apkName);
        if (!apkfile.exists()) {
            return;
        }else {
            try {
                String command = "chmod 777 "+BrowserUtils.getStoragePath()+"/zhibodi/updateApks/" + apkName;
                Log.i("apk_update", "command = " + command);
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
            } catch (IOException e) {
                Log.i("apk_update", "chmod fail!!!!");
                e.printStackTrace();
            }   // 通过Intent安装APK文件
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(FileProvider.getUriForFile(context, "tg.zhibodi.browser2.fileprovider", apkfile),
                        "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                        "application/vnd.android.package-archive");
            }
            // Dismissing here assumes message 2 follows showDownloadDialog, which set
            // progressDialog.
            progressDialog.dismiss();
            progressDialog = null;
            context.startActivity(i);
        }

    }


    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // The query appends t=0 and the channel to ApiConfig's updateUrl. A null or empty
            // reply ends the check without any message.
            String url = ApiConfig.getInstance().updateUrl+"t=0&qudao="+AppInfo.getChannel();
          String result = HttpFetcher.fetchData(url,"",null,"gbk",2);
           if (result != null &&result.compareToIgnoreCase("") != 0) {
                JSONObject jsonObj = null;
                String tempUrl = "";
                int ret = -1;
                int retCode = -1;
                try {
                   jsonObj = new JSONObject(result);
                    // Fields are read in the order open, verCode, url, doc. A JSONException stops
                    // at the first missing one, but values already read stay. For example, a reply
                    // missing only doc still has ret, retCode and tempUrl, so the prompt can
                    // appear with the default message while nothing is saved.
                    ret = jsonObj.getInt("open");
                    retCode = jsonObj.getInt("verCode");
                   tempUrl = jsonObj.getString("url");
                    String doc = jsonObj.getString("doc");   //内容

                    UpdateChecker.this.updateMessage = doc;

                    saveVersionInfo(jsonObj);
                    // Both codes go to static fields and to SettingPrefs under varCode and
                    // varCode_cs; optInt gives 0 when verCode_cs is absent.
                    remoteVersionCode = jsonObj.getInt("verCode");
                    remoteVersionCodeCs = jsonObj.optInt("verCode_cs");
                    SettingPrefs.putInt(context,"varCode",remoteVersionCode);
                    SettingPrefs.putInt(context,"varCode_cs",remoteVersionCodeCs);
                    BrowserApp.getInstance().tracking = true;
                    if(context instanceof ClsZbd_Main2Activity){
                        ((ClsZbd_Main2Activity) context).scheduleTimeRefresh();
                    }

                } catch (JSONException localJSONException) {
                    localJSONException.printStackTrace();
                }catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return;
                }
                // Continues only with a parsed object, a non-empty url and an open value that was
                // read.
                if ((jsonObj != null&&tempUrl.compareToIgnoreCase("")!=0&&ret!=-1)) {
                    int verCode = AppInfo.getVersionCode();
                    localVersionCode = AppInfo.getVersionCode();
                    String verName = AppInfo.getVersionName();
                    // Prompts only when open is 1 and the installed version code is lower. With
                    // open 1, a remote code of 120 and a local code of 118 there is a prompt; with
                    // a local code of 120 there is none.
                    if ((ret!= 1) || (verCode>= retCode)){
                    } else {

                        downloadUrl = tempUrl;
                        String[] item = downloadUrl.split("\\/");

                        if(item.length==0){
                        }else{
                            apkName=item[item.length-1];
                        }

                        Message message = new Message();
                        message.what = 1;
                        // Posted to dialogHandler because this code runs on the check thread,
                        // while the dialog must be built on the handler's Looper thread.
                        dialogHandler.sendMessage(message);
                    }
                }
            }
        }
    };

    /**
     * what 1 shows the update prompt, and what 2 starts the download without asking.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1) {
                promptUpdate();
            }else    if (msg.what == 2) {
               beginDownload();
            }
        }

    };
}
