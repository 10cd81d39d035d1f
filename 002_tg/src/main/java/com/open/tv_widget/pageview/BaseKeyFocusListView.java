/*
 * A ListView base for DPAD-driven lists: it consumes all five DPAD keys so ListView's own arrow
 * navigation never runs, tracks the visible window through its own scroll callback, and can size a
 * list to a fixed number of rows.
 */
package com.open.tv_widget.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class BaseKeyFocusListView extends ListView implements
		AbsListView.OnScrollListener {
	protected Context context;
	protected int maxVisibleItems = 6;
	public int selectedPosition = -1;
	protected int lastPosition = -1;
	protected boolean scrolling = false;
	protected int pendingPosition = -1;
	protected int rowsPerPage = 2;
	public int currentPosition = -1;
	protected int childHeight;
	protected int firstVisible;
	protected int visibleCount;
	protected BaseKeyFocusListView self;

	public BaseKeyFocusListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		self = this;
		// Being its own scroll listener is what keeps firstVisible and visibleCount current; a
		// ListView holds one scroll listener, so a later setOnScrollListener call would replace
		// this one and freeze those fields.
		setOnScrollListener(this);
	}

	public BaseKeyFocusListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Center, left, right, up and down return true without reaching super, so ListView never
		// moves its selection on DPAD.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	protected void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = maxVisibleItems; i < len; i++) {
			totalHeight += childHeight;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The adapter's rows are never measured. The height is maxVisibleItems rows of childHeight
		// plus the dividers between them, so 6 rows of 80 px with 2 px dividers give 480 + 5 * 2 =
		// 490. childHeight starts at 0 and must be set first.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (maxVisibleItems - 1));
		listView.setLayoutParams(params);
	}
}
