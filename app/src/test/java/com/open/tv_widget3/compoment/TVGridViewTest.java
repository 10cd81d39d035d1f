/*
 * Lays out the home screen's category grid of sixteen cells, eight per row, and checks where the
 * focus overlay goes under keys and focus changes. Keys pass through the static KeyGate, so the
 * looper is idled for KeyGate.INTERVAL_MS before each press. Overlay text is read through
 * overlay() and awaited with TestHost.waitFor, because the overlay updates only after posted
 * layout. TVPageGridViewTest reuses the cells, overlay and openKeyGate helpers.
 */
package com.open.tv_widget3.compoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.FocusIndicator;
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
import tg.zhibodi.browser.ui.MainActivityPackage.GridIconAdapter;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreItemObject;
import tg.zhibodi.browser.utils.Pair;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class TVGridViewTest {

	/** count category cells as the server's lists give them, image paths prefixed with its URL. */
	static List<MoreItemObject> cells(int count) {
		List<MoreItemObject> cells = new ArrayList<MoreItemObject>();
		// Each cell's name, image paths and data1 carry its index, so overlay text ending in N
		// names cell N.
		for (int i = 0; i < count; i++) {
			MoreItemObject cell = new MoreItemObject();
			cell.name = "栏目" + i;
			cell.img = "http://cdn1.tvbrowser.example/img/home/" + i + ".png";
			cell.img_up = "http://cdn1.tvbrowser.example/img/home/" + i + "_up.png";
			cell.activitytype = 8;
			cell.data1 = String.valueOf(i);
			cells.add(cell);
		}
		return cells;
	}

	/** The name the adapter shows in the focus overlay, or null while the overlay is hidden. */
	static String overlay(FocusIndicator indicator) {
		return indicator.isShown() ? ((TextView) indicator.findViewById(R.id.info)).getText().toString() : null;
	}

	/** The gate is static: it opens INTERVAL_MS after its last allowed key, whichever test pressed it. */
	static void openKeyGate() {
		// Calling isAllowed uses up an open gate, so the wait that follows starts from a known
		// last key rather than from another test's press.
		KeyGate.isAllowed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeyGate.INTERVAL_MS));
	}

	@Test
	public void keysTheListenerLeavesMoveTheOverlayAndFocusComesBackToTheLastCell() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_cls_zbd__main2);
		// the home's category grid, set up as ClsZbd_Main2Activity and MainDetailCateGrid do
		BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) activity.findViewById(R.id.srollerFrame);
		frame.applyLayout(LayoutPositioner.createFullScreen(activity));
		GridConfig config = new GridConfig(activity, frame, false, true);
		config.setGrid(8, 2, 0, 910, 151, 234, 80, 34);
		config.setFocusState(3, 0, 0);
		// The edge margin is taken twice, eight cells are subtracted, and the rest is split over
		// seven gaps; for example, a 1920-wide frame with a 40 margin and 200-wide cells gives
		// (1920 − 80 − 1600) / 7 = 34, since integer division drops the remainder of 2.
		config.horizontalSpacing = (frame.positioner.width - config.horizontalSpacing * 2 - config.itemWidth * 8) / 7;
		final TVGridView grid = (TVGridView) activity.findViewById(R.id.mainTVPageGridView);
		grid.setup(config, new GridIconAdapter(activity, cells(16), config.itemWidth, config.itemHeight));
		grid.setTVOnKeyListener(new TVKeyListener() {
			// Each arrow returns true only at its matching edge, so inside the grid the listener
			// leaves the key to the grid, which moves the overlay.
			public boolean onKeyUp(Object data) { return grid.isFirstRow(); }
			public boolean onKeyDown(Object data) { return grid.isLastRow(); }
			public boolean onKeyLeft(Object data) { return grid.isFirstColumn(); }
			public boolean onKeyRight(Object data) { return grid.isLastColumn(); }
			public boolean onKeyOk(Object data) { return true; }
		});
		// in focus mode 3 the start only hides the overlay, once the cells are laid out
		grid.indicator.setVisibility(View.VISIBLE);
		assertTrue(TestHost.waitFor(() -> grid.indicator.getVisibility() == View.INVISIBLE, 5000));
		grid.handleFocus(0);
		assertTrue(TestHost.waitFor(() -> "栏目0".equals(overlay(grid.indicator)), 5000));

		openKeyGate();
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Right moves the overlay from cell 0 to cell 1; once the gate reopens, down moves one
		// full row of eight, from cell 1 to cell 9.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeyGate.INTERVAL_MS));
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(TestHost.waitFor(() -> "栏目9".equals(overlay(grid.indicator)), 5000));
		assertEquals(9, ((Pair) grid.getSelectedState()).first);

		// Focus moves to another view in the layout and clearSelection hides the overlay;
		// handleFocus(null) must then restore the last selected cell, 9, not cell 0.
		activity.findViewById(R.id.ui2_shezhi).requestFocus();
		grid.clearSelection(null);
		TestHost.settle(300);
		assertEquals(View.INVISIBLE, grid.indicator.getVisibility());
		grid.handleFocus(null);
		assertTrue(TestHost.waitFor(() -> "栏目9".equals(overlay(grid.indicator)), 5000));
		assertEquals(9, grid.getSelectedItemPosition());
	}
}
