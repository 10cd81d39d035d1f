/*
 * Turns text the user typed into a URL and opens it. SearchInfo saves the open mode, decides
 * between a direct address and a Baidu web search, and starts one of two home activities chosen by
 * platform level and device class. SearchRequestString builds a URL string by a plainer rule,
 * sending anything else to a Baidu video search page.
 */
package tg.zhibodi.browser.ui.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.BrowserUtils;

public class WebUtils {

    public static void SearchInfo(Context ctx, String name, String openmode) {
        // An empty name returns before the open mode is saved, so nothing changes.
        if (name.length() < 1) return;

        BrowserUtils.saveOpenMode(openmode);

        Intent it;

        String FinalStr = name;

        if (BrowserUtils.isWebUrl(name) != true) {
            FinalStr = "http://www.baidu.com/s?wd=" + Uri.encode(name);
        } else {
            if (BrowserUtils.lacksProtocol(name))
                FinalStr = "http://" + name;
            else
                FinalStr = name;
        }


        // HomeActivity is used only below API 19 on a device that is not low-end. For example, API
        // 21 always gets HomeActivityLow, as does a low-end device at API 17.
        if (Build.VERSION.SDK_INT < 19 && !BrowserUtils.isLowEndDevice()) {
            it = new Intent(ctx.getApplicationContext(), HomeActivity.class);

        } else {
            it = new Intent(ctx.getApplicationContext(), HomeActivityLow.class);
        }

        it.putExtra("url", FinalStr);
        it.putExtra("webtype", "android");

        ctx.startActivity(it);
    }

    public static String SearchRequestString(String name) {
        String FinalStr;

        if (name.contains(".com") || name.contains(".cn") || name.contains(".net") || name.contains(".info") || name.contains(".org") || name.contains(".wang") || name.contains(".cc") || name.contains(".xin") || name.contains(".xyz")  || name.contains(".win")  || name.contains(".ink")|| name.contains(".pub")|| name.contains(".red")|| name.contains(".tv")) {
            if (!name.startsWith("http://") && !name.startsWith("https://")) {
                FinalStr = "http://" + name;
            } else {
                FinalStr = name;
            }
        } else {
            FinalStr = "http://v.baidu.com/ipadwebapp/browse/browse.html#search/" + Uri.encode(name);
        }

        return FinalStr;
    }

}
