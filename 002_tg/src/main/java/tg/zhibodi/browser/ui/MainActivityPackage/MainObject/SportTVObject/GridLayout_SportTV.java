/*
 * Horizontal scroll view sized for two rows of sport TV channel tiles; confirming a tile plays
 * that channel's videos. The constructor only inflates the layout. The caller then sets
 * mMainObject and calls Initialized, which scales tile size and spacing through ViewMarginHelper
 * and runs CreateView. CreateView sizes this view, builds a SportTabController from mMainObject
 * and installs the key listener, so mMainObject must be set before Initialized. Clear drops the
 * references and releases the controller.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.ViewMarginHelper;
import com.open.tv_widget3.compoment.SmoothHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.ui.MainActivityPackage.SportTabController;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

public class GridLayout_SportTV extends SmoothHorizontalScrollView {
    private Context mContext = null;
    private ViewMarginHelper mLayout = null;
    private SportTabController mAdapter = null;
    private SmoothHorizontalScrollView mMainScrollFrame = null;
    private int mWidth1 = 0;
    private int mHeight1 = 0;
    public SportTVObject mMainObject = null;
    /**
     * The caller's list of views whose focusability is restored on the first up key.
     */
    private ArrayList<android.view.View> mFocusView = null;

    public GridLayout_SportTV(Context context) {
        this(context, null);
    }

    public GridLayout_SportTV(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GridLayout_SportTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.component_cls_horizotal_gridlayout, this, true);
    }

    public SportTVObject getmMainObject() {
        return mMainObject;
    }

    public void setmMainObject(SportTVObject mMainObject) {
        this.mMainObject = mMainObject;
    }

    public void Initialized(Context context, ViewMarginHelper mLayout, ArrayList<android.view.View> mFocusView){
        mContext = context;
        this.mLayout = mLayout;
        this.mFocusView = mFocusView;
        if(this.mLayout!=null){
            // Tiles are a 417 by 268 design size passed through the helper's scaling.
            mWidth1 = this.mLayout.scaleWidth(417);
            mHeight1 = this.mLayout.scaleHeight(268);
            // Spacing is scaled from 7 but never drops below 5 pixels; for example, a scaled value
            // of 3 becomes 5.
            this.mLayout.spacingY = this.mLayout.scaleHeight(7)<5?5:this.mLayout.scaleHeight(7);
            this.mLayout.spacingX = this.mLayout.scaleWidth(7)<5?5:this.mLayout.scaleWidth(7);
        }
        CreateView();
    }

    private void CreateView(){
        mMainScrollFrame = GridLayout_SportTV.this;
        // Tall enough for two tile rows, one gap between them, and start and end padding. With
        // tiles 268 high, spacing 7 and zero padding, this gives 268*2+7 = 543.
        mLayout.itemHeight = this.mHeight1*2  + mLayout.spacingY + mLayout.endY + mLayout.startY;
        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLayout.itemHeight);
        p2.setMargins(mLayout.posX, mLayout.posY, 0, 0);
        GridLayout_SportTV.this.setLayoutParams(p2);

        BaseTVPagerViewFrame mVertiCalListView = (BaseTVPagerViewFrame)findViewById(R.id.commentFrame);
        // The frame is stored on the helper before show is given that helper.
        mLayout.frame = mVertiCalListView;

        mAdapter = new SportTabController(mContext, mMainObject);
        mAdapter.setSize(this.mWidth1, this.mHeight1);
        mAdapter.show(this.mLayout);

        mAdapter.setKeyListener(new TVKeyListener(){
            @Override
            public boolean onKeyLeft(Object item) {

                return false;
            }
            @Override
            public boolean onKeyRight(Object item) {
                return false;
            }
            @Override
            public boolean onKeyDown(Object item) {
                // The item arrives as a row index in string form. The callback returns true only
                // when the controller has an item at that index.
                int RowIndex = Integer.parseInt(item.toString());
                if(null != mAdapter.getItem(RowIndex) )
                    return true;
                return false;
            }
            @Override
            public boolean onKeyUp(Object item) {
                // On the first up key, focusability is restored on the collected views. The list
                // is then cleared, and because it is the caller's own list object, the caller's
                // list empties too. Nulling the field makes later up keys skip this block.
                if(null != mFocusView){
                    for(int i=0;i<mFocusView.size();i++){
                        mFocusView.get(i).setFocusable(true);
                    }
                    mFocusView.clear();
                    mFocusView = null;
                }

                return false;
            }

            @Override
            public boolean onKeyOk(Object item) {
                if(item != null){
                    MediaList list = new MediaList();
                    // The item is cast to ItemObject. A null or empty video list ends the handling
                    // after the analytics event.
                    ItemObject extend = (ItemObject)item;

                    if (extend != null) {
                        // Records the channel name under the main_dianshitai event.
                        Analytics.onEvent(mContext, "main_dianshitai",
                                extend.getName(),
                                "1");
                        List<VideoObject> realItem = extend.getVideo();
                        if(realItem != null && realItem.size() > 0){
                            // The whole video list becomes the playlist, starting at the first
                            // entry's url with index 0.
                            list.setItems(realItem);
                            list.setCurrentUrl(list.getItems().get(0).url);
                            list.setIndex(0);
                            BrowserUtils.openVideoItem(mContext, "iphone", null, list, 0);
                        }
                    }
                }
                return false;
            }
        });

    }

    /**
     * Removes the key listener from the controller before releasing it. To reuse the view
     * afterwards, set mMainObject and call Initialized again.
     */
    public void Clear(){
        this.mLayout = null;
        this.mMainObject = null;
        this.mFocusView = null;
        if(this.mAdapter!=null){
            this.mAdapter.setKeyListener((TVKeyListener)null);
            this.mAdapter.release();
            this.mAdapter = null;
        }
        this.mMainScrollFrame = null;
    }
}
