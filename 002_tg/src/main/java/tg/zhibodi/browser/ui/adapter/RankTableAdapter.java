/*
 * Feeds a vertical TV list with table rows: each row is an inflated LinearLayout, and one
 * weighted, centred TextView per header column is added to it. Rows get alternating backgrounds,
 * and the first column is coloured by rank. createRowView builds a separate header row. Once
 * setFocusHandler receives the list, it builds an extra row inside the list's indicator, and the
 * EdgeChecker callbacks move that overlay onto the focused row, copy the row's text into it, blank
 * the real row underneath and restore the previously selected row through refreshSelection.
 * selectedPosition and selectedHolder carry this selection between callbacks, with -1 meaning no
 * selection.
 */
package tg.zhibodi.browser.ui.adapter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.compoment.TVVeriticalListView2;
import com.open.tv_widget3.compoment.InflaterLayout;

import java.util.List;

import tg.zhibodi.browser2.R;

public class RankTableAdapter extends com.open.tv_widget3.baseinterface.TVBaseAdapter {
    /**
     * Pixel size given to every data row and to the overlay row; highlightItem also passes it to
     * the indicator when moving it.
     */
    public int itemWidth = 0;
    public int itemHeight = 0;
    protected TVVeriticalListView2 listView = null;
    /**
     * Row built inside the list's indicator by setFocusHandler; it stays null until that call.
     */
    RankRowHolder overlayHolder = null;
    private Context context = null;
    private Resources resources = null;
    private LayoutInflater inflater = null;
    /**
     * The default of 16 is replaced in the constructor by a dimension in pixels, so it is always
     * applied with COMPLEX_UNIT_PX.
     */
    private int textSize = 16;
    /**
     * The real list row that is currently blanked under the overlay, kept so refreshSelection can
     * write its content back.
     */
    private RankRowHolder selectedHolder = null;
    private int selectedPosition = -1;
    private List<String> headers = null;
    private List<List<String>> rows = null;
    private List<Integer> columnWeights = null;
    /**
     * Fixed from headers.size() at construction; every row list and the weights list are read at
     * indices 0 to columnCount-1, so each needs at least that many entries.
     */
    private int columnCount = 0;

    public RankTableAdapter(Context ctx, List<String> headers, List<List<String>> rows,
                            List<Integer> weights, int width, int height) {
        context = ctx;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        textSize = resources.getDimensionPixelSize(R.dimen.matchdetail_jinfengbang_comment_textsize);
        this.headers = headers;
        this.rows = rows;
        this.columnWeights = weights;
        itemWidth = width;
        itemHeight = height;
        // headers must be non-null here, or construction fails with a NullPointerException.
        columnCount = this.headers.size();
    }

    /**
     * With createViews true, new TextViews are appended to a freshly inflated row; with false, the
     * first columnCount children of an already populated row are wrapped, as the EdgeChecker does
     * for the focused list item. In both cases every cell is reset to the body colour and size.
     */
    private RankRowHolder createRowHolder(View rowView, boolean createViews) {
        RankRowHolder holder = new RankRowHolder(columnCount);
        holder.row = (LinearLayout) rowView.findViewById(R.id.itemView);

        if (createViews) {
            for (int i = 0; i < columnCount; i++) {
                TextView cell = new TextView(context);
                holder.cells[i] = cell;
                // Width 0 with a weight makes the LinearLayout share the row by weight, and -1 is
                // MATCH_PARENT height; weights 1, 2, 1 give the columns 25%, 50% and 25% of the
                // row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, columnWeights.get(i));
                holder.row.addView(cell, params);
            }
        } else {
            for (int i = 0; i < columnCount; i++) {
                holder.cells[i] = (TextView) holder.row.getChildAt(i);
            }
        }

        for (int i = 0; i < columnCount; i++) {
            holder.cells[i].setTextColor(resources.getColor(R.color.comment_light_gray));
            holder.cells[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.cells[i].setGravity(Gravity.CENTER);
            // Cells never take focus or clicks, so key handling stays with the list row.
            holder.cells[i].setFocusable(false);
            holder.cells[i].setClickable(false);
        }

        return holder;
    }

    /**
     * Fixes the row to width × height pixels, replacing whatever layout params the inflated view
     * had.
     */
    private void layoutHolder(RankRowHolder holder, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        holder.row.setLayoutParams(params);
    }

    /**
     * Builds the header row: the header colour and size overwrite the body style that
     * createRowHolder has just set. The InflaterLayout wrapper is returned, not the inflated
     * child, and with zero columns the wrapper comes back without cells.
     */
    public View createRowView(int width, int height) {
        InflaterLayout holder = new InflaterLayout(context);
        View rowView = holder.inflateChild(R.layout.item_cls_sjb);

        if (columnCount > 0) {
            RankRowHolder rowHolder = createRowHolder(rowView, true);
            layoutHolder(rowHolder, width, height);
            rowHolder.row.setBackgroundResource(R.drawable.matchdetail_bang_listview_round_one);

            int headerSize = resources.getDimensionPixelSize(R.dimen.Neiye_SHB_header_textSize);
            for (int i = 0; i < columnCount; i++) {
                rowHolder.cells[i].setTextColor(resources.getColor(R.color.comment_light_blue));
                rowHolder.cells[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize);
                rowHolder.cells[i].setText(headers.get(i));
            }
        }

        return holder;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        RankRowHolder rowHolder;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_cls_sjb, (ViewGroup) null);
            rowHolder = createRowHolder(rowView, true);
            layoutHolder(rowHolder, itemWidth, itemHeight);

            rowView.setTag(rowHolder);
        } else {
            rowHolder = (RankRowHolder) rowView.getTag();
        }

