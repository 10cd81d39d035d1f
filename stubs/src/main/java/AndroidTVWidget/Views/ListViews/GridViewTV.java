package AndroidTVWidget.Views.ListViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for AndroidTVWidget's GridViewTV (a TV widget library, not served by any registry):
 * the app uses only the plain GridView API, so this is a GridView that can be inflated by its name.
 */
public class GridViewTV extends GridView {

    public GridViewTV(Context context) {
        super(context);
    }

    public GridViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
