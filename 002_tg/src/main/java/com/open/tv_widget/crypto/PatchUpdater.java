/*
 * Downloads a jar patch into an updatePatch folder under the storage path and decides at start-up
 * whether a stored patch may be kept. The constructor starts a background download to the cache
 * file. If the file's md5 appears in the expected md5 string, the handler saves the app version,
 * md5 and info to settings and signals the splash screen. loadPatch later promotes the cache file
 * to the patch file and keeps it only when the saved version matches the running app and the saved
 * md5 string contains the file's md5.
 */
package com.open.tv_widget.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tg.zhibodi.browser.ui.newactivity.SplashActivity;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.FloatingToast;
import tg.zhibodi.browser.utils.Md5Util;
import tg.zhibodi.browser.utils.SettingPrefs;

public class PatchUpdater {
	/**
	 * These are the names of the accepted patch and of the freshly downloaded copy, both in the
	 * updatePatch folder.
	 */
	public static String patchFileName = "patch.jar";
	public static String patchCacheFileName = "patchCache.jar";
	
	private String patchUrl = "";
	private String patchMd5 = "";
	private String patchInfo = "";
	private Thread downloadThread;
	/**
	 * Updated for each chunk alongside message 1, which uiHandler's default case ignores.
	 */
	private int progress;
	private Context context;
	
	/**
	 * An empty url leaves the object inert. Otherwise the splash screen gets message 9 after ten
	 * seconds whether or not the download has finished, which requires context to be a
	 * SplashActivity.
	 */
	public PatchUpdater(Context mContext, String url, String md5, String info){
		if(url.isEmpty()){
			return;
		}
		
		this.context = mContext;
		patchUrl = url;
		patchMd5 = md5;
		patchInfo = info;
		startDownload();
		
		if(((SplashActivity)context) != null){
			((SplashActivity)context).messageHandler.sendEmptyMessageDelayed(9, 1000*10);
		}
	}
		
