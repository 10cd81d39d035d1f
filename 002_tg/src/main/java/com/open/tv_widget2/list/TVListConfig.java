package com.open.tv_widget2.list;

import android.view.ViewGroup;

/**
 * Layout of a TVListView: rowCount rows of itemHeight with dividerHeight between them, in a
 * list of listWidth (MATCH_PARENT with -1); listHeight is computed by the list.
 */
public class TVListConfig {
	public int rowCount = 0;
	public int columnCount = 1;
	public int dividerHeight = 0;
	public int listWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	public int listHeight = 0;
	public int itemHeight = 0;
	/** Selector drawable of the list; below 0 the selector is transparent. */
	public int focusDrawable = -1;
	/** Row selected at start; -1 for none. */
	public int defaultSelection = -1;

	public void setItemLayout(int rows, int columns, int divider, int width, int itemHeight) {
		this.rowCount = rows;
		this.columnCount = columns;
		this.dividerHeight = divider;
		this.listWidth = width;
		this.itemHeight = itemHeight;
	}
}
