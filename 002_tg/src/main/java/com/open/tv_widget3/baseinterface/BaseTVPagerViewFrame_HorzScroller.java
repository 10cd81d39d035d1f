package com.open.tv_widget3.baseinterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.open.tv_widget3.config.LayoutPositioner;

/**
 * Frame that slides between a list beside it and its own content. On the list its content is
 * shifted right by the positioner's offsetX, uncovering the list; on the content it covers it.
 * Keys switch sides through scrollToContent/scrollToList; a touch on the other side switches
 * too and is reported to the FocusSwitchListener.
 */
public class BaseTVPagerViewFrame_HorzScroller extends BaseTVPagerViewFrame {

	public interface FocusSwitchListener {
		void onEnterContent();

		void onReturnToList();
	}

	private static final int SLIDE_DURATION = 250;

	private Scroller scroller = null;
	private FocusSwitchListener focusSwitchListener = null;
	private boolean slideEnabled = true;
	private boolean onContent = false;

	public BaseTVPagerViewFrame_HorzScroller(Context context) {
		this(context, null, 0);
	}

	public BaseTVPagerViewFrame_HorzScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseTVPagerViewFrame_HorzScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	/**
	 * @param lp the content's region inside the frame; offsetX is the slide distance
	 * @param slideEnabled false keeps the content in place
	 * @param startOnContent true starts with the content covering the list
	 */
	public void setup(LayoutPositioner lp, boolean slideEnabled, boolean startOnContent) {
		positioner = lp;
		this.slideEnabled = slideEnabled;
		onContent = startOnContent;
		scroller.forceFinished(true);
		scrollTo(targetX(), 0);
	}

	public void setFocusSwitchListener(FocusSwitchListener listener) {
		focusSwitchListener = listener;
	}

	public boolean isOnContent() {
		return onContent;
	}

	/**
	 * Slides onto the content. False while a slide is still running.
	 */
	public boolean scrollToContent() {
		return slideTo(true);
	}

	/**
	 * Slides back to the list. False while a slide is still running.
	 */
	public boolean scrollToList() {
		return slideTo(false);
	}

	private int targetX() {
		if (onContent || !slideEnabled || positioner == null) {
			return 0;
		}
		return -positioner.offsetX;
	}

	private boolean slideTo(boolean content) {
		if (!scroller.isFinished()) {
			return false;
		}
		onContent = content;
		int dx = targetX() - getScrollX();
		if (dx != 0) {
			scroller.startScroll(getScrollX(), 0, dx, 0, SLIDE_DURATION);
			postOnAnimation(scrollStep);
		}
		return true;
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && focusSwitchListener != null
				&& slideEnabled && positioner != null) {
			boolean onListSide = event.getX() < positioner.x + positioner.offsetX;
			if (onContent && onListSide) {
				if (scrollToList()) {
					focusSwitchListener.onReturnToList();
				}
			} else if (!onContent && !onListSide) {
				if (scrollToContent()) {
					focusSwitchListener.onEnterContent();
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