	/**
	 * Bound to the looper of the thread that constructs the updater, so messages from the download
	 * thread run there. Message 3 shows a five-second storage warning toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {

				case 2:
					
					try {
						
						// loadPatch checks these on the next start: the version must match
						// ignoring case, and patchmd5 must contain the file's md5.
						String appversion = AppInfo.getVersionName();
						SettingPrefs.putString(context, "patchversion", appversion);
						SettingPrefs.putString(context, "patchmd5", patchMd5);
						SettingPrefs.putString(context, "patchinfo", patchInfo);

						SplashActivity activity = (SplashActivity) context;
						if (activity != null) {
							activity.messageHandler.sendEmptyMessage(8);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 3:
					try {
						FloatingToast.makeText(context, "存储空间不足，清理空间！", 5000).show();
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
	
	// Returns true when the stored patch is missing or its md5 is not contained in patchInfo.
	public static boolean isPatchUpToDate(String patchInfo){
		boolean result = true;
		
		if(BrowserUtils.fileExists(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchFileName)){
			String md5 = Md5Util.md5OfFile(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchFileName);
			if(md5 != null && patchInfo.contains(md5)){
				result = false;
			}
		}
		
		return result;
	}
	
    public static boolean loadPatch(Context context){
    	
    	boolean result = false;
    	
    	try{
        	String md5 = "";
        	
        	// A pending cache file takes precedence. Its md5 is taken before the old patch is
        	// deleted and the cache is renamed into its place.
        	if(BrowserUtils.fileExists(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchCacheFileName)){
        		md5 = Md5Util.md5OfFile(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchCacheFileName);
        		
        		BrowserUtils.deleteFile(new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/", patchFileName), true);
        		File patch = new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchCacheFileName);
        		File newPatch = new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchFileName);
        		patch.renameTo(newPatch);
        	}else{
        		md5 = Md5Util.md5OfFile(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchFileName);
        	}
        	
        	if(BrowserUtils.fileExists(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/" + patchFileName)){
	    		String appversion = AppInfo.getVersionName();
	    		String patchversion = SettingPrefs.getString(context, "patchversion", "");
	    		String patchinfo = SettingPrefs.getString(context, "patchmd5", "");
	        	
	        	// A null md5 means the file could not be hashed. That file and any version or md5
	        	// mismatch are deleted, so only a patch recorded for this app version survives.
	        	if(md5 == null){
	        		BrowserUtils.deleteFile(new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/", patchFileName), true);
	        	}else if(appversion.compareToIgnoreCase(patchversion) == 0 && patchinfo.contains(md5)){
	        		result = true;        		
	        	}else{
	        		BrowserUtils.deleteFile(new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/", patchFileName), true);
	        	}
        	}     	
        	
    	}catch(Exception e){
    		// Any failure deletes the patch and returns false.
    		e.printStackTrace();
    		BrowserUtils.deleteFile(new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/", patchFileName), true);   		
    	}
    	
    	return result;
    }
	
    private void startDownload(){    
    	try{
    		downloadThread = new Thread(downloadTask);
    		downloadThread.start();
    	}catch(OutOfMemoryError e){
    		e.printStackTrace();
    	}
    }
	
    private Runnable downloadTask = new Runnable() {
		public void run() {
			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			
			try {  
	            // Turns off HTTP keep-alive for the whole process before connecting.
	            System.setProperty("http.keepAlive", "false");  		            
	            URL url = new URL(patchUrl);  
	            httpConnection = (HttpURLConnection) url.openConnection();  
	            httpConnection.connect();
	                        
	            int fileSize = httpConnection.getContentLength();
	            is = httpConnection.getInputStream();
	            
	            File fileDir = new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/");
	            boolean isExistDir = fileDir.exists();  
	    		if(!fileDir.exists()){
	    			isExistDir = fileDir.mkdirs();
	    		}
	            
	            File cachefile = new File(BrowserUtils.getStoragePath() + "/zhibodi/updatePatch/", patchCacheFileName);
	            boolean isExist = cachefile.exists();  

	    		if(!isExistDir){
	    			isExist = cachefile.mkdir();
	            }
	            
	            fos = new FileOutputStream(cachefile);  
	            
	            byte[] buffer = new byte[1024];
                   
	            int size = 0;
	            int downLoadFileSize = 0;
	            while ((size = is.read(buffer)) > 0) {
	            	downLoadFileSize += size;	            	
                	// Reaching 512000 of 1024000 bytes gives 50.
                	progress = (int) (((float) downLoadFileSize / fileSize) * 100);	                	
                	uiHandler.sendEmptyMessage(1);
                	fos.write(buffer, 0, size);
	            }
                   
	            fos.close();
	            is.close();
	            
	            String md5 = Md5Util.md5OfFile(cachefile.getAbsolutePath());
	            // The cache is kept only if its md5 is a substring of the expected string.
	            // Otherwise it is deleted and the splash screen is not told.
	            if(md5 != null && !md5.isEmpty() && patchMd5 != null && patchMd5.contains(md5)){
	            	uiHandler.sendEmptyMessage(2);
	            }else{
	            	BrowserUtils.deleteFile(cachefile, true);
	            }
			} catch (Exception e) {  
	            e.printStackTrace();  
	            
	            // Only errors whose message mentions "No space" trigger the toast, and other
	            // errors are only printed.
	            if(e.getMessage() != null && e.getMessage().contains("No space")){
	            	uiHandler.sendEmptyMessage(3);
	            }
	            
	        } 
			finally {
				// Closing again covers the failure paths, where the copy loop ended before its own
				// close calls.
				try { if(fos != null) fos.close(); } catch (Exception ex) { ex.printStackTrace(); }
				try { if(is != null) is.close(); } catch (Exception ex) { ex.printStackTrace(); }
				if(httpConnection != null) httpConnection.disconnect();
			}
		}
    };
}
