package tg.zhibodi.browser.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where each video was left off, kept per kernel type and video key, so that playback resumes there.
 */
public class PositionCache {
	private static final String PREFS = "player_position";

	private static class InstanceHolder {
		static final PositionCache instance = new PositionCache();
	}

	public static PositionCache getInstance() {
		return InstanceHolder.instance;
	}

	private static String keyOf(boolean kernelFlag, String key) {
		return (kernelFlag ? "1:" : "0:") + key;
	}

	public int getPosition(Context context, boolean kernelFlag, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getInt(keyOf(kernelFlag, key), 0);
	}

	public void savePosition(Context context, boolean kernelFlag, String key, int position) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit, not apply: the player's process may end right after this call
		sp.edit().putInt(keyOf(kernelFlag, key), position).commit();
	}
}
