/*
 * Pages a growing list of news items through a vertical grid pager. requestData asks DataRequests
 * for items. onDataLoaded either appends them to or replaces items, then posts to the handler,
 * which builds the grid on the first load, appends page adapters for later batches, or rebuilds
 * the grid after a replace. totalPages comes from the server's total, while shownCount counts the
 * pages already built. Down-key moves and the grid's load callback request 24 more items from
 * loadedCount while shownCount is below totalPages. The OK key opens the selected item's url as an
 * app link, a web page or a coded action.
 */
package tg.zhibodi.browser.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.ItemActionHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.baseinterface.ValueHandler;
import com.open.tv_widget3.compoment.VerticalGridPager;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.config.ScreenScaler;

import java.util.ArrayList;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ZiXunLoadPageObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.Cls_Zbb_MatchInfoActivity;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

public class NewsPageController implements TabPage {
    
    public Context context = null;
    public BaseActivity activity = null;
    
    private GridConfig pageFrame = null;
    private VerticalGridPager grid;
    private ZiXunLoadPageObject pageObject;
    private ArrayList<ZiXunLoadPageObject.ItemsBean> items = null;
    private ArrayList<TVBaseAdapter> cells = null;
    private String query = "";
    private String tag = "";
    private String type="0";

    /**
     * loadedCount is the number of items received and serves as the next request offset.
     * shownCount is the number of page adapters built. totalPages is the server total split into
     * pages and stays 0 until a grid is built. pendingOffset is the offset of an outstanding
     * down-key request, or -1 if there is none.
     */
    private int loadedCount = 0;
    private int shownCount = 0;
    private int totalPages = 0;
    private int pendingOffset = -1;
    /**
     * Message 1 builds the grid, 5 appends pages for the latest batch, and 2 removes the grid and
     * its labels, then builds them again from the replaced data.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                buildGrid();
            }else if(msg.what == 5){
                try{
                    // Only the newest batch in pageObject is paged here, so its pages follow those
                    // already built. Any exception is ignored, which leaves shownCount unchanged.
                    Paginator<ZiXunLoadPageObject.ItemsBean> pg = new Paginator<>(pageObject.getItems());
                    int len = pg.computePageCount(pageFrame.columnCount * pageFrame.rowCount);
                    ArrayList<TVBaseAdapter> arr = new ArrayList<TVBaseAdapter>();
                    for(int i = 0; i < len; i++){
                        arr.add(new NewsCellAdapter(context, pageObject.getURL(), pg.getPage(i), pageFrame.itemWidth, pageFrame.itemHeight));
                    }
                    grid.appendAdapters(arr);
                    shownCount += len;
                }catch(Exception e){
                }
            }else if(msg.what == 2){
                // The old grid is unhooked and released before buildGrid adds a new one in the
                // same frame slot.
                pageFrame.frame.removeView(grid);
                pageFrame.frame.removeView(pageText);
                pageFrame.frame.removeView(totalText);
                if(grid != null){
                    grid.setTVOnKeyListener(null);
                    grid.release();
                }
                buildGrid();
            }
        }
    };


    @Override
    public void init(Context context, BaseTVPagerViewFrame frame, String param1, int param2, boolean isAd) {
        // param1 is the type sent with every request. Non-ad pages get a GridConfig whose column
        // and row counts set the page size, and items starts empty to collect every batch.
        this.context = context;
        this.activity = (BaseActivity) context;
        this.type=param1;
        if (!isAd) {
            this.pageFrame = new GridConfig(this.context, frame, true ,false);
            pageFrame.setGrid(4, 3, 20, 0, 343, 222, 44, 38);
        }
        items = new ArrayList<ZiXunLoadPageObject.ItemsBean>();
    }

    @Override
    public void requestData(String query, String tag, String param2) {
        // A non-null query requests 36 items from the current offset. A null query reloads from
        // offset 0 with the tag type + "-9", keeping the previous query and tag.
        if(query != null){
            this.query = query;
            this.tag = tag;
            DataRequests.loadZiXunPage(this.activity , this.query, this.tag, loadedCount,36,type);
        }else{
            DataRequests.loadZiXunPage(this.activity , this.query, this.tag, 0,36,type+"-9");
        }
    }

    @Override
    public void onDataLoaded(int type, Object data, Object param3) {
        String key = param3 != null ? param3.toString() : "";
        String parts[] = key.split("-");
        if(parts.length<=3) {
            // Clearing the guard lets the next bottom-edge press on the down key send a new
            // request.
            pendingOffset = -1;
            if (data != null) {
                this.pageObject  = (ZiXunLoadPageObject) data;
                int count = pageObject.getItems().size();
                for(int i=0;i<count;i++){
                    items.add(pageObject.getItems().get(i));
                }
                loadedCount += count;
                // Empty batches change nothing on screen. totalPages is 0 only before the first
                // grid exists, so the first batch builds the grid and later batches append pages.
                if (count > 0) {
                    if (totalPages <= 0) {//第一次加载数据
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                }
            }

        }else{
            if(type==1) {
                if(data != null){
                    this.pageObject = (ZiXunLoadPageObject) data;
                    int count = pageObject.getItems().size();
                    // A replace resets items and the offset to just this batch and zeroes
                    // totalPages; buildGrid then computes totalPages again.
                    items.clear();
                    for(int i=0;i<count;i++){
                        items.add(pageObject.getItems().get(i));
                    }
                    loadedCount=count;
                    totalPages = 0;
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        handler.removeCallbacksAndMessages(null);
        context = null;
        this.activity = null;
        pageFrame = null;
        if(grid != null){
            grid.setTVOnKeyListener(null);
            grid.release();
            grid = null;
        }
        if(cells != null){
            for(int i = 0; i < cells.size(); i++){
                cells.get(i).clearItems();
            }
            cells.clear();
            cells = null;
        }
        pageObject = null;
        if(items != null){
            items.clear();
        }
        items = null;
    }
    private void buildGrid() {
        // totalPages is the total rounded up to whole pages. With 12 cells per page, a total of 50
        // gives 50 / 12 = 4 remainder 2, so 5 pages. A non-numeric total throws here.
        int total = Integer.parseInt(pageObject.getTotal());
        int kk=pageFrame.columnCount * pageFrame.rowCount;
        if(total%kk==0){
            totalPages=total/kk;
        }else{
            totalPages=total/kk+1;
        }
        Paginator<ZiXunLoadPageObject.ItemsBean> pg = new Paginator<>(pageObject.getItems());
        this.grid = new VerticalGridPager(context);
        pageFrame.frame.addView(this.grid);
        pageFrame.frame.contentViews[0] = grid;
        pageFrame.setFocusState(3, 0, 0);

        // shownCount starts as the number of pages in the first batch only; message 5 raises it as
        // later batches arrive.
        this.shownCount = pg.computePageCount(pageFrame.columnCount * pageFrame.rowCount);
        cells = new ArrayList<TVBaseAdapter>();
        for(int i = 0; i < this.shownCount; i++){
            cells.add(new NewsCellAdapter(context, pageObject.getURL(), pg.getPage(i), pageFrame.itemWidth, pageFrame.itemHeight));
        }
        grid.setup(pageFrame, cells);
        grid.setTVOnKeyListener(new NewsKeyListener());
        // The grid calls this with a page index. A request for 24 more items goes out once per new
        // index, and only while pages remain beyond those shown: for example, with shownCount 3
        // and totalPages 5, the check 3 <= 4 passes.
        grid.setTVOnLoadDataListener(new ValueHandler() {
            @Override
            public boolean accept(Object param) {
                int index = Integer.parseInt(param.toString());
                if(focusedIndex != index){
                    if(shownCount <= totalPages-1) {
                        Log.e("error", "mIndextem" + shownCount + "mSumPageTem" + totalPages+ "加载数据。。。。。。。");
                        DataRequests.loadZiXunPage(activity , query,tag,loadedCount, 24,type);
                        focusedIndex = index;
                    }
                }
                return false;
            }
        });
        // On action 1, the label shows the current page counted from 1.
        grid.setTVOnExtraListener(new ItemActionHandler() {
            @Override
            public boolean handleAction(int action, Object param) {
                if(action == 1){
                    int page = grid.getCurrentPage() + 1;
                    pageText.setText("" + page);
                }
                return false;
            }
        });
        this.showPageLabels();

    }

    /**
     * focusedIndex is the last page index for which the load listener sent a request; it is -1
     * before any request.
     */
    private int focusedIndex = -1;
    private TextView pageText = null;
    private TextView totalText = null;
    private ImageView icon = null;
    /**
     * Places two labels above the top right of the grid. totalText sits at the right edge and
     * shows a slash, the page count and 页. pageText sits one width to its left, right-aligned, so
     * the pair reads e.g. 2/5页. context must be an Activity for ScreenScaler.
     */
    private void showPageLabels(){
        ScreenScaler scaler = ScreenScaler.getInstance((Activity) context);
        Resources res = context.getResources();

        totalText = new TextView(context);
        int width = scaler.scaleWidth(100);
        int height = scaler.scaleHeight(80);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
        lp.setMargins(pageFrame.contentWidth+pageFrame.offsetX-width, pageFrame.offsetY - height, 0, 0);
        pageFrame.frame.addView(totalText, lp);
        totalText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalText.setTextColor(Color.WHITE);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Title_textSize));
        totalText.setText("/" + totalPages + "页");
        pageText = new TextView(context);
        width = scaler.scaleWidth(100);
        height = scaler.scaleHeight(80);

        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width,height);
        lp1.setMargins(pageFrame.contentWidth+pageFrame.offsetX-width-width, pageFrame.offsetY-height, 0, 0);
        pageFrame.frame.addView(pageText, lp1);
        pageText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        pageText.setTextColor(res.getColor(R.color.comment_light_blue));
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Title_textSize));
        pageText.setText("1");
    }

    class NewsKeyListener implements TVKeyListener {

        @Override
        public boolean onKeyLeft(Object param) {
            boolean ret = false;
            if (grid.isAtLeftEdge()) {
                ret = true;
                FocusHandler f = pageFrame.frame.leftViews[0];
                if (f != null && f.handleFocus(null)) {
                    grid.onFocusLeave(2);
                }
            }
            return ret;
        }

        @Override
        public boolean onKeyRight(Object param) {
            // Right is consumed only at the right edge.
            return grid.isAtRightEdge();
        }

        @Override
        public boolean onKeyDown(Object param) {
            int state = grid.tryMoveDown();
            if(state == 1){
                int page = grid.getCurrentPage() + 1;
                pageText.setText("" + page);
            }
            else if(state < 0 && shownCount<=totalPages-1){
                if(state < 0 && pendingOffset != loadedCount){
                    Log.e("error", "mIndextem" + shownCount + "mSumPageTem" + totalPages+ "加载数据。。。。。。。");
                    pendingOffset = loadedCount;
                    DataRequests.loadZiXunPage(activity , query,tag,loadedCount, 24,type);
                }
                int page = grid.getCurrentPage() + 2;
                pageText.setText("" + page);
            }
            return state == 0 ? false : true;
        }

        @Override
        public boolean onKeyUp(Object param) {
            // The label changes only when the grid actually moved up.
            boolean succ = grid.tryMoveUp();
            if(succ){
                pageText.setText("" + (grid.getCurrentPage() + 1));
            }
            return succ;
        }

        @Override
        public boolean onKeyOk(Object param) {
            int index = Integer.parseInt(param.toString());
            try{
                ZiXunLoadPageObject.ItemsBean info = items.get(index);
                String url = info.getUrl();
                if(AppLauncher.isNotHttpUrl(url) && !url.matches("\\d+&.*")) {//是可打开application的标记
                    AppLauncher.openUrl((Activity) context, url);
                    return false;
                }else if(url.startsWith("http://")){
                    BrowserUtils.openHomePage(context,url,info.getTitle(),null,null);
                }else {
                    // For example, 8&1234 splits into 8 and 1234 and opens match info with id
                    // 1234. Any parse or index error is swallowed, and nothing opens.
                    String[] arr = url.split("&");
                    switch (Integer.parseInt(arr[0])) {
                        case 5:
                            BrowserUtils.openHomePage(context,arr[1],"",null,null);
                            break;
                        case 6:
                            //资讯打开关联的视频;
                            OpenPlatInfo openPlatInfo=new OpenPlatInfo();
                            openPlatInfo.launch((BaseActivity) context,"",1,Integer.parseInt(arr[1]),null);
                            break;
                        case 8:
                            Intent intent = new Intent(context, Cls_Zbb_MatchInfoActivity.class);
                            intent.putExtra("id", arr[1]);
                            context.startActivity(intent);
                            break;
                        default:
                            Toast.makeText(context, "请升级后，使用该功能！！！", Toast.LENGTH_LONG).show();
                                break;
                    }
                }
            }catch(Exception e){

            }
            return false;
        }
    }
}
