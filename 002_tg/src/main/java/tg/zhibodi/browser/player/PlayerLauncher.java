/*
 * Chooses and starts the playback activity for the current video. One process-wide instance keeps
 * the last launched Uri and VideoInfo. launch copies the caller's URL into its VideoInfo, marks
 * HLS playlists, and passes both to the target activity as intent data and a serialized extra. The
 * default player type is stored in settings under "DefaultPlayer".
 */
package tg.zhibodi.browser.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;

import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser2.R;

public class PlayerLauncher implements Serializable {
	public Uri videoUri = null;
	public VideoInfo videoInfo = null;

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and class
	 * initialization makes that creation thread-safe.
	 */
	private static class InstanceHolder {
		static final PlayerLauncher instance = new PlayerLauncher();
	}

	public static PlayerLauncher getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Returns the shared instance during deserialization, so a deserialized copy never replaces
	 * the singleton.
	 */
	private Object readResolve() {
		return getInstance();
	}

	public void saveDefaultPlayer(Context context, int type) {
		SettingPrefs.putInt(context, "DefaultPlayer", type);
	}

	/**
	 * Type 1 (SystemPlayer) is returned when nothing has been saved.
	 */
	public int getDefaultPlayer(Context context) {
		return SettingPrefs.getInt2(context,
				"DefaultPlayer", 1);
	}

	public int resolvePlayerType(String url, int defaultType) {
		int type = defaultType;

		if (url != null) {
			String model = BrowserUtils.getEncodedModel();
			// Because && binds tighter than ||, a URL with the first host yields type 2 on any
			// model, while the second host needs the model to contain one of the two listed
			// strings.
			if (url.contains("iqiyi.com")
					|| url.contains("video.sina.com.cn")
					&& (model.contains("MiBOX2") || model.contains("MiBOX3"))) {
				type = 2;
			}
		}
		return type;
	}

	@SuppressWarnings("unchecked")
	public void launch(PlayerActivity player, int type) {
		Class targetActivity = null;

		// Type 1 targets SystemPlayer and type 2 targets CustomVideoPlayer. If the caller already
		// is that activity, the method returns without relaunching.
		switch (type) {
		case 1:
			if (!(player instanceof SystemPlayer))
				targetActivity = SystemPlayer.class;
			else
				return;
			break;
		case 2: {
			if (!(player instanceof CustomVideoPlayer))
				targetActivity = CustomVideoPlayer.class;
			else
				return;
		}
			break;
		}
		Intent i = new Intent(player, targetActivity);

		if (player.videoUri != null) {
			if (player.mediaHolder != null) {
				player.mediaHolder.setUrl(player.videoUri.toString());
			} else {
				player.mediaHolder = new VideoInfo();
				player.mediaHolder.setUrl(player.videoUri.toString());
			}

			// A URL containing m3u8 is marked as an HLS playlist. Any other URL clears the flag,
			// so a reused holder keeps no stale value.
			if (player.videoUri.toString().contains("m3u8"))
				player.mediaHolder.setM3u8(true);
			else
				player.mediaHolder.setM3u8(false);
		}

		if (player.playerKernel != 1) {
			player.mediaHolder.setPlayUrl(player.mediaHolder.getPlayUrl());
		}

		// The shared fields end up pointing at the caller's holder and Uri, and that holder is
		// serialized into the intent extra.
		videoInfo = new VideoInfo();
		videoInfo = player.mediaHolder;
		videoUri = player.videoUri;

		i.setData(videoUri);
		Bundle extra = new Bundle();
		extra.putSerializable("VideoInfo", videoInfo);
		i.putExtras(extra);

		player.startActivity(i);

		// After the new activity starts, the fade animation is applied and the caller switches to
		// fullscreen with its controls hidden.
		player.overridePendingTransition(R.anim.fade, R.anim.hold);
		player.setFullscreen(true);
		player.hideControls();
	}
}
