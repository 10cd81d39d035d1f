/*
 * Builds a horizontally scrolling tile screen for TV remote navigation. A list of rows, each with
 * a layout type and image items, is flattened into one indexed array, and groups of one to three
 * items are placed as image views in the frame of a ViewMarginHelper. Call setItemSize before
 * attach, because attach lays out the tiles and then creates two FocusIndicator overlays that take
 * turns marking the focused tile. Each tile's key, click and focus handlers carry its flat index:
 * D-pad keys and clicks go to the TVKeyListener, while focus changes scale the tile and move an
 * overlay, with highlightIndex as their shared state.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.FocusIndicator;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.ViewMarginHelper;
import com.open.tv_widget3.util.KeyGate;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.UpDataInfo;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.UpItemObject;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_Main2Activity;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

/**
 * 直播的main布局
 */
public class MainTileLayout {

    /**
     * Image item 包含布局和默认的图片
     */
    class ItemHolder {
        /**
         * Set by the layout method that places this item; layoutItems then attaches the key, click
         * and focus handlers to it.
         */
        SimpleDraweeView imageView = null;
        boolean loaded = false;    // true if the item's horizontal bounds are set
        /**
         * Left edge in frame pixels, written only together with loaded; for stacked groups it is
         * the bounds of the one tile that carries them.
         */
        int startX = 0;
        /**
         * Right edge in frame pixels; requestFocusAt compares it with the middle of the visible
         * range.
         */
        int endX = 0;

        /**
         * Repeats the field defaults; ItemData creates one holder per item before any layout runs.
         */
        public ItemHolder() {
            imageView = null;
            loaded = false;
            endX = 0;
            startX = 0;
        }
    }

    /**
     * Items information
     */
    class ItemInfo {
        /**
         * Position of this item's UpDataInfo in the list given to the constructor.
         */
        int rowIndex = 0;
        /**
         * Position of the item inside its row's item list.
         */
        int columnIndex = 0;
        /**
         * Copied from the row for each item, but layoutItems reads it only on the item that starts
         * a group: 1 wide, 2 small pair, 3 triple left, 4 triple right, 5 tall pair, and any other
         * value wide.
         */
        long layoutType = 0;
        /**
         * Built in ItemData as imageBase followed by the item's img value; the outer constructor
         * assigns imageBase before creating ItemData.
         */
        String imageUrl = "";
        /**
         * Passed to TVKeyListener.onKeyOk when the tile is clicked.
         */
        UpItemObject itemObject = null;
    }


    // Items
    class ItemData {
        /**
         * Parallel to itemInfos: entry i of both arrays belongs to the same flat index, which is
         * also the position each handler carries.
         */
        ItemHolder[] viewHolders = null;
        ItemInfo[] itemInfos = null;
        /**
         * Number of items over all rows and the length of both arrays.
         */
        public int count = 0;

