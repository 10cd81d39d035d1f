package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.compoment.TVPageGridView;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ShipinlanObject;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

/**
 * 视频栏目
 */
public class ShipinlanGridAdapter extends TVBaseAdapter {

    protected TVPageGridView gridView = null;
    public int itemWidth = 0;
    public int itemHeight = 0;
    private Context context = null;
    private Resources resources = null;
    private LayoutInflater inflater = null;
    private List<ShipinlanObject.ItemsBean> items = null;
    /**
     * Written by setOwner and read only in setFocusHandler, so setOwner must be called first for
     * focus marking to be installed.
     */
    private boolean focusEnabled = false;
    private int timeTextSize = 16;
    private int titleTextSize = 16;
    private ShipinlanItemHolder selectedHolder = null;
    private int selectedPosition = -1;
    /**
     * Every callback returns false. getEdgeChecker returns this same listener, and setFocusHandler
     * installs it.
     */
    public EdgeChecker focusListener = new EdgeChecker() {

        @Override
        public boolean isInFirstRow() {
            return false;
        }

        @Override
        public boolean isInLastRow() {
            // Leaving through the last row removes the highlight and forgets the cell.
            if (selectedPosition >= 0 && selectedHolder != null) {
                selectedHolder.iconBackground.setBackgroundResource(0);
            }

            selectedPosition = -1;
            return false;
        }

        @Override
        public boolean isInFirstColumn() {
            // Only the index is forgotten here; the highlight drawable stays on the cell.
            selectedPosition = -1;
            return false;
        }

        @Override
        public boolean isAtStart() {
            // The focus position is a pair of item index and item view.
            Pair focus = (Pair) gridView.getFocusPosition();
            View itemView = (View) focus.second;
            int index = (Integer) focus.first;

            try {
                // Passing false only looks up the existing cell's views, without restyling them.
                ShipinlanItemHolder holder = createHolder(itemView, false);
                holder.iconBackground.setBackgroundResource(R.drawable.zixun_backroud_bg);

                // The old highlight is cleared only when the index changed; refocusing the same
                // index reapplies the drawable to that cell.
                if (selectedPosition != index) {
                    if (selectedPosition >= 0 && selectedHolder != null) {
                        selectedHolder.iconBackground.setBackgroundResource(0);
                    }
                }

                selectedHolder = holder;
                selectedPosition = index;
            } catch (Exception e) {
            }

            return false;
        }
    };
    private String imageBaseUrl;

    public ShipinlanGridAdapter(Context context, String url, List<ShipinlanObject.ItemsBean> items, int width, int height) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();

        itemWidth = width;
        itemHeight = height;
        this.imageBaseUrl = url;

        timeTextSize = resources.getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Time_textSize);
        titleTextSize = resources.getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Title_textSize);

        this.items = items;
    }

    @Override
    public void setOwner(Object data) {
        // A null owner leaves focus marking disabled.
        focusEnabled = data != null && data.toString() == "true";
    }

    private void applySize(ShipinlanItemHolder holder, int w, int h) {
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(w, h);
        holder.itemLayout.setLayoutParams(itemLayoutParams);
    }

    /**
     * With initialize true, text sizes, white colours and the caption background are applied to a
     * freshly inflated cell; with false, the views are only found.
     */
    private ShipinlanItemHolder createHolder(View view, boolean initialize) {
        ShipinlanItemHolder holder = new ShipinlanItemHolder();
        holder.itemLayout = (LinearLayout) view.findViewById(R.id.itemView);
        holder.iconBackground = (RelativeLayout) view.findViewById(R.id.bgicon);
        holder.icon = (SimpleDraweeView) view.findViewById(R.id.icon);
        holder.infoText = (TextView) view.findViewById(R.id.info);
        holder.titleText = (TextView) view.findViewById(R.id.title);

        if (initialize) {
            holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            holder.infoText.setTextColor(Color.WHITE);
            holder.titleText.setTextColor(Color.WHITE);
            holder.infoText.setBackgroundResource(R.drawable.zixun_textview_bg);
        }

        return holder;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ShipinlanItemHolder holder;

        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_cls_gridview2_shipinlan, (ViewGroup) null);
            holder = createHolder(itemView, true);
            applySize(holder, itemWidth, itemHeight);
            itemView.setTag(holder);
        } else {
            holder = (ShipinlanItemHolder) itemView.getTag();
        }

        bindItem(holder, position);
        return itemView;
    }

    private void bindItem(ShipinlanItemHolder holder, int position) {
        ShipinlanObject.ItemsBean item = items.get(position);

        // A relative path is joined to imageBaseUrl by plain concatenation with no separator
        // added. In both branches the image is requested at itemHeight × itemHeight with the
        // default drawable as placeholder.
        if (item.getImg().startsWith("http://") || item.getImg().startsWith("https://")) {
            ImageLoader.loadResizedWithPlaceholder(context, item.getImg(),
                    R.drawable.ic_item_default, itemHeight, itemHeight, holder.icon);

        } else {
            ImageLoader.loadResizedWithPlaceholder(context, this.imageBaseUrl + item.getImg(),
                    R.drawable.ic_item_default, itemHeight, itemHeight, holder.icon);
        }

        // Only showNum 1 shows the caption, which is the number wrapped in 第…期. INVISIBLE rather
        // than GONE keeps the caption's space, so titles stay aligned across cells.
        if (item.getShowNum() == 1) {

            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText("第" + item.getNum() + "期");
        } else {
            holder.infoText.setVisibility(View.INVISIBLE);
        }

        holder.titleText.setText(item.getName());
    }

    @Override
    public EdgeChecker getEdgeChecker() {
        return focusListener;
    }

    /**
     * The list passed to the constructor is held directly, so the caller's list is emptied here
     * before the edge checker is detached.
     */
    @Override
    public void clearItems() {
        if (items != null) {
            items.clear();
            items = null;
        }

        if (gridView != null && gridView.pageIndicator != null) {
            gridView.pageIndicator.setEdgeChecker((EdgeChecker) null);
        }

        gridView = null;
    }

    /**
     * The handler is cast to TVPageGridView. Without focusEnabled, the grid is stored but the
     * indicator is left untouched.
     */
    @Override
    public void setFocusHandler(FocusHandler gridView) {
        if (gridView != null) {
            this.gridView = (TVPageGridView) gridView;
            if (focusEnabled) {
                View indicatorView = this.gridView.pageIndicator.setContentLayout(R.layout.item_cls_gridview2_shipinlan);
                indicatorView.setVisibility(View.INVISIBLE);
                this.gridView.pageIndicator.setEdgeChecker(focusListener);
            }
        }
    }

    @Override
    public void setPosition(Object position) {
    }

    class ShipinlanItemHolder {
        protected LinearLayout itemLayout;
        protected RelativeLayout iconBackground;
        protected SimpleDraweeView icon;
        protected TextView infoText;
        protected TextView titleText;
    }
}
