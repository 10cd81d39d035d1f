package com.open.tv_widget3.util;

import android.os.SystemClock;

/**
 * Global throttle for remote-control arrow keys. A key is allowed only when at least
 * INTERVAL_MS have passed since the last allowed key, so a held key cannot outrun the
 * indicator and page animations. Refused keys are consumed by the callers.
 */
public class KeyGate {
	public static final long INTERVAL_MS = 100;

	private static long lastAllowed = -INTERVAL_MS;

	public static synchronized boolean isAllowed() {
		long now = SystemClock.uptimeMillis();
		if (now >= lastAllowed && now - lastAllowed < INTERVAL_MS) {
			return false;
		}
		lastAllowed = now;
		return true;
	}
}
