/*
 * Hint-focus callbacks that keep MatchAdapter's focus state. On a change they draw the hint over
 * the new row, blank that row underneath, restore the previous row, and record the new position
 * and holder. Losing or ending focus restores the last row and resets the position to -1; every
 * callback returns false.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.view.View;

import com.open.tv_widget3.model.GridPoint;

class MatchFocusListener implements com.open.tv_widget3.baseinterface.HintFocusListener {
    final MatchAdapter adapter;

    MatchFocusListener(MatchAdapter matchAdapter) {
        this.adapter = matchAdapter;
    }

    public boolean onFocusChanged() {
        GridPoint gridPoint = (GridPoint) this.adapter.listView.getCurrentPoint();
        View view = (View) gridPoint.second;
        int intValue = ((Integer) gridPoint.first).intValue();
        if (intValue != this.adapter.focusedPosition) {
            this.adapter.focusItem(view, intValue);
        }
        MatchViewHolder createHolder = null;
        try {
            // A fresh holder on the row view is cleared so the row is hidden behind the hint. If
            // the lookups fail, null is stored as the focused holder and refreshFocused later does
            // nothing.
            createHolder = this.adapter.createHolder(view);
            this.adapter.clearHolder(createHolder);
        } catch (Exception e) {
        }
        // focusedPosition still holds the old index here, so refreshFocused redraws the row being
        // left.
        if (this.adapter.focusedPosition != intValue) {
            this.adapter.refreshFocused();
        }
        this.adapter.focusedPosition = intValue;
        this.adapter.focusedHolder = createHolder;
        return false;
    }

    public boolean onFocusKept() {
        return false;
    }

    public boolean onFocusLost() {
        this.adapter.refreshFocused();
        this.adapter.focusedPosition = -1;
        return false;
    }

    public boolean onFocusEnded() {
        this.adapter.refreshFocused();
        // Only a focused row had its hint scaled up to 1.05, so only then is it scaled back to
        // 1.0.
        if (this.adapter.focusedPosition >= 0) {
            this.adapter.animateScale(this.adapter.listView.hintView, 1.05f, 1.0f);
        }
        this.adapter.focusedPosition = -1;
        return false;
    }
}
