/*
 * Runnable that reports the splash screen's network outcome on the default EventBus. It checks
 * whether the activity's updateData is cached, then posts a NetworkEvent: "offlineenter" if cached
 * and "neterror" if not.
 */
package tg.zhibodi.browser.ui.newactivity;

import com.dodola.rocoo.Hack;

import org.greenrobot.eventbus.EventBus;

import tg.zhibodi.browser.event.NetworkEvent;
import tg.zhibodi.browser.utils.BrowserUtils;

class NetworkStatusRunnable implements Runnable {

    final SplashActivity activity;

    NetworkStatusRunnable(SplashActivity activity) {
        this.activity = activity;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void run() {
        try {
            if (BrowserUtils.isCached(activity.updateData)) {
                EventBus.getDefault().post(new NetworkEvent("offlineenter"));
            } else {
                EventBus.getDefault().post(new NetworkEvent("neterror"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
