package com.open.tv_widget3.config;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;

/**
 * 列表布局配置
 * 管理ListView的布局参数
 * 支持居中和自动缩放
 */
public class ListConfig {
	
	/**
	 * 关联的视口框架
	 */
	public BaseTVPagerViewFrame frame = null;
	
	/**
	 * 边距
	 */
	public int padding = 0;
	
	/**
	 * Y坐标原点
	 */
	public int originY = 0;
	
	/**
	 * X坐标原点
	 */
	public int originX = 0;
	
	/**
	 * X间距
	 */
	public int spacingX = 0;
	
	/**
	 * Y间距
	 */
	public int spacingY = 0;
	
	/**
	 * 是否水平居中
	 */
	public boolean centerHorizontal = false;
	
	/**
	 * 是否垂直居中
	 */
	public boolean centerVertical = false;
	
	/**
	 * 可见性
	 */
	public int visibility = View.GONE;
	
	/**
	 * 列数
	 */
	public int columns = 3;
	
	/**
	 * 行数
	 */
	public int rows = 0;
	
	/**
	 * 项目间距
	 */
	public int spacing = 0;
	
	/**
	 * 是否需要屏幕缩放
	 */
	public boolean needsScaling = true;
	
	/**
	 * 关联的Activity
	 */
	private Activity activity = null;
	
	/**
	 * 项目数量
	 */
	public int itemCount = 0;
	
	/**
	 * 等待缩放标志
	 */
	private boolean pendingScale = true;
	
	/**
	 * 创建列表配置
	 * 
	 * @param context Context上下文
	 * @param frame 关联的视口框架
	 * @param centerH 是否水平居中
	 * @param centerV 是否垂直居中
	 */
	public ListConfig(Context context, BaseTVPagerViewFrame frame, 
		boolean centerH, boolean centerV) {
		// 设置默认值
		visibility = View.GONE;
		// Throws ClassCastException if context is not an Activity. Scaling in setScaledBounds
		// depends on it.
		activity = (Activity) context;
		this.frame = frame;
		centerHorizontal = centerH;
		centerVertical = centerV;
		padding = 0;
		spacingY = 0;
		spacingX = 0;
		originY = 0;
		originX = 0;
		columns = 3;
		rows = 0;
		spacing = 0;
	}
	
	/**
	 * 设置单元格位置
	 * 
	 * @param visibility 可见性
	 * @param originX X原点
	 * @param originY Y原点
	 * @param spacingX X间距
	 * @param spacingY Y间距
	 */
	public void setCellBounds(int visibility, int originX, int originY, 
		int spacingX, int spacingY) {
		// Delegates with padding 0.
		setScaledBounds(visibility, originX, originY, spacingX, spacingY, 0);
	}
	
	/**
	 * 设置缩放边界
	 * 
	 * @param visibility 可见性
	 * @param originX X原点
	 * @param originY Y原点
	 * @param spacingX X间距
	 * @param spacingY Y间距
	 * @param padding 边距
	 */
	public void setScaledBounds(int visibility, int originX, int originY,
		int spacingX, int spacingY, int padding) {
		
		// Visibility is stored on every call, including after the scaling latch is cleared.
		this.visibility = visibility;
		
		// Only the first call scales. Later calls must pass values that are already in screen
		// pixels.
		if(needsScaling) {
			ScreenScaler scaler = ScreenScaler.getInstance(activity);
			
			this.originY = scaler.scaleHeight(originY);
			this.originX = scaler.scaleWidth(originX);
			this.spacingX = scaler.scaleWidth(spacingX);
			this.spacingY = scaler.scaleHeight(spacingY);
			this.padding = scaler.scaleHeight(padding);
			
			needsScaling = false;
		}
		else {
			this.originY = originY;
			this.originX = originX;
			this.spacingX = spacingX;
			this.spacingY = spacingY;
			this.padding = padding;
		}
	}
	
	/**
	 * 设置网格计数
	 * 
	 * @param columns 列数
	 * @param rows 行数
	 * @param spacing 项目间距
	 */
	public void setGridCounts(int columns, int rows, int spacing) {
		// Stored unscaled. Unlike spacingX and spacingY, spacing never passes through
		// ScreenScaler.
		this.columns = columns;
		this.rows = rows;
		this.spacing = spacing;
	}
}
