package com.open.tv_widget3.baseinterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.open.tv_widget3.config.LayoutPositioner;

/**
 * Frame that hosts one part of a remote-control screen. It keeps its own bounds and two focus
 * slots: the focus target inside it (set by the list or grid placed in it) and the neighbour
 * that LEFT hands focus to (set by the parent).
 */
public class BaseTVPagerViewFrame extends FrameLayout {

	public LayoutPositioner positioner = null;

	public FocusHandler[] contentViews = new FocusHandler[1];

	public FocusHandler[] leftViews = new FocusHandler[1];

	public BaseTVPagerViewFrame(Context context) {
		this(context, null, 0);
	}

	public BaseTVPagerViewFrame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseTVPagerViewFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stores the bounds and, when given, sizes and places the frame by them (x, y as margins).
	 */
	public void applyLayout(LayoutPositioner lp) {
		positioner = lp;
		if (lp == null) {
			return;
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(lp.width, lp.height);
		}
		params.width = lp.width;
		params.height = lp.height;
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).setMargins(lp.x, lp.y, 0, 0);
		}
		setLayoutParams(params);
	}
}
