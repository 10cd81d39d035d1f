/*
 * Feeds a TV vertical list with match rows and drives a separate focus indicator that shows the
 * focused match as an enlarged overlay. getView binds every row except the focused position. Focus
 * is tracked through the indicator's EdgeChecker callbacks: isAtStart moves the indicator, binds
 * the overlay holder and blanks the row beneath it, and the other callbacks rebind that blanked
 * row when focus leaves. focusedPosition, focusedHolder and lastHolder are the state these paths
 * share. setFocusHandler must run before setItems, because setItems reaches the indicator through
 * listView.
 */
package tg.zhibodi.browser.ui.adapter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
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

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanObject.ItemsBean;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class MatchListAdapter extends TVBaseAdapter {
    /**
     * Indexed by the numeric match state 0 to 3, which is the same index used for statusColors and
     * for the first half of statusBackgrounds.
     */
    private static String[] statusLabels = {"未开始", "直播中", "已结束", "回看"};
    /**
     * Static, so every adapter instance shares these arrays, and each constructor refills them
     * through initStyles.
     */
    private static int[] statusColors = new int[4];
    /**
     * Eight slots: the unfocused drawable for state n sits at n and the focused one at n + 4.
     * States 2 and 3 use the same pair of drawables.
     */
    private static int[] statusBackgrounds = new int[8];

    public int itemWidth = 0, itemHeight = 0;
    protected TVVeriticalListView2 listView = null;
    /**
     * Holder built over the indicator's own content layout. It shows the focused item and is never
     * attached to a list row.
     */
    ViewHolder focusedHolder = null;

    private Context context = null;
    private Resources resources = null;
    private List<ItemsBean> items = null;
    private LayoutInflater inflater = null;
    private int textSize = 16;
    /**
     * Holder over the real list row that was blanked under the indicator, kept so
     * restoreLastHolder can rebind that row when focus moves on.
     */
    private ViewHolder lastHolder = null;
    /**
     * -1 means nothing is focused; getView skips binding the row at this position.
     */
    private int focusedPosition = -1;
    private boolean showScores = false;
    private boolean ready = true;
    private String logoBaseUrl;

    public MatchListAdapter(Context context, String logoBaseUrl, List<ItemsBean> items, int width, int height) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.itemWidth = width;
        this.itemHeight = height;
        this.resources = this.context.getResources();
        this.textSize = this.resources.getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Zixun_textSize);
        this.items = items;
        this.logoBaseUrl = logoBaseUrl;
        // initStyles is static but runs on every construction, reloading the shared arrays from
        // this context's resources.
        initStyles(this.context);
        this.showScores = SourceInfoPrefs.isSourceInfoEnabled();
    }

    /**
     * Re-reads the score preference and acts only on a change. The overlay holder is rebound by
     * hand because getView skips the focused position, then the other rows are redrawn. Failures
     * while rebinding, such as a stale focusedPosition, are swallowed.
     */
    public void refreshScores() {
        boolean enabled = SourceInfoPrefs.isSourceInfoEnabled();
        if (showScores != enabled) {
            showScores = enabled;
            try {
                if (focusedPosition != -1 && focusedHolder != null) {
                    bindItem(focusedHolder, items.get(focusedPosition), true);
                }
            } catch (Exception e) {
            }
            notifyDataSetChanged();
        }
    }

    private static void initStyles(Context context) {
        // Status colors: index 1=live, 3=replay, 2=ended, 0=not started
        statusColors[1] = context.getResources().getColor(R.color.zblist_text_color_zhibo);
        statusColors[3] = context.getResources().getColor(R.color.zblist_text_color_huifang);
        statusColors[2] = context.getResources().getColor(R.color.zblist_text_color_tingzhi);
        statusColors[0] = context.getResources().getColor(R.color.zblist_text_color_weizhibo);

        // Status backgrounds: idx 0-3 not focused, 4-7 focused
        statusBackgrounds[1] = R.drawable.zbb_zhibozhong_focus1;
        statusBackgrounds[5] = R.drawable.zbb_zhibozhong_focus;

        statusBackgrounds[3] = R.drawable.zbb_zhibotingzhi_focus1;
        statusBackgrounds[7] = R.drawable.zbb_zhibotingzhi_focus;

        statusBackgrounds[2] = R.drawable.zbb_zhibotingzhi_focus1;
        statusBackgrounds[6] = R.drawable.zbb_zhibotingzhi_focus;

        statusBackgrounds[0] = R.drawable.zbb_zhiboweibo_focus1;
        statusBackgrounds[4] = R.drawable.zbb_zhiboweibo_focus;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
        focusedPosition = -1;
        // Requires setFocusHandler to have run, or listView is null. The indicator is hidden
        // because no position is focused any more.
        listView.indicator.setVisibility(View.INVISIBLE);
        notifyDataSetChanged();
    }

    private ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.itemLayout = view.findViewById(R.id.itemView);
        holder.timeView = view.findViewById(R.id.time);
        holder.nameView = view.findViewById(R.id.name);
        holder.stateView = view.findViewById(R.id.state);
        holder.detailLayout = view.findViewById(R.id.xiangxiinfo);
        holder.badgeLayout = view.findViewById(R.id.zhubajie);
        holder.homeLogo = view.findViewById(R.id.duiaimg);
        holder.homeName = view.findViewById(R.id.duianame);
        holder.scoreView = view.findViewById(R.id.score);
        holder.awayName = view.findViewById(R.id.duibname);
        holder.awayLogo = view.findViewById(R.id.duibimg);
        holder.rankInfoView = view.findViewById(R.id.danhanginfo);
        return holder;
    }

    private void setItemSize(ViewHolder holder, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        holder.itemLayout.setLayoutParams(params);

        // Team logos are square at 70% of the row height, so a 92 px row gives int(64.4) = 64 px
        // logos.
        int logoSize = (int) (height * 0.7);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
        holder.homeLogo.setLayoutParams(logoParams);
        holder.awayLogo.setLayoutParams(logoParams);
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

    private void bindItem(ViewHolder holder, ItemsBean item, boolean focused) {
        // A non-numeric state makes parseInt throw, and values outside 0..3 fall back to 0. For
        // state "1" the row gets statusBackgrounds[1] when unfocused or [5] when focused, plus
        // statusColors[1] and statusLabels[1].
        int stateIndex = Integer.parseInt(item.getState());
        if (stateIndex < 0 || stateIndex > 3) {
            stateIndex = 0;
        }

        holder.timeView.setText(item.getStarttime());
        holder.nameView.setText(item.getName());

        if (focused) {
            holder.itemLayout.setBackgroundResource(statusBackgrounds[stateIndex + 4]);
        } else {
            holder.itemLayout.setBackgroundResource(statusBackgrounds[stateIndex]);
        }

        holder.stateView.setTextColor(statusColors[stateIndex]);
        holder.stateView.setText(statusLabels[stateIndex]);

        // Only one team given: show it as a single line
        if (item.getTeam_g().equalsIgnoreCase("null")) {
            holder.detailLayout.setVisibility(View.INVISIBLE);
            holder.badgeLayout.setVisibility(View.VISIBLE);
            holder.rankInfoView.setText(item.getTeam_h());
        }
        else if (item.getTeam_h().equalsIgnoreCase("null")) {
            holder.detailLayout.setVisibility(View.INVISIBLE);
            holder.badgeLayout.setVisibility(View.VISIBLE);
            holder.rankInfoView.setText(item.getTeam_g());
        }
        else {
            // Match with both teams
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.badgeLayout.setVisibility(View.INVISIBLE);
            holder.awayLogo.setVisibility(View.VISIBLE);
            holder.homeLogo.setVisibility(View.VISIBLE);

            // Logo URLs are the base URL plus the item's logo path, loaded as an itemHeight
            // square, with a different placeholder for each side.
            ImageLoader.loadResizedWithPlaceholder(context, logoBaseUrl + item.getLogo_h(), R.drawable.zbb_moren1, itemHeight, itemHeight, holder.homeLogo);
            ImageLoader.loadResizedWithPlaceholder(context, logoBaseUrl + item.getLogo_g(), R.drawable.zbb_moren2, itemHeight, itemHeight, holder.awayLogo);

            holder.homeName.setText(item.getTeam_h());
            holder.awayName.setText(item.getTeam_g());

            // The score shows only when the preference is on and the score is non-empty; otherwise
            // a fixed placeholder text is shown.
            if (showScores && !item.getScore().equalsIgnoreCase("")) {
                holder.scoreView.setText(item.getScore());
            }
            else {
                holder.scoreView.setText("--:--");
            }
        }
    }

    /**
     * Blanks the row lying under the indicator so only the overlay shows the focused item. Logos
     * are hidden, but the detail and badge layouts keep their current visibility.
     */
    private void clearHolder(ViewHolder holder) {
        holder.timeView.setText("");
        holder.nameView.setText("");
        holder.itemLayout.setBackgroundResource(0);
        holder.stateView.setText("");
        holder.rankInfoView.setText("");
        holder.awayLogo.setVisibility(View.INVISIBLE);
        holder.homeLogo.setVisibility(View.INVISIBLE);
        holder.homeName.setText("");
        holder.awayName.setText("");
        holder.scoreView.setText("");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row gets its holder and fixed size once; a recycled row reuses the holder
            // stored in its tag.
            convertView = inflater.inflate(R.layout.item_cls_zhiboba_matchitem, null);
            holder = createViewHolder(convertView);
            setItemSize(holder, itemWidth, itemHeight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The focused row is left as clearHolder blanked it, so the content under the overlay is
        // not redrawn.
        if (focusedPosition != position) {
            bindItem(holder, items.get(position), false);
        }

        return convertView;
    }

    @Override
    public void setOwner(Object owner) {
    }

    @Override
    public void setFocusHandler(FocusHandler focusHandler) {
        if (focusHandler != null) {
            // The focus handler is taken to be the list view itself; any other FocusHandler type
            // makes this cast throw.
            listView = (TVVeriticalListView2) focusHandler;

            // Inflates the same row layout into the indicator and sizes it identically, so the
            // overlay lines up with a row.
            focusedHolder = createViewHolder(listView.indicator.setContentLayout(R.layout.item_cls_zhiboba_matchitem));
            setItemSize(focusedHolder, itemWidth, itemHeight);

            // All four callbacks return false and are used only for their side effects on focus
            // tracking.
            listView.indicator.setEdgeChecker(new EdgeChecker() {
                @Override
                public boolean isInLastRow() {
                    // Focus leaving past the last row: the blanked row is rebound and the focus is
                    // forgotten.
                    restoreLastHolder();
                    focusedPosition = -1;
                    return false;
                }

                @Override
                public boolean isInFirstRow() {
                    return false;
                }

                @Override
                public boolean isInFirstColumn() {
                    // Focus leaving to the left: the blanked row is rebound and, if a row was
                    // focused, the indicator shrinks back from 1.05.
                    restoreLastHolder();
                    if (focusedPosition >= 0) {
                        animateScale(listView.indicator, 1.05F, 1.0F);
                    }
                    focusedPosition = -1;
                    return false;
                }

                @Override
                public boolean isAtStart() {
                    // The saved position is a Pair of row index and row view.
                    Pair pair = (Pair) listView.getSavedPosition();
                    View view = (View) pair.second;
                    int position = (Integer) pair.first;

                    // Only a new position moves the indicator and rebinds the overlay, so repeated
                    // calls for the same row do not restart the grow animation.
                    if (position != focusedPosition) {
                        moveFocusTo(view, position);
                    }

                    ViewHolder holder = null;
                    try {
                        // Builds a fresh holder over the target row view and blanks it. If this
                        // fails, holder stays null and no row will be restored later.
                        holder = createViewHolder(view);
                        clearHolder(holder);
                    }
                    catch (Exception e) {
                    }

                    // Rebinds the previously blanked row before focusedPosition is overwritten,
                    // because restoreLastHolder reads the old position.
                    if (focusedPosition != position) {
                        restoreLastHolder();
                    }

                    focusedPosition = position;
                    lastHolder = holder;
                    return false;
                }
            });
        }
    }

    @Override
    public void setPosition(Object position) {
    }

    @Override
    public void clearItems() {
        // Empties the very list object given to the constructor or setItems, then drops the
        // reference. The edge checker is detached so the indicator stops calling back into this
        // adapter.
        if (items != null) {
            items.clear();
            items = null;
        }

        if (listView != null && listView.indicator != null) {
            listView.indicator.setEdgeChecker(null);
        }

        listView = null;
        lastHolder = null;
    }

    private void restoreLastHolder() {
        try {
            // Uses focusedPosition as it is before the caller changes it. Exceptions, such as a
            // position past the end of a shorter list, are swallowed.
            if (focusedPosition >= 0 && lastHolder != null) {
                bindItem(lastHolder, items.get(focusedPosition), false);
            }
        }
        catch (Exception e) {
        }
    }

    private View moveFocusTo(View view, int position) {
        Pair indicatorPos = (Pair) listView.getIndicatorPosition();
        if (indicatorPos != null && view != null) {
            // The indicator is placed at the list's indicator offset plus the row's position. An
            // offset of (150, 104) and a row at left 0, top 92 put it at (150, 196), with the
            // row's size.
            int left = ((Integer) indicatorPos.first).intValue() + view.getLeft();
            int top = ((Integer) indicatorPos.second).intValue() + view.getTop();
            listView.indicator.moveTo(left, top, itemWidth, itemHeight);

            try {
                bindItem(focusedHolder, items.get(position), true);
                animateScale(listView.indicator, 1.0F, 1.05F);
            }
            catch (Exception e) {
            }
        }
        return view;
    }

    @TargetApi(11)
    public void animateScale(final View view, float start, float end) {
        // Animates both scale axes from start to end over 300 ms using the animator's default
        // interpolation.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(300L);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(11)
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
    }

    /**
     * Row view references looked up once per inflated layout; list rows and the indicator overlay
     * both use this shape.
     */
    class ViewHolder {
        protected LinearLayout itemLayout;
        protected TextView timeView;
        protected TextView nameView;
        protected LinearLayout detailLayout;
        protected SimpleDraweeView homeLogo;
        protected SimpleDraweeView awayLogo;
        protected TextView homeName;
        protected TextView awayName;
        protected TextView scoreView;
        protected LinearLayout badgeLayout;
        protected TextView rankInfoView;
        protected TextView stateView;
    }
}