        // Even positions use round_two and odd ones round_one; highlightItem and refreshSelection
        // repeat the same parity rule so a restored row matches its stripe.
        if ((position % 2) == 0) {
            rowHolder.row.setBackgroundResource(R.drawable.matchdetail_bang_listview_round_two);
        } else {
            rowHolder.row.setBackgroundResource(R.drawable.matchdetail_bang_listview_round_one);
        }

        List<String> rowData = rows.get(position);
        if (columnCount > 0) {
            // Only the first column takes the rank colour; the other cells keep the light gray set
            // by createRowHolder.
            rowHolder.cells[0].setTextColor(colorForRank(position));
            rowHolder.cells[0].setText(rowData.get(0));

            for (int i = 1; i < columnCount; i++) {
                rowHolder.cells[i].setText(rowData.get(i));
            }
        }

        return rowView;
    }

    /**
     * Positions 0, 1 and 2 map to red, yellow and green, and every other position to white;
     * position 5, for example, is white.
     */
    private int colorForRank(int position) {
        if (position == 0) {
            return Color.RED;
        }

        if (position == 1) {
            return Color.YELLOW;
        }

        if (position == 2) {
            return Color.GREEN;
        }

        return Color.WHITE;
    }

    /**
     * The indicator's origin plus the row's left and top give the overlay's target; an origin of
     * (10, 40) and a row top of 120 give y = 160. The overlay then takes the stroked variant of
     * the row's stripe and its text. Any exception inside is swallowed, so it never escapes the
     * focus callback.
     */
    private View highlightItem(View view, int position) {
        Pair coords = (Pair) listView.getIndicatorPosition();

        if (coords != null && view != null) {
            int x = (Integer) coords.first + view.getLeft();
            int y = (Integer) coords.second + view.getTop();
            listView.indicator.moveTo(x, y, itemWidth, itemHeight);

            try {
                if ((position % 2) == 0) {
                    overlayHolder.row.setBackgroundResource(R.drawable.matchdetail_bang_listview_round_two_stroke);
                } else {
                    overlayHolder.row.setBackgroundResource(R.drawable.matchdetail_bang_listview_round_one_stroke);
                }

                List<String> rowData = rows.get(position);
                overlayHolder.cells[0].setTextColor(colorForRank(position));

                for (int i = 0; i < columnCount; i++) {
                    overlayHolder.cells[i].setText(rowData.get(i));
                }

                // X and Y grow from 1.0 to 1.005.
                animateScale(listView.indicator, 1.0f, 1.005f);
            } catch (Exception ignore) {
            }
        }

        return view;
    }

    @Override
    public void setOwner(Object data) {
    }

    /**
     * The handler is cast to TVVeriticalListView2, so any other FocusHandler throws
     * ClassCastException. The overlay uses the same row layout and the same item size as the list
     * rows.
     */
    @Override
    public void setFocusHandler(FocusHandler listView) {
        if (listView != null) {
            this.listView = (TVVeriticalListView2) listView;
            overlayHolder = createRowHolder(this.listView.indicator.setContentLayout(R.layout.item_cls_sjb), true);
            layoutHolder(overlayHolder, itemWidth, itemHeight);
            this.listView.indicator.setEdgeChecker(new EdgeChecker() {
                @Override
                public boolean isAtStart() {
                    // The saved position is a pair of item index and item view.
                    Pair focus = (Pair) RankTableAdapter.this.listView.getSavedPosition();
                    View itemView = (View) focus.second;
                    int index = (Integer) focus.first;

                    // The overlay is moved and refilled only when focus has reached a new index.
                    if (index != selectedPosition) {
                        highlightItem(itemView, index);
                    }

                    RankRowHolder rowHolder = null;
                    try {
                        // Wraps the focused row's existing cells and clears its background and
                        // text so that only the overlay shows; if this throws, rowHolder stays
                        // null and becomes the new selectedHolder.
                        rowHolder = createRowHolder(itemView, false);
                        rowHolder.row.setBackgroundResource(0);
                        for (int i = 0; i < columnCount; i++) {
                            rowHolder.cells[i].setText("");
                        }
                    } catch (Exception ignore) {
                    }

                    // Runs before selectedHolder is replaced, so refreshSelection restores the
                    // previously selected row rather than the new one.
                    if (selectedPosition != index) {
                        refreshSelection();
                    }

                    selectedPosition = index;
                    selectedHolder = rowHolder;
                    return false;
                }

                @Override
                public boolean isInFirstRow() {
                    return false;
                }

                @Override
                public boolean isInLastRow() {
                    // Leaving through the last row restores the selected row and forgets the
                    // selection.
                    refreshSelection();
                    selectedPosition = -1;
                    return false;
                }

                @Override
                public boolean isInFirstColumn() {
                    refreshSelection();
                    // The scale-down runs only if a row was selected, matching the scale-up done
                    // in highlightItem.
                    if (selectedPosition >= 0) {
                        animateScale(RankTableAdapter.this.listView.indicator, 1.005f, 1.0f);
                    }
                    selectedPosition = -1;
                    return false;
                }
            });
        }
    }

    @Override
    public void setPosition(Object position) {
    }

    /**
     * The lists passed to the constructor are held directly, so the caller's own lists are emptied
     * here. The indicator's animation and edge checker are detached before the list reference is
     * dropped.
     */
    @Override
    public void clearItems() {
        if (headers != null) {
            headers.clear();
            headers = null;
        }

        if (rows != null) {
            rows.clear();
            rows = null;
        }

        if (columnWeights != null) {
            columnWeights.clear();
            columnWeights = null;
        }

        if (listView != null && listView.indicator != null) {
            listView.indicator.clearAnimation();
            listView.indicator.setEdgeChecker((EdgeChecker) null);
        }

        listView = null;
    }

    /**
     * Writes the selected row's stripe background and original text back into selectedHolder,
     * undoing the blanking done in isAtStart. Exceptions, such as rows being null after
     * clearItems, are swallowed.
     */
    private void refreshSelection() {
        try {
            if (selectedPosition >= 0 && selectedHolder != null) {
                if ((selectedPosition % 2) == 0) {
                    selectedHolder.row.setBackgroundResource(R.drawable.matchdetail_bang_listview_round_two);
                } else {
                    selectedHolder.row.setBackgroundResource(R.drawable.matchdetail_bang_listview_round_one);
                }

                List<String> rowData = rows.get(selectedPosition);
                selectedHolder.cells[0].setTextColor(colorForRank(selectedPosition));

                for (int i = 0; i < columnCount; i++) {
                    selectedHolder.cells[i].setText(rowData.get(i));
                }
            }
        } catch (Exception ignore) {
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateScale(final View view, float from, float to) {
        // Each animation frame applies one value to both scaleX and scaleY; the value is read back
        // by parsing the animated Float's text.
        ValueAnimator animation = ValueAnimator.ofFloat(from, to);
        // A 300 ms tween. Y is scaled like X.
        animation.setDuration(300L);
        animation.start();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
    }

    /**
     * Holds the row layout and its cells; the array is sized from the adapter's columnCount.
     */
    class RankRowHolder {
        protected LinearLayout row;
        protected TextView[] cells = null;

        RankRowHolder(int columns) {
            cells = new TextView[columnCount];
        }
    }
}
