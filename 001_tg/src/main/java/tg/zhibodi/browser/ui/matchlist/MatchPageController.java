/*
 * Builds a match screen from one request: a logo, a vertical tab list, and a pager with one page
 * per item. init sets two layout configs on the given frame and loadData starts the request.
 * onDataLoaded stores the result and signals the handler with message 0 when it has items.
 * layoutAll fills the views in the order logos, list, pager. Pages are built by MatchPageListener
 * as the pager selects them, into the pages array sized by the item count.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_Sroller;
import com.open.tv_widget3.compoment.TVVeriticalListView;
import com.open.tv_widget3.layout.FrameConfig;
import com.open.tv_widget3.layout.LayoutConfig;
import com.open.tv_widget3.layout.PagerConfig;
import com.open.tv_widget3.layout.ScreenScaler;
import com.open.tv_widget3.viewpagercomponent.NoScrollViewPager;

import java.util.ArrayList;

import tg.zhibodi.browser.R;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.NeiYEOneObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.MatchRequester;

public class MatchPageController {
    /**
     * The context is cast to BaseActivity in init and to Activity in layoutLogos, so it must be an
     * activity of that type.
     */
    Context context = null;
    private BaseActivity activity = null;
    private FrameConfig frameBuilder = null;
    private LayoutConfig frameHelper = null;
    TVVeriticalListView listView = null;
    BaseTVPagerViewFrame_Sroller pagerFrame = null;
    NoScrollViewPager pager = null;
    NeiYEOneObject matchData = null;
    private int matchCount = 0;
    private String selectedTab = "0";
    /**
     * Passed as the third argument of setSelection for the list.
     */
    private int columnCount = 2;
    /**
     * Index of the initially selected item; layoutList parses it from the data, and the pager also
     * uses it as its start page.
     */
    int selectedIndex = 0;
    public PageData[] pages = null;
    /**
     * Views that MatchKeyListener hides when focus moves right into a page; the list is rebuilt on
     * each layoutAll.
     */
    ArrayList<View> viewsToHide = null;
    String requestUrl = "";
    /**
     * When false, the logo and line start hidden, the list uses selection mode 2 and focus mode 1,
     * and the page at selectedIndex is preselected.
     */
    boolean firstLoad = true;
    /**
     * The handler is bound to the thread that creates this controller and receives message 0 from
     * onDataLoaded.
     */
    private Handler handler = new MatchPageHandler(this);

    public void init(Context context, BaseTVPagerViewFrame pagerViewFrame, String tabId) {
        this.context = context;
        this.selectedTab = tabId;
        this.activity = (BaseActivity) this.context;
        this.frameHelper = new LayoutConfig(this.context, pagerViewFrame, false, false);
        this.frameHelper.setLayout(6, 34, 366, 234, 70);
        this.frameBuilder = new FrameConfig(this.context, pagerViewFrame);
        this.frameBuilder.setLayout(100, 0, 1820, 1080, 235, 0);
    }

    /**
     * A null bean is ignored, and the cast requires a NeiYEOneObject. With zero items no message
     * is sent.
     */
    public void onDataLoaded(int statusCode, BaseJavaBean baseJavaBean, Object typeObj) {
        if (baseJavaBean != null) {
            this.matchData = (NeiYEOneObject) baseJavaBean;
            this.matchCount = this.matchData.getItems().size();
            if (this.matchCount > 0) {
                this.handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Only url is used: it is kept for the pages' own requests and requested with a fixed "0". id
     * and tabId are ignored.
     */
    public void loadData(String url, String id, String tabId) {
        this.requestUrl = url;
        MatchRequester.request(this.activity, url, "0");
    }

    /**
     * Indices outside 0 to matchCount - 1 give null, and so does a slot whose page was never
     * built.
     */
    public PageData getPage(int pageIndex) {
        return (pageIndex < 0 || pageIndex >= this.matchCount) ? null : this.pages[pageIndex];
    }

    /**
     * Null slots are skipped, such as those of items with open type 1.
     */
    public void releasePages() {
        if (this.pages != null) {
            for (int i = 0; i < this.pages.length; i++) {
                if (this.pages[i] != null) {
                    this.pages[i].release();
                }
            }
        }
    }

    /**
     * Order matters: layoutList sets selectedIndex and allocates pages, which layoutPager and the
     * page listener then use. The hide list is created first so all three steps can add to it.
     */
    void layoutAll() {
        this.viewsToHide = new ArrayList<>();
        layoutLogos();
        layoutList();
        layoutPager();
    }

    private void layoutLogos() {
        ScreenScaler scaler = ScreenScaler.getInstance((Activity) this.context);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) this.frameHelper.frame.findViewById(R.id.simple_match_activity_logo);
        // The logo is a square of scaled size 192; the same size is requested for the line image
        // below.
        int c = scaler.scaleSize(192);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(c, c);
        layoutParams.setMargins(scaler.scaleX(50), scaler.scaleY(153), 0, 0);
        simpleDraweeView.setLayoutParams(layoutParams);
        ImageLoader.loadImage(this.context, this.matchData.getLogo(), 0, c, c, simpleDraweeView);
        if (!this.firstLoad) {
            simpleDraweeView.setVisibility(View.INVISIBLE);
        }
        this.viewsToHide.add(simpleDraweeView);
        simpleDraweeView = (SimpleDraweeView) this.frameHelper.frame.findViewById(R.id.simple_match_activity_line);
        layoutParams = new FrameLayout.LayoutParams(scaler.scaleX(5), scaler.scaleHeight(826));
        layoutParams.setMargins(scaler.scaleX(300), scaler.scaleY(127), 0, 0);
        simpleDraweeView.setLayoutParams(layoutParams);
        ImageLoader.loadResourceImage(R.drawable.match_activity_logo_bg, c, c, simpleDraweeView);
        if (!this.firstLoad) {
            simpleDraweeView.setVisibility(View.INVISIBLE);
        }
        this.viewsToHide.add(simpleDraweeView);
    }

    private void layoutList() {
        this.listView = (TVVeriticalListView) this.frameHelper.frame.findViewById(R.id.match_grid_view);
        // A non-numeric selected value throws NumberFormatException.
        this.selectedIndex = Integer.parseInt(this.matchData.getSelected());
        if (this.firstLoad) {
            this.frameHelper.setSelection(0, this.selectedIndex, this.columnCount);
        } else {
            this.frameHelper.setSelection(2, this.selectedIndex, this.columnCount);
        }
        TabListAdapter tabAdapter = new TabListAdapter(this.context, this.matchData.getURL(), this.matchData.getItems(), this.frameHelper.itemWidth, this.frameHelper.itemHeight, this.firstLoad);
        // Arrows are only needed when not all items fit
        if (this.frameHelper.visibleCount < this.matchCount) {
            this.listView.arrowsEnabled = true;
            if (!this.firstLoad) {
                this.listView.focusMode = 1;
            }
            // In arrow mode the right arrow and the first layout are also hidden when focus moves
            // right.
            this.listView.setup(R.layout.item_arrow_decoration_favorites, this.frameHelper, tabAdapter);
            this.viewsToHide.add(this.listView.rightArrow2);
            this.viewsToHide.add(this.listView.firstLayout);
        } else {
            this.listView.arrowsEnabled = false;
            this.listView.setup(R.layout.item_arrow_decoration, this.frameHelper, tabAdapter);
        }
        this.listView.setTVOnKeyListener(new MatchKeyListener(this));
        // Allocated empty each time; MatchPageListener fills the slots as pages are selected.
        this.pages = new PageData[this.matchCount];
    }

    private void layoutPager() {
        this.pagerFrame = (BaseTVPagerViewFrame_Sroller) this.frameBuilder.frame.findViewById(R.id.clayout_slide);
        this.pager = (NoScrollViewPager) this.pagerFrame.findViewById(R.id.live_viewpager);
        this.pagerFrame.init(this.frameBuilder, true, false);
        PagerConfig pagerConfig = new PagerConfig(this.context, this.pagerFrame);
        // Pages don't wrap around. The page count comes from the items and the start page is
        // selectedIndex.
        pagerConfig.cyclic = false;
        pagerConfig.setBounds(this.frameBuilder.left, 0, this.frameBuilder.width, this.frameBuilder.height);
        pagerConfig.setPages(this.matchData.getItems().size(), this.selectedIndex);
        this.pager.init(this.context, pagerConfig, new MatchPageListener(this));
    }
}
