package com.open.tv_widget3.config;

import android.app.Activity;
import android.content.Context;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;

/**
 * 网格布局配置
 * 管理GridView的布局参数
 * 支持居中对齐和间距设置
 */
public class GridConfig {
	
	/**
	 * 关联的视口框架
	 */
	public BaseTVPagerViewFrame frame = null;
	
	/**
	 * 项目高度
	 */
	public int itemHeight;
	
	/**
	 * 项目宽度
	 */
	public int itemWidth;
	
	/**
	 * 水平间距
	 */
	public int horizontalSpacing;
	
	/**
	 * 内容高度
	 */
	public int contentHeight;
	
	/**
	 * 内容宽度
	 */
	public int contentWidth;
	
	/**
	 * 垂直间距
	 */
	public int verticalSpacing;
	
	/**
	 * X坐标偏移（已缩放）
	 */
	public int offsetX;
	
	/**
	 * Y坐标偏移（已缩放）
	 */
	public int offsetY;
	
	/**
	 * 是否按框架高度居中（计算Y偏移）
	 */
	public boolean centerHorizontal;
	
	/**
	 * 是否按框架宽度居中（计算X偏移）
	 */
	public boolean centerVertical;
	
	/**
	 * 列数
	 */
	public int columnCount;
	
	/**
	 * 行数
	 */
	public int rowCount;
	
	/**
	 * 是否需要屏幕缩放
	 */
	public boolean needsScaling = true;
	
	/**
	 * 关联的Activity
	 */
	private Activity activity = null;
	
	/**
	 * 焦点模式
	 */
	public int focusMode;
	
	/**
	 * 初始焦点索引
	 */
	public int focusIndex;
	
	/**
	 * 焦点偏移
	 */
	public int focusOffset;
	
	/**
	 * 创建网格配置
	 * 
	 * @param context Context上下文
	 * @param frame 关联的视口框架
	 * @param centerH 是否按框架高度居中
	 * @param centerV 是否按框架宽度居中
	 */
	public GridConfig(Context context, BaseTVPagerViewFrame frame, 
		boolean centerH, boolean centerV) {
		// 设置默认值
		focusMode = 3;
		// Throws ClassCastException if context is not an Activity. Scaling in setGrid depends on
		// it.
		activity = (Activity) context;
		this.frame = frame;
		centerHorizontal = centerH;
		centerVertical = centerV;
		verticalSpacing = 0;
		horizontalSpacing = 0;
		itemHeight = 0;
		itemWidth = 0;
		offsetY = 0;
		offsetX = 0;
		rowCount = 0;
		columnCount = 0;
	}
	
	/**
	 * 设置网格布局参数
	 * 
	 * @param columns 列数
	 * @param rows 行数
	 * @param offsetX X坐标偏移
	 * @param offsetY Y坐标偏移
	 * @param itemWidth 项目宽度
	 * @param itemHeight 项目高度
	 * @param horizontalSpacing 水平间距
	 * @param verticalSpacing 垂直间距
	 */
	public void setGrid(int columns, int rows, int offsetX, int offsetY,
		int itemWidth, int itemHeight, int horizontalSpacing, int verticalSpacing) {
		
		// Counts are stored as given. Only pixel values pass through ScreenScaler.
		this.columnCount = columns;
		this.rowCount = rows;
		
		// Only the first call scales. Later calls must pass values that are already in screen
		// pixels.
		if(needsScaling) {
			ScreenScaler scaler = ScreenScaler.getInstance(activity);
			
			// TVGridView's centering may overwrite these offsets with values computed from the
			// frame size.
			this.offsetY = scaler.scaleHeight(offsetY);
			this.offsetX = scaler.scaleWidth(offsetX);
			this.itemWidth = scaler.scaleWidth(itemWidth);
			this.itemHeight = scaler.scaleHeight(itemHeight);
			this.horizontalSpacing = scaler.scaleWidth(horizontalSpacing);
			this.verticalSpacing = scaler.scaleHeight(verticalSpacing);
			
			needsScaling = false;
		}
		else {
			this.offsetY = offsetY;
			this.offsetX = offsetX;
			this.itemWidth = itemWidth;
			this.itemHeight = itemHeight;
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}
	
	/**
	 * 设置焦点状态
	 * 
	 * @param mode 焦点模式
	 * @param index 初始焦点索引
	 * @param offset 焦点偏移
	 */
	public void setFocusState(int mode, int index, int offset) {
		// Stored as given. TVGridView.startFocusTask resets focusIndex and focusOffset to 0, so
		// values set here before setup do not survive.
		this.focusMode = mode;
		this.focusIndex = index;
		this.focusOffset = offset;
	}
}
