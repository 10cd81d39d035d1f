/*
 * A horizontally scrolling page that hosts a grid built by GridLoader from a MainObject's URL and
 * a list of UpDataInfo. init derives the cell sizes from the PagerLayoutConfig's scale methods,
 * and then layoutGrid sizes this view and binds a first loader. loadData clears and replaces that
 * loader and loads it, and on a first load it starts a GridLoadTask thread to focus the first
 * item. Scroll callbacks reach the loader shifted by this view's horizontal scroll width. The
 * field context is true after a scroll and false after a focus move. mainObject must be set before
 * init, because layoutGrid reads its URL.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dodola.rocoo.Hack;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_Sroller;
import com.open.tv_widget3.baseinterface.KeyEventListener;
import com.open.tv_widget3.config.PagerLayoutConfig;
import com.open.tv_widget3.compoment.SmoothHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.R;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MainObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.UpDataInfo;

public class GridLayout_NoYH extends SmoothHorizontalScrollView {
    Context context2 = null;
    // 页面的布局信息
    private PagerLayoutConfig pagerConfig = null;
    // 加载器
    GridLoader gridLoader = null;
    // 横向滚动支持类
    SmoothHorizontalScrollView gapX = null;
    public GridRowHolder nestedInfo = null;
    BaseTVPagerViewFrame_Sroller cellStepX = null;
    // 边距
    private int cellMargin = 0;
    // 行的高度
    private int cellStepY = 0;
    // 方块区域的宽度
    private int fullWidth = 0;
    // 间隙
    private int gap = 0;
    // 方形的高度
    private int totalHeight = 0;
    //主页节点
    public MainObject mainObject=null;
    //主页更新权限数据
    public List<UpDataInfo> upDataList=null;
    //组件的集合
    ArrayList<View> gridViews=null;
    public boolean context=true;
    KeyEventListener keyListener = new GridKeyListener(this);
    Handler focusHandler = new GridHandler(this);

    public GridLayout_NoYH(Context context) {
        this(context, null, 0);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public GridLayout_NoYH(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public GridLayout_NoYH(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context2 = context;
        // Inflating here puts the pager container in place before layoutGrid looks it up.
        LayoutInflater.from(this.context2).inflate(R.layout.bd, this, true);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
    /**
     * 获取GridLyout对应得mainObject
     */
    public MainObject getmMainObject(){
        return mainObject;
    }
    /**
     * 设置GridLyout对应得mainObject
     */
    public void setmMainObject(MainObject object){
        mainObject = object;
    }
    /**
     * 设置GridLyout对应的mUpDataList
     */
    public void setmUpList(List<UpDataInfo> list){
        upDataList = list;
    }

    /**
     * pagerViewFrame must be a BaseTVPagerViewFrame_Sroller, or the cast throws. If it or the
     * config is null, every size stays 0 and layoutGrid still runs.
     */
    public void init(Context context, BaseTVPagerViewFrame pagerViewFrame, PagerLayoutConfig pagerLayoutConfig,
                     ArrayList<View> lists) {
        this.context2 = context;
        this.pagerConfig = pagerLayoutConfig;
        this.cellStepX = (BaseTVPagerViewFrame_Sroller) pagerViewFrame;
        this.gridViews=lists;
        if (this.cellStepX != null && this.pagerConfig != null) {
            // 图标占据的宽度
            this.cellMargin = this.pagerConfig.scaleX(277);
            this.cellStepY = this.pagerConfig.scaleX(367);
            this.gap = this.pagerConfig.scaleY(277);
            // 高度,最小为5
            this.pagerConfig.height = this.pagerConfig.scaleY(7) < 5 ? 5 : this.pagerConfig.scaleY(7);
            // 宽度,最小为5
            this.pagerConfig.width = this.pagerConfig.scaleX(7) >= 5 ? this.pagerConfig.scaleX(7) : 5;
            this.cellMargin = this.gap;
            // 单行时候,全部区域的宽度
            this.fullWidth = this.cellMargin * 2 + this.pagerConfig.width;
            // 单行时候,全部区域的高度
            this.totalHeight = this.gap * 2 + this.pagerConfig.height;
        }
        layoutGrid();
    }

    /**
     * 加载MainObject的全部内容信息
     */
    public void loadData(MainObject mainObject, List<UpDataInfo> upDataList, boolean first) {
        //设置主页对象
        this.mainObject=mainObject;
        //设置更新权限数组信息
        this.upDataList=upDataList;
        // init must have run first, because this clears the loader that layoutGrid created.
        gridLoader.clear();
        // 开始加载页面
        gridLoader = new GridLoader(context2, this.mainObject.getURL(),this.upDataList);
        // 布局方式
        gridLoader.setLayout(cellMargin, cellStepY, fullWidth, gap,
                totalHeight);
        // The new loader gets the same cell sizes as in layoutGrid but calls load rather than
        // bind.
        gridLoader.load(pagerConfig, first);
        // 设置监听器
        gridLoader.setKeyListener(keyListener);
        // Only a first load asks for focus.
        if (first) {
            requestFirstFocus();
        }
    }

    /**
     * 布局横向排列的Grid视图
     */
    private void layoutGrid() {
        // This reference makes onScrolled add this view's own scroll width.
        gapX = this;
        if (pagerConfig != null) {
        // 整体调整当前视图的高度以及X，Y坐标
        pagerConfig.viewHeight = totalHeight + pagerConfig.extraHeight + pagerConfig.spacing;
        FrameLayout.LayoutParams lpBP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, pagerConfig.viewHeight);
        lpBP.setMargins(pagerConfig.marginLeft, pagerConfig.marginTop, 0, 0);
        setLayoutParams(lpBP);
        // The container found in the inflated layout is stored in the config for the loader to
        // use.
        pagerConfig.container = (BaseTVPagerViewFrame) findViewById(R.id.bb);
        }
        // 开始加载页面
        gridLoader = new GridLoader(context2,  this.mainObject.getURL(),this.upDataList);
        // 布局方式
        gridLoader.setLayout(cellMargin, cellStepY, fullWidth, gap,
                totalHeight);
        // bind attaches the loader to the config without the load step that loadData performs.
        gridLoader.bind(pagerConfig);
        // 设置监听器
        gridLoader.setKeyListener(keyListener);
    }

    /**
     * 处理滑动事件,加上当前的横向滚动距离
     */
    public boolean onScrolled(int firstVisible, int lastVisible) {
        // The flag is set to true to mark that the last action was a scroll.
        context=true;
        // Both bounds shift by the same scroll width, so bounds of 0 and 1920 with a scroll width
        // of 600 become 600 and 2520.
        gridLoader.onScroll(
                firstVisible + gapX.GetScrollWidth(),
                lastVisible + gapX.GetScrollWidth());
        return true;
    }

    public boolean moveFocusNext() {
        // The flag is set to false to mark a focus move rather than a scroll.
        context=false;
        gridLoader.moveNext();
        return true;
    }

    /**
     * 请求第一个焦点
     */
    public void requestFirstFocus() {
        // The focus request runs from a new thread through GridLoadTask, not on the calling
        // thread.
        new Thread(new GridLoadTask(this)).start();
    }

    /**
     * 让第一个项目获得焦点
     */
    public void focusFirstItem() {
        // Any exception is swallowed, so a missing loader, missing row info or empty item array
        // leaves focus where it was.
        try {
            gridLoader.nestedInfo.items[0].view.requestFocus();
        } catch (Exception e) {
        }
    }

}
