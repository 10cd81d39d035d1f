/*
 * Supplies match rows to a TV vertical list and mirrors the focused row in the list's floating
 * indicator. getView inflates and sizes each row, then bindItem fills it from a match item.
 * setFocusHandler inflates a second copy of the row layout into the indicator. Its edge checker
 * callbacks move that overlay, blank the row beneath it and rebind the row that was selected
 * before. selectedPosition and selectedHolder track the row under the overlay and are shared by
 * getView, the edge checker and refreshScores; setFocusHandler must run before setItems or any
 * focus callback, since they read listView.
 */
package tg.zhibodi.browser.ui.adapter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanObject;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class MatchListAdapter3 extends TVBaseAdapter {


    /**
     * Status labels indexed by the parsed status 0..3, the same index used for statusColors.
     */
    private static String[] statusTexts = {"未开始", "直播中", "已结束", "回看"};
    private static int[] statusColors = new int[4];
    /**
     * Static and shared by all instances: indices 0..3 hold the unfocused background for each
     * status and 4..7 the focused one, so a focused status 1 uses index 5.
     */
    private static int[] statusBackgrounds = new int[8];

    public int itemWidth = 0;
    public int itemHeight = 0;

    protected TVVeriticalListView2 listView = null;
    /**
     * Holder over the views inside the list's indicator overlay, created in setFocusHandler; it
     * stays null until then.
     */
    MatchListAdapter3.MatchViewHolder focusHolder = null;
    private Context context = null;
    private Resources resources = null;
    private List<HuiKanObject.ItemsBean> items = null;
    private LayoutInflater inflater = null;
    private String logoBaseUrl;
    private int textSize = 16;
    
    /**
     * Row holder and list position currently covered by the overlay; -1 means no row is selected.
     */
    private MatchListAdapter3.MatchViewHolder selectedHolder = null;
    private int selectedPosition = -1;
    /**
     * Cached copy of the score preference; refreshScores compares against it so a redraw happens
     * only on change.
     */
    private boolean showScore = false;
    private boolean enabled = true;
    /**
     * Position whose name view gets its selected state cleared in getView.
     */
    private int focusPosition = 0;
    /**
     * Created lazily on the first animateScale call and reused after that; clearItems cancels and
     * drops it.
     */
    ValueAnimator scaleAnimator = null;

    /**
     * The list is stored by reference, not copied, so clearItems later empties the caller's own
     * list.
     */
    public MatchListAdapter3(Context current, int focusPosition, String logoBaseUrl,
            List<HuiKanObject.ItemsBean> matchs, int width, int height) {
        	this.context = current;
            this.focusPosition = focusPosition;

            this.inflater = LayoutInflater.from(this.context);

            this.itemWidth = width;
            this.itemHeight = height;

            this.resources = this.context.getResources();
            this.textSize = this.resources.getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Zixun_textSize);
            this.items = matchs;
			this.logoBaseUrl = logoBaseUrl;
            // Refills the shared static colour and background tables on every construction.
            MatchListAdapter3.initStatusResources(this.context);
            // Read once here; later changes are only picked up through refreshScores.
            this.showScore = SourceInfoPrefs.isSourceInfoEnabled();
    }

    /**
     * Does work only when the preference has changed. The focus overlay is rebound first,
     * then the list is redrawn. A stale selectedPosition is absorbed by the empty catch.
     */
    public void refreshScores() {
        boolean newValue = SourceInfoPrefs.isSourceInfoEnabled();
        if (this.showScore != newValue) {
            this.showScore = newValue;
            try {
                if (selectedPosition != -1 && selectedHolder != null) {
                    bindItem(focusHolder, items.get(selectedPosition), true);
                }
            } catch (Exception e) {}
            notifyDataSetChanged();
        }
    }

    /**
     * Fills the same index scheme bindItem reads: colours per status 0..3, and backgrounds at
     * status for unfocused rows and status + 4 for focused ones. Statuses 2 and 3 share the same
     * pair of drawables.
     */
    private static void initStatusResources(Context context) {
        statusColors[1] = context.getResources().getColor(R.color.zblist_text_color_zhibo);
        statusColors[3] = context.getResources().getColor(R.color.zblist_text_color_huifang);
        statusColors[2] = context.getResources().getColor(R.color.zblist_text_color_tingzhi);
        statusColors[0] = context.getResources().getColor(R.color.zblist_text_color_weizhibo);
        statusBackgrounds[1] = R.drawable.zbb_zhibozhong_focus1;
        statusBackgrounds[5] = R.drawable.zbb_zhibozhong_focus;
        statusBackgrounds[3] = R.drawable.zbb_zhibotingzhi_focus1;
        statusBackgrounds[7] = R.drawable.zbb_zhibotingzhi_focus;
        statusBackgrounds[2] = R.drawable.zbb_zhibotingzhi_focus1;
        statusBackgrounds[6] = R.drawable.zbb_zhibotingzhi_focus;
        statusBackgrounds[0] = R.drawable.zbb_zhiboweibo_focus1;
        statusBackgrounds[4] = R.drawable.zbb_zhiboweibo_focus;
    }
    
    /**
     * Needs setFocusHandler to have set listView first. It hides the indicator and resets the
     * selection so no stale position points into the new list.
     */
    public void setItems(List<HuiKanObject.ItemsBean> matchs) {
        this.items = matchs;
        this.listView.indicator.setVisibility(View.INVISIBLE);
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    /**
     * Looks up every child view once so bindItem and clearItem skip repeated findViewById calls.
     * It is used both for inflated rows and for the indicator overlay.
     */
    private MatchListAdapter3.MatchViewHolder createHolder(View convertView) {
        MatchListAdapter3.MatchViewHolder holder = new MatchListAdapter3.MatchViewHolder();

        holder.root = (RelativeLayout) convertView;
        holder.nameTimeContainer = (LinearLayout) convertView.findViewById(R.id.name_time_container);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.detailTime = (TextView) convertView.findViewById(R.id.detail_time);
        holder.state = (TextView) convertView.findViewById(R.id.state);
        holder.homeLogo = (SimpleDraweeView) convertView.findViewById(R.id.duiaimg);
        holder.homeName = (TextView) convertView.findViewById(R.id.duianame);
        holder.score = (TextView) convertView.findViewById(R.id.score);
        holder.awayName = (TextView) convertView.findViewById(R.id.duibname);
        holder.awayLogo = (SimpleDraweeView) convertView.findViewById(R.id.duibimg);
        holder.detail = (TextView) convertView.findViewById(R.id.danhanginfo);

        return holder;
    }

    /**
     * Scales a 1323-unit design width to the real row width; heights come straight from h.
     */
    private void applyLayout(MatchListAdapter3.MatchViewHolder vh, int w, int h) {
        // Example: w = 2646 gives ratio 2.0, so the time column becomes 282 px and the state
        // column 382 px.
        double ratio = w / 1323.0f;
        // Logos take 70% of the row height with a 15% margin on each side; for h = 100 that is a
        // 70 px logo with 15 px margins, filling the full height.
        int logoSize = (int) (h * 0.70);
        int logoPadding = (int) (h * 0.15);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (ratio * 141.f), h);
        params1.addRule(RelativeLayout.ALIGN_LEFT);
        vh.time.setLayoutParams(params1);

        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams((int) (ratio * 247.f), h);
        params0.addRule(RelativeLayout.RIGHT_OF, vh.time.getId());
        params0.setMargins(0, 0, (int) (ratio * 20.f), 0);
        vh.nameTimeContainer.setLayoutParams(params0);
        
        vh.name.setPadding(0, logoPadding, 0, 0);
        vh.detailTime.setPadding(0, 0, 0, logoPadding);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (ratio * 103.f), logoSize);

        params2.addRule(RelativeLayout.RIGHT_OF, vh.nameTimeContainer.getId());
        params2.setMargins(logoPadding, logoPadding, logoPadding, logoPadding);
        vh.homeLogo.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (ratio * 184.f), h);
        params3.addRule(RelativeLayout.RIGHT_OF, vh.homeLogo.getId());
        vh.homeName.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (ratio * 127.f), h);
        params4.addRule(RelativeLayout.RIGHT_OF, vh.homeName.getId());
        vh.score.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((int) (ratio * 184.f), h);
        params5.addRule(RelativeLayout.RIGHT_OF, vh.score.getId());
        vh.awayName.setLayoutParams(params5);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((int) (ratio * 103.f), logoSize);
        params6.addRule(RelativeLayout.RIGHT_OF, vh.awayName.getId());
        params6.setMargins(logoPadding, logoPadding, logoPadding, logoPadding);
        vh.awayLogo.setLayoutParams(params6);

        // The detail text starts at the same anchor as the home logo and covers the team block;
        // bindItem shows one or the other, never both.
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams((int) (ratio * 790.f), h);
        params7.addRule(RelativeLayout.RIGHT_OF, vh.nameTimeContainer.getId());
        vh.detail.setLayoutParams(params7);
        
        // The state column is pinned to the right edge instead of chained after the away logo.
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams((int) (ratio * 191.f), h);
        params8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vh.state.setLayoutParams(params8);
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

    private void bindItem(MatchListAdapter3.MatchViewHolder vh, HuiKanObject.ItemsBean channel, boolean isFocused) {
        // getState must hold an integer string, or parseInt throws. Out-of-range values fall back
        // to status 0 so the array lookups below stay in bounds.
        int status = Integer.parseInt(channel.getState());
        if (status < 0 || status > 3) {
            status = 0;
        }

        vh.time.setText(channel.getStarttime());
        vh.name.setText(channel.getName());
                
        // getDate must hold at least 8 characters, or substring throws; for example 20240105
        // becomes 2024.01.05.
        String oldDate = channel.getDate();
// 手动拆分，格式：yyyyMMdd → yyyy.MM.dd
		String newDate = oldDate.substring(0, 4) + "." +
		oldDate.substring(4, 6) + "." +
		oldDate.substring(6, 8);
		vh.detailTime.setText(newDate);
        
        // Focused rows add 4 to pick the focused background; status 2 focused reads index 6.
        if (isFocused) {
            vh.root.setBackgroundResource(
                statusBackgrounds[status + 4]
            );
        } else {
            vh.root.setBackgroundResource(statusBackgrounds[status]);
            vh.name.setSelected(false);
        }

        vh.state.setTextColor(statusColors[status]);
        vh.state.setText(statusTexts[status]);
        
        // A team field holding the literal text "null" switches to single-text mode: the team
        // block is hidden and the other team field fills the detail view.
        if(channel.getTeam_g().equalsIgnoreCase("null")){
	        vh.homeLogo.setVisibility(View.INVISIBLE);
			vh.homeName.setVisibility(View.INVISIBLE);
			vh.score.setVisibility(View.INVISIBLE);
			vh.awayName.setVisibility(View.INVISIBLE);
			vh.awayLogo.setVisibility(View.INVISIBLE);
			
			vh.detail.setVisibility(View.VISIBLE);
			vh.detail.setText(channel.getTeam_h());
        }else{
			if(channel.getTeam_h().equalsIgnoreCase("null")){
				vh.homeLogo.setVisibility(View.INVISIBLE);
				vh.homeName.setVisibility(View.INVISIBLE);
				vh.score.setVisibility(View.INVISIBLE);
				vh.awayName.setVisibility(View.INVISIBLE);
				vh.awayLogo.setVisibility(View.INVISIBLE);
				
				vh.detail.setVisibility(View.VISIBLE);
				vh.detail.setText(channel.getTeam_g());
			}else{
				vh.homeLogo.setVisibility(View.VISIBLE);
				vh.homeName.setVisibility(View.VISIBLE);
				vh.score.setVisibility(View.VISIBLE);
				vh.awayName.setVisibility(View.VISIBLE);
				vh.awayLogo.setVisibility(View.VISIBLE);
				vh.detail.setVisibility(View.INVISIBLE);
				
				// Both logos are requested at itemHeight square, with a separate placeholder
				// drawable for each side.
				ImageLoader.loadResizedWithPlaceholder(context, logoBaseUrl + channel.getLogo_h(),
	                R.drawable.zbb_moren1, itemHeight, itemHeight, vh.homeLogo);
				ImageLoader.loadResizedWithPlaceholder(context, logoBaseUrl + channel.getLogo_g(),
	                R.drawable.zbb_moren2, itemHeight, itemHeight, vh.awayLogo);

				vh.homeName.setText(channel.getTeam_h());
				vh.awayName.setText(channel.getTeam_g());
				
	
				// The score is shown only when the preference is on and the score is non-empty;
				// otherwise the fixed dash placeholder appears.
				if (showScore && !channel.getScore().equalsIgnoreCase("")) {  
					vh.score.setText(channel.getScore());
				} else {
					vh.score.setText("--:--");
				}
			}
		}
    }

    /**
     * Blanks a row so only the overlay drawn above it is visible. Removing the background with
     * resource 0 matters as much as clearing the text.
     */
    private void clearItem(MatchListAdapter3.MatchViewHolder item) {
        item.time.setText("");
        item.name.setText("");
        item.detailTime.setText("");
        item.root.setBackgroundResource(0);
        item.state.setText("");
        item.detail.setText("");
        item.awayLogo.setVisibility(View.INVISIBLE);
        item.homeLogo.setVisibility(View.INVISIBLE);
        item.homeName.setText("");
        item.awayName.setText("");
        item.score.setText("");
    }
   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MatchListAdapter3.MatchViewHolder vHolder;

        // New rows are inflated, sized by applyLayout and tagged with their holder; recycled rows
        // reuse the tagged holder, so layout is computed once per view.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_cls_new_model_matchitem, null);
            vHolder = createHolder(convertView);
            applyLayout(vHolder, itemWidth, itemHeight);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
            if (params != null) {
                params.height = itemHeight;
                params.width = itemWidth;
                vHolder.root.setLayoutParams(params);
            }
            convertView.setTag(vHolder);
        } else {
            vHolder = (MatchListAdapter3.MatchViewHolder) convertView.getTag();
        }

        // The selected row is not rebound, so the blanking done by the edge checker survives
        // redraws while the overlay shows that item.
        if (selectedPosition != position) {
            bindItem(vHolder, items.get(position), false);
        }


        // The post runs after the current layout pass, so the cleared selected state is not undone
        // by binding work still in progress.
        if (focusPosition == position) {
            final TextView textView = (TextView) convertView.findViewById(R.id.name);
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setSelected(false);
                }
            });
        }

        return convertView;
    }
    


    /**
     * Returns the view unchanged; with no indicator position or no view it does nothing.
     */
    private View showFocusAt(View convertView, final int position) {
        Pair p = (Pair) listView.getIndicatorPosition();

        if (p == null || convertView == null) {
            return convertView;
        }
     
     
        // The indicator position is an offset that is added to the row's own left and top to place
        // the overlay over that row.
        int left = ((Integer) p.first).intValue() + convertView.getLeft();
        int top = ((Integer) p.second).intValue() + convertView.getTop();
        
        listView.indicator.moveTo(left, top, itemWidth, itemHeight);

        try {
            bindItem(focusHolder, items.get(position), true);
            // Exceptions from an invalid position or a null focusHolder are swallowed, so the
            // overlay may move without being rebound.
            animateScale(listView.indicator, 1.0f, 1.05f);
        } catch (Exception e) {}
        return convertView;
    }

    @Override
    public void setOwner(Object owner) {
    }

    @Override
    public void setFocusHandler(FocusHandler fh) {
        if (fh == null) {
            return;
        }

        // Throws ClassCastException unless the handler is a TVVeriticalListView2.
        this.listView = (TVVeriticalListView2) fh;
        // The indicator gets its own copy of the row layout; focusHolder binds to it and
        // applyLayout gives it the same geometry as the real rows.
        this.focusHolder = createHolder(
                this.listView.indicator.setContentLayout(R.layout.item_cls_new_model_matchitem));
        applyLayout(focusHolder, itemWidth, itemHeight);
        // Each callback returns false and is used only for its side effects on the overlay and the
        // selection.
        this.listView.indicator.setEdgeChecker(new EdgeChecker() {
            @Override
            public boolean isInFirstRow() {
                return false;
            }

            // getSavedPosition yields a pair of list position and row view. If the view is null,
            // the holder stays null because the exception is swallowed.
            @Override
            public boolean isAtStart() {
                Pair p = (Pair) MatchListAdapter3.this.listView.getSavedPosition();
                View savedView = (View) p.second;
                int savedViewPosition = ((Integer) p.first).intValue();

                if (selectedPosition != savedViewPosition && savedView != null) {
                    showFocusAt(savedView, savedViewPosition);
                }
                
                MatchListAdapter3.MatchViewHolder holder = null;
                // A fresh holder built from the saved row, not its tagged one, is used to blank
                // that row beneath the overlay.
                try {
                    holder = createHolder(savedView);
                    clearItem(holder);
                } catch (Exception e) {}
                
                // restoreSelected must run before selectedPosition and selectedHolder are
                // overwritten, because it rebinds the old row from those fields.
                if (selectedPosition != savedViewPosition) {
                    restoreSelected();
                }
                
                selectedPosition = savedViewPosition;
                selectedHolder = holder;

                return false;
            }

            // Rebinds the old selected row and drops the selection without moving the overlay.
            @Override
            public boolean isInLastRow() {
                MatchListAdapter3.this.restoreSelected();
                selectedPosition = -1;
                return false;
            }

            // The scale goes back from 1.05 to 1.0 only when a row was actually selected, matching
            // the enlargement done in showFocusAt.
            @Override
            public boolean isInFirstColumn() {
                restoreSelected();
                if (selectedPosition >= 0) {
                    animateScale(listView.indicator, 1.05f, 1.0f);
                }
                selectedPosition = -1;
                return false;
            }
        });
    }


    @Override
    public void setPosition(Object position) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void clearItems() {
        if (this.items != null) {
            // Empties the list shared with the caller; getCount and getItem cannot be used after
            // this until setItems supplies a new list.
            this.items.clear();
            this.items = null;
        }

        if ((this.listView != null) && (this.listView.indicator != null)) {
            this.listView.indicator.clearAnimation();
            this.listView.indicator.setEdgeChecker(null);

            TextView textView = (TextView) this.listView.indicator.findViewById(R.id.name);

            textView.setSelected(false);
        }

        this.listView = null;

        // Cancelling stops further update callbacks from scaling the indicator after teardown.
        if (scaleAnimator != null) {
        	scaleAnimator.cancel();
        	scaleAnimator = null;
        }
    }
    
    /**
     * Unfocused rebind of the previously selected row. A position no longer in items is silently
     * ignored by the catch.
     */
    private void restoreSelected() {
        try {
            if (selectedPosition >= 0 && selectedHolder != null) {
                bindItem(selectedHolder, items.get(selectedPosition), false);
            }
        } catch (Exception e) {}
    }
    /**
     * Animates scaleX and scaleY together between the two values, for example 1.0 to 1.05 when a
     * row gains focus.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateScale(final View view, float startValue, float endValue) {
        try {
                // The listener captures the view from the first call only; later calls just reset
                // the values and restart, so they scale that same view.
                if(scaleAnimator == null){
                   // 创建一个 ValueAnimator，并设置起始值和结束值
                    scaleAnimator = ValueAnimator.ofFloat(startValue, endValue);
                    scaleAnimator.setDuration(300);  // 设置动画的持续时间

                    // 添加动画更新监听器，实时更新视图的状态
                    scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animated value is turned back into a float through its string
                            // form.
                            float scale = Float.parseFloat(animation.getAnimatedValue().toString());
                            // 根据动画的当前值更新视图的缩放比例
                            view.setScaleX(scale);  // 设置视图的水平缩放比例
                            view.setScaleY(scale);  // 设置视图的垂直缩放比例
                        }
                    });
                    // The name view is set selected only once, when the animator is first created.
                    TextView nameView = (TextView) view.findViewById(R.id.name);
                    nameView.setSelected(true);
                }
                scaleAnimator.setFloatValues(startValue, endValue);
                scaleAnimator.start();  // 开始动画执行
        } catch (Exception e) {
        }
    }
	/**
	 * Caches a row's child views; one instance serves each inflated row and one serves the
	 * indicator overlay.
	 */
	class MatchViewHolder {
		protected RelativeLayout root;
        protected LinearLayout nameTimeContainer;
		
		protected TextView time;
		protected TextView name;
		protected TextView detailTime;
		protected TextView state;
		
		protected SimpleDraweeView homeLogo;
		protected TextView homeName;
		protected TextView score;
		protected TextView awayName;
		protected SimpleDraweeView awayLogo;

		protected TextView detail;
	}
}
