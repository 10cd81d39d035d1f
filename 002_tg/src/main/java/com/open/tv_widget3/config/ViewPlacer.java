package com.open.tv_widget3.config;

import android.app.Activity;
import android.content.Context;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;

/**
 * 视图放置器
 * 管理视图的位置、大小和偏移
 * 支持屏幕缩放计算
 */
public class ViewPlacer {
	
	/**
	 * Y坐标位置
	 */
	public int y = 0;
	
	/**
	 * 额外Y偏移
	 */
	public int extraY = 0;
	
	/**
	 * X坐标位置
	 */
	public int x = 0;
	
	/**
	 * 宽度
	 */
	public int width = 0;
	
	/**
	 * 高度
	 */
	public int height = 0;
	
	/**
	 * 额外X偏移
	 */
	public int extraX = 0;
	
	/**
	 * 关联的视口框架
	 */
	public BaseTVPagerViewFrame frame = null;
	
	/**
	 * 是否需要屏幕缩放
	 */
	public boolean needsScaling = true;
	
	/**
	 * 关联的Activity
	 */
	private Activity activity = null;

	/**
	 * 创建视图放置器
	 * 
	 * @param context Context上下文
	 * @param frame 关联的视口框架
	 */
	public ViewPlacer(Context context, BaseTVPagerViewFrame frame) {
		// Throws ClassCastException if context is not an Activity. Scaling in setBounds depends on
		// it.
		activity = (Activity) context;
		this.frame = frame;
	}
	
	/**
	 * 设置位置和尺寸
	 * 
	 * @param x X坐标
	 * @param y Y坐标
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setBounds(int x, int y, int width, int height) {
		// Only the first call scales. Later calls must pass values that are already in screen
		// pixels.
		if(needsScaling) {
			ScreenScaler scaler = ScreenScaler.getInstance(activity);
			
			this.y = scaler.scaleHeight(y);
			this.x = scaler.scaleWidth(x);
			this.width = scaler.scaleWidth(width);
			this.height = scaler.scaleHeight(height);
			
			needsScaling = false;
		}
		else {
			this.y = y;
			this.x = x;
			this.width = width;
			this.height = height;
		}
	}
	
	/**
	 * 设置偏移
	 * 
	 * @param offsetX X偏移
	 * @param offsetY Y偏移
	 */
	public void setOffset(int offsetX, int offsetY) {
		// Offsets are never scaled, so pass them in screen pixels.
		this.extraX = offsetX;
		this.extraY = offsetY;
	}
}
