package tg.zhibodi.browser.GeTuiPush;

import android.app.Activity;

import java.util.UUID;

import tg.zhibodi.browser.utils.SettingPrefs;

/**
 * The app's wrapper of its push service. It registers with no outside service here: it gives the
 * device its client id, kept across starts, in PushInfo.channelId.
 */
public class PushManager {
	public static void register(Activity activity) {
		String id = SettingPrefs.getString(activity, "push_channel_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			SettingPrefs.putString(activity, "push_channel_id", id);
		}
		PushInfo.channelId = id;
	}
}
