/*
 * Grid that reports its full content height instead of a scrolling viewport: each measure pass
 * hands GridView a very large AT_MOST height so every row is measured.
 */
package com.open.tv_widget3.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的GridView，高度按内容全部展开
 */
public class TVGridView_NoScroll extends GridView {
	public TVGridView_NoScroll(Context context) {
		this(context, null, 0);
	}

	public TVGridView_NoScroll(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TVGridView_NoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the MeasureSpec size field, because the top two bits
		// hold the mode.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
