/*
 * Runs the plug-in path end to end under Robolectric against TestHost's server. playThePluginTile
 * opens the platform picker for match 1004, waits for the plug-in label and the stored
 * tvcjurlinfo, then moves right twice and presses OK. Each test then checks one outcome. In the
 * first, an installed app is started by intent. In the second, a missing app is downloaded and
 * handed to the installer. In the third, a failed install brings up a dialog on the next OK.
 */
package com.open.tv_widget.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.newactivity.PlatformPickerTest;
import tg.zhibodi.browser.ui.newactivity.ProgrammeDetailTest;
import tg.zhibodi.browser.utils.SettingPrefs;

/**
 * Plug-in app sources: the picker loads the app table (type 94), and OK on a "_cj" tile goes through
 * BrowserUtils.openVideoItem to AppLauncher, which starts the app or downloads it for the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
	/**
	 * Each test starts the server and sets the static downloading counter to 0, so every test
	 * begins from the same counter value.
	 */
	@Before
	public void server() {
		TestHost.startServer();
		AppLauncher.downloading = 0;
	}

	/** The picker of a match whose third platform is the PP plug-in app, with OK pressed on that tile. */
	private static Activity playThePluginTile() throws Exception {
		final Activity picker = PlatformPickerTest.open(1004);
		// Keys are sent only after both the label is on screen and the table is stored, waiting up
		// to 10 seconds. A further 600 ms pause follows before the D-pad moves.
		assertTrue(TestHost.waitFor(() -> ProgrammeDetailTest.texts(picker.getWindow().getDecorView()).contains("插件播放")
				&& SettingPrefs.getString(picker, "tvcjurlinfo", null) != null, 10000));
		TestHost.settle(600);
		// Two right moves followed by OK select the third platform tile.
		ProgrammeDetailTest.key(picker, KeyEvent.KEYCODE_DPAD_RIGHT);
		ProgrammeDetailTest.key(picker, KeyEvent.KEYCODE_DPAD_RIGHT);
		ProgrammeDetailTest.key(picker, KeyEvent.KEYCODE_DPAD_CENTER);
		return picker;
	}

	@Test
	public void anInstalledAppIsStartedWithTheIntentItsEntryDescribes() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.pplive.androidxl";
		// Registering the package makes the shadow package manager report it as installed, so the
		// launcher starts it instead of downloading it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		Activity picker = playThePluginTile();
		// The app is started for a result, with request code 112 and an intent that names the
		// package and carries the pptv_cj address for match 1004.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(112, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals("pptv_cj://play/1004", started.intent.getDataString());
		assertEquals("com.pplive.androidxl", started.intent.getPackage());
	}

	@Test
	public void anAppThatIsNotInstalledIsDownloadedForTheInstallerAndAnUnknownOneOnlyTold() throws Exception {
		final Activity picker = playThePluginTile();
		final Intent[] install = new Intent[1];
		// With nothing installed, an install intent for the downloaded apk appears within 15
		// seconds. After that, the pptv_cj setting reads 1.
		assertTrue(TestHost.waitFor(() -> (install[0] = shadowOf(picker).getNextStartedActivity()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getDataString(), install[0].getDataString().endsWith("/pptv.apk"));
		assertEquals(1, SettingPrefs.getInt2(picker, "pptv_cj", 0));

		// An address with the hdp_cj scheme starts nothing and shows the address-error toast
		// instead.
		AppLauncher.openUrl(picker, "hdp_cj://play/1");
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertEquals("视频地址错误，请稍后重试！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void anInstallThatDidNotTakeOffersTheRetryOnTheNextOk() throws Exception {
		final Activity picker = playThePluginTile();
		assertTrue(TestHost.waitFor(() -> shadowOf(picker).getNextStartedActivity() != null, 15000));
		// The package is still not registered, so a second OK after the install intent brings up
		// the failed-install dialog. Its negative button retries and its positive button offers
		// the solution.
		ProgrammeDetailTest.key(picker, KeyEvent.KEYCODE_DPAD_CENTER);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("因设备限制，PP体育未安装成功。", shadowOf(dialog).getTitle().toString());
		assertEquals("重试", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("解决方法", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
