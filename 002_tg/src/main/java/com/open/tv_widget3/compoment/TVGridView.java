/*
 * Grid of TV items driven by a GridConfig. setup sizes and places the grid inside config.frame,
 * wires its listeners, adds a FocusIndicator to the frame and starts a background wait for the
 * first child. D-pad keys go through KeyGate to a TVKeyListener, clicks go to onKeyOk with the
 * index, and accepted selections refresh the indicator. The focus, selection and handler callbacks
 * share selectionSuppressed, skipNextUpdate, currentPosition and lastPosition to decide whether an
 * event or a delayed refresh should move the indicator. Background threads poll or wait, then post
 * to two Handlers that request focus and refresh the indicator.
 */
package com.open.tv_widget3.compoment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.FocusIndicator;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.GridConfig;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.util.KeyGate;

import java.lang.reflect.Method;

import tg.zhibodi.browser2.R;

public class TVGridView extends GridView implements FocusHandler {
	private Context context = null; // 上下文环境

	/**
	 * Created in setup and added to config.frame; it stays null until then, so methods that touch
	 * it need setup to have run first.
	 */
	public FocusIndicator indicator = null;

	private GridConfig config = null; // 布局配置

	private TVBaseAdapter adapter = null; // 适配器

	/**
	 * Last index set by a selection, a click or selectPosition; the edge checks below read it.
	 */
	private int currentPosition = 0; // 当前选中位置

	private View selectedView = null; // 当前选中的视图
	/**
	 * Index restored by handleFocus(null) and selectPosition(null), and used by the delayed
	 * refresh to find the child.
	 */
	private int lastPosition = 0;
	/**
	 * Snapshot of the adapter count taken in setup; later changes to the adapter do not reach
	 * isLastRow or isLastColumn.
	 */
	private int itemCount=0;
	public TVGridView(Context context) {
		this(context, null, 0);
	}
	public TVGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TVGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// Setup方法用于初始化GridView
	public void setup(GridConfig gridConfig, TVBaseAdapter gridAdapter) {
		config = gridConfig;
		adapter = gridAdapter;
		itemCount=gridAdapter.getCount();
		// 按顺序执行初始化步骤
		layoutGrid();
		// Order matters: layoutGrid fills the content size and offsets, configureGrid attaches the
		// adapter, createIndicator uses config.frame, and startFocusTask resets the focus target.
		configureGrid();
		createIndicator();
		startFocusTask();
	}

