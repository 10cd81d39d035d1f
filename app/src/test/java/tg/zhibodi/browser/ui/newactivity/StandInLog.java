/*
 * Copies every byte written to System.out into the buffer SEEN, so tests can poll what the server
 * prints. start clears the buffer and installs the copying stream, text takes a snapshot, and stop
 * restores the stream captured at class load. SEEN is locked on every write, reset and read.
 */
package tg.zhibodi.browser.ui.newactivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** What the stand-in server prints of the records it receives, read while a test runs. */
final class StandInLog {
	private static final PrintStream ORIGINAL = System.out;
	private static final ByteArrayOutputStream SEEN = new ByteArrayOutputStream();

	private StandInLog() {
	}

	static void start() {
		synchronized (SEEN) {
			SEEN.reset();
		}
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				ORIGINAL.write(b);
				synchronized (SEEN) {
					SEEN.write(b);
				}
			}
		}, true));
	}

	static void stop() {
		System.setOut(ORIGINAL);
	}

	static String text() {
		synchronized (SEEN) {
			return new String(SEEN.toByteArray());
		}
	}
}