        /**
         * A first pass sums the row sizes; for example rows of 3 and 2 items give count 5, and
         * flat item 3 gets rowIndex 1 and columnIndex 0.
         */
        ItemData(List<UpDataInfo> list) {
            count = 0;
            for (int i = 0; i < list.size(); i++) {
                count += list.get(i).getUpItemObjectList().size();
            }
            viewHolders = new ItemHolder[count];
            itemInfos = new ItemInfo[count];

            // Every slot is filled before the copy loop, so an exception there leaves the
            // remaining items with defaults (row 0, column 0, layout 0, empty URL) instead of
            // nulls.
            for (int i = 0; i < count; i++) {
                viewHolders[i] = new ItemHolder();
                itemInfos[i] = new ItemInfo();
            }
            try {
                // index runs across rows, so the flat order is row by row, then by position within
                // the row.
                int index = 0;
                for (int j = 0; j < list.size(); j++) {
                    List<UpItemObject> listitem = list.get(j).getUpItemObjectList();
                    for (int k = 0; k < listitem.size(); k++) {
                        UpItemObject tempObject = listitem.get(k);
                        itemInfos[index].rowIndex = j;
                        itemInfos[index].columnIndex = k;
                        itemInfos[index].layoutType = list.get(j).getLayouttype();
                        itemInfos[index].imageUrl = imageBase + tempObject.getImg();
                        itemInfos[index].itemObject = tempObject;
                        index++;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // Members
    private Context context = null;
    /**
     * Supplies the frame that holds the tiles and the startX, startY, endX, spacingX and spacingY
     * margins; assigned by attach and attachAnimated.
     */
    private ViewMarginHelper pageLayout = null;

    /**
     * Width of a small tile in small pairs and triple groups; also both sides of each overlay's
     * initial size.
     */
    private int itemWidth = 0;
    /**
     * Size of single wide tiles, and the size at which highlightItem loads the image into an
     * overlay.
     */
    private int wideItemWidth = 0;
    /**
     * Width of the tiles in a tall pair and of the full-width tile in both triple groups.
     */
    private int tallItemWidth = 0;
    /**
     * Height of every tile except single wide ones; the lower tile of a stacked group sits at
     * startY + itemHeight + spacingY.
     */
    private int itemHeight = 0;
    private int wideItemHeight = 0;

    /**
     * Two overlays used in turn: highlightIndex names the one the next highlightItem uses, and the
     * other is the one highlightItem showed last.
     */
    private FocusIndicator[] highlightViews = null;
    /**
     * An entry is false while its overlay marks a tile and true again once unhighlightItem
     * releases it.
     */
    private Boolean[] highlightStates = null;
    /**
     * Toggles between 0 and 1 after each successful highlightItem.
     */
    private int highlightIndex = 0;
    private int offset = 0;
    /**
     * Set true by requestFocusAt and false by hideHighlight.
     */
    private boolean focusEnabled = true;
    private String imageBase = "";
    /**
     * When false, gaining focus does not highlight, while losing focus still un-highlights;
     * requestFocusAt sets it back to true.
     */
    public boolean animateOnFocus = true;
    /**
     * Built once in the constructor; the layout methods and all handlers index it by the same flat
     * position.
     */
    ItemData items;

    // Key callbacks
    private TVKeyListener keyListener = null;

    /**
     * Only the item data is built here; nothing is placed on screen until attach.
     */
    public MainTileLayout(Context context, String imageBase, List<UpDataInfo> tvItemList) {
        this.context = context;
        this.imageBase = imageBase;
        items = new ItemData(tvItemList);
    }

    /**
     * Attach new ViewMarginHelper to this layout manager. The items are laid out and the highlight
     * views are created on the new ViewMarginHelper
     */
    public void attach(ViewMarginHelper _layout) {
        // pageLayout is set first because layoutItems and createHighlightViews both read its
        // frame. Calling attach again adds a new set of tiles and overlays without removing the
        // old ones; clearViews removes them.
        pageLayout = _layout;
        layoutItems();
        createHighlightViews();
    }

    public void attachAnimated(ViewMarginHelper _layout, boolean _animate) {
        // Same steps as attach, but animateOnFocus is set first, so passing false keeps tiles from
        // scaling on focus until requestFocusAt resets it.
        animateOnFocus = _animate;
        pageLayout = _layout;
        layoutItems();
        createHighlightViews();
    }

    /**
     * Set sizes in pixels
     */
    public void setItemSize(int itemWidth, int wideItemWitdh, int tallItemWidth, int itemHeight, int wideItemHeight) {
        // Only stores the values; tiles already laid out keep their sizes, so this must run before
        // attach.
        this.itemWidth = itemWidth;
        this.wideItemWidth = wideItemWitdh;
        this.tallItemWidth = tallItemWidth;
        this.itemHeight = itemHeight;
        this.wideItemHeight = wideItemHeight;
    }


    //--------------------------------------------------------------------
    //  Highlight methods
    //--------------------------------------------------------------------

    /**
     * Create Highlight Views
     */
    private void createHighlightViews() {
        // Two overlays let the one shrinking off the old tile and the one growing on the new tile
        // animate at the same time.
        highlightViews = new FocusIndicator[2];
        highlightStates = new Boolean[2];
        for (int i = 0; i < 2; ++i) {
            highlightStates[i] = true;
            highlightViews[i] = new FocusIndicator(context);
            // Initial size is an itemWidth square; highlightItem resizes the overlay through
            // moveTo before each showing.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            // Highlight views go into the frame's parent rather than the frame. That parent must
            // be a FrameLayout.
            FrameLayout parent = (FrameLayout) pageLayout.frame.getParent();
            parent.addView(highlightViews[i], layoutParams);
            highlightViews[i].setStyle(0);
            // Stays hidden until highlightItem or requestFocusAt makes it visible.
            highlightViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing to release
     */
    public void release() {
    }

    /**
     * Highlight item (animate item and show highlight view)
     */
    public void highlightItem(View v, int _index) {
        if (v == null)
            return;

        try {
            // Bounds come from the tile's layout position, so they are meaningful only after the
            // frame has been laid out.
            int left = v.getLeft();
            int top = v.getTop();
            int w = v.getWidth();
            int h = v.getHeight();
            highlightViews[highlightIndex].moveTo(left, top, w, h);
            SimpleDraweeView tv = highlightViews[highlightIndex].getImageView();
            // Loads the item's image into the overlay at wide size, with placeholder 0 rather than
            // the tiles' default drawable.
            ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[_index].imageUrl, 0, wideItemWidth, wideItemHeight, tv);
            highlightViews[highlightIndex].setVisibility(View.VISIBLE);
            highlightViews[highlightIndex].bringToFront();
            // Tile and overlay both grow from 1 to 1.15 over 300 ms.
            animateScale(v, 1f, 1.15f, 300);
            animateScale(highlightViews[highlightIndex], 1f, 1.15f, 300);
            highlightStates[highlightIndex] = false;
            // After the switch, the overlay just shown is the mirrored one that unhighlightItem
            // and ClickHandler use; for example, highlightIndex 0 shows overlay 0 and then becomes
            // 1.
            highlightIndex = (highlightIndex == 1 ? 0 : 1);
        } catch (Exception ee) {
        }
    }

    /**
     * Un-highlight item.
     */
    private void unhighlightItem(View v) {
        if (v == null)
            return;
        try {
            int left = v.getLeft();
            int top = v.getTop();
            int w = v.getWidth();
            int h = v.getHeight();
            // Picks the overlay the last highlightItem showed; for example highlightIndex 1 gives
            // 0.
            int getMirroredIndex = (highlightIndex == 1) ? 0 : 1;
            highlightViews[getMirroredIndex].moveTo(left, top, w, h);
            highlightViews[getMirroredIndex].setVisibility(View.INVISIBLE);
            // Shrinking takes 200 ms, shorter than the 300 ms grow.
            animateScale(v, 1.15f, 1f, 200);
            highlightStates[getMirroredIndex] = true;
            animateScale(highlightViews[getMirroredIndex], 1.15f, 1f, 200);
        } catch (Exception ee) {
        }
    }

    /**
     * Layout views to screen (use layoutSingleWide, layoutTriple, layoutPair)
     */
    private void layoutItems() {
        // Groups start at pageLayout.startX, and each layout method returns the x where the next
        // group begins.
        int x = pageLayout.startX;
        int index_count = 0;
        ItemInfo[] infos = items.itemInfos;
        // Each group takes the layoutType of its first item and consumes 1, 2 or 3 flat items, so
        // groups can cross rows: a type 2 row with 3 items gives one pair, then its third item
        // pairs with the first item of the next row.
        while (index_count < infos.length) {
            switch ((int) infos[index_count].layoutType) {
                case 1:
                    x = layoutSingleWide(index_count, x);
                    index_count += 1;
                    break;
                case 2:
                    x = layoutPairSmall(index_count, x);
                    index_count += 2;
                    break;
                case 3:
                    x = layoutTripleLeft(index_count, x);
                    index_count += 3;
                    break;
                case 4:
                    x = layoutTripleRight(index_count, x);
                    index_count += 3;
                    break;
                case 5:
                    x = layoutPairTall(index_count, x);
                    index_count += 2;
                    break;
                default:
                    x = layoutSingleWide(index_count, x);
                    index_count += 1;
                    break;
            }
        }

        // Set frame size to get correct scroll;
        int w = x + pageLayout.endX;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        pageLayout.frame.setLayoutParams(params);

        // Add listeners
        for (int i = 0; i < items.count; ++i) {
            items.viewHolders[i].imageView.setFocusable(true);
            items.viewHolders[i].imageView.setOnKeyListener(new KeyHandler(i));
            items.viewHolders[i].imageView.setOnClickListener(new ClickHandler(i));
            items.viewHolders[i].imageView.setOnFocusChangeListener(new FocusHandler(i));
        }
    }

    /**
     * Layout a single wide item
     */
    private int layoutSingleWide(int index, int x) {
        // An index past the end returns x unchanged, so no width is added.
        if (index < 0 || index >= items.count)
            return x;  // End of items

        SimpleDraweeView iv;
        iv = new SimpleDraweeView(context);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(wideItemWidth, wideItemHeight);
        tvParams.setMargins(x, pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, wideItemWidth, wideItemHeight, iv);

        items.viewHolders[index].imageView = iv;
        items.viewHolders[index].loaded = true;
        items.viewHolders[index].startX = x;
        items.viewHolders[index].endX = wideItemWidth + x;
        // Example: x 60, wideItemWidth 400 and spacingX 20 give bounds 60 to 460 and a return
        // value of 480.
        x = x + wideItemWidth + pageLayout.spacingX;
        return x;
    }

    /**
     * Layout pair tall
     */
    private int layoutPairTall(int index, int x) {
        // Places two tall tiles in one column: the first at startY, the second directly below it.
        if (index < 0 || index >= items.count)
            return x;  // End of items

        SimpleDraweeView iv;
        iv = new SimpleDraweeView(context);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(tallItemWidth, itemHeight);
        tvParams.setMargins(x, pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, tallItemWidth, itemHeight, iv);
        // The upper tile is never marked loaded and gets no bounds, so getItemHolder returns null
        // for it and requestFocusAt considers only the lower tile.
        items.viewHolders[index].imageView = iv;

        ++index;
        // If the upper tile was the last item, x advances by the tile width without a trailing
        // spacingX.
        if (index < 0 || index >= items.count) {
            x = x + tallItemWidth;
            return x;
        }

        iv = new SimpleDraweeView(context);
        tvParams = new FrameLayout.LayoutParams(tallItemWidth, itemHeight);
        // The lower tile's top is startY + itemHeight + spacingY, one row below the upper tile.
        tvParams.setMargins(x, itemHeight + pageLayout.spacingY + pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);

        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, tallItemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;
        items.viewHolders[index].loaded = true;
        items.viewHolders[index].startX = x;
        items.viewHolders[index].endX = tallItemWidth + x;

        // The whole column advances x once, by one tall width plus spacing.
        x = x + tallItemWidth + pageLayout.spacingX;
        return x;
    }

    /**
     * Layout pair small
     */
    private int layoutPairSmall(int index, int x) {
        // Same stacking as layoutPairTall, but the tiles are itemWidth wide.
        if (index < 0 || index >= items.count)
            return x;

        SimpleDraweeView iv;
        iv = new SimpleDraweeView(context);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        tvParams.setMargins(x, pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, itemWidth, itemHeight, iv);
        // As in the tall pair, only the lower tile gets loaded and bounds.
        items.viewHolders[index].imageView = iv;

        ++index;
        if (index < 0 || index >= items.count) {
            x = x + itemWidth;
            return x;
        }

        iv = new SimpleDraweeView(context);
        tvParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        tvParams.setMargins(x, itemHeight + pageLayout.spacingY + pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, itemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;
        items.viewHolders[index].loaded = true;
        items.viewHolders[index].startX = x;
        items.viewHolders[index].endX = itemWidth + x;

        // Example: x 100, itemWidth 200 and spacingX 20 return 320.
        x = x + itemWidth + pageLayout.spacingX;
        return x;
    }

    /**
     * Layout triple left
     */
    private int layoutTripleLeft(int index, int x) {
        // Places two small tiles side by side on the top row and one tall tile below them,
        // starting at x.
        if (index < 0 || index >= items.count)
            return x;

        SimpleDraweeView iv;
        iv = new SimpleDraweeView(context);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        tvParams.setMargins(x, pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, itemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;

        ++index;
        if (index < 0 || index >= items.count) {
            x = x + itemWidth;
            return x;
        }

        iv = new SimpleDraweeView(context);
        tvParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        // The second top tile starts after the first plus spacing; for example x 100, itemWidth
        // 200 and spacingX 20 put it at 320.
        tvParams.setMargins(x + itemWidth + pageLayout.spacingX, pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, itemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;

        ++index;
        if (index < 0 || index >= items.count) {
            // With only two items left, x still advances by tallItemWidth, with no trailing
            // spacing.
            x = x + tallItemWidth;
            return x;
        }

        iv = new SimpleDraweeView(context);
        tvParams = new FrameLayout.LayoutParams(tallItemWidth, itemHeight);
        tvParams.setMargins(x, itemHeight + pageLayout.spacingY + pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, tallItemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;
        // Only the bottom tall tile is loaded, with bounds x to x + tallItemWidth, and it stands
        // for the whole group.
        items.viewHolders[index].loaded = true;
        items.viewHolders[index].startX = x;
        items.viewHolders[index].endX = tallItemWidth + x;

        // The group's width is taken as tallItemWidth, not as two small widths plus spacing.
        x = x + tallItemWidth + pageLayout.spacingX;
        return x;
    }

    /**
     * Layout triple right
     */
    private int layoutTripleRight(int index, int _x) {
        // Mirror of layoutTripleLeft: one tall tile on top and two small tiles side by side below
        // it.
        if (index < 0 || index >= items.count)
            return _x;

        SimpleDraweeView iv;
        iv = new SimpleDraweeView(context);
        // Keeps the group's left edge for the bounds of the third tile.
        final int startScreenX = _x;
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(tallItemWidth, itemHeight);
        tvParams.setMargins(_x, pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, tallItemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;

        ++index;
        if (index < 0 || index >= items.count) {
            _x = _x + tallItemWidth;
            return _x;
        }

        iv = new SimpleDraweeView(context);
        tvParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        tvParams.setMargins(_x, itemHeight + pageLayout.spacingY + pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, itemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;
        // Unlike the other groups, both lower tiles here get loaded and bounds.
        items.viewHolders[index].loaded = true;
        items.viewHolders[index].startX = _x;
        items.viewHolders[index].endX = itemWidth + _x;

        ++index;
        if (index < 0 || index >= items.count) {
            _x = _x + tallItemWidth;
            return _x;
        }

        iv = new SimpleDraweeView(context);
        tvParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        tvParams.setMargins(_x + itemWidth + pageLayout.spacingX, itemHeight + pageLayout.spacingY + pageLayout.startY, 0, 0);
        iv.setLayoutParams(tvParams);
        iv.setFocusable(true);
        pageLayout.frame.addView(iv);
        ImageLoader.loadResizedWithPlaceholder(context, items.itemInfos[index].imageUrl, R.drawable.ic_item_default, itemWidth, itemHeight, iv);
        items.viewHolders[index].imageView = iv;
        items.viewHolders[index].loaded = true;
        // Example: _x 100, itemWidth 200, spacingX 20 and tallItemWidth 420 give bounds 320 to
        // 520, and the call returns 540.
        items.viewHolders[index].startX = startScreenX + itemWidth + pageLayout.spacingX;
        items.viewHolders[index].endX = startScreenX + tallItemWidth;

        _x = _x + tallItemWidth + pageLayout.spacingX;

        return _x;
    }

    /**
     * Set key listener
     */
    public void setKeyListener(TVKeyListener listener) {
        keyListener = listener;
    }

    public ItemHolder getItemHolder(int i) {
        // Returns null both out of range and for tiles without bounds, such as the upper tile of a
        // pair.
        if (i >= items.count || i < 0 || !items.viewHolders[i].loaded)
            return null;
        else
            return items.viewHolders[i];
    }

    /**
     * The parameter offset hides the field of the same name.
     */
    public void requestFocusAt(int offset, int range) {
        focusEnabled = true;
        animateOnFocus = true;

        ItemHolder[] ivs = items.viewHolders;
        int i = 0;
        SimpleDraweeView target = null;
        for (i = 0; i < items.count; ++i) {
            if (!ivs[i].loaded)
                continue;
            // Picks the first loaded tile with endX - offset >= (range - offset) / 2; for example
            // offset 0 and range 1920 need endX >= 960, while offset 200 needs endX - 200 >= 860,
            // that is endX >= 1060.
            if (ivs[i].endX - offset >= (range - offset) / 2) {
                target = ivs[i].imageView;
                break;
            }
        }
        // When no tile qualifies, i equals count after the loop and the first tile gets focus,
        // whether or not it is loaded.
        if (i >= items.count)
            target = ivs[0].imageView;
        // Showing the overlay comes before requestFocus; the focus gain then runs highlightItem
        // because animateOnFocus is true again.
        highlightViews[highlightIndex].setVisibility(View.VISIBLE);
        target.requestFocus();
    }

    public void hideHighlight() {
        focusEnabled = false;
        // Hides only the overlay at highlightIndex.
        highlightViews[highlightIndex].setVisibility(View.INVISIBLE);
    }

    // UI handling classes
    class KeyHandler implements View.OnKeyListener {
        int position = 0;

        public KeyHandler(int _index) {
            position = _index;
        }

        @Override
        public boolean onKey(View v, int key, KeyEvent event) {
            // While the guide is shown, any key event, down or up, only removes guideView from the
            // scroller frame and is consumed. context must be a ClsZbd_Main2Activity for these
            // casts.
            if(((ClsZbd_Main2Activity)context).guideShown && ((ClsZbd_Main2Activity)context).guideView!=null)
            {
                ((ClsZbd_Main2Activity)context).guideShown = false;
                ((ClsZbd_Main2Activity)context).getScrollerFrame().removeView(((ClsZbd_Main2Activity)context).guideView);
                return true;
            }
            else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // When KeyGate refuses, the event is still consumed, so the default focus
                    // search does not move focus either.
                    if (KeyGate.isAllowed())
                        return keyListener.onKeyDown(position);
                    else
                        return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_UP) {
                    if (KeyGate.isAllowed()) {
                        return keyListener.onKeyUp(position);
                    } else
                        return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (KeyGate.isAllowed())
                        return keyListener.onKeyRight(position);
                    else
                        return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (KeyGate.isAllowed())
                        return keyListener.onKeyLeft(position);
                    else
                        return true;
                }
            }
            // Other keys, and all key-up events, fall through to the view's default handling.
            return false;
        }
    }

    class ClickHandler implements View.OnClickListener {
        int position = 0;

        public ClickHandler(int _index) {
            position = _index;
        }

        @Override
        public void onClick(View v) {
            Log.e("111111","onClick");
            if (position >= 0 && position < items.count) {
                // The mirrored overlay is the one highlightItem last showed, normally over this
                // focused tile.
                highlightViews[highlightIndex == 1 ? 0 : 1].playClickEffect(0);
                // The listener receives the item object, not the position.
                keyListener.onKeyOk(items.itemInfos[position].itemObject);
            }
        }
    }

    class FocusHandler implements View.OnFocusChangeListener {
        int position = 0;

        public FocusHandler(int _index) {
            position = _index;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // When animateOnFocus is false, focus moves without scaling or an overlay.
                if (animateOnFocus) {
                    highlightItem(v, position);
                }
            } else {
                unhighlightItem(v);
            }
        }
    }


    /**
     * animate scale
     * */
    public void animateScale(final View view, float start, float end, int time) {
        // Animates a plain float from start to end; the value itself drives the scale.
        ValueAnimator animation = ValueAnimator.ofFloat(new float[]{start, end});

        animation.setDuration( time);

        animation.start();
        // Each frame applies the current value to both axes, so the view scales evenly around its
        // pivot.
        animation.addUpdateListener( new ValueAnimator.AnimatorUpdateListener(){
            @Override
            @TargetApi(11)
            public void onAnimationUpdate(ValueAnimator animator){
                // getAnimatedValue returns an Object, so the value is converted through its string
                // form.
                float value = Float.parseFloat(animator.getAnimatedValue().toString());
                    view.setScaleX(value);
                    view.setScaleY(value);
            }
        });
    }

    /**
     * Needs a prior attach because it reads pageLayout; items and its holders are left as they
     * are, still referencing the removed tiles.
     */
    public void clearViews(){
        // The highlight views live in the frame's parent, so they are removed from there.
        pageLayout.frame.removeAllViews();
        // Skipped when no overlays exist, so calling this before attach does not fail here.
        if (highlightViews != null) {
            for (FocusIndicator view : highlightViews) {
                ((FrameLayout) view.getParent()).removeView(view);
            }
        }
    }
}
