/*
 * Plain FrameLayout subclass that adds no behaviour; the one- and two-argument constructors pass
 * null attributes and style 0 to the three-argument one, which only calls super.
 */
package com.open.tv_widget.hDview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root frame of a page's tiles, inflated from layouts.
 */
public class MainLayout extends FrameLayout {

	public MainLayout(Context context) {
		this(context, null, 0);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
