package com.open.tv_widget3.baseinterface;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Focus overlay that a list or grid slides over its focused cell. The adapter fills it with a
 * copy of the cell and installs an EdgeChecker; the widget reports focus events to it by code:
 * 0 focus landed (shown, isAtStart), 1 isInFirstRow, 2 left keeping the mark (isInLastRow),
 * 3 left without a mark (hidden, isInFirstColumn).
 */
public class FocusIndicator extends FrameLayout {
	public static final int FOCUS_LANDED = 0;
	public static final int FIRST_ROW = 1;
	public static final int LEFT_MARKED = 2;
	public static final int LEFT_UNMARKED = 3;

	private EdgeChecker edgeChecker = null;
	private SimpleDraweeView imageView = null;
	private float clickScaleX = 1f;
	private float clickScaleY = 1f;
	private long clickEndTime = 0;

	public FocusIndicator(Context context) {
		this(context, null);
	}

	public FocusIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	/**
	 * Replaces the content with the given layout and returns the inflated view.
	 */
	public View setContentLayout(int layoutId) {
		removeAllViews();
		imageView = null;
		View content = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addView(content);
		return content;
	}

	/**
	 * Style 0: the content is one image filling the overlay.
	 */
	public void setStyle(int style) {
		removeAllViews();
		imageView = new SimpleDraweeView(getContext());
		addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SimpleDraweeView getImageView() {
		if (imageView == null) {
			setStyle(0);
		}
		return imageView;
	}

	/**
	 * Places the overlay at (x, y) in its parent with the given size.
	 */
	public void moveTo(int x, int y, int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		FrameLayout.LayoutParams lp = params instanceof FrameLayout.LayoutParams
				? (FrameLayout.LayoutParams) params : new FrameLayout.LayoutParams(width, height);
		lp.width = width;
		lp.height = height;
		lp.setMargins(x, y, 0, 0);
		setLayoutParams(lp);
	}

	public void setEdgeChecker(EdgeChecker checker) {
		edgeChecker = checker;
	}

	/**
	 * Reports a focus event (see the codes above) to the installed EdgeChecker.
	 */
	public boolean refresh(int code) {
		if (code == FOCUS_LANDED) {
			setVisibility(VISIBLE);
		} else if (code == LEFT_UNMARKED) {
			setVisibility(INVISIBLE);
		}
		if (edgeChecker == null) {
			return false;
		}
		switch (code) {
		case FOCUS_LANDED:
			return edgeChecker.isAtStart();
		case FIRST_ROW:
			return edgeChecker.isInFirstRow();
		case LEFT_MARKED:
			return edgeChecker.isInLastRow();
		case LEFT_UNMARKED:
			return edgeChecker.isInFirstColumn();
		default:
			return false;
		}
	}

	/**
	 * A short press effect: the overlay shrinks a little and springs back.
	 */
	public void playClickEffect(int style) {
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		if (SystemClock.uptimeMillis() < clickEndTime) {
			scaleX = clickScaleX;
			scaleY = clickScaleY;
		}
		clickScaleX = scaleX;
		clickScaleY = scaleY;
		clickEndTime = SystemClock.uptimeMillis() + 150;
		setScaleX(scaleX * 0.92f);
		setScaleY(scaleY * 0.92f);
		animate().scaleX(scaleX).scaleY(scaleY).setDuration(150).start();
	}
}
