/*
 * Plain ScrollView subclass that adds no behaviour of its own, so it scrolls vertically; the
 * shorter constructors fill in null attributes and style 0 and chain to the full one.
 */
package com.open.tv_widget.hDview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view of a menu column, inflated from layouts.
 */
public class SmoothVorizontalScrollView extends ScrollView {

	public SmoothVorizontalScrollView(Context context) {
		this(context, null, 0);
	}

	public SmoothVorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothVorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
