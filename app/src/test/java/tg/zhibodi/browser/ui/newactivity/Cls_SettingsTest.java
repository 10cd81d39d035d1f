/*
 * Robolectric tests of the Cls_Settings screen, driven both by remote-control key presses and by
 * direct clicks on its options. Each test opens the screen through open(), after seeding the
 * "webwiewinfo" preferences where the tests need them. The first two tests check which of the
 * xiazai and xiazaiceshi views show, and the first follows the xiazaiceshi download to its install
 * intent. The last test checks that each option changes what BrowserUtils launches or what
 * SourceInfoPrefs and SourceInfoSettings report. next() polls the shadow application for the most
 * recently started activity intent.
 */
package tg.zhibodi.browser.ui.newactivity;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tg.zhibodi.browser.ui.newactivity.TvRemote.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.open.tv_widget.crypto.SourceInfoSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.adapter.SourceInfoPrefs;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class Cls_SettingsTest {
	/**
	 * The same application object backs the preferences seeded by the tests, the intents built
	 * here and the shadow that next() reads started activities from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void device() {
		// TestHost's server is started before each test because the download in the first test
		// needs a server to answer it.
		TestHost.startServer();
	}

	private Activity open() {
		// setup() takes the activity through create, start and resume, so its views, visibility
		// and focus are in place before any key is pressed.
		return Robolectric.buildActivity(Cls_Settings.class, new Intent(app, Cls_Settings.class)).setup().get();
	}

	private Intent next() throws Exception {
		// A one-element array lets the polling lambda hand the found intent back out.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so back-to-back calls yield
		// successive starts in order; the assertion fails if none arrives before the 10000 limit
		// passes.
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		return next[0];
	}

	@Test
	public void dpadAndOkPickAnOptionAndTheNewerTestBuildIsDownloadedAndInstalled() throws Exception {
		// the version info as the home screen's update check stores it from the server (local code 1)
		app.getSharedPreferences("webwiewinfo", 0).edit().putString("ver", "1.0").putString("verCode", "1")
				.putString("url", "http://update.app.example/app/zhibodi_1.0.apk").putString("ver_cs", "1.1.0")
				.putString("verCode_cs", "2").putString("url_cs", "http://update.app.example/app/zhibodi_1.1.0_ceshi.apk").commit();
		Activity settings = open();
		// Local code 1 against the stored verCode "1" means no newer regular build, so xiazai
		// stays INVISIBLE; verCode_cs "2" is newer, so xiazaiceshi shows with its version "1.1.0"
		// in the label text.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.xiazai).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.xiazaiceshi).getVisibility());
		assertTrue(TvRemote.texts(settings).contains("测试版本： 1.1.0"));

		// From the initial focus, two downs, a right and OK pick the option that leaves source
		// info disabled.
		press(settings, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertFalse(SourceInfoPrefs.isSourceInfoEnabled());

		// Two more downs move focus onto xiazaiceshi, and OK there starts the test-build download.
		press(settings, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		assertTrue(settings.findViewById(R.id.xiazaiceshi).hasFocus());
		press(settings, KEYCODE_DPAD_CENTER);
		// The progress dialog is open while the download runs, and its title is checked before the
		// install intent is awaited.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		// The install intent comes only after the download finishes, so next() has to poll for it;
		// it is an ACTION_VIEW with the APK MIME type.
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noTestBuildOnTheServerShowsNoTestDownload() throws Exception {
		// what the home screen's update check stores when the server's reply names no test build
		app.getSharedPreferences("webwiewinfo", 0).edit().putString("ver", "1.0").putString("verCode", "1")
				.putString("url", "http://update.app.example/app/zhibodi_1.0.apk").putString("ver_cs", "0.0.0.0")
				.putString("verCode_cs", "0.0.0.0").putString("url_cs", "").commit();
		Activity settings = open();
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.xiazai).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.xiazaiceshi).getVisibility());
	}

	@Test
	public void eachOptionIsSavedWhereItsReaderLooks() throws Exception {
		Activity settings = open();
		// The ids form four pairs: indices 0–1 choose the browser, 2–3 the player, 4–5 the score
		// setting and 6–7 the quanping setting. Pass i takes the first or the second of each pair.
		// For example, i = 1 clicks webmode_jisu, webMode_disanfang, webMode_score_hide and
		// webMode_quanping_nontishi, and then expects HomeActivity, CustomVideoPlayer and both
		// flags false.
		int[] options = {R.id.webmode_jianrong, R.id.webmode_jisu, R.id.webMode_xitong, R.id.webMode_disanfang,
				R.id.webMode_score_show, R.id.webMode_score_hide, R.id.webMode_quanping_tishi, R.id.webMode_quanping_nontishi};
		Class<?>[] browser = {tg.zhibodi.browser.ui.newactivity.HomeActivityLow.class, HomeActivity.class};
		Class<?>[] player = {SystemPlayer.class, CustomVideoPlayer.class};
		for (int i = 0; i < 2; i++) {
			// The click is sent to each option's inner bg view, because that view takes the click.
			settings.findViewById(options[i]).findViewById(R.id.bg).performClick();
			// Opening a page through BrowserUtils right after the choice shows which browser class
			// the saved choice now selects.
			BrowserUtils.openHomePage(settings, "http://www.tvbrowser.example/t/linkhelp.html", "", null, null);
			assertEquals(browser[i].getName(), next().getComponent().getClassName());

			settings.findViewById(options[2 + i]).findViewById(R.id.bg).performClick();
			// A one-item list opened at index 0 shows which player class the saved choice now
			// selects.
			MediaList list = new MediaList();
			list.add("http://cdn1.tvbrowser.example/live/cctv5.m3u8", "cctv", "CCTV5", "");
			BrowserUtils.openVideoItem(settings, "android", null, list, 0);
			assertEquals(player[i].getName(), next().getComponent().getClassName());

			settings.findViewById(options[4 + i]).findViewById(R.id.bg).performClick();
			assertEquals(i == 0, SourceInfoPrefs.isSourceInfoEnabled());

			settings.findViewById(options[6 + i]).findViewById(R.id.bg).performClick();
			assertEquals(i == 0, SourceInfoSettings.getInstance().isNoticeInfo());
		}
	}
}
