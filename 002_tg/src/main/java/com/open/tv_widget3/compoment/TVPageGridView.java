/*
 * Shows one GridView page per adapter, stacked vertically inside this container, and moves between
 * pages by animating its own vertical scroll with a Scroller, driven either by touch flings or by
 * D-pad moves past a page edge. bindData must run first: it sizes the view from the GridConfig,
 * builds the pages and their listeners, adds a FocusIndicator to the config's frame, and polls
 * until the first grid has a child to focus. The grid listeners, the three handlers, handleFocus
 * and releaseFocusTo share currentPage, focusedPosition, focusBlocked and skipNextFocus to decide
 * when the indicator is refreshed or hidden. After release() the view must not be scrolled or
 * touched, because the scroller and handlers are null.
 */
package com.open.tv_widget3.compoment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Method;
import java.util.ArrayList;

import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.util.KeyGate;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.FocusIndicator;
import com.open.tv_widget3.baseinterface.ItemActionHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.GridConfig;

import tg.zhibodi.browser2.R;

public class TVPageGridView extends ViewGroup implements FocusHandler{

	private Context context = null;
	/**
	 * Number of adapters passed to bindData, and so the number of grid pages.
	 */
	private int pageCount = 0;
	private Scroller scroller = null;
	/**
	 * Obtained on the first touch event and recycled on ACTION_UP.
	 */
	private VelocityTracker velocityTracker;
	private static final int TOUCH_STATE_REST = 0; // 静止状态
	private static final int TOUCH_STATE_SCROLLING = 1; // 滑动状态
	/**
	 * Set by onInterceptTouchEvent; any state other than rest makes it take the gesture away from
	 * the child grids.
	 */
	private int touchState = TOUCH_STATE_REST;
	private float touchDownY;
	private float touchDownX;
	/**
	 * Distance in pixels that a vertical drag must exceed before it counts as a page scroll.
	 */
	private int touchSlop;
	/**
	 * Together with clickEnabled, must be false for item clicks to reach the key listener.
	 */
	private boolean inputLocked = false;
	public boolean clickEnabled = true;
	/**
	 * Index of the page in view; the resting scroll offset is currentPage times the view height.
	 */
	private int currentPage = 0;

	public FocusIndicator pageIndicator = null;	
	private View focusedView = null;	
	/**
	 * Index inside the current page that is selected when focus returns through handleFocus or
	 * after a page change.
	 */
	private int focusedPosition = 0;

	protected ArrayList<GridPage> gridPages = null;
	public ArrayList<TVBaseAdapter> adapters = null;
	private GridConfig gridConfig = null;
	private TVKeyListener keyListener = null;
	private ItemActionHandler extraListener = null;	
	/**
	 * True while no grid holds focus; it suppresses selection tracking and keeps the indicator
	 * hidden after a scroll ends.
	 */
	private boolean focusBlocked = true;
	/**
	 * When set, the next delayHandler message is dropped once instead of refreshing the indicator.
	 */
	private boolean skipNextFocus = false;
	
	/**
	 * False from the start of a page animation until uiHandler receives message 1 after the
	 * animation's duration.
	 */
	public boolean scrollReady = true;		
	
