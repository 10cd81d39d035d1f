package com.open.tv_widget3.compoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;
import android.view.KeyEvent;
import android.view.View;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.util.KeyGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tg.zhibodi.browser.utils.Pair;

@RunWith(RobolectricTestRunner.class)
public class TVPageGridViewTest {

	/** Runs the main looper while the widgets' poller threads post to it. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void settle() throws Exception {
		final long end = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void pagesAtTheLastAndFirstRowKeepingTheColumnAndStopAtTheEnds() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseTVPagerViewFrame frame = new BaseTVPagerViewFrame(activity);
		activity.setContentView(frame);
		GridConfig config = new GridConfig(activity, frame, false, false);
		config.setGrid(3, 2, 0, 0, 100, 50, 10, 10);
		final TVPageGridView grid = new TVPageGridView(activity);
		frame.addView(grid);
		final CellAdapter page0 = new CellAdapter(activity, 6);
		ArrayList<TVBaseAdapter> adapters = new ArrayList<TVBaseAdapter>();
		adapters.add(page0);
		adapters.add(new CellAdapter(activity, 5));
		grid.bindData(config, adapters);
		idleUntil(() -> page0.leftUnmarked > 0);
		grid.handleFocus(4);
		idleUntil(() -> page0.landed > 0);

		assertEquals(View.VISIBLE, grid.pageIndicator.getVisibility());
		assertEquals(4, ((Pair) grid.getFocusPosition()).first);
		assertTrue(grid.tryMoveRight());
		settle();
		assertEquals(1, grid.getCurrentPage());
		assertEquals(1, ((Pair) grid.getFocusPosition()).first);
		assertFalse(grid.tryMoveRight());
		assertTrue(grid.tryMoveLeft());
		settle();
		assertEquals(0, grid.getCurrentPage());
		assertEquals(4, ((Pair) grid.getFocusPosition()).first);

		grid.releaseFocusTo(2);
		assertEquals(1, page0.leftMarked);
		assertEquals(View.INVISIBLE, grid.pageIndicator.getVisibility());
	}

	@Test
	public void arrowKeysGoToTheListenerOnlyWhenTheKeyGateAllowsThem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseTVPagerViewFrame frame = new BaseTVPagerViewFrame(activity);
		activity.setContentView(frame);
		GridConfig config = new GridConfig(activity, frame, false, false);
		config.setGrid(3, 2, 0, 0, 100, 50, 10, 10);
		TVPageGridView grid = new TVPageGridView(activity);
		frame.addView(grid);
		ArrayList<TVBaseAdapter> adapters = new ArrayList<TVBaseAdapter>();
		final CellAdapter page0 = new CellAdapter(activity, 6);
		adapters.add(page0);
		grid.bindData(config, adapters);
		final int[] downs = new int[1];
		grid.setTVOnKeyListener(new TVKeyListener() {
			public boolean onKeyUp(Object page) { return true; }
			public boolean onKeyDown(Object page) { downs[0]++; return true; }
			public boolean onKeyLeft(Object page) { return true; }
			public boolean onKeyRight(Object page) { return true; }
			public boolean onKeyOk(Object position) { return true; }
		});
		idleUntil(() -> page0.leftUnmarked > 0);
		grid.handleFocus(0);
		settle();

		View focused = activity.getWindow().getDecorView().findFocus();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(focused.dispatchKeyEvent(down));
		assertTrue(focused.dispatchKeyEvent(down));
		assertEquals(1, downs[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeyGate.INTERVAL_MS));
		assertTrue(focused.dispatchKeyEvent(down));
		assertEquals(2, downs[0]);
	}
}
