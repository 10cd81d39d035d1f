/*
 * Drives the pairing screen MyAct under Robolectric: it is opened the way the home screen's menu
 * opens it, then the tests check its UDP announcements on loopback port 8681, its reaction to an
 * HTTP "connect" POST on port 25468, the OK key and three MENU presses. Every test calls open(),
 * which keeps the controller in pairing. The @After method relies on that: it destroys the screen,
 * stops the MulticastSender singleton and clears MyAct's static instance field, so the next test
 * starts with no screen registered.
 */
package tg.zhibodi.browser.sendData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.sendData.net.MulticastSender;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class MyActTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MyAct> pairing;

	/** Opens the pairing screen with the intent that the home screen's menu sends. */
	private MyAct open() {
		// The intent that this call starts is recorded by the shadow application and taken back as
		// the next started activity, so MyAct is built from the same intent the app would send
		// rather than a hand-made one.
		BrowserUtils.openContentPage(app, "back");
		pairing = Robolectric.buildActivity(MyAct.class, shadowOf(app).getNextStartedActivity()).setup();
		return pairing.get();
	}

	/**
	 * Runs after each test and assumes open() has set pairing, which every test in this class
	 * does.
	 */
	@After
	public void closeServers() throws Exception {
		pairing.destroy();
		MulticastSender.getInstance().stop();
		// the screen's 120 s tip thread outlives the test; it tells no screen once none is open
		Field open = MyAct.class.getDeclaredField("instance");
		open.setAccessible(true);
		open.set(null, null);
	}

	/**
	 * A down event followed by an up event, so handlers that act on either phase see one complete
	 * press.
	 */
	private static void key(MyAct a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void itAnnouncesItselfUntilThePhoneConnectsThenSavesThatAndCloses() throws Exception {
		// The "qd" key is written first so that the last assertion can show the connect removed
		// it.
		app.getSharedPreferences("qidong211", 0).edit().putString("qd", "1").commit();
		// The socket is created unbound so that SO_REUSEADDR can be set before bind, which is when
		// the option takes effect.
		DatagramSocket listener = new DatagramSocket(null);
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress("127.0.0.1", 8681));
		// With a 100 ms timeout receive() returns false instead of blocking, so waitFor can poll
		// it again and again within its 10 s limit.
		listener.setSoTimeout(100);
		final DatagramPacket got = new DatagramPacket(new byte[100], 100);
		try {
			MyAct a = open();
			String ip = ((TextView) a.findViewById(R.id.text_ip)).getText().toString();
			assertTrue(ip.startsWith("IP:"));
			assertTrue(((TextView) a.findViewById(R.id.text_net)).getText().toString().startsWith("网络:"));
			assertTrue(TestHost.waitFor(() -> receive(listener, got), 10000));
			assertEquals("zbd-" + ip.substring(3) + "-25468", new String(got.getData(), 0, got.getLength(), StandardCharsets.UTF_8));

			// Uses UdpServerTest's HTTP helper; element 1 is the response body, which echoes the
			// posted text.
			assertEquals("connect", UdpServerTest.send("POST", "connect")[1]);
			assertTrue(TestHost.waitFor(() -> pairing.get().isFinishing(), 5000));
			// Drains the packets queued before the connect, so the check below sees only packets
			// sent after the screen began finishing.
			while (receive(listener, got)) {
				// announcements sent before the phone connected
			}
			// A 2.5 s window with no packet shows the announcements stopped once the phone
			// connected.
			listener.setSoTimeout(2500);
			assertFalse(receive(listener, got));
		} finally {
			listener.close();
		}
		assertEquals("与手机连接成功！", ShadowToast.getTextOfLatestToast());
		SharedPreferences saved = app.getSharedPreferences("test1", 0);
		assertTrue(saved.getBoolean("isinit", false));
		assertEquals(123, saved.getInt("date", 0));
		assertFalse(app.getSharedPreferences("qidong211", 0).contains("qd"));
	}

	/**
	 * Returns false only on a timeout; any other I/O error propagates and fails the test.
	 */
	private static boolean receive(DatagramSocket listener, DatagramPacket packet) throws Exception {
		try {
			listener.receive(packet);
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	@Test
	public void okOpensTheHelpPage() throws Exception {
		key(open(), KeyEvent.KEYCODE_DPAD_CENTER);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivityLow.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.tvbrowser.example/t/linkhelp.html", page.getStringExtra("url"));
	}

	@Test
	public void menuThreeTimesDownloadsThePhoneAppAndOffersToInstallIt() throws Exception {
		// TestHost's server is started before the screen opens, because the three MENU presses
		// lead to a download whose result must show up as an install intent.
		TestHost.startServer();
		MyAct a = open();
		key(a, KeyEvent.KEYCODE_MENU);
		key(a, KeyEvent.KEYCODE_MENU);
		key(a, KeyEvent.KEYCODE_MENU);
		final Intent[] install = new Intent[1];
		// The intent is stored in a one-element array because the lambda cannot assign a local
		// variable; polling continues for up to 10 s while the download runs.
		assertTrue(TestHost.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().toString().endsWith("/app_sj.apk"));
	}
}
