/*
 * Gesture callbacks for HomeActivityLow: a double tap zooms its currentWebView in, and a fling
 * keeps the default handling; both return the base class result.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.view.MotionEvent;

class LowGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
	final HomeActivityLow activity;

	private LowGestureListener(HomeActivityLow homeactivitylow) {
		this.activity = homeactivitylow;
		
	}

	public boolean onDoubleTap(MotionEvent motionevent) {
		activity.currentWebView.zoomIn();
		return super.onDoubleTap(motionevent);
	}

	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1,
			float f, float f1) {
		return super.onFling(motionevent, motionevent1, f, f1);
	}

	/**
	 * Only the activity is kept; the delegate argument just selects this package-visible entry
	 * point and is not stored.
	 */
	LowGestureListener(HomeActivityLow activity,
			HomeLowActivityDelegate homeactivitydelegate) {
		this(activity);

	}
}
