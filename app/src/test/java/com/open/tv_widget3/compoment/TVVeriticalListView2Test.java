/*
 * Checks that releasing a date list right after binding it, then taking its frame out of the
 * window, throws nothing on any thread. A default uncaught exception handler collects every
 * throwable while the test runs and is restored in finally. A crash in posted or background work
 * therefore fails the assertions instead of going unseen.
 */
package com.open.tv_widget3.compoment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.config.ListConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.adapter.TagHeaderAdapter;

@RunWith(RobolectricTestRunner.class)
public class TVVeriticalListView2Test {

	@Test
	public void leavingRightAfterTheDatesAreBuiltRemovesTheArrowsAndCrashesNoThread() throws Exception {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// the schedule's date list, set up as ClsZbd_BaseMatchActivity does
			BaseTVPagerViewFrame frame = new BaseTVPagerViewFrame(activity);
			activity.setContentView(frame);
			frame.applyLayout(LayoutPositioner.createFullScreen(activity));
			ListConfig config = new ListConfig(activity, frame, true, false);
			config.setCellBounds(7, 108, 0, 232, 70);
			config.setGridCounts(0, 0, 0);
			ArrayList<String> dates = new ArrayList<String>();
			for (int i = 1; i <= 10; i++) {
				dates.add("06." + i);
			}
			TVVeriticalListView2 list = new TVVeriticalListView2(activity);
			frame.addView(list);
			list.showArrows = true;
			list.bind(config, new TagHeaderAdapter(activity, dates, config.spacingX, config.spacingY));
			// the screen closes: ClsZbd_BaseMatchActivity releases the list, and its window goes
			list.release();
			((ViewGroup) frame.getParent()).removeView(frame);
			// 300 ms lets posted and delayed work run after the removal, which is where a crash
			// would surface.
			TestHost.settle(300);
			assertEquals("[]", crashes.toString());
			// A single child means the frame holds only the list itself, with the arrows gone.
			assertEquals(1, frame.getChildCount());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
