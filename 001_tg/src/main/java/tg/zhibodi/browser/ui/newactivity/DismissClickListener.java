/*
 * Dialog button listener that holds the SplashActivity it was built with and does nothing on
 * click.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.DialogInterface;

import com.dodola.rocoo.Hack;

class DismissClickListener
        implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    DismissClickListener(SplashActivity activity) {
        this.activity = activity;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
