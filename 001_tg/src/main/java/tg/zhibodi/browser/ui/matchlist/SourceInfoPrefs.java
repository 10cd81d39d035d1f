/*
 * Reads the flag MatchAdapter uses for showing scores, from private preferences under key
 * "ShowSorceInfo11". It defaults to true when the key is absent or the read throws.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.app.Activity;

import tg.zhibodi.browser.BrowserApp;

public class SourceInfoPrefs {
    public static boolean isSourceInfoShown() {
        boolean ShowSorceInfo = true;
        try {
            ShowSorceInfo = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("ShowSorceInfo", Activity.MODE_PRIVATE).getBoolean("ShowSorceInfo11", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ShowSorceInfo;
    }
}
