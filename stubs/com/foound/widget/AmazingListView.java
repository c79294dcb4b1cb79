// Stand-in for the list view of the android-amazing-listview library (com.foound.widget), which no
// registry serves: a ListView that pins the header of the top row's section above its rows (pushed
// up by the next section's first row) and shows a loading view at its end while its AmazingAdapter
// is loading or may have more pages. Written from the app's callers.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView implements AbsListView.OnScrollListener {
    private View pinnedHeader;
    private boolean pinnedHeaderShown;
    private View loadingView;
    private FrameLayout loadingFooter;
    private AmazingAdapter adapter;
    private OnScrollListener scrollListener;

    public AmazingListView(Context context) {
        this(context, null);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (view != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setLoadingView(View view) {
        loadingView = view;
        if (loadingFooter == null) {
            loadingFooter = new FrameLayout(getContext());
        }
        loadingFooter.removeAllViews();
        if (view != null) {
            loadingFooter.addView(view);
        }
        updateLoadingView();
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.listView = null;
        }
        adapter = newAdapter instanceof AmazingAdapter ? (AmazingAdapter) newAdapter : null;
        if (adapter != null) {
            adapter.listView = this;
        }
        if (loadingFooter != null && getFooterViewsCount() == 0) {
            addFooterView(loadingFooter, null, false);
        }
        super.setAdapter(newAdapter);
        updateLoadingView();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    void updateLoadingView() {
        if (loadingView != null) {
            boolean shown = adapter != null && adapter.isLoadingViewShown();
            loadingView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configurePinnedHeader();
    }

    /** Binds the pinned header to the section of the top row and places it. */
    private void configurePinnedHeader() {
        pinnedHeaderShown = false;
        if (pinnedHeader == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        Object[] sections = adapter.getSections();
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (sections == null || sections.length == 0 || position < 0 || position >= adapter.getCount()) {
            return;
        }
        adapter.configurePinnedHeader(pinnedHeader, position, 255);
        int height = pinnedHeader.getMeasuredHeight();
        int top = 0;
        int section = adapter.getSectionForPosition(position);
        View first = getChildAt(0);
        if (first != null && adapter.getPositionForSection(section + 1) == position + 1 && first.getBottom() < height) {
            top = first.getBottom() - height;
        }
        pinnedHeader.layout(0, top, getWidth(), top + height);
        pinnedHeaderShown = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderShown) {
            int saved = canvas.save();
            canvas.translate(pinnedHeader.getLeft(), pinnedHeader.getTop());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configurePinnedHeader();
        invalidate();
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
