/*
 * A transparent RelativeLayout that hosts one TVContent view, places itself by margins, and
 * forwards item count, focus and scroll requests to that content.
 */
package com.open.tv_widget2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.open.tv_widget2.common.TVContent;

public class TVScrolledView extends RelativeLayout{
	private Context context = null;
	private TVContent content = null;

	public TVScrolledView(Context context){
		this(context, null);
	}

	public TVScrolledView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public TVScrolledView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		
		//transparent background for the scrolled view.
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void addContent(View contentView, int x, int y, int width, int height, Object contentAdapter, Object config){
		// With a zero or negative width or height, the view keeps its current layout params;
		// otherwise x and y become the left and top margins of FrameLayout params.
		if(width > 0 && height > 0){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
			lp.setMargins(x, y, 0, 0);
			this.setLayoutParams(lp);
		}
		
		//bind content and apply layout style.
		content = (TVContent)contentView;
		content.bindConfig(config);
		content.bindAdapter(contentAdapter);
		content.applyLayout(getParent());
		
		this.addView(contentView);
	}
	
	public void setScrollOffset(int offset){
	}
	
	/**
	 * These delegates need addContent to have run first, since content is null until then.
	 */
	public View getContentView(){
		return content.getContentView();
	}
	
	public int getItemCount(){
		return content.getItemCount();
	}
	
	public boolean focusContent(Object focusParam){
		return content.focusSelected(focusParam);
	}
	
	public boolean scrollContent(Object scrollParam){
		return content.scrollSelected(scrollParam);
	}
}
