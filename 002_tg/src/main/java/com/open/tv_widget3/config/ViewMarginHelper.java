package com.open.tv_widget3.config;

import android.app.Activity;
import android.content.Context;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;

/**
 * 视图边距辅助
 * 管理视图的位置、大小和间距
 * 支持自动屏幕缩放
 */
public class ViewMarginHelper {
	
	/**
	 * 关联的视口框架
	 */
	public BaseTVPagerViewFrame frame = null;
	
	/**
	 * X坐标位置
	 */
	public int posX = 0;
	
	/**
	 * Y坐标位置
	 */
	public int posY = 0;
	
	/**
	 * 项目宽度
	 */
	public int itemWidth = 0;
	
	/**
	 * 项目高度
	 */
	public int itemHeight = 0;
	
	/**
	 * 水平间距
	 */
	public int spacingX = 0;
	
	/**
	 * 垂直间距
	 */
	public int spacingY = 0;
	
	/**
	 * 额外X偏移
	 */
	public int extraX = 0;
	
	/**
	 * 额外Y偏移
	 */
	public int extraY = 0;
	
	/**
	 * 起始X坐标
	 */
	public int startX = 0;
	
	/**
	 * 起始Y坐标
	 */
	public int startY = 0;
	
	/**
	 * 结束X坐标
	 */
	public int endX = 0;
	
	/**
	 * 结束Y坐标
	 */
	public int endY = 0;
	
	/**
	 * 是否需要屏幕缩放
	 */
	public boolean needsScaling = true;
	
	/**
	 * 关联的Activity
	 */
	private Activity activity = null;

	/**
	 * 创建视图边距辅助
	 * 
	 * @param context Context上下文
	 * @param frame 关联的视口框架
	 */
	public ViewMarginHelper(Context context, BaseTVPagerViewFrame frame) {
		this.needsScaling = true;
		// Throws ClassCastException if context is not an Activity. ScreenScaler needs an Activity
		// for display metrics.
		activity = (Activity) context;
		this.frame = frame;
	}
	
	/**
	 * 创建视图边距辅助（无框架版本）
	 * 
	 * @param context Context上下文
	 */
	public ViewMarginHelper(Context context) {
		this(context, null);
	}
	
	/**
	 * 设置位置和尺寸
	 * 
	 * @param x X坐标
	 * @param y Y坐标
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setPosition(int x, int y, int width, int height) {
		// Always scales, and resets both spacings to 0.
		setPositionScaled(true, x, y, width, height, 0, 0);
	}
	
	/**
	 * 设置位置、尺寸和间距
	 * 
	 * @param scaled 是否需要缩放
	 * @param x X坐标
	 * @param y Y坐标
	 * @param width 宽度
	 * @param height 高度
	 * @param spacingX X间距
	 * @param spacingY Y间距
	 */
	public void setPositionScaled(boolean scaled, int x, int y, int width, int height,
		int spacingX, int spacingY) {
		
		// Scaling is chosen by the flag on every call and does not latch after the first use,
		// unlike the other config classes.
		if(scaled) {
			ScreenScaler scaler = ScreenScaler.getInstance(activity);
			
			this.posY = scaler.scaleHeight(y);
			this.posX = scaler.scaleWidth(x);
			this.itemWidth = scaler.scaleWidth(width);
			this.itemHeight = scaler.scaleHeight(height);
			this.spacingX = scaler.scaleWidth(spacingX);
			this.spacingY = scaler.scaleHeight(spacingY);
		}
		else {
			this.posY = y;
			this.posX = x;
			this.itemWidth = width;
			this.itemHeight = height;
			this.spacingX = spacingX;
			this.spacingY = spacingY;
		}
	}
	
	/**
	 * 设置坐标范围
	 * 
	 * @param startX 起始X坐标
	 * @param startY 起始Y坐标
	 * @param endX 结束X坐标
	 * @param endY 结束Y坐标
	 */
	public void setRange(int startX, int startY, int endX, int endY) {
		// Always scales both corners. On a 3840x2160 screen the factors are 2.0, so (100, 50)
		// becomes (200, 100).
		setRangeScaled(true, startX, startY, endX, endY);
	}
	
	/**
	 * 设置坐标范围（可选缩放）
	 * 
	 * @param scaled 是否需要缩放
	 * @param startX 起始X坐标
	 * @param startY 起始Y坐标
	 * @param endX 结束X坐标
	 * @param endY 结束Y坐标
	 */
	public void setRangeScaled(boolean scaled, int startX, int startY, int endX, int endY) {
		if(scaled) {
			ScreenScaler scaler = ScreenScaler.getInstance(activity);
			
			this.startY = scaler.scaleHeight(startY);
			this.startX = scaler.scaleWidth(startX);
			this.endY = scaler.scaleHeight(endY);
			this.endX = scaler.scaleWidth(endX);
		}
		else {
			this.startY = startY;
			this.startX = startX;
			this.endY = endY;
			this.endX = endX;
		}
	}
	
	/**
	 * 缩放宽度值
	 * 
	 * @param width 原始宽度
	 * @return 缩放后的宽度
	 */
	public int scaleWidth(int width) {
		// Always scales through the shared ScreenScaler, whatever needsScaling holds.
		ScreenScaler scaler = ScreenScaler.getInstance(activity);
		return scaler.scaleWidth(width);
	}
	
	/**
	 * 缩放高度值
	 * 
	 * @param height 原始高度
	 * @return 缩放后的高度
	 */
	public int scaleHeight(int height) {
		ScreenScaler scaler = ScreenScaler.getInstance(activity);
		return scaler.scaleHeight(height);
	}
}
