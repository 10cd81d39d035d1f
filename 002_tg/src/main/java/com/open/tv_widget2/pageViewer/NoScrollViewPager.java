package com.open.tv_widget2.pageViewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A pager whose pages change only through setCurrentItem (no swipes, no keys), as the list beside
 * it selects them.
 */
public class NoScrollViewPager extends com.open.tv_widget.pageview.NoScrollViewPager {
	/** Duration of a page change in ms. */
	private static final int PAGE_DURATION = 400;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gives the pager's page changes a fixed duration, whatever the distance.
	 */
	public static void setupScroller(ViewPager pager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(pager, new FixedSpeedScroller(pager.getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class FixedSpeedScroller extends Scroller {
		FixedSpeedScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, PAGE_DURATION);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, PAGE_DURATION);
		}
	}
}
