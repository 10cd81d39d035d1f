/*
 * Checks that an uncaught exception passed to CrashHandler is written to the crash log file. It
 * then checks that the feedback button on ClsZbd_FeedbaseActivity sends that log to the server and
 * shows the code the server returns in a dialog title. StandInLog records what the server
 * receives; it is started inside the test and stopped after every test.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.open.tv_widget.crypto.FileUtils2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class ClsZbd_FeedbaseActivityTest {
	@After
	public void done() {
		StandInLog.stop();
	}

	@Test
	public void theCrashLogGoesToTheServerAndItsCodeIsShown() throws Exception {
		TestHost.startServer();
		StandInLog.start();
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("播放器崩溃"));
		String crashLog = FileUtils2.readFile(FileUtils2.getDataDir() + "crash/ExceptionInfo.log");
		assertTrue(crashLog.contains("播放器崩溃"));

		ClsZbd_FeedbaseActivity feedback = Robolectric.buildActivity(ClsZbd_FeedbaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClsZbd_FeedbaseActivity.class)).setup().get();
		feedback.findViewById(R.id.feedback).performClick();
		// The sent body is the crash log followed by CrashHandler.getLogReport(), so its length is
		// the sum of the two.
		String sent = crashLog + CrashHandler.getLogReport();
		// Group 1 captures the code that must appear in the dialog title. Group 2 captures the
		// received length, which must equal the length of the sent text.
		final Pattern received = Pattern.compile("] \\S+ (\\d+), (\\d+) ");
		assertTrue(TestHost.waitFor(() -> received.matcher(StandInLog.text()).find() && ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		// A new matcher is made because the one used inside the wait is not kept; find() must run
		// before group() can be read.
		Matcher report = received.matcher(StandInLog.text());
		report.find();
		assertEquals(sent.length(), Integer.parseInt(report.group(2)));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(shown).getTitle().toString().startsWith("你的信息反馈码：" + report.group(1) + ","));
	}
}
