/*
 * Dialog button listener reached through a HomeMessageHandler. On click it stores "true" under
 * "type" in the "fullscreendontask" preferences, then starts the player with the current video URL
 * from the activity's web holder.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dodola.rocoo.Hack;

class StartPlayerClickListener
        implements DialogInterface.OnClickListener {

    final HomeMessageHandler handler;


    StartPlayerClickListener(HomeMessageHandler homemessagehandler) {
        handler = homemessagehandler;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor editor = handler.activity.getSharedPreferences("fullscreendontask", 0).edit();
        editor.putString("type", "true");
        // commit writes synchronously, so the flag is stored before playback is started.
        editor.commit();
        handler.activity.webHolder.wvc.StartPlayer(handler.activity.webHolder.wvc.getCv().GetVideoInfo().GetCurrVideoUrl());
    }
}
