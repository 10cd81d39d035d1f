/*
 * Runs a small overlay window holding the cursor picture and moves it in response to direction
 * keys from a bound client. onCreate measures the display, adds the 50×50 overlay at four fifths
 * across and one quarter down, and onStartCommand makes the image visible. moveCursorByKey updates
 * cursorX and cursorY, moves the window and injects a pointer move at the same point; key 48
 * injects a tap instead. When the cursor hits an edge it scrolls the web view of HomeActivityLow
 * in low mode, or changes the focus of HomeActivity otherwise, and hides the cursor when the
 * needed activity instance is null.
 */
package tg.zhibodi.browser.mouse;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;

public class MouseService extends Service
{
	public static Context appContext = null;

	private MouseCursorLayout mouseView = null;


	private WindowManager windowManager = null;

	/**
	 * Pixel position of the overlay's top-left corner, also used as the coordinates of every
	 * injected event.
	 */
	public int cursorX = 0;
	public int cursorY = 0;
	public int screenWidth = 0;
	public int screenHeight = 0;

	/**
	 * Changed only by hideCursor and showCursor; it does not track the image visibility set
	 * through MouseCursorLayout.
	 */
	private boolean visible = true;

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Local binder: a client in the same process calls getService to reach this instance and call
	 * moveCursorByKey directly.
	 */
	public class LocalBinder extends Binder {
		public MouseService getService() {
			return MouseService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v("MouseService", "ServiceDemo onBind");
		return binder;
	}

	/**
	 * Set by onStart when the extra "homeactivitytype" equals "low" in any case; nothing here sets
	 * it back to false.
	 */
	boolean lowMode=false;

	@Override
	public void onCreate() {
		Log.v("MouseService", "ServiceDemo onCreate");

		super.onCreate();

		if(mouseView==null)
			mouseView = new MouseCursorLayout(this);

		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// 获取手机屏幕尺寸
			final Point display_size = new Point();
			final Display display = windowManager.getDefaultDisplay();
			// Display size in pixels, used for the starting position and for the edge limits in
			// moveCursorByKey.
			display.getSize(display_size);
			screenWidth = display_size.x;
			screenHeight = display_size.y;
		}
		if (layoutParams == null) {
			// 设置layoutParams
			layoutParams = new LayoutParams();
			layoutParams.type = LayoutParams.TYPE_TOAST;
			layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;  		// 不获取焦点
			layoutParams.flags |= LayoutParams.FLAG_NOT_TOUCHABLE; 		// 不接收触摸事件
			layoutParams.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			layoutParams.format = PixelFormat.TRANSPARENT;// 悬浮窗的像素点效果
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT; // 初始位置
			//initlocation
			layoutParams.x = screenWidth / 5 * 4;
			layoutParams.y = screenHeight / 4;
			cursorX = screenWidth / 5 * 4;
			cursorY = screenHeight / 4;
			layoutParams.width = 50; // 悬浮窗的宽
			layoutParams.height = 50; // 悬浮窗的高
			// The window is added at once, but the image inside stays GONE until onStartCommand.
			windowManager.addView(mouseView, layoutParams);
		}

	}
	   WindowManager.LayoutParams layoutParams = null;
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("MouseService", "ServiceDemo onStart");
		if(intent!=null){
			String homeactivitytype=intent.getStringExtra("homeactivitytype");
			if(homeactivitytype!=null&&homeactivitytype.compareToIgnoreCase("low")==0){

				lowMode=true;

			}
		}

		super.onStart(intent, startId);
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("MouseService", "ServiceDemo onStartCommand");

		mouseView.setDeviceMouseVisiablity(true);// 开启鼠标

