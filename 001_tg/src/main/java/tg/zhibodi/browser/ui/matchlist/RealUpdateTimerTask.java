/*
 * Each timer tick posts message 3 to the list's handler, skipped while the list is paused.
 */
package tg.zhibodi.browser.ui.matchlist;

import java.util.TimerTask;

class RealUpdateTimerTask extends TimerTask {
	final RealUpdateListView owner;

	RealUpdateTimerTask(RealUpdateListView paramRealUpdateListView) {
		owner = paramRealUpdateListView;
	}

	public void run() {
		if (!owner.timerPaused)
			owner.handler.sendEmptyMessage(3);
	}
}
