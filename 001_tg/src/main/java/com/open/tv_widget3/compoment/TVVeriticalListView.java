/*
 * A focusable vertical list for a TV screen. It inflates a layout holding a ListView, sizes itself
 * from a LayoutConfig and tracks the selected index in keyListener. init must be called once after
 * construction, with arrowsEnabled already set. moveToPrevious and moveToNext step that index and
 * keep the two arrow images in step with the visible window. onFocusEnter and onFocusLeave switch
 * whether the list may take focus.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.model.GridPoint;
import com.open.tv_widget3.baseinterface.FocusCallback;
import com.open.tv_widget3.baseinterface.HintView;
import com.open.tv_widget3.baseinterface.ItemAdapter;
import com.open.tv_widget3.baseinterface.KeyEventListener;
import com.open.tv_widget3.config.LayoutConfig;

import tg.zhibodi.browser.R;

public class TVVeriticalListView extends LinearLayout implements
		FocusCallback {

	private Context context = null;
	public ListView listView = null;
	public ItemAdapter adapter = null;
	private KeyEventListener focusHandler = null;
	public boolean enabled = true;
	/**
	 * Item count read from the adapter in bindList. Later changes to the adapter's data do not
	 * update it, yet layout, selection bounds and arrows all rely on it.
	 */
	private int context2 = 0;
	LayoutConfig layoutConfig = null;
	public HintView hintView = null;
	private int keyListener = 0;
	private View focusedView = null;
	private View lastFocusedView = null;
	private boolean currentView = false;

	private boolean canFocus = true;
	private boolean flag = false;
	public int focusMode = -1;
	public SimpleDraweeView firstLayout = null;
	public SimpleDraweeView rightArrow2 = null;
	public boolean arrowsEnabled;
	/**
	 * Row of the selection inside the visible window, kept between 0 and visibleRows - 1 by
	 * updateArrows.
	 */
	private int firstVisible = 0;
	private int delta = 0;
	private int lastVisible = 0;
	
	

	Handler leftArrow = new VerticalScrollHandler(this);
	Handler rightArrow = new VerticalFocusHandler(this);

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TVVeriticalListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public TVVeriticalListView(Context context) {
		this(context, null, 0);
	}

	public TVVeriticalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init(int layoutId, LayoutConfig layoutConfig, ItemAdapter adapter) {

		LayoutInflater.from(context).inflate(layoutId,this, true);
		this.layoutConfig = layoutConfig;
		this.adapter = adapter;

		// bindList must run first because it sets the item count that layoutList and
		// restoreSelection read. bindArrows must come before layoutList, which sizes the arrow
		// views.
		bindList();
		bindArrows();
		layoutList();
		bindIndicator();
		restoreSelection();
	}

	private void bindList() {
		listView = (ListView) findViewById(R.id.img_listview);
		listView.setDividerHeight(layoutConfig.dividerHeight);
		context2 = adapter.getCount();
        listView.setAdapter(adapter);
        // Item views cannot take focus, so keys and selection are handled by the ListView itself.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setOnItemSelectedListener(new ItemSelectListener(this));
		listView.setOnFocusChangeListener(new ItemFocusListener(this));
		listView.setOnKeyListener(new ListKeyListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnTouchListener(new ListTouchListener(this));
	}

	private void bindArrows() {
		if (arrowsEnabled) {
			firstLayout = (SimpleDraweeView) findViewById(R.id.first_layout);
			firstLayout.setVisibility(View.INVISIBLE);
			rightArrow2 = (SimpleDraweeView) findViewById(R.id.col_right_arrow2);
			rightArrow2.setVisibility(View.INVISIBLE);
		}
	}

	private void bindIndicator() {
		hintView = new HintView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				layoutConfig.itemWidth, layoutConfig.itemHeight);
		layoutConfig.container.addView(hintView, params);
		hintView.setVisibility(View.INVISIBLE);
		adapter.attachView(this);
	}

	private void layoutList() {
		int top = layoutConfig.marginTop;
		int visibleCount;
		if (context2 > layoutConfig.visibleRows) {
			visibleCount = layoutConfig.visibleRows;
		} else {
			visibleCount = context2;
		}

		int height;
		if (!arrowsEnabled) {
			height = layoutConfig.itemHeight * visibleCount + layoutConfig.dividerHeight
					* (visibleCount - 1);
		} else {
			// With arrows, two extra item slots are reserved. For example, itemHeight 100, divider
			// 10 and 5 rows give 100*7+10*6 = 760 instead of 100*5+10*4 = 540.
			height = layoutConfig.itemHeight * (visibleCount + 2) + layoutConfig.dividerHeight
					* (visibleCount + 1);
		}

		if (layoutConfig.centerVertical == true) {
			// Centering uses the height before extraHeight is added; for example, a 1080 container
			// with height 540 gives top 270.
			top = (layoutConfig.container.config.height - height) / 2;
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, visibleCount);
			listView.setLayoutParams(lps);
		} else {
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, layoutConfig.visibleRows));
		}

		// Written back to the config so that getFocusPoint reports the top margin actually used.
		layoutConfig.marginTop = top;

		height = height + layoutConfig.extraHeight;
		FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(
				layoutConfig.itemWidth, height);
		rParams.setMargins(layoutConfig.marginLeft, top, 0, 0);
		setLayoutParams(rParams);

		if (arrowsEnabled) {
			// Both arrows share one square param set a fifth of the item width, for example 60 px
			// for a 300 px item, centered in the parent.
			int localLintHeight = layoutConfig.itemWidth / 5;
			RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
					localLintHeight, localLintHeight);
			arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			firstLayout.setLayoutParams(arrowParams);
			rightArrow2.setLayoutParams(arrowParams);
		}
	}

	public void onPageChanged(int currentPage) {
		// Page 0 hides both arrows. Any other page, or arrows disabled, recomputes them from the
		// current index, which does nothing when arrows are off.
		if (currentPage == 0 && arrowsEnabled) {
			rightArrow2.setVisibility(View.INVISIBLE);
			firstLayout.setVisibility(View.INVISIBLE);
		} else {
			updateArrows(keyListener, firstVisible);
		}
	}

	private void updateArrows(int keyPosition, int fVisible) {

		if (arrowsEnabled) {
			if (fVisible < 0) {
				firstVisible = 0;
			} else if (fVisible >= layoutConfig.visibleRows) {
				firstVisible = layoutConfig.visibleRows - 1;
			} else {
				firstVisible = fVisible;
			}
			// delta > 0 means items lie above the window, and lastVisible is the index just past
			// it. For example, visibleRows 5 with index 6 at row 4 gives delta 2 and lastVisible
			// 7, so with 10 items both arrows show.
			delta = keyPosition - firstVisible;
			lastVisible = layoutConfig.visibleRows - firstVisible + keyPosition;
			if (delta > 0) {
				firstLayout.setVisibility(View.VISIBLE);
			} else {
				firstLayout.setVisibility(View.INVISIBLE);
			}

			if (lastVisible < context2) {
				rightArrow2.setVisibility(View.VISIBLE);
			} else {
				rightArrow2.setVisibility(View.INVISIBLE);
			}

		}

	}

	public void setTVOnKeyListener(
			KeyEventListener focusHandler) {
		this.focusHandler = focusHandler;
	}

	public boolean moveToPrevious() {
		// Returns true without moving when already at the first item. Otherwise it steps back,
		// moves the window row up one and returns false.
		if (keyListener <= 0) {
			return true;
		} else {
			updateArrows(--keyListener, firstVisible - 1);
			return false;
		}
	}

	public boolean moveToNext() {
		// Same as moveToPrevious in the other direction: true at the last item, else it steps
		// forward and returns false.
		if (keyListener >= context2 - 1) {
			return true;
		} else {
			updateArrows(++keyListener, firstVisible + 1);
			return false;
		}
	}

	public void restoreSelection() {
		// An out-of-range position or row resets both to the top of the list.
		if (layoutConfig.selectedPosition >= this.context2
				|| layoutConfig.selectedRow >= layoutConfig.visibleRows
				|| layoutConfig.selectedRow >= this.context2) {
			layoutConfig.selectedRow = 0;
			layoutConfig.selectedPosition = 0;
		}
		int vt = layoutConfig.selectedRow;
		int vl = layoutConfig.selectedPosition;
		// Pick the on-screen row of the selection so the list never scrolls past its end
		if (this.context2 > layoutConfig.visibleRows && vl > vt) {
			if (this.context2 - layoutConfig.visibleRows < vl - vt) {
				// Reduces to selectedPosition minus the overflow count. For example, 10 items, 5
				// rows, position 8 and row 1 give 10-5=5 < 7, so the row becomes 3 and items 5 to
				// 9 fill the window. When the list fits, or the position is not below the row, the
				// row becomes the position itself.
				vl = vl - vt - (this.context2 - layoutConfig.visibleRows) + vt;
			} else {
				vl = vt;
			}
		}

		layoutConfig.selectedRow = vl;
		// Pixel offset of that row from the list top; for example, row 3 with 100 px items and 10
		// px dividers gives 330.
		int distance = layoutConfig.selectedRow * layoutConfig.itemHeight + layoutConfig.selectedRow
				* layoutConfig.dividerHeight;
		listView.setSelectionFromTop(layoutConfig.selectedPosition, distance);
		new Thread(new RecenterTask(this)).start();
	}

	@Override
	public boolean onFocusEnter(Object event) {
		boolean result;

		// An empty list refuses focus by returning false.
		if (context2 > 0) {
			adapter.setFocusState(0);
			// Descendants are unblocked only while the list is focused, and onFocusLeave blocks
			// them again.
			setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			listView.requestFocus();
			hintView.setState(0);
			if (focusMode == 1) {
				onPageChanged(1);
			}
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean onFocusLeave(Object event) {
		adapter.setFocusState(1);
		lastFocusedView = focusedView;
		// The event's string form must be an integer, or parseInt throws NumberFormatException.
		int direction = Integer.parseInt(event.toString());
		hintView.setState(direction);

		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if (focusMode == 1) {
			onPageChanged(0);
		}
		return false;
	}

	public Object getFocusPoint() {
		int x = layoutConfig.marginLeft;
		int y = layoutConfig.marginTop;

		// firstLayout is non-null only when arrows were bound at init. The first item then sits
		// one item height lower, below the reserved top arrow slot.
		if (firstLayout != null) {
			y += layoutConfig.itemHeight;
		}

		return new GridPoint(x, y);
	}

	public Object getCurrentPoint() {
		return new GridPoint(keyListener, focusedView);
	}
}
