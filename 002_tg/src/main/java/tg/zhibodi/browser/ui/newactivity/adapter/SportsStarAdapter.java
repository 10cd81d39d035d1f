/*
 * Shows short text labels as fixed-size, centred, single-line cells from item_cls_tagheader,
 * starting with eight hard-coded names. setItems replaces that list by reference, and refresh must
 * follow because only refresh notifies the view. Each recycled view gets one holder stored in its
 * tag and is styled only when created, using the fourth header text size and the hotbacktips
 * colour. Each bind sets the label, trimmed to four characters.
 */
package tg.zhibodi.browser.ui.newactivity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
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

public class SportsStarAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private Resources resources = null;

    // 选项长度与高度
    private int itemWidth = 0;
    private int itemHeight = 0;

    // 字体大小
    private int textSize = 16;

    // 选项列表
    private List<String> items;


    public SportsStarAdapter(Context context, int itemWidth, int itemHeight)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // 初始化字体大小
        textSize= resources.getDimensionPixelSize(R.dimen.Neiye_FristHeader_textSize_4);

        // items is always null here, so the list is created fresh and then filled with the default
        // names.
        if(items == null)
        {
            items = new ArrayList<String>();
        }
        // These defaults are shown until setItems supplies others. Each is at most three
        // characters long, so shorten leaves them whole.
        items.add("C罗");
        items.add("科比");
        items.add("梅西");
        items.add("易建联");
        items.add("林书豪");
        items.add("詹姆斯");
        items.add("里皮");
        items.add("张继科");
    }

    public void setItems(List<String> items)
    {
        // The passed list is held directly, and getCount and getView read it on the next refresh.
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
    private void styleItem( SportsStarViewHolder holder, int itemWidth, int itemHeight)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.textView.setLayoutParams(lp);
        holder.textView.setGravity(Gravity.CENTER);
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        holder.textView.setBackgroundResource(R.drawable.text_l_normal_board);
        holder.textView.setTextColor(resources.getColor(R.color.hotbacktips));
        holder.textView.setSingleLine();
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

        SportsStarViewHolder holder = null;

        if (null == convertView)
        {
            holder = new SportsStarViewHolder();
            convertView = inflater.inflate(R.layout.item_cls_tagheader, null);

            holder.textView = (TextView) convertView.findViewById(R.id.itemView);
            // The style is the same at every position, so it is set only on fresh views; recycled
            // views keep the style from their creation.
            styleItem( holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SportsStarViewHolder) convertView.getTag();
        }
        Log.e("eeeee",position+"");
        // The label is trimmed for display only; getItem still returns the full string.
        holder.textView.setText(shorten(items.get(position)));
        return convertView;
    }


    public class SportsStarViewHolder
    {
        public TextView textView;

    }

    /**
     * Trims to four characters plus "..": a five-character label "abcde" becomes "abcd..", while a
     * label of four characters or fewer passes unchanged.
     */
    private String shorten(String string){
        if (string.length()>4) {
            return string.substring(0,4)+"..";
        }else {
            return string;
        }
    }

}
