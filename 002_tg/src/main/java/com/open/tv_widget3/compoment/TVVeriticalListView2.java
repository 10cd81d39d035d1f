/*
 * A vertical ListView for D-pad navigation that sizes and places itself, two optional arrow views
 * and a FocusIndicator inside config.frame from a ListConfig. bind wires listeners, lays out
 * arrows and list, adds the indicator, then restoreSelection scrolls to the saved row and starts a
 * FocusPoller thread. Once the restored child exists, layoutHandler finishes setup on the view's
 * thread and sets readyFlag. Each focus gain starts a DelayedMessageTask whose later focusHandler
 * message moves the indicator back to pendingView unless an item selection came first. D-pad keys
 * and clicks go to the TVKeyListener, which must be set before they arrive; release undoes bind.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.FocusIndicator;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.ListConfig;

import java.lang.ref.WeakReference;

import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class TVVeriticalListView2 extends ListView implements FocusHandler {

    /**
     * Held weakly; each setup step reads it and does nothing when the Context is gone.
     */
    private WeakReference<Context> contextRef = null;
    public TVBaseAdapter adapter = null;
    private TVKeyListener keyCallback = null;
    /**
     * When false, ItemClickListener ignores clicks entirely.
     */
    public boolean clickEnabled = true;  
    /**
     * Read from the adapter once in setupListeners; boundary and arrow checks use this count, not
     * the adapter's live count.
     */
    private int itemCount = 0;
    ListConfig config = null;
    public FocusIndicator indicator = null;
    private int selectedPosition = 0;
    private View selectedView = null;
    /**
     * The child the indicator returns to when focus comes back; set by FocusPoller and onExit,
     * read by focusHandler.
     */
    private View pendingView = null;    
    /**
     * One-shot flag: when set, the next focusHandler message only clears it and leaves the
     * indicator alone.
     */
    private boolean suppressSelect = false;
    /**
     * Starts true, so onItemSelected ignores selections until the list first gains focus.
     */
    private boolean focusLost = true;
    /**
     * Set only at the end of layoutHandler; until then focusHandler never moves the indicator.
     */
    private boolean readyFlag = false;
    /**
     * -1 lets layoutHandler show arrows after setup; 1 makes handleFocus and onExit show and hide
     * them with focus.
     */
    public int scrollMode = -1;
    public SimpleDraweeView arrowUp = null;
    public SimpleDraweeView arrowDown = null;
    /**
     * arrowOffset is the selected row's place in the visible window, kept in 0..visibility-1;
     * upOffset and downOffset are the first shown index and the index just past the last.
     */
    private int arrowOffset = 0;
    private int upOffset = 0;
    private int downOffset = 0;    
    /**
     * Must be set before bind for arrows to be created; layoutHandler later clears it when all
     * items fit.
     */
    public boolean showArrows;

    @TargetApi(11)
    public TVVeriticalListView2(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.contextRef = new WeakReference<Context>(context);

        // Listview conveniance settings
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setSelector(R.drawable.listview_transparent);
        setFooterDividersEnabled(false);
        setHeaderDividersEnabled(false);
        setCacheColorHint(0);
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    public TVVeriticalListView2(Context context) {
        this(context, null, 0);
    }
    
    public TVVeriticalListView2(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }
    
    /**
     * Removes from config.frame the views bind added and drops queued handler messages, so no
     * pending layout or focus message runs afterwards; config is nulled last because the removals
     * need config.frame.
     */
    public void release() {
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        setOnItemSelectedListener(null);
        setOnFocusChangeListener(null);
        setOnKeyListener(null);
        setOnItemClickListener(null);
        setOnTouchListener(null);
        
        keyCallback = null;
        selectedView = null;
        pendingView = null;
        
        if (indicator != null) {
            config.frame.removeView(indicator);
            indicator = null;
        }
        
        // Both arrows are created together, so checking arrowUp covers arrowDown.
        if (arrowUp != null) {
            config.frame.removeView(arrowUp);
            config.frame.removeView(arrowDown);
        }
        arrowUp = null;
        arrowDown = null;
       
        layoutHandler.removeCallbacksAndMessages(null);
        focusHandler.removeCallbacksAndMessages(null);
        
        config = null;
    }

    /**
     * Order matters: setupListeners sets itemCount that layoutItems and restoreSelection read, and
     * setupArrows creates the views layoutItems positions and adds.
     */
    public void bind(ListConfig config, TVBaseAdapter adapter) {
        Context context = contextRef.get();
        if (context != null) {
            this.config = config;
            this.adapter = adapter;
            
            setupListeners();
            setupArrows();
            layoutItems();
            setupIndicator();
            
            restoreSelection();
        }
    }
    
    private void setupListeners() {
        setDividerHeight(config.padding);
        this.itemCount = adapter.getCount();
        setAdapter(adapter);
        setOnItemSelectedListener(new ItemSelectedListener());
        setOnFocusChangeListener(new FocusChangeListener());
        setOnKeyListener(new RemoteKeyListener());
        setOnItemClickListener(new ItemClickListener());
        setOnTouchListener(new TouchListener());
        // Keeps focus on the list itself so its key listener sees the D-pad; handleFocus switches
        // to FOCUS_AFTER_DESCENDANTS.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
    
    private void setupArrows() {
        // Arrows start invisible; updateArrows decides later which one to show.
        if(showArrows) {
              Context context = contextRef.get();
              if (context != null) {
                  arrowUp = new SimpleDraweeView(context);
                  arrowUp.setVisibility(INVISIBLE);

                  arrowDown = new SimpleDraweeView(context);
                  arrowDown.setVisibility(INVISIBLE);
              }
        }
    }
    
    private void setupIndicator() {
        Context context = contextRef.get();
        if (context != null) {
            indicator = new FocusIndicator(context);
            // The indicator is one cell, spacingX by spacingY, and stays hidden until refreshed.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(config.spacingX, config.spacingY);
            config.frame.addView(indicator, params);
            indicator.setVisibility(INVISIBLE);
            adapter.setFocusHandler(this);
        }
    }
    
    private void layoutItems() {
        Context context = contextRef.get();
        if (context != null) {
            int originY = config.originY; 
            
            // At most visibility rows are shown. Example: visibility 5, 8 items, spacingY 100,
            // padding 10 gives yNum 5 and frameHeight 5*100 + 4*10 = 540.
            int yNum = itemCount > config.visibility ? config.visibility : itemCount;
            int frameHeight = yNum * config.spacingY + config.padding * (yNum - 1);
            
            if(config.centerHorizontal) {
                try {
                    // If the positioner lookup throws, originY keeps config.originY.
                    int hostHeight = config.frame.positioner.height;
                    // With the example and hostHeight 1080, no arrows gives (1080-540)/2 = 270;
                    // with arrows the block is 7 rows and 6 paddings, 760, giving 160.
                    if(!showArrows) 
                        originY = (hostHeight - frameHeight) / 2;
                    else 
                        // yNum+2, because we calculate frame + 2 more arrows
                        originY = (hostHeight - ((yNum + 2) * config.spacingY + (yNum + 1) * config.padding)) / 2;
                } catch(Exception ex) {}
            }
            // config.originY is written back as the top of the whole block, arrow row included;
            // getIndicatorPosition and the arrow margins depend on it.
            config.originY = originY;
            // With arrows the list starts one row lower, under the up arrow: 160 + 100 = 260 in
            // the example.
            originY = showArrows ? originY + (config.spacingY) : originY;

            int lastHeight = frameHeight + config.itemCount;

            if(showArrows) {
                // Width is a fifth of a cell, height arrowW*105/183 with integer division, capped
                // at spacingY: spacingX 400 gives 80 and 45.
                int arrowW = config.spacingX / 5;
                int arrowH = (arrowW * 105) / 183;
                arrowH = arrowH > config.spacingY ? config.spacingY : arrowH;

                // Create arrow layout params and set resources
                int  arrowTop = config.originY + (((config.spacingY) - arrowH) / 2);
                // arrowTop centers the arrow in the top row: 160 + (100-45)/2 = 187 in the
                // example.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(arrowW, arrowH);
                // Centers the arrow horizontally within the column.
                int x = ((config.spacingX - arrowW) / 2) + config.originX;
                params.setMargins(x, arrowTop, 0, 0);
                arrowUp.setLayoutParams(params);

                // The down arrow sits yNum + 1 row heights and yNum - 1 paddings below the up
                // arrow, just after the last shown row.
                int y = arrowTop + ((yNum + 1) * config.spacingY) + (yNum - 1) * config.padding;
                // With arrowTop 187, yNum 5, spacingY 100 and padding 10, y is 187 + 600 + 40 =
                // 827, centered in the row just below the list's 260..800.
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(arrowW, arrowH);
                params2.setMargins(x, y, 0, 0);
                arrowDown.setLayoutParams(params2);
                
                // Shrink to avoid scaling
                arrowUp.setScaleType(ImageView.ScaleType.CENTER);
                arrowDown.setScaleType(ImageView.ScaleType.CENTER);
                
                // Set resources via resizer
                ImageLoader.loadResourceResized(R.drawable.ui2_shang , arrowW, arrowH,arrowUp);
                ImageLoader.loadResourceResized(R.drawable.ui2_xia , arrowW, arrowH, arrowDown);

                // Add arrows
                config.frame.addView(arrowUp);
                config.frame.addView(arrowDown);
                
                // The list itself goes at originX and the shifted originY, one column wide.
                FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(config.spacingX, lastHeight);
                params3.setMargins(config.originX, originY, 0, 0);
                setLayoutParams(params3);
            } else {
                FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(config.spacingX, lastHeight);
                params3.setMargins(config.originX, originY, 0, 0);
                setLayoutParams(params3);
            }
        }
    }

    /**
     * Created at field initialization, so it runs on the thread that built the view; FocusPoller
     * messages it once the restored child exists.
     */
    Handler layoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After release config is null and nothing is done.
            if (config == null) return;
            // A columns value of 0 lets children take focus and requests focus for the list.
            if (config.columns == 0) {
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                requestFocus();
            }
            indicator.refresh(config.columns);
            // Arrows stay on only when the list scrolls: visibility 5 and 3 items turns them off,
            // and updateArrows then does nothing.
            showArrows = showArrows ? itemCount > config.visibility : false;
            
            // config.rows holds the restored position and config.spacing its visible offset, as
            // set by restoreSelection.
            if(scrollMode == -1) {
                updateArrows(config.rows, config.spacing);
            }
            // Set last, so focusHandler cannot act on a half-finished setup.
            readyFlag = true;
        }
    };
    
    // Process List clicks
    class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * keyCallback is called without a null check, so setTVOnKeyListener must come before
         * clicks.
         */
        @Override
        public void onItemClick(AdapterView<?> list, View view, int position, long id) {
            if(clickEnabled) {
                keyCallback.onKeyOk(position);
                selectedPosition = position;
                selectedView = view;
                indicator.refresh(0);
            }
        }
    }
  
    // Process Key events
    class RemoteKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN of the four D-pad keys is forwarded, with a null argument; the
            // callback's return value decides whether the event is consumed. Any other key or
            // action returns false and falls through to normal ListView handling.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return keyCallback.onKeyDown(null);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return keyCallback.onKeyUp(null);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return keyCallback.onKeyRight(null);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return keyCallback.onKeyLeft(null);
                }
            }
            return false;    
        }
    }

    // hide indicator when touched
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false leaves touch scrolling to the ListView.
            if (event.getAction() == MotionEvent.ACTION_MOVE)
                if(indicator != null)
                    indicator.setVisibility(INVISIBLE);            
            return false;
        }
    }

    
