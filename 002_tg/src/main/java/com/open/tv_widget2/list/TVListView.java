package com.open.tv_widget2.list;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.open.tv_widget2.common.SelectableAdapter;
import com.open.tv_widget2.common.TVContent;
import com.open.tv_widget2.common.TVOnKeyListener;

import java.lang.reflect.Method;

import tg.zhibodi.browser2.R;

/**
 * Single-column list driven by DPAD keys. Navigation is reported to a TVOnKeyListener, and item
 * styling is delegated to a SelectableAdapter.
 */
public class TVListView extends ListView implements TVContent{
	private Context context = null;
	private TVListConfig config = null;
	private SelectableAdapter adapter = null;	
	private int selectedIndex = -1;
	protected boolean ignoreSelect = true;	
	private TVOnKeyListener tvKeyListener;
	
	public TVListView(Context context){
		this(context, null, 0);
	}

	public TVListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}	

	@Override
	public View getContentView(){
		return this;
	}
	
	/**
	 * bindConfig and bindAdapter must both be called before this method, since it reads config and
	 * adapter straight away.
	 */
	@Override
	public void applyLayout(ViewParent parentView){
		//init the list view according to the config.
		//list height fits rowCount items plus the dividers between them
		selectedIndex = config.defaultSelection;
		// Example: rowCount 5, dividerHeight 2, itemHeight 60 gives 4*2 + 5*60 = 308.
		config.listHeight = (config.rowCount - 1) * config.dividerHeight + config.rowCount * config.itemHeight;

		//center the list view
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(config.listWidth, config.listHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(lp);		

		//set divider height.
		this.setDividerHeight(config.dividerHeight);

		//set selector
		if(config.focusDrawable < 0){
			this.setSelector(this.getResources().getDrawable(R.drawable.listview_transparent));
		}
		else{
			this.setSelector(this.getResources().getDrawable(config.focusDrawable));
		}

		//set focusable
		this.setFocusable(true);

		//set scroll container
		this.setScrollContainer(true);

		//init the content
		this.setAdapter((BaseAdapter)adapter);
		//retrieve selected itme index
		this.setOnItemSelectedListener(new ItemSelectedHandler());

		//handle focus change
		this.setOnFocusChangeListener(new FocusChangeHandler());				

		//init navigation
		KeyHandler keyHandler = new KeyHandler();
		this.setOnKeyListener(keyHandler);
		this.setBackgroundColor(Color.TRANSPARENT);

		//handle item click event
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				adapter.highlightItem(selectedIndex);
				tvKeyListener.onItemClick(selectedIndex);
			}
		});	
	}
	
	@Override
	public void bindAdapter(Object ad){
		adapter = (SelectableAdapter)ad;
	}
	
	@Override
	public void bindConfig(Object cg){
		config = (TVListConfig)cg;
	}
	
	public void setTVOnKeyListener(TVOnKeyListener tvKeyListener){
		this.tvKeyListener=tvKeyListener;
		
	}
	
	@Override
	public int getItemCount() {
		return adapter.getItemCount();
	}	
		
	@Override
	public boolean focusSelected(Object onSelectedParam){
		requestFocus();
		// Any negative index, including the initial -1, is clamped to the first row.
		if(selectedIndex <= 0){
			selectedIndex = 0;
		}
		adapter.focusItem(selectedIndex);
		return false;
	} 
	
	@Override
	public boolean scrollSelected(Object onSelectedParam) {		
		if(selectedIndex <= 0){
			selectedIndex = 0;
		}
		adapter.selectItem(selectedIndex);
		return false;
	}
	
	/**
	 * Returns !bConsume, which is false, for handled up and down keys so that ListView still moves
	 * its own selection. Early returns of true block a key entirely; confirm keys are consumed, so
	 * ListView does not click the row a second time.
	 */
	class KeyHandler implements View.OnKeyListener{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bConsume = true;
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
					//already at the last item
					if(selectedIndex >= adapter.getItemCount() - 1){
						return bConsume;
					}

					// The listener is notified before ListView moves the selection. selectedIndex
					// itself is updated later, in onItemSelected.
					tvKeyListener.onDown(null);
					if(selectedIndex < 0){
						selectedIndex = 0;
					}					
				}
				else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
					if(selectedIndex <= 0){
						return bConsume;
					}						
					tvKeyListener.onUp(null);
				}
				else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
					tvKeyListener.onRight(null);
					return bConsume;
				}
				else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					tvKeyListener.onLeft(null);
					return bConsume;
				}
				else if((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)){
					// MENU, ENTER and DPAD_CENTER confirm the current row, with negative values
					// treated as 0.
					if(selectedIndex <= 0){
						selectedIndex = 0;
					}
					tvKeyListener.onItemSelected(selectedIndex);
					return bConsume;
				}
			}

			return !bConsume;
		}
	}
	
	class ItemSelectedHandler implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Selection callbacks are ignored until this view gains focus. This stops programmatic
			// selection changes from restyling rows.
			if(ignoreSelect){
				return;
			}	
			//update the item selection.
			if(selectedIndex == -1){
				adapter.focusItem(position);
			}
			else{
				selectedIndex = position;
				adapter.focusItem(selectedIndex);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}


	class FocusChangeHandler implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// ignoreSelect is raised before the selection change below, so any selection callback
			// it triggers is skipped.
			if(hasFocus == false){
				ignoreSelect = true;
					
				try {
					Method[] methods = Class.forName("android.widget.GridView").getDeclaredMethods();
					for (Method method : methods) {
						if ("setSelection".equals(method.getName())) {
							method.setAccessible(true);
						 
							//selected the last selected item.
							if(selectedIndex + 1 >= adapter.getItemCount()){
								method.invoke(v, selectedIndex);
							}
							else{
								 method.invoke(v, selectedIndex + 1);
							}
						}
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				ignoreSelect = false;
			}
		}
	}
}
