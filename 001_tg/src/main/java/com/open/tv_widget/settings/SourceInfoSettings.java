/*
 * Keeps one shared flag, whether source info is shown, in the private SharedPreferences file
 * ShowSorceInfo under key ShowSorceInfo11, defaulting to true. Callers reach it through
 * getInstance, and every read and write goes through those preferences.
 */
package com.open.tv_widget.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import tg.zhibodi.browser.BrowserApp;

@SuppressLint("UseSparseArrays")
public class SourceInfoSettings {
    
    private static SourceInfoSettings instance = null;          
    public static int counter = 0;
    
    private boolean showSourceInfo = true;
    
    public boolean getShowSourceInfo(){
        try{
            // Rereads the preferences on every call; if the lookup throws, the last cached value
            // is returned instead.
            showSourceInfo =  BrowserApp.getInstance().getApplicationContext().getSharedPreferences("ShowSorceInfo", 0).getBoolean("ShowSorceInfo11",true);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return showSourceInfo;
    }
    
    public void setShowSourceInfo(boolean s){
        showSourceInfo = s;
        try{
            SharedPreferences.Editor e  = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("ShowSorceInfo", 0).edit();
            e.putBoolean("ShowSorceInfo11", showSourceInfo);
            // commit writes synchronously, so a following getShowSourceInfo sees the new value.
            e.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static SourceInfoSettings getInstance() {
        if (instance == null) {
            instance = new SourceInfoSettings();
        }
        return instance;
    }


}
