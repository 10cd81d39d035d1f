/*
 * A ViewPager whose pages change only through setCurrentItem. Touch paging is off until
 * setNoScroll(false), and the pager never handles key events itself. setupScroller replaces a
 * pager's internal scroller by reflection, so each page change animates over a fixed time.
 */
package com.open.tv_widget.pageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

@SuppressLint("ClickableViewAccessibility")
public class NoScrollViewPager extends ViewPager {
	/** Duration of a page change in ms. */
	private static final int PAGE_DURATION = 400;

	/**
	 * Starts true, so touches are ignored until setNoScroll(false) is called.
	 */
	private boolean noScroll = true;
	
	public NoScrollViewPager(Context context) {
		super(context);		
	}
	
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {	
		// Returning false without calling super means the pager neither consumes nor acts on
		// touches while noScroll is set.
		return noScroll ? false : super.onTouchEvent(arg0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {	
		// Never intercepting leaves touches to the child views while noScroll is set.
		return noScroll ? false : super.onInterceptTouchEvent(arg0);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {	
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {		
		super.setCurrentItem(item);
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping super turns off ViewPager's arrow-key paging, and the false result lets the key
		// go on to other handlers.
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Gives the pager's page changes a fixed duration, whatever the distance.
	 */
	public static void setupScroller(ViewPager pager) {
		try {
			// mScroller is looked up on ViewPager.class, where it is declared, so any subclass
			// works. If the lookup or the set throws, the trace is printed and the pager keeps its
			// old scroller.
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
			// Both overloads drop the requested duration, so a one-page and a five-page jump both
			// take PAGE_DURATION.
			super.startScroll(startX, startY, dx, dy, PAGE_DURATION);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, PAGE_DURATION);
		}
	}
}
