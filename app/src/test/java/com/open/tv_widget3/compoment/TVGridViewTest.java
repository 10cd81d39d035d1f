package com.open.tv_widget3.compoment;

import static com.open.tv_widget3.compoment.TVPageGridViewTest.idleUntil;
import static com.open.tv_widget3.compoment.TVPageGridViewTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.util.KeyGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tg.zhibodi.browser.utils.Pair;

@RunWith(RobolectricTestRunner.class)
public class TVGridViewTest {

	@Test
	public void keysTheListenerLeavesMoveTheOverlayAndFocusComesBackToTheLastCell() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseTVPagerViewFrame frame = new BaseTVPagerViewFrame(activity);
		activity.setContentView(frame);
		GridConfig config = new GridConfig(activity, frame, false, false);
		config.setGrid(4, 2, 0, 0, 100, 50, 10, 10);
		final TVGridView grid = new TVGridView(activity);
		frame.addView(grid);
		View neighbour = new View(activity);
		neighbour.setFocusable(true);
		frame.addView(neighbour, 100, 50);
		final CellAdapter adapter = new CellAdapter(activity, 8);
		grid.setup(config, adapter);
		grid.setTVOnKeyListener(new TVKeyListener() {
			public boolean onKeyUp(Object data) { return grid.isFirstRow(); }
			public boolean onKeyDown(Object data) { return grid.isLastRow(); }
			public boolean onKeyLeft(Object data) { return grid.isFirstColumn(); }
			public boolean onKeyRight(Object data) { return grid.isLastColumn(); }
			public boolean onKeyOk(Object data) { return true; }
		});
		idleUntil(() -> adapter.leftUnmarked > 0);
		grid.handleFocus(0);
		idleUntil(() -> adapter.landed > 0);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeyGate.INTERVAL_MS));
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeyGate.INTERVAL_MS));
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		settle();
		assertEquals(5, ((Pair) grid.getSelectedState()).first);
		assertEquals(View.VISIBLE, grid.indicator.getVisibility());

		neighbour.requestFocus();
		grid.clearSelection(null);
		settle();
		assertEquals(View.INVISIBLE, grid.indicator.getVisibility());
		int landed = adapter.landed;
		grid.handleFocus(null);
		settle();
		assertEquals(5, grid.getSelectedItemPosition());
		assertEquals(View.VISIBLE, grid.indicator.getVisibility());
		assertEquals(landed + 1, adapter.landed);
	}
}