	// 创建并配置焦点指示器
	private void createIndicator() {
		// The indicator is sized to exactly one item.
		indicator = new FocusIndicator(context); // 创建焦点指示器
		// 设置指示器的布局参数
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				config.itemWidth, config.itemHeight);
		// 将指示器添加到父视图
		config.frame.addView(indicator, layout);
		indicator.setVisibility(View.INVISIBLE); // 初始设置为不可见
		if (adapter != null) {
			// setOwner receives a Boolean true here.
			adapter.setOwner(true);
			adapter.setFocusHandler(this); // 设置焦点处理器为当前对象
		}
	}

	// 布局网格的方法
	private void layoutGrid() {
		// 计算网格的总高度
		int totalHeight = config.itemHeight * config.rowCount
				+ (config.rowCount - 1) * config.verticalSpacing;
		// 计算网格的总宽度
		int totalWidth = config.itemWidth * config.columnCount
				+ (config.columnCount - 1) * config.horizontalSpacing;
		// 按框架高度居中
		if (config.centerHorizontal)
			config.offsetY = (config.frame.positioner.height - totalHeight) / 2; // 计算垂直偏移
		// 按框架宽度居中
		if (config.centerVertical)
			config.offsetX = (config.frame.positioner.width - totalWidth) / 2; // 计算水平偏移
		// 计算内容的高度和宽度
		config.contentHeight = totalHeight;
		config.contentWidth = totalWidth;
		// 创建布局参数
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				totalWidth, totalHeight);
		// Example: 3 columns of 200 with spacing 20 give a width of 3*200+2*20=640. With a
		// 1000-wide frame and centerVertical set, offsetX=(1000-640)/2=180, and the margin places
		// the grid there.
		layout.setMargins(config.offsetX, config.offsetY, 0, 0); // 设置边距
		setLayoutParams(layout); // 设置网格的布局参数
	}

	// 方法用于配置网格的属性
	private void configureGrid() {
		// Children cannot take focus, so the grid itself gets D-pad keys; handleFocus and focus
		// mode 0 relax this to FOCUS_AFTER_DESCENDANTS.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		setNumColumns(config.columnCount); // 设置列数
		setHorizontalSpacing(config.horizontalSpacing); // 设置水平间距
		setVerticalSpacing(config.verticalSpacing); // 设置垂直间距
		setFocusable(true);
		setClickable(true);
		setSelector(getResources().getDrawable(R.drawable.listview_transparent));
		setAdapter(adapter); // 设置适配器
		setOnItemSelectedListener(new GridSelectionListener()); // 设置选中监听器

		setOnFocusChangeListener(new GridFocusListener()); // 设置焦点变化监听器
		setOnKeyListener(new GridKeyListener());
		setOnItemClickListener(new GridItemClickListener());
		setBackgroundColor(Color.TRANSPARENT); // 设置背景色为透明
	}

	// 设置关键事件监听器
	private TVKeyListener keyListener = null;
	/**
	 * While true, onItemSelected ignores selection events; it starts true so that selections made
	 * before focus arrives do not move the indicator.
	 */
	private boolean selectionSuppressed=true;
	public void setTVOnKeyListener(TVKeyListener listener) {
		keyListener = listener;
	}

	/**
	 * When true, the next selectionHandler message is dropped. It is set after a selection event
	 * has already refreshed the indicator, or when focus is lost.
	 */
	private boolean skipNextUpdate = false;
	
	/**
	 * 通过反射调用GridView的setSelection(-1)，清除选中状态
	 * 
	 * @param view
	 */
	private void resetSelection(View view) {
		// Reflection finds every method named setSelection declared on GridView and calls each one
		// with -1 on the given view; any failure is only printed.
		try {
			Class<?> modelView = Class.forName("android.widget.GridView");
			Method[] methods = modelView.getDeclaredMethods();
			for (Method method : methods) {
				if ("setSelection".equals(method.getName())) {
					method.setAccessible(true);
					method.invoke(view, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 方法用于启动焦点任务
	public void startFocusTask() {
		// Resets the initial target to index 0 and child 0, overriding any values from
		// setFocusState, before polling for that child.
		config.focusOffset = 0;
		config.focusIndex = 0;
		lastPosition=config.focusIndex;
		new Thread(new FocusWaitTask()).start(); // 启动焦点等待任务
	}
	public boolean isFirstRow(){
		// Edge tests use currentPosition. Example with 4 columns and 10 items: position 6 is not
		// in the first row but is in the last row (6>=10-4), and position 9 is in the last column
		// because it is the final item.
		return currentPosition<config.columnCount;
	}
	public boolean isLastRow()
	{
		return currentPosition>=itemCount-config.columnCount;
	}
	public boolean isFirstColumn() {
		return currentPosition%config.columnCount == 0;
	}
	
	public boolean isLastColumn() {
		return currentPosition % config.columnCount == config.columnCount-1 ||	currentPosition == itemCount - 1;
	}
	
	
	@Override
	public boolean handleFocus(Object position) {
		// Lets descendants take focus, clears both flags, requests focus and logs the result, then
		// selects the given index, or lastPosition when the argument is null. The index is parsed
		// from position.toString(), so a non-numeric value throws NumberFormatException.
		skipNextUpdate=false;
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		selectionSuppressed=false;
		Log.e("GridViewReq",""+requestFocus());
		if(position==null)
		{
			setSelection(lastPosition);
			return true;
		}
		lastPosition = Integer.parseInt(position.toString());
		setSelection(lastPosition);
		return true;
	}


	public boolean selectPosition(Object position) {
		skipNextUpdate=false;
		selectionSuppressed=false;
		if (position == null) {
			requestFocus();
			setSelection(lastPosition);
			return true;
		}
		// Unlike handleFocus, this also updates currentPosition and leaves descendant focusability
		// unchanged.
		lastPosition =currentPosition= Integer.parseInt(position.toString());
		requestFocus();
		setSelection(lastPosition);

		return true;
	}
	public boolean clearSelection(Object position)
	{
		// Hides the indicator and sets both flags, so the next selection event and the next
		// delayed refresh are ignored. lastPosition keeps the current index for a later
		// handleFocus(null), and the method always returns false.
		skipNextUpdate=true;
		selectionSuppressed=true;
		lastPosition=currentPosition;
		indicator.setVisibility(View.INVISIBLE);
		return false;
	}
	
	Handler selectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 // msg.what is not used further. getChildAt counts only attached children, so the
			 // child is found at lastPosition minus the first visible position.
			 int position = msg.what;
		            
		            // 刚由选中事件更新过，跳过这一次
		            if (skipNextUpdate) {
		                skipNextUpdate = false;
		                return;
		            }
		            
		            if (config.focusMode == 0) {
		                // 根据最后位置获取子视图
		                selectedView = getChildAt(lastPosition - getFirstVisiblePosition());
		                indicator.refresh(0);
		            } else {
		                // 根据最后位置获取子视图
		                selectedView = getChildAt(lastPosition - getFirstVisiblePosition());
		                indicator.refresh(0);
		            }
		        } 

	};
	 Handler focusHandler = new Handler() {
		 public void handleMessage(Message msg) {
				// 初始子视图已就绪：按焦点模式请求焦点并刷新指示器
				if (config.focusMode == 0) {
					// Only focus mode 0 takes focus automatically; other modes only refresh the
					// indicator, passing their mode value.
					setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					requestFocus();
				}
				indicator.refresh( config.focusMode);
		 }
	 };
	 
	// 等待初始子视图绘制完成的后台任务
	class FocusWaitTask implements Runnable {
		/**
		 * Polls every 30 ms, up to 20 tries (about 600 ms), until the child at config.focusOffset
		 * exists, then posts once to focusHandler. If that child never appears, nothing is posted.
		 */
		int count = 0; // 计数器

		@Override
		// 方法定义了后台任务的运行逻辑
		public void run() {
			// 当计数器小于20时执行循环
			while (count < 20) {
				try {
					Thread.sleep(30); // 休眠30毫秒
					selectedView = getChildAt(config.focusOffset);
					currentPosition=config.focusIndex;
					// 如果获取到的视图不为空
					if (selectedView != null) {
						// 通过 Handler 发送消息
						focusHandler.sendEmptyMessage(0);
						break; // 跳出循环
					}
				} catch (Exception e) {
					// 捕获异常并打印错误信息
					e.printStackTrace();
					break;
				}
				count++; // 增加计数器
			}
		}
	}

	
	// 延迟刷新选中位置的后台任务
	class DelayedFocusTask implements Runnable {

		@Override
		// 方法定义了后台任务的运行逻辑
		public void run() {
				try {
					// After the 100 ms wait it posts to selectionHandler, which skips the refresh
					// if a selection event arrived in between and set skipNextUpdate.
					Thread.sleep(100); // 休眠100毫秒
					 selectionHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
		}
	}
	class GridKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View arg0, int keycode, KeyEvent keyevent) {

			// Only key-down D-pad events are routed. When KeyGate refuses, the key is consumed
			// with true and never reaches keyListener; any other key returns false so GridView
			// handles it.
			if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {

				if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
					return KeyGate.isAllowed() ? keyListener.onKeyDown(null) : true;
				} else if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
					return KeyGate.isAllowed() ? keyListener.onKeyUp(null) : true;
				} else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return KeyGate.isAllowed() ? keyListener.onKeyRight(null) : true;
				} else if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
					return KeyGate.isAllowed() ? keyListener.onKeyLeft(null) : true;
				}
			}
			return false;
		}

	}

	class GridFocusListener implements View.OnFocusChangeListener {
		@Override
		// hasFocus: 它的值为true，则表示获得焦点；为false，则表示失去焦点。
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus suppresses selection events, clears the selection by reflection and
			// skips the next refresh. Gaining focus turns them back on and schedules a delayed
			// refresh.
			if (hasFocus == false)// 失去焦点
			{
				selectionSuppressed=true;
				resetSelection(v);
				skipNextUpdate=true;
			} else// 获得焦点
			{
				selectionSuppressed=false;
				skipNextUpdate=false;
				new Thread(new DelayedFocusTask()).start();
			}

		}
	}
	class GridItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.e("onItemClick","onItemClick");
			// Clicks are ignored when clickEnabled is false or clickLocked is true. Otherwise the
			// previous index moves to lastPosition and the clicked index goes to onKeyOk.
			if (clickEnabled ==false) {
				return;
			}
			
			if (clickLocked == true) {
				return;
			}
			lastPosition = currentPosition;
			currentPosition = arg2;
			selectedView = arg1;
			keyListener.onKeyOk(arg2);
			indicator.refresh(0);
		}
	}
	public boolean clickEnabled=true;
	private boolean clickLocked = false;
	
	/**
	 * 监听选择
	 * 
	 */
	class GridSelectionListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Each accepted selection refreshes the indicator at once and sets skipNextUpdate, so
			// a pending delayed refresh does not repeat the work.
			if (selectionSuppressed)
				return;
			
			currentPosition = position;
			selectedView = view;
			indicator.refresh(0);
			skipNextUpdate = true;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	public Object getSelectedState() {
		// Builds a new Pair of index and view on each call; the view can be null before the first
		// selection or child lookup.
		return new Pair<Integer, View>(currentPosition, selectedView);
	}
	
	public Object getOffset() {
		// Pair of the grid's x and y offsets, which layoutGrid may have recomputed for centering.
		return new Pair<Integer, Integer>(config.offsetX, config.offsetY);
	}
}
