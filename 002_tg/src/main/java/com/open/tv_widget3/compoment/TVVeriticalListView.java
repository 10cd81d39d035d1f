/*
 * Vertical TV list container: setup inflates a layout into this view and wires a ListView to an
 * ItemSource. It also binds optional arrow images, sizes and positions itself from a LayoutConfig,
 * adds an IndicatorView to the config's container and restores the saved selection. The item count
 * is cached in focusedView when the list is bound. That count drives the layout height, the arrow
 * visibility and the bounds in moveToPrevious and moveToNext. Focus enters through
 * requestListFocus and leaves through onFocusLeave, which both switch descendant focusability and
 * the adapter's focus state. With focusMode 1 the arrows follow focus.
 */
package com.open.tv_widget3.compoment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dodola.rocoo.Hack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.FocusCallback;
import com.open.tv_widget3.baseinterface.IndicatorView;
import com.open.tv_widget3.baseinterface.ItemSource;
import com.open.tv_widget3.baseinterface.KeyEventListener;
import com.open.tv_widget3.config.LayoutConfig;
import com.open.tv_widget3.model.PositionPair;

import tg.zhibodi.browser.R;

public class TVVeriticalListView extends LinearLayout implements FocusCallback {
	private Context context2 = null;
	public ListView listView = null;
	public ItemSource adapter = null;
	KeyEventListener keyListener = null;
	public boolean enabled = true;
	int focusedView = 0;
	// 列表的配置
	LayoutConfig layoutConfig = null;
	// 指示器
	public IndicatorView hintView = null;
	// 当前焦点的position
	int lastFocusedView = 0;
	// 列表中当前焦点的View
	View currentView = null;
	// 离开列表时记录的焦点View
	View canFocus = null;
	boolean flag = false;
	boolean firstLayout = true;
	boolean rightArrow2 = false;
	// 为1时随焦点显示或隐藏箭头
	public int focusMode = -1;
	// 是否显示箭头
	public boolean showArrows;
	public SimpleDraweeView leftArrow = null;
	public SimpleDraweeView rightArrow = null;
	private int firstVisible = 0;
	private int delta = 0;
	private int lastVisible = 0;
	Handler context = new VerticalScrollHandler(this);
	Handler focusHandler = new VerticalFocusHandler(this);

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TVVeriticalListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context2 = context;
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public TVVeriticalListView(Context context) {
		this(context, null, 0);
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public TVVeriticalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * The order of steps matters. bindList caches the item count that layoutList reads, and
	 * bindArrows must find the arrows before layoutList sizes them. showArrows has to be set
	 * before this call, and this call must come before any method that reads layoutConfig, adapter
	 * or listView.
	 */
	public void setup(int layoutId, LayoutConfig layoutConfig,
			ItemSource adapter) {
		LayoutInflater.from(this.context2).inflate(layoutId, this, true);
		this.layoutConfig = layoutConfig;
		this.adapter = adapter;
		// 绑定ListView
		bindList();
		// 绑定列表的箭头
		bindArrows();
		// 布局ListView
		layoutList();
		// 绑定指示器
		bindIndicator();
		restoreSelection();
	}

	private void bindList() {
		listView = (ListView) findViewById(R.id.au);
		listView.setDividerHeight(layoutConfig.dividerHeight);
		// This cached count bounds the laid-out rows, the arrow checks and the move methods.
		focusedView = adapter.getCount();
		listView.setAdapter(adapter);
		// Descendant focus stays blocked until requestListFocus unblocks it.
		listView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		listView.setOnItemSelectedListener(new ItemSelectListener(this));
		listView.setOnFocusChangeListener(new ItemFocusListener(this));
		listView.setOnKeyListener(new ListKeyListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnTouchListener(new ListTouchListener(this));
	}

	private void bindArrows() {
		// When arrows are off, leftArrow stays null, and getFocusPoint uses that to skip the arrow
		// row.
		if (showArrows) {
			leftArrow = (SimpleDraweeView) findViewById(R.id.ak);
			leftArrow.setVisibility(INVISIBLE);
			rightArrow = (SimpleDraweeView) findViewById(R.id.al);
			rightArrow.setVisibility(INVISIBLE);
		}
	}

	private void bindIndicator() {
		hintView = new IndicatorView(context2);
		// 实际大小
		LinearLayout.LayoutParams hintViewLayoutParams = new LinearLayout.LayoutParams(
				this.layoutConfig.itemWidth, this.layoutConfig.itemHeight);
		layoutConfig.container.addView(this.hintView, hintViewLayoutParams);
		hintView.setVisibility(INVISIBLE);
		adapter.setFocusCallback(this);
	}

	/**
	 * The row count is min(item count, visibleCount). With itemHeight 100, dividerHeight 10, 6
	 * items and visibleCount 4, the height is 4*100+3*10=430 without arrows. With arrows, one
	 * extra row sits above and one below, so it is 6*100+5*10=650. When centered in a container
	 * 1080 high, the top becomes (1080-430)/2=325.
	 */
	private void layoutList() {
		// 起始点的Y坐标
		int adY = this.layoutConfig.marginTop;
		int dataCount = 0;
		if (this.focusedView > this.layoutConfig.visibleCount) {
			dataCount = this.layoutConfig.visibleCount;
		} else {
			dataCount = this.focusedView;
		}
		// 实际占用的空间
		int tY = 0;
		if (!showArrows) {
			tY = this.layoutConfig.itemHeight * dataCount + this.layoutConfig.dividerHeight
					* (dataCount - 1);
		} else {
			tY = layoutConfig.itemHeight * (dataCount + 2) + layoutConfig.dividerHeight
					* (dataCount + 1);
		}
		// 居中时重新计算起始点的Y坐标
		if (this.layoutConfig.centerVertical) {
			adY = (this.layoutConfig.container.config.height - tY)
					/ 2;
			// The weight is the shown row count when centered, and otherwise the full
			// visibleCount.
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, dataCount));
		} else {
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0,
					this.layoutConfig.visibleCount));
		}
		// The computed top is written back into the config, so getFocusPoint reports the centered
		// position.
		layoutConfig.marginTop = adY;
		// 内容相加,总的高度
		int moiH = tY + layoutConfig.extraHeight;
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
				layoutConfig.itemWidth, moiH);
		if (showArrows) {
			// Each arrow is a square one fifth of the item width, for example 60 for an item 300
			// wide.
			int width = layoutConfig.itemWidth / 5;
			RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(
					width, width);
			arrowLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			leftArrow.setLayoutParams(arrowLayoutParams);
			rightArrow.setLayoutParams(arrowLayoutParams);
		}
		listParams.setMargins(layoutConfig.marginLeft, adY, 0, 0);
		setLayoutParams(listParams);
	}

	// 为0时隐藏箭头,否则按当前焦点显示箭头
	public void onPageChanged(int position) {
		// Position 0 hides both arrows, and any other value recomputes them from the current
		// focus.
		if (position == 0) {
			rightArrow.setVisibility(INVISIBLE);
			leftArrow.setVisibility(INVISIBLE);

		} else {
			updateArrows(lastFocusedView, firstVisible);
		}
	}

	// 由焦点决定箭头
	final void updateArrows(int last, int first) {
		if (showArrows) {
			// 将first限制在[0, 可见数量-1]之间
			if (first < 0) {
				firstVisible = 0;
			} else {
				if (first >= layoutConfig.visibleCount) {
					firstVisible = layoutConfig.visibleCount - 1;
				} else {
					firstVisible = first;
				}
			}
			// 第一个可见View的坐标
			delta = last - firstVisible;
			// 最后个可见View的坐标
			lastVisible = layoutConfig.visibleCount - firstVisible + last;
			if (delta > 0) {
				leftArrow.setVisibility(VISIBLE);
			} else {
				leftArrow.setVisibility(INVISIBLE);
			}
			if (lastVisible < focusedView) {
				rightArrow.setVisibility(VISIBLE);
			} else {
				rightArrow.setVisibility(INVISIBLE);
			}
		}
	}

	public void setTVOnKeyListener(KeyEventListener keyListener) {
		this.keyListener = keyListener;
	}

	/**
	 * At the top row this returns true without touching the arrows. Otherwise it recomputes the
	 * arrows for the row above and leaves lastFocusedView unchanged.
	 */
	public boolean moveToPrevious() {
		boolean reach = false;
		if (lastFocusedView <= 0) {
			reach = true;
		} else {
			updateArrows(lastFocusedView - 1, firstVisible - 1);
		}
		return reach;
	}

	/**
	 * The bound here is the last index, which is the item count minus one.
	 */
	public boolean moveToNext() {
		boolean reach = false;
		if (lastFocusedView >= focusedView - 1) {
			reach = true;
		} else {
			updateArrows(lastFocusedView + 1, firstVisible + 1);
		}
		return reach;
	}

	/**
	 * An out-of-range saved position or offset resets both to 0. When the list is longer than the
	 * window, the offset is pulled down so the list does not scroll past its end. For 10 items,
	 * visibleCount 4, position 8 and offset 1: 6 < 7, so the new offset is 8-1-6+1=2, since rows 6
	 * to 9 fill the window. For position 5 and offset 1: 6 is not below 4, so the offset stays 1.
	 */
	public void restoreSelection() {
		if (layoutConfig.selectedPosition >= focusedView
				|| layoutConfig.selectedOffset >= layoutConfig.visibleCount
				|| layoutConfig.selectedOffset >= focusedView) {
			layoutConfig.selectedOffset = 0;
			layoutConfig.selectedPosition = 0;
		}
		int top = layoutConfig.selectedOffset;
		int position = layoutConfig.selectedPosition;
		int newPosition = position;
		if (focusedView > layoutConfig.visibleCount && position > top) {
			if (focusedView - layoutConfig.visibleCount < position - top) {
				newPosition = position - top - (focusedView - layoutConfig.visibleCount)
						+ top;
			} else {
				newPosition = top;
			}
		}
		// The pixel top is offset*(itemHeight+dividerHeight), for example 2*(100+10)=220.
		layoutConfig.selectedOffset = newPosition;
		// 偏移量
		int coordinate = layoutConfig.selectedOffset
				* layoutConfig.itemHeight
				+ layoutConfig.selectedOffset
				* layoutConfig.dividerHeight;
		// 定位焦点
		listView.setSelectionFromTop(layoutConfig.selectedPosition, coordinate);
		// RecenterTask runs on a new thread after the selection has been placed.
		new Thread(new RecenterTask(this)).start();
	}

	@Override
	public boolean requestListFocus(Object arg0) {
		boolean result = false;
		// An empty list refuses focus and returns false.
		if (focusedView > 0) {
			adapter.setFocusState(0);
			setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
			listView.requestFocus();
			hintView.showIndex(0);
			if (this.focusMode == 1) {
				onPageChanged(1);
			}
			result = true;
		}
		return result;
	}

	public boolean onFocusLeave(Object arg0) {
		adapter.setFocusState(1);
		// 记录离开前的焦点View
		canFocus = currentView;
		// arg0 must print as a decimal integer, or parseInt throws NumberFormatException.
		int item = Integer.parseInt(arg0.toString());
		hintView.showIndex(item);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		if (this.focusMode == 1) {
			onPageChanged(0);
		}
		// This always returns false, even after it has handled the focus leaving.
		return false;
	}

	/**
	 * The point is the list's top-left corner. When arrows were bound, one item height is added
	 * for the arrow row, so marginTop 325 and itemHeight 100 give y 425.
	 */
	public Object getFocusPoint() {
		int y = layoutConfig.marginTop;
		if (leftArrow != null) {
			y += layoutConfig.itemHeight;
		}
		PositionPair<Integer, Integer> focusPoint = new PositionPair<>(
				layoutConfig.marginLeft, y);
		return focusPoint;
	}

	public Object getCurrentPoint() {
		// This pairs the focused index with the focused row view.
		PositionPair<Integer, View> curPoint = new PositionPair<>(
				lastFocusedView, currentView);
		return curPoint;
	}

}
