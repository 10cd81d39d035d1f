/*
 * Drives CustomVideoPlayer from the page side. sources builds a three-entry MediaList, and open
 * saves the default player and calls BrowserUtils.openVideoItem from a bare Activity to get the
 * intent it starts. play runs that intent until the video plays, and press sends a key down and
 * up. The tests cover the player chosen by the setting and the device model, the buffering and
 * speed views, the pause and seek keys, the double-back exit with its close broadcast, and resume
 * positions kept per page key. host must run before each test and release after it.
 */
package tg.zhibodi.browser.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import customplayer.widget.VideoView;
import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class CustomVideoPlayerTest {
	/**
	 * PAGE is the default page key. MIGU serves both as the second source's URL and as a second
	 * page key. Only VOD is registered with the media player, so it is the source that actually
	 * plays.
	 */
	static final String PAGE = "http://sports.example/final";
	static final String VOD = "http://cdn1.tvbrowser.example/vod/final.m3u8";
	static final String MIGU = "http://sports.example/migu";

	/**
	 * VOD gets a 600000 ms duration and a 300 ms preparation delay. That keeps the buffering view
	 * up right after setup and leaves room for 10-second seeks.
	 */
	@Before
	public void host() {
		// the device's media player: the shadow plays each stream that the test registers
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOD), new ShadowMediaPlayer.MediaInfo(600000, 300));
		// The player calls System.exit when destroyed. The guard turns that call into ExitCalled,
		// which the tests assert with assertThrows; release must remove the guard again.
		TestHost.guardExit();
	}

	@After
	public void release() {
		TestHost.releaseExit();
	}

	/** A programme's sources as the platform page lists them: a stream, a web page and an app address; res is the site's icon. */
	static MediaList sources() throws Exception {
		MediaList list = new MediaList();
		list.setMediaArray(new JSONArray("[{url:'" + VOD + "',name:'CCTV5',plat:'cctv',res:'http://cdn1.tvbrowser.example/img/plat/cctv.png'},"
				+ "{url:'" + MIGU + "',name:'咪咕',plat:'migu',res:'http://cdn1.tvbrowser.example/img/plat/migu.png'},{url:'migu://play/1',name:'咪咕App',plat:'migu_cj'}]"));
		return list;
	}

	/** What BrowserUtils.openVideoItem starts from a page for the first source, with this default player. */
	static Intent open(int defaultPlayer, MediaList list) {
		return open(defaultPlayer, list, PAGE);
	}

	static Intent open(int defaultPlayer, MediaList list, String pageKey) {
		// A plain Activity acts as the calling page. openVideoItem must return true, and the
		// intent it starts is what the caller receives.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The default player is saved before the call because openVideoItem picks the activity
		// from it: in these tests 2 gives CustomVideoPlayer and 1 gives SystemPlayer.
		PlayerLauncher.getInstance().saveDefaultPlayer(page, defaultPlayer);
		assertTrue(BrowserUtils.openVideoItem(page, "iphone", pageKey, list, 0));
		return shadowOf(page).getNextStartedActivity();
	}

	static ActivityController<CustomVideoPlayer> play(Intent intent) throws Exception {
		ActivityController<CustomVideoPlayer> controller = Robolectric.buildActivity(CustomVideoPlayer.class, intent).setup();
		final VideoView video = controller.get().findViewById(R.id.video_view);
		// setup alone leaves the stream preparing. The looper has to run past the 300 ms
		// preparation delay before isPlaying turns true, so the wait allows up to 5 seconds.
		assertTrue(TestHost.waitFor(() -> video.isPlaying(), 5000));
		return controller;
	}

	static void press(Activity activity, int keyCode) {
		// Both the down and the up event are sent, so the key reaches the player whichever of the
		// two it acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void aPagesVideoPlaysInTheCustomPlayerWithBufferingAndSpeedShown() throws Exception {
		Intent intent = open(2, sources());
		assertEquals(CustomVideoPlayer.class.getName(), intent.getComponent().getClassName());

		ActivityController<CustomVideoPlayer> controller = Robolectric.buildActivity(CustomVideoPlayer.class, intent).setup();
		CustomVideoPlayer player = controller.get();
		final VideoView video = player.findViewById(R.id.video_view);
		View buffering = player.findViewById(R.id.video_buffer);
		// The buffering view shows while the stream prepares and is hidden once it plays.
		assertTrue(buffering.isShown());
		assertTrue(TestHost.waitFor(() -> video.isPlaying(), 5000));
		assertFalse(buffering.isShown());
		TextView speed = player.findViewById(R.id.loading_rxBytes_text);
		assertTrue(speed.isShown());
		// The speed text must end in B/s; on failure the assertion message shows the actual text.
		assertTrue(speed.getText().toString(), speed.getText().toString().endsWith("B/s"));
	}

	@Test
	public void theSettingsChooseThePlayerAndSinaTakesTheCustomOneOnMiBox() throws Exception {
		assertEquals(SystemPlayer.class.getName(), open(1, sources()).getComponent().getClassName());
		MediaList sina = sources();
		// Only the first source's URL is changed to a sina address, which still opens the system
		// player on the default model.
		sina.getItems().get(0).url = "http://video.sina.com.cn/live/final.m3u8";
		assertEquals(SystemPlayer.class.getName(), open(1, sina).getComponent().getClassName());
		// On the MiBOX3 model the same sina source overrides the saved choice of 1 and opens
		// CustomVideoPlayer.
		ShadowBuild.setModel("MiBOX3");
		assertEquals(CustomVideoPlayer.class.getName(), open(1, sina).getComponent().getClassName());
	}

	@Test
	public void enterPausesUnderTheOverlayAndTheArrowsSeek() throws Exception {
		CustomVideoPlayer player = play(open(2, sources())).get();
		VideoView video = player.findViewById(R.id.video_view);
		View paused = player.findViewById(R.id.pausestate);

		// DPAD_CENTER pauses and shows the paused overlay; ENTER resumes and hides it, so both
		// keys are covered.
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(video.isPlaying());
		assertTrue(paused.isShown());
		press(player, KeyEvent.KEYCODE_ENTER);
		assertTrue(video.isPlaying());
		assertFalse(paused.isShown());

		int before = video.getCurrentPosition();
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		TestHost.settle(100);
		// Right seeks forward at least 10000 ms; the 100 ms settle lets the seek land before the
		// position is read.
		assertTrue(video.getCurrentPosition() >= before + 10000);
		press(player, KeyEvent.KEYCODE_DPAD_LEFT);
		TestHost.settle(100);
		// Left seeks back, so the position drops below the forward target again.
		assertTrue(video.getCurrentPosition() < before + 10000);
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesAndTellsThePageAndThePositionResumesPerPage() throws Exception {
		ActivityController<CustomVideoPlayer> controller = play(open(2, sources()));
		CustomVideoPlayer player = controller.get();
		// One second of playback gives the position that the cache is expected to keep.
		TestHost.settle(1000);

		press(player, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出视频播放", ShadowToast.getTextOfLatestToast());
		// 2100 ms is past the two-second window, so the next back only repeats the hint: the
		// player stays open and no close broadcast is sent.
		TestHost.settle(2100);
		press(player, KeyEvent.KEYCODE_BACK);
		assertFalse(player.isFinishing());
		assertTrue(closes(player).isEmpty());

		// This back comes within two seconds of the previous one, so the player finishes and sends
		// exactly one close broadcast.
		press(player, KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
		assertEquals(1, closes(player).size());
		// The position is read before destroy so it can be compared with where the reopened player
		// resumes.
		int left = ((VideoView) player.findViewById(R.id.video_view)).getCurrentPosition();
		assertTrue(left >= 3000);
		// Destroying the player calls System.exit, which the guard turns into ExitCalled.
		assertThrows(TestHost.ExitCalled.class, controller::destroy);

		VideoView again = play(open(2, sources())).get().findViewById(R.id.video_view);
		// Reopening with the same page key resumes at or after the saved position. A different
		// page key (MIGU) starts near zero, which shows the positions are kept per page key.
		assertTrue(again.getCurrentPosition() >= left);
		VideoView otherPage = play(open(2, sources(), MIGU)).get().findViewById(R.id.video_view);
		assertTrue(otherPage.getCurrentPosition() < 1000);
	}

	@Test
	public void oneBackOnlyHintsAndTheSpeedKeepsBeingShown() throws Exception {
		// The received-bytes counter starts at 0, so the later rise to 5 * 1024 = 5120 bytes is
		// the whole difference, and it must show as 5K/s.
		ShadowTrafficStats.setTotalRxBytes(0);
		CustomVideoPlayer player = play(open(2, sources())).get();
		TextView speed = player.findViewById(R.id.loading_rxBytes_text);
		press(player, KeyEvent.KEYCODE_BACK);
		// A single back only shows the hint, and the speed text must keep updating after it.
		assertFalse(player.isFinishing());
		TestHost.settle(1500);
		ShadowTrafficStats.setTotalRxBytes(5 * 1024);
		assertTrue(TestHost.waitFor(() -> "5K/s".equals(speed.getText().toString()), 2000));
	}

	private static List<Intent> closes(Activity activity) {
		// Takes every broadcast the application sent and keeps only those with the close action.
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		sent.removeIf(i -> !"org.zhibodi.CloseReceiver".equals(i.getAction()));
		return sent;
	}
}
