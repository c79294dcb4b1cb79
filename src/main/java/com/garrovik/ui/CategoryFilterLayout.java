/*
 * Lays out a six-stop range selector whose geometry is given in a fixed 721×203 reference space
 * and scaled to the backplate image's measured size. onMeasure measures the backplate, builds a
 * matrix from reference space onto it, and maps the button centres and label rectangle into view
 * pixels. onLayout then places the buttons, the highlight circles on the two selected boundaries,
 * and the bar and mountain views between them. All touches are intercepted: each move or release
 * snaps the nearer boundary to the closest button, and on release the listener gets the lower and
 * upper indexes if they changed. Indexes run 0 to 5 in filterButtons order.
 */
package com.garrovik.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.run.R;
import com.garrovik.util.AppLog;

public class CategoryFilterLayout extends ViewGroup {
    /**
     * Reference space for all the constants below; setScaleToSize maps it onto the backplate's
     * measured rectangle.
     */
    private static final RectF referenceBounds = new RectF(0.0F, 0.0F, 721.0F, 203.0F);
    private static final float[] referenceSize = {721.0F, 203.0F };
    /**
     * Six x,y pairs, one per button, 104 units apart except for a first gap of 105. After scaling,
     * buttonPositions holds button i at [2i] and [2i+1].
     */
    private static final float[] buttonCenters = {86.0F, 132.0F, 191.0F, 132.0F, 295.0F, 132.0F, 399.0F, 132.0F, 503.0F, 132.0F, 607.0F, 132.0F };
    private static final float[] mountainsAnchor = {0.0F, 83.0F };
    private static final float[] barAnchor = {0.0F, 183.0F };
    /**
     * Area for flatLabel in reference units; its scaled copy sets the label's width and bottom
     * edge.
     */
    private static final RectF labelRect = new RectF(45.0F, 4.0F, 158.0F, 81.0F);
    private ImageView backplateView;
    private CategoryFilterHighlight leftHighlight;
    private CategoryFilterHighlight rightHighlight;
    private ImageView backgroundView;
    private View centerMountains;
    private View centerBar;
    private TextView flatLabel;
    private Button[] filterButtons;
    /**
     * Reference-to-view transform, rebuilt on every measure; also used to scale the button and
     * highlight radii.
     */
    private Matrix matrix = new Matrix();
    private float[] buttonPositions = new float[12];
    private float[] mountainsPosition = new float[2];
    private float[] barPosition = new float[2];
    private float[] scaledSize = new float[2];
    private RectF scaledLabelRect = new RectF(labelRect);
    /**
     * The selected range is inclusive and stays 0 ≤ lower ≤ upper ≤ 5: setRange rejects other
     * pairs, and each single setter clamps against the other boundary.
     */
    private int lowerBoundary = 0;
    private int upperBoundary = 5;
    /**
     * Button nearest the previous event of the current gesture, or -1 after a release; lets
     * onTouchEvent tell which way a drag is moving.
     */
    private int touchIndex = -1;
    private final String logTag = "CategoryFilter";
    /**
     * Gets onLoadStarted on touch down and onPageChanged(lower, upper) when a release follows a
     * change.
     */
    private PagingListener boundaryListener = null;
    /**
     * Set by every boundary change and cleared only by dispatchRangeChange, so several moves in
     * one drag produce a single notification.
     */
    private boolean rangeChanged = false;

    public CategoryFilterLayout(Context context) {
        super(context);
    }

    public CategoryFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryFilterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is cleared even when no listener is set, so a change is dropped rather than queued
     * if no listener is attached at release time.
     */
    private void dispatchRangeChange() {
        if ((this.rangeChanged) && (this.boundaryListener != null))
            this.boundaryListener.onPageChanged(this.lowerBoundary, this.upperBoundary);
        this.rangeChanged = false;
    }

