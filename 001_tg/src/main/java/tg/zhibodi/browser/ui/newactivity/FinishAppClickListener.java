/*
 * Dialog button listener that quits the app from the splash screen: on click it finishes the
 * SplashActivity it holds and then calls BrowserUtils.killProcess.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.DialogInterface;

import com.dodola.rocoo.Hack;

import tg.zhibodi.browser.utils.BrowserUtils;

class FinishAppClickListener
        implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    FinishAppClickListener(SplashActivity activity) {
        this.activity = activity;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        BrowserUtils.killProcess();
    }
}
