/*
 * Holds the views of one match row; MatchAdapter.createHolder looks them up, bindHolder fills them
 * and clearHolder blanks them.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class MatchViewHolder {
    protected LinearLayout itemLayout;
    protected TextView dateText;
    protected TextView nameText;
    /**
     * Shown for two-team matches, while noTeamLayout with noTeamText shows a single name.
     * bindHolder makes one visible and the other invisible.
     */
    protected LinearLayout teamGroupLayout;
    protected SimpleDraweeView homeLogo;
    protected SimpleDraweeView awayLogo;
    protected TextView scoreText;
    protected TextView homeNameText;
    protected TextView awayNameText;
    protected LinearLayout noTeamLayout;
    protected TextView noTeamText;
    protected TextView statusText;
    final MatchAdapter adapter;

    MatchViewHolder(MatchAdapter matchAdapter) {
        this.adapter = matchAdapter;
    }
}
