/*
 * Reports download speed as text from the device-wide received-byte counter, using the value kept
 * from the previous call as its baseline. The figure is bytes since that call, so it is per second
 * only when polled once a second.
 */
package tg.zhibodi.browser.player;

import android.net.TrafficStats;

public class TrafficMonitor {
    private static int UNSET = -1;
	// 记录上一次统计的值
    private static long lastRxBytes = UNSET;

    public static String getSpeedText() {
    	String speedText = "-1B/s";
		try {
        // 统计之间的差值
		long rxBytes = TrafficStats.getTotalRxBytes();
        if (lastRxBytes == UNSET) {
            lastRxBytes = rxBytes;
        }
        // The first call has no baseline and shows 0B/s. Integer division floors, so 1536 bytes
        // gives 1K/s.
        long delta = rxBytes - lastRxBytes;
        lastRxBytes = rxBytes;
        if (delta < 1024)
        	speedText = delta + "B/s";
        if (delta >= 1024 && delta < 1024 * 1024)
        	speedText = (delta / 1024) + "K/s";
        if (delta >= 1024 * 1024)
        	speedText = (delta / 1024 / 1024) + "M/s";
			} catch (NoClassDefFoundError e) {
				lastRxBytes = UNSET;
				e.printStackTrace();
				speedText = "";
			} catch (Exception e) {
				lastRxBytes = UNSET;
				e.printStackTrace();
				speedText = "";
			}
        return speedText;
    }	
}
