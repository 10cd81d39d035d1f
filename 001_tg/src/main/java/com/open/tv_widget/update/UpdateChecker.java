/*
 * Drives an in-app update flow through dialogs. The three-argument constructor starts
 * CheckVersionRunnable on a background thread. The five-argument one stores a remote version,
 * code, download URL and note, then opens the progress dialog at once, and that dialog starts
 * DownloadRunnable on its own thread. installApk then makes the downloaded APK readable and hands
 * it to the system installer. The constructor's context is used for every dialog and for the
 * install intent.
 */
package com.open.tv_widget.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.utils.NetworkUtils;

public class UpdateChecker {
	private String newVersionMessage="有最新的软件包，请下载！";
	private ProgressBar progressBar;
	private Dialog progressDialog;
	private Dialog newVersionDialog;
	private Context context;
	
	private String remoteVersion;
	private String packageName;
	
	
	private PackageManager packageManager;
	private boolean isDownloading=false;
	private Handler updateHandler = new ProgressHandler(this);
	private Thread downloadThread;
	private int progress;
	private String updateNote = "";
	Handler messageHandler=new MessageHandler(this);
	Runnable checkRunnable = new CheckVersionRunnable(this);
	private String remoteVersionCode;
	private String downloadUrl;
	/**
	 * Fixed file name under the storage root's zhibodi/updateApks folder, where installApk looks
	 * for the downloaded package.
	 */
	private static String apkName = "UpdateDemoRelease.apk";
	
	private Runnable downloadRunnable=new DownloadRunnable(this);

	public UpdateChecker(Context context,PackageManager pm,String pkgName){
		this.context=context;
		packageManager = pm;
		this.packageName=pkgName;
		// Thread creation can fail with OutOfMemoryError when no native thread can be made; the
		// error is only logged and no check runs.
		try
		{
			new Thread(checkRunnable).start();
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
	}

	public UpdateChecker(Context context,String versionName,String vcode,String url,String apkname){
		this.context = context;
		remoteVersion = versionName;
		remoteVersionCode = vcode;
		downloadUrl = url;
		updateNote = apkname;
		startDownloading();
	}
	/**
	 * Static, so these values are shared by every UpdateChecker instance in the process.
	 */
	public static int checkState = 0;
	public static int downloadState = 0;
	public static int installState = 0;
	private void startDownloading(){
		showDownloadDialog();
		
	}
	
	private void saveVersionInfo(JSONObject obj){
		try{
			SharedPreferences st = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("webwiewinfo", 0);
			SharedPreferences.Editor et = st.edit();
			if(!obj.has("ver")){
				et.putString("ver", "0");
			}else{
				et.putString("ver", obj.getString("ver"));
			}
			if(!obj.has("ver_cs")){
				et.putString("ver_cs", "0.0.0.0");
			}else{
				et.putString("ver_cs", obj.getString("ver_cs"));
			}
			if(!obj.has("verCode")){
				et.putString("verCode", "0");
			}else{
				et.putString("verCode", obj.getString("verCode"));
			}
			if(!obj.has("verCode_cs")){
				et.putString("verCode_cs", "0.0.0.0");
			}else{
				et.putString("verCode_cs", obj.getString("verCode_cs"));
			}
			if(!obj.has("url")){
				et.putString("url", "");
			}else{
				et.putString("url", obj.getString("url"));
			}
			if(!obj.has("url_cs")){
				et.putString("url_cs", "");
			}else{
				et.putString("url_cs", obj.getString("url_cs"));
			}
			
			et.commit();
		}catch(Exception e){
			
		}
		
		
	}
	
	public void notifyNewVersion(){
		showNewVersionDialog();
	}
	
	private void showNewVersionDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("检测到新版本");
		builder.setMessage(newVersionMessage);
		builder.setPositiveButton("马上更新", new UpdateNowClickListener(this));
		builder.setNegativeButton("以后再说", new UpdateLaterClickListener(this));
		newVersionDialog=builder.create();
		// Outside touches are ignored, so the dialog closes only through its buttons or the back
		// key.
		newVersionDialog.setCanceledOnTouchOutside(false);
		newVersionDialog.show();
	}
	
	 protected void showDownloadDialog() {  
       AlertDialog.Builder builder = new AlertDialog.Builder(context);  
       builder.setTitle("正在更新");  
       final LayoutInflater inflater = LayoutInflater.from(context);
       View v = inflater.inflate(R.layout.progress, null);  
       // The bar is looked up before startDownloadThread runs, so it is already set when the
       // download thread starts.
       progressBar = (ProgressBar) v.findViewById(R.id.update_progress);  
       builder.setView(v);  
       builder.setNegativeButton("取消", new CancelDownloadClickListener(this));  
       progressDialog = builder.create();   
       progressDialog.setCanceledOnTouchOutside(false);
       progressDialog.show();  
       startDownloadThread();
	}
   private void startDownloadThread()
   {
	   try
		{
			downloadThread = new Thread(downloadRunnable);
			downloadThread.start();
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
	}
	
	  protected void installApk() {
		  File file = new File(NetworkUtils.getStorageRoot()+"/zhibodi/updateApks/"+apkName);
		  // If the APK is missing, nothing happens and the progress dialog stays open.
		  if (file.exists())
			{
				try {
					// Mode 644 makes the file readable by all users, which the installer needs
					// because it runs as a separate app. A failed chmod is only logged, and
					// installation still goes ahead.
					String command = "chmod 644 " + NetworkUtils.getStorageRoot()+"/zhibodi/updateApks/"+apkName;
					String tmp = "command = " + command;
					Log.i("updater", tmp);
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);
				} catch (IOException e) {
					Log.i("updater", "chmod fail!!!!");
					e.printStackTrace();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required when an activity is started from a context that may not be
				// an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				// Relies on showDownloadDialog having created the dialog; it is closed and
				// released before the installer opens.
				progressDialog.dismiss();
				progressDialog = null;
				this.context.startActivity(intent);
			}
	   }
}
