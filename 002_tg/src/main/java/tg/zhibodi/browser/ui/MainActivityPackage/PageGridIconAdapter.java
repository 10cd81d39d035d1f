/*
 * Binds a list of MoreItemObject entries to a TVPageGridView. Each cell shows a square icon with
 * the item's name below it. The page indicator shows the focused item's other image and its name
 * in a highlight colour. setOwner must run before setFocusHandler, because the focus flag at that
 * moment decides both whether the indicator gets its content layout and cached holder and whether
 * the EdgeChecker is attached to it. The checker is built on each setFocusHandler call and kept
 * for getEdgeChecker; its isAtStart moves the indicator to the focused child and records that
 * position.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.compoment.TVPageGridView;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreItemObject;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class PageGridIconAdapter extends TVBaseAdapter {
    private Context context = null;
    private Resources resources = null;
    private LayoutInflater inflater = null;
    protected TVPageGridView pageGridView = null;
    private List<MoreItemObject> items = null;
    private boolean hasFocus = false;
    public int itemWidth = 0;
    public int itemHeight = 0;
    /**
     * Last position handled by isAtStart; -1 means none, and isInLastRow sets it back to -1.
     */
    private int focusedPosition = -1;
    /**
     * Holds the views inside the page indicator; it is built in setFocusHandler or on first need,
     * then reused across focus moves.
     */
    ViewHolder cachedHolder = null;
    /**
     * Replaced on every setFocusHandler call and returned by getEdgeChecker even when it was not
     * attached to the indicator.
     */
    private EdgeChecker edgeChecker = null;

    class ViewHolder {
        protected SimpleDraweeView icon;//图标
        protected TextView info;//介绍
    }

    public PageGridIconAdapter(Context context, List<MoreItemObject> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.items = items;
    }

    /**
     * Makes the icon a square of the item width and gives the label the leftover height below it;
     * e.g. 180x240 gives a 180x180 icon and a 180x60 label. If the height does not exceed the
     * width, the label keeps the params it was inflated with.
     */
    private void layoutHolder(ViewHolder holder, final int iconItemWidth, final int iconItemHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconItemWidth, iconItemWidth);
        holder.icon.setLayoutParams(params);
        if (iconItemHeight - iconItemWidth>0){
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(iconItemWidth, iconItemHeight- iconItemWidth);
            params2.addRule(RelativeLayout.BELOW, R.id.icon);
            holder.info.setLayoutParams(params2);
        }
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
        holder.info = (TextView) convertView.findViewById(R.id.info);
        return holder;
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null; with a list, a position out of range throws from List.get.
        return (items == null ? null : items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated cells are sized; recycled cells take their holder from the view
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cls_gridview2_mainicon, null);
            holder = createHolder(convertView);
            layoutHolder(holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoreItemObject item = items.get(position);
        // Cells load img_up with the default placeholder, while the indicator loads getImg.
        ImageLoader.loadResizedWithPlaceholder(context, item.getImg_up(), R.drawable.ic_item_default, itemWidth, itemHeight, holder.icon);
        holder.info.setText(item.getName());
        return convertView;
    }

    @Override
    public void clearItems() {

    }

    @Override
    public void setPosition(Object obj) {

    }

    @Override
    public void setOwner(Object obj) {
        // The adapter counts as focused only when the owner's toString equals "true"; null or
        // anything else clears the flag.
        hasFocus = ((obj == null || !"true".equals(obj.toString())) ? false : true);
    }

    // Moves the focus indicator over the given item and shows that item's highlighted image and name in it
    private View updateFocusedItem(View convertView, int position) {
        // Layout margins are read as an (x, y) pair; margins of (20, 10) and a child at left 300,
        // top 150 put the indicator at (320, 160).
        Pair indexPair = (Pair) this.pageGridView.getLayoutMargins();
        if ((indexPair != null) && (convertView != null)) {
            int x = (Integer) indexPair.first + convertView.getLeft();
            int y = (Integer) indexPair.second + convertView.getTop();
            this.pageGridView.pageIndicator.moveTo(x, y, this.itemWidth, this.itemHeight);
            // Failures while fetching the item or loading its image are caught and dropped; the
            // indicator has already moved by then.
            try {
                if (this.cachedHolder == null) {
                    this.cachedHolder = createHolder(this.pageGridView.pageIndicator);
                    layoutHolder(this.cachedHolder, this.itemWidth, this.itemHeight);
                }
                MoreItemObject item = items.get(position);
                ImageLoader.loadResizedWithPlaceholder(context, item.getImg(), 0, itemWidth, itemHeight, cachedHolder.icon);
                this.cachedHolder.info.setTextColor(this.resources.getColor(R.color.comment_light_blue));
                this.cachedHolder.info.setText(item.getName());
            } catch (Exception localException) {
            }
        }
        return convertView;
    }

    private void resetFocus() {

    }

    @Override
    public void setFocusHandler(FocusHandler paramFocusHandler) {
        // Throws ClassCastException for any handler that is not a TVPageGridView.
        this.pageGridView = (TVPageGridView) paramFocusHandler;
        if (this.hasFocus) {
            this.pageGridView.pageIndicator.setContentLayout(R.layout.item_cls_gridview2_mainicon);
            this.cachedHolder = createHolder(this.pageGridView.pageIndicator);
            layoutHolder(this.cachedHolder, this.itemWidth, this.itemHeight);
        }
        this.edgeChecker = new EdgeChecker() {

            @Override
            public boolean isInFirstColumn() {
                return false;
            }

            @Override
            public boolean isInFirstRow() {
                return false;
            }

            @Override
            public boolean isInLastRow() {
                // Forgetting the position lets the next isAtStart count even the same position as
                // a change.
                focusedPosition = -1;
                return false;
            }

            @Override
            public boolean isAtStart() {
                // getFocusPosition is read as a Pair of item position and child view.
                Pair indexPair = (Pair) PageGridIconAdapter.this.pageGridView.getFocusPosition();
                View convertView = (View) indexPair.second;
                int position = (Integer) indexPair.first;
                updateFocusedItem(convertView, position);
                if (focusedPosition != position) {
                    resetFocus();
                }
                focusedPosition = position;
                return false;
            }
        };
        // Without focus the checker is still kept but not attached, so this adapter gives the
        // indicator no checker.
        if (this.hasFocus) {
            this.pageGridView.pageIndicator.setEdgeChecker(this.edgeChecker);
        }
    }

    @Override
    public EdgeChecker getEdgeChecker() {
        return this.edgeChecker;
    }
}
