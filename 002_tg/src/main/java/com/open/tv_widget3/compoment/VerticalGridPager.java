/*
 * Shows one GridView per adapter, stacked vertically inside this ViewGroup, and moves between them
 * a page at a time, both by D-pad focus and by vertical touch drags and flings. setup() must run
 * first: it sizes the view from the GridConfig, builds one GridPage per adapter, adds the
 * FocusIndicator bar to the config's frame and starts a background poll that hands initial focus
 * to the UI thread. The Handlers bring work from the background threads and timed delays back onto
 * the thread that created this view. Grids keep descendant focus blocked until handleFocus or the
 * initial select message allows it, and onFocusLeave blocks it again. currentPage, focusedIndex,
 * each GridPage.position and the gridFocused/skipNextFocus flags are shared by the key, focus,
 * selection and touch paths.
 */
package com.open.tv_widget3.compoment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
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

import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.util.KeyGate;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.FocusIndicator;
import com.open.tv_widget3.baseinterface.ItemActionHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.baseinterface.ValueHandler;
import com.open.tv_widget3.config.GridConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;

import tg.zhibodi.browser2.R;

/**
 * 多页纵向Grid
 */
public class VerticalGridPager extends ViewGroup implements FocusHandler {

	private Context context = null;
	/**
	 * Kept equal to adapters.size() and pages.size(); appendAdapters grows all three together.
	 */
	private int pageCount = 0;

	private Scroller scroller = null;
	private VelocityTracker velocityTracker;

	private static final int SNAP_VELOCITY = 600;
	/**
	 * 0 means no drag; 1 means a vertical drag was detected or a scroll animation was still
	 * running at ACTION_DOWN.
	 */
	private int dragState = 0;
	private float touchY;
	private float downX;
	private int touchSlop;

	/**
	 * Only ever false here, so only clickEnabled gates item clicks.
	 */
	private boolean itemClickLocked = false;
	public boolean clickEnabled = true;
	private int currentPage = 0;
	public FocusIndicator bottomBar = null;
	private View focusedView = null;
	private int focusedIndex = 0;

	protected ArrayList<GridPage> pages = null;
	public ArrayList<TVBaseAdapter> adapters = null;
	private GridConfig layoutConfig = null;
	private TVKeyListener keyListener = null;
	private ValueHandler loadDataListener = null;
	private ItemActionHandler extraListener = null;

	/**
	 * Set true when a grid loses focus and false when it gains it; the bottom bar is shown and
	 * selections are recorded only while it is false.
	 */
	private boolean gridFocused = true;
	/**
	 * Consumed by focusHandler: if a selection or focus loss sets it during the 100 ms
	 * FocusDelayRunnable wait, the delayed focus refresh is skipped.
	 */
	private boolean skipNextFocus = false;
	public boolean scrollIdle = true;
	/**
	 * Volatile because PageInitRunnable reads it on a background thread to stop polling after
	 * release().
	 */
	private volatile boolean released = false;

