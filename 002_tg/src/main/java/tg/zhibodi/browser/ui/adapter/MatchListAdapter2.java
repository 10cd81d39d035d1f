/*
 * Renders a list of matches for a TV vertical list and draws the focused row through the list's
 * floating indicator instead of in place. Each row shows a start time, a name and a colour-coded
 * status, then either two teams with logos and a score, or a single info line when one team field
 * holds the text "null". setFocusHandler must run before setMatches or any focus callback, since
 * it stores the list and builds templateHolder inside the indicator. When focus lands on a row,
 * the indicator moves over it, the template is bound in active style and scaled up, and the row
 * underneath is blanked; restoreFocusedItem rebinds that row when focus leaves.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.compoment.TVVeriticalListView2;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.MatchInfoObject;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class MatchListAdapter2 extends TVBaseAdapter {

    /**
     * Status labels indexed by the parsed state 0 to 3, the same index used for statusColors.
     */
    private static String[] statusTexts = {"未开始", "直播中", "已结束", "回看"};
    /**
     * Row size in pixels, applied to every inflated row and to the indicator template, and used as
     * the square size for logo loads (itemHeight on both sides).
     */
    public int itemWidth = 0;
    public int itemHeight = 0;
    protected TVVeriticalListView2 listView = null;
    /**
     * Row views built inside the list's indicator by setFocusHandler; always bound in active style
     * for the focused match.
     */
    ViewHolder templateHolder = null;
    private Context context = null;
    private Resources resources = null;
    private List<MatchInfoObject> matches = null;
    private LayoutInflater inflater = null;
    private int textSize = 16;

    /**
     * Holder created over the focused row's own view in isAtStart; it is blanked while focused and
     * rebound inactive by restoreFocusedItem.
     */
    private ViewHolder focusHolder = null;
    /**
     * Position of the row the indicator currently covers, or -1 when none; getView skips binding
     * this position.
     */
    private int focusedIndex = -1;
    /**
     * Copy of the source-info preference; when false every score cell shows "--:--".
     */
    private boolean showScore = false;
    private boolean active = true;

    /**
     * Shared by all calls to animateScale and cancelled by clearItems.
     */
    ValueAnimator scaleAnimator = null;
    private String logoBaseUrl;

    public MatchListAdapter2(Context context, String logoBaseUrl,
                             List<MatchInfoObject> items, int itemWidth, int itemHeight) {

        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        resources = this.context.getResources();
        textSize = resources
                .getDimensionPixelSize(R.dimen.Neiye_Shipinlan_Zixun_textSize);
        this.matches = items;
        this.logoBaseUrl = logoBaseUrl;
        loadColorsAndIcons(this.context);
        showScore = SourceInfoPrefs.isSourceInfoEnabled();
    }

    /**
     * Re-reads the preference and acts only on a change. The template is rebound directly because
     * getView skips the focused position, and notifyDataSetChanged redraws the other rows. Errors
     * from the rebind, such as a focused index past the end of the list, are swallowed.
     */
    public void refreshScoreVisibility() {
        boolean sourceInfoEnabled = SourceInfoPrefs.isSourceInfoEnabled();
        if (this.showScore != sourceInfoEnabled) {
            this.showScore = sourceInfoEnabled;
            try {
                if (focusedIndex != -1) {
                    if (templateHolder != null) {
                        this.bindHolder(templateHolder,
                                matches.get(focusedIndex), true);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Both tables are static and filled by loadColorsAndIcons; statusBackgrounds holds inactive
     * drawables at index state and focused drawables at state + 4.
     */
    private static int[] statusColors = new int[4];
    private static int[] statusBackgrounds = new int[8];

    private static void loadColorsAndIcons(Context c) {

        statusColors[1] = c.getResources().getColor(
                R.color.zblist_text_color_zhibo);
        statusColors[3] = c.getResources().getColor(
                R.color.zblist_text_color_huifang);
        statusColors[2] = c.getResources().getColor(
                R.color.zblist_text_color_tingzhi);
        statusColors[0] = c.getResources().getColor(
                R.color.zblist_text_color_weizhibo);

        // States 2 and 3 share the same pair of drawables, so those rows differ only in text and
        // colour. Example: state 1 focused reads index 5, and state 1 unfocused reads index 1.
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
     * Replaces the list reference and forgets the focused row, so no stale index points into the
     * new data. listView must already be set by setFocusHandler, and the indicator stays hidden
     * until the next focus event moves it.
     */
    public void setMatches(List<MatchInfoObject> items) {
        this.matches = items;
        focusedIndex = -1;
        focusHolder = null;
        listView.indicator.setVisibility(View.INVISIBLE);
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        protected TextView timeView;
        protected TextView nameView;
        protected RelativeLayout layout;
        protected TextView stateView;
        protected SimpleDraweeView homeLogo;
        protected SimpleDraweeView awayLogo;
        protected TextView homeName;
        protected TextView awayName;
        protected TextView scoreView;
        protected TextView extraInfo;
    }

    /**
     * Looks up every column view inside one item layout; used for normal rows, for the indicator
     * template and, in isAtStart, for an existing row view.
     */
    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.layout = (RelativeLayout) view;
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.stateView = (TextView) view.findViewById(R.id.state);
        holder.homeLogo = (SimpleDraweeView) view.findViewById(R.id.duiaimg);
        holder.homeName = (TextView) view.findViewById(R.id.duianame);
        holder.scoreView = (TextView) view.findViewById(R.id.score);
        holder.awayName = (TextView) view.findViewById(R.id.duibname);
        holder.awayLogo = (SimpleDraweeView) view.findViewById(R.id.duibimg);
        holder.extraInfo = (TextView) view.findViewById(R.id.danhanginfo);
        return holder;
    }

    /**
     * Scales the fixed column widths by w / 1323 and chains the columns left to right with
     * RIGHT_OF rules. Example: w = 1323 and h = 100 give ratio 1, a 141 px time column, and logos
     * 103 px wide and 70 px tall with 15 px margins; w = 1920 gives a ratio of about 1.451 and a
     * time column of (int)(141 * 1.451) = 204 px.
     */
    private void layoutHolder(ViewHolder holder, int w, int h) {
        // column widths are given for a template 1323 px wide
        double ratio = ((float) w) / 1323;
        int offset = (int) (h * 0.15);
        int embededWidth = (int) (h * 0.7);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (141 * ratio), h);
        lp.addRule(RelativeLayout.ALIGN_LEFT);
        holder.timeView.setLayoutParams(lp);
        lp = new RelativeLayout.LayoutParams((int) (247 * ratio), h);
        lp.addRule(RelativeLayout.RIGHT_OF, holder.timeView.getId());
        lp.setMargins(0, 0, (int) (20 * ratio), 0);
        holder.nameView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams((int) (103 * ratio), embededWidth);
        lp.addRule(RelativeLayout.RIGHT_OF, holder.nameView.getId());
        lp.setMargins(offset, offset, offset, offset);
        holder.homeLogo.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams((int) (184 * ratio), h);
        lp.addRule(RelativeLayout.RIGHT_OF, holder.homeLogo.getId());

        holder.homeName.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams((int) (127 * ratio), h);
        lp.addRule(RelativeLayout.RIGHT_OF, holder.homeName.getId());

        holder.scoreView.setLayoutParams(lp);
        lp = new RelativeLayout.LayoutParams((int) (184 * ratio), h);
        lp.addRule(RelativeLayout.RIGHT_OF, holder.scoreView.getId());

        holder.awayName.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams((int) (103 * ratio), embededWidth);
        lp.addRule(RelativeLayout.RIGHT_OF, holder.awayName.getId());
        lp.setMargins(offset, offset, offset, offset);
        holder.awayLogo.setLayoutParams(lp);

        // The info line starts right after the name column and spans the team and score columns,
        // which are hidden whenever it is shown.
        lp = new RelativeLayout.LayoutParams((int) (790 * ratio), h);
        lp.addRule(RelativeLayout.RIGHT_OF, holder.nameView.getId());
        holder.extraInfo.setLayoutParams(lp);

        // The status column is pinned to the parent's right edge rather than chained after the
        // away logo.
        lp = new RelativeLayout.LayoutParams((int) (191 * ratio), h);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.stateView.setLayoutParams(lp);
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Object getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills every column from the model; active picks the focused background. A state outside 0..3
     * falls back to 0, and a non-numeric state makes Integer.parseInt throw NumberFormatException.
     */
    private void bindHolder(ViewHolder holder, MatchInfoObject model,
                            boolean active) {
        int state = Integer.parseInt(model.getState());
        if (state < 0 || state > 3) {
            state = 0; // not started
        }

        holder.timeView.setText(model.getStarttime());
        holder.nameView.setText(model.getName());
        if (active == true) {
            holder.layout.setBackgroundResource(statusBackgrounds[state + 4]);
        } else {
            holder.layout.setBackgroundResource(statusBackgrounds[state]);
        }
        holder.stateView.setTextColor(statusColors[state]);
        holder.stateView.setText(statusTexts[state]);

        // A team field equal to "null" in any letter case marks a single-line entry: the other
        // field's text goes to the info line and the team columns are hidden. Example: Team_g
        // "NULL" with Team_h "Final" shows only "Final".
        if (model.getTeam_g().equalsIgnoreCase("null")) {
            holder.homeLogo.setVisibility(View.INVISIBLE);
            holder.homeName.setVisibility(View.INVISIBLE);
            holder.scoreView.setVisibility(View.INVISIBLE);
            holder.awayName.setVisibility(View.INVISIBLE);
            holder.awayLogo.setVisibility(View.INVISIBLE);
            holder.extraInfo.setVisibility(View.VISIBLE);
            holder.extraInfo.setText(model.getTeam_h());
        } else if (model.getTeam_h().equalsIgnoreCase("null")) {
            holder.homeLogo.setVisibility(View.INVISIBLE);
            holder.homeName.setVisibility(View.INVISIBLE);
            holder.scoreView.setVisibility(View.INVISIBLE);
            holder.awayName.setVisibility(View.INVISIBLE);
            holder.awayLogo.setVisibility(View.INVISIBLE);
            holder.extraInfo.setVisibility(View.VISIBLE);
            holder.extraInfo.setText(model.getTeam_g());
        } else {
            holder.homeLogo.setVisibility(View.VISIBLE);
            holder.homeName.setVisibility(View.VISIBLE);
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.awayName.setVisibility(View.VISIBLE);
            holder.awayLogo.setVisibility(View.VISIBLE);
            holder.extraInfo.setVisibility(View.INVISIBLE);
            // Logo paths are appended to logoBaseUrl and loaded at itemHeight square, with a
            // separate placeholder for each side.
            ImageLoader.loadResizedWithPlaceholder(this.context,
                    logoBaseUrl + model.getLogo_h(), R.drawable.zbb_moren1,
                    itemHeight, itemHeight, holder.homeLogo);
            ImageLoader.loadResizedWithPlaceholder(this.context,
                    logoBaseUrl + model.getLogo_g(), R.drawable.zbb_moren2,
                    itemHeight, itemHeight, holder.awayLogo);
            holder.homeName.setText(model.getTeam_h());
            holder.awayName.setText(model.getTeam_g());
            // The score shows only when the preference is on and the score text is not empty.
            if (showScore && !model.getScore().equalsIgnoreCase("")) {
                holder.scoreView.setText(model.getScore());
            } else {
                holder.scoreView.setText("--:--");
            }
        }
    }

    /**
     * Empties the row's text and background and hides both logos; the team name and score views
     * stay visible but empty.
     */
    private void clearHolder(ViewHolder holder) {
        holder.timeView.setText("");
        holder.nameView.setText("");
        holder.layout.setBackgroundResource(0);
        holder.stateView.setText("");
        holder.extraInfo.setText("");
        holder.awayLogo.setVisibility(View.INVISIBLE);
        holder.homeLogo.setVisibility(View.INVISIBLE);
        holder.homeName.setText("");
        holder.awayName.setText("");
        holder.scoreView.setText("");
    }

    @Override
    public View getView(int position, View dj_view, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated without a parent, so the item size is set explicitly as
        // AbsListView.LayoutParams, and the holder is kept in the view tag for reuse.
        if (dj_view == null) {
            dj_view = inflater
                    .inflate(R.layout.item_cls_zhiboba_matchitem2, null);
            holder = createHolder(dj_view);
            this.layoutHolder(holder, itemWidth, itemHeight);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    itemWidth, itemHeight);

            if (lp != null) {
                lp.height = itemHeight;
                lp.width = itemWidth;
                holder.layout.setLayoutParams(lp);
            }
            dj_view.setTag(holder);
        } else {
            holder = (ViewHolder) dj_view.getTag();
        }

        // the focused row is drawn by the indicator's template instead
        if (focusedIndex != position) {
            bindHolder(holder, matches.get(position), false);
        }
        return dj_view;
    }

    /**
     * Adds the row's left and top to the list's indicator offset, moves the indicator to a full
     * row size there, binds the template in active style and starts a 1.0 to 1.05 scale. Nothing
     * happens when either the offset or the view is null, and bind or scale errors are swallowed.
     */
    private View focusItem(View view, int position) {
        Pair ip = (Pair) listView.getIndicatorPosition();
        if (ip != null && view != null) {
            int ox = ((Integer) ip.first).intValue() + view.getLeft();
            int oy = ((Integer) ip.second).intValue() + view.getTop();

            listView.indicator.moveTo(ox, oy, itemWidth, itemHeight);
            try {
                this.bindHolder(templateHolder, matches.get(position), true);
                this.animateScale(listView.indicator, 1f, 1.05f);
            } catch (Exception e) {
                // ignore
            }
        }
        return view;

    }

    @Override
    public void setOwner(Object owner) {

    }

    /**
     * Treats the focus handler as the owning list, builds the template inside its indicator and
     * installs the edge callbacks that drive the focus state; a null handler changes nothing.
     */
    @Override
    public void setFocusHandler(FocusHandler fh) {
        if (fh != null) {
            listView = (TVVeriticalListView2) fh;
            templateHolder = createHolder(listView.indicator
                    .setContentLayout(R.layout.item_cls_zhiboba_matchitem2));

            this.layoutHolder(templateHolder, itemWidth, itemHeight);
            listView.indicator.setEdgeChecker(new EdgeChecker() {

                // All four callbacks return false and are used only for their effect on focus
                // state. Leaving through the last row returns the focused row to normal and
                // forgets it.
                @Override
                public boolean isInLastRow() {
                    restoreFocusedItem();
                    focusedIndex = -1;
                    return false;
                }

                @Override
                public boolean isInFirstRow() {
                    return false;
                }

                // Reads the list's saved position as a pair of index and row view. For a new index
                // it moves the indicator first, then blanks the newly covered row, then rebinds
                // the previous row before focusedIndex and focusHolder are overwritten, because
                // restoreFocusedItem reads the old pair. Example: focus moving from 2 to 3 rebinds
                // row 2 inactive, then records 3.
                @Override
                public boolean isAtStart() {
                    Pair ip = (Pair) listView.getSavedPosition();
                    View view = (View) ip.second;
                    int position = ((Integer) ip.first).intValue();
                    if (position != focusedIndex && view != null) {
                        focusItem(view, position);
                    }
                    ViewHolder holder = null;
                    try {
                        holder = createHolder(view);
                        clearHolder(holder);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (focusedIndex != position) {
                        restoreFocusedItem();
                    }
                    focusedIndex = position;
                    focusHolder = holder;
                    return false;
                }

                // Leaving through the first column restores the row and shrinks the indicator from
                // 1.05 back to 1.0, but only if a row was focused.
                @Override
                public boolean isInFirstColumn() {
                    restoreFocusedItem();
                    if (focusedIndex >= 0) {
                        MatchListAdapter2.this.animateScale(
                                listView.indicator, 1.05f, 1.0f);
                    }
                    focusedIndex = -1;
                    return false;
                }
            });
        }
    }

    @Override
    public void setPosition(Object position) {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void clearItems() {
        if (matches != null) {
            matches.clear();
            matches = null;
        }
        if (listView != null && listView.indicator != null) {
            listView.indicator.clearAnimation();
            listView.indicator.setEdgeChecker(null);
        }
        listView = null;
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    /**
     * Rebinds the row under the indicator in inactive style; an index past the end of the list is
     * silently ignored.
     */
    private void restoreFocusedItem() {
        try {
            if (focusedIndex >= 0 && focusHolder != null) {
                this.bindHolder(focusHolder, matches.get(focusedIndex), false);
            }
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * Runs one 300 ms animator shared by every call. The update listener is attached only when the
     * animator is created, so it keeps scaling the view given to the first call; later calls only
     * set new start and end values and start it again.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateScale(final View view, float from, float to) {
        try {
            if (scaleAnimator == null) {
                scaleAnimator = ValueAnimator.ofFloat(from, to);
                scaleAnimator.setDuration(300);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value is read through its text form and applied to both
                        // axes.
                        float value = Float.parseFloat(animation
                                .getAnimatedValue().toString());
                        view.setScaleX(value);
                        view.setScaleY(value);
                    }
                });
            }
            scaleAnimator.setFloatValues(from, to);
            scaleAnimator.start();
        } catch (Exception e) {
            // ignore
        }
    }
}
