/*
 * Horizontally scrolling TV row that inflates its own title layout and hands cell layout,
 * scrolling and focus to a GridController. A caller sets the main object and the update list, then
 * calls init. init derives scaled cell sizes from the PagerLayoutConfig, writes spacing and height
 * back into that config, fixes this view's height and margins, and builds the controller with
 * those sizes, the config and a GridListener. onScrolled, moveFocusNext and requestFirstFocus all
 * go through the controller, so init must have run first.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_Sroller;
import com.open.tv_widget3.compoment.SmoothHorizontalScrollView;
import com.open.tv_widget3.layout.PagerLayoutConfig;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.R;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MainObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.UpDataInfo;

public class GridLayout_NoYH extends SmoothHorizontalScrollView {
    private Context context = null;
    private PagerLayoutConfig keyListener = null;
    private GridController gridController = null;
    private SmoothHorizontalScrollView context2 = null;
    public CellInfo nestedInfo = null;
    private BaseTVPagerViewFrame_Sroller pagerConfig = null;
    private int gridLoader = 0;
    private int gapX = 0;
    private int cellStepX = 0;
    private int cellMargin = 0;
    private int cellStepY = 0;
    public MainObject mainObject = null;
    public List<UpDataInfo> upDataList = null;
    private ArrayList<View> fullWidth = null;

    public GridLayout_NoYH(Context mContext, AttributeSet attributeSet, int defStyle) {
        super(mContext, attributeSet, defStyle);
        this.context = mContext;
        // Passing true attaches the slide_title children to this view at once, which layoutGrid
        // relies on when it looks up clayout_slide.
        LayoutInflater.from(this.context).inflate(R.layout.slide_title, this, true);
    }

    public GridLayout_NoYH(Context mContext, AttributeSet attributeSet) {
        this(mContext, attributeSet, 0);
    }

    public GridLayout_NoYH(Context context) {
        this(context, null);
    }

    public MainObject getmMainObject() {
        return this.mainObject;
    }

    public void setmMainObject(MainObject mMainObject) {
        this.mainObject = mMainObject;
    }

    /**
     * This and setmMainObject must be called before init, because layoutGrid hands the current
     * references to the GridController. Replacing the field later does not change the reference
     * the controller already holds.
     */
    public void setmUpList(List<UpDataInfo> mUpList) {
        this.upDataList = mUpList;
    }

    public void init(Context mContext, BaseTVPagerViewFrame pagerViewFrame, PagerLayoutConfig pagerConfig, ArrayList<View> arrayList) {
        int i = 5;
        this.context = mContext;
        this.keyListener = pagerConfig;
        this.pagerConfig = (BaseTVPagerViewFrame_Sroller) pagerViewFrame;
        this.fullWidth = arrayList;
        // When either config is missing, every size stays 0 and the controller is still built with
        // those zeros.
        if (!(this.pagerConfig == null || this.keyListener == null)) {
            this.gridLoader = this.keyListener.scaleWidth(277);
            this.gapX = this.keyListener.scaleWidth(367);
            this.cellMargin = this.keyListener.scaleHeight(277);
            // Spacing between cells never drops below 5
            PagerLayoutConfig pagerLayoutConfig = this.keyListener;
            if (this.keyListener.scaleHeight(7) < 5) {
                i = 5;
            } else {
                i = this.keyListener.scaleHeight(7);
            }
            pagerLayoutConfig.spacingY = i;
            pagerLayoutConfig = this.keyListener;
            if (this.keyListener.scaleWidth(7) < 5) {
                i = 5;
            } else {
                i = this.keyListener.scaleWidth(7);
            }
            pagerLayoutConfig.spacingX = i;
            // The width-scaled value set above is replaced by the height-scaled one, so horizontal
            // and vertical cell sizes share one scale.
            this.gridLoader = this.cellMargin;
            // Example with scaleHeight(277) = 277 and spacing 7: cellStepX = 7 + 277 * 2 = 561,
            // and cellStepY comes out the same.
            this.cellStepX = this.keyListener.spacingX + (this.gridLoader * 2);
            this.cellStepY = this.keyListener.spacingY + (this.cellMargin * 2);
        }
        layoutGrid();
    }

    private void layoutGrid() {
        this.context2 = this;
        if (this.keyListener != null) {
            // The height written back into the shared config is one cell step plus vertical
            // padding, e.g. 561 + 20 + 20 = 601. A width of -1 means match the parent.
            this.keyListener.height = (this.cellStepY + this.keyListener.paddingTop) + this.keyListener.paddingBottom;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, this.keyListener.height);
            layoutParams.setMargins(this.keyListener.marginLeft, this.keyListener.marginTop, 0, 0);
            setLayoutParams(layoutParams);
            this.keyListener.frame = (BaseTVPagerViewFrame) findViewById(R.id.clayout_slide);
        }
        this.gridController = new GridController(this.context, this.mainObject, this.upDataList);
        this.gridController.setCellSizes(this.gridLoader, this.gapX, this.cellStepX, this.cellMargin, this.cellStepY);
        this.gridController.setConfig(this.keyListener);
        this.gridController.setListener(new GridListener(this));
    }

    public boolean onScrolled(int i, int i2) {
        // Both arguments are shifted by the current scroll width before the controller sees them.
        this.gridController.onScrolled(this.context2.GetScrollWidth() + i, this.context2.GetScrollWidth() + i2);
        return true;
    }

    public boolean moveFocusNext() {
        this.gridController.moveFocusNext();
        return true;
    }

    public void requestFirstFocus() {
        // Any failure here is swallowed and focus stays where it was, e.g. when the controller
        // isn't built yet or the cells array is empty.
        try {
            this.gridController.grid.cells[0].view.requestFocus();
        } catch (Exception e) {
        }
    }
}
