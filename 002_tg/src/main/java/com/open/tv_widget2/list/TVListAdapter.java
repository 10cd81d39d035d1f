/*
 * A list adapter of text rows that keeps the ViewHolder bound to each position, so selection,
 * focus and highlight can restyle rows in place without rebinding. getView applies normal, then
 * selected, then focused styling. The three SelectableAdapter methods repeat those steps on stored
 * holders, moving the look from the previous row to the new one. A style field equal to -1 counts
 * as unset.
 */
package com.open.tv_widget2.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.open.tv_widget2.common.ItemStyle;
import com.open.tv_widget2.common.SelectableAdapter;

import java.util.ArrayList;

import tg.zhibodi.browser2.R;

public class TVListAdapter extends BaseAdapter implements SelectableAdapter{
	private ArrayList<String> items = new ArrayList<String>();
	private LayoutInflater inflater = null;
	private int itemLayout = 0;
	private ItemStyle style = null;

	private int selectedPos = -1;
	private int focusedPos = -1;
	private int lastFocused = -1;
	/**
	 * Holds one slot per item counted at construction. A slot stays null until getView binds that
	 * position, and the restyle methods skip null slots.
	 */
	private ViewHolder []holders = null;

	public TVListAdapter(Context context, ArrayList<String> itemTitles, int itemLayout, ItemStyle itemStyle){
		items = itemTitles;
		this.itemLayout = itemLayout;
		this.inflater = LayoutInflater.from(context);
		style = itemStyle;
		
		//init for holders.
		int itemNum = items.size();
		holders = new ViewHolder[itemNum];
		for(int i = 0; i < itemNum; ++ i){
			holders[i] = null;
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(itemLayout, null);
			holder = new ViewHolder((TextView)convertView.findViewById(R.id.itemView));
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Records the holder now showing this position; the restyle methods later change that
		// holder's TextView directly.
		holders[position] = holder;
		// Each later styling step overrides the one before. A row that is both selected and
		// focused ends with the focus text color, and with the focus background when focusBgRes is
		// set.
		holder.textView.setText(items.get(position));
		if(style.normalBgRes != -1){
			holder.textView.setBackgroundResource(style.normalBgRes);
		}
		else{
			// Color.TRANSPARENT is 0, and resource id 0 clears the background.
			holder.textView.setBackgroundResource(Color.TRANSPARENT);
		}
		//set text style of the item
		holder.textView.setTextColor(style.normalTextColor);
		//set text style of the item
		if(position == selectedPos){
			if(style.selectedBgColor != -1){
				holder.textView.setBackgroundColor(style.selectedBgColor);
			}
			holder.textView.setTextColor(style.selectedTextColor);
		}
		//set text style of the item
		if(position == focusedPos){
			if(style.focusBgRes != -1){
				holder.textView.setBackgroundResource(style.focusBgRes);
			}
			holder.textView.setTextColor(style.focusTextColor);
		}		

		return convertView;
	}


	class ViewHolder{
		protected TextView textView;
		
		public ViewHolder(TextView textView){
			this.textView = textView;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int selectItem(int index) {
		int oldSelected = selectedPos;
		this.selectedPos = index;		
		//set last selected item style to normal.
		if(oldSelected >= 0 && oldSelected != selectedPos && oldSelected != focusedPos && holders[oldSelected] != null){
			if(style.normalBgRes != -1){
				holders[oldSelected].textView.setBackgroundResource(style.normalBgRes);
			}
			else{
				holders[oldSelected].textView.setBackgroundResource(Color.TRANSPARENT);
			}
			holders[oldSelected].textView.setTextColor(style.normalTextColor);
		}
		if(selectedPos >= 0){
			if(holders[selectedPos] != null){
				if(style.selectedBgColor != -1){
					holders[selectedPos].textView.setBackgroundColor(style.selectedBgColor);
				}
				holders[selectedPos].textView.setTextColor(style.selectedTextColor);
			}
		}	
		
		return 0;
	}
	
	@Override
	public int focusItem(int index) {
		this.focusedPos = index;		
		//set last focused item style to normal.
		if(lastFocused >= 0){
			if(holders[lastFocused] != null){
				if(style.normalBgRes != -1){
					holders[lastFocused].textView.setBackgroundResource(style.normalBgRes);				
				}
				else{
					//transparent bg
					holders[lastFocused].textView.setBackgroundResource(Color.TRANSPARENT);
				}
				holders[lastFocused].textView.setTextColor(style.normalTextColor);
			}
		}
		
		//set current focus item with focus style.
		if(holders[focusedPos] != null){
			if(style.focusBgRes != -1){
				holders[focusedPos].textView.setBackgroundResource(style.focusBgRes);
			}
			holders[focusedPos].textView.setTextColor(style.focusTextColor);
			lastFocused = focusedPos;
		}
		return 0;
	}
	
	@Override
	public int highlightItem(int index){
		// Takes the same steps as focusItem and shares its lastFocused. The difference is that the
		// new row takes focusBgColor as a color, and the old row's background is cleared by color
		// rather than by resource.
		this.focusedPos = index;		
		//set last focused item style to normal.
		if(lastFocused >= 0){
			if(holders[lastFocused] != null){
				if(style.normalBgRes != -1){
					holders[lastFocused].textView.setBackgroundResource(style.normalBgRes);				
				}
				else{
					//transparent bg
					holders[lastFocused].textView.setBackgroundColor(Color.TRANSPARENT);
				}
				holders[lastFocused].textView.setTextColor(style.normalTextColor);
			}
		}
		
		//set current focus item with focus style.
		if(holders[focusedPos] != null){
			if(style.focusBgColor != -1){
				holders[focusedPos].textView.setBackgroundColor(style.focusBgColor);
			}
			holders[focusedPos].textView.setTextColor(style.focusTextColor);
			lastFocused = focusedPos;
		}
		return 0;
	}	
}
