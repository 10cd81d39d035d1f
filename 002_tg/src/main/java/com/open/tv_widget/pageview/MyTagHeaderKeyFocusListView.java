/*
 * A BaseKeyFocusListView subclass with unchanged inherited behavior that adds only a private array
 * with room for two ImageView references, both null until assigned.
 */
package com.open.tv_widget.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyTagHeaderKeyFocusListView extends BaseKeyFocusListView {	
	private ImageView []tagImages = new ImageView[2];	
	
	public MyTagHeaderKeyFocusListView(Context context, AttributeSet attrs, int defStyle) {		
		super(context, attrs, defStyle);
	}
	
	public MyTagHeaderKeyFocusListView(Context context, AttributeSet attrs) {		
		this(context, attrs, 0);
	}
}
