/*
 * Builds the More screen's paged grid from its layout and checks page edges, releasing focus, and
 * how the static KeyGate filters arrow keys before they reach a TVKeyListener. The more() helper
 * splits the cells into adapters of 32, binds them, and returns only once the overlay names cell
 * 0. It reuses TVGridViewTest's cells, overlay and openKeyGate, so both classes share the same
 * gate timing.
 */
package com.open.tv_widget3.compoment;

import static com.open.tv_widget3.compoment.TVGridViewTest.cells;
import static com.open.tv_widget3.compoment.TVGridViewTest.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.util.KeyGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreItemObject;
import tg.zhibodi.browser.ui.MainActivityPackage.PageGridIconAdapter;
import tg.zhibodi.browser2.R;

/** Paging itself, and keys moving the overlay, are checked through the More screen (ClsZbd_MoreActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class TVPageGridViewTest {

	/** The grid of count cells set up as ClsZbd_MoreActivity and MoreMatchGridFrame do, once the first cell has focus. */
	static TVPageGridView more(Activity activity, int count, TVKeyListener keys) throws Exception {
		activity.setContentView(R.layout.activity_cls_zbd__more);
		BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) activity.findViewById(R.id.mainFramout);
		frame.applyLayout(LayoutPositioner.createFullScreen(activity));
		GridConfig config = new GridConfig(activity, frame, false, true);
		config.setGrid(8, 4, 0, 90, 151, 234, 80, 34);
		config.setFocusState(0, 0, 0);
		// As in TVGridViewTest, two edge margins, eight cells and seven gaps fill the frame's
		// width.
		config.horizontalSpacing = (frame.positioner.width - config.horizontalSpacing * 2 - config.itemWidth * 8) / 7;
		List<MoreItemObject> cells = cells(count);
		ArrayList<TVBaseAdapter> pages = new ArrayList<TVBaseAdapter>();
		// Each page holds 32 cells and the last page may be shorter: 40 cells give pages of 0–31
		// and 32–39, while 8 cells give a single page.
		for (int i = 0; i < count; i += 32) {
			pages.add(new PageGridIconAdapter(activity, cells.subList(i, Math.min(count, i + 32)), config.itemWidth, config.itemHeight));
		}
		final TVPageGridView grid = (TVPageGridView) activity.findViewById(R.id.mainTVPageGridView);
		grid.bindData(config, pages);
		grid.setTVOnKeyListener(keys);
		assertTrue(TestHost.waitFor(() -> "栏目0".equals(overlay(grid.pageIndicator)), 5000));
		return grid;
	}

	@Test
	public void theFirstAndLastPagesKeepTheirEdgeRowsAndReleasingFocusHidesTheOverlay() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final TVPageGridView grid = more(activity, 40, null);
		// On the first page a left move is still reported as handled, yet the page stays 0.
		assertTrue(grid.tryMoveLeft());
		assertEquals(0, grid.getCurrentPage());
		grid.handleFocus(25);
		assertTrue(TestHost.waitFor(() -> "栏目25".equals(overlay(grid.pageIndicator)), 5000));
		// From cell 25 a right move must land on cell 33, the second cell of the last page; a
		// further right move leaves page 1 current.
		assertTrue(grid.tryMoveRight());
		assertTrue(TestHost.waitFor(() -> "栏目33".equals(overlay(grid.pageIndicator)), 5000));
		assertTrue(grid.tryMoveRight());
		assertEquals(1, grid.getCurrentPage());

		// Releasing focus must hide the page overlay at once, with no idle before the check.
		grid.releaseFocusTo(2);
		assertEquals(View.INVISIBLE, grid.pageIndicator.getVisibility());
	}

	@Test
	public void arrowKeysGoToTheListenerOnlyWhenTheKeyGateAllowsThem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] downs = new int[1];
		more(activity, 8, new TVKeyListener() {
			public boolean onKeyUp(Object page) { return true; }
			public boolean onKeyDown(Object page) { downs[0]++; return true; }
			public boolean onKeyLeft(Object page) { return true; }
			public boolean onKeyRight(Object page) { return true; }
			public boolean onKeyOk(Object position) { return true; }
		});

		// Keys go to whichever view holds focus after setup, as a window would deliver them,
		// rather than straight to the grid.
		View focused = activity.getWindow().getDecorView().findFocus();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		TVGridViewTest.openKeyGate();
		assertTrue(focused.dispatchKeyEvent(down));
		// The second down, sent inside the gate interval, is still reported as consumed but never
		// reaches onKeyDown, so the count stays 1.
		assertTrue(focused.dispatchKeyEvent(down));
		assertEquals(1, downs[0]);
		// Once INTERVAL_MS has passed the gate opens again, and the next down is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeyGate.INTERVAL_MS));
		assertTrue(focused.dispatchKeyEvent(down));
		assertEquals(2, downs[0]);
	}
}
