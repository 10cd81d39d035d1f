/*
 * Lists search results as left-aligned text rows of up to two lines, with labels rendered from
 * HTML. The constructor seeds ten placeholder ListBean entries. setItems swaps in a new list,
 * while addItems appends to whatever list is current. Neither one notifies, so refresh must follow
 * either call. getView inflates item_cls_tagheader once per recycled view, stores the holder in
 * the view's tag and styles it only at creation, then sets the text from the entry's N field on
 * every call.
 */
package tg.zhibodi.browser.ui.newactivity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjContent;
import tg.zhibodi.browser2.R;

public class SearchResultAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private Resources resources = null;

    // 选项长度与高度
    private int itemWidth = 0;
    private int itemHeight = 0;

    // 字体大小
    private int textSize = 16;

    // 选项列表
    private List<SearchObjContent.DataBean.ListBean> items;

    public SearchResultAdapter(Context context, int itemWidth, int itemHeight)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // 初始化字体大小
        textSize= resources.getDimensionPixelSize(R.dimen.Neiye_FristHeader_textSize_2);

        // items is always null at this point in the constructor, so a fresh list is created for
        // every adapter.
        if(items == null) {
            items = new ArrayList<>();
        }

        // Ten placeholder rows, each with the loading text as N, keep the list filled before the
        // first results arrive.
        for (int i=0;i<10;i++){
            SearchObjContent.DataBean.ListBean listBean = new SearchObjContent.DataBean.ListBean();
            listBean.setN("加载中...");
            items.add(listBean);
        }
    }

    public void setItems(List<SearchObjContent.DataBean.ListBean> items)
    {
        this.items = items;
    }

    public void addItems(List<SearchObjContent.DataBean.ListBean> items){
        // Appends to the current list. If it is called right after construction without setItems,
        // five results land after the ten placeholders, giving fifteen rows.
        this.items.addAll(items);
    }

    public void refresh()
    {
        // 更新列表项
        notifyDataSetChanged();
    }


    /**
     * 设置项的样式
     */
    private void styleItem( SearchResultViewHolder holder, int itemWidth, int itemHeight)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.textView.setLayoutParams(lp);
        // Text sits at the left and is centred vertically within the fixed cell height.
        holder.textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.textView.setTextColor(resources.getColor(R.color.setting_white));
        // At most two lines are shown; longer titles are cut off by the TextView.
        holder.textView.setMaxLines(2);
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

        SearchResultViewHolder holder = null;

        if (null == convertView)
        {
            holder = new SearchResultViewHolder();
            convertView = inflater.inflate(R.layout.item_cls_tagheader, null);

            holder.textView = (TextView) convertView.findViewById(R.id.itemView);
            styleItem( holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SearchResultViewHolder) convertView.getTag();
        }
        // N is parsed as HTML, so markup such as <b>term</b> in a result shows as styled text
        // rather than literal tags.
        holder.textView.setText(Html.fromHtml(items.get(position).getN()));
        return convertView;
    }


    public class SearchResultViewHolder
    {
        public TextView textView;

    }

}
