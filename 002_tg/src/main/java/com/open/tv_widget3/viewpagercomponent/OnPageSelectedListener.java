package com.open.tv_widget3.viewpagercomponent;

/**
 * Told the index of each page the pager shows.
 */
public interface OnPageSelectedListener {
	void onPageSelected(Object position);
}
