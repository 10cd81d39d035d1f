package com.open.tv_widget2.common;

/**
 * Looks of a TVListAdapter row. Colours are colour values; the *Res fields are drawable or
 * colour resource ids; -1 means unset.
 */
public class ItemStyle {
	public int normalTextColor;
	public int focusTextColor;
	public int selectedTextColor;
	public int normalBgRes;
	public int selectedBgColor;
	public int focusBgColor;
	public int focusBgRes;

	public ItemStyle(int normalTextColor, int focusTextColor, int selectedTextColor,
			int normalBgRes, int selectedBgColor, int focusBgColor, int focusBgRes) {
		this.normalTextColor = normalTextColor;
		this.focusTextColor = focusTextColor;
		this.selectedTextColor = selectedTextColor;
		this.normalBgRes = normalBgRes;
		this.selectedBgColor = selectedBgColor;
		this.focusBgColor = focusBgColor;
		this.focusBgRes = focusBgRes;
	}
}
