/*
 * Lays out the image tiles of a SportTVObject in two-row columns inside the frame held by a
 * ViewMarginHelper, and keeps a focus cursor over the focused tile. The constructor turns the item
 * list into an ItemTable of per-tile state and view slots. show places the images, creates two
 * FocusIndicator cursors, and starts a worker that focuses the first tile through handler once its
 * view exists. Focus changes move a cursor, while arrow keys and clicks go to the TVKeyListener
 * from setKeyListener, which must be set before input arrives. setSize must also come before show,
 * since layout and cursor sizes read itemWidth and itemHeight.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.FocusIndicator;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.ViewMarginHelper;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject.ItemObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject.SportTVObject;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class SportTabController {

    private Context context = null;
    private ViewMarginHelper pagerConfig = null;

    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Two cursors are used in turn, so the one over the previous tile can be hidden while the
     * other appears over the new tile.
     */
    private FocusIndicator[] cursorViews = null;
    /**
     * Index of the cursor that moveCursor shows next; the other index is the cursor currently
     * shown.
     */
    private int cursorIndex = 0;

    private int pendingIndex = 0;

    private boolean enabled = true;

    private String baseUrl = "";

    ItemTable itemHolder;

    /**
     * Created without a Looper, so the focus request runs on the thread that built this controller
     * rather than on the waiter thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (itemHolder != null) {
                itemHolder.views[0].image.requestFocus();
            }
        }
    };

    private TVKeyListener keyListener = null;

    public SportTabController(Context context, SportTVObject tiyuObject) {
        this.context = context;
        this.baseUrl = tiyuObject.getURL();
        // baseUrl is set first because ItemTable puts it in front of every image path.
        itemHolder = new ItemTable(tiyuObject.getZhibotai());
    }

    /**
     * Clears listeners through ItemTable.release and drops the cursors; a SportFocusWaiter still
     * running then fails on the null table and stops.
     */
    public void release() {
        if (itemHolder != null) {
            itemHolder.release();
            itemHolder = null;
        }
        pagerConfig = null;
        if (cursorViews != null) {
            int count = cursorViews.length;
            for(int i=0;i<count;i++){
                cursorViews[i] = null;
            }
            cursorViews = null;
        }

    }

    public void show(ViewMarginHelper pagerInfo) {
        if (pagerInfo != null) {
            pagerConfig = pagerInfo;
            layoutItems();

            createCursors();
            SportFocusWaiter waiter = new SportFocusWaiter();
            Thread thread = new Thread(waiter);
            thread.start();
        }

    }
    public void setSize(int width,int height){
        itemWidth = width;
        itemHeight = height;
    }
    private void createCursors() {
        cursorViews = new FocusIndicator[2];
        for (int i = 0; i < 2; ++i) {
            cursorViews[i] = new FocusIndicator(context);
            // Both sides use itemWidth; moveCursor resizes a cursor to its tile each time it is
            // shown.
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            pagerConfig.frame.addView(cursorViews[i], layParams);
            cursorViews[i].setContentLayout(R.layout.item_cls_imageview_tiyutai_focus);
            cursorViews[i].setVisibility(View.INVISIBLE);
        }
    }

    private void moveCursor(View view, int index) {
        if (view != null) {
            try {

                // The cursor reaches 3 pixels past the tile on each side, so a 200 by 300 tile
                // gets a 206 by 306 cursor.
                int posX = view.getLeft() - 3;
                int posY = view.getTop() - 3;

                cursorViews[cursorIndex].moveTo(posX, posY, view.getWidth() + 6, view.getHeight() + 6);

                View content = cursorViews[cursorIndex].findViewById(R.id.itemView);
                SimpleDraweeView item = (SimpleDraweeView) content;

                // The cursor shows the tile's own image, resized to the cursor size, with no
                // placeholder resource.
                ImageLoader.loadResizedWithPlaceholder(context, itemHolder.states[index].url, 0, view.getWidth() + 6, view.getHeight() + 6, item);

                cursorViews[cursorIndex].setVisibility(View.VISIBLE);

                cursorViews[cursorIndex].bringToFront();

                // Flips between 0 and 1, so the next focus uses the other cursor.
                cursorIndex = (cursorIndex == 1 ? 0 : 1);

            } catch (Exception ex) {

            }
        }
    }

    private void hideCursor(View view) {
        // Hides the cursor shown last, which after the flip in moveCursor is the one opposite
        // cursorIndex; the view argument is not used.
        int index = (cursorIndex == 1 ? 0 : 1);
        cursorViews[index].setVisibility(View.INVISIBLE);
    }


    private void layoutItems() {
        ItemState[] items = itemHolder.states;

        // This will hold the next available horizontal location for placing items.
        int nextX = pagerConfig.startX;

        // Each pass places one column. ItemTable gives every state type 2, so i moves two items at
        // a time and the top and bottom tiles share a column.
        for (int i = 0; i < items.length;) {
            switch ((int) items[i].type) {

                case 2:
                    int offset = layoutPair(i, nextX);
                    nextX = offset;
                    i += 2;
                    break;
                default:
                    break;

            }

        }

        // With startX 40, itemWidth 200, spacingX 10 and five items, columns start at 40, 250 and
        // 460; nextX ends at 670, and the frame width is 670 plus endX.
        nextX = nextX + pagerConfig.endX;

        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(nextX, ViewGroup.LayoutParams.MATCH_PARENT);

        layParams.setMargins(0, 0, 0, 0);
        pagerConfig.frame.setLayoutParams(layParams);

        // Handlers are bound only after every image exists, and each handler keeps its own item
        // index.
        for (int i = 0; i < itemHolder.count; i++) {
            itemHolder.views[i].image.setFocusable(true);
            itemHolder.views[i].image.setOnKeyListener(new KeyHandler(i));
            itemHolder.views[i].image.setOnClickListener(new ClickHandler(i));
            itemHolder.views[i].image.setOnFocusChangeListener(new FocusHandler(i));
        }
    }


    private int layoutPair(int position, int nextX) {
        int newOffset2;

        if (position >= 0 && position < itemHolder.count) {
            SimpleDraweeView image = new SimpleDraweeView(context);

            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            // The first item of the pair sits at the top margin, and the second at startY plus one
            // item height plus spacingY.
            layParams.setMargins(nextX, pagerConfig.startY, 0, 0);

            image.setLayoutParams(layParams);
            image.setFocusable(true);
            pagerConfig.frame.addView(image);

            ImageLoader.loadResizedWithPlaceholder(context, itemHolder.states[position].url, R.drawable.ic_item_default, itemWidth, itemHeight, image);
            itemHolder.views[position].image = image;

            int position2 = position + 1;

            if (position2 >= 0 && position2 < itemHolder.count) {
                SimpleDraweeView image2 = new SimpleDraweeView(context);

                layParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                layParams.setMargins(nextX, itemHeight + pagerConfig.spacingY + pagerConfig.startY, 0, 0);

                image2.setLayoutParams(layParams);
                image2.setFocusable(true);
                pagerConfig.frame.addView(image2);

                ImageLoader.loadResizedWithPlaceholder(context, itemHolder.states[position2].url, R.drawable.ic_item_default, itemWidth, itemHeight, image2);
                itemHolder.views[position2].image = image2;
                // visible, left and right are recorded for the second item of the pair, and
                // getItem reads the visible flag.
                itemHolder.views[position2].visible = true;
                itemHolder.views[position2].left = nextX;
                itemHolder.views[position2].right = nextX + itemWidth;

                // The next column starts one item width plus spacingX to the right, whether or not
                // a second item existed.
                newOffset2 = nextX + itemWidth + pagerConfig.spacingX;
            } else {
                newOffset2 = nextX + itemWidth + pagerConfig.spacingX;
            }

        } else {
            // An out-of-range position returns 0 instead of an offset.
            newOffset2 = 0;
        }

        return newOffset2;


    }

    public void setKeyListener(TVKeyListener l) {
        keyListener = l;
    }

    /**
     * Returns null for an index outside the table or for a slot whose visible flag is unset.
     */
    public ItemView getItem(int index) {
        if (index < itemHolder.count && index >= 0) {
            if (itemHolder.views[index].visible) {
                return itemHolder.views[index];
            } else {
                return null;
            }
        }
        return null;
    }

    class FocusHandler implements View.OnFocusChangeListener {
        int position = 0;

        public FocusHandler(int pos) {
            position = pos;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                moveCursor(view, position);
            } else {
                hideCursor(view);
            }

        }

    }

    class KeyHandler implements android.view.View.OnKeyListener {
        int position = 0;

        public KeyHandler(int pos) {
            position = pos;
        }

        @Override
        public boolean onKey(View arg0, int keyCode, KeyEvent keyevent) {
            // Only key presses are forwarded; releases and other keys return false, so the default
            // focus handling runs.
            if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return keyListener.onKeyDown(position);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return keyListener.onKeyUp(position);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return keyListener.onKeyRight(position);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return keyListener.onKeyLeft(position);
                }
            }
            return false;
        }
    }

    class ClickHandler implements View.OnClickListener {

        int position = 0;

        public ClickHandler(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Log.e("111111","onClick");
            if (position >= 0 && position < itemHolder.count) {
                // The click effect plays on the cursor shown last, normally the one over the
                // focused tile.
                cursorViews[cursorIndex == 1 ? 0 : 1].playClickEffect(0);
                // The listener gets the item's ItemObject rather than its index.
                keyListener.onKeyOk(itemHolder.states[position].data);
            }
        }
    }

    public class ItemView {
        SimpleDraweeView image = null;
        boolean visible = false;
        int left = 0;
        int right = 0;
    }

    class ItemState {
        long type = 0;
        String url = "";
        ItemObject data = null;
    }

    class ItemTable {
        public int count = 0;
        ItemView views[] = null;
        ItemState states[] = null;

        /**
         * Only the states are filled here, each with type 2 and a URL of baseUrl plus the item's
         * resource path; layoutPair fills the view slots later.
         */
        ItemTable(List<ItemObject> items) {
            views = null;
            states = null;
            count = 0;

            count = items.size();
            views = new ItemView[count];
            states = new ItemState[count];

            for (int i = 0; i < count; i++) {
                views[i] = new ItemView();
                states[i] = new ItemState();
            }
            try {
                for (int i = 0; i < items.size(); i++) {
                    ItemObject item = items.get(i);
                    states[i].type = 2;
                    states[i].url = baseUrl + item.getRes();
                    states[i].data = item;
                }
            } catch (Exception e) {
            }

        }

        /**
         * Removes listeners so the views no longer call back into this controller; every slot must
         * hold an image by then.
         */
        public void release() {
            if (views != null) {
                int count = views.length;
                for (int i = 0; i < count; i++) {
                    views[i].image.setOnKeyListener(null);
                    views[i].image.setOnClickListener(null);
                    views[i].image.setOnFocusChangeListener(null);
                }
            }
            views = null;
            states = null;
        }

    }

    class SportFocusWaiter implements Runnable {

        @Override
        public void run() {
            // Up to 20 checks 30 ms apart, about 600 ms in all; any exception, including one from
            // a released table, stops the wait.
            int count = 0;

            // poll until the first item's view exists, then focus it on the UI thread
            while (count < 20) {
                try {
                    Thread.sleep(30);
                    if (itemHolder.views[0].image != null) {
                        handler.sendEmptyMessage(0);
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }

                count++;
            }
        }

    }


}
