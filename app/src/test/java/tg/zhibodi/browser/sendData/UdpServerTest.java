/*
 * Exercises the UdpServer service under Robolectric through its two loopback listeners: an HTTP
 * endpoint on port 25468, reached by send(), and a socket on port 25469 that reads text lines,
 * reached through phoneOnceListening(). Addresses and search words that arrive on either listener
 * start HomeActivityLow, and opened() polls for that intent. A "connect" line reaches an open
 * MyAct and makes it finish. start() keeps the service in a field, so the @After method can wait
 * for its socket thread before calling onDestroy. The same method also tears down a pairing screen
 * when a test built one.
 */
package tg.zhibodi.browser.sendData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.sendData.net.MulticastSender;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;

@RunWith(RobolectricTestRunner.class)
public class UdpServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private UdpServer service;
	private ActivityController<MyAct> pairing;

	/** The phone's HTTP request to this device on loopback: the status code and the body. */
	static String[] send(String method, String body) throws Exception {
		// The URL is fixed to loopback port 25468; MyActTest also calls this helper.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:25468/").openConnection();
		c.setRequestMethod(method);
		// A null body means no output stream is opened, so a GET goes out without content.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		// HttpURLConnection throws from getInputStream for codes of 400 and above, so those codes,
		// including the service's 700, are read from the error stream.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		// The "\\A" delimiter makes next() return the whole stream as one token; an empty body
		// would make next() throw instead.
		return new String[] {String.valueOf(code), new Scanner(in, "UTF-8").useDelimiter("\\A").next()};
	}

	private UdpServer start(Intent intent) {
		// create() followed by startCommand(flags 0, startId 1) runs onStartCommand with the given
		// intent, as a real start would.
		service = Robolectric.buildService(UdpServer.class, intent).create().startCommand(0, 1).get();
		return service;
	}

	@After
	public void closeServers() throws Exception {
		if (pairing != null) {
			pairing.destroy();
			MulticastSender.getInstance().stop();
		}
		if (service != null) {
			// Waits for the socket thread to set serverSocket, so onDestroy runs after the socket
			// is open and does not race its creation.
			socketOpened(service);
			service.onDestroy();
		}
	}

	/** Waits until the service's socket thread has opened its server socket. */
	private static boolean socketOpened(UdpServer s) throws Exception {
		Field f = UdpServer.class.getDeclaredField("serverSocket");
		f.setAccessible(true);
		// Reads the private field by reflection until it becomes non-null, giving up after 5 s.
		return TestHost.waitFor(() -> f.get(s) != null, 5000);
	}

	private Intent opened() throws Exception {
		final Intent[] next = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
		return next[0];
	}

	private static Socket phoneOnceListening() throws Exception {
		final Socket[] phone = new Socket[1];
		// Connecting is retried until port 25469 accepts, because the listener opens on a
		// background thread after the service starts.
		assertTrue(TestHost.waitFor(() -> {
			try {
				phone[0] = new Socket("127.0.0.1", 25469);
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		}, 5000));
		return phone[0];
	}

	private static void line(OutputStream out, String text) throws Exception {
		// Each message ends with a newline, since the service reads the socket line by line.
		out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Test
	public void startedOnBootItOpensAnAddressPostedByThePhoneInTheBrowserPage() throws Exception {
		// The boot broadcast starts the service only as a recorded intent; after a short settle
		// the test takes that intent and runs the service by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestHost.settle(100);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UdpServer.class.getName(), started.getComponent().getClassName());
		start(started);

		String[] answer = send("POST", "www.163.com");
		assertEquals("200", answer[0]);
		assertEquals("www.163.com", answer[1]);
		Intent page = opened();
		assertEquals(HomeActivityLow.class.getName(), page.getComponent().getClassName());
		assertEquals("android", page.getStringExtra("webtype"));
		assertEquals("http://www.163.com", page.getStringExtra("url"));
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void linesOnTheSocketOpenAddressesSearchWordsAndTellThePairingScreenOfAConnect() throws Exception {
		start(new Intent(app, UdpServer.class));
		pairing = Robolectric.buildActivity(MyAct.class, new Intent(app, MyAct.class)).setup();
		Socket phone = phoneOnceListening();
		try {
			// On connect, the service first writes a fixed 7-byte greeting, and it is compared as
			// UTF-8 text.
			byte[] hello = new byte[7];
			phone.getInputStream().read(hello);
			assertEquals("shoudao", new String(hello, StandardCharsets.UTF_8));
			OutputStream out = phone.getOutputStream();
			// A full address goes through unchanged, even though it contains the word connect, and
			// the pairing screen stays open.
			line(out, "http://a.com/connect");
			assertEquals("http://a.com/connect", opened().getStringExtra("url"));
			line(out, "中超 直播");
			// Text that is not an address becomes a search URL: the words are encoded as
			// percent-escaped UTF-8, with the space as %20 and not as "+".
			assertEquals("http://www.baidu.com/s?wd=%E4%B8%AD%E8%B6%85%20%E7%9B%B4%E6%92%AD", opened().getStringExtra("url"));
			assertFalse(pairing.get().isFinishing());

			line(out, "connect");
			assertTrue(TestHost.waitFor(() -> pairing.get().isFinishing(), 5000));
		} finally {
			phone.close();
		}
	}

	@Test
	public void aPhoneWhoseConnectionBreaksLeavesTheSocketToTheNextOne() throws Exception {
		start(new Intent(app, UdpServer.class));
		Socket phone = phoneOnceListening();
		phone.getInputStream().read(new byte[7]);
		// A linger time of 0 makes close() send a reset, so the service's read fails with an error
		// rather than reaching a clean end of stream.
		phone.setSoLinger(true, 0);
		phone.close();

		// A second client connecting at once must still get the greeting and be served, which
		// shows the accept loop survived the broken connection.
		Socket next = new Socket("127.0.0.1", 25469);
		try {
			next.setSoTimeout(5000);
			byte[] hello = new byte[7];
			next.getInputStream().read(hello);
			assertEquals("shoudao", new String(hello, StandardCharsets.UTF_8));
			line(next.getOutputStream(), "www.163.com");
			assertEquals("http://www.163.com", opened().getStringExtra("url"));
		} finally {
			next.close();
		}
	}

	@Test
	public void aServiceCreatedAgainAfterItsEndListensOnBothPorts() throws Exception {
		start(new Intent(app, UdpServer.class));
		// Connecting once proves the first service is listening before it is destroyed and a new
		// one is created.
		phoneOnceListening().close();
		service.onDestroy();
		UdpServer again = start(new Intent(app, UdpServer.class));
		assertTrue(socketOpened(again));
		assertTrue(again.httpServer.isAlive());
	}

	@Test
	public void onlyAPostWithABodyIsTakenAndEchoed() throws Exception {
		start(new Intent(app, UdpServer.class));
		String[] get = send("GET", null);
		// A GET is refused with status 700 and the text "use post".
		assertEquals("700", get[0]);
		assertEquals("use post", get[1]);
		// Any IOException from the empty POST is swallowed; the test only needs the service to
		// keep answering afterwards.
		try {
			send("POST", "");
		} catch (java.io.IOException ignored) {
			// an empty body gets no answer
		}
		assertEquals("200", send("POST", "b.com")[0]);
		// The next started page is the one for b.com, so the empty POST started no page before it.
		assertEquals("http://b.com", opened().getStringExtra("url"));
	}
}
