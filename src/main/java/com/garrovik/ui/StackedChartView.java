package com.garrovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.garrovik.run.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the line charts of several series stacked in rows over a shared domain, with a draggable slider.
 */
public class StackedChartView extends View implements View.OnClickListener, View.OnTouchListener {

    private static int[] INACTIVE_STATE_SET = {-android.R.attr.state_active};
    private static int[] ACTIVE_STATE_SET = {android.R.attr.state_active};
    private static int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    private final int sliderPadding;

    // Colors
    private static final int BACKGROUND_COLOR = Color.rgb(242, 237, 234);

    // View component boundaries
    private Rect topBounds;
    private Rect leftBounds;
    private Rect bottomBounds;
    private Rect rightBounds;
    private Rect plotBounds;

    private Rect sliderBounds;
    private Rect sliderTouchBounds;
    private boolean isDragging = false;
    private float dragOffset = 0;

    // Series
    private List<ChartItem> series = Lists.newArrayList();
    private List<Rect> seriesBounds = Lists.newArrayList();

    // Drawing items
    private Paint whitePaint; // used for full whites
    private Paint linePaint; // all lines use a gray stroke
    private Paint highlightPaint;
    private Paint gridPaint; // dividers between series rows
    private Paint fillPaint; // background of the bottom axis
    private Paint shadowPaint; // for background on axes boxes
    private Paint lightTextPaint;
    private Paint darkTextPaint;

    private Drawable sliderDrawable;
    private Drawable sliderBarDrawable;

    private boolean needsRedraw = true;

    // Cache
    private Bitmap cachedBitmap;

    // State
    private List<Double> domainValues;
    private String domainLabel = "";
    private double[] domainFractions;

    private Pair<Integer, Integer> sliderRange;
    private Pair<Integer, Integer> sliderInset; // offsets of the slider edges from its center

    private int sliderPosition;
    private int selectedIndex; // domain index nearest to the slider

    private List<Rect> segmentBounds;
    private float touchX, touchY;

