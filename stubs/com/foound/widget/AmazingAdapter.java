// Stand-in for the adapter base of the android-amazing-listview library (com.foound.widget), which
// no registry serves: a sectioned adapter whose rows carry their section header and which asks for
// the next page when its last row is shown. Written from the app's callers.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
    /** The last page loaded; the next request asks for page + 1. */
    private int page;
    private boolean mayHaveMorePages;
    private boolean loadingPage;
    private boolean loadingViewShown;
    /** The list showing this adapter, told when its loading view should show or hide. */
    AmazingListView listView;

    /** The row view for a position, without its section header. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Binds the header part of a row; displaySectionHeader is true on a section's first row. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** Binds the pinned header of the list for the row at the top of the list. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /** Called once when the last row is shown while more pages may follow. */
    protected void onNextPageRequested(int page) {
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        bindSectionHeader(view, position, section >= 0 && getPositionForSection(section) == position);
        if (mayHaveMorePages && !loadingPage && position == getCount() - 1) {
            loadingPage = true;
            // Subclasses get no page loading unless they override onNextPageRequested, since its
            // body is empty in this stub, while in the library it is abstract and every subclass
            // must supply it.
            onNextPageRequested(page + 1);
        }
        return view;
    }

    public void notifyMayHaveMorePages() {
        mayHaveMorePages = true;
        loadingPage = false;
        updateLoadingView();
    }

    public void notifyNoMorePages() {
        mayHaveMorePages = false;
        loadingPage = false;
        updateLoadingView();
    }

    /** True from a next-page request until the page count or the data is set again. */
    protected boolean isLoadingPage() {
        return loadingPage;
    }

    protected void setLoadingPage(boolean loadingPage) {
        this.loadingPage = loadingPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void nextPage() {
        page++;
    }

    /** Shows or hides the list's loading view apart from the load-more state. */
    protected void setLoadingViewShown(boolean shown) {
        loadingViewShown = shown;
        updateLoadingView();
    }

    private void updateLoadingView() {
        if (listView != null) {
            listView.updateLoadingView();
        }
    }

    /** The list shows its loading view while a page is loading or more pages may follow. */
    public boolean isLoadingViewShown() {
        return loadingViewShown || mayHaveMorePages;
    }
}
