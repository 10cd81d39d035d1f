/*
 * Plays the "VideoInfo" extra on Android's VideoView, resuming at the position PositionCache holds
 * for its kernel type and key. Control leaves by one of four routes: the video completes, a second
 * back press within two seconds, a playback error, or the menu calling playUrl to reopen the
 * browser page. cachedPosition and exiting are shared between these routes and onDestroy.
 * onDestroy stops the view and writes the final position.
 */
package tg.zhibodi.browser.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.open.tv_widget.crypto.ApiConfig;
import com.umeng.analytics.MobclickAgent;

import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.SettingPrefs;

/**
 * The system player (player type 1): plays the "VideoInfo" extra on Android's own VideoView and
 * MediaController, with the same menu, keys and saved positions as the custom player.
 */
public class SystemPlayer extends PlayerActivity {
	private RelativeLayout rootLayout;

	private ScaledVideoView videoView;

	private PlayerMenu menuHelper;

	private long lastBackPressTime;

	private String videoKey;

	private boolean exiting = false;

	private int cachedPosition = 0;

	/**
	 * Android's VideoView keeps the aspect ratio; in fill mode this one takes the whole parent.
	 */
	static class ScaledVideoView extends android.widget.VideoView {
		/**
		 * Starts as fill, but setScaleMode in onCreate replaces it with the stored mode before the
		 * first layout.
		 */
		boolean fill = true;

		ScaledVideoView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (fill) {
				// getDefaultSize with a size of 0 returns the spec's size for exact and at-most
				// specs, so the view claims all the space offered and the picture is stretched
				// rather than letterboxed.
				setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Marks this as player type 1 for the inherited PlayerActivity code.
		selectedPlayer = 1;
		mediaHolder = (VideoInfo) getIntent().getSerializableExtra("VideoInfo");
		if (mediaHolder == null) {
			// Gives mediaHolder an empty media list, so the later calls on it and on
			// getMediaList().getTitle() do not meet null.
			mediaHolder = new VideoInfo().createDefault();
		}
		playerKernel = mediaHolder.getKernelType();
		videoKey = mediaHolder.getKey();
		// The plain url is loaded here, not getPlayUrl().
		videoUri = Uri.parse(mediaHolder.getUrl());

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(0xFF000000);
		videoView = new ScaledVideoView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(videoView, lp);
		setContentView(rootLayout);
		menuHelper = new PlayerMenu(this, rootLayout);

		// Applies the saved mode, which also writes it back and sets fill before layout; an
		// unknown stored value leaves fill at its default.
		setScaleMode(SettingPrefs.getInt2(this, "setvideoScale", 0));
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// a stream with no known end is reloaded; a finished video closes and starts over next time
				if (videoView.getDuration() <= 0) {
					videoView.setVideoURI(videoUri);
					videoView.start();
				} else {
					cachedPosition = 0;
					exiting = true;
					sendCloseBroadcast();
					finish();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(SystemPlayer.this, "视频无法播放", Toast.LENGTH_SHORT).show();
				hideControls();
				// Returning true tells VideoView the error is handled, so it shows no dialog of
				// its own and does not call the completion listener.
				return true;
			}
		});
		videoView.setVideoURI(videoUri);
		videoView.seekTo(PositionCache.getInstance().getPosition(this, playerKernel == 1, videoKey));
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press at time T shows the hint and records T; a press at T+1500 ms exits,
			// while one at T+2500 ms only shows the hint again and resets the clock.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出视频播放", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				sendCloseBroadcast();
				// hideControls records the position and finishes, so the page behind takes over.
				hideControls();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu opens on key up, so the up event of the press that opened it is not handled
		// again.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuHelper.showMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 0 fills the screen, 1 keeps the video's own aspect ratio; the mode is kept for the next video.
	 */
	@Override
	public void setScaleMode(int mode) {
		// Values other than 0 and 1 change nothing and are not stored.
		if (mode != 0 && mode != 1) {
			return;
		}
		SettingPrefs.putInt(this, "setvideoScale", mode);
		videoView.fill = mode == 0;
		videoView.requestLayout();
	}

	/**
	 * Leaves the player for the page; the position is kept.
	 */
	@Override
	public void showControls() {
		hideControls();
	}

	@Override
	public void hideControls() {
		// The position is read while the view is still live and exiting is set, so onDestroy saves
		// this value instead of reading it again.
		cachedPosition = videoView.getCurrentPosition();
		exiting = true;
		finish();
	}

	@Override
	public void playUrl(String url, int flag) {
		Intent browserIntent;
		ApiConfig.getInstance().reset();
		if (BrowserUtils.isLowEndDevice()) {
			browserIntent = new Intent(this, HomeActivityLow.class);
		} else {
			browserIntent = new Intent(this, HomeActivity.class);
		}
		browserIntent.putExtra("title", mediaHolder.getMediaList().getTitle());
		// Source 1 passes this video's key, source 2 an empty key, and any other value passes no
		// "key" extra.
		if (getSourceIndex() == 1) {
			browserIntent.putExtra("key", mediaHolder.getKey());
		} else if (getSourceIndex() == 2) {
			browserIntent.putExtra("key", "");
		}
		browserIntent.putExtra("url", url);
		if (flag == 2) {
			browserIntent.putExtra("changevideo", 2);
		}
		// Maps the kernel type back to the page kind it came from: 0 gives "iphone", 1 gives
		// "android".
		browserIntent.putExtra("webtype", playerKernel == 0 ? "iphone" : "android");
		Bundle bundle = new Bundle();
		bundle.putSerializable("VideoListInfo", mediaHolder.getMediaList());
		browserIntent.putExtras(bundle);
		// The position is saved before leaving. exiting stays false on this path, so onDestroy
		// reads and saves the position once more.
		PositionCache.getInstance().savePosition(this, playerKernel == 1, videoKey, videoView.getCurrentPosition());
		startActivity(browserIntent);
		finish();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After completion or hideControls, cachedPosition already holds the value to keep (0 when
		// the video ended). Otherwise it is read here, before stopPlayback clears the player.
		if (!exiting) {
			cachedPosition = videoView.getCurrentPosition();
		}
		videoView.stopPlayback();
		PositionCache.getInstance().savePosition(this, playerKernel == 1, videoKey, cachedPosition);
	}

	/**
	 * Sent when the video completes and on the exiting back press.
	 */
	public void sendCloseBroadcast() {
		Intent intent = new Intent();
		intent.setAction("org.zhibodi.CloseReceiver");
		sendBroadcast(intent);
	}
}