/**
 * Losing focus blocks onItemSelected and primes suppressSelect; gaining focus clears both and
 * starts a new thread that messages focusHandler after 100 ms.
 */
class FocusChangeListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus) {
            focusLost = true;
            suppressSelect = true;
        } else {
            focusLost = false;
            suppressSelect = false;
            Thread delayedHide = new Thread(new DelayedMessageTask());
            delayedHide.start();
        }
    }
}
    
Handler focusHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        // If onItemSelected ran during the delay, its selection wins and the flag is simply
        // consumed.
        if(suppressSelect) {
            suppressSelect = false;
        } else {
            Log.e("ExceptionFocusCler", "aaa");

            // Otherwise the indicator goes back to the view remembered before focus left, but only
            // once setup has finished.
            if(pendingView!=null && readyFlag) {
                Log.e("ExceptionFocusCler", "aaa");
                selectedView = pendingView;
                indicator.refresh(0);
            }
        }
    }
};

/**
 * Example: visibility 5, position 7, offset 6 clamps arrowOffset to 4; upOffset 3 is above 0, so
 * the up arrow shows; downOffset 5-4+7 = 8, which is not below 8 items, so the down arrow hides.
 */
private void updateArrows(int position, int offset) {
    if(showArrows) {
        if(offset < 0) 
            arrowOffset = 0;
        else if(offset >= config.visibility)
            arrowOffset = config.visibility - 1;
        else 
            arrowOffset = offset;
        upOffset = position - arrowOffset;
        downOffset = config.visibility - arrowOffset + position;

        // Make them visible when necessary
        if(upOffset > 0)
            arrowUp.setVisibility(VISIBLE);
        else 
            arrowUp.setVisibility(INVISIBLE);
        
        if(downOffset < itemCount)
            arrowDown.setVisibility(VISIBLE);
        else 
            arrowDown.setVisibility(INVISIBLE);
    }
}

