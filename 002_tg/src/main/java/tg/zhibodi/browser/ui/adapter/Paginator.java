package tg.zhibodi.browser.ui.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into fixed-size pages. Only the list constructor sets count, so a
 * default-constructed instance has zero pages.
 */
public class Paginator<A> {

    public int count = 0;

    /** (full, unpaged) list of items */
    public List<A> items = new ArrayList<>();

    /** Number of items per page */
    private int pageSize = 0;

    /** Number of pages */
    private int pageCount = 0;

    public Paginator() {
    }

    /**
     * Construct a <code>Paginator</code> from a given <code>List</code> of items.
     */
    public Paginator(List<A> items) {
        this.items = items;
        this.count = items.size();
    }

    /**
     * Paginate the full data-set.
     */
    public int computePageCount(int forPageSize) {

        this.pageSize = forPageSize;
        // For example, 23 items with a page size of 10 give 3 pages.
        this.pageCount = (int)(Math.ceil(this.count * 1.0f / forPageSize));
        return this.pageCount;
    }

    /**
     * @return A single page of items from the full result set.
     */
    public List<A> getPage(int page) {

        List<A> pageList = new ArrayList<>();

        // computePageCount must run first, because pageSize starts at 0.
        int start = page * pageSize;
        int end = start + pageSize;
        // The last page ends at count. With 23 items, page 2 covers indexes 20 to 22.
        if (page == this.pageCount - 1) {
            end = this.count;
        }

        for (int i = start; i < end; i++) {
            pageList.add(this.items.get(i));
        }
        return pageList;
    }
}
