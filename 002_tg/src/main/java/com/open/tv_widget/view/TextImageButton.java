/*
 * A focusable compound button that inflates a background, icon and label and swaps their resources
 * between normal, focused, selected and checked looks. Resource ids and colors come from custom
 * XML attributes read once in the constructor. The checked flag decides how refreshState and
 * setFocusState restyle it.
 */
package com.open.tv_widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tg.zhibodi.browser2.R;

public class TextImageButton extends RelativeLayout {
	private int normalBgRes;
	private int focusBgRes;
	private int selectedBgRes;
	private int normalTextColor;
	private int focusTextColor;
	private int selectedTextColor;
	private int selectedImageRes;
	private int focusImageRes;
	private String text;
	public RelativeLayout background;
	private ImageView icon;
	public TextView label;
	private boolean checked = false;

	public TextImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 获取自定义控件属性-assets或者res
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ImgebtnAndText, defStyleAttr, 0);
		// Only attributes present in the XML are visited, so any field left unset stays 0 or null.
		// A 0 resource id passed to setBackgroundResource or setImageResource clears that
		// drawable.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			// The cases match index values within the styleable array; indices not listed here are
			// read by nothing in this class.
			switch (attr) {
			case 0:
				normalBgRes = a.getResourceId(attr, 0);
				break;
			case 1:
				selectedBgRes = a.getResourceId(attr, 0);
				break;
			case 2:
				focusBgRes = a.getResourceId(attr, 0);
				break;
			case 3:
				normalTextColor = a.getColor(attr, 0);
				break;
			case 4:
				selectedTextColor = a.getColor(attr, 0);
				break;
			case 5:
				focusTextColor = a.getColor(attr, 0);
				break;
			case 12:
				selectedImageRes = a.getResourceId(attr, 0);
				break;
			case 13:
				focusImageRes = a.getResourceId(attr, 0);
				break;
			case 14:
				text = a.getString(attr);
				break;
			}
		}

		a.recycle();// 一定要调用该方法
		// 装配按钮
		LayoutInflater.from(context).inflate(R.layout.cls_compoment_button,
				this, true);
		// 找寻子控件
		background = (RelativeLayout) findViewById(R.id.bg);
		icon = (ImageView) findViewById(R.id.imgview);
		label = (TextView) findViewById(R.id.textview);
		// 设置文本
		label.setText(text);
		// 图片背景可以穿透点击
		icon.setClickable(false);
		// Only background takes clicks and focus, so presses and key focus land on that child
		// rather than on the icon or label.
		label.setClickable(false);
		background.setClickable(true);
		background.setFocusable(true);

	}

	public TextImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextImageButton(Context context) {
		this(context, null);
	}

	/**
	 * 恢复按钮状态
	 */
	public void refreshState() {
		// Restores the resting look once focus leaves. A checked button keeps its selected
		// resources; an unchecked one goes back to normal but keeps whatever icon image it had.
		if (checked) {// 是否选中
			background.setBackgroundResource(selectedBgRes);
			label.setTextColor(selectedTextColor);
			icon.setImageResource(selectedImageRes);
		} else {
			background.setBackgroundResource(normalBgRes);
			label.setTextColor(normalTextColor);
		}
	}

	public void setFocusState() {
		background.setBackgroundResource(focusBgRes);
		label.setTextColor(focusTextColor);
		if (checked) {// 选中图片状态高亮
			icon.setImageResource(focusImageRes);
		}
	}

	/***
	 * 改为选中状态
	 */
	public void setCheckedState() {
		background.setBackgroundResource(focusBgRes);
		checked = true;
		icon.setVisibility(VISIBLE);
		icon.setImageResource(focusImageRes);// 选中图片状态高亮
		label.setTextColor(focusTextColor);
	}

	public void setChecked(boolean isChecked) {
		// Both branches set checked to true. The argument picks the selected look when false, or
		// the focused look through setCheckedState when true.
		if (!isChecked) {
			background.setBackgroundResource(selectedBgRes);
			checked = true;
			icon.setVisibility(VISIBLE);
			icon.setImageResource(selectedImageRes);
			label.setTextColor(selectedTextColor);
		} else {
			setCheckedState();
		}
	}

	public void setNormalState() {
		background.setBackgroundResource(normalBgRes);
		checked = false;
		icon.setVisibility(GONE);
		// Resource id 0 clears the icon's image; setCheckedState and setChecked set an image again
		// when they show the icon.
		icon.setImageResource(0);
		label.setTextColor(normalTextColor);
	}

	public void setImgResource(int resId) {
		icon.setImageResource(resId);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}

	public void setTextSize(float size) {
		label.setTextSize(size);
	}
}
