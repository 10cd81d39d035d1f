/*
 * Plays a video full screen from a VideoInfo passed in the launching intent, falling back to a
 * default VideoInfo when none is given. onCreate connects the VideoView to PlayerControls and a
 * buffering view, seeks to the position PositionCache holds for the video's key, and starts a
 * speed-text refresh through the handler. Key events toggle play and pause, seek, open the menu,
 * or leave after a second Back press. The exit paths store the position in cachedPosition and set
 * exiting, and onDestroy reads both to save the position and decide whether to end the process.
 */
package tg.zhibodi.browser.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.open.tv_widget.crypto.ApiConfig;
import com.umeng.analytics.MobclickAgent;

import customplayer.widget.PlayerControls;
import customplayer.widget.VideoView;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.data.model.VideoRecord;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser2.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CustomVideoPlayer extends PlayerActivity {
	/**
	 * Set in onCreate; the prepared listener uses it as the context for reading the scale
	 * preference.
	 */
	private static CustomVideoPlayer instance;

	public RelativeLayout rootLayout;

	private VideoView videoView;

	private PlayerControls playerControls;

	/**
	 * controlsVisible starts false, so the first toggle pauses; it stays true while a toggle has
	 * paused playback, and the next toggle resumes.
	 */
	protected boolean controlsVisible, controlsHidden;

	protected LinearLayout pauseStateLayout;

	private PlayerMenu menuHelper;

	/**
	 * Starts at 0, so the first Back press is always more than 2000 ms after it and shows the
	 * toast.
	 */
	private long lastBackPressTime;

	private Intent intent;

	private View bufferView;

	private static int screenWidth = 0;

	private static int screenHeight = 0;

	private VideoRecord cache = null;

	private LinearLayout loadingLayout;

	private TextView bufferInfoText = null;

	private TextView rxBytesText = null;

	private String videoKey;

	/**
	 * isOnline and isCached are set by loadVideoFlags; isOnline decides whether the speed text is
	 * shown or hidden.
	 */
	private boolean isOnline = false;

	private boolean isCached = false;

	private boolean fullScreenScale = false;

	/**
	 * Position saved by onDestroy; the exit paths fill it, and normal completion resets it to 0 so
	 * the next open starts from the beginning.
	 */
	private int cachedPosition = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Passing the same flag as value and mask turns it on without touching other window flags.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rootLayout = (RelativeLayout) View.inflate(CustomVideoPlayer.this, R.layout.custom_player, null);
		selectedPlayer = 2;
		setContentView(rootLayout);
		readScreenSize();
		menuHelper = new PlayerMenu(this, rootLayout);
		pauseStateLayout = (LinearLayout) findViewById(R.id.pausestate);
		loadingLayout = (LinearLayout) findViewById(R.id.player_loading);
		bufferInfoText = (TextView) findViewById(R.id.mediacontrolle_buffer_info_text);
		rxBytesText = (TextView) findViewById(R.id.loading_rxBytes_text);
		intent = getIntent();
		mediaHolder = (VideoInfo) intent.getSerializableExtra("VideoInfo");
		if (mediaHolder == null) {
			mediaHolder = new VideoInfo();
			mediaHolder = mediaHolder.createDefault();
		}
		Log.e("CustomVideoPlayer", "-videoInfo-" + mediaHolder);
		playerKernel = mediaHolder.getKernelType();
		videoKey = mediaHolder.getKey();
		bufferView = findViewById(R.id.video_buffer);
		playerControls = new PlayerControls(this);
		playerControls.setUri(Uri.parse(mediaHolder.getUrl()));
		playerControls.setInfo(mediaHolder);
		bufferInfoText.setText(mediaHolder.getTitle());

		videoView = (VideoView) findViewById(R.id.video_view);
		// Applied here with the stored preference, defaulting to 0, and again in onPrepared once
		// the video is ready.
		setScaleMode(SettingPrefs.getInt2(this, "setvideoScale", 0));
		// Set media controller and buffering indicator
		videoView.setMediaController(playerControls);
		videoView.setMediaBufferingIndicator(bufferView);
		videoView.setPlayerParent(this);
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// A duration of 0 reloads and restarts the same URL instead of closing the player.
				if (videoView.getDuration() == 0) {
					videoView.setVideoURI(Uri.parse(mediaHolder.getUrl()));
					videoView.start();
				} else {
					cachedPosition = 0;
					exiting = true;
					sendCloseBroadcast();
					finish();
				}
			}
		});
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				setScaleMode(SettingPrefs.getInt2(instance, "setvideoScale", 0));
			}
		});
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
				// Returns false, so this listener reports the error as not handled.
				return false;
			}
		});
		// videoUri must be set before loadVideoFlags, which reads it.
		videoUri = Uri.parse(mediaHolder.getUrl());

		loadVideoFlags();
		videoView.setVideoURI(Uri.parse(mediaHolder.getUrl()));

		// Reads with the same kernel-type flag and key that savePosition uses, so a saved position
		// is found again; the seek comes before start.
		int position = PositionCache.getInstance().getPosition(CustomVideoPlayer.this, mediaHolder.getKernelType() == 1, videoKey);
		Log.e("CustomVideoPlayer", "--onCreate-CurPositionCache--" + videoKey + "--------" + position);
		videoView.seekTo(position);
		videoView.requestFocus();
		videoView.start();
		// Starts the message 10 loop, which reposts itself every second until stopUpdates is set.
		handler.sendEmptyMessage(10);
	}

	private void loadVideoFlags() {
		if (videoUri != null) {
			isOnline = BrowserUtils.isHttpUri(this, videoUri);
			isCached = BrowserUtils.isStreamUri(this, videoUri);
		}
	}

	/**
	 * Control media playback with key events.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the toast; a press at 11500 ms (1500 ms later)
			// exits; a press at 12500 ms would only show the toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出视频播放", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// This stops the once-a-second speed refresh from rescheduling.
				stopUpdates = true;
				sendCloseBroadcast();
				// exiting makes onDestroy save the position read on the next line instead of
				// reading it again.
				exiting = true;
				cachedPosition = videoView.getCurrentPosition();
				finish();
			}
		} else if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {

			// controlsVisible is the same flag that message 11 uses for play and pause.
			if (controlsVisible) {
				videoView.start();
				pauseStateLayout.setVisibility(View.GONE);
				controlsHidden = true;
			} else {
				videoView.pause();
				pauseStateLayout.setVisibility(View.VISIBLE);
				controlsHidden = false;
			}
			controlsVisible = controlsVisible ? false : true;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Control media playback with key events.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Left sends message 20 and right sends message 21 to the controls' handler, and shows the
		// controls if they are hidden.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			playerControls.setInstantSeeking(true);
			playerControls.handler.sendEmptyMessage(20);

			if (false == playerControls.isShowing()) {
				playerControls.show();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			playerControls.setInstantSeeking(true);
			playerControls.handler.sendEmptyMessage(21);
			if (false == playerControls.isShowing()) {
				playerControls.show();
			}
		}

		// The menu consumes the key only when showMenu() succeeds. If it throws, the key falls through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			try {
				menuHelper.showMenu();
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Left and right, and a menu key whose showMenu threw, also reach the superclass here.
		ret = super.onKeyUp(keyCode, event);
		return ret;
	}

	private void readScreenSize() {
		Display d = getWindowManager().getDefaultDisplay();
		screenHeight = d.getHeight();
		screenWidth = d.getWidth();
	}

	@Override
	public void setScaleMode(int mode) {
		// Only modes 0 and 1 act: 0 stores 0, uses layout 2 and sets fullScreenScale; 1 stores 1
		// and uses layout 1. Any other value changes neither the layout nor the preference.
		switch (mode) {
		case 0:
			SettingPrefs.putInt(CustomVideoPlayer.this, "setvideoScale", 0);
			videoView.setVideoLayout(2);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullScreenScale = true;
			break;
		case 1:
			SettingPrefs.putInt(CustomVideoPlayer.this, "setvideoScale", 1);
			videoView.setVideoLayout(1);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullScreenScale = false;
			break;
		}
	}

	@Override
	protected void onPause() {
		// The analytics pause here pairs with the resume in onResume.
		MobclickAgent.onPause(this);
		Log.v("CustomVideoPlayer", " onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void showControls() {
		// showControls and hideControls do the same thing: record the position, mark exiting and
		// finish, so onDestroy saves that position.
		cachedPosition = videoView.getCurrentPosition();
		Log.e("CustomVideoPlayer", "--exitPlayer()-CurPositionCache--" + videoKey + "--------" + cachedPosition);
		exiting = true;
		finish();
	}

	@Override
	public void hideControls() {
		cachedPosition = videoView.getCurrentPosition();
		Log.e("CustomVideoPlayer", "--exitPlayer()-CurPositionCache--" + videoKey + "--------" + cachedPosition);
		exiting = true;
		finish();
	}

	@Override
	public void playUrl(String url, int flag) {
		Intent browserIntent;
		// Resets the ApiConfig singleton before handing off to the home activity.
		ApiConfig.getInstance().reset();
		if (BrowserUtils.isLowEndDevice()) {
			browserIntent = new Intent(CustomVideoPlayer.this, HomeActivityLow.class);
		} else {
			browserIntent = new Intent(CustomVideoPlayer.this, HomeActivity.class);
		}
		browserIntent.putExtra("title", mediaHolder.getMediaList().getTitle());
		// Source index 1 passes the video key, 2 passes an empty key, and any other value adds no
		// key extra.
		if (getSourceIndex() == 1) {
			browserIntent.putExtra("key", mediaHolder.getKey());
		} else if (getSourceIndex() == 2) {
			browserIntent.putExtra("key", "");
		}

		browserIntent.putExtra("url", url);
		if (flag == 2) {
			browserIntent.putExtra("changevideo", 2);
		}
		// Kernel 0 asks for the "iphone" web type; every other kernel asks for "android".
		if (playerKernel == 0) {
			browserIntent.putExtra("webtype", "iphone");
		} else {
			browserIntent.putExtra("webtype", "android");
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("VideoListInfo", mediaHolder.getMediaList());
		browserIntent.putExtras(bundle);
		// The position is saved here, before the home activity starts and killProcess is called.
		cachedPosition = videoView.getCurrentPosition();
		PositionCache.getInstance().savePosition(CustomVideoPlayer.this, mediaHolder.getKernelType() == 1 ? true : false, videoKey, cachedPosition);
		startActivity(browserIntent);
		BrowserUtils.killProcess();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
		// When exiting, the position recorded by the exit path is saved and the process is always
		// killed; isActivityValid runs first only for kernels other than 1 that are not
		// fullscreen.
		if (exiting) {
			exiting = false;
			PositionCache.getInstance().savePosition(CustomVideoPlayer.this, mediaHolder.getKernelType() == 1, videoKey, cachedPosition);
			Log.e("CustomVideoPlayer", "--onDestroy()-CurPositionCache--" + videoKey + "--------" + cachedPosition);
			if (playerKernel != 1 && !this.fullscreen) {
				BrowserUtils.isActivityValid(this);
			}
			this.fullscreen = false;
			BrowserUtils.killProcess();
		} else {
			// Without exiting, the position is read now and saved; kernel 1 kills the process, and
			// other kernels call isActivityValid.
			cachedPosition = videoView.getCurrentPosition();
			PositionCache.getInstance().savePosition(CustomVideoPlayer.this, mediaHolder.getKernelType() == 1 ? true : false, videoKey, cachedPosition);
			Log.e("CustomVideoPlayer", "--onDestroy()-CurPositionCache--" + videoKey + "--------" + cachedPosition);
			if (playerKernel != 1) {
				BrowserUtils.isActivityValid(this);
			} else {
				BrowserUtils.killProcess();
			}
		}
	}

	public void sendCloseBroadcast() {
		Intent intent = new Intent();
		// Sends an intent with only this action and no extras, on a double Back press and on
		// normal completion.
		intent.setAction("org.zhibodi.CloseReceiver");
		sendBroadcast(intent);
	}

	private boolean exiting = false;

	/**
	 * Set only by the double Back path, which ends the once-a-second refresh.
	 */
	private boolean stopUpdates = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * messages run on the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// refreshes the speed text once a second until stopped
			case 10:
				String rxBytes = TrafficMonitor.getSpeedText();
				// The same speed text goes to both views and replaces the title set in onCreate;
				// when not online, each tick hides both views again.
				if (rxBytesText != null && isOnline) {
					rxBytesText.setText(rxBytes);
				} else {
					rxBytesText.setVisibility(View.GONE);
				}
				if (bufferInfoText != null && isOnline) {
					bufferInfoText.setText(rxBytes);
				} else {
					bufferInfoText.setVisibility(View.GONE);
				}
				if (!stopUpdates) {
					// Removing pending messages first keeps at most one message 10 queued, even if
					// message 10 is sent again from elsewhere.
					handler.removeMessages(10);
					handler.sendEmptyMessageDelayed(10, 1000);
				}
				break;
			// toggles between playing and paused
			case 11:
				// Same toggle as Enter in onKeyDown, but it also hides or shows playerControls.
				if (controlsVisible) {
					videoView.start();
					playerControls.hide();
					pauseStateLayout.setVisibility(View.GONE);
					controlsHidden = true;
				} else {
					videoView.pause();
					pauseStateLayout.setVisibility(View.VISIBLE);
					playerControls.show();
					controlsHidden = false;
				}
				controlsVisible = controlsVisible ? false : true;
				break;
			}
		}
	};
}
