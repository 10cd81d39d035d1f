package tg.zhibodi.browser.player;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * One entry of a PlayerMenu submenu: the label, what choosing it does and where it leads.
 */
public class MenuItemView extends TextView {

    // scale or player action code (>= 0), -1 for a source, -2 for a quality
    public int action;
    // 1-based position of a source or quality entry
    public int index;
    // keys consumed on this item so that focus stays in the list
    public int blockedUpKey;
    public int blockedDownKey;
    public String url;
    public String info;
    // the tab this item was listed under
    public View titleView;

    public MenuItemView(Context context) {
        super(context);
    }
}
