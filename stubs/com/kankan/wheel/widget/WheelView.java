// Stand-in for the android-wheel picker view (com.kankan.wheel.widget.WheelView), which no registry serves.
package com.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.kankan.wheel.widget.a.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item in the middle between two lines, its neighbours above and
 * below. Dragging or flinging turns it; each change of the current item is told to the changing
 * listeners. A cyclic wheel goes round from its last item to its first.
 */
public class WheelView extends View {
    /**
     * Fixed at five rows; the library's WheelView lets setVisibleItems change this and also offers
     * scrolling and clicking listeners.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_MS = 200;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** How far the items stand below their rest place, in pixels. */
    private float scrollOffset;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private int lastScrollerY;
    private boolean justifying;
    private final List<View> itemViews = new ArrayList<View>();
    private final Paint centerPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        centerPaint.setColor(Color.rgb(120, 120, 120));
        centerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.rgb(244, 244, 244));
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.viewAdapter = adapter;
        itemViews.clear();
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index current. A cyclic wheel takes any index round its items; otherwise
     * an index outside them changes nothing.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** The item's view, measured to the wheel's width; slot is where it stands among the drawn rows. */
    private View itemView(int index, int slot, int width) {
        while (itemViews.size() <= slot) {
            itemViews.add(null);
        }
        View view = viewAdapter.getItem(index, itemViews.get(slot), null);
        itemViews.set(slot, view);
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    private int getItemHeight() {
        if (getItemsCount() == 0) {
            return 0;
        }
        View view = itemView(currentItem, 0, Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()));
        return view == null ? 0 : view.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            View view = itemView(i, 0, 0);
            if (view != null) {
                width = Math.max(width, view.getMeasuredWidth());
                height = Math.max(height, view.getMeasuredHeight());
            }
        }
        setMeasuredDimension(
                resolveSize(Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerTop = (getHeight() - itemHeight) / 2f;
        int count = getItemsCount();
        int reach = getHeight() / itemHeight / 2 + 2;
        for (int i = -reach; i <= reach; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = itemView(index, i + reach, width);
            if (view != null) {
                canvas.save();
                canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + scrollOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, centerPaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -1000000, 1000000);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the items down by dy pixels (up when negative), changing the current item for each
     * item height passed. A wheel that is not cyclic stops half an item past its ends.
     */
    private boolean scrollBy(float dy) {
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return false;
        }
        scrollOffset += dy;
        int steps = Math.round(scrollOffset / itemHeight);
        int target = currentItem - steps;
        boolean stopped = false;
        if (!cyclic) {
            int count = getItemsCount();
            if (target < 0) {
                target = 0;
                stopped = true;
            } else if (target >= count) {
                target = count - 1;
                stopped = true;
            }
        }
        int moved = currentItem - target;
        scrollOffset -= moved * itemHeight;
        if (stopped) {
            scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
        }
        setCurrentItem(target);
        invalidate();
        return !stopped;
    }

    /** Brings the current item back to rest in the middle. */
    private void justify() {
        if (Math.abs(scrollOffset) < 1) {
            scrollOffset = 0;
            invalidate();
            return;
        }
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -Math.round(scrollOffset), JUSTIFY_MS);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            boolean moving = scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            if (!moving) {
                scroller.forceFinished(true);
            }
        }
        if (scroller.isFinished()) {
            if (justifying) {
                justifying = false;
                scrollOffset = 0;
                invalidate();
            } else {
                justify();
            }
        } else {
            invalidate();
        }
    }
}
