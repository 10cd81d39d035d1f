/*
 * Key handling for the match list. Up and down move through the list and, at its ends, turn the
 * pager's page. Right hands focus to the current page, and left is consumed without effect.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.view.View;

import com.open.tv_widget3.baseinterface.FocusCallback;
import com.open.tv_widget3.baseinterface.KeyEventListener;

class MatchKeyListener implements KeyEventListener {
    final MatchPageController owner;

    MatchKeyListener(MatchPageController matchPageController) {
        this.owner = matchPageController;
    }

    public boolean onKeyLeft(Object obj) {
        return true;
    }

    public boolean onKeyRight(Object obj) {
        // Focus moves right only if three things hold: the current frame's first inner target
        // exists, the pager frame has a focusable page, and that target accepts focus. Then the
        // views collected in viewsToHide are hidden and the list is told focus left, with code 2.
        FocusCallback focusCallback = this.owner.pager.getCurrentFrame().innerTargets[0];
        if (focusCallback != null && this.owner.pagerFrame.hasFocusablePage() && focusCallback.onFocusEnter(null)) {
            if (this.owner.viewsToHide != null) {
                for (int i = 0; i < this.owner.viewsToHide.size(); i++) {
                    ((View) this.owner.viewsToHide.get(i)).setVisibility(View.INVISIBLE);
                }
            }
            this.owner.listView.onFocusLeave(Integer.valueOf(2));
        }
        return true;
    }

    public boolean onKeyDown(Object obj) {
        // When the list cannot move further, the pager turns a page instead and false is returned.
        if (this.owner.listView.moveToNext()) {
            return true;
        }
        this.owner.pager.pageDown();
        return false;
    }

    public boolean onKeyUp(Object obj) {
        if (this.owner.listView.moveToPrevious()) {
            return true;
        }
        this.owner.pager.pageUp();
        return false;
    }

    public boolean onKeyOk(Object obj) {
        // The object's string form must be a page index; anything else throws
        // NumberFormatException.
        this.owner.pager.setCurrentPageItem(Integer.parseInt(obj.toString()));
        return false;
    }
}