    /**
     * Centres both circles on the lower and upper buttons using a 31-unit radius scaled through
     * the matrix. The bar runs from 4px inside the left circle's left edge to 4px inside the right
     * circle's right edge, from mid-height to 4px above the bottom. The mountains extend half a
     * button spacing beyond each boundary button, from y=4 to mid-height. Example at unit scale
     * with range 1..3: left circle x 160..222, bar x 164..426, mountains x 139..451. This also
     * runs via setRange from onFinishInflate before any measure, while positions are still zero;
     * onLayout redoes it.
     */
    private void layoutHighlights() {
        float[] highlightRadius = {31.0F, 31.0F };
        this.matrix.mapPoints(highlightRadius);
        this.leftHighlight.layout(
                Math.round(this.buttonPositions[(this.lowerBoundary * 2)] - highlightRadius[0]),
                Math.round(this.buttonPositions[(1 + this.lowerBoundary * 2)] - highlightRadius[1]),
                Math.round(this.buttonPositions[(this.lowerBoundary * 2)] + highlightRadius[0]),
                Math.round(this.buttonPositions[(1 + this.lowerBoundary * 2)] + highlightRadius[1]));
        this.rightHighlight.layout(
                Math.round(this.buttonPositions[(this.upperBoundary * 2)] - highlightRadius[0]),
                Math.round(this.buttonPositions[(1 + this.upperBoundary * 2)] - highlightRadius[1]),
                Math.round(this.buttonPositions[(this.upperBoundary * 2)] + highlightRadius[0]),
                Math.round(this.buttonPositions[(1 + this.upperBoundary * 2)] + highlightRadius[1]));
        this.centerBar.layout(Math.round(this.buttonPositions[(this.lowerBoundary * 2)] - highlightRadius[0] + 4), Math.round(this.scaledSize[1] / 2.0F), Math.round(-4.0F + (highlightRadius[0] + this.buttonPositions[(this.upperBoundary * 2)])),
                Math.round(-4.0F + this.scaledSize[1]));
        int i = Math.round(this.buttonPositions[2] - this.buttonPositions[0]);
        int j = i / 2;
        this.centerMountains.layout(Math.round(this.buttonPositions[(this.lowerBoundary * 2)] - j), 4, Math.round(j + this.buttonPositions[(this.upperBoundary * 2)]), Math.round(this.scaledSize[1] / 2.0F));
    }

    /**
     * Scans buttons left to right by x distance only and stops as soon as the distance grows,
     * which relies on the centres being sorted by x. Example at unit scale: touchX 250 gives
     * distances 164, 59, 45, 149, so it returns index 2 on reaching index 3. It returns -1 only if
     * no distance compares below the starting value.
     */
    private int nearestButtonIndex(float touchX) {
        float minDistance = 3.4028235E+38F;
        int nearest = -1;
        int index = 0;
        while (true) {
            if (index >= this.buttonPositions.length / 2)
                return nearest;
            float distance = Math.abs(touchX - this.buttonPositions[(index * 2)]);
            if (distance < minDistance) {
                minDistance = distance;
                nearest = index;
            } else if (nearest > -1) {
                return nearest;
            }
            index++;
        }
    }

    /**
     * Marks the buttons in the inclusive range as selected and repositions the highlights by
     * calling layout on them directly rather than requesting a layout pass.
     */
    private void refreshSelection() {
        for (int i = 0; i < this.filterButtons.length; i++) {
            Button button = this.filterButtons[i];
            button.setSelected(i >= this.lowerBoundary && i <= this.upperBoundary);
        }
        layoutHighlights();
    }

    /**
     * ScaleToFit.START keeps the 721:203 aspect ratio and aligns to the top-left, so a backplate
     * with a different ratio leaves unused space to the right or bottom. Example: a 1442×300
     * backplate gives scale min(2, about 1.478), so the first button centre maps to about (127,
     * 195).
     */
    private void setScaleToSize(RectF sizeRect) {
        this.matrix.setRectToRect(referenceBounds, sizeRect, Matrix.ScaleToFit.START);
        this.matrix.mapPoints(this.buttonPositions, buttonCenters);
        this.matrix.mapPoints(this.mountainsPosition, mountainsAnchor);
        this.matrix.mapPoints(this.barPosition, barAnchor);
        this.matrix.mapPoints(this.scaledSize, referenceSize);
        this.matrix.mapRect(this.scaledLabelRect, labelRect);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Array order sets each button's index for all range methods and, through onLayout, its
        // position: index i is drawn at the i-th centre.
        this.filterButtons = new Button[]{(Button) findViewById(R.id.filter_cat_flat), (Button)findViewById(R.id.filter_cat_four), (Button)findViewById(R.id.filter_cat_three), (Button)findViewById(R.id.filter_cat_two), (Button)findViewById(R.id.filter_cat_one), (Button)findViewById(R.id.filter_cat_hc)};
        this.backplateView = ((ImageView)findViewById(R.id.filter_backplate));
        this.backgroundView = ((ImageView)findViewById(R.id.filter_background));
        this.leftHighlight = ((CategoryFilterHighlight)findViewById(R.id.filter_highlight_left));
        this.centerMountains = findViewById(R.id.filter_highlight_center_mountains);
        this.centerBar = findViewById(R.id.filter_highlight_center_bar);
        this.rightHighlight = ((CategoryFilterHighlight)findViewById(R.id.filter_highlight_right));
        this.flatLabel = ((TextView)findViewById(R.id.filter_flat_label));
        // Starts with all six buttons selected.
        setRange(0, -1 + this.filterButtons.length);
    }

