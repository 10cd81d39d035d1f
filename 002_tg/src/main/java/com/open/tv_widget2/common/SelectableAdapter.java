package com.open.tv_widget2.common;

/**
 * Adapter whose rows show a normal, a selected and a focused look.
 */
public interface SelectableAdapter {
	int getItemCount();

	int selectItem(int index);

	int focusItem(int index);

	int highlightItem(int index);
}
