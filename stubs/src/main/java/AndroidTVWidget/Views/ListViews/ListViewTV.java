package AndroidTVWidget.Views.ListViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for AndroidTVWidget's ListViewTV (a TV widget library, not served by any registry):
 * the app uses only the plain ListView API, so this is a ListView that can be inflated by its name.
 */
public class ListViewTV extends ListView {

    public ListViewTV(Context context) {
        super(context);
    }

    public ListViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
