/*
 * Feeds a list of short strings to an AdapterView as fixed-size, centred, single-line text cells
 * built from item_cls_tagheader. Until setItems is called it shows eight identical loading
 * placeholders. Callers must call refresh afterwards, because setItems alone does not notify the
 * view. getView reuses convertView through a holder stored in the view's tag, styles a cell only
 * when it is first inflated, and clips each label to four characters.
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

public class LoadingTagAdapter extends BaseAdapter{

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


    /**
     * itemWidth and itemHeight are pixel sizes applied to every cell's layout params. The text
     * size comes from a dimension resource, which replaces the field's default of 16.
     */
    public LoadingTagAdapter(Context context, int itemWidth, int itemHeight)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // 初始化字体大小
        textSize= resources.getDimensionPixelSize(R.dimen.Neiye_FristHeader_textSize_2);

        items = new ArrayList<>();

        // Eight placeholder entries let the view show eight cells before setItems supplies real
        // data.
        for (int i=0;i<8;i++){
            items.add("加载中..");
        }
    }

    public void setItems(List<String> items)
    {
        // The caller's list is stored by reference, so later changes to it show up on the next
        // refresh.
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
    private void styleItem( LoadingTagViewHolder holder, int itemWidth, int itemHeight)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.textView.setLayoutParams(lp);
        holder.textView.setGravity(Gravity.CENTER);

            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        holder.textView.setBackgroundResource(R.drawable.text_l_normal_board);
        holder.textView.setTextColor(resources.getColor(R.color.comment_light_blue));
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

        LoadingTagViewHolder holder = null;

        if (null == convertView)
        {
            holder = new LoadingTagViewHolder();
            // The view is inflated without a parent, so the list supplies no layout params; the
            // size set in styleItem goes on the inner text view.
            convertView = inflater.inflate(R.layout.item_cls_tagheader, null);

            holder.textView = (TextView) convertView.findViewById(R.id.itemView);
            // Every position gets the same style, so it is applied only to freshly inflated views,
            // and recycled views keep it.
            styleItem( holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        }
        else
        {
            holder = (LoadingTagViewHolder) convertView.getTag();
        }
        Log.e("eeeee",position+"");
        holder.textView.setText(shorten(items.get(position)));
        return convertView;
    }


    public class LoadingTagViewHolder
    {
        public TextView textView;

    }

    /**
     * Keeps at most four characters: a six-character tag such as "abcdef" becomes "abcd..", while
     * a four-character tag is returned unchanged. Length counts UTF-16 units.
     */
    private String shorten(String string){
        if (string.length()>4) {
            return string.substring(0,4)+"..";
        }else {
            return string;
        }
    }

}
