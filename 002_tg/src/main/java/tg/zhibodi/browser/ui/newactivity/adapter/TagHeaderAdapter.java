/*
 * Renders a list of HTML-capable header strings as left-aligned, single-line cells of fixed pixel
 * size, with the first cell in a larger text size than the rest. It starts with an empty list;
 * setItems swaps in a caller's list, and refresh notifies the view. getView restyles recycled
 * views on every call, because the text size depends on the position the view is now showing.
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

import tg.zhibodi.browser2.R;

public class TagHeaderAdapter extends BaseAdapter{

    private Context context = null;
    private LayoutInflater inflater = null;
    private Resources resources = null;

    // 选项长度与高度
    private int itemWidth = 0;
    private int itemHeight = 0;

    // 字体大小
    private int smallTextSize = 16;
    /**
     * Both sizes default to 16 but are replaced from dimension resources in the constructor:
     * textSize_3 for the first cell and textSize_2 for the rest.
     */
    private int largeTextSize = 16;

    // 选项列表
    private List<String> items;


    public TagHeaderAdapter(Context context, int itemWidth, int itemHeight)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // 初始化字体大小
        smallTextSize = resources.getDimensionPixelSize(R.dimen.Neiye_FristHeader_textSize_2);
        largeTextSize = resources.getDimensionPixelSize(R.dimen.Neiye_FristHeader_textSize_3);

        // items is always null here, so the adapter starts with zero items until setItems and
        // refresh are called.
        if(items == null)
        {
            items = new ArrayList<String>();
        }
    }

    public void setItems(List<String> items)
    {
        this.items = items;
    }
    public void refresh()
    {
        // 更新列表项
        notifyDataSetChanged();
    }


    /**
     * 设置项的样式
     */
    private void styleItem(int position, TagHeaderViewHolder holder, int itemWidth, int itemHeight)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.textView.setLayoutParams(lp);
        holder.textView.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // 只有第一个字体很大
        if (0 == position)
        {
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
        }
        else
        {
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        }

        holder.textView.setTextColor(resources.getColor(R.color.comment_light_gray));
        holder.textView.setSingleLine(true);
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

        TagHeaderViewHolder holder = null;

        if (null == convertView)
        {
            holder = new TagHeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_cls_tagheader, null);

            holder.textView = (TextView) convertView.findViewById(R.id.itemView);
            styleItem(position, holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        }
        else
        {
            holder = (TagHeaderViewHolder) convertView.getTag();
            // Restyling is needed on reuse: a view first created for position 0 with the large
            // size and later recycled for position 3 would otherwise keep the large text.
            styleItem(position, holder, itemWidth, itemHeight);
        }
        // Each string is parsed as HTML, so tags in a header render as formatting and entities
        // such as &amp; become their characters.
        holder.textView.setText(Html.fromHtml(items.get(position)));
        return convertView;
    }


    public class TagHeaderViewHolder
    {
        public TextView textView;

    }

}
