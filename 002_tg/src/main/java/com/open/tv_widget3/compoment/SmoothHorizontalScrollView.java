/*
 * Horizontal scroll view that keeps a margin of fadingEdge pixels between a focused child and the
 * viewport edges when scrolling that child into view. It also sends focus arriving from outside to
 * the nearest child in the left or right direction. The margin is read from the SoomthScrollBar
 * styleable and defaults to 67. HorizontalScrollView's own focus and rectangle requests reach
 * computeScrollDeltaToGetChildRectOnScreen, which applies the margin.
 */
package com.open.tv_widget3.compoment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.widget.HorizontalScrollView;

import tg.zhibodi.browser2.R;

/** 
 * 带边缘留白的平滑横向滚动视图
 */
public class SmoothHorizontalScrollView extends HorizontalScrollView {
	final String TAG = "SmoothHorizontalScrollView";
	public SmoothHorizontalScrollView(Context context) {
		// Only this single-argument constructor enables the drawing cache; the constructors used
		// by XML inflation chain straight to the three-argument one and skip it.
		this(context, null, 0);
		this.setDrawingCacheEnabled(true);// 保存滚动条的图像
	}

	public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	int fadingEdge = 67;
	public SmoothHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SoomthScrollBar, defStyle, 0);

		// Walks only the attributes actually present; index 0 of the styleable array is taken as
		// the margin in pixels, and any other index is ignored.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				fadingEdge = a.getDimensionPixelSize(attr, 67);
				break;

			default:
				break;
			}
		}
		// The TypedArray must be recycled after reading, and nothing may read from it afterwards.
		a.recycle();
	}
	
	/**
	 * 计算在屏幕上获得孩子Rect所需滚动的距离。 
	 * 
	 * 参数: rectangle-相对于此视图的矩形。 
	 * 返回: 滚动量
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		if (getChildCount() == 0)
			return 0;
		int width = getWidth();
		int screenLeft = getScrollX(); //屏幕左侧位置，与最左侧的距离
		int screenRight = screenLeft + width; //屏幕右侧位置，与最左侧的距离
		// The margin is applied only on a side where the rect is not already at the content edge,
		// so the first and last children can still sit flush against the viewport.
		if (rect.left > 0)
			screenLeft += fadingEdge;

		if (rect.right < getChildAt(0).getWidth())
			screenRight -= fadingEdge;

		//子控件右侧大于屏幕右侧,子控件左侧也大于屏幕左侧
		if (rect.right > screenRight && rect.left > screenLeft) {
			//说明从左滚动到右
			int scrollDelta;
			// Example: width 1000, scrollX 0, margin 67 and content 3000 give a visible band of
			// 67..933. A rect at 900..1100 then needs delta 1100-933=167, capped by content right
			// minus 933. A rect wider than the viewport is aligned by its left edge instead.
			if (rect.width() > width)
				scrollDelta = rect.left - screenLeft; 
			else
				scrollDelta = rect.right - screenRight;

			//取最小，不滚过头
			return Math.min(scrollDelta, getChildAt(0).getRight()
					- screenRight);
		}
		else if (rect.left < screenLeft && rect.right < screenRight) {
			//说明从右滚动到左
			int scrollDelta;
			// Example: scrollX 500 and margin 67 give screenLeft 567, so a rect at 100..300 gives
			// delta -(567-100)=-467. Taking the max with -scrollX stops the view from scrolling
			// past 0.
			if (rect.width() > width)
				scrollDelta = -(screenRight - rect.right);
			else
				scrollDelta = -(screenLeft - rect.left);

			//取最大
			return Math.max(scrollDelta, -getScrollX());
		
		} else
			return 0;
	}
	
	/**
	 * Returns the current horizontal scroll offset in pixels.
	 */
	public int GetScrollWidth() {
		return getScrollX();
	}
	
	/**
	 * direction: 搜索方向
	 * previouslyFocusedRect: 上一个焦点视图的边界，可为null
	 * return: 是否有子控件获得了焦点
	 */
    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {

        // With no previous rect, visible children are tried in order and the first one that
        // accepts focus wins. Any direction with the FOCUS_FORWARD bit set, which includes right
        // and down, goes front to back; all others go back to front.
        if (previouslyFocusedRect == null) {
            final int count = getChildCount();
            int index;
            final int increment;
            final int end;

            if ((direction & FOCUS_FORWARD) != 0) {
                index = 0;
                increment = 1;
                end = count;
            } else {
                index = count - 1;
                increment = -1;
                end = -1;
            }

            for (int i = index; i != end; i += increment) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    if (child.requestFocus(direction, previouslyFocusedRect)) {
                        return true;
                    }
                }
            }
            return false;
        }

        // 将前后方向转换为左右方向，再查找相邻的控件
        final int directionz;
        // FocusFinder cannot search geometrically for forward or backward, so those are mapped to
        // right and left before searching from the previous rect.
        if (direction == View.FOCUS_FORWARD) {
            directionz = View.FOCUS_RIGHT;
        }
        else if (direction == View.FOCUS_BACKWARD) {
            directionz = View.FOCUS_LEFT;
        }
        else {
            directionz = direction;
        }

        View nextFocus = FocusFinder.getInstance().findNextFocusFromRect(this,
                previouslyFocusedRect, directionz);

        // With no neighbour in that direction, focus stays outside this view.
        if (nextFocus == null) {
            return false;
        }

        // 让相邻的控件获得焦点
        return nextFocus.requestFocus(directionz, previouslyFocusedRect);
    }
}
