/*
 * Drives UpdateChecker under Robolectric against TestHost's server from the home activity.
 * checkWith sets the installed versionCode in the shadow package manager, resets the cached
 * localVersionCode to -1 and creates a checker. The first test offers an update, downloads it and
 * hands it to the installer. The second shows that versions that are not newer bring no dialog.
 * The third shows that a failed download closes the progress dialog with a toast.
 */
package com.open.tv_widget.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_Main2Activity;
import tg.zhibodi.browser2.R;

/**
 * Every test goes through checkWith, so each one starts the server and resets the cached version
 * before the home activity is built.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	/** The home screen (as ExitActivity's back button starts it), with the given version installed, checking for updates. */
	private static ClsZbd_Main2Activity checkWith(int installed) {
		TestHost.startServer();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = installed;
		// Resetting to -1 lets the tests wait for the value to reach the installed code as the
		// sign that the check has run.
		UpdateChecker.localVersionCode = -1;
		ClsZbd_Main2Activity home = Robolectric.buildActivity(ClsZbd_Main2Activity.class).setup().get();
		new UpdateChecker(home);
		return home;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Detects the mark by checking whether the image controller's text contains the ui2_sz1
	 * drawable id.
	 */
	private static boolean settingsMarked(ClsZbd_Main2Activity home) {
		View settings = home.findViewById(R.id.ui2_shezhi);
		return String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) settings).getController())
				.contains("/" + R.drawable.ui2_sz1);
	}

	@Test
	public void anOlderInstallIsOfferedTheNewVersionWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
		final ClsZbd_Main2Activity home = checkWith(0);
		// With versionCode 0 the server's release is newer, so the dialog opens with the release
		// notes, and the settings icon is marked too.
		assertTrue(TestHost.waitFor(() -> dialog() != null && dialog().isShowing(), 15000));
		assertEquals("检测到新版本", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("1.修复部分直播源无法播放的问题"));
		assertTrue(settingsMarked(home));

		// Accepting turns the same dialog into the progress dialog after a 100 ms pause. The
		// finished file is then offered through the app's FileProvider as a content address ending
		// in the apk name, and by then the progress dialog is closed.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle(100);
		assertEquals("正在更新", shadowOf(dialog()).getTitle().toString());
		final Intent[] install = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getDataString(), install[0].getDataString().startsWith("content://tg.zhibodi.browser2.fileprovider/"));
		assertTrue(install[0].getDataString().endsWith("/zhibodi_1.0.apk"));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void onlyANewerVersionCodeIsOfferedAndANewerTestBuildMarksTheSettingsIcon() throws Exception {
		// installed 1: the release (1) is not newer, the test build (2) is
		final ClsZbd_Main2Activity current = checkWith(1);
		// The test waits for the marked icon first, then pauses 500 ms so a dialog would have time
		// to appear before checking that none did.
		assertTrue(TestHost.waitFor(() -> settingsMarked(current), 15000));
		TestHost.settle(500);
		assertEquals(null, dialog());

		// installed 2: nothing is newer
		final ClsZbd_Main2Activity newest = checkWith(2);
		// With 2 installed there is no visible change to wait for, so the cached version reaching
		// 2 shows that the check has finished.
		assertTrue(TestHost.waitFor(() -> UpdateChecker.localVersionCode == 2, 15000));
		TestHost.settle(500);
		assertEquals(null, dialog());
		assertFalse(settingsMarked(newest));
	}

	@Test
	public void aDownloadTheServerCannotServeClosesTheProgressDialogAndSaysSo() throws Exception {
		final ClsZbd_Main2Activity home = checkWith(2);
		assertTrue(TestHost.waitFor(() -> UpdateChecker.localVersionCode == 2, 15000));
		// The five-argument constructor shows the progress dialog at once. The server cannot serve
		// the given address, so within 15 seconds the dialog closes and the download-failed toast
		// is shown.
		new UpdateChecker(home, "standin", "3", "0", "http://update.app.example/app/zhibodi_3.0");
		assertEquals("正在更新", shadowOf(dialog()).getTitle().toString());
		assertTrue(TestHost.waitFor(() -> !dialog().isShowing(), 15000));
		assertEquals("下载失败，请稍后重试！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