// Misc navigations
public void setTVOnKeyListener(TVKeyListener callback) {
    // Must be called before any key or click event reaches the list.
    this.keyCallback = callback;
}

/**
 * Returns true at the top row so the caller can move focus elsewhere; otherwise only the arrows
 * are updated for the row above, and selectedPosition changes later through onItemSelected.
 */
public boolean selectPrevious() {
    boolean boundary = false;
    if(selectedPosition <= 0) {
        boundary = true;
    } else {
        updateArrows(selectedPosition - 1, arrowOffset - 1);
    }
    return boundary;
}

/**
 * Returns true at the last row counted in itemCount; otherwise updates the arrows for the row
 * below with the offset one higher, clamped in updateArrows.
 */
public boolean selectNext() {
    boolean boundary = false;
    if(selectedPosition >= itemCount - 1) {
        boundary = true;
    } else {
        updateArrows(selectedPosition + 1, arrowOffset + 1);
    }
    return boundary;
}


// Polls until the restored child view exists, then finishes the layout on the UI thread
static class FocusPoller implements Runnable {
    /**
     * A weak reference so the sleeping thread does not keep a released view alive.
     */
    private WeakReference<TVVeriticalListView2> viewRef;
    
    public FocusPoller(TVVeriticalListView2 view) {
        viewRef = new WeakReference<TVVeriticalListView2>(view);               
    }
    @Override    
    public void run() {        
        TVVeriticalListView2 view = viewRef.get();
        if(view != null) {
            try {
                // Up to 20 tries 30 ms apart, about 600 ms; if the child never appears,
                // layoutHandler is never messaged and readyFlag stays false.
                for(int i=0; i<20; i++) {
                    Thread.sleep(30);
                    ListConfig config = view.config;
                    // config becomes null on release, which ends the polling.
                    if (config == null) break;
                    // config.spacing is the row's index among the visible children and config.rows
                    // its adapter position.
                    view.selectedView = view.getChildAt(config.spacing);
                    view.selectedPosition = config.rows;
                    view.pendingView = view.selectedView;
                    if(view.selectedView != null) {
                        view.layoutHandler.sendEmptyMessage(0);
                        break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }  
}

/**
 * Clamps the saved offset and position, then fixes the offset to where the row will really appear.
 * Example: 10 items, visibility 5, rows 8, spacing 1: 5 < 7, so rs = 8-1-5+1 = 3, the row's place
 * in the last window, which starts at 5. With rows 4, spacing 1 the offset stays 1. When all items
 * fit, or the position is not above the offset, the offset becomes the position itself.
 */
public void restoreSelection() {
    if (config.spacing >= config.visibility || config.spacing >= itemCount)
        config.spacing = 0;
    if (config.rows >= itemCount)
        config.rows = 0;
    
    int rs = config.rows;
    int ss = config.spacing;
    if(itemCount > config.visibility && rs > ss) {
        if(itemCount - config.visibility < rs - ss)
            rs = rs - ss - (itemCount - config.visibility) + ss;
        else
            rs = ss;
    }
    config.spacing = rs;
    
    // spacing 3, spacingY 100, padding 10 gives 300 + 30 = 330 px from the top.
    int spacingFinal = config.spacing * config.spacingY + config.spacing * config.padding;
    // Scrolls so the saved row sits that many pixels below the list's top.
    setSelectionFromTop(config.rows, spacingFinal);
    try {
        // If the thread cannot be created, the error is logged and collection requested; the
        // poller then never runs.
        Thread focusPoller = new Thread(new FocusPoller(this));
        focusPoller.start();
        
    } catch (java.lang.OutOfMemoryError e) {
        e.printStackTrace();
        System.gc();            
    }
}

class DelayedMessageTask implements Runnable {
    public void run() {
        try {
            // Runs off the UI thread; the 100 ms delay lets an onItemSelected from the focus gain
            // set suppressSelect before focusHandler runs.
            Thread.sleep(100);              
            focusHandler.sendEmptyMessage(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }   
}    
    

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> list, View view, int position, long id) {
        // Ignored while focus is away; otherwise records the row, moves the indicator and sets
        // suppressSelect so the pending focusHandler message does not overwrite this choice with
        // pendingView.
        if(!focusLost) {
           selectedPosition = position;
           selectedView = view;
           indicator.refresh(0);
           suppressSelect = true; 
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> list) {
    }
}

// Framework stuff
  @Override
  public boolean handleFocus(Object what) {
      // Returns false for an empty list so the caller knows focus was not taken; otherwise resets
      // the adapter position, allows focus into children, focuses the list and redraws the
      // indicator.
      boolean result = false;
      if(itemCount > 0) {
          adapter.setPosition(0);
          
          setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
          requestFocus();
          indicator.refresh(0);
          Log.e("OnEntry", "aaa");
          
          if(scrollMode == 1)
              setArrowsVisible(1);
        
          result = true;
      }        
      return result;
  }

  public boolean onExit(Object what) {
      // pendingView saves the current view so focusHandler can restore the indicator when focus
      // returns.
      adapter.setPosition(1);
      pendingView = selectedView; // We need to mark last view picked up focus, so indicator won't be outdated
      
      // what must print as an integer, otherwise parseInt throws NumberFormatException.
      int position = Integer.parseInt(what.toString());
      indicator.refresh(position);
      
      // Blocks child focus again, as after setupListeners.
      setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
      if(scrollMode == 1)
          setArrowsVisible(0);

      // Always returns false.
      return false;
  }

  // 0 hides both arrows, any other value restores them for the current position
  public void setArrowsVisible(int value) {
      // Arrow views exist only if showArrows was set at bind; otherwise these calls throw on null.
      if(value == 0) {
          arrowDown.setVisibility(INVISIBLE);
          arrowUp.setVisibility(INVISIBLE);
      } else {
          updateArrows(selectedPosition, arrowOffset);
      }
  }
 
  /**
   * Returns the top-left of the first list row: config.originY is the arrow row when arrows exist,
   * so one spacingY is added, giving 260 in the layout example.
   */
  public Object getIndicatorPosition() {
      int y = config.originY;
      y = arrowUp != null ? y + config.spacingY : y;
      return new Pair<Integer, Integer>(config.originX, y);
  }
  
  /**
   * A Pair of the selected position and its view, either of which can be stale after scrolling.
   */
  public Object getSavedPosition() {
      return new Pair<Integer, View>(selectedPosition, selectedView);
  }

}
