/*
 * Feeds one page of news cells to a grid pager. Each cell shows an image loaded into an itemHeight
 * square and the item's name over a styled background. If setOwner marks the adapter as focused
 * before setFocusHandler runs, it also fills the grid's bottom bar with the same cell layout. It
 * then installs an EdgeChecker that moves a highlight background onto the cell the grid reports in
 * saveState. clearItems drops the items and the grid link; after that, getCount, getItem and
 * binding all fail on the null list.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.compoment.VerticalGridPager;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ZiXunLoadPageObject;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class NewsCellAdapter extends TVBaseAdapter {

    private Context context = null;
    private Resources resources = null;
    private LayoutInflater inflater = null;
    protected VerticalGridPager grid = null;

    private List<ZiXunLoadPageObject.ItemsBean> items = null;

    private boolean hasFocus = false;
    public int itemWidth = 0;
    public int itemHeight = 0;
    private String baseUrl;
    private int textSize = 16;

    /**
     * selectedHolder and selectedIndex track the cell that currently carries the highlight
     * background; -1 means no cell does.
     */
    private CellHolder selectedHolder = null;
    private int selectedIndex = -1;


    public NewsCellAdapter(Context context, String baseUrl, List<ZiXunLoadPageObject.ItemsBean> list, int itemWidth, int itemHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.baseUrl=baseUrl;
        // Replaces the default of 16 with a pixel size from resources. createHolder applies it
        // with COMPLEX_UNIT_PX so the value is not scaled a second time.
        textSize=resources.getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Zixun_textSize);
        this.items = list;
    }


    private void setItemSize(CellHolder holder, int width, int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * Looks up the cell's three views. config applies text size, colour and background, which
     * getView wants for new cells; isAtStart skips it because it only wraps an existing view to
     * change its highlight.
     */
    private CellHolder createHolder(View v, boolean config){
        CellHolder box = new CellHolder();
        box.itemView = (RelativeLayout) v.findViewById(R.id.itemView);
        box.icon = (SimpleDraweeView) v.findViewById(R.id.icon);
        box.info=(TextView)v.findViewById(R.id.info);
        if(config){
            box.info.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            box.info.setTextColor(Color.WHITE);
            box.info.setBackgroundResource(R.drawable.zixun_textview_bg);
        }

        return box;
    }

    class CellHolder {
        protected RelativeLayout itemView;
        protected SimpleDraweeView icon;
        protected TextView info;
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

    /**
     * A new view gets a styled holder and a fixed size, and the holder is stored as its tag. A
     * recycled view reuses the tag holder, so only bindItem runs for it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cls_gridview2_zixun, null);
            holder = createHolder(convertView, true);
            setItemSize(holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        } else {
            holder = (CellHolder) convertView.getTag();
        }

        bindItem(holder, position);

        return convertView;
    }

    @Override
    public void setOwner(Object owner) {
        // hasFocus is read only in setFocusHandler, so setOwner has to come first for the bottom
        // bar and edge checker to be installed.
        hasFocus = owner != null && owner.toString() == "true" ;
    }

    @Override
    public void setPosition(Object value) {

    }

    private void bindItem(CellHolder holder, int position){
        ZiXunLoadPageObject.ItemsBean info =items.get(position);
        if(info.getImg().startsWith("http://") || info.getImg().startsWith("https://")){
            ImageLoader.loadResizedWithPlaceholder(context, info.getImg(), R.drawable.ic_item_default, itemHeight, itemHeight, holder.icon);
        }else {
            ImageLoader.loadResizedWithPlaceholder(context, baseUrl+info.getImg(), R.drawable.ic_item_default, itemHeight, itemHeight, holder.icon);
        }
        String text = info.getName();
        if(text != null && !text.isEmpty()){
            holder.info.setText(text);
            holder.info.setVisibility(View.VISIBLE);
        }else{
            holder.info.setText("");
            holder.info.setVisibility(View.INVISIBLE);
        }
    }

    public EdgeChecker focusListener = new EdgeChecker() {
        @Override
        public boolean isInFirstColumn() {
            return false;
        }

        @Override
        public boolean isInFirstRow() {
            return false;
        }

        // Reaching the last row removes the current highlight and resets selectedIndex to -1; like
        // every check here, it returns false.
        @Override
        public boolean isInLastRow() {
            if (selectedIndex >= 0 && selectedHolder != null)
                selectedHolder.itemView.setBackgroundResource(0);
            selectedIndex = -1;
            return false;
        }

        @Override
        public boolean isAtStart() {
            Pair pair = (Pair) grid.saveState();
            View view = (View) pair.second;
            int index = (Integer) pair.first;
            CellHolder holder;
            try{
                holder = createHolder(view, false);
                holder.itemView.setBackgroundResource(R.drawable.zixun_backroud_bg);
                if(selectedIndex != index){
                    if(selectedIndex >= 0 && selectedHolder != null)
                        selectedHolder.itemView.setBackgroundResource(0);
                }
                selectedHolder = holder;
                selectedIndex = index;
            } catch(Exception e) {
            }
            return false;
        }
    };

    @Override
    public EdgeChecker getEdgeChecker() {
        return focusListener;
    }

    @Override
    public void clearItems() {
        if(items != null){
            items.clear();
            items = null;
        }
        if(grid != null && grid.bottomBar != null){
            grid.bottomBar.clearAnimation();
            grid.bottomBar.setEdgeChecker(null);
        }
        grid = null;
    }

    @Override
    public void setFocusHandler(FocusHandler f) {
        if(f != null){
            grid = (VerticalGridPager) f;
            if(hasFocus){
                View view = grid.bottomBar.setContentLayout(R.layout.item_cls_gridview2_zixun);
                view.setVisibility(View.INVISIBLE);
                grid.bottomBar.setEdgeChecker(focusListener);
            }
        }
    }


}
