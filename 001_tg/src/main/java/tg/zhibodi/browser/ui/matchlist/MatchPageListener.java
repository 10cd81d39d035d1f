/*
 * Creates a page each time the pager selects one. The item's open type picks a live page, no page,
 * or a replay page, which is then attached, initialized and told to load. Every path ends by
 * notifying the pager that the page is loaded.
 */
package tg.zhibodi.browser.ui.matchlist;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.viewpagercomponent.OnPageSelectedListener;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.NeiYEOneObject;

class MatchPageListener implements OnPageSelectedListener {
    final MatchPageController owner;

    MatchPageListener(MatchPageController matchPageController) {
        this.owner = matchPageController;
    }

    public void onPageSelected(Object obj) {
        loadItemPage(Integer.parseInt(obj.toString()));
    }

    /**
     * Synchronized on this listener, so two selections never build pages at the same time. i must
     * lie within the items list, and the open type must parse as an integer.
     */
    private synchronized void loadItemPage(int i) {
        String id = ((NeiYEOneObject.ItemsBean) this.owner.matchData.getItems().get(i)).getId();
        int parseInt = Integer.parseInt(((NeiYEOneObject.ItemsBean) this.owner.matchData.getItems().get(i)).getOpentype());
        BaseTVPagerViewFrame frame = this.owner.pager.getPageFrame(i);
        // The page frame's left target becomes the match list.
        frame.leftTargets[0] = this.owner.listView;
        // Open type 0 is a live page, 1 has no page, any other is a replay page
        if (parseInt == 0) {
            this.owner.pages[i] = new LiveTabPage();
            // Only on a later load does the page at selectedIndex start preselected.
            if (!this.owner.firstLoad && i == this.owner.selectedIndex) {
                this.owner.pages[i].setPreselected(true);
            }
            this.owner.pages[i].attach(this.owner.pagerFrame, this.owner.viewsToHide);
            // Each page gets the tag "0-" plus its index, e.g. "0-3" for the fourth item.
            this.owner.pages[i].init(this.owner.context, frame, "0-" + i, parseInt);
            this.owner.pages[i].loadData(this.owner.requestUrl, null, null);
        } else if (parseInt == 1) {
        } else {
            this.owner.pages[i] = new ReplayTabPage();
            if (!this.owner.firstLoad && i == this.owner.selectedIndex) {
                this.owner.pages[i].setPreselected(true);
            }
            this.owner.pages[i].attach(this.owner.pagerFrame, this.owner.viewsToHide);
            this.owner.pages[i].init(this.owner.context, frame, "0-" + i, parseInt);
            // Unlike a live page, a replay page makes its request with the item's id.
            this.owner.pages[i].loadData(this.owner.requestUrl, id, null);
        }
        this.owner.pager.notifyPageLoaded();
    }
}
