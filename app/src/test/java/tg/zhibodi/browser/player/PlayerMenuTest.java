/*
 * Drives the popup menu that MENU opens in CustomVideoPlayer, reusing CustomVideoPlayerTest's
 * setup, sources and helpers. menu waits for the popup, and rows, items and tab reach into its
 * fixed view tree. The content's first child holds a scrolling item list and a row of four tabs:
 * player, quality, source and scale. The focused tab decides which items are listed. Tests pick
 * items with choose, move focus with key, and check the activity each choice starts, the setting
 * it saves, the toast it shows and the page intent sent back when the player exits.
 */
package tg.zhibodi.browser.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tg.zhibodi.browser.player.CustomVideoPlayerTest.MIGU;
import static tg.zhibodi.browser.player.CustomVideoPlayerTest.PAGE;
import static tg.zhibodi.browser.player.CustomVideoPlayerTest.VOD;
import static tg.zhibodi.browser.player.CustomVideoPlayerTest.open;
import static tg.zhibodi.browser.player.CustomVideoPlayerTest.play;
import static tg.zhibodi.browser.player.CustomVideoPlayerTest.press;
import static tg.zhibodi.browser.player.CustomVideoPlayerTest.sources;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.SettingPrefs;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {
	/**
	 * An instance is kept so its host and release run around each test here, installing and
	 * removing the exit guard and registering the media info.
	 */
	private final CustomVideoPlayerTest host = new CustomVideoPlayerTest();

	@Before
	public void host() {
		host.host();
	}

	@After
	public void release() {
		host.release();
	}

	private static PopupWindow menu(Activity player) throws Exception {
		press(player, KeyEvent.KEYCODE_MENU);
		final PopupWindow[] menu = new PopupWindow[1];
		// The popup can fill its items after the key, so the wait, up to 3 seconds, requires it to
		// be showing with at least one item. The latest popup is kept in the array to be returned.
		assertTrue(TestHost.waitFor(() -> (menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
				&& menu[0].isShowing() && items(menu[0]).getChildCount() > 0, 3000));
		return menu[0];
	}

	private static ViewGroup rows(PopupWindow menu) {
		// The content view's first child holds two rows: index 0 is the item list and index 1 is
		// the tab row. rows, items and tab all depend on this layout.
		return (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
	}

	private static ViewGroup items(PopupWindow menu) {
		// The items sit three levels down: the first row's first child is the scrolling container,
		// and its first child holds one TextView per item.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) rows(menu).getChildAt(0)).getChildAt(0);
		return (ViewGroup) scroll.getChildAt(0);
	}

	private static View tab(PopupWindow menu, int index) {
		return ((ViewGroup) rows(menu).getChildAt(1)).getChildAt(index);
	}

	/**
	 * Each child is cast to TextView, so every item and tab must be one.
	 */
	private static List<String> texts(ViewGroup group) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			out.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return out;
	}

	private static void choose(View item) {
		// Only the down event is sent; the items act on it without an up.
		item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
	}

	private static Intent browserPage(Activity player) {
		// The intent is returned without checking its extras; the callers assert those.
		Intent page = shadowOf(player).getNextStartedActivity();
		String target = page.getComponent().getClassName();
		// Either home activity may be the target; on failure the message shows the actual class.
		assertTrue(target, target.equals(HomeActivity.class.getName()) || target.equals(HomeActivityLow.class.getName()));
		return page;
	}

	@Test
	public void menuShowsItsTabsOnTheSourcesAndSwitchesToTheSystemPlayer() throws Exception {
		CustomVideoPlayer player = play(open(2, sources())).get();
		PopupWindow menu = menu(player);
		assertEquals(Arrays.asList("  播放器  ", "  清晰度  ", "  视频源  ", "  比    例  "), texts((ViewGroup) rows(menu).getChildAt(1)));
		// The source tab (index 2) has focus when the menu opens, so the sources are listed first.
		assertTrue(tab(menu, 2).isFocused());
		assertEquals(Arrays.asList("CCTV5", "咪咕", "咪咕App"), texts(items(menu)));
		// Giving a tab focus is enough to switch the listed items; no key is needed.
		tab(menu, 1).requestFocus();
		// a source has no quality of its own (res is the site's icon): 清晰度 shows the menu's label
		assertEquals(Arrays.asList("高清"), texts(items(menu)));

		tab(menu, 0).requestFocus();
		assertEquals(Arrays.asList("系统播放器", "自研播放器"), texts(items(menu)));
		// The first player entry restarts playback in SystemPlayer with the current stream as the
		// intent's data, and the custom player finishes.
		choose(items(menu).getChildAt(0));
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(SystemPlayer.class.getName(), next.getComponent().getClassName());
		assertEquals(VOD, next.getData().toString());
		assertTrue(player.isFinishing());

		SystemPlayer system = Robolectric.buildActivity(SystemPlayer.class, next).setup().get();
		// SystemPlayer's content holds a container whose first child is the platform VideoView,
		// which the shadow reports as started on VOD.
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) system.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(VOD, shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	/** A key to the menu's window as the device sends it: an arrow that no view takes moves the focus. */
	private static void key(PopupWindow menu, int keyCode, int direction) {
		// Starts from the focused view inside the menu's content, so a view there must already
		// hold focus.
		View focus = menu.getContentView().findFocus();
		// The focus search runs twice: the first call checks that a target exists, and the second
		// gets that target for requestFocus.
		if (!focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && focus.focusSearch(direction) != null) {
			focus.focusSearch(direction).requestFocus(direction);
		}
	}

	@Test
	public void upFromTheSourceTabReachesThePlayerTabAndLeftItsItems() throws Exception {
		PopupWindow menu = menu(play(open(2, sources())).get());
		// Two ups move from the source tab (2) through the quality tab (1) to the player tab (0),
		// and the listed items follow the focus.
		key(menu, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
		key(menu, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
		assertTrue(tab(menu, 0).isFocused());
		assertEquals(Arrays.asList("系统播放器", "自研播放器"), texts(items(menu)));
		// Left from the player tab lands on the first listed item.
		key(menu, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
		assertTrue(items(menu).getChildAt(0).isFocused());
	}

	@Test
	public void theScaleIsKeptInSettingsAndBackToWebPageClosesThePlayer() throws Exception {
		ActivityController<CustomVideoPlayer> controller = play(open(2, sources()));
		CustomVideoPlayer player = controller.get();
		PopupWindow menu = menu(player);
		tab(menu, 3).requestFocus();
		assertEquals(Arrays.asList("全屏", "原始比例", "退回网页"), texts(items(menu)));
		// Choosing index 1 closes the menu and stores 1 under setvideoScale.
		choose(items(menu).getChildAt(1));
		assertFalse(menu.isShowing());
		// The default of 0 passed to getInt2 differs from the expected 1, so the check fails if
		// nothing was stored.
		assertEquals(1, SettingPrefs.getInt2(player, "setvideoScale", 0));

		menu = menu(player);
		tab(menu, 3).requestFocus();
		// The stored entry is drawn in 0xFF0B85DE when the menu reopens, so the current choice is
		// marked.
		assertEquals(0xFF0B85DE, ((TextView) items(menu).getChildAt(1)).getCurrentTextColor());
		// The third entry goes back to the web page: the player finishes, destroy calls
		// System.exit, and the position stays cached under PAGE.
		choose(items(menu).getChildAt(2));
		assertTrue(player.isFinishing());
		assertThrows(TestHost.ExitCalled.class, controller::destroy);
		assertTrue(PositionCache.getInstance().getPosition(player, false, PAGE) > 0);
	}

	@Test
	public void aSourceGoesBackThroughItsWebPageAndAnAppAddressThroughTheApp() throws Exception {
		CustomVideoPlayer player = play(open(2, sources())).get();
		ViewGroup items = items(menu(player));

		// The third source is an app address. Choosing it starts nothing, keeps the player open
		// and only shows an error toast.
		choose(items.getChildAt(2));
		assertNull(shadowOf(player).getNextStartedActivity());
		assertFalse(player.isFinishing());
		// The toast uses a custom view, so its text is read from that view as a TextView.
		assertEquals("视频地址错误，请稍后重试！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// Choosing the web-page source exits during key handling, so ExitCalled is thrown by
		// choose itself; the page intent has already been started by then.
		assertThrows(TestHost.ExitCalled.class, () -> choose(items.getChildAt(1)));
		Intent page = browserPage(player);
		// The page intent carries the source URL, an empty key, the iphone webtype from open, and
		// the list with current index 2, the chosen second source counted from 1.
		assertEquals(MIGU, page.getStringExtra("url"));
		assertEquals("", page.getStringExtra("key"));
		assertEquals("iphone", page.getStringExtra("webtype"));
		assertEquals(2, ((MediaList) page.getSerializableExtra("VideoListInfo")).getCurrentIndex());
		// The position was saved under the old page key before the exit.
		assertTrue(PositionCache.getInstance().getPosition(player, false, PAGE) > 0);
	}

	@Test
	public void aQualityPlaysItsStreamThroughThePageUnderTheSamePageKey() throws Exception {
		MediaList list = sources();
		// Two qualities are added before opening. Unlike the sources' res icons, these give the
		// quality tab entries of its own.
		String[][] qualities = {{"标清", "http://cdn1.tvbrowser.example/vod/final_sd.m3u8"}, {"超清", "http://cdn1.tvbrowser.example/vod/final_hd.m3u8"}};
		for (String[] q : qualities) {
			MediaList.QualityItem item = new MediaList.QualityItem();
			item.name = q[0];
			item.url = q[1];
			list.getQualityList().add(item);
		}
		CustomVideoPlayer player = play(open(2, list)).get();
		PopupWindow menu = menu(player);
		tab(menu, 1).requestFocus();
		assertEquals(Arrays.asList("标清", "超清"), texts(items(menu)));

		// Choosing the second quality exits through the page just as a source does, but the page
		// intent keeps PAGE as its key and reports quality index 2.
		assertThrows(TestHost.ExitCalled.class, () -> choose(items(menu).getChildAt(1)));
		Intent page = browserPage(player);
		assertEquals(qualities[1][1], page.getStringExtra("url"));
		assertEquals(PAGE, page.getStringExtra("key"));
		assertEquals(2, ((MediaList) page.getSerializableExtra("VideoListInfo")).getQualityIndex());
	}
}