	/**
	 * Message 1 is posted by scrollToPage with a delay equal to the scroll duration, so the bar
	 * reappears and scrollIdle turns true once the page animation ends.
	 */
	Handler showBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (bottomBar != null && !gridFocused)
					bottomBar.setVisibility(View.VISIBLE);
				scrollIdle = true;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Any message advances one page; appendAdapters posts here when new pages arrive after a down
	 * key was refused at the last page.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advancePage();
		}
	};

	/**
	 * Posted by PageInitRunnable once the first grid has laid out its focus child; in focusMode 0
	 * it allows descendant focus and focuses the grid at layoutConfig.focusIndex.
	 */
	Handler selectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (layoutConfig == null || pages == null)
				return;
			if (layoutConfig.focusMode == 0) {
				setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				pages.get(layoutConfig.focusIndex).gridView.requestFocus();
			}
			bottomBar.refresh(layoutConfig.focusMode);
		}
	};

	Handler focusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the grid index from FocusDelayRunnable, but the view is looked up
			// on currentPage.
			int what = msg.what;
			if (layoutConfig == null || pages == null)
				return;
			if (skipNextFocus) {
				skipNextFocus = false;

			} else {
				if (layoutConfig.focusMode == 0) {
					focusedView = pages.get(currentPage).gridView
							.getChildAt(focusedIndex);
					bottomBar.refresh(0);

				} else {
					focusedView = pages.get(currentPage).gridView
							.getChildAt(focusedIndex);
					bottomBar.refresh(0);
				}
			}
		}
	};

	/**
	 * Set false by tryMoveDown at the last page; further DPAD_DOWN keys are then swallowed until
	 * another direction key or appendAdapters sets it back.
	 */
	boolean hasMore = true;

	@TargetApi(11)
	public VerticalGridPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		scroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		// The pager itself never takes focus; only the GridView children do.
		this.setFocusable(false);
	}

	public VerticalGridPager(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childTop = 0;

		int count = getChildCount();
		Log.e("fad", "" + count);
		// Stacks visible children top to bottom at full measured size, so child i starts at the
		// sum of the heights before it; with pages of 620 px, page 2 sits at y = 1240.
		for (int i = 0; i < count; i++) {

			View view = getChildAt(i);

			if (view.getVisibility() != View.GONE) {
				int height = view.getMeasuredHeight();
				int width = view.getMeasuredWidth();
				// y方向扩展
				view.layout(0, childTop, width, childTop + height);
				childTop += height;
			}

		}
	}

	public void release() {
		released = true;
		// Pending delayed messages are dropped so no page advance, bar refresh or focus change
		// runs after the fields below are nulled.
		scrollHandler.removeCallbacksAndMessages(null);
		focusHandler.removeCallbacksAndMessages(null);
		if (selectHandler != null)
			selectHandler.removeCallbacksAndMessages(null);
		if (showBarHandler != null)
			showBarHandler.removeCallbacksAndMessages(null);
		scroller = null;
		// 表格释放
		if (pages != null) {
			// Listeners are detached before the list is cleared so the GridViews no longer
			// reference the inner listener classes.
			for (int i = 0; i < pages.size(); i++) {
				GridView gridView = pages.get(i).gridView;
				gridView.setOnItemSelectedListener(null);
				gridView.setOnFocusChangeListener(null);
				gridView.setOnKeyListener(null);
				gridView.setOnItemClickListener(null);
			}
			pages.clear();
			pages = null;
		}
		if (adapters != null) {
			for (int i = 0; i < adapters.size(); i++) {
				adapters.get(i).clearItems();
			}
			adapters.clear();
			adapters = null;
		}
		bottomBar = null;
		focusedView = null;
		keyListener = null;
		extraListener = null;
		layoutConfig = null;

		// These two Handlers are nulled, so anything that still posts to them after release()
		// would fail.
		selectHandler = null;
		showBarHandler = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
		}

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Every page gets the pager's own measure specs, so each grid is as tall as the pager;
			// that makes page n start at n * height.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-aligns scrolling with the current page after a size change, without animation.
		scrollTo(0, currentPage * height);
	}

	private void snapToNearestPage() {
		int height = getHeight();
		// Rounds to the nearest page: with height 600 and scrollY 950, (950 + 300) / 600 = 2; with
		// scrollY 850 the result is 1.
		int whichScreen = (getScrollY() + (height / 2)) / height;
		scrollToPage(whichScreen);
	}

	private void scrollToPage(int whichScreen) {
		// Clamps to 0..childCount-1, so out-of-range targets from flings or key moves land on the
		// first or last page.
		final int newPage = Math.max(0, Math.min(whichScreen,
				getChildCount() - 1));
		Log.e("whichScreen", "" + newPage);
		if (getScrollY() != (getHeight() * newPage)) {
			final int delta = (getHeight() * newPage) - getScrollY();
			if (bottomBar != null) {
				bottomBar.setVisibility(View.INVISIBLE);
				scrollIdle = false;
			}
			// Duration is one millisecond per pixel, so a 600 px page move animates for 600 ms and
			// the bar message below fires at the same time.
			int duration = Math.abs(delta);

			scroller.startScroll(0, getScrollY(), 0, delta, duration);
			showBarHandler.sendEmptyMessageDelayed(1, duration);
			// currentPage changes when the animation starts, so code that runs right after this
			// call already sees the target page.
			currentPage = newPage;
			this.invalidate();
		}
	}

	private void setToScreen(int whichScreen) {
		// Same clamp as scrollToPage, but jumps immediately with no animation or bar handling.
		int newPage = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentPage = newPage;
		scrollTo(0, currentPage * getHeight());
	}

	/**
	 * 用于实际滚动UI，使用scroller.getCurrX控制
	 */
	@Override
	public void computeScroll() {
		// Called during drawing; each frame scrolls to the Scroller's current point and asks for
		// another frame until computeScrollOffset reports the animation finished. The null check
		// covers calls after release().
		if (scroller != null && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate(); // Keep on drawing until the animation has
								// finished.
		}
	}

	/**
	 * Setting
	 * 
	 * @param layoutConfig
	 * @param adapters
	 */
	public void setup(GridConfig layoutConfig, ArrayList<TVBaseAdapter> adapters) {
		// Order matters: computeLayout fills contentHeight, which createGridView uses for each
		// grid, and initBottomBar and startInitialFocus need the pages and adapters already set.
		this.layoutConfig = layoutConfig;
		this.adapters = adapters;
		pageCount = adapters.size();
		// 计算各种尺寸
		computeLayout();
		// 创建Grid
		createGridViews();
		// 底部焦点框
		initBottomBar();
		// 初始化Focus
		startInitialFocus();
	}

	private void initBottomBar() {
		bottomBar = new FocusIndicator(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				layoutConfig.itemWidth, layoutConfig.itemHeight);
		layoutConfig.frame.addView(bottomBar, lp);
		bottomBar.setVisibility(View.INVISIBLE);
		// Only the first adapter is marked as owner; every adapter gets this pager as its
		// FocusHandler.
		adapters.get(0).setOwner(true);
		for (int i = 0; i < pageCount; i++) {
			adapters.get(i).setFocusHandler(this);
		}
	}

	/**
	 * 计算各种尺寸
	 */
	private void computeLayout() {
		// Height is rows of items plus the gaps between them: itemHeight 200, rowCount 3,
		// verticalSpacing 10 gives 600 + 20 = 620.
		int contentHeight = ((layoutConfig.itemHeight * layoutConfig.rowCount) + (layoutConfig.verticalSpacing * (layoutConfig.rowCount - 1)));
		int contentWidth = ((layoutConfig.itemWidth * layoutConfig.columnCount) + (layoutConfig.horizontalSpacing * (layoutConfig.columnCount - 1)));
		// When centerHorizontal is set, offsetY gets half the frame height left over by the
		// content; centerVertical likewise sets offsetX from the width.
		if (layoutConfig.centerHorizontal)
			layoutConfig.offsetY = (layoutConfig.frame.positioner.height - contentHeight) / 2;

		if (layoutConfig.centerVertical)
			layoutConfig.offsetX = (layoutConfig.frame.positioner.width - contentWidth) / 2;

		layoutConfig.contentHeight = contentHeight;
		layoutConfig.contentWidth = contentWidth;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				contentWidth, contentHeight);
		// The offsets become top and left margins inside the frame's FrameLayout.
		lp.setMargins(layoutConfig.offsetX, layoutConfig.offsetY, 0, 0);
		this.setLayoutParams(lp);
	}

	private void createGridViews() {
		pages = new ArrayList<GridPage>();
		for (int i = 0; i < pageCount; i++) {
			pages.add(createGridView(i));
		}

		currentPage = 0;
		// Blocks focus from reaching the grids until selectHandler or handleFocus allows it.
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	private GridPage createGridView(int i) {
		GridView newGrid = new GridView(context);
		// -1 is MATCH_PARENT, so grid width follows the pager while height is the computed content
		// height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1,
				layoutConfig.contentHeight);
		this.addView(newGrid, lp);

		newGrid.setNumColumns(layoutConfig.columnCount);
		newGrid.setHorizontalSpacing(layoutConfig.horizontalSpacing);
		newGrid.setVerticalSpacing(layoutConfig.verticalSpacing);
		newGrid.setFocusable(true);
		newGrid.setClickable(true);
		newGrid.setSelector(getResources().getDrawable(
				R.drawable.listview_transparent));
		newGrid.setAdapter(adapters.get(i));
		newGrid.setOnItemSelectedListener(new GridItemSelectedListener(i));
		newGrid.setOnFocusChangeListener(new GridFocusChangeListener(i));
		newGrid.setOnKeyListener(new GridKeyListener(i));
		newGrid.setOnItemClickListener(new GridItemClickListener(i));
		newGrid.setBackgroundColor(Color.TRANSPARENT);
		// Item views never take focus themselves; the grid keeps focus and moves its selection,
		// which the listeners then report.
		newGrid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// itemCount is read once here, so items added later to the adapter are not reflected in
		// the edge checks.
		return new GridPage(newGrid, 0, adapters.get(i).getCount());
	}

	public void appendAdapters(ArrayList<TVBaseAdapter> adaps) {
		for (int i = 0; i < adaps.size(); i++) {
			adapters.add(adaps.get(i));
			// pageCount still equals the index of the adapter just added, so this targets it and
			// createGridView builds its page before pageCount is increased.
			adapters.get(pageCount).setFocusHandler(this);
			GridPage gp = createGridView(pageCount);
			pages.add(gp);
			adaps.get(i).notifyDataSetChanged();
			pageCount++;
		}
		// A down key refused at the last page set hasMore false, so the new pages are entered at
		// once through scrollHandler.
		if (!hasMore) {
			hasMore = true;
			scrollHandler.sendEmptyMessage(0);
		}
	}

	// 前进一页
	private void advancePage() {
		if (currentPage + 1 < pageCount) {
			// Keeps the column: with columnCount 4 and position 9, the new index is 9 % 4 = 1; if
			// the next page holds only one item, 1 >= 1 and it falls back to 0.
			int pagePos = pages.get(currentPage).position;
			// The column is kept if the next page has that many items, and otherwise falls back
			// to the first item.
			focusedIndex = pagePos % layoutConfig.columnCount;
			focusedIndex = (focusedIndex >= pages.get(currentPage + 1).itemCount) ? 0
					: focusedIndex;
			// After this call currentPage already names the new page, so the edge checker, focus
			// and selection below apply to it.
			scrollToPage(currentPage + 1);
			bottomBar.setEdgeChecker(adapters.get(currentPage).getEdgeChecker());
			pages.get(currentPage).gridView.requestFocus();
			pages.get(currentPage).gridView.setSelection(focusedIndex);
		}
	}

	public void startInitialFocus() {
		// Resets to the first item of page 0 before the background poll reads these values.
		layoutConfig.focusOffset = 0;
		layoutConfig.focusIndex = 0;
		this.currentPage = 0;
		focusedIndex = layoutConfig.focusIndex;
		// The poll runs off the UI thread because the first grid's children may not exist yet when
		// setup() returns.
		Thread focusPageThread = new Thread(new PageInitRunnable());
		focusPageThread.start();
	}

	public void setTVOnKeyListener(TVKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public void setTVOnExtraListener(ItemActionHandler extraListener) {
		this.extraListener = extraListener;
	}

	public void setTVOnLoadDataListener(ValueHandler listener) {
		this.loadDataListener = listener;
	}

	// Global Events
	class GridKeyListener implements View.OnKeyListener {

		private int index = 0;

		public GridKeyListener(int index) {
			this.index = index;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// While KeyGate refuses, key downs are consumed so the grid does not move.
				if (KeyGate.isAllowed() == false)
					return true;

				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					// Down is forwarded only while more pages may exist; otherwise it is consumed
					// with no callback.
					if (hasMore)
						return keyListener.onKeyDown(index);
					return true;

				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					hasMore = true;
					return keyListener.onKeyUp(index);

				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					hasMore = true;
					return keyListener.onKeyRight(index);

				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					hasMore = true;
					return keyListener.onKeyLeft(index);
				}

			}
			// Key-up events and other keys return false so the GridView handles them itself.
			return false;
		}
	}

	// 可能点击的是上下，下一条指令没发出，焦点就回来
	class FocusDelayRunnable implements Runnable {
		private int index = 0;

		public FocusDelayRunnable(int i) {
			this.index = i;
		}

		@Override
		public void run() {
			try {
				// The 100 ms wait lets a pending key's selection or focus loss set skipNextFocus
				// before focusHandler runs.
				Thread.sleep(100);
				focusHandler.sendEmptyMessage(index);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化TV界面，焦点必须等待
	class PageInitRunnable implements Runnable {

		@Override
		public void run() {
			// Polls up to 20 times, 30 ms apart (about 600 ms), until the current grid has a child
			// at focusOffset; if none appears, selectHandler is never sent.
			for (int i = 0; i < 20; i++) {
				try {
					Thread.sleep(30);
					if (released)
						break;
					focusedView = pages.get(currentPage).gridView
							.getChildAt(layoutConfig.focusOffset);
					// Records the starting position on the page even on passes where the child is
					// not laid out yet.
					pages.get(currentPage).position = layoutConfig.focusIndex;
					if (focusedView == null) {
						continue;

					} else {
						selectHandler.sendEmptyMessage(0);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	// Grid Events.
	class GridItemSelectedListener implements AdapterView.OnItemSelectedListener {

		private int index = 0;

		public GridItemSelectedListener(int index) {
			this.index = index;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Selections are recorded and drawn only while a grid holds focus, and they cancel the
			// pending delayed focus refresh.
			if (!gridFocused) {
				pages.get(index).position = position;
				focusedView = view;
				bottomBar.refresh(0);
				skipNextFocus = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class GridItemClickListener implements AdapterView.OnItemClickListener {

		private int index = 0;

		public GridItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("onItemClick", "onItemClick");
			if (!clickEnabled || itemClickLocked) {
				return;
			} else {
				// Converts to an index across all pages assuming full pages: page 2, rowCount 3,
				// columnCount 4, position 5 gives 2 * 12 + 5 = 29.
				int absIndex = index * layoutConfig.rowCount
						* layoutConfig.columnCount + position;
				keyListener.onKeyOk(absIndex);
				pages.get(index).position = position;
				focusedView = view;
				bottomBar.refresh(0);
			}
		}
	}

	class GridFocusChangeListener implements View.OnFocusChangeListener {

		private int index = 0;

		public GridFocusChangeListener(int index) {
			this.index = index;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus loss the grid selection is cleared so no item looks selected while focus is
			// elsewhere.
			if (!hasFocus) {
				gridFocused = true;

				clearGridSelection(v);
				skipNextFocus = true;

			} else {
				gridFocused = false;
				skipNextFocus = false;
				// On focus gain the focused view is refreshed 100 ms later from a background
				// thread via focusHandler.
				Thread t = new Thread(new FocusDelayRunnable(index));
				t.start();
			}
		}
	}

	/**
	 * 清除GridView选中效果
	 * 
	 * @param view
	 */
	private void clearGridSelection(View view) {
		try {
			// Calls, by reflection, every method named setSelection that GridView itself declares,
			// each with -1 to select no item; failures are only printed.
			Class<?> gridView = Class.forName("android.widget.GridView");
			Method[] methods = gridView.getDeclaredMethods();
			for (Method method : methods) {
				String methodName = method.getName();
				if ("setSelection".equals(methodName)) {
					method.setAccessible(true);
					method.invoke(view, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Touch Events.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();
            switch (action) 
            {
	            case MotionEvent.ACTION_DOWN:
	            	
	                    // A touch during an animation stops it where it is, so the finger takes
	                    // over from that scroll position.
	                    if (!scroller.isFinished()) {
	                            scroller.abortAnimation();
	                    }
	                    touchY = y;
	                    break;
	                    
	            case MotionEvent.ACTION_MOVE:
	                    // Finger moving up gives a positive delta and scrolls the content up;
	                    // there is no clamp, so the view can be dragged past the first or last
	                    // page until release.
	                    int deltaY = (int) (touchY - y);
	                    touchY = y;
	                    scrollBy(0, deltaY);
	                    break;

	            case MotionEvent.ACTION_UP:
	            		final VelocityTracker velocityTracker = this.velocityTracker;
	                    // Velocity is in pixels per second; a positive Y value means the finger
	                    // moved down the screen.
	                    velocityTracker.computeCurrentVelocity(1000);
	                    int velocityY = (int) velocityTracker.getYVelocity();

	                    // A downward fling above 600 px/s goes back one page and, above page 0,
	                    // notifies extraListener with action 1.
	                    if (velocityY > SNAP_VELOCITY && currentPage > 0) 
	                    {
	                    	//手势向上，且要到当前分类列表最顶端
	                            scrollToPage(currentPage - 1);
	                            if(extraListener!=null)extraListener.handleAction(1,null);
	                    } 
	                    else if (velocityY < -SNAP_VELOCITY) 
	                    {//手势向下，且要到当前分类列表最底端再拉，进行数据双向联动
	                    	// An upward fling moves forward one page; on the last page it snaps
	                    	// back and asks loadDataListener for more data with the current page
	                    	// index.
	                    	if (currentPage < getChildCount() - 1)
	                    	{
	                            scrollToPage(currentPage + 1);
	                            if(extraListener!=null)extraListener.handleAction(1,null);
	                    	}
	                    	else
	                    	{
	                    		snapToNearestPage();
	                    		loadDataListener.accept(currentPage);
	                    	}
	                    } 
	                    else 
	                    {
	                    	snapToNearestPage();
	                    }
	                    // The tracker is recycled after each gesture, so the next ACTION_DOWN
	                    // obtains a fresh one.
	                    if (this.velocityTracker != null) 
	                    {
	                            this.velocityTracker.recycle();
	                            this.velocityTracker = null;
	                    }

	                    dragState = 0;
	                    break;

	            case MotionEvent.ACTION_CANCEL:
	            	dragState = 0;
	                    break;
            }
            return true;
    }


	/**
	 * 拦截触碰事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		/*
		 * 当手指在屏幕上滑动的时候会不断进入这个函数，如果每次都要做各种计算，很费时。这里的一个处理方法是，如果当前已经检测到拖动了
		 * （small trick，利用dragState这个变量），那么就简单粗暴的认为不需要再作各种检查了，也就是说，确定拖动之后，就不检查是否水平
		 * 拖动，是否拖动够了一个touchSlop，等等这些；这些检查只在开始有效
		 */
		final int action = event.getAction();
		// Once a drag is detected every later move is intercepted at once, without repeating the
		// slop check.
		if ((action == MotionEvent.ACTION_MOVE) && (dragState != 0)) {
			return true;
		}

		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			touchY = y;
			// If a page animation is still running, the new touch is intercepted immediately so
			// the pager can stop it.
			dragState = scroller.isFinished() ? 0 : 1;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release the drag.
			dragState = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			// Only vertical travel beyond the system touch slop starts a drag; horizontal movement
			// alone leaves events to the grids. The method returns true whenever dragState is
			// non-zero.
			final int yDiff = (int) Math.abs(touchY - y);
			if (yDiff > touchSlop) {// TODO 这里为什么只有垂直方向
				dragState = 1;
			}

			break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return dragState != 0;
	}

	/*
	 * 焦点下移进入下一页
	 */
	private void advanceFocusPage() {
		// Moves focus to the next page, keeping the column as advancePage does; tryMoveDown calls
		// it only when currentPage is below pageCount - 1.
		if (currentPage + 1 <= pageCount) {
			int pagePos = pages.get(currentPage).position;
			focusedIndex = pagePos % layoutConfig.columnCount;
			focusedIndex = (focusedIndex >= pages.get(currentPage + 1).itemCount) ? 0
					: focusedIndex;
			scrollToPage(currentPage + 1);
			bottomBar.setEdgeChecker(adapters.get(currentPage).getEdgeChecker());
			pages.get(currentPage).gridView.requestFocus();
			pages.get(currentPage).gridView.setSelection(focusedIndex);
		}
	}

	private void retreatPage() {
		if (currentPage - 1 >= 0) {
			// Lands on the same column in the last row of the previous page: columnCount 4,
			// rowCount 3, position 2 gives 2 + 4 * 2 = 10.
			int position = pages.get(currentPage).position;
			// TODO 要根据下层是否有信息判断，默认定到最后一个
			focusedIndex = (position % layoutConfig.columnCount)
					+ (layoutConfig.columnCount * (layoutConfig.rowCount - 1));
			scrollToPage(currentPage - 1);
			bottomBar.setEdgeChecker(adapters.get(currentPage).getEdgeChecker());
			pages.get(currentPage).gridView.requestFocus();
			pages.get(currentPage).gridView.setSelection(focusedIndex);
		}
	}

	public boolean tryMoveUp() {
		// Returns true whenever the selection is in the top row, consuming the key, even on page 0
		// where nothing moves; false lets the grid move normally.
		if (pages.get(currentPage).isInTopRow()) {
			if (this.currentPage <= 0)
				return true;
			else {
				retreatPage();
				return true;
			}
		}
		return false;
	}

	/**
	 * return -1:can't down 0:normal down 1:page downed
	 * 
	 * @return
	 */
	public int tryMoveDown() {
		// Returns -1 at the last page's bottom row (and clears hasMore), 1 after moving to the
		// next page, 0 when the grid can move down by itself.
		if (pages.get(currentPage).isInBottomRow()) {
			Log.e("bbbbb", currentPage + "::" + (pageCount - 1));
			if (this.currentPage >= pageCount - 1) {
				hasMore = false;
				return -1;
			} else {
				advanceFocusPage();
				return 1;
			}
		}
		return 0;
	}

	public boolean isAtLeftEdge() {
		return pages.get(currentPage).isInLeftColumn();
	}

	public boolean isAtRightEdge() {
		return pages.get(currentPage).isInRightColumn();
	}

	@Override
	public boolean handleFocus(Object param) {
		skipNextFocus = false;

		// Re-enables descendant focus that onFocusLeave or setup blocked, then focuses the current
		// grid.
		this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		pages.get(currentPage).gridView.requestFocus();
		if (param == null) {

			pages.get(currentPage).gridView.setSelection(focusedIndex);

		} else {
			// A non-null param is read through toString() as an item index on the current page; a
			// non-numeric value throws NumberFormatException.
			focusedIndex = Integer.parseInt(param.toString());
			pages.get(currentPage).gridView.setSelection(focusedIndex);
		}

		return true;
	}

	public boolean onFocusLeave(Object param) {
		skipNextFocus = true;
		gridFocused = true;
		// Remembers the current position so a later handleFocus(null) restores the same item.
		focusedIndex = pages.get(currentPage).position;
		bottomBar.setVisibility(View.INVISIBLE);

		if (param != null) {
			String info = param.toString();
			// A non-null param is parsed as an int and passed to the bar's refresh.
			bottomBar.refresh(Integer.parseInt(info));
		}
		bottomBar.invalidate();

		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Always returns false and blocks descendant focus so the grids cannot take focus until
		// handleFocus is called.
		return false;
	}

	public Object saveState() {
		// Returns the current page's position and the last recorded focused view as a Pair.
		return new Pair<Integer, View>(pages.get(currentPage).position, focusedView);
	}

	/**
	 * Per-page state: position is the last selected or clicked item on that grid, itemCount the
	 * adapter size read when the page was built.
	 */
	class GridPage {
		public int position;
		public GridView gridView;
		public int itemCount;

		public GridPage(GridView gridView, int position, int itemCount) {
			this.position = position;
			this.gridView = gridView;
			this.itemCount = itemCount;
		}

		public boolean isInTopRow() {
			// Top row means the position is among the first columnCount items.
			return this.position < layoutConfig.columnCount;
		}

		public boolean isInBottomRow() {
			// Bottom row is taken as the last columnCount positions: with itemCount 10 and
			// columnCount 4, positions 6 through 9 count.
			return position >= (itemCount - layoutConfig.columnCount);
		}

		public boolean isInLeftColumn() {
			return position % layoutConfig.columnCount == 0;
		}

		public boolean isInRightColumn() {
			// Right edge is the last column, or the final item of a partly filled last row: with
			// 10 items and 4 columns, positions 3, 7 and 9 qualify.
			return position % layoutConfig.columnCount == layoutConfig.columnCount - 1
					|| position == itemCount - 1;
		}
	}

	public int getCurrentPage() {
		// Updated as soon as a scroll starts, so it may name a page that is still animating into
		// view.
		return currentPage;
	}
	
	
}
