/*
 * Drives SplashActivity under Robolectric against the server TestHost starts, covering the
 * no-network dialog, the patch offer for version code 2 and the hand-off to ClsZbd_Main2Activity.
 * Each test builds the splash, then polls with TestHost.waitFor for a dialog or a started
 * activity, and clicks dialog buttons. A click that ends the app is expected to arrive as
 * TestHost.ExitCalled once TestHost.guardExit is armed. The @After hook calls TestHost.releaseExit
 * after every test, so a guard left armed by one test does not carry into the next.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.utils.SettingPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Robolectric's application for the current test, cast to BrowserApp so the restart test can
	 * call its onCreate a second time.
	 */
	private final BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();

	@After
	public void release() {
		TestHost.releaseExit();
	}

	/**
	 * Polls for up to 15 seconds until the newest AlertDialog exists and is showing, because it
	 * may appear only after setup() has returned. The assertion fails the test on timeout.
	 */
	private AlertDialog waitForDialog() throws Exception {
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void withoutANetworkTheErrorDialogEndsTheApp() throws Exception {
		// A null active network is how the splash sees no connection here, and the result expected
		// is the network-error dialog with this exact title.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog dialog = waitForDialog();
		assertEquals("网络状态异常，请检查网络或稍后重试!", shadowOf(dialog).getTitle().toString());
		// Armed only once the dialog is up. If the test reaches the AssertionError after the 500
		// ms settle, the positive button left the app running.
		TestHost.guardExit();
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestHost.settle(500);
			throw new AssertionError("退出 did not end the app");
		} catch (TestHost.ExitCalled expected) {
			// the app's process ends
		}
	}

	@Test
	public void aPatchedBuildGetsThePatchAndInstalledPartnersAreReported() throws Exception {
		TestHost.startServer();
		// the build the server's patch is made for (version code 2), with two partner apps installed:
		// one installed through this app (its plat flag is 1, as ApkUpdater leaves it), one not
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		// Puts two partner packages in the shadow package manager, but only the first gets a saved
		// flag, so the test can tell which flag the splash changes.
		for (String pkg : new String[]{"com.pplive.androidxl", "com.ktcp.video"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Flag 1 marks the first partner. The splash is expected to raise it to 2, while the
		// second partner's flag, never written, stays at its default of 0.
		SettingPrefs.putInt(app, "pptv_cj", 1);

		Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog dialog = waitForDialog();
		assertEquals("修复部分直播源无法播放的问题", shadowOf(dialog).getTitle().toString());
		assertTrue(TestHost.waitFor(() -> SettingPrefs.getInt2(app, "pptv_cj", 0) == 2, 10000));
		assertEquals(0, SettingPrefs.getInt2(app, "qq_cj", 0));

		// The negative button declines the patch, and the splash must still go on to the home
		// screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps each polled
		// value in the one-element array for the checks after waitFor returns.
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(ClsZbd_Main2Activity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void aPatchTakenInAtTheRestartIsNotOfferedAgain() throws Exception {
		TestHost.startServer();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		// Version code 2 makes this first splash offer the patch, and its positive button restarts
		// the app.
		ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
		TestHost.guardExit();
		try {
			waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestHost.settle(500);
			throw new AssertionError("重启应用 did not end the app");
		} catch (TestHost.ExitCalled expected) {
			// Disarmed here so the second launch runs without the exit guard.
			TestHost.releaseExit();
		}
		// the new process: the application starts, then the splash
		first.pause().stop().destroy();
		// Calling onCreate again on the same application plays the new process start. Because the
		// patch was taken in, the second splash is expected to go on to the home screen.
		app.onCreate();
		ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));
		assertEquals(ClsZbd_Main2Activity.class.getName(), next[0].getComponent().getClassName());
		// as on a device, the finished splash is destroyed
		second.pause().stop().destroy();
	}

	@Test
	public void theLaunchExtrasGoOnToHome() throws Exception {
		TestHost.startServer();
		// All three launch extras must reach the home intent unchanged. The home intent also
		// carries an updateKey equal to the one ClsZbd_Main2ActivityTest.updateKey builds.
		Intent launch = new Intent(app, SplashActivity.class).putExtra("openExitDlg", 1)
				.putExtra("exitUrl", "http://cdn1.tvbrowser.example/img/exit.png")
				.putExtra("appUrl", "http://cdn1.tvbrowser.example/app/partner.apk");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
		final Intent[] home = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (home[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));
		assertEquals(1, home[0].getIntExtra("openExitDlg", 0));
		assertEquals("http://cdn1.tvbrowser.example/img/exit.png", home[0].getStringExtra("exitUrl"));
		assertEquals("http://cdn1.tvbrowser.example/app/partner.apk", home[0].getStringExtra("appUrl"));
		assertEquals(ClsZbd_Main2ActivityTest.updateKey(), home[0].getStringExtra("updateKey"));
		// as on a device, the finished splash is destroyed
		splash.pause().stop().destroy();
	}
}
