/*
 * Gesture callbacks for HomeActivity: a double tap zooms its webView in, and a fling keeps the
 * default handling; both return the base class result.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.view.MotionEvent;

class HomeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
	final HomeActivity activity;
	
	private HomeGestureListener(HomeActivity homeactivity) {
		activity = homeactivity;
		
	}

	public boolean onDoubleTap(MotionEvent motionevent) {
		activity.webView.zoomIn();

		return super.onDoubleTap(motionevent);
	}

	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1,
			float f, float f1) {
	
		return super.onFling(motionevent, motionevent1, f, f1);
	}

	/**
	 * The delegate argument is not stored; this constructor only forwards to the private one.
	 */
	HomeGestureListener(HomeActivity activity,
			HomeActivityDelegate homeactivitydelegate) {
		this(activity);

	}
}
