package com.open.tv_widget3.viewpagercomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.config.ViewPlacer;

/**
 * Pager of empty frames, one per tab of a list beside it. The list moves it with
 * nextPage/previousPage/setCurrentPageItem; the listener is told each page shown and builds the
 * page's content in its frame. While noScroll is set, swipes are ignored.
 */
@SuppressLint("ClickableViewAccessibility")
public class NoScrollViewPager extends ViewPager {

	public boolean noScroll = false;

	private BaseTVPagerViewFrame[] pages = null;
	private OnPageSelectedListener pageSelectedListener = null;
	private int scrollState = SCROLL_STATE_IDLE;

	public NoScrollViewPager(Context context) {
		this(context, null);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageSelectedListener != null) {
					pageSelectedListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}
		});
	}

	/**
	 * Places the pager at the placer's bounds, makes placer.extraX page frames of that size and
	 * opens page placer.extraY.
	 */
	public void setup(Context context, ViewPlacer placer, OnPageSelectedListener listener) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(placer.width, placer.height);
		}
		params.width = placer.width;
		params.height = placer.height;
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).setMargins(placer.x, placer.y, 0, 0);
		}
		setLayoutParams(params);

		pages = new BaseTVPagerViewFrame[Math.max(placer.extraX, 0)];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new BaseTVPagerViewFrame(context);
			LayoutPositioner lp = new LayoutPositioner(context, pages[i]);
			lp.needsScaling = false;
			lp.setBounds(0, 0, placer.width, placer.height);
			pages[i].positioner = lp;
		}
		setOffscreenPageLimit(Math.max(pages.length, 1));
		setAdapter(new FramePagerAdapter());

		int first = placer.extraY;
		if (first < 0 || first >= pages.length) {
			first = 0;
		}
		setCurrentItem(first, false);
		pageSelectedListener = listener;
		if (listener != null && pages.length > 0) {
			listener.onPageSelected(first);
		}
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		pageSelectedListener = listener;
	}

	public BaseTVPagerViewFrame getPageFrame(int index) {
		return pages[index];
	}

	public BaseTVPagerViewFrame getCurrentPageFrame() {
		return pages[getCurrentItem()];
	}

	/**
	 * True while the pager is moving between pages.
	 */
	public boolean isScrolling() {
		return scrollState != SCROLL_STATE_IDLE;
	}

	/**
	 * Lays out the frames again once a page has built its content.
	 */
	public void notifyPageLoaded() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
		requestLayout();
	}

	public void nextPage() {
		if (pages != null && getCurrentItem() + 1 < pages.length) {
			setCurrentItem(getCurrentItem() + 1, false);
		}
	}

	public void previousPage() {
		if (pages != null && getCurrentItem() > 0) {
			setCurrentItem(getCurrentItem() - 1, false);
		}
	}

	public void setCurrentPageItem(int index) {
		if (pages != null && index >= 0 && index < pages.length) {
			setCurrentItem(index, false);
		}
	}

	public void release() {
		pageSelectedListener = null;
		clearOnPageChangeListeners();
		pages = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return noScroll ? false : super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return noScroll ? false : super.onInterceptTouchEvent(event);
	}

	/**
	 * Arrow keys belong to the lists in the pages and beside the pager, never to the pager.
	 */
	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		return false;
	}

	class FramePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages == null ? 0 : pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages[position];
			if (page.getParent() == null) {
				container.addView(page);
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
