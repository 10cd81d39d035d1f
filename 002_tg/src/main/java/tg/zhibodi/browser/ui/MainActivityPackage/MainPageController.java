/*
 * Builds and drives a grid of tiles shown inside a horizontally scrolling view. init stores the
 * context, layout helper and views, and works out cell and page sizes. It then calls setupPage,
 * which creates a MainTileLayout from mainObject and upDataInfos, so setMainObject and
 * setUpDataInfos must be called first. The shared keyListener is given to every grid the
 * controller creates: down keys scroll the selected tile into view, up keys make held-back views
 * focusable again, and OK opens the tile's target. reload swaps in a new grid, and waitForFocus
 * polls on a worker thread before handler moves focus to the first tile on the handler's thread.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_Sroller;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.compoment.SmoothHorizontalScrollView;
import com.open.tv_widget3.config.ViewMarginHelper;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MainObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.UpDataInfo;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.UpItemObject;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

public class MainPageController {

    private Context context = null;
    private ViewMarginHelper pagerConfig = null;

    private MainTileLayout grid = null;

    private SmoothHorizontalScrollView scrollView = null;
    public MainDetailCateGrid scroller = null;
    public BaseTVPagerViewFrame_Sroller pagerFrame = null;

    private int cellWidth = 0;
    private int cellHeight = 0;
    private int pageWidth = 0;
    private int baseSize = 0;
    private int pageHeight = 0;

    public MainObject mainObject = null;

    public List<UpDataInfo> upDataInfos = null;

    /**
     * Views kept unfocusable until the first up key; onKeyUp makes them focusable again and drops
     * the list, so later up keys leave them alone.
     */
    private ArrayList<View> unfocusableViews = null;

    /**
     * Set by scrollTo and cleared by stopScroll.
     */
    public boolean scrolling = true;

    TVKeyListener keyListener = new TVKeyListener() {

        @Override
        public boolean onKeyLeft(Object obj) {
            return false;
        }

        @Override
        public boolean onKeyRight(Object obj) {
            return false;
        }

        @Override
        public boolean onKeyDown(Object obj) {
            // obj carries the index of the selected tile, and its toString must parse as an int.
            int index = Integer.parseInt(obj.toString());//当前选中的itemview
            MainTileLayout.ItemHolder curitemholder = grid.getItemHolder(index);//当前选中的holder


            if (curitemholder != null) {

                if (pagerFrame != null) {//整个图标区域框

                    if (pagerFrame.isScrollEnabled()) {

                        // stopScroll hides the highlight and always returns true, so the scroll
                        // runs whenever scroller is set.
                        if (stopScroll() && scroller != null) {

                            // Tile edges become positions relative to the current scroll; with
                            // startX 900, endX 1177 and a scroll width of 600, scroller gets 300
                            // and 577.
                            int x = curitemholder.startX - scrollView.GetScrollWidth();//当前选中的item的左边x
                            int x2 = curitemholder.endX - scrollView.GetScrollWidth();//当前选中的item的右边x
                            scroller.scrollToIndex(x, x2);// 切换左右滑动

                        }
                    }
                }
                // An existing tile consumes the key even when no scroll took place.
                return true;
            }
            return false;
        }

        @Override
        public boolean onKeyUp(Object obj) {

            if (unfocusableViews != null) {
                for (int i = 0; i < unfocusableViews.size(); i++) {
                    View view = unfocusableViews.get(i);
                    view.setFocusable(true);
                }
                unfocusableViews.clear();
                unfocusableViews = null;
            }

            return false;
        }

        @Override
        public boolean onKeyOk(Object obj) {
            if (obj != null) {
                UpItemObject itemObject = (UpItemObject) obj;
                try {
                    String func2 = "";
                    // data2 is read as key#value pairs joined by &; for "id#5&name#News" func2
                    // becomes "News", and the first name key wins.
                    String[] retC = itemObject.data2.split("&");
                    if (retC != null && retC.length > 0) {
                        for (int i = 0; i < retC.length; i++) {
                            String item = retC[i];
                            String[] retItem = item.split("#");
                            if (retItem[0].equalsIgnoreCase("name")) {
                                func2 = retItem[1];
                                break;
                            }
                        }
                    }
                    // Any failure while parsing or reporting is swallowed, so the tile is still
                    // opened below.
                    Analytics.onEvent(context, "main_shouye", itemObject.data1 + "--" + func2, "1");
                }catch (Exception e){

                }
                BrowserUtils.openByType(context, "", itemObject.getActivitytype(), itemObject.getData1(), itemObject.getData2());

                // Returns false after opening, so the key is not reported as handled.
                return false;
            }

            return false;
        }

    };

    public void setMainObject(MainObject mainObject) {
        this.mainObject = mainObject;
    }

    public void setUpDataInfos(List<UpDataInfo> upDataInfos) {
        this.upDataInfos = upDataInfos;
    }

    public void init(Context context, BaseTVPagerViewFrame pagerFrame, ViewMarginHelper pagerInfo, ArrayList<View> unfocusableViews) {

        this.context = context;
        scrollView = (SmoothHorizontalScrollView) pagerFrame.findViewById(R.id.GridLayout_NoYH);

        pagerConfig = pagerInfo;
        this.pagerFrame = (BaseTVPagerViewFrame_Sroller) pagerFrame;
        this.unfocusableViews = unfocusableViews;
        if (this.pagerFrame != null) {
            if (pagerConfig != null) {
                cellWidth = pagerConfig.scaleWidth(277);
                cellHeight = pagerConfig.scaleWidth(367);
                //要修改的宽
                baseSize =pagerConfig.scaleHeight(277);
                // Both spacings are scaled from 7 but never drop below 5 pixels. They are written
                // back into the shared pagerConfig, which the grid reads later.
                pagerConfig.spacingY = pagerConfig.scaleHeight(7)<5?5:pagerConfig.scaleHeight(7);//上下边距调整了
                pagerConfig.spacingX = pagerConfig.scaleWidth(7)<5?5:pagerConfig.scaleWidth(7);//左右宽度边距调成5了
                // Replaces the width-scaled value set above with the height-scaled base;
                // cellHeight keeps its width-scaled 367.
                cellWidth = baseSize;
                // A page is two cells plus one gap; with baseSize 277 and both spacings 7,
                // pageWidth and pageHeight each come to 561.
                pageWidth = cellWidth * 2 + pagerConfig.spacingX;
                pageHeight = baseSize * 2 + pagerConfig.spacingY;
            }
        }
        setupPage();
    }

    public void reload(MainObject mainObject, List<UpDataInfo> upDataInfos, boolean request) {
        try {
            boolean focus = request;
            this.mainObject = mainObject;
            this.upDataInfos = upDataInfos;
            // The old grid's views are removed before the new grid attaches, so the frame never
            // holds both grids. Any exception in this method is swallowed.
            grid.clearViews();
            grid = new MainTileLayout(context, mainObject.getURL(), upDataInfos);
            grid.setItemSize(cellWidth, cellHeight, pageWidth, baseSize, pageHeight);
            // request is passed to attachAnimated as its focus flag.
            grid.attachAnimated(pagerConfig, focus);
            grid.setKeyListener(keyListener);
            if (request) {
                waitForFocus();
            }
        } catch (Exception ex) {

        }
    }

    private void setupPage() {
        // The scroll view height is one page plus the top and bottom margins, and this value is
        // stored back in pagerConfig.
        pagerConfig.itemHeight = pageHeight + pagerConfig.endY + pagerConfig.startY;
        FrameLayout.LayoutParams reSetLayParamsScrolView = new FrameLayout.LayoutParams(-1, pagerConfig.itemHeight);
        reSetLayParamsScrolView.setMargins(pagerConfig.posX, pagerConfig.posY, 0, 0);
        scrollView.setLayoutParams(reSetLayParamsScrolView);

        // The inner frame is found inside the scroll view and stored in pagerConfig.frame for the
        // grid to attach to.
        BaseTVPagerViewFrame pagerFrame = (BaseTVPagerViewFrame) scrollView.findViewById(R.id.commentFrame);
        pagerConfig.frame = pagerFrame;

        grid = new MainTileLayout(context, mainObject.getURL(), upDataInfos);
        grid.setItemSize(cellWidth, cellHeight, pageWidth, baseSize, pageHeight);
        grid.attach(pagerConfig);
        grid.setKeyListener(keyListener);
    }

    public boolean scrollTo(int top, int left) {
        scrolling = true;
        // Both coordinates are shifted by the current scroll width before the grid looks up a
        // tile.
        grid.requestFocusAt(scrollView.GetScrollWidth() + top, scrollView.GetScrollWidth() + left);
        return true;
    }

    public boolean stopScroll() {
        scrolling = false;
        grid.hideHighlight();
        return true;
    }

    public void waitForFocus() {
        // Runs the polling on a plain thread, so the caller is not blocked while the grid builds
        // its views.
        FocusWaiter waiter = new FocusWaiter();
        Thread thread = new Thread(waiter);
        thread.start();
    }

    public void focusFirstItem() {
        try {
            grid.items.viewHolders[0].imageView.requestFocus();
        } catch (Exception ex) {

        }
    }

    /**
     * Created without a Looper, so messages are handled on the thread that constructed this
     * controller; FocusWaiter sends a message instead of touching views from its own thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            grid.release();
            // Focus and the highlight both go to tile 0.
            grid.items.viewHolders[0].imageView.requestFocus();
            grid.highlightItem(grid.items.viewHolders[0].imageView, 0);

        }

    };

    class FocusWaiter implements Runnable {

        @Override
        public void run() {
            // At most 20 checks 30 ms apart, about 600 ms in all, after which focus is left
            // unchanged.
            int count = 0;

            // poll until the first item's view exists, then focus it on the UI thread
            while (count < 20) {
                try {
                    Thread.sleep(30);
                    if (grid.items.viewHolders[0].imageView != null) {
                        handler.sendEmptyMessage(0);
                        break;
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    break;
                }

                count++;
            }
        }

    }

}
