/*
 * Drives one video tab: requestData asks DataRequests for the items, and onDataLoaded stores the
 * result and posts a message to the handler. The handler then builds or rebuilds a TVPageGridView
 * on the thread that created the presenter. buildGrid splits the items into pages with Paginator,
 * creates one ShipinlanGridAdapter per page and adds a current/total page counter above the grid.
 * ShipinlanKeyHandler maps up and down to page moves and OK to opening the match info activity.
 * init must run before data arrives, because buildGrid relies on context and pageFrame; resume
 * tears all of this down.
 */
package tg.zhibodi.browser.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.ItemActionHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.compoment.TVPageGridView;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.config.ScreenScaler;

import java.util.ArrayList;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ShipinlanObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.Cls_Zbb_MatchInfoActivity;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

/**
 * 视频栏目
 */
public class ShipinlanPagePresenter implements TabPage {
    public Context context = null;
    public BaseActivity activity = null;
    private TVPageGridView gridView;
    private GridConfig pageFrame = null;
    /**
     * One adapter per grid page, kept so resume can clear each of them.
     */
    private ArrayList<TVBaseAdapter> cells = null;
    private int itemCount = 0;

    /**
     * Remembered so that a requestData call with a null id repeats the last request.
     */
    private String requestId = "";
    private String requestParam = "";
    private String category = "0";

    /**
     * Message 1 builds the first grid; message 2 first removes the old grid and both counters,
     * then builds again, so two grids never end up stacked in the frame.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                buildGrid();
            } else if (msg.what == 2) {
                pageFrame.frame.removeView(gridView);
                pageFrame.frame.removeView(currentPage);
                pageFrame.frame.removeView(totalPage);
                gridView.setTVOnKeyListener(null);
                gridView.release();
                buildGrid();
            }
        }
    };
    private TextView currentPage = null;
    private TextView totalPage = null;
    private ImageView iconView = null;
    private ShipinlanObject data;

    private int pageCount = 0;
    private Paginator<ShipinlanObject.ItemsBean> pager;

    @Override
    public void init(Context context, BaseTVPagerViewFrame rootFrame, String category, int currentPage, boolean isAttached) {
        this.context = context;
        this.activity = (BaseActivity) this.context;
        this.category = category;
        // pageFrame is created only when isAttached is false; otherwise it stays null and a later
        // buildGrid would fail.
        if (!isAttached) {
            pageFrame = new GridConfig(this.context, rootFrame, true, false);
            pageFrame.setGrid(5, 2, 20, 0, 280, 429, 26, 12);
        }
    }

    @Override
    public void requestData(String id, String param, String extra) {

        // A null id reuses the stored id and param; extra is never used.
        if (id != null) {
            requestId = id;
            requestParam = param;
            DataRequests.loadShipinlan(activity, requestId, requestParam, category);
        } else {
            DataRequests.loadShipinlan(activity, requestId, requestParam, category);
        }

    }

    @Override
    public void onDataLoaded(int code, Object data, Object extra) {


        if (data != null) {
            // The first non-empty result builds the grid. Once a grid exists, only code 1 with a
            // non-empty result replaces it, so an empty reload keeps the grid on screen.
            if (gridView == null) {
                this.data = (ShipinlanObject) data;
                itemCount = this.data.getItems().size();
                if (itemCount > 0) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                if (code == 1) {
                    this.data = (ShipinlanObject) data;
                    itemCount = this.data.getItems().size();
                    if (itemCount > 0) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }

        }

    }

    @Override
    public void resume() {
        // Pending build messages are removed first, so a queued buildGrid cannot run against the
        // context and frame that are nulled below.
        handler.removeCallbacksAndMessages(null);

        context = null;
        this.activity = null;

        if (gridView != null) {
            gridView.setTVOnKeyListener(null);
            gridView.release();
            gridView = null;
        }

        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                // Each adapter's clearItems empties its page list and detaches its edge checker.
                cells.get(i).clearItems();
            }
            cells.clear();
            cells = null;
        }

        pageFrame = null;
        data=null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {

    }

    /**
     * 初始化界面部件
     */
    private void buildGrid() {
        // The paginator works on data's item list, so data must be set before the handler message
        // arrives.
        pager = new Paginator<>(data.getItems());

        gridView = new TVPageGridView(context);
        pageFrame.frame.addView(gridView);
        pageFrame.frame.contentViews[0] = gridView;
        pageFrame.setFocusState(3, 0, 0);

        // Each page holds columnCount × rowCount items, and one adapter is made per page.
        pageCount = pager.computePageCount(pageFrame.columnCount * pageFrame.rowCount);
        cells = new ArrayList<TVBaseAdapter>();
        for (int i = 0; i < pageCount; i++) {
            ShipinlanGridAdapter adapter = new ShipinlanGridAdapter(context,ShipinlanPagePresenter.this.data.getURL(),pager.getPage(i), pageFrame.itemWidth, pageFrame.itemHeight);
            cells.add(adapter);
        }

        gridView.bindData(pageFrame, cells);
        gridView.setTVOnKeyListener(new ShipinlanKeyHandler());
        // Action 1 refreshes the current page label with the 1-based page number; the action is
        // never consumed.
        gridView.setTVOnExtraListener(new ItemActionHandler() {
            @Override
            public boolean handleAction(int i, Object o) {
                if (i == 1) {
                    int currentPage = gridView.getCurrentPage() + 1;
                    ShipinlanPagePresenter.this.currentPage.setText(currentPage + "");
                }
                return false;
            }
        });
        buildPageIndicator();
    }

