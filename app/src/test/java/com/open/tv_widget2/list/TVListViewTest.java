/*
 * Drives a three-row TVListView hosted in a TVScrolledView with D-pad key events. It checks where
 * the selection ends and which key callbacks reach the listener. The listener appends one token
 * per callback to a shared StringBuilder, so the final string records the order of calls. The main
 * looper is idled after setup, after focusing and between presses, so posted layout and focus work
 * runs before the next key.
 */
package com.open.tv_widget2.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.open.tv_widget2.TVScrolledView;
import com.open.tv_widget2.common.ItemStyle;
import com.open.tv_widget2.common.TVOnKeyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class TVListViewTest {

	@Test
	public void arrowsMoveTheRowUntilTheLastAndSideKeysAndConfirmGoToTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		TVScrolledView host = new TVScrolledView(activity);
		root.addView(host);
		ArrayList<String> rows = new ArrayList<String>(Arrays.asList("06-01", "06-02", "06-03"));
		ItemStyle style = new ItemStyle(Color.WHITE, Color.WHITE, Color.BLUE, -1, -1, -1,
				android.R.color.holo_blue_dark);
		TVListAdapter adapter = new TVListAdapter(activity, rows, R.layout.layout_cls_matchinfo_item, style);
		TVListConfig config = new TVListConfig();
		config.setItemLayout(3, 1, 2, -1, 60);
		// Selection starts on row 0, so two downs reach row 2, the last of the three rows.
		config.defaultSelection = 0;
		TVListView list = new TVListView(activity);
		host.addContent(list, 0, 0, 400, 300, adapter, config);
		final StringBuilder calls = new StringBuilder();
		// Every callback returns false, so a key reported as consumed below is consumed by the
		// list itself, not by this listener.
		list.setTVOnKeyListener(new TVOnKeyListener() {
			public boolean onUp(Object sender) { calls.append("up "); return false; }
			public boolean onDown(Object sender) { calls.append("down "); return false; }
			public boolean onLeft(Object sender) { calls.append("left "); return false; }
			public boolean onRight(Object sender) { calls.append("right "); return false; }
			public boolean onItemSelected(Object sender) { calls.append("ok" + sender + " "); return false; }
			public boolean onItemClick(Object sender) { calls.append("click" + sender + " "); return false; }
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Focus is handed to the hosted list only after the first idle has let its layout run.
		host.focusContent(null);
		shadowOf(Looper.getMainLooper()).idle();

		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		list.dispatchKeyEvent(down);
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchKeyEvent(down);
		shadowOf(Looper.getMainLooper()).idle();
		// This is the third down, sent at the last row: it is still reported as consumed, yet the
		// expected string shows it never reaches onDown.
		assertTrue(list.dispatchKeyEvent(down));
		assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
		// Centre on row 2 calls onItemSelected with the position as sender, giving "ok2";
		// onItemClick is not expected to fire.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));

		assertEquals(2, list.getSelectedItemPosition());
		assertEquals("down down right ok2 ", calls.toString());
	}
}