    /**
     * Ignores the passed bounds and places children from the scaled values computed in onMeasure,
     * so a measure must come first. Buttons are centred on their points, and the label is
     * bottom-aligned to the scaled label rectangle, 1px lower.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.backgroundView.layout(5, 5, this.backgroundView.getMeasuredWidth(), this.backgroundView.getMeasuredHeight());
        this.backplateView.layout(0, 0, this.backplateView.getMeasuredWidth(), this.backplateView.getMeasuredHeight());
        layoutHighlights();
        for (int i = 0; i < this.filterButtons.length; i++) {
            Button button = this.filterButtons[i];
            int buttonLeft = Math.round(this.buttonPositions[(i * 2)]) - button.getMeasuredWidth() / 2;
            int buttonTop = Math.round(this.buttonPositions[(1 + i * 2)]) - button.getMeasuredHeight() / 2;
            button.layout(buttonLeft, buttonTop, buttonLeft + button.getMeasuredWidth(), buttonTop + button.getMeasuredHeight());
        }
        this.flatLabel.layout(Math.round(this.scaledLabelRect.left), Math.round(this.scaledLabelRect.bottom) - this.flatLabel.getMeasuredHeight() + 1, Math.round(this.scaledLabelRect.right), Math.round(this.scaledLabelRect.bottom) + 1);
    }

    /**
     * The backplate is measured with the parent's specs first because its size drives all scaling;
     * every other child gets a size derived from it. 1073741824 is MeasureSpec.EXACTLY and
     * -2147483648 is AT_MOST. Buttons are squares built from a scaled 26-unit radius, for example
     * 52px at unit scale. The view reports the backplate's size resolved against the parent specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(this.backplateView, widthMeasureSpec, heightMeasureSpec);
        setScaleToSize(new RectF(0.0F, 0.0F, this.backplateView.getMeasuredWidth(), this.backplateView.getMeasuredHeight()));
        // The background is 3px smaller than the scaled reference size in each dimension.
        int backgroundWidthSpec = View.MeasureSpec.makeMeasureSpec((int)this.scaledSize[0] - 3, 1073741824);
        int backgroundHeightSpec = View.MeasureSpec.makeMeasureSpec((int)this.scaledSize[1] - 3, 1073741824);
        measureChild(this.backgroundView, backgroundWidthSpec, backgroundHeightSpec);
        float[] buttonRadius = {26.0F, 26.0F };
        this.matrix.mapPoints(buttonRadius);
        int buttonWidthSpec = View.MeasureSpec.makeMeasureSpec((int)Math.round(buttonRadius[0] * 2.0D), 1073741824);
        int buttonHeightSpec = View.MeasureSpec.makeMeasureSpec((int)Math.round(buttonRadius[1] * 2.0D), 1073741824);
        Button[] buttons = this.filterButtons;
        int count = buttons.length;
        for (int index = 0; ; index++) {
            if (index >= count) {
                int labelWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.round(this.scaledLabelRect.right - this.scaledLabelRect.left), 1073741824);
                // The height is only an upper bound, so the label can be shorter than its
                // rectangle; onLayout aligns its bottom.
                int labelHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.round(this.scaledLabelRect.bottom - this.scaledLabelRect.top), -2147483648);
                measureChild(this.flatLabel, labelWidthSpec, labelHeightSpec);
                int width = resolveSize(this.backplateView.getMeasuredWidth(), widthMeasureSpec);
                int height = resolveSize(this.backplateView.getMeasuredHeight(), heightMeasureSpec);
                setMeasuredDimension(width, height);
                return;
            }
            Button button = buttons[index];
            measureChild(button, buttonWidthSpec, buttonHeightSpec);
        }
    }

    /**
     * Takes every touch from the children, so the buttons never get their own clicks; selection is
     * driven only by onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Move and up events pick the nearest button and give it to whichever boundary is nearer the
     * touch x. Before that, if a drag arrives from the left at the current upper boundary, the
     * lower boundary is pulled up onto it, and the mirror case pulls the upper boundary down. This
     * collapses the range to one button, so the drag can carry on past it. Down only records
     * touchIndex and notifies the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLog.verbose("motionevent", event.toString() + ", history size = " + event.getHistorySize());
        int touchedIndex = nearestButtonIndex(event.getX());
        if ((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_UP)) {
            if (this.touchIndex > -1) {
                if ((this.upperBoundary == touchedIndex) && (this.touchIndex < this.upperBoundary))
                    setLowerBoundary(this.upperBoundary);
                else if ((this.lowerBoundary == touchedIndex) & (this.touchIndex > this.lowerBoundary))
                    setUpperBoundary(this.lowerBoundary);
            }
            // Example at unit scale with range 1..3: x 280 picks index 2, and it lies 89 from
            // button 1 and 119 from button 3, so the lower boundary becomes 2 and the range
            // becomes 2..3.
            if (closestBoundaryEdge(event.getX()) == 0)
                setLowerBoundary(touchedIndex);
            else
                setUpperBoundary(touchedIndex);
        }
        // Any other action, such as a cancel, changes nothing and leaves rangeChanged set, so that
        // change is reported on the next release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dispatchRangeChange();
            this.touchIndex = -1;
        } else {
            this.touchIndex = touchedIndex;
        }

        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (this.boundaryListener != null))
            this.boundaryListener.onLoadStarted();
        return true;
    }

    public void setBoundaryChangeListener(PagingListener listener) {
        this.boundaryListener = listener;
    }

    /**
     * Throws IllegalArgumentException for a reversed or out-of-range pair. It always flags a
     * change, even for the same values, but does not notify; the listener hears only on the next
     * touch release.
     */
    public void setRange(int lower, int upper) {
        com.google.common.base.Preconditions.checkArgument(lower <= upper);
        com.google.common.base.Preconditions.checkArgument((lower >= 0) && (lower <= 5));
        com.google.common.base.Preconditions.checkArgument((upper >= 0) && (upper <= 5));
        this.lowerBoundary = lower;
        this.upperBoundary = upper;
        this.rangeChanged = true;
        refreshSelection();
    }

