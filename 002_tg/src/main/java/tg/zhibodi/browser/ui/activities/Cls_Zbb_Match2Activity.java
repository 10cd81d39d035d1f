/*
 * Shows a landscape screen with match categories as tabs and, for each tab, an image grid on a
 * NoScrollViewPager page. The tag list JSON comes from DataCache under "Match2Info_TagHeader" or,
 * if that is missing, from an HTTP request posted to responseHandler. applyTags parses it into
 * matches, lays out the header and title, builds the tab strip and, when there is at least one
 * tab, builds one page per tab and loads page 0. Grid data for a page comes from the cache key
 * "Match2Info_MatchGridView" plus the page index, or from an HTTP request. parseMatchGrid stores
 * it on that tab's MatchItem, and loadMatchGrid builds the VerticalGrid and marks the page in
 * pageStates. All pixel sizes are computed once in initDimensions and kept in the shared dimens
 * object.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.util.AppConfig;
import com.open.tv_widget2.TVScrolledView;
import com.open.tv_widget2.cache.DataCache;
import com.open.tv_widget2.grid.HorizontalGrid;
import com.open.tv_widget2.grid.HorizontalGridConfig;
import com.open.tv_widget2.grid.ImageGridAdapter;
import com.open.tv_widget2.grid.ItemViewBuilder;
import com.open.tv_widget2.grid.TitleAdapter;
import com.open.tv_widget2.grid.VerticalGrid;
import com.open.tv_widget2.grid.VerticalGridConfig;
import com.open.tv_widget2.net.HttpLoader;
import com.open.tv_widget2.pageViewer.NoScrollViewPager;
import com.open.tv_widget2.pageViewer.ViewPagerAdapter;
import com.open.tv_widget2.style.ItemStyle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tg.zhibodi.browser.R;

public class Cls_Zbb_Match2Activity extends Activity {
    Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * One entry per tab, in the same order as the tab titles and the pager pages.
     */
    ArrayList<MatchItem> matches;
    /**
     * Reset to matches.size() at the end of parseTags, so it counts only entries that parsed.
     */
    int matchCount = 0;
    /**
     * Stays -1 until applyTags selects page 0 (if there are tabs).
     */
    int currentIndex = -1;
    TextView titleView;
    private Resources resources = null;
    private ArrayList<String> tabNames    = null;
    /**
     * Holds the pixel sizes written by initDimensions (and scrollHeight again by initTabScroll)
     * and read by all layout code.
     */
    private Dimens dimens = new Dimens(this);

    NoScrollViewPager viewPager = null;
    TVScrolledView tabScroll = null;
    protected TVScrolledView scrollView = null;
    ArrayList<TVScrolledView> pageScrolls = null;
    /**
     * One slot per page: -1 until loadMatchGrid has built the page's grid, then 1. loadCurrentGrid
     * checks it so a page is never built twice.
     */
    int[] pageStates = null;

    private Handler responseHandler = new ResponseHandler(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before the layout with its SimpleDraweeView is inflated.
        Fresco.initialize(this);
        setContentView(2130903041);
        context = this;
        resources = getResources();
        // resources must be set first, and dimens must be ready before loadTags, because a cache
        // hit lays out the screen straight away.
        initDimensions();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadTags();
    }
    private void loadTags(){
        String keyName = "Match2Info_" + "TagHeader";
        String tagHeaders = DataCache.getInstance(this).getString(keyName);
        // Null or empty cached text falls back to the network.
        if(tagHeaders != null && tagHeaders.compareToIgnoreCase("") != 0){
            applyTags(tagHeaders);
        }else {
            HttpLoader loader = new HttpLoader();
            // The third argument is 10000 for the tag list; grid requests pass the page index in
            // that position.
            loader.load("http://api.example/handler/getdata.ashx?type=2", responseHandler, 10000, true);
        }
    }
    private void applyTags(String tagHeaders){
        parseTags(tagHeaders);

        layoutHeader();
        layoutTitle();

        initTabScroll();
        // With no tabs, the pager is not built and viewPager and pageScrolls stay null.
        if(matchCount > 0) {
            initViewPager();
            currentIndex = 0;
            tabScroll.setSelectedIndex(Integer.valueOf(currentIndex));
            viewPager.setCurrentItem(currentIndex);
            pageScrolls.get(currentIndex).setPageIndex(currentIndex);
            loadCurrentGrid();
        }
    }
    /**
     * Expects {"ret":1,"DATA":[{"id":..,"name":..},...]}; any other ret leaves the list empty. If
     * entry 3 of 5 is malformed, the first two are kept and matchCount becomes 2.
     */
    private void parseTags(String tags){
        matches = new ArrayList<MatchItem>();
        try {
            JSONObject tagJson = new JSONObject(tags);
            int ret = tagJson.getInt("ret");
            if(ret == 1) {
                JSONArray tagArray = tagJson.getJSONArray("DATA");
                matchCount = tagArray.length();
                for (int i = 0; i < matchCount; i++) {
                    JSONObject headerMatch = tagArray.getJSONObject(i);
                    MatchItem match = new MatchItem(this, headerMatch.getInt("id"), headerMatch.getString("name"));
                    matches.add(match);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        matchCount = matches.size();
    }
    private void layoutHeader(){
        SimpleDraweeView tag = (SimpleDraweeView)findViewById(R.id.header_Drawee);
        // leftOffset centres the header image within the tab column width itemWidth.
        FrameLayout.LayoutParams tagLp = new FrameLayout.LayoutParams(dimens.headerWidth, dimens.headerHeight);
        tagLp.setMargins(dimens.leftOffset, dimens.titleTop, 0, 0);
        tag.setLayoutParams(tagLp);
    }
    private void layoutTitle(){
        titleView = (TextView)findViewById(R.id.header_Text);
        // Title height is titleOffset, which initDimensions sets equal to pageTop.
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dimens.titleOffset);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
        titleView.setLayoutParams(titleLp);
    }

    @Override
    protected void onResume() {
        // Landscape is requested before super.onResume, and only if it is not already set.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onResume();
        try {
            MobclickAgent.onResume(this);
        } catch (OutOfMemoryError e) {
            AppConfig.getInstance().lowMemory = true;
            e.printStackTrace();
        }

    }
    @Override
    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (OutOfMemoryError e) {
            AppConfig.getInstance().lowMemory = true;
            e.printStackTrace();
        }
        super.onPause();
    }
    /**
     * Needs matchCount from parseTags. Each tab gets its own inflated page, and that page's
     * grid_vpager_scroll is kept in pageScrolls at the same index, so page i, tab i and
     * matches.get(i) always match.
     */
    public void initViewPager(){

        viewPager = (NoScrollViewPager) findViewById(R.id.verticalview_pager);
        FrameLayout.LayoutParams pagerLP = new FrameLayout.LayoutParams(dimens.pageWidth, dimens.pageHeight);
        pagerLP.setMargins(dimens.pageLeft, dimens.pageTop, 0, 0);
        viewPager.setLayoutParams(pagerLP);
        viewPager.setBackgroundColor(0x000000);

        pageScrolls = new ArrayList<TVScrolledView>();
        pageStates = new int[matchCount];
        for(int i = 0; i < matchCount; i++){
            pageStates[i] = -1;
        }
        LayoutInflater factory=LayoutInflater.from(context);

        ArrayList<FrameLayout> views = new ArrayList<FrameLayout>();
        for (int i = 0; i < matchCount; i++) {
            FrameLayout pageLayout = (FrameLayout) factory.inflate(2130903062, null, false);
            views.add(pageLayout);
            pageScrolls.add((TVScrolledView) views.get(i).findViewById(R.id.grid_vpager_scroll));

        }
        ViewPagerAdapter viewpageradapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewpageradapter);
        NoScrollViewPager.configure(viewPager);
    }

    private void initTabScroll(){
        tabNames = new ArrayList<String>();
        for(int i = 0; i < matchCount; i++){
            tabNames.add(matches.get(i).name);
        }
        ItemStyle tabAdr = new ItemStyle(resources.getColor(2131230723), resources.getColor(2131230723),
                resources.getColor(2131230769), -1, -1, -1, 2130838093);
        tabScroll = (TVScrolledView) findViewById(R.id.grid_vpager_scroll);
        TitleAdapter mDayAdapter = new TitleAdapter(tabNames, 2130903071, tabAdr);
        mDayAdapter.textWidth = dimens.itemWidth * 2 / 7;
        HorizontalGridConfig horizontalGridConfig = new HorizontalGridConfig();
        horizontalGridConfig.setLayout(dimens.gridCount, 1, dimens.cellGap, -1, dimens.cellHeight);
        horizontalGridConfig.setListener(null);
        horizontalGridConfig.focusDrawable = 2130837772;
        horizontalGridConfig.orientation = 0;
        HorizontalGrid horizontalGrid = new HorizontalGrid(context);
        dimens.scrollHeight = dimens.gridCount * dimens.cellHeight + ( dimens.gridCount - 1) * dimens.cellGap;
        tabScroll.setupHorizontal(horizontalGrid, dimens.scrollStartY, dimens.scrollEndY, dimens.itemWidth, dimens.scrollHeight, mDayAdapter, horizontalGridConfig);

        horizontalGrid.setTVOnKeyListener(new TabKeyListener(this));
    }

    /**
     * Does nothing until parseMatchGrid has stored gridItem, so pageStates stays -1 and a later
     * loadCurrentGrid call can try again.
     */
    private synchronized void loadMatchGrid(int index){
        Log.e("aaa", ""+matches);
        if(matches.get(index).gridItem != null){
            MatchGridItem matchItem = matches.get(index).gridItem;
            ImageGridAdapter keyAdr = new ImageGridAdapter(matchItem.imageUrl, matchItem.period, matchItem.name);
            VerticalGridConfig verticalGridConfig = new VerticalGridConfig();
            verticalGridConfig.setLayout(dimens.gridPaddingLeft, dimens.rowCount, dimens.gridPaddingRight, dimens.rowGap, dimens.rowHeight, dimens.padding);
            verticalGridConfig.focusDrawable = 2130837701;
            verticalGridConfig.itemWidth = dimens.pageGridWidth;
            verticalGridConfig.itemHeight = dimens.pageGridHeight;
            verticalGridConfig.focusPadding = dimens.margin;
            verticalGridConfig.setItemBuilder(new ItemViewBuilder(context));

            VerticalGrid verticalGrid = new VerticalGrid(context);
            // Offsets and sizes are passed as zero; the layout comes from verticalGridConfig.
            pageScrolls.get(index).setupVertical(verticalGrid, 0, 0, 0, 0, keyAdr,verticalGridConfig);
            verticalGrid.setTVOnKeyListener(new GridKeyListener(this));
            pageStates[index] = 1;
        }
    }
    /**
     * Does nothing if the tab already has data. When showNum is 1 the label is built from num (num
     * "12" gives "第12期"); otherwise it is empty. gridItem is assigned only after the whole array
     * parses with ret 1, so a failure part-way stores nothing.
     */
    final void parseMatchGrid(String service, int index){
        if(matches.get(index).gridItem == null){
            MatchGridItem matchGrid = new MatchGridItem(this);
            try {
                JSONObject matchJson = new JSONObject(service);
                int ret = matchJson.getInt("ret");
                String matchItem = "";
                if(ret == 1) {
                    JSONArray matchArray = matchJson.getJSONArray("DATA");
                    int itemCount = matchArray.length();
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject headerMatch = matchArray.getJSONObject(i);
                        int ifNum = headerMatch.getInt("showNum");
                        if(ifNum == 1){
                            matchItem = "第" + headerMatch.getString("num") + "期";
                        }else {
                            matchItem = "";
                        }

                        matchGrid.addItem(headerMatch.getInt("id"), headerMatch.getString("img"), matchItem, headerMatch.getString("name"));
                    }
                    matches.get(index).gridItem = matchGrid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only for a page not yet built. Page 2 uses the key "Match2Info_MatchGridView2". A cache
     * hit parses and builds at once; a miss requests the tab's id as mod and passes currentIndex
     * as the request's third argument.
     */
    public void loadCurrentGrid(){
        if(pageStates[currentIndex] < 0){
            String keyName = "Match2Info_MatchGridView" + currentIndex;
            String strService = DataCache.getInstance(this).getString(keyName);
            if(strService != null && strService.compareToIgnoreCase("") != 0){
                parseMatchGrid(strService, currentIndex);
                loadMatchGrid(currentIndex);
            }else{
                HttpLoader loader = new HttpLoader();
                loader.load("http://api.example/handler/getdata.ashx?type=2&mod=" + matches.get(currentIndex).id, responseHandler, currentIndex, true);
            }
        }
    }

    /**
     * Scales against a 1000x563 reference. On 1920x1080, scaleW is 1.92 and scaleH about 1.918,
     * giving itemWidth 372, pageWidth 1516, pageLeft 404, headerWidth 288, headerHeight 57 and
     * leftOffset 42.
     */
    public void initDimensions() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        float scaleW = screenWidth / 1000f;
        float scaleH = screenHeight / 563f;

        dimens.itemWidth = (int) (194 * scaleW);

        dimens.gridCount = resources.getDimensionPixelSize(2131296326);
        dimens.cellGap = resources.getDimensionPixelSize(2131296327);
        dimens.cellHeight = resources.getDimensionPixelSize(2131296325);

        int pickYear = resources.getDimensionPixelSize(2131296336);
        // The cast applies before subtracting, so at 1080 px high this is 95 minus pickYear.
        dimens.pageTop = (int) (50 * scaleH) - pickYear;
        dimens.pageWidth = (int) (790 * scaleW);
        dimens.pageLeft = screenWidth - dimens.pageWidth;
        int pickWidth = resources.getDimensionPixelSize(2131296334);
        int pickHeight = resources.getDimensionPixelSize(2131296328);

        dimens.margin = resources.getDimensionPixelSize(2131296337);
        dimens.pageGridHeight = pickHeight + dimens.margin * 2;
        dimens.pageGridWidth = pickWidth + dimens.margin * 2;
        dimens.rowGap = resources.getDimensionPixelSize(2131296329);
        dimens.gridPaddingRight = resources.getDimensionPixelSize(2131296330);
        dimens.gridPaddingLeft = resources.getDimensionPixelSize(2131296331);
        dimens.rowCount = resources.getDimensionPixelSize(2131296332);
        int pickTitleHeight = resources.getDimensionPixelSize(2131296335);
        dimens.rowHeight = pickTitleHeight + pickWidth + pickYear;
        dimens.padding = pickHeight;
        // Each row takes rowHeight plus pickYear, with rowGap between rows.
        dimens.pageHeight = (dimens.rowHeight + pickYear) * dimens.rowCount  + (dimens.rowCount - 1) * dimens.rowGap;

        dimens.headerWidth = (int) (150 * scaleW);
        dimens.headerHeight = (int) (30 * scaleH);
        dimens.leftOffset = (dimens.itemWidth - dimens.headerWidth) / 2;
        // Adding pickYear back cancels the subtraction in pageTop, so this is 95 at 1080 px high.
        dimens.titleTop = dimens.pageTop + pickYear;
        dimens.scrollStartY = 0;
        // 95 + 57 + 10 = 162 at 1080p, leaving scrollHeight 918.
        dimens.scrollEndY = dimens.titleTop + dimens.headerHeight + 10;
        dimens.scrollHeight = screenHeight - dimens.scrollEndY;
        // Cells of 100, pickYear 20, 8 rows and a gap of 10 give 120*8 + 70 = 1030. That exceeds
        // 918, so gridCount becomes 7 and scrollHeight 760. Only one row is removed, however large
        // the excess.
        int realHeight = (dimens.cellHeight + pickYear) * dimens.gridCount + (dimens.gridCount - 1) * dimens.cellGap;
        // Drop one tab row when all rows do not fit on screen
        if(dimens.scrollHeight < realHeight){
            dimens.gridCount = dimens.gridCount - 1;
            dimens.scrollHeight = dimens.cellHeight * dimens.gridCount + ( dimens.gridCount - 1) * dimens.cellGap;
        }else {
            // All rows fit, so the height that includes pickYear per row is used.
            dimens.scrollHeight = realHeight;
        }
        dimens.titleOffset = dimens.pageTop;
    }
}
