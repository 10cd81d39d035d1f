/*
 * Backs a RecyclerView with one list in which bookmark rows and placeholder rows sit side by side.
 * The view type, the cell built and the binding all branch on uiType. bind and removeBookmark edit
 * the list in place and notify matching ranges, so the list passed in must be mutable, and it is
 * shared with the caller. updateBookmarks swaps in another list and redraws everything. Clicks and
 * delete requests reach the listener with the bookmark at the holder's current position, not the
 * position it was bound at.
 */
package tg.zhibodi.browser.ui.newactivity.bookmark.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.open.tv_widget.crypto.KeyUtils;

import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;

/**
 * The bookmark grid: each bookmark is a focusable cell followed by an empty placeholder cell
 * (uiType -1). OK opens a bookmark; MENU (or key 1) and a long press ask to delete it.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BOOKMARK = 0;
    private static final int TYPE_PLACEHOLDER = -1;

    public interface OnBookmarkActionListener {
        void onBookmarkClick(Bookmark bookmark);

        void onBookmarkDelete(Bookmark bookmark, int position);
    }

    private List<Bookmark> bookmarks;
    private OnBookmarkActionListener listener;

    public BookmarkAdapter(List<Bookmark> bookmarks, OnBookmarkActionListener listener) {
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    /**
     * A new bookmark goes first, as the list is newest first.
     */
    public void bind(Bookmark bookmark) {
        // Inserting at 0 and then at 1 puts the new bookmark first with its placeholder right
        // after it. For example, [A, -1] becomes [new, -1, A, -1], and reporting two rows inserted
        // at 0 keeps each pair together in the grid.
        bookmarks.add(0, bookmark);
        bookmarks.add(1, new Bookmark(null, null, null, -1));
        notifyItemRangeInserted(0, 2);
    }

    public void updateBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }

    /**
     * Removes the bookmark at this position and the placeholder after it.
     */
    public void removeBookmark(int position) {
        // The removal shifts the next row into the same index, so the placeholder is checked
        // there. For example, removing 2 from [A, -1, B, -1] leaves [A, -1, -1] and then [A, -1],
        // with count 2. If the removed row was last, or the next row is a bookmark, only one row
        // is reported.
        bookmarks.remove(position);
        int count = 1;
        if (position < bookmarks.size() && bookmarks.get(position).getUiType() == -1) {
            bookmarks.remove(position);
            count = 2;
        }
        notifyItemRangeRemoved(position, count);
    }

    @Override
    public int getItemViewType(int position) {
        // Any uiType other than -1 is drawn as a bookmark cell.
        return bookmarks.get(position).getUiType() == -1 ? TYPE_PLACEHOLDER : TYPE_BOOKMARK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both kinds of cell are 60 dp tall, converted to pixels for the screen density, so a
        // placeholder takes the same room as a bookmark.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                parent.getResources().getDisplayMetrics());
        if (viewType == TYPE_PLACEHOLDER) {
            View space = new View(parent.getContext());
            space.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new PlaceholderViewHolder(space);
        }
        TextView title = new TextView(parent.getContext());
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.DKGRAY);
        // Focusable so that a remote's D-pad can move onto the cell and OK can click it.
        title.setFocusable(true);
        title.setClickable(true);
        return new BookmarkViewHolder(title);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholders have nothing to bind.
        if (!(holder instanceof BookmarkViewHolder)) {
            return;
        }
        final BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
        Bookmark bookmark = bookmarks.get(position);
        // A bookmark without a name shows its address instead.
        bookmarkHolder.titleView.setText(bookmark.getName() != null ? bookmark.getName() : bookmark.getUrl());
        bookmarkHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because rows above may have been inserted or
                // removed since binding. NO_POSITION means the row is on its way out, and the
                // click is dropped.
                int pos = bookmarkHolder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onBookmarkClick(bookmarks.get(pos));
                }
            }
        });
        bookmarkHolder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                askDelete(bookmarkHolder);
                return true;
            }
        });
        bookmarkHolder.titleView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Both the key press and its release are consumed, so the key does nothing else,
                // but the delete is asked only once, on release.
                if (KeyUtils.isMenuOrDeleteKey(keyCode)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        askDelete(bookmarkHolder);
                    }
                    return true;
                }
                return false;
            }
        });
        bookmarkHolder.titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus shows only through the background colour: blue when focused, dark grey
                // otherwise.
                view.setBackgroundColor(hasFocus ? Color.rgb(0, 141, 255) : Color.DKGRAY);
            }
        });
    }

    /**
     * Passes the live position, so the listener can later hand that same index to removeBookmark.
     */
    private void askDelete(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            listener.onBookmarkDelete(bookmarks.get(pos), pos);
        }
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        BookmarkViewHolder(TextView v) {
            super(v);
            titleView = v;
        }
    }

    static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        PlaceholderViewHolder(View v) {
            super(v);
        }
    }
}
