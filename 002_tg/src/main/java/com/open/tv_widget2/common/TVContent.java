package com.open.tv_widget2.common;

import android.view.View;
import android.view.ViewParent;

/**
 * A remote-control content that a TVScrolledView hosts: it is given its config and adapter,
 * lays itself out, and takes or hands on the focus of its selected item.
 */
public interface TVContent {
	View getContentView();

	void applyLayout(ViewParent parentView);

	void bindAdapter(Object adapter);

	void bindConfig(Object config);

	int getItemCount();

	boolean focusSelected(Object param);

	boolean scrollSelected(Object param);
}
