/*
 * Horizontal TV list container that wraps a GridView, an ItemSource and an IndicatorView, and
 * shows or hides left and right arrow images as focus moves. updateArrows turns the focused index
 * and a first-visible slot into a visible range and compares it with itemCount. requestListFocus
 * hands focus to the grid only when there are items. It relies on gridView and indicator being
 * assigned from outside. updateArrows also needs listConfig and both arrow images whenever
 * showArrows is true.
 */
package com.open.tv_widget3.compoment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dodola.rocoo.Hack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.FocusCallback;
import com.open.tv_widget3.baseinterface.IndicatorView;
import com.open.tv_widget3.baseinterface.ItemSource;
import com.open.tv_widget3.baseinterface.KeyEventListener;
import com.open.tv_widget3.config.LayoutConfig;

public class TVHorizontalListView extends LinearLayout implements FocusCallback {
	private Context context = null;
	public GridView gridView = null;
	public ItemSource adapter = null;
	private KeyEventListener keyListener = null;
	public boolean selectable = true;
	int itemCount = 0;
	LayoutConfig listConfig = null;
	public IndicatorView indicator = null;
	private int pendingIndex = 0;
	View leftView = null;
	View rightView = null;
	boolean loading = false;
	private boolean hasMore = true;
	boolean mirrored = false;
	private SimpleDraweeView leftArrowImage = null;
	private SimpleDraweeView rightArrowImage = null;
	// 是否显示箭头
	public boolean showArrows;
	private int firstVisible = 0;
	private int offset = 0;
	private int lastVisible = 0;
	Handler scrollHandler = new HorizontalScrollHandler(this);
	Handler focusHandler = new HorizontalFocusHandler(this);

	public TVHorizontalListView(Context context) {
		this(context, null, 0);
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public TVHorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TVHorizontalListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * The first slot is clamped to [0, visibleCount-1]. With visibleCount 4, itemCount 10, last 5
	 * and first 2: firstVisible is 2, offset is 5-2=3, so the left arrow shows, and lastVisible is
	 * 4-2+5=7, which is below 10, so the right arrow shows. With last 0 and first 0, offset is 0
	 * and the left arrow hides.
	 */
	final void updateArrows(int last, int first) {
		// 由焦点决定箭头
		if (showArrows) {
			// 将first限制在[0, 可见数量-1]之间
			if (first < 0) {
				firstVisible = 0;
			} else {
				if (first >= listConfig.visibleCount) {
					firstVisible = listConfig.visibleCount - 1;
				} else {
					firstVisible = first;
				}
			}
			// 第一个可见View的坐标
			offset = last - firstVisible;
			// 最后个可见View的坐标
			lastVisible = listConfig.visibleCount - firstVisible + last;
			if (offset > 0) {
				leftArrowImage.setVisibility(VISIBLE);
			} else {
				leftArrowImage.setVisibility(INVISIBLE);
			}
			if (lastVisible < itemCount) {
				rightArrowImage.setVisibility(VISIBLE);
			} else {
				rightArrowImage.setVisibility(INVISIBLE);
			}
		}
	}

	public void setTVOnKeyListener(KeyEventListener keyListener) {
		this.keyListener = keyListener;
	}

	@Override
	public boolean requestListFocus(Object arg0) {
		boolean result = false;
		// With no items this returns false and leaves descendant focusability unchanged.
		if (itemCount > 0) {
			// Descendants must be unblocked first, or the grid could not take focus.
			setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
			gridView.requestFocus();
			indicator.showIndex(0);
			result = true;
		}

		return result;
	}

}
