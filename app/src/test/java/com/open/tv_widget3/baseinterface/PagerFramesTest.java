/*
 * Exercises two scrolling frames and a pager with Robolectric, idling the main looper for a full
 * second after each move so that scroll animations finish before positions are asserted. The first
 * test puts one focusable view inside the first screen of a vertical scroller and one far below
 * it, and checks that focus drives the scroll until stopScroll turns that off. The second checks
 * the horizontal slider's two positions, then checks a NoScrollViewPager inside it reporting the
 * pages it shows.
 */
package com.open.tv_widget3.baseinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.config.ViewPlacer;
import com.open.tv_widget3.viewpagercomponent.NoScrollViewPager;
import com.open.tv_widget3.viewpagercomponent.OnPageSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerFramesTest {

	private static void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Adds a 200×100 focusable view whose top margin places it y pixels down in parent, so each
	 * test chooses which views lie below the first screen.
	 */
	private static View focusableAt(Activity activity, FrameLayout parent, int y) {
		View view = new View(activity);
		view.setFocusable(true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(200, 100);
		lp.setMargins(0, y, 0, 0);
		parent.addView(view, lp);
		return view;
	}

	@Test
	public void homeFrameScrollsToTheLowerPartWhileTheFocusIsBelowTheFirstScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseTVPagerViewFrame_Sroller frame = new BaseTVPagerViewFrame_Sroller(activity);
		activity.setContentView(frame);
		frame.applyLayout(LayoutPositioner.createFullScreen(activity));
		View tile = focusableAt(activity, frame, 160);
		View shortcut = focusableAt(activity, frame, 1200);
		// A content height of 400 is the scroll range: focusing the view at 1200 scrolls by
		// exactly 400, not to that view's own top.
		frame.setContentHeight(400, true);
		animate();

		shortcut.requestFocus();
		animate();
		assertEquals(400, frame.getScrollY());
		assertFalse(frame.isAtTop());
		tile.requestFocus();
		animate();
		assertEquals(0, frame.getScrollY());
		assertTrue(frame.isAtTop());

		// After stopScroll, focus changes no longer scroll the frame, so the view far below leaves
		// scrollY at 0.
		frame.stopScroll();
		shortcut.requestFocus();
		animate();
		assertEquals(0, frame.getScrollY());
	}

	@Test
	public void sliderUncoversTheListAndThePagerTellsEachPageItShows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		BaseTVPagerViewFrame_HorzScroller slider = new BaseTVPagerViewFrame_HorzScroller(activity);
		root.addView(slider);
		LayoutPositioner spec = new LayoutPositioner(activity, slider);
		spec.setBoundsWithOffset(100, 0, 1820, 1080, 235, 0);
		slider.setup(spec, true, false);
		// Setup leaves the slider shifted by the 235 offset, uncovering the list.
		assertEquals(-235, slider.getScrollX());
		assertTrue(slider.scrollToContent());
		// Called before the looper runs, this returns false and does not cancel the pending move:
		// scrollX still reaches 0.
		assertFalse(slider.scrollToList());
		animate();
		assertEquals(0, slider.getScrollX());
		assertTrue(slider.scrollToList());
		animate();
		assertEquals(-235, slider.getScrollX());

		NoScrollViewPager pager = new NoScrollViewPager(activity);
		slider.addView(pager);
		ViewPlacer placer = new ViewPlacer(activity, slider);
		placer.setBounds(0, 0, 1820, 1080);
		placer.setOffset(3, 2);
		final List<Object> shown = new ArrayList<Object>();
		pager.setup(activity, placer, new OnPageSelectedListener() {
			public void onPageSelected(Object position) {
				shown.add(position);
			}
		});
		animate();
		// After setup the current frame is page 2, and it takes the full 1080 height of the
		// placer's bounds.
		assertSame(pager.getPageFrame(2), pager.getCurrentPageFrame());
		assertEquals(1080, pager.getCurrentPageFrame().positioner.height);
		pager.nextPage();
		pager.previousPage();
		pager.setCurrentPageItem(0);
		// Setup and the three page calls together must yield exactly three reports, in the order
		// 2, 1, 0.
		assertEquals("[2, 1, 0]", shown.toString());
	}
}
