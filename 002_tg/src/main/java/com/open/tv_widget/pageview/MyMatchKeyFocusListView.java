/*
 * A BaseKeyFocusListView subclass that keeps the inherited key, scroll and sizing behavior and
 * adds only a private keyFocused flag.
 */
package com.open.tv_widget.pageview;

import android.content.Context;
import android.util.AttributeSet;

public class MyMatchKeyFocusListView extends BaseKeyFocusListView {	
	private boolean keyFocused = false;
	
	public MyMatchKeyFocusListView(Context context, AttributeSet attrs, int defStyle) {		
		super(context, attrs, defStyle);
	}
	
	public MyMatchKeyFocusListView(Context context, AttributeSet attrs) {		
		this(context, attrs, 0);
	}
}
