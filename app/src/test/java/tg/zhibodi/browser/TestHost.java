package tg.zhibodi.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part in tests: the stand-in server, time that passes for the main looper and for the app's
 * own threads, and a guard that turns the app's System.exit into an exception the test can see.
 */
public final class TestHost {
	private TestHost() {
	}

	public static void startServer() {
		StandInServer.start();
	}

	/** Lets the main looper and the app's threads run until the condition holds; false when it never does. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.call();
	}

	/** Lets the main looper run for the given (simulated and real) time. */
	public static void settle(long ms) throws Exception {
		waitFor(() -> false, ms);
	}

	/** Thrown in place of ending the process; {@link #guardExit} installs it, {@link #releaseExit} removes it. */
	public static final class ExitCalled extends SecurityException {
		public ExitCalled(int status) {
			super("System.exit(" + status + ")");
		}
	}

	public static void guardExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
	}

	public static void releaseExit() {
		System.setSecurityManager(null);
	}
}
