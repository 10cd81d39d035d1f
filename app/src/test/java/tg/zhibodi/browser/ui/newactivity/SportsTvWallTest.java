/*
 * Opens LiveActivity, the sports-TV wall, under Robolectric and drives it with key events through
 * ProgrammeDetailTest.key. openTheWall returns only when an image tile has focus inside a laid-out
 * frame, the wall's own focus thread has ended and the main looper is idle. Keys sent after that
 * are therefore not undone by that late focus. One test counts the tiles and plays a channel; the
 * other installs a partner package, runs the splash first, then checks that a plugin channel
 * starts that package.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser2.R;

/** The sports-TV wall (LiveActivity), opened as BrowserUtils.openByType type 0 opens it. */
@RunWith(RobolectricTestRunner.class)
public class SportsTvWallTest {
	private static Activity openTheWall() throws Exception {
		final Activity wall = Robolectric.buildActivity(LiveActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)).setup().get();
		// A non-zero width of the focused tile's parent means the tiles are laid out, so
		// directional focus search has positions to work from.
		assertTrue(TestHost.waitFor(() -> wall.getWindow().getDecorView().findFocus() instanceof SimpleDraweeView
				&& ((View) wall.getWindow().getDecorView().findFocus().getParent()).getWidth() > 0, 10000));
		// the wall focuses its first tile once more from a thread of its own; a user's first key comes after that
		assertTrue(TestHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace())
				.contains("SportFocusWaiter")) && shadowOf(Looper.getMainLooper()).isIdle(), 10000));
		return wall;
	}

	@Test
	public void theWallShowsAChannelTileEachAndOkPlaysTheChannel() throws Exception {
		TestHost.startServer();
		Activity wall = openTheWall();
		View first = wall.getWindow().getDecorView().findFocus();
		android.view.ViewGroup frame = (android.view.ViewGroup) first.getParent();
		// Counts the focusable image tiles among the focused tile's siblings; the test expects 7.
		int tiles = 0;
		for (int i = 0; i < frame.getChildCount(); i++) {
			tiles += frame.getChildAt(i) instanceof SimpleDraweeView && frame.getChildAt(i).isFocusable() ? 1 : 0;
		}
		assertEquals(7, tiles);
		// The Wi-Fi image's controller, printed as text, is expected to contain the resource id of
		// R.drawable.inter, showing that drawable was set on it.
		assertTrue(String.valueOf(((SimpleDraweeView) wall.findViewById(R.id.ui2_wifi_image)).getController()).contains("/" + R.drawable.inter));

		// Right, then down, from the first tile reaches the tile checked below. OK then plays its
		// stream, and the VideoInfo's MediaList must point at index 1.
		ProgrammeDetailTest.key(wall, KeyEvent.KEYCODE_DPAD_RIGHT);
		ProgrammeDetailTest.key(wall, KeyEvent.KEYCODE_DPAD_DOWN);
		ProgrammeDetailTest.key(wall, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		VideoInfo video = (VideoInfo) next.getSerializableExtra("VideoInfo");
		assertEquals("http://cdn1.tvbrowser.example/live/bjty.m3u8", video.getUrl());
		MediaList list = video.getMediaList();
		assertEquals(1, list.getCurrentIndex());
	}

	@Test
	public void aPluginChannelStartsItsInstalledAppWithNoPickerOpenedBefore() throws Exception {
		TestHost.startServer();
		PackageInfo pp = new PackageInfo();
		pp.packageName = "com.pplive.androidxl";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pp);
		// The splash runs until it starts an activity for result, so the wall opens with the state
		// the splash leaves behind.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(TestHost.waitFor(() -> shadowOf(splash).getNextStartedActivityForResult() != null, 15000));

		Activity wall = openTheWall();
		// Three moves right from the first tile reach the plugin channel. OK must then call
		// startActivityForResult with a scheme link for channel 7, addressed to the installed
		// package.
		for (int i = 0; i < 3; i++) {
			ProgrammeDetailTest.key(wall, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		ProgrammeDetailTest.key(wall, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent app = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals("pptv_cj://play/7", app.getDataString());
		assertEquals("com.pplive.androidxl", app.getPackage());
	}
}
