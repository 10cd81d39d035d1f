package com.open.tv_widget3.config;

import android.app.Activity;
import android.content.Context;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;

/**
 * 布局定位器
 * 管理视图的位置和偏移
 * 支持自动屏幕缩放
 */
public class LayoutPositioner {
	
	/**
	 * Y坐标位置
	 */
	public int y = 0;
	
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
	 * X坐标偏移
	 */
	public int offsetX = 0;
	
	/**
	 * Y坐标偏移
	 */
	public int offsetY = 0;
	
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
	 * 创建布局定位器
	 * 
	 * @param context Context上下文
	 * @param frame 关联的视口框架
	 */
	public LayoutPositioner(Context context, BaseTVPagerViewFrame frame) {
		this.needsScaling = true;
		// Throws ClassCastException if context is not an Activity. ScreenScaler needs an Activity
		// to read display metrics.
		activity = (Activity) context;
		this.frame = frame;
	}
	
	/**
	 * 创建全屏布局定位器
	 * 
	 * @param context Context上下文
	 * @return 新的布局定位器实例
	 */
	public static LayoutPositioner createFullScreen(Context context) {
		LayoutPositioner lp = new LayoutPositioner(context, null);
		// The 1920x1080 reference size scales to the full measured screen size.
		lp.setBounds(0, 0, 1920, 1080);
		return lp;
	}
	
	/**
	 * 设置定位边界
	 * 
	 * @param x X坐标
	 * @param y Y坐标
	 * @param w 宽度
	 * @param h 高度
	 */
	public void setBounds(int x, int y, int w, int h) {
		this.setBoundsWithOffset(x, y, w, h, 0, 0);
	}
	
	/**
	 * 设置定位边界和偏移
	 * 
	 * @param x X坐标
	 * @param y Y坐标
	 * @param w 宽度
	 * @param h 高度
	 * @param dx X偏移
	 * @param dy Y偏移
	 */
	public void setBoundsWithOffset(int x, int y, int w, int h, int dx, int dy) {
		// Scaling happens only on the first call, because needsScaling is cleared afterwards.
		// Later calls must pass values that are already in screen pixels.
		if(needsScaling) {
			ScreenScaler scaler = ScreenScaler.getInstance(activity);
			
			this.y = scaler.scaleHeight(y);
			this.x = scaler.scaleWidth(x);
			this.width = scaler.scaleWidth(w);
			this.height = scaler.scaleHeight(h);
			this.offsetX = scaler.scaleWidth(dx);
			this.offsetY = scaler.scaleHeight(dy);
			
			needsScaling = false;
		}
		else {
			this.y = y;
			this.x = x;
			this.width = w;
			this.height = h;
			this.offsetX = dx;
			this.offsetY = dy;
		}
	}
}
