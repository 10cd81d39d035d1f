package com.open.tv_widget2.common;

/**
 * Remote-control keys of a TVListView: arrows, a confirm key (ENTER, CENTER, MENU) on the
 * selected row and a touch click on a row. The argument is null for arrows, the row index
 * otherwise. True consumes the key.
 */
public interface TVOnKeyListener {
	boolean onUp(Object sender);

	boolean onDown(Object sender);

	boolean onLeft(Object sender);

	boolean onRight(Object sender);

	boolean onItemSelected(Object sender);

	boolean onItemClick(Object sender);
}
