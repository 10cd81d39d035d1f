/*
 * A Robolectric test of ExitActivity, started with an exit image address and an app address as
 * extras. Clicking the download button leads, after polling, to an install intent for the fetched
 * APK. The test then checks that the back button starts ClsZbd_Main2Activity and leaves the exit
 * screen open, while the exit button starts it with FLAG_ACTIVITY_CLEAR_TOP and finishes the
 * screen.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

	@Test
	public void theExitScreenDownloadsTheOfferedAppAndExitsOrGoesBack() throws Exception {
		TestHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExitActivity.class)
				.putExtra("exitUrl", "http://cdn1.tvbrowser.example/img/exit.png")
				.putExtra("appUrl", "http://cdn1.tvbrowser.example/app/partner.apk");
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
		View download = exit.findViewById(R.id.btn_download);
		assertTrue(download.isShown());

		download.performClick();
		// Once clicked, the button is no longer clickable, so a second press during the download
		// has no effect.
		assertFalse(download.isClickable());
		final Intent[] install = new Intent[1];
		// The download finishes asynchronously, so the install intent is polled for with a 15000
		// limit.
		assertTrue(TestHost.waitFor(() -> (install[0] = ClsZbd_Main2ActivityTest.next()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The APK is offered through the app's file provider under update_apks, and its file name
		// is taken from the last segment of appUrl: partner.apk.
		assertEquals("content://tg.zhibodi.browser2.fileprovider/update_apks/partner.apk", install[0].getDataString());

		exit.findViewById(R.id.btn_back).performClick();
		Intent back = ClsZbd_Main2ActivityTest.next();
		assertEquals(ClsZbd_Main2Activity.class.getName(), back.getComponent().getClassName());
		// Going back starts the main screen but does not finish the exit screen; only the exit
		// button below does that.
		assertFalse(exit.isFinishing());
		exit.findViewById(R.id.btn_exit).performClick();
		assertTrue((ClsZbd_Main2ActivityTest.next().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(exit.isFinishing());
	}
}
