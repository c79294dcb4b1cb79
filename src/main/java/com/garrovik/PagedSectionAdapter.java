/*
 * Adds paging to SectionedListAdapter. The base class asks for a page through onNextPageRequested,
 * which shows the loading view and calls loadPage. When the data is back, the caller must call
 * onPageLoaded, which moves the page counter on and hides the loading view. showLoadMore and
 * hideLoadMore tell the base class whether further pages exist, and reset returns all of this to
 * its starting state.
 */
package com.garrovik;

/**
 * A sectioned adapter whose items arrive a page at a time. The list's loading view shows while a
 * page loads and while more pages may follow; reaching the last row then loads the next page.
 */
public abstract class PagedSectionAdapter extends SectionedListAdapter {

    public PagedSectionAdapter(StravaListAdapter<?> owner) {
        super(owner);
    }

    /**
     * Requests the given page; its items come back to the owner. Lists that load in one go never
     * ask for more pages.
     */
    protected void loadPage(int page) {
    }

    /**
     * Sets the number of the last page loaded.
     */
    public void setPageIndex(int pageIndex) {
        setPage(pageIndex);
    }

    @Override
    protected void onNextPageRequested(int page) {
        // The loading view is shown before the request starts, so it is already visible while the
        // page is fetched.
        showLoading();
        loadPage(page);
    }

    /**
     * A requested page has arrived: the next request asks for the page after it.
     */
    public void onPageLoaded() {
        nextPage();
        hideLoading();
    }

    public void showLoading() {
        setLoadingViewShown(true);
    }

    public void hideLoading() {
        setLoadingViewShown(false);
    }

    public void showLoadMore() {
        notifyMayHaveMorePages();
    }

    public void hideLoadMore() {
        notifyNoMorePages();
    }

    /**
     * Back to no page loaded, nothing loading and no more pages.
     */
    public void reset() {
        setPage(0);
        setLoadingViewShown(false);
        notifyNoMorePages();
    }
}