    private void buildPageIndicator() {

        // Both labels sit 80 scaled pixels above the grid's top edge, and each is 100 scaled
        // pixels wide. With contentWidth 1500, offsetX 100 and a scaled width of 100, totalPage's
        // left margin is 1500 and currentPage's is 1400, so the current number sits directly left
        // of the total.
        ScreenScaler screenConfig = ScreenScaler.getInstance((Activity) context);
        Resources resources = context.getResources();

        totalPage = new TextView(context);
        FrameLayout.LayoutParams pageIndexParams = new FrameLayout.LayoutParams(screenConfig.scaleWidth(100),
                screenConfig.scaleHeight(80));
        pageIndexParams.setMargins(pageFrame.contentWidth + pageFrame.offsetX - screenConfig.scaleWidth(100),
                pageFrame.offsetY - screenConfig.scaleHeight(80), 0, 0);
        pageFrame.frame.addView(totalPage, pageIndexParams);
        totalPage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalPage.setTextColor(Color.WHITE);
        totalPage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Title_textSize));
        // Shows the total as "/" followed by the page count and 页.
        totalPage.setText("/" + pageCount + "页");

        currentPage = new TextView(context);
        FrameLayout.LayoutParams pageIndexParams3 = new FrameLayout.LayoutParams(screenConfig.scaleWidth(100),
                screenConfig.scaleHeight(80));
        pageIndexParams3.setMargins(pageFrame.contentWidth + pageFrame.offsetX - screenConfig.scaleWidth(100)
                - screenConfig.scaleWidth(100), pageFrame.offsetY - screenConfig.scaleHeight(80), 0, 0);
        pageFrame.frame.addView(currentPage, pageIndexParams3);
        currentPage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        currentPage.setTextColor(resources.getColor(R.color.comment_light_blue));
        currentPage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Title_textSize));
        currentPage.setText("1");
    }

    class ShipinlanKeyHandler implements TVKeyListener {

        @Override
        public boolean onKeyLeft(Object data) {
            // In the left column, focus is offered to leftViews[0]. The key is consumed either
            // way.
            if (gridView.isAtLeftColumn()) {
                // Focus is offered to leftViews[0]; only if that view accepts it does the grid
                // give up focus with code 2.
                FocusHandler oldFocus = pageFrame.frame.leftViews[0];
                if (oldFocus != null) {
                    if (oldFocus.handleFocus(null)) {
                        gridView.releaseFocusTo(2);
                    }
                }
                return true;
            }

            return false;
        }

        @Override
        public boolean onKeyRight(Object data) {
            // Right is consumed only at the right column, and nothing else happens.
            return gridView.isAtRightColumn();
        }

        @Override
        public boolean onKeyDown(Object data) {
            // Down turns to the next page through tryMoveRight, and up to the previous one through
            // tryMoveLeft; the label changes only when the move succeeded.
            boolean result = gridView.tryMoveRight();
            if (result) {
                int currentPage = gridView.getCurrentPage() + 1;
                ShipinlanPagePresenter.this.currentPage.setText(currentPage + "");
            }
            return result;
        }

        @Override
        public boolean onKeyUp(Object data) {
            boolean result = gridView.tryMoveLeft();
            if (result) {
                int currentPage = gridView.getCurrentPage() + 1;
                ShipinlanPagePresenter.this.currentPage.setText(currentPage + "");
            }
            return result;
        }

        @Override
        public boolean onKeyOk(Object data) {

            // data carries the item index as text and is used against the full item list. A bad
            // index or a failed start is swallowed, and the key is never reported as consumed.
            int index = Integer.parseInt(data.toString());
            try {
                ShipinlanObject.ItemsBean item = ShipinlanPagePresenter.this.data.getItems().get(index);
                Intent intent = new Intent(context, Cls_Zbb_MatchInfoActivity.class);
                // The chosen item's id is passed to the activity under the extra key "id".
                intent.putExtra("id", item.getId());
                context.startActivity(intent);
            } catch (Exception e2) {
            }
            return false;
        }
    }

}
