package com.open.tv_widget3.baseinterface;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Vertical frame of the home page: an upper part that fits the screen and a lower part of
 * contentHeight below it. While scrolling is on, the frame shows the upper part when the focused
 * cell starts on the first screen and scrolls down by contentHeight when it starts below it.
 */
public class BaseTVPagerViewFrame_Sroller extends BaseTVPagerViewFrame {

	private Scroller scroller = null;
	private int scrollDuration = 250;
	private boolean scrollEnabled = true;
	private int contentHeight = 0;
	private int targetY = 0;
	private final Rect focusRect = new Rect();

	public BaseTVPagerViewFrame_Sroller(Context context) {
		this(context, null, 0);
	}

	public BaseTVPagerViewFrame_Sroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseTVPagerViewFrame_Sroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	public void setScrollDuration(int duration) {
		scrollDuration = duration;
	}

	public boolean isScrollEnabled() {
		return scrollEnabled;
	}

	public void stopScroll() {
		scrollEnabled = false;
	}

	public void startScroll() {
		scrollEnabled = true;
	}

	public boolean isAtTop() {
		return targetY == 0;
	}

	/**
	 * @param height height of the lower part, the distance the frame scrolls down
	 * @param atTop true shows the upper part, false the lower one
	 */
	public void setContentHeight(int height, boolean atTop) {
		contentHeight = height;
		smoothScrollTo(atTop ? 0 : contentHeight);
	}

	private void smoothScrollTo(int y) {
		targetY = y;
		int dy = y - getScrollY();
		if (dy != 0) {
			scroller.forceFinished(true);
			scroller.startScroll(0, getScrollY(), 0, dy, scrollDuration);
			removeCallbacks(scrollStep);
			postOnAnimation(scrollStep);
		}
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		followFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			followFocus();
		}
		return handled;
	}

	/**
	 * The focused cell is the focused view, or the selected item of a focused list or grid.
	 */
	private void followFocus() {
		if (!scrollEnabled) {
			return;
		}
		View focused = findFocus();
		if (focused == null) {
			return;
		}
		if (focused instanceof AdapterView && ((AdapterView<?>) focused).getSelectedView() != null) {
			focused = ((AdapterView<?>) focused).getSelectedView();
		}
		focused.getDrawingRect(focusRect);
		try {
			offsetDescendantRectToMyCoords(focused, focusRect);
		} catch (IllegalArgumentException e) {
			return;
		}
		int visibleHeight = positioner != null ? positioner.height : getHeight();
		smoothScrollTo(focusRect.top >= visibleHeight ? contentHeight : 0);
	}
}
