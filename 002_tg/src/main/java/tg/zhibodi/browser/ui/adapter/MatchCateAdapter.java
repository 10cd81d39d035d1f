/*
 * Adapter for a vertical TV list of category tiles, each an icon with an optional name, built from
 * NeiYEOneObject.ItemsBean entries whose image paths are appended to imageBaseUrl. getView
 * inflates and sizes each row once, then reuses it through a ViewHolder tag. setFocusHandler must
 * run before focus moves. It takes the TVVeriticalListView2, fills the list's indicator with a
 * second copy of the row layout, and installs an EdgeChecker whose callbacks move the indicator
 * and swap images. clearItems empties the data and removes the checker.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.compoment.TVVeriticalListView2;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.NeiYEOneObject;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class MatchCateAdapter extends TVBaseAdapter {
    private Context context = null;
    private Resources resources = null;
    private LayoutInflater inflater = null;
    protected TVVeriticalListView2 listView = null;
    private List<NeiYEOneObject.ItemsBean> items = null;
    public int itemWidth = 0;
    public int itemHeight = 0;
    private int textSize = 16;
    private ViewHolder spareHolder = null;
    /**
     * Holds -1 while no row is highlighted.
     */
    private int focusedPosition = -1;
    /**
     * 0 shows names; any other value blanks them. The constructor maps isTextViewShow true to 0,
     * and setPosition can change the value later.
     */
    private int textHidden = 1;
    private String imageBaseUrl = "";

    class ViewHolder {
        protected LinearLayout itemView;
        protected SimpleDraweeView icon;
        protected TextView info;
    }

    public MatchCateAdapter(Context context, String imageBaseUrl, List<NeiYEOneObject.ItemsBean> neiYEOneObject, int itemWidth, int itemHeight, boolean isTextViewShow) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
        this.imageBaseUrl = imageBaseUrl;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.textHidden = isTextViewShow?0:1;
        // The dimension resource, in pixels, replaces the default of 16. layoutItem applies it
        // with COMPLEX_UNIT_PX, so it is not scaled again.
        textSize =  resources.getDimensionPixelSize(R.dimen.Neiye_FristHeader_textSize);
        this.items = neiYEOneObject;
    }

    private void  layoutItem(ViewHolder holder, int width, int height){
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(width, height);
        holder.itemView.setLayoutParams(p3);

        // The icon is a square 4/7 of the row height, with equal left, top and right margins.
        // Height 140 gives an 80-pixel icon and margins of 30; height 100 gives 57 and 21 because
        // of integer division.
        int imageSize = height * 4 / 7;
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(imageSize, imageSize);
        int topMargin = (height - imageSize) / 2;
        p2.setMargins(topMargin, topMargin, topMargin, 0);
        holder.icon.setLayoutParams(p2);

        holder.info.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        holder.info.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.info.setTextColor(resources.getColor(R.color.comment_light_gray));
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
        holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
        holder.info = (TextView) convertView.findViewById(R.id.info);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, sized and tagged once. A recycled row keeps its sizing and only
        // has its image and text rebound.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_cls_matchcate2_fristtag, null );
            holder = createHolder(convertView);
            layoutItem(holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The URL is imageBaseUrl followed by the item's getImg_up value, requested at itemHeight
        // on both sides.
        ImageLoader.loadResizedWithPlaceholder(context, imageBaseUrl + items.get(position).getImg_up(), R.drawable.zbb_moren1, itemHeight, itemHeight, holder.icon);

        // The text is set on every bind, blank when hidden, so a recycled row never shows an old
        // name.
        if(textHidden == 0){
            holder.info.setText(items.get(position).getName());
        }else{
            holder.info.setText("");
        }

        return convertView;
    }

    @Override
    public void setOwner(Object owner){

    }

    private View focusItem(View focusFrame, int position){
        // The indicator goes to the list's indicator origin plus the row frame's left and top,
        // then takes one row's size. For example, origin (10, 20) with a frame at (0, 150) gives
        // (10, 170).
        Pair point = (Pair) listView.getIndicatorPosition();
        int x, y;
        if(null != point && focusFrame!=null){
            x = ((Integer) point.first).intValue() + focusFrame.getLeft();
            y = ((Integer) point.second).intValue() + focusFrame.getTop();
            listView.indicator.moveTo(x, y, itemWidth, itemHeight);//frame

            // The highlight image and background apply only while names are shown. Any exception
            // is swallowed, so focus movement carries on.
            try{
                if(textHidden == 0){
                    ImageLoader.loadResizedWithPlaceholder(context,imageBaseUrl + items.get(position).getImg_up(), 0, itemHeight, itemHeight, focusedHolder.icon);

                    focusedHolder.itemView.setBackgroundResource(R.drawable.ui2_dianjixiaoguo);

                }
            }catch(Exception e) { }
        }

        return focusFrame;
    }

    private View resetItem(View focusFrame, int position){
        Pair point = (Pair) listView.getIndicatorPosition();
        int x, y;
        x = ((Integer) point.first).intValue() + focusFrame.getLeft();
        y = ((Integer) point.second).intValue() + focusFrame.getTop();
        listView.indicator.moveTo(x, y, itemWidth, itemHeight);//frame
        try{
            // Clears the highlight background, loads the item's getImg picture into the
            // indicator's copy, and raises the indicator above the rows.
            focusedHolder.itemView.setBackgroundResource(0);
            ImageLoader.loadResizedWithPlaceholder(context, imageBaseUrl + items.get(position).getImg(), 0, itemHeight, itemHeight, focusedHolder.icon);
            listView.indicator.bringToFront();

        }catch(Exception e) { }

        return focusFrame;
    }

    /**
     * Its views live inside the indicator, not the list, so focusing and resetting redraw this
     * single copy rather than the row.
     */
    private ViewHolder focusedHolder = null;
    @Override
    public void setFocusHandler(  FocusHandler handler)
    {
        if (handler != null){

            // The handler must be a TVVeriticalListView2; any other type fails this cast.
            this.listView = (TVVeriticalListView2)handler;

            // The indicator gets its own inflated row, sized like the list rows.
            View layout = listView.indicator.setContentLayout(R.layout.item_cls_matchcate2_fristtag);
            focusedHolder = createHolder(layout);
            layoutItem(focusedHolder, itemWidth, itemHeight);
            this.listView.indicator.setEdgeChecker(new EdgeChecker() {
                // Highlights the item that just received focus
                @Override
                public boolean isAtStart() {
                    // The saved position is read as a Pair: the first part is the index and the
                    // second is the row view.
                    Pair listViewFocusView = (Pair) listView.getSavedPosition();
                    View focusFrame = (View) listViewFocusView.second;
                    int currentPosition = (Integer) listViewFocusView.first;
                    // Only a change of position triggers focusItem, so repeated calls for the same
                    // row do not reload the image.
                    if( focusedPosition != currentPosition ){
                        focusItem(focusFrame, currentPosition);
                    }
                    focusedPosition = currentPosition;
                    return false;
                }

                @Override
                public boolean isInFirstColumn() {
                    // Returns false without side effects.
                    return false;
                }

                // Restores the item that lost focus
                @Override
                public boolean isInLastRow() {
                    Pair listViewFocusView = (Pair) listView.getSavedPosition();
                    int currentPosition = (Integer) listViewFocusView.first;
                    View focusFrame = (View) listViewFocusView.second;
                    resetItem(focusFrame, currentPosition);
                    focusedPosition = -1;
                    return false;
                }

                @Override
                public boolean isInFirstRow() {
                    return false;
                }
            });
        }
    }

    @Override
    public void setPosition(Object hidden){
        // The value is parsed as an integer: "0" shows names and any other number hides them,
        // while a non-numeric value throws NumberFormatException. All rows are then rebound.
        this.textHidden = Integer.parseInt(hidden.toString());
        notifyDataSetChanged();
    }

    @Override
    public void clearItems(){
        // The constructor kept the caller's list itself, so clearing here empties that list too.
        // items is null afterwards, so getCount and getView need a new adapter.
        if(items!=null){
            items.clear();
            items = null;
        }
        if(null != this.listView && this.listView.indicator != null){
            // The checker is removed from the indicator before the list reference is dropped.
            this.listView.indicator.setEdgeChecker((EdgeChecker) null);
        }
        this.listView = null;
    }
}
