package com.garrovik.ui;

/**
 * Paging callback for a load starting and for a page change with its size.
 */
public interface PagingListener {
    public void onLoadStarted();
    public void onPageChanged(int page, int thereforePageSize);
}