    /**
     * Clamps to at least the lower boundary instead of rejecting, so a value below it collapses
     * the range. Example: with lower 3, setUpperBoundary(1) stores 3. Only values outside 0..5
     * throw. It flags and redraws only when the stored value actually changes.
     */
    public void setUpperBoundary(int upper) {
        AppLog.verbose("CategoryFilter", "setting upper boundary, new = " + upper + ", old = " + this.upperBoundary);
        com.google.common.base.Preconditions.checkArgument((upper >= 0) && (upper <= 5));
        int validBound = Math.max(this.lowerBoundary, upper);
        if (this.upperBoundary != validBound) {
            this.upperBoundary = validBound;
            this.rangeChanged = true;
            refreshSelection();
        }
    }

    /**
     * Mirror of setUpperBoundary that clamps to at most the upper boundary. Example: with upper 2,
     * setLowerBoundary(4) stores 2.
     */
    public void setLowerBoundary(int lower) {
        AppLog.verbose("CategoryFilter", "setting lower boundary, new = " + lower + ", old = " + this.lowerBoundary);
        com.google.common.base.Preconditions.checkArgument((lower >= 0) && (lower <= 5));
        int validBound = Math.min(this.upperBoundary, lower);
        if (this.lowerBoundary != validBound) {
            this.lowerBoundary = validBound;
            this.rangeChanged = true;
            refreshSelection();
        }
    }

    /**
     * Returns a new two-element array {lower, upper} on each call, so writing to it does not
     * change the range.
     */
    public int[] getRange() {
        return new int[]{this.lowerBoundary, this.upperBoundary};
    }

    // 0 when the touch belongs to the lower boundary, 1 when it belongs to the upper one
    private int closestBoundaryEdge(float touchX) {
        int edge;
        // With a one-button range, distance cannot decide, so the side does: a touch right of the
        // button moves the upper boundary, and one at or left of it moves the lower.
        if (this.lowerBoundary == this.upperBoundary) {
            edge = touchX > this.buttonPositions[(this.upperBoundary * 2)] ? 1 : 0;
        } else {
            float lowerDistance = Math.abs(touchX - this.buttonPositions[(this.lowerBoundary * 2)]);
            // Strict less-than, so a touch exactly midway goes to the lower boundary.
            boolean nearerUpper = Math.abs(touchX - this.buttonPositions[(this.upperBoundary * 2)]) < lowerDistance;
            edge = 0;
            if (nearerUpper)
                edge = 1;
        }
        return edge;
    }
}