    /**
     * Message 1 is posted by scrollToPage with a delay equal to the animation duration.
     */
    Handler uiHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
            	if(pageIndicator != null && !focusBlocked){
            		pageIndicator.setVisibility(View.VISIBLE);
            	}
            	scrollReady = true;
                break;  
            default:  
                break;  
            }  
        }  
    };
    
    /**
     * Receives message 0 from ScreenCheckTask once the first grid has a child; in focus mode 0 it
     * reopens descendant focus before requesting it, since createGridPages blocked it.
     */
    Handler focusHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	if(gridConfig.focusMode == 0){
        		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        		gridPages.get(gridConfig.focusIndex).gridView.requestFocus();
        	}
        	pageIndicator.refresh(gridConfig.focusMode);
        }  
    };
    
	/**
	 * Runs on the UI thread 100 ms after a grid gains focus; msg.what carries the page index from
	 * FocusDelayTask.
	 */
	Handler delayHandler = new Handler() {
		public void handleMessage(Message msg) {	
			int index = msg.what;			
			// Nothing to refresh once release has run.
			if (gridConfig == null || gridPages == null || pageIndicator == null) {
				return;
			}
			if (skipNextFocus) {
				skipNextFocus = false;
				return;
			}
			
			// Records the child at focusedPosition on the current page as focusedView before the
			// indicator redraws around it.
			if(gridConfig.focusMode == 0){
				focusedView = gridPages.get(currentPage).gridView.getChildAt(focusedPosition);
				pageIndicator.refresh(0);
			}else{
				focusedView = gridPages.get(currentPage).gridView.getChildAt(focusedPosition);
				pageIndicator.refresh(0);					
			}              
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TVPageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		this.context = context;
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();				
		setFocusable(false);
	}
		
	public TVPageGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TVPageGridView(Context context) {
		this(context, null);
	}
	
	/**
	 * Detaches every grid listener, empties each adapter and drops all references, including
	 * scroller and handlers, so scrolling, touching or startFocusPolling afterwards would
	 * dereference null.
	 */
	public void release(){
		this.scroller = null;		
				
		if(this.gridPages != null){
			for(int i=0; i<this.gridPages.size(); i++){
				GridView grid = this.gridPages.get(i).gridView;
				grid.setOnItemSelectedListener(null);
				grid.setOnFocusChangeListener(null);
				grid.setOnKeyListener(null);
				grid.setOnItemClickListener(null);
			}
			this.gridPages.clear();
			this.gridPages = null;
		}
		
		if(this.adapters != null){
			for(int i=0; i<this.adapters.size(); i++){
				(this.adapters.get(i)).clearItems();
			}
			this.adapters.clear();
			this.adapters = null;
		}
		
		this.pageIndicator = null;				
		this.focusedView = null;		
		this.keyListener = null;
		this.extraListener = null;
		this.gridConfig = null;
		this.focusHandler = null;
		this.uiHandler = null;		
	}

	/**
	 * Places visible children top to bottom at x 0 at their measured sizes; with pages of equal
	 * height, page i starts at i times that height, which is what the scroll math assumes.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int childLeft = 0;
		int childTop = 0;
		int childCount = getChildCount();
		Log.e("fad", ""+childCount);
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				final int childHeight = childView.getMeasuredHeight();
				childView.layout(childLeft, childTop, 
						childLeft + childWidth, childTop + childHeight);
				childTop += childHeight;
			}
		}
	}

	/**
	 * Each child gets this view's own specs, so every page is as tall as the view; the scroll is
	 * then reapplied so a size change keeps currentPage in view, for example height 600 and page 2
	 * give scrollY 1200.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
		}

		// 遍历所有子视图
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		scrollTo(0, currentPage * height);
	}
	
	@SuppressWarnings("unused")
	private void setToScreen(int whichScreen) {
		currentPage = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(0, currentPage * getHeight());
	}

	/**
	 * Rounds to the closest page: with height 600 and scrollY 1000, (1000 + 300) / 600 gives page
	 * 2.
	 */
	private void snapToNearestPage() {
		int screenHeight = getHeight();
		int destScreen = (getScrollY() + screenHeight / 2) / screenHeight;
		scrollToPage(destScreen);
	}

	/**
	 * Clamps the target to the existing pages; the duration in ms equals the pixel distance, so a
	 * 600 px page move animates for 600 ms. currentPage changes at once, before the animation
	 * ends, so code after this call already addresses the new page.
	 */
	private void scrollToPage(int whichScreen) {
		int dest = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		Log.e("whichScreen", dest+"");
		if (getScrollY() != (dest * getHeight())) {
			final int delta = dest * getHeight() - getScrollY();			
			if(pageIndicator != null){
				pageIndicator.setVisibility(View.INVISIBLE);
				scrollReady = false;
    		}
			int during = Math.abs(delta);
			scroller.startScroll(0, getScrollY(), 0, delta, during);			
			uiHandler.sendEmptyMessageDelayed(1, during);
			
			currentPage = dest;
			invalidate(); 						
		}		
	}

	/**
	 * Called during drawing; each frame applies the Scroller's position and schedules another
	 * frame until the animation is finished.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			touchDownY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up, which raises scrollY toward later pages.
			int dY = (int) (touchDownY - y);
			touchDownY = y;
			scrollBy(0, dY);
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity is in pixels per second; above 600 downward goes to the previous page,
			// below -600 to the next, and extraListener gets action 1 only for these fling page
			// changes.
			velocityTracker.computeCurrentVelocity(1000);
			int initialVelocity = (int) (velocityTracker.getYVelocity());
			if (initialVelocity > 600 && currentPage > 0) {
				scrollToPage(currentPage - 1);
				if (extraListener != null) {
					extraListener.handleAction(1, null);
				}
			} else if (initialVelocity < -600
					&& currentPage < getChildCount() - 1) {
				scrollToPage(currentPage + 1);
				if (extraListener != null) {
					extraListener.handleAction(1, null);
				}
			} else {
				snapToNearestPage();
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (touchState != TOUCH_STATE_REST)) {
			return true;
		}

		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int yDiff = (int) Math.abs(touchDownY - y);
			if (yDiff > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;				
			}
			break;

		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			touchState = scroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_REST;
			break;
		}
		return touchState != TOUCH_STATE_REST;
	}

	/**
	 * Tracks the selected index and item count of one page; the edge tests use
	 * gridConfig.columnCount.
	 */
	class GridPage {
		public int selectedIndex;
		public GridView gridView;
		public int itemCount;

		public GridPage(GridView view, int selected, int count) {
			selectedIndex = selected;
			gridView = view;
			itemCount = count;
		}

		public boolean isFirstRow() {
			if (selectedIndex < gridConfig.columnCount)
				return true;
			else
				return false;
		}

		public boolean isLastRow() {
			// True when no item sits directly below: with 10 items and 4 columns the threshold is
			// 6, so indices 6 to 9 qualify.
			if (selectedIndex >= itemCount - gridConfig.columnCount)
				return true;
			else
				return false;
		}

		public boolean isFirstColumn() {
			if ((selectedIndex % gridConfig.columnCount) == 0)
				return true;
			else
				return false;
		}

		public boolean isLastColumn() {
			// The final item also counts as the last column because nothing lies to its right.
			if (((selectedIndex % gridConfig.columnCount) == (gridConfig.columnCount - 1))
					|| selectedIndex == itemCount - 1)
				return true;
			else
				return false;
		}
	}

	/**
	 * The order matters: layoutGrid computes contentHeight used by createGridPage, initIndicator
	 * needs the adapters, and the focus polling reads gridPages; the list is kept by reference.
	 */
	public void bindData(GridConfig config,
			ArrayList<TVBaseAdapter> adapters_internal) {
		gridConfig = config;
		adapters = adapters_internal;
		pageCount = adapters_internal.size();
		layoutGrid();
		createGridPages();
		initIndicator();
		startFocusPolling();
	}

	/**
	 * The indicator is sized as one item and added to gridConfig.frame, not to this view, and
	 * starts hidden; each adapter gets this view as its FocusHandler.
	 */
	private void initIndicator() {
		pageIndicator = new FocusIndicator(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridConfig.itemWidth, gridConfig.itemHeight);
		gridConfig.frame.addView(pageIndicator, params);
		pageIndicator.setVisibility(View.INVISIBLE);
		// Only the first adapter starts active.
		if (!adapters.isEmpty() && adapters.get(0) != null) {
			adapters.get(0).setOwner(true);
		}

		for (int i = 0; i < pageCount; i++) {
			adapters.get(i).setFocusHandler(this);
		}
	}

	/**
	 * Content size counts spacing only between items, for example 3 rows of 200 with spacing 20
	 * gives 3*200 + 2*20 = 640; centerHorizontal sets offsetY from the positioner height and
	 * centerVertical sets offsetX from its width.
	 */
	private void layoutGrid() {
		int contentHeight = gridConfig.itemHeight * gridConfig.rowCount
				+ (gridConfig.rowCount - 1) * gridConfig.verticalSpacing;
		int contentWidth = gridConfig.itemWidth * gridConfig.columnCount
				+ (gridConfig.columnCount - 1) * gridConfig.horizontalSpacing;
		if (gridConfig.centerHorizontal) {
			gridConfig.offsetY = (gridConfig.frame.positioner.height - contentHeight) / 2;
		}
		if (gridConfig.centerVertical) {
			gridConfig.offsetX = (gridConfig.frame.positioner.width - contentWidth) / 2;
		}
		gridConfig.contentHeight = contentHeight;
		gridConfig.contentWidth = contentWidth;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				contentWidth, contentHeight);
		params.setMargins(gridConfig.offsetX, gridConfig.offsetY, 0, 0);
		setLayoutParams(params);
	}

	/**
	 * Descendant focus is blocked so the grids cannot take focus until focusHandler or handleFocus
	 * allows it again.
	 */
	private void createGridPages() {
		gridPages = new ArrayList<GridPage>();
		for (int i = 0; i < pageCount; i++) {
			GridPage gridPage = createGridPage(i);
			gridPages.add(gridPage);
		}
		currentPage = 0;
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Every listener keeps the page index, so callbacks can report which page they came from.
	 */
	private GridPage createGridPage(int pageIndex) {
		GridView gridView = new GridView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, gridConfig.contentHeight);
		addView(gridView, params);
		gridView.setNumColumns(gridConfig.columnCount);
		gridView.setHorizontalSpacing(gridConfig.horizontalSpacing);
		gridView.setVerticalSpacing(gridConfig.verticalSpacing);
		gridView.setFocusable(true);
		gridView.setClickable(true);
		gridView.setSelector(getResources().getDrawable(R.drawable.listview_transparent));
		gridView.setAdapter(adapters.get(pageIndex));

		gridView.setOnItemSelectedListener(new GridItemSelectedListener(
				pageIndex));
		gridView.setOnFocusChangeListener(new GridFocusChangeListener(pageIndex));
		gridView.setOnKeyListener(new GridKeyListener(pageIndex));
		gridView.setOnItemClickListener(new GridItemClickListener(pageIndex));

		gridView.setBackgroundColor(Color.TRANSPARENT);

		GridPage gridPage = new GridPage(gridView, 0,
				adapters.get(pageIndex).getCount());
		return gridPage;
	}

	/**
	 * Resets the focus index, offset and page to 0 before polling.
	 */
	public void startFocusPolling() {
		gridConfig.focusOffset = 0;
		gridConfig.focusIndex = 0;
		
		currentPage = 0;
		focusedPosition = gridConfig.focusIndex;
		// Polls on the UI thread every 30 ms, up to 20 times, for the focused child to exist.
		ScreenCheckTask task = new ScreenCheckTask();
		focusHandler.postDelayed(task, 30);
	}

	
	/**
	 * Tries up to 20 times at 30 ms intervals and gives up silently if the child never appears, in
	 * which case no initial focus is set; message 0 is sent only on success.
	 */
	class ScreenCheckTask implements Runnable {
		private int attempts = 0;

		@Override
		public void run() {
			int total = 20;
			try {
				focusedView = gridPages.get(currentPage).gridView
						.getChildAt(gridConfig.focusOffset);
				gridPages.get(currentPage).selectedIndex = gridConfig.focusIndex;
				if (focusedView == null) {
					if (++attempts < total) {
						focusHandler.postDelayed(this, 30);
					}
					return;
				}
				focusHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setTVOnKeyListener(TVKeyListener listener) {
		keyListener = listener;
	}

	public void setTVOnExtraListener(ItemActionHandler listener) {
		extraListener = listener;
	}

	class GridItemClickListener implements AdapterView.OnItemClickListener {

		private int position = 0;

		public GridItemClickListener(int index) {
			position = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int indexInPage, long id) {
			Log.e("onItemClick", "onItemClick");
			if (clickEnabled && !inputLocked) {
				keyListener.onKeyOk(position * gridConfig.rowCount
						* gridConfig.columnCount + indexInPage);
				gridPages.get(position).selectedIndex = indexInPage;
				focusedView = view;
				pageIndicator.refresh(0);
			}
		}
	}

	/**
	 * Handles only ACTION_DOWN of the four D-pad arrows and passes the page index to the listener,
	 * whose result decides consumption; while KeyGate.isAllowed() is false the key is consumed
	 * unhandled, and other keys return false so the GridView handles them.
	 */
	class GridKeyListener implements OnKeyListener {
		private int position = 0;

		public GridKeyListener(int index) {
			position = index;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (KeyGate.isAllowed())
						return keyListener.onKeyDown(position);
					else
						return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (KeyGate.isAllowed())
						return keyListener.onKeyUp(position);
					else
						return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (KeyGate.isAllowed())
						return keyListener.onKeyRight(position);
					else
						return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (KeyGate.isAllowed())
						return keyListener.onKeyLeft(position);
					else
						return true;
				}
			}
			return false;
		}
	}

	/**
	 * Calls every declared GridView method named setSelection through reflection with -1; any
	 * exception is printed and ignored.
	 */
	private void resetGridSelection(View view) {
		// this is a really ugly trick to clear a gridview selection
		try {
			Class<?> gridView = Class.forName("android.widget.GridView");
			Method[] allMethod = gridView.getDeclaredMethods();
			for (Method m : allMethod) {
				if ("setSelection".equals(m.getName())) {
					m.setAccessible(true);
					m.invoke(view, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a new background thread, sleeps 100 ms, then sends the page index to delayHandler so
	 * the indicator refresh happens on the UI thread after the grid has settled its selection.
	 */
	class FocusDelayTask implements Runnable {
		
		private int index = 0;

		public FocusDelayTask(int i) {
			index = i;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(100);
				delayHandler.sendEmptyMessage(index);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On loss, blocks selection tracking, clears the grid selection and sets skipNextFocus so a
	 * pending delayed refresh is dropped; on gain, clears both flags and starts the delayed
	 * refresh.
	 */
	class GridFocusChangeListener implements OnFocusChangeListener {
		private int position = 0;

		public GridFocusChangeListener(int index) {
			position = index;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				focusBlocked = true;
				resetGridSelection(view);
				skipNextFocus = true;
			} else {
				focusBlocked = false;
				skipNextFocus = false;
				FocusDelayTask task = new FocusDelayTask(position);
				new Thread(task).start();
			}
		}
	}

	/**
	 * Ignored while focusBlocked; otherwise it records the selection and sets skipNextFocus so the
	 * pending delayed refresh does not replace focusedView with the child at focusedPosition.
	 */
	class GridItemSelectedListener implements AdapterView.OnItemSelectedListener {

		private int position = 0;

		public GridItemSelectedListener(int index) {
			position = index;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int indexInPage, long id) {
			if (!focusBlocked) {
				gridPages.get(position).selectedIndex = indexInPage;
				focusedView = view;
				pageIndicator.refresh(0);	
				skipNextFocus = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> view) {
			
		}
	}

	/**
	 * With 4 columns, selectedIndex 9 gives column 1 on the next page; the calls after
	 * scrollToPage already act on the new page because currentPage changed inside it.
	 */
	private void moveToNextPage() {
		if (currentPage + 1 <= pageCount) {
			int indexInPage = gridPages.get(currentPage).selectedIndex;
			// Same column, first row of the next page; the first item when that page is shorter.
			focusedPosition = indexInPage % gridConfig.columnCount;
			if (focusedPosition >= gridPages.get(currentPage + 1).itemCount) {
				focusedPosition = 0;
			}
			scrollToPage(currentPage + 1);
			pageIndicator.setEdgeChecker(adapters.get(currentPage).getEdgeChecker());
			gridPages.get(currentPage).gridView.requestFocus();
			gridPages.get(currentPage).gridView.setSelection(focusedPosition);
		}
	}

	/**
	 * Targets the same column on the last row: with 4 columns and 3 rows, index 6 gives 2 + 4 * 2
	 * = 10.
	 */
	private void moveToPreviousPage() {
		if (currentPage - 1 >= 0) {
			int indexInPage = gridPages.get(currentPage).selectedIndex;
			focusedPosition = (indexInPage % gridConfig.columnCount)
					+ gridConfig.columnCount * (gridConfig.rowCount - 1);
			scrollToPage(currentPage - 1);
			pageIndicator.setEdgeChecker(adapters.get(currentPage).getEdgeChecker());
			gridPages.get(currentPage).gridView.requestFocus();
			gridPages.get(currentPage).gridView.setSelection(focusedPosition);
		}
	}

	/**
	 * Returns true whenever the selection is on the first row, moving to the previous page if one
	 * exists; otherwise false so the caller handles the key.
	 */
	public boolean tryMoveLeft() {
		boolean consumed = false;
		if (gridPages.get(currentPage).isFirstRow()) {
			consumed = true;
			if (currentPage <= 0) {
				return consumed;
			} else {
				moveToPreviousPage();
			}
		}
		return consumed;
	}

	/**
	 * Returns true whenever the selection is on the last row, moving to the next page unless this
	 * is the last one.
	 */
	public boolean tryMoveRight() {
		boolean consumed = false;
		if (gridPages.get(currentPage).isLastRow()) {
			consumed = true;
			if (currentPage >= pageCount - 1) {
				return consumed;
			} else {
				moveToNextPage();
			}
		}
		return consumed;
	}

	public boolean isAtLeftColumn() {
		return gridPages.get(currentPage).isFirstColumn();
	}

	public boolean isAtRightColumn() {
		return gridPages.get(currentPage).isLastColumn();
	}

	/**
	 * A non-null hint is parsed from its toString() as the index to select, so a non-numeric hint
	 * throws NumberFormatException; reopening descendant focus is needed because releaseFocusTo
	 * blocked it.
	 */
	@Override
	public boolean handleFocus(Object hint) {
		skipNextFocus = false;
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		gridPages.get(currentPage).gridView.requestFocus();
		if (hint == null) {
			gridPages.get(currentPage).gridView.setSelection(focusedPosition);
		} else {
			focusedPosition = Integer.parseInt(hint.toString());
			gridPages.get(currentPage).gridView.setSelection(focusedPosition);
		}
		return true;
	}

	/**
	 * Saves the current selection so a later handleFocus(null) restores it, then hides the
	 * indicator and blocks grid focus; it always returns false.
	 */
	public boolean releaseFocusTo(Object indicatorIndex) {
		skipNextFocus = true;
		focusBlocked = true;
		focusedPosition = gridPages.get(currentPage).selectedIndex;
		if(indicatorIndex != null){
			pageIndicator.refresh(Integer.parseInt(indicatorIndex.toString()));
		}
		pageIndicator.setVisibility(View.INVISIBLE);
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return false;
	}
	
	/**
	 * The pair holds offsetX then offsetY as set by layoutGrid.
	 */
	public Object getLayoutMargins(){
		return new Pair<Integer, Integer>(gridConfig.offsetX, gridConfig.offsetY);
	}
	
	/**
	 * focusedView may still be null if polling has not yet found a child.
	 */
	public Object getFocusPosition(){
		return new Pair<Integer, View>(gridPages.get(currentPage).selectedIndex, this.focusedView);
	}
	
	public int getCurrentPage(){
		return this.currentPage;
	}
}
