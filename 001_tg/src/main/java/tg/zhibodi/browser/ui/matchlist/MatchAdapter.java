/*
 * Adapter for a vertical TV list of matches. Each row shows a date, a name, a status label, and
 * either two teams with logos and a score or a single name. getView draws rows in their plain
 * style. The focused row is drawn in a separate hint view whose content gets its own holder, which
 * focusItem fills in focused style and animateScale enlarges. MatchFocusListener drives the focus
 * calls and keeps focusedPosition and focusedHolder, which refreshFocused uses to restore the row
 * that focus left.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.FocusCallback;
import com.open.tv_widget3.baseinterface.ItemAdapter;
import com.open.tv_widget3.compoment.TVVeriticalListView;
import com.open.tv_widget3.model.GridPoint;

import java.util.List;

import tg.zhibodi.browser.R;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.MatchInfoObject;
import tg.zhibodi.browser.utils.ImageLoader;

public class MatchAdapter extends ItemAdapter {
    /**
     * Labels indexed by match state 0 to 3: not started, live, ended, replay. bindHolder clamps
     * the state into this range before indexing.
     */
    private static String[] statusLabels = new String[]{"未开始", "直播中", "已结束", "回看"};
    /**
     * Static and shared by every adapter, so each constructor call refills it through initColors.
     */
    private static int[] statusColors = new int[statusLabels.length];
    // First half: normal backgrounds, second half: focused backgrounds
    private static int[] statusBackgrounds = new int[(statusLabels.length * 2)];
    public int itemWidth = 0;
    public int itemHeight = 0;
    protected TVVeriticalListView listView = null;
    /**
     * Holder over the hint view's content, created in bindListView; focusItem binds the focused
     * match into it.
     */
    MatchViewHolder selectedHolder = null;
    private Context context = null;
    private Resources resources = null;
    private List<MatchInfoObject> matches = null;
    private LayoutInflater inflater = null;
    private int itemPadding = 16;
    /**
     * Holder built on the view of the row currently under focus, paired with focusedPosition; a
     * position of -1 means no row is focused.
     */
    MatchViewHolder focusedHolder = null;
    int focusedPosition = -1;
    /**
     * Read from the preferences once, in the constructor, so a later preference change only
     * affects adapters created afterwards.
     */
    private boolean showScore = false;
    /**
     * getView skips binding the row whose position equals this value.
     */
    int lastSelected = -1;
    private String baseUrl;

    public MatchAdapter(Context context, String baseUrl, List<MatchInfoObject> list, int i, int i2) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.itemWidth = i;
        this.itemHeight = i2;
        this.resources = this.context.getResources();
        this.itemPadding = this.resources.getDimensionPixelSize(R.dimen.size_16_dp);
        this.matches = list;
        this.baseUrl = baseUrl;
        initColors(this.context);
        this.showScore = SourceInfoPrefs.isSourceInfoShown();
    }

    /**
     * Each state s gets a color at index s, a normal background at s and a focused background at s
     * + 4. States 2 and 3 share the same pair of drawables.
     */
    private static void initColors(Context context) {
        statusColors[1] = context.getResources().getColor(R.color.main_main_color);
        statusColors[3] = context.getResources().getColor(R.color.gray);
        statusColors[2] = context.getResources().getColor(R.color.white);
        statusColors[0] = context.getResources().getColor(R.color.main_secondary_color);
        statusBackgrounds[1] = R.drawable.liveing_match_item_background;
        statusBackgrounds[5] = R.drawable.liveing_match_item_focus_background;
        statusBackgrounds[3] = R.drawable.normal_match_item_background;
        statusBackgrounds[7] = R.drawable.normal_match_item_focus_background;
        statusBackgrounds[2] = R.drawable.normal_match_item_background;
        statusBackgrounds[6] = R.drawable.normal_match_item_focus_background;
        statusBackgrounds[0] = R.drawable.zbb_zhiboweibo_focus1;
        statusBackgrounds[4] = R.drawable.zbb_zhiboweibo_focus;
    }

    /**
     * Needs bindListView to have set listView first. The hint is hidden so it doesn't stay over
     * rows of the old list.
     */
    public void setMatches(List<MatchInfoObject> list) {
        this.matches = list;
        this.listView.hintView.setVisibility(View.INVISIBLE);
        notifyDataSetChanged();
    }

    MatchViewHolder createHolder(View view) {
        MatchViewHolder matchViewHolder = new MatchViewHolder(this);
        matchViewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.item_match_layout);
        matchViewHolder.dateText = (TextView) view.findViewById(R.id.item_match_date_text);
        matchViewHolder.nameText = (TextView) view.findViewById(R.id.item_match_name_text);
        matchViewHolder.statusText = (TextView) view.findViewById(R.id.item_match_status_text);
        matchViewHolder.teamGroupLayout = (LinearLayout) view.findViewById(R.id.item_match_teams_layout);
        matchViewHolder.noTeamLayout = (LinearLayout) view.findViewById(R.id.item_match_no_team_layout);
        matchViewHolder.homeLogo = (SimpleDraweeView) view.findViewById(R.id.item_match_home_team_logo);
        matchViewHolder.homeNameText = (TextView) view.findViewById(R.id.item_match_home_team_name_text);
        matchViewHolder.scoreText = (TextView) view.findViewById(R.id.item_match_score_text);
        matchViewHolder.awayNameText = (TextView) view.findViewById(R.id.item_match_away_team_name_text);
        matchViewHolder.awayLogo = (SimpleDraweeView) view.findViewById(R.id.item_match_away_team_logo);
        matchViewHolder.noTeamText = (TextView) view.findViewById(R.id.item_match_no_team_name_text);
        return matchViewHolder;
    }

    /**
     * Example with height 100: the row gets the given width by 100, and each logo becomes a 70 by
     * 70 square because the cast truncates 0.7 times the height. Both logos share one LayoutParams
     * object.
     */
    private void applyItemSize(MatchViewHolder matchViewHolder, int i, int i2) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, i2);
        matchViewHolder.itemLayout.setLayoutParams(layoutParams);
        i = (int) (((double) i2) * 0.7d);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(i, i);
        matchViewHolder.homeLogo.setLayoutParams(layoutParams2);
        matchViewHolder.awayLogo.setLayoutParams(layoutParams2);
    }

    @Override
    public int getCount() {
        return this.matches.size();
    }

    @Override
    public Object getItem(int i) {
        return this.matches.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    private void bindHolder(MatchViewHolder matchViewHolder, MatchInfoObject matchInfoObject, boolean z) {
        // A state that is not an integer throws NumberFormatException here; one outside 0 to 3 is
        // shown as state 0.
        int integer = Integer.parseInt(matchInfoObject.getState());
        if (integer < 0 || integer > 3) {
            integer = 0;
        }
        matchViewHolder.dateText.setText(matchInfoObject.getStarttime());
        matchViewHolder.nameText.setText(matchInfoObject.getName());
        if (z) {
            // Example: state "2" with focus uses statusBackgrounds[6], the focused drawable for
            // that state.
            matchViewHolder.itemLayout.setBackgroundResource(statusBackgrounds[integer + 4]);
        } else {
            matchViewHolder.itemLayout.setBackgroundResource(statusBackgrounds[integer]);
        }
        matchViewHolder.statusText.setTextColor(statusColors[integer]);
        matchViewHolder.statusText.setText(statusLabels[integer]);
        // A team given as the text "null" means the match has a single name only
        if (matchInfoObject.getTeam_g().equalsIgnoreCase("null")) {
            matchViewHolder.teamGroupLayout.setVisibility(View.INVISIBLE);
            matchViewHolder.noTeamLayout.setVisibility(View.VISIBLE);
            matchViewHolder.noTeamText.setText(matchInfoObject.getTeam_h());
        } else if (matchInfoObject.getTeam_h().equalsIgnoreCase("null")) {
            matchViewHolder.teamGroupLayout.setVisibility(View.INVISIBLE);
            matchViewHolder.noTeamLayout.setVisibility(View.VISIBLE);
            matchViewHolder.noTeamText.setText(matchInfoObject.getTeam_g());
        } else {
            matchViewHolder.teamGroupLayout.setVisibility(View.VISIBLE);
            matchViewHolder.noTeamLayout.setVisibility(View.INVISIBLE);
            matchViewHolder.awayLogo.setVisibility(View.VISIBLE);
            matchViewHolder.homeLogo.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this.context, this.baseUrl + matchInfoObject.getLogo_h(), R.drawable.default_logo, this.itemHeight, this.itemHeight, matchViewHolder.homeLogo);
            ImageLoader.loadImage(this.context, this.baseUrl + matchInfoObject.getLogo_g(), R.drawable.zbb_moren2, this.itemHeight, this.itemHeight, matchViewHolder.awayLogo);
            matchViewHolder.homeNameText.setText(matchInfoObject.getTeam_h());
            matchViewHolder.awayNameText.setText(matchInfoObject.getTeam_g());
            // The score shows as "--:--" when the preference is off or the score is empty.
            if (!this.showScore || matchInfoObject.getScore().equalsIgnoreCase("")) {
                matchViewHolder.scoreText.setText("--:--");
            } else {
                matchViewHolder.scoreText.setText(matchInfoObject.getScore());
            }
        }
    }

    /**
     * Blanks a row: texts are emptied, background resource 0 removes the background, and the logos
     * are hidden. MatchFocusListener uses this on the row under the hint so that only the hint
     * shows its content.
     */
    void clearHolder(MatchViewHolder matchViewHolder) {
        matchViewHolder.dateText.setText("");
        matchViewHolder.nameText.setText("");
        matchViewHolder.itemLayout.setBackgroundResource(0);
        matchViewHolder.statusText.setText("");
        matchViewHolder.noTeamText.setText("");
        matchViewHolder.awayLogo.setVisibility(View.INVISIBLE);
        matchViewHolder.homeLogo.setVisibility(View.INVISIBLE);
        matchViewHolder.homeNameText.setText("");
        matchViewHolder.awayNameText.setText("");
        matchViewHolder.scoreText.setText("");
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MatchViewHolder matchViewHolder;
        // A new row is inflated without a parent, so applyItemSize sets its dimensions. Recycled
        // rows carry their holder in the view tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_match, null);
            matchViewHolder = createHolder(view);
            applyItemSize(matchViewHolder, this.itemWidth, this.itemHeight);
            view.setTag(matchViewHolder);
        } else {
            matchViewHolder = (MatchViewHolder) view.getTag();
        }
        if (this.lastSelected != i) {
            bindHolder(matchViewHolder, (MatchInfoObject) this.matches.get(i), false);
        }
        return view;
    }

    /**
     * Places the hint at the list's focus point, offset by the row's left and top. It then fills
     * the hint with match i in focused style and scales it from 1.0 to 1.05. Any failure while
     * binding, such as an index outside the list, is swallowed after the hint has already moved.
     */
    final View focusItem(View view, int i) {
        GridPoint gridPoint = (GridPoint) this.listView.getFocusPoint();
        this.listView.hintView.moveTo(((Integer) gridPoint.first).intValue() + view.getLeft(), ((Integer) gridPoint.second).intValue() + view.getTop(), this.itemWidth, this.itemHeight);
        try {
            bindHolder(this.selectedHolder, (MatchInfoObject) this.matches.get(i), true);
            animateScale(this.listView.hintView, 1.0f, 1.05f);
        } catch (Exception e) {
        }
        return view;
    }

    public void onFocusEnter(Object obj) {
    }

    @Override
    public void bindListView(FocusCallback focusCallback) {
        this.listView = (TVVeriticalListView) focusCallback;
        // Must run before any focus event and before setMatches, since it supplies listView and
        // selectedHolder.
        this.selectedHolder = createHolder(this.listView.hintView.inflateContent((int) R.layout.item_match));
        applyItemSize(this.selectedHolder, this.itemWidth, this.itemHeight);
        this.listView.hintView.setFocusListener(new MatchFocusListener(this));
    }

    @Override
    public void onFocusLeave(Object obj) {
    }

    /**
     * Rebinds the last focused row in plain style, undoing clearHolder. Nothing happens when
     * focusedPosition is -1 or no holder was kept, and errors are swallowed.
     */
    final void refreshFocused() {
        try {
            if (this.focusedPosition >= 0 && this.focusedHolder != null) {
                bindHolder(this.focusedHolder, (MatchInfoObject) this.matches.get(this.focusedPosition), false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs for 300 ms; on each frame ScaleUpdateListener applies the current value to both scales
     * of the view.
     */
    public void animateScale(View view, float f, float f2) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{f, f2});
        ofFloat.setDuration(300);
        ofFloat.start();
        ofFloat.addUpdateListener(new ScaleUpdateListener(this, view));
    }
}