		// The default onStartCommand calls onStart, so lowMode is read from the intent here, after
		// the cursor has been made visible.
		return super.onStartCommand(intent, flags, startId);
	}

	// ---指定鼠标的新位置---
	public void moveCursor(int xx, int yy) {
		try {
			// If the overlay was removed by hideCursor, updateViewLayout throws
			// IllegalArgumentException, which is caught so key handling goes on.
			layoutParams.x = xx;
			layoutParams.y = yy;
			windowManager.updateViewLayout(mouseView, layoutParams); // 刷新显示
			System.out.printf("cursorx=", xx);
			System.out.printf("cursory=", yy);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	int centerX;
	int centerY;
	int targetX;
	int targetY;
	Instrumentation instrumentation = new Instrumentation();

	/**
	 * key 1, 2, 3 and 4 move up, down, left and right, and 48 taps; any other value moves nothing
	 * but still repositions the window and sends a move event. The call before the switch resets
	 * HomeActivity focus to index 0, or scrolls by zero in low mode.
	 */
	public void moveCursorByKey(int key){
		if(!lowMode){
			if(HomeActivity.instance!=null){
				HomeActivity.instance.setFocusedIndex(0);
			}else{
				hideCursor();
			}
		}else{
			if(HomeActivityLow.instance!=null){
				HomeActivityLow.instance.webView.scrollBy(0,0);
			}else{
				hideCursor();
			}
		}

		// Each key press moves 15 pixels; edge records which side was hit, with -1 meaning none.
		int offset = 15;// 鼠标移动距离 单位像素
		int edge=-1;
		switch (key) {

			case 1: // 上 up
				cursorY -= offset;// 向上移动鼠标
				// Example: from y 5 a press gives -10; the next gives -25, which is clamped to -20
				// and sets edge 1, and every later press repeats that clamp, so holding up keeps
				// scrolling.
				if (cursorY < -20){
					cursorY = -20;

					edge = 1;
				}//边界
				break;

			case 2: // 下 down
				cursorY += offset;// 向下移动鼠标
				// With height 1080, a press at 1080 gives 1095, which is past 1090, so y returns
				// to 1080 and edge 2 is set; each further press scrolls again.
				if (cursorY > screenHeight + 10){
					cursorY = screenHeight;

					edge = 2;
				}//边界
				break;

			case 3: // 左 left
				cursorX -= offset;// 向左移动鼠标
				if (cursorX < -20){
					cursorX = -20;

					edge = 3;
				}//边界
				break;

			case 4: // 右 right
				cursorX += offset;// 向右移动鼠标
				// Right is clamped at width + 20, which lets the cursor go slightly past the right
				// side.
				if (cursorX > (screenWidth + 20)){
					cursorX = screenWidth + 20;

					edge = 4;
				}//边界
				break;

			// 鼠标点击
			case 48:
				sendClick();
				break;

		}

		// A tap leaves the window where it is and sends no move event.
		if(key!=48){
			moveCursor(cursorX, cursorY);
			sendMoveEvent();
		}


		//handle scroll result
		if(!(key==48) &&edge>0){
			centerX=screenWidth / 2;
			centerY=screenHeight / 2;

			if(edge==1) {
				targetX=centerX;
				targetY = centerY-offset;

				if(lowMode){
					if(HomeActivityLow.instance!=null){
						HomeActivityLow.instance.webView.scrollBy(0,-offset);
					}else{
						hideCursor();
					}
				}else{
					if(HomeActivity.instance!=null){
						HomeActivity.instance.setFocusedIndex(2);
					}else{
						hideCursor();
					}
				}
			}
			else if(edge==2) {
				targetX=centerX;
				targetY = centerY+offset;

				if(lowMode){
					if(HomeActivityLow.instance!=null){
						HomeActivityLow.instance.webView.scrollBy(0,offset);
					}else{
						hideCursor();
					}
				}else{
					if(HomeActivity.instance!=null){
						HomeActivity.instance.setFocusedIndex(1);
					}else{
						hideCursor();
					}
				}
			}
			else if(edge==3) {
				targetY=centerY;
				targetX = centerX-offset;

				if(lowMode){
					if(HomeActivityLow.instance!=null){
						HomeActivityLow.instance.webView.scrollBy(-offset,0);
					}else{
						hideCursor();
					}
				}else{
					if(HomeActivity.instance!=null){
						HomeActivity.instance.setFocusedIndex(3);
					}else{
						hideCursor();
					}
				}
			}
			else if(edge==4) {
				targetY=centerY;
				targetX = centerX+offset;

				if(lowMode){
					if(HomeActivityLow.instance!=null){
						HomeActivityLow.instance.webView.scrollBy(offset,0);
					}else{
						hideCursor();
					}
				}else{
					if(HomeActivity.instance!=null){
						HomeActivity.instance.setFocusedIndex(4);
					}else{
						hideCursor();
					}
				}
			}



		}

	}

	/**
	 * The event is sent from a new thread because Instrumentation.sendPointerSync cannot be called
	 * on the main thread; cursorX and cursorY are read when the thread runs, not when this method
	 * is called.
	 */
	public void sendMoveEvent(){
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, cursorX, cursorY, 0));
				}
			}.start();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void sendClick() {
		// The coordinates are copied before the thread starts, so the tap lands where the cursor
		// was at the call; down and up share the same down time, forming one gesture.
		final int clickX = cursorX;
		final int clickY = cursorY;
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					System.out.println(Integer.toString(clickX) + Integer.toString(clickY));
					long downtime = SystemClock.uptimeMillis();
					try {
						instrumentation.sendPointerSync(MotionEvent.obtain(downtime, SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, clickX, clickY, 0));
						instrumentation.sendPointerSync(MotionEvent.obtain(downtime, SystemClock.uptimeMillis(),
								MotionEvent.ACTION_UP, clickX, clickY, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	// ---隐藏鼠标---
	public void hideCursor() {
		try {
			// 从窗口移除鼠标视图
			windowManager.removeView(mouseView);
			setVisible(false);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// ---显示鼠标---
	public void showCursor() {
		try {
			// visible becomes true before addView, so it stays true even when the add throws, for
			// example when the view is already attached.
			setVisible(true);
			windowManager.addView(mouseView, layoutParams);
		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private LocalBinder binder = new LocalBinder();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay so the cursor window does not outlive the service.
		hideCursor();
	}

}