    /**
     * sliderPadding is assigned after init(), which is fine only while init() and the paint setup
     * never read it.
     */
    public StackedChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        sliderPadding = ((int) dpToPx(8));
    }

    public StackedChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackedChartView(Context context) {
        super(context);
        init();
        sliderPadding = ((int) dpToPx(8));
    }

    /**
     * touchX/touchY come from the last ACTION_UP seen in onTouch. Segment i lines up with series i
     * because computeSegmentBounds builds one cell per series, in order.
     */
    @Override
    public void onClick(View view) {
        if (topBounds.contains((int) touchX, (int) touchY)) {
            for (int i = 0; i < segmentBounds.size(); i++) {
                if (segmentBounds.get(i).contains((int) touchX, (int) touchY)) {
                    ChartItem series = this.series.get(i);
                    // Only series with data react to a tap on their selector.
                    if (series.hasData()) {
                        series.setSelected(!series.isSelected());
                        invalidateChart();
                    }
                }
            }
        }
    }

    private void invalidateChart() {
        needsRedraw = true;
        postInvalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // A press counts as a drag only if it lands inside the padded slider touch area, not just
        // the drawn slider.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isDragging = sliderTouchBounds.contains((int) ev.getX(), (int) ev.getY());
            if (isDragging) {
                // Keeps the finger's offset from the slider centre, so the slider does not jump to
                // centre under the finger on the first move.
                dragOffset = ev.getX() - sliderBounds.centerX();
                // Stops a scrolling parent from taking over the gesture while the slider is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Consuming the down event keeps this gesture from also being handled as a click.
                return true;
            }
        } else if (isDragging && (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP)) {
            // write this as taking the min of the X value after the offset is applied and the right extent, so that we clamp
            // the left boundary to the max of the left and the clamped right boundary
            setSliderPosition(Math.min(Math.max(Math.round(ev.getX() - dragOffset), sliderRange.first),
                    sliderRange.second));
            updateSliderBounds();
            invalidate();
            // we're still dragging until the user's finger has been lifted
            isDragging = ev.getAction() == MotionEvent.ACTION_MOVE;
            return true;
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The listener sees ACTION_UP before the view dispatches the click, so onClick reads
            // these coordinates.
            touchX = ev.getX();
            touchY = ev.getY();
        }
        // Returning false lets the view's own touch handling run, which is what fires onClick.
        return false;
    }

    /**
     * Initialize view rendering helpers and paints.
     */
    private void init() {
        initPaints();
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * Initialize paints.
     */
    private void initPaints() {
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        // A stroke width of 0 draws a one-pixel hairline at any scale.
        linePaint.setStrokeWidth(0);
        linePaint.setColor(Color.rgb(200, 200, 200));

        highlightPaint = new Paint(linePaint);
        highlightPaint.setColor(Color.WHITE);

        gridPaint = new Paint(linePaint);
        gridPaint.setStrokeWidth(dpToPx(1.5f));
        gridPaint.setAntiAlias(true);
        // 136 of 255 is about 0.53.
        gridPaint.setAlpha(136); // 0.53f alpha value

        fillPaint = new Paint();
        fillPaint.setColor(BACKGROUND_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);

        shadowPaint = new Paint(fillPaint);
        shadowPaint.setShadowLayer(dpToPx(4), 0, 0, 0x88999999);

        darkTextPaint = new Paint();

        darkTextPaint.setColor(getContext().getResources().getColor(R.color.dark_text));
        // Make all text aa'd
        darkTextPaint.setAntiAlias(true);
        darkTextPaint.setTextAlign(Paint.Align.CENTER);
        darkTextPaint.setTextSize(dpToPx(12));

        // Copies the anti-aliasing and centre alignment set above.
        lightTextPaint = new Paint(darkTextPaint);
        lightTextPaint.setColor(getContext().getResources().getColor(R.color.light_text));
        lightTextPaint.setTextSize(dpToPx(10));
        lightTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Sets the domain of the chart. This must be set before any series can be added.
     *
     * @param domain Reference values, usually time or distance
     */
    public synchronized void setDomain(List<Double> domain) {
        // Existing series were checked against the old domain size, so they are dropped.
        if (!series.isEmpty()) {
            Log.d("StackedChartView", "domain set after series have been added, clearing series list");
            clearSeries();
        }

        domainValues = com.google.common.collect.ImmutableList.copyOf(domain);
        domainFractions = new double[domainValues.size()];
        // calculate domain fractions
        final double domainStart = domainValues.get(0);
        final double domainLength = domainValues.get(domainValues.size() - 1) - domainStart;
        // Maps each value to 0..1 across the plot. Example: values [10, 20, 40] give start 10,
        // length 30 and fractions 0, 0.333, 1.
        for (int k = 0; k < domainFractions.length; k++) {
            domainFractions[k] = (domainValues.get(k) - domainStart) / domainLength;
        }
        // Recomputes selectedIndex against the new fractions without moving the slider.
        setSliderPosition(sliderPosition);
        invalidateChart();
    }

    /**
     * Sets the domain label, that is the label describing the units displayed on the horizontal
     * axis.
     */
    public void setDomainLabel(String label) {
        domainLabel = label;
        postInvalidate();
    }

    /**
     * Adds a series to the chart.
     *
     * @param series a {@link ChartItem}
     * @throws IllegalStateException if setDomain(List<Double>) has not yet been called
     * @throws IllegalArgumentException if the series does not have the same size as the domain
     */
    public synchronized void addSeries(ChartItem series) {
        Preconditions.checkState(domainValues != null, "Can not add series when no domain is set.");
        // The size check applies only to series with data. Other series may have a different
        // count.
        Preconditions.checkArgument(series.hasData() == false || series.getCount() == domainValues.size(),
                "Attempt to add an available (chartable) series of incompatible size. " + "Size: " + series.getCount() + ", expected: "
                        + domainValues.size());
        this.series.add(series);
        invalidateChart();
    }

    /**
     * Clear all previously added data series.
     */
    public synchronized void clearSeries() {
        series.clear();
        // seriesBounds is rebuilt on the next cached draw.
        seriesBounds.clear();
        invalidateChart();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes of the boxes around the plot area
        int leftPadding = (int) dpToPx(44);
        int rightPadding = (int) dpToPx(10);
        int topPadding = (int) dpToPx(35);
        int bottomPadding = (int) dpToPx(35);

        // The height must at least fit the top and bottom bands.
        int minHeight = Math.max(getSuggestedMinimumHeight(), topPadding + bottomPadding);
        int minWidth = Math.max(Math.max(getSuggestedMinimumWidth(), leftPadding + rightPadding),
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec));

        // Height follows width at a 5:6 ratio, resolved against the parent's spec. Example: width
        // 600 asks for height 500.
        int spec_height = Math.max(minHeight, resolveSize((int) (minWidth * 0.8333333F),
                heightMeasureSpec));
        int spec_width = minWidth;

        setMeasuredDimension(spec_width, spec_height);

        // Fixed bands: 35dp top and bottom, 44dp left, 10dp right. The plot area is what remains
        // between them.
        this.topBounds = new Rect(0, 0, spec_width - 1, topPadding);
        this.bottomBounds = new Rect(0, spec_height - bottomPadding, spec_width - 1, spec_height - 1);

        this.leftBounds = new Rect(0, this.topBounds.bottom, leftPadding, this.bottomBounds.top);
        this.rightBounds = new Rect(spec_width - rightPadding, this.leftBounds.top, spec_width - 1, leftBounds.bottom);

        this.plotBounds = new Rect(this.leftBounds.right, this.topBounds.bottom, this.rightBounds.left,
                this.bottomBounds.top);

        // Must run after setMeasuredDimension, because ensureBitmap sizes the cache from the
        // measured size.
        ensureBitmap();
        sliderDrawable = getResources().getDrawable(R.drawable.segment_slider);
        sliderBarDrawable = getResources().getDrawable(R.drawable.segment_detail_slider_bar);
        sliderRange = Pair.create(plotBounds.left, plotBounds.right);
        // Clearing sliderBounds makes updateSliderBounds rebuild it vertically for the new bottom
        // band. Every measure also moves the slider back to the plot's left edge.
        sliderBounds = null;
        setSliderPosition(sliderRange.first);
        updateSliderBounds();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // we'll maintain this list of selected series once so that all draw contexts have access to it
        List<ChartItem> selectedSeries = getSelectedSeriesList();
        // The cached layer goes first so the slider and row labels draw on top of it.
        drawCachedChart(canvas, selectedSeries);
        drawContent(canvas, selectedSeries);
    }

    private void drawContent(Canvas canvas, List<ChartItem> seriesList) {
        drawRowLabels(canvas, seriesList);
        drawSlider(canvas, seriesList);
    }

    /**
     * Draws the (cached) parts of the chart which generally don't change; this includes series,
     * colors, the domain label, and axes.
     */
    private void drawCachedChart(Canvas canvas, List<ChartItem> seriesList) {
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            ensureBitmap();
        }

        // Series, axes and selectors are redrawn into the bitmap only after invalidateChart or a
        // new bitmap. Moving the slider alone reuses the cache.
        if (needsRedraw) {
            // The erase is needed because the bitmap is reused and the redraw must not keep old
            // content.
            cachedBitmap.eraseColor(Color.TRANSPARENT);
            Canvas cacheCanvas = new Canvas(cachedBitmap);
            drawPlotBackground(cacheCanvas);
            // Rows go before the axes, so the axis boxes and their shadows cover the row edges.
            drawSeriesRows(cacheCanvas, seriesList);
            drawAxes(cacheCanvas, seriesList);
            // Selectors come last because they also recompute segmentBounds, which onClick relies
            // on.
            drawSeriesSelectors(cacheCanvas);
            needsRedraw = false;
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
    }

    private void setSliderPosition(int sliderPos) {
        sliderPosition = sliderPos;
        selectedIndex = indexForX(sliderPos);
    }

    /**
     * Paint the background for the plot area.
     */
    private void drawPlotBackground(Canvas canvas) {
        canvas.drawRect(plotBounds, whitePaint);
    }

    /**
     * Paints the slider and the slider bar.
     */
    private void drawSlider(Canvas canvas, List<ChartItem> seriesList) {
        updateSliderBounds();

        // single slider
        sliderDrawable.setBounds(sliderBounds);
        sliderDrawable.draw(canvas);

        // single bar
        sliderBarDrawable.setBounds(sliderBounds.left + sliderPadding, plotBounds.top, sliderBounds.right - sliderPadding,
                plotBounds.bottom);
        sliderBarDrawable.draw(canvas);

        drawSegmentMarkers(canvas, seriesList);
    }

    private void drawSegmentMarkers(Canvas canvas, List<ChartItem> seriesList) {
        for (ChartItem series : seriesList) {
            Drawable segmentDrawable = series.getDotDrawable(getResources());
            // selectedIndex is -1 until both a domain and a measured plot exist.
            if (segmentDrawable != null && selectedIndex >= 0) {
                float x = xForIndex(selectedIndex);
                // At index 0 the marker sits on the series' reference value rather than its first
                // data point.
                float y = selectedIndex == 0 ? initialValueY(series) : valueYAt(series, selectedIndex);
                int xLeft = (int) (x - segmentDrawable.getIntrinsicWidth() / 2);
                int yTop = (int) (y - segmentDrawable.getIntrinsicHeight() / 2);
                segmentDrawable.setBounds(xLeft, yTop, xLeft + segmentDrawable.getIntrinsicWidth(), yTop
                        + segmentDrawable.getIntrinsicHeight());
                segmentDrawable.draw(canvas);
            }
        }
    }

    private void drawSeriesSelectors(Canvas canvas) {
        // series details rendered in a box padded 4dp at the top and 6dp at the bottom
        computeSegmentBounds();
        int selectorPadding = (int) dpToPx(4);
        int selectorEdgePadding = (int) dpToPx(6);
        for (int i = 0; i < series.size(); i++) {
            canvas.save();
            try {
                Rect detailBounds = segmentBounds.get(i);
                // The clip keeps each selector inside its own cell. restore in finally undoes the
                // clip even if a drawable throws.
                canvas.clipRect(detailBounds);
                ChartItem series = this.series.get(i);
                int[] stateSet;
                // No data gives the inactive state, data and selected gives
                // selected, and data only gives active.
                if (!series.hasData()) {
                    stateSet = INACTIVE_STATE_SET;
                } else {
                    if (series.isSelected()) {
                        stateSet = SELECTED_STATE_SET;
                    } else {
                        stateSet = ACTIVE_STATE_SET;
                    }
                }

                // assumes a squared off background
                Drawable detailBackground = getResources().getDrawable(R.drawable.segment_effort_selector_bg);
                detailBackground.setState(stateSet);
                int topPadding = detailBounds.top + selectorPadding;
                int bottomPadding = detailBounds.bottom - selectorEdgePadding; // use selectorEdgePadding for btm padding for 1:1 aspect
                // Builds a square from the cell height minus 4dp top and 6dp bottom, centred
                // horizontally. Example: a 35dp cell gives a 25dp side.
                int leftPadding = detailBounds.centerX() - (bottomPadding - topPadding) / 2;
                detailBackground.setBounds(leftPadding, topPadding, leftPadding + (bottomPadding - topPadding),
                        bottomPadding);
                detailBackground.draw(canvas);

                Drawable seriesDrawable = series.getIconDrawable(getContext());
                seriesDrawable.setState(stateSet);
                Rect selectorBounds = detailBackground.getBounds();
                int xLeft = selectorBounds.centerX() - seriesDrawable.getIntrinsicWidth() / 2;
                int yTop = selectorBounds.centerY() - seriesDrawable.getIntrinsicHeight() / 2;
                seriesDrawable.setBounds(xLeft, yTop, xLeft + seriesDrawable.getIntrinsicWidth(), yTop
                        + seriesDrawable.getIntrinsicHeight());
                seriesDrawable.draw(canvas);
            } finally {
                canvas.restore();
            }
        }
    }

    private void updateSliderBounds() {
        int dw = sliderDrawable.getIntrinsicWidth();
        int dh = sliderDrawable.getIntrinsicHeight();

        // The full rectangle is built only on the first call after measure. Later calls move it
        // horizontally only.
        if (sliderBounds == null) {
            int dwInset = dw / 2;
            int dhInset = dh / 2;
            // A negative offset lifts the slider 1.5dp above the bottom band's centre.
            int yOffset = (int) dpToPx(-1.5f);

            // slider bounds rectangle is telescopic, using insets from center
            sliderInset = Pair.create(dwInset, dw - dwInset);
            int left = sliderPosition - sliderInset.first;
            int top = bottomBounds.centerY() - dhInset + yOffset;
            int right = sliderPosition + sliderInset.second;
            int bottom = bottomBounds.centerY() - dhInset + dh + yOffset;
            sliderBounds = new Rect(left, top, right, bottom);
            // initial touch bounds are same as actual bounds.  Recall this will always be positioned centered on the bounds
            // with any padding added to every edge
            sliderTouchBounds = new Rect(sliderBounds);
        } else {
            sliderBounds.left = sliderPosition - sliderInset.first;
            sliderBounds.right = sliderPosition + sliderInset.second;
        }

        // update touchable area of the slider
        int touchPadding = (int) dpToPx(10);
        sliderTouchBounds.left = sliderBounds.left - touchPadding;
        sliderTouchBounds.top = sliderBounds.top - touchPadding;
        sliderTouchBounds.right = sliderBounds.right + touchPadding;
        sliderTouchBounds.bottom = sliderBounds.bottom + touchPadding;
    }

    /**
     * Calculate the bounds for each segment detail selector.
     */
    private void computeSegmentBounds() {
        // perfectly regular grid spaced
        segmentBounds = Lists.newArrayListWithCapacity(series.size());

        if (series.size() > 0) {
            // There is a 22dp margin at both ends, and the rest is split evenly. Example: width
            // 360 at density 1 leaves 316, so 4 series get 79px cells.
            float rightSpacing = dpToPx(22);
            final float usableSpacing = topBounds.width() - rightSpacing * 2;
            final float cellWidth = usableSpacing / series.size();
            float left = topBounds.left + rightSpacing;
            for (int i = 0; i < series.size(); i++) {
                segmentBounds.add(new Rect((int) (left + cellWidth * i), topBounds.top, (int) (left + cellWidth * (i + 1)),
                        topBounds.bottom));
            }
        }
    }

    private void ensureBitmap() {
        // ensure proper cache components
        if (cachedBitmap != null) {
            // A size change recycles the old bitmap so the check below recreates it at the new
            // size. Bitmap.createBitmap throws when the measured width or height is 0.
            if (cachedBitmap.getHeight() != getMeasuredHeight() || cachedBitmap.getWidth() != getMeasuredWidth()) {
                cachedBitmap.recycle();
            }
        }
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            cachedBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            // A new bitmap is blank, so the cached layer must be painted again.
            needsRedraw = true;
        }
    }

    private void drawSeriesRows(Canvas canvas, List<ChartItem> seriesList) {
        // each series should be drawn in its own row, horizontally aligned, and evenly sized
        int numSeries = seriesList.size();
        if (numSeries == 0) {
            return;
        }

        computeRowBounds(numSeries);

        for (int i = 0; i < seriesList.size(); i++) {
            ChartItem d = seriesList.get(i);
            Rect bound = seriesBounds.get(i);

            final float min = d.getMinimum();

            // getMinimum maps to the row bottom and getMaximum to the row top. Equal values give
            // a zero range and non-finite Y.
            final float dataRange = d.getMaximum() - min;

            // draw animated path below line
            drawAreaFill(canvas, d, bound, min, dataRange);

            // draw data series
            drawSeriesPath(canvas, d, bound, min, dataRange);

            // draw data series reference line
            drawReferenceLine(canvas, d, bound, min, dataRange);

            if (seriesList.size() > i + 1) {
                // paint divider between series rows
                float y = (seriesBounds.get(i + 1).bottom + bound.top) / 2;
                canvas.drawLine(plotBounds.left, y, plotBounds.right, y, gridPaint);
            }
        }
    }

    private void drawAreaFill(Canvas canvas, ChartItem d, Rect bound, final float min, final float dataRange) {
        if (d.isAreaFilled()) {
            float startX = 0;
            float startY = 0;

            int outlineNudge = (int) dpToPx(2);
            // One filled quad per pair of neighbouring points, coloured with the paint of the
            // later point.
            for (int k = 0; k < domainValues.size(); k++) {

                Paint segmentPaint = d.getPaintAt(k);
                // nb: X coordinate, then Y coordinate
                float endX = xForIndex(k);
                float endY = bound.bottom - bound.height() * (d.getValueAt(k) - min) / dataRange;

                if (k > 0) {
                    Path animationPath = new Path();

                    animationPath.moveTo(startX, startY);
                    animationPath.lineTo(endX, endY);
                    // The fill reaches 2dp below the row bottom so no gap shows at its edge.
                    animationPath.lineTo(endX, bound.bottom + outlineNudge);
                    animationPath.lineTo(startX, bound.bottom + outlineNudge);
                    animationPath.close();
                    canvas.drawPath(animationPath, segmentPaint);
                }
                startX = endX;
                startY = endY;
            }
        }
    }

    private void drawReferenceLine(Canvas canvas, ChartItem d, Rect bound, final float min, final float dataRange) {
        Float value = d.getValue();
        Paint paint = d.getStrokePaint();
        // The reference line is drawn only when the series has both a stroke paint and a value.
        if (paint != null && value != null) {
            float defaultY = (bound.bottom - (value - min) * bound.height() / dataRange);
            canvas.drawLine(bound.left, defaultY, bound.right, defaultY, paint);
        }
    }

    private void drawSeriesPath(Canvas canvas, ChartItem d, Rect bound, final float min, final float dataRange) {
        Paint primaryPaint = d.getPaint();
        if (primaryPaint != null) {
            Path dataPath = new Path();
            for (int k = 0; k < domainValues.size(); k++) {
                // nb: X coordinate, then Y coordinate
                float x = xForIndex(k);
                float y = bound.bottom - bound.height() * (d.getValueAt(k) - min) / dataRange;

                if (k == 0) {
                    dataPath.moveTo(x, y);
                } else {
                    dataPath.lineTo(x, y);
                }
            }
            canvas.drawPath(dataPath, primaryPaint);
        }
    }

    private void computeRowBounds(int numSeries) {
        seriesBounds.clear();
        // Integer division leaves the remainder unused at the top of the plot. Example: height 301
        // with 3 rows gives 100px rows and 1px spare.
        int rowHeight = computeRowHeight(numSeries);
        int rowBottom = plotBounds.bottom;
        int rowTop = rowBottom - rowHeight;
        int padding = (int) dpToPx(2);
        // Row 0 is at the bottom and later rows stack upward. Each row is inset 2dp at top and
        // bottom.
        for (int i = 0; i < numSeries; i++) {
            Rect bound = new Rect(plotBounds.left, rowTop + padding, plotBounds.right, rowBottom - padding);
            seriesBounds.add(bound);
            // slide up
            rowBottom -= rowHeight;
            rowTop -= rowHeight;
        }
    }

    private int computeRowHeight(int numSeries) {
        return plotBounds.height() / numSeries;
    }

    /**
     * Given a series and an index in the domain, returns the Y displacement of the series at that index for drawing.
     */
    private float valueYAt(ChartItem series, int index) {
        return yForValue(series, series.getValueAt(index));
    }

    /**
     * Returns the Y displacement of the series' reference value, or 0 if it has none.
     */
    private float initialValueY(ChartItem series) {
        Float value = series.getValue();
        return value != null ? yForValue(series, value) : 0;
    }

    private float yForValue(ChartItem series, float value) {
        float result = Float.NaN;
        // Returns NaN for series that are not both with data and selected, or that are not in
        // this chart.
        if (series.hasData() && series.isSelected()) {
            int seriesIndex = 0;
            boolean found = false;
            for (ChartItem each : this.series) {
                if (each == series) {
                    found = true;
                    break;
                }
                // Counting only selected series before this one gives its position in the selected
                // list, which is its index in seriesBounds. seriesBounds is filled during the
                // cached draw.
                if (each.hasData() && each.isSelected()) {
                    seriesIndex++;
                }
            }
            if (!found) {
                // series is not part of this chart
                seriesIndex = -1;
            }
            if (seriesIndex > -1) {
                final float min = series.getMinimum();
                final float dataRange = series.getMaximum() - min;
                Rect bound = seriesBounds.get(seriesIndex);
                result = bound.bottom - bound.height() * (value - min) / dataRange;
            }
        }
        return result;
    }

    private List<ChartItem> getSelectedSeriesList() {
        List<ChartItem> selectedSeries = new ArrayList<ChartItem>(series.size());
        // return the all active series
        for (ChartItem series : series) {
            if (series.hasData() && series.isSelected()) {
                selectedSeries.add(series);
            }
        }
        return selectedSeries;
    }

    /**
     * Given an index into the domain, returns its corresponding X-offset for drawing.
     */
    private float xForIndex(int index) {
        return (float) (plotBounds.left + plotBounds.width() * domainFractions[index]);
    }

    /**
     * Given an X-offset, returns the index of the nearest value in the domain.
     */
    private int indexForX(float xValue) {
        // Returns -1 until both a domain and plot bounds exist.
        int result = -1;
        if (domainFractions != null && plotBounds != null) {
            double fraction = (xValue - plotBounds.left) / plotBounds.width();
            for (result = 0; result < domainFractions.length; result++) {
                // Takes the first point at or past x, then steps back if the previous point is
                // strictly closer. Example: fractions [0, 0.4, 1] with x at 0.1 give 0, and at 0.3
                // give 1. The last fraction is exactly 1, so x at the plot's right edge stays in
                // range.
                if (domainFractions[result] >= fraction) {
                    break;
                }
            }
            if (result > 0) {
                if ((fraction - domainFractions[result - 1]) < (domainFractions[result] - fraction)) {
                    result--;
                }
            }
        }
        return result;
    }

    private void drawAxes(Canvas canvas, List<ChartItem> selectedSeriesList) {
        canvas.drawRect(leftBounds, shadowPaint);
        canvas.drawLine(leftBounds.right, leftBounds.top, leftBounds.right, leftBounds.bottom, linePaint);

        canvas.drawRect(rightBounds, shadowPaint);
        canvas.drawLine(rightBounds.left, rightBounds.top, rightBounds.left, rightBounds.bottom, linePaint);

        canvas.drawRect(bottomBounds, fillPaint);
        canvas.drawRect(topBounds, shadowPaint);

        // line under top bounds
        canvas.drawLine(topBounds.left, topBounds.bottom, topBounds.right, topBounds.bottom, linePaint);

        // straight across, highlight, and tick lines at bottom of chart
        canvas.drawLine(bottomBounds.left, bottomBounds.top, bottomBounds.right, bottomBounds.top, linePaint);
        // A one-pixel white highlight sits just under the gray line.
        canvas.drawLine(bottomBounds.left, bottomBounds.top + 1, bottomBounds.right, bottomBounds.top + 1, highlightPaint);

        float tickTop = bottomBounds.top + 3;
        // Ticks run from 3px into the bottom band down to 2/7 of its height.
        float tickBottom = bottomBounds.top + bottomBounds.height() * 0.2857143F;
        canvas.drawLine(leftBounds.right, tickTop, leftBounds.right, tickBottom, linePaint);
        canvas.drawLine(rightBounds.left, tickTop, rightBounds.left, tickBottom, linePaint);

        // lines either side of the domain label, if it fits
        float yOffset = dpToPx(3);
        float lineSize = dpToPx(12) * 2;

        int width = bottomBounds.width() - leftBounds.width() - rightBounds.width();
        float middle = leftBounds.right + width / 2.0f;
        float labelSize = lightTextPaint.measureText(domainLabel) + lineSize;
        // Side lines are drawn only if the label plus a 24dp gap fits, which leaves 12dp on each
        // side of the text. The label itself is always drawn.
        if (labelSize < width) {
            canvas.drawLine(leftBounds.right, bottomBounds.centerY(), middle - labelSize / 2.0f, bottomBounds.centerY(),
                    linePaint);
            canvas.drawLine(middle + labelSize / 2.0f, bottomBounds.centerY(), rightBounds.left, bottomBounds.centerY(),
                    linePaint);
        }

        // Draw the domain label
        canvas.drawText(domainLabel, middle, bottomBounds.centerY() + yOffset, lightTextPaint);
    }

    /**
     * Draw labels in each series row describing the title and the series description.
     */
    private void drawRowLabels(final Canvas canvas, List<ChartItem> selectedSeries) {
        int numSeries = selectedSeries.size();
        if (numSeries > 0) {
            // This matches computeRowBounds, so the labels line up with the bottom-up rows.
            int rowHeight = computeRowHeight(numSeries);
            float valueTextSize = dpToPx(12);
            float labelTextSize = dpToPx(10);
            Rect tempRect = new Rect();
            float linePadding = leftBounds.width() / 5.0f;
            float textPadding = dpToPx(4);

            for (int i = 0; i < numSeries; i++) {
                ChartItem series = selectedSeries.get(i);

                float leftAlign = leftBounds.centerX();
                float textY = leftBounds.bottom - rowHeight * i - rowHeight / 2;

                // draw the title
                // can be either the value text or the label at the selected index
                darkTextPaint.setTextSize(valueTextSize);
                darkTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(getSeriesTitle(series), leftAlign, textY - textPadding / 2.0f, darkTextPaint);

                // draw the series description as a subtitle
                darkTextPaint.setTextSize(labelTextSize);
                darkTextPaint.setTypeface(Typeface.DEFAULT);
                String name = series.getDescription(getResources());
                darkTextPaint.getTextBounds(name, 0, name.length(), tempRect);
                canvas.drawText(name, leftAlign, tempRect.height() + textY + textPadding / 2.0f, darkTextPaint);

                // Dividers go between rows only, inset by a fifth of the left band on each side.
                if (i < numSeries - 1) {
                    // inset
                    canvas.drawLine(leftBounds.left + linePadding, textY - rowHeight / 2, leftBounds.right - linePadding,
                            textY - rowHeight / 2, linePaint);
                }
            }
        }
    }

    /**
     * The text that is painted on the left-hand side of a series row. If the slider is at or before the first index,
     * this is the value text of the series; otherwise it is the label at the selected index.
     *
     * @see StackedChartView#drawRowLabels
     */
    private String getSeriesTitle(ChartItem series) {
        // selectedIndex is -1 before a domain is set, and that also falls back to the value text.
        return selectedIndex <= 0 ? series.getValueText(getResources()) : series.getLabelAt(selectedIndex, getResources());
    }

    private float dpToPx(float dp) {
        // Example: 8dp at density 2 is 16px.
        return dp * getResources().getDisplayMetrics().density;
    }
}
