/*
 * Keeps two display switches in preferences: whether to show source info, stored in its own file,
 * and whether to show notices, stored through SettingPrefs. It also maps play-status codes to
 * labels. Reads default to true when a key is missing or access fails. A setter and its matching
 * getter must use the same key names, kept as written here.
 */
package com.open.tv_widget.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.utils.SettingPrefs;

@SuppressLint("UseSparseArrays")
public class SourceInfoSettings {
    public static int state = 0;
    private static SourceInfoSettings instance = null;
    private boolean showSourceInfo = true;

    public static String getStatusText(int s) {
        // Codes 0 through 3 map to labels that each end with a space. Any other value gives "".
        return s == 0 ? "未开始 " : s == 1 ? "正在直播 " : (s == 2 ? "暂无回看 " : s == 3 ? "正在回放 " : "");
    }

    /**
     * Re-reads the preference on every call. If that fails, it returns the last known value, which
     * starts as true.
     */
    public boolean isShowSourceInfo() {
        try {
            SharedPreferences sf = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("ShowSorceInfo", Context.MODE_PRIVATE);
            showSourceInfo = sf.getBoolean("ShowSorceInfo11", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showSourceInfo;
    }

    public void setShowSourceInfo(boolean showSourceInfo) {
        // Updated before the write, so the new value is returned until the next successful read.
        this.showSourceInfo = showSourceInfo;
        try {
            SharedPreferences sf = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("ShowSorceInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sf.edit();
            editor.putBoolean("ShowSorceInfo11", showSourceInfo);
            // commit writes synchronously and blocks the calling thread.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNoticeInfo() {
        boolean r = true;
        try {
            r = SettingPrefs.getBoolean(BrowserApp.getInstance().getApplicationContext(), "mIsNoticeInfo", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public void setNoticeInfo(boolean val) {
        try {
            SettingPrefs.putBoolean(BrowserApp.getInstance().getApplicationContext(), "mIsNoticeInfo", val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SourceInfoSettings getInstance() {
        if (instance == null)
            instance = new SourceInfoSettings();
        return instance;
    }
}
