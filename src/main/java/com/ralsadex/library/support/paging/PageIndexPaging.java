/*
 * Keeps a single page number, starting at 1, which getNextPage reports as text. processData adds
 * one after each loaded page, and setPage can jump to a given number.
 */
package com.ralsadex.library.support.paging;

import java.io.Serializable;

/**
 * Paging by page number: the first page is "1", and each loaded page moves the index on by one.
 */
public class PageIndexPaging<T extends Serializable, Ts extends Serializable> implements IPaging<T, Ts> {

    private static final long serialVersionUID = 1L;

    private int pageIndex = 1;

    @Override
    public String getNextPage() {
        return String.valueOf(pageIndex);
    }

    @Override
    public String getPreviousPage() {
        // On page 1 there is no previous page, so null; on page 3 this gives "2".
        return pageIndex > 1 ? String.valueOf(pageIndex - 1) : null;
    }

    @Override
    public boolean canUpdate() {
        return true;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public IPaging<T, Ts> newInstance() {
        // A new instance starts again at page 1.
        return new PageIndexPaging<T, Ts>();
    }

    @Override
    public void setPage(String next, String previous) {
        if (next != null) {
            // Only next is read; previous is ignored, and a non-numeric next throws
            // NumberFormatException.
            pageIndex = Integer.parseInt(next);
        }
    }

    @Override
    public void processData(Ts data, T forward, T backward) {
        pageIndex++;
    }
}
