/*
 * Builds and refreshes one line chart of an activity's streams plotted against distance, showing
 * elevation, speed or pace, or heart rate according to the selected ChartMetric. ChartDataSource
 * turns the raw streams into display arrays and axis tick arrays. The build methods wrap those
 * into cached XYSeries, and updateGraph re-adds to the plot the series the mode calls for, with
 * styles from the create methods. The constructor and setData rebuild every cached series, while
 * setMode reuses the cache and only restyles. ArrowMarker and AxisLabelFormatter keep a reference
 * back to this controller and read its context, density and isRide fields.
 */
package com.garrovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.a.BorderStyle;
import com.garrovik.data.Activity;
import com.garrovik.data.Split;
import com.garrovik.data.Streams;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

import java.util.List;

public class ActivityChartController {

    private static final int RED = Color.rgb(255, 16, 16);
    private static final int BLUE = Color.rgb(0,127,182);
    /**
     * Shared by both average-line styles: the intervals alternate 7 px drawn and 9 px skipped, and
     * unlike the grid dashes in createPlot they are not scaled by density.
     */
    private static final DashPathEffect DASH_EFFECT = new DashPathEffect(new float[] {7,9},0);

    /**
     * Set once when the class loads: true only when the running platform's View has a
     * setLayerType(int, Paint) method, found by reflection so that addViewTo calls it only where
     * it exists.
     */
    private static final boolean HAS_LAYER_TYPE_SUPPORT;
    
    static {
        boolean supported = true;
        try {
            View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
        } catch (NoSuchMethodException e) {
            supported = false;
        } 
        HAS_LAYER_TYPE_SUPPORT = supported;
    }

    private final ChartDataSource dataSource;
    /**
     * Package-private because AxisLabelFormatter reads it; setActivity overwrites it from a
     * non-null activity, so the constructor argument only stands while the activity is null.
     */
    boolean isRide;
    private ChartMetric mode;

    /**
     * Read by ArrowMarker to load its drawables.
     */
    final Context context;
    /**
     * Display density, refreshed at the start of each updateGraph; createPlot, the style methods
     * and ArrowMarker multiply dp sizes by it, so a 1.5 dp stroke becomes 3 px at density 2.
     */
    float density;

    /**
     * Created by the first updateGraph and then reused, since createPlot runs only while this is
     * null.
     */
    private com.a.e.XYPlot graphView;

    /**
     * Cached series: with rebuild false each build method returns its cached series instead of
     * reading the streams again.
     */
    private com.a.e.XYSeries heartRateSeries;
    private com.a.e.XYSeries paceSeries;
    private com.a.e.XYSeries elevationSeries;
    private com.a.e.XYSeries averageSpeedSeries;
    private com.a.e.XYSeries averageHeartRateSeries;
    private com.a.e.XYSeries splitSeries;

    private Activity activity;
    
    /**
     * setActivity runs before updateGraph so that isRide, which picks units, ticks and styles, is
     * settled before the first build; graphView exists once this returns.
     */
    public ActivityChartController(boolean isRide, Activity activity, Streams streams, Context context, ChartMetric type) {
        this.context = context;
        this.mode = type;
        this.dataSource = new ChartDataSource(streams);
        this.isRide = isRide; 
        this.setActivity(activity);
        updateGraph(true);
    }

    /**
     * Keeps the cached series and only re-adds them for the new mode; a series never built before,
     * such as the split series, is built now because its field is still null.
     */
    public void setMode(ChartMetric type) {
        this.mode = type;
        updateGraph(false);
    }

    /**
     * Streams go in first because the rebuild reads them through dataSource, then the activity,
     * which can change isRide, and the mode, before every series is rebuilt.
     */
    public void setData(Activity activity, Streams streams, ChartMetric type) {
        this.dataSource.setStreams(streams);

        this.setActivity(activity);
        this.mode = type;
        updateGraph(true);
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
        if (this.activity != null) {
            this.isRide = this.activity.isRideType();
        }
    }

    /**
     * NewApi lint is suppressed because setLayerType runs only when HAS_LAYER_TYPE_SUPPORT found
     * it; the plot is switched to a software layer right after being added to the parent.
     */
    @SuppressLint("NewApi")
    public void addViewTo(ViewGroup parent) {
        parent.addView(graphView);
        if (HAS_LAYER_TYPE_SUPPORT) {
            graphView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Every build method is called on each update, so all caches follow the rebuild flag even for
     * series the current mode hides; only the series for the mode are added before invalidate
     * requests a redraw.
     */
    public void updateGraph(boolean rebuild) {
        // Density must be current before createPlot and the style methods read it below.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;

        if (graphView == null) {
            graphView = createPlot();
        }

        graphView.clear();

        buildElevationSeries(rebuild);
        com.a.e.XYSeries speedSeries = buildPaceSeries(rebuild);
        com.a.e.XYSeries averageSeries = buildAverageSpeedSeries(rebuild);
        buildHeartRateSeries(rebuild);
        com.a.e.XYSeries averageHeartRateSeries = buildAverageHeartRateSeries(rebuild);
        // buildSplitSeries leaves the field alone when the activity is null or no fastest split is
        // found, so nulling it here keeps a split from earlier data off a rebuilt chart.
        if (rebuild) {
            splitSeries = null;
        }

        // the altitude series gets a blank style unless elevation mode is selected
        com.a.e.LineFormatter elevationStyle = (mode == ChartMetric.ELEVATION) ? createElevationStyle(0x00) : createBlankStyle();

        // Added in every mode and before any mode-specific series.
        if (elevationSeries != null) {
            graphView.addSeries(elevationSeries, elevationStyle, true);
        }

        // Runs get the fastest-split highlight, then the pace line, then the dashed average; rides
        // skip the highlight.
        if (mode == ChartMetric.SPEED) {
            if (!isRide) {
                com.a.e.XYSeries splitSeries = buildSplitSeries(rebuild);
                if (splitSeries != null) {
                    graphView.addSeries(splitSeries, createSplitStyle(), false);
                }
            }

            if (speedSeries != null) {
                graphView.addSeries(speedSeries, createPaceStyle(), true);
            }

            if (averageSeries != null) {
                graphView.addSeries(averageSeries, createSpeedAverageStyle(), false);
            }
        }

        // The dashed average appears only when buildAverageHeartRateSeries found an activity
        // average heart rate.
        if (mode == ChartMetric.HEART_RATE) {
            if (heartRateSeries != null) {
                graphView.addSeries(heartRateSeries, createHeartRateStyle(), true);
            }

            if (averageHeartRateSeries != null) {
                graphView.addSeries(averageHeartRateSeries, createHeartRateAverageStyle(), false);
            }
        }

        graphView.invalidate();
    }

    /**
     * The result is null when the streams lack distance or altitude, since createSeries then gets
     * a null array; a non-null series therefore means an altitude stream exists, so
     * getAltitudeTicks returns an array here.
     */
    private com.a.e.XYSeries buildElevationSeries(boolean rebuild) {
        if (elevationSeries == null || rebuild) {
            if (dataSource != null) {
                elevationSeries = createSeries(dataSource.getDistanceValues(), dataSource.getAltitudeValues());
            }

            if (elevationSeries != null) {
                boolean isStandardUnit = StravaPreference.isStandardUnits();
                String distanceUnit = context.getString(isStandardUnit ? R.string.unit_miles : R.string.unit_km);
                String elevationUnit = context.getString(isStandardUnit ? R.string.unit_feet : R.string.unit_meters);

                elevationSeries.setDomainUnit(distanceUnit);
                elevationSeries.setRangeUnit(elevationUnit);

                int[] eleTicks = dataSource.getAltitudeTicks();
                // The tick array is {lower bound, upper bound, step}.
                elevationSeries.setRangeBoundaries(eleTicks[0], eleTicks[1]);
                elevationSeries.setRangeStep(com.a.e.StepMode.INCREMENT_BY_VAL, eleTicks[2]);
                elevationSeries.setDomainStep(com.a.e.StepMode.INCREMENT_BY_VAL, dataSource.getDistanceTickStep());
            }
        }
        return elevationSeries;
    }

    /**
     * Y values are the smoothed velocity stream as stored; only the unit label, ticks and label
     * formatter depend on whether the activity is a ride.
     */
    private com.a.e.XYSeries buildPaceSeries(boolean rebuild) {
        if (paceSeries == null || rebuild) {
            if (dataSource != null) {
                paceSeries = createSeries(dataSource.getDistanceValues(), dataSource.getSpeedValues());
            }
            if (paceSeries != null) {
                boolean isStandardUnit = StravaPreference.isStandardUnits();
                String distanceUnit = context.getString(isStandardUnit ? R.string.unit_miles : R.string.unit_km);

                String velocityUnit;
                if (isRide) {
                    velocityUnit = context.getString(isStandardUnit ? R.string.unit_mph : R.string.unit_kmh);
                } else {
                    velocityUnit = context.getString(isStandardUnit ? R.string.unit_per_mile : R.string.unit_per_km);
                }
                paceSeries.setDomainUnit(distanceUnit);
                paceSeries.setRangeUnit(velocityUnit);

                double[] speedTicks;
                if (isRide) {
                    speedTicks = dataSource.getSpeedTicks();
                } else {
                    speedTicks = dataSource.getPaceTicks();
                }

                paceSeries.setRangeBoundaries(speedTicks[0], speedTicks[1]);
                paceSeries.setRangeStep(com.a.e.StepMode.INCREMENT_BY_VAL, speedTicks[2]);
                paceSeries.setDomainStep(com.a.e.StepMode.INCREMENT_BY_VAL, dataSource.getDistanceTickStep());

                // Turns each raw tick value into speed text for rides or pace duration text for
                // runs.
                paceSeries.setLabelFormatter(new AxisLabelFormatter(this));
            }
        }
        return paceSeries;
    }

    /**
     * Two points at the first and last distance, both at the activity's average speed, draw a flat
     * line across the chart; it gets the same range boundaries and step as the pace series.
     */
    private com.a.e.XYSeries buildAverageSpeedSeries(boolean rebuild) {
        if (averageSpeedSeries == null || rebuild) {
            if (dataSource != null && this.activity != null) {
                averageSpeedSeries = createSeries(dataSource.getDistanceRange(), new double[] {activity.getAverageSpeed(), activity.getAverageSpeed()});
            }

            if (averageSpeedSeries != null) {
                double[] speedTicks;
                if (isRide) {
                    speedTicks = dataSource.getSpeedTicks();
                } else {
                    speedTicks = dataSource.getPaceTicks();
                }

                averageSpeedSeries.setRangeBoundaries(speedTicks[0], speedTicks[1]);
                averageSpeedSeries.setRangeStep(com.a.e.StepMode.INCREMENT_BY_VAL, speedTicks[2]);
                averageSpeedSeries.setDomainStep(com.a.e.StepMode.INCREMENT_BY_VAL, dataSource.getDistanceTickStep());
            }
        }
        return averageSpeedSeries;
    }

    /**
     * Builds a 0/1 step shape that is 1 only across the split returned by SplitFinder.findBest. It is null
     * when the activity is shorter than 1.5 units.
     */
    private com.a.e.XYSeries buildSplitSeries(boolean rebuild) {
        if (splitSeries == null || rebuild) {
            if (dataSource != null && this.activity != null) {
                boolean isStandardUnit = StravaPreference.isStandardUnits();
                // 1.5 miles or 1.5 km, in meters
                boolean isInSplittableRange =
                        (isStandardUnit && activity.getDistance() >= 2414.016) ||
                        (!isStandardUnit && activity.getDistance() >= 1500.0);

                if (isInSplittableRange) {
                    Split[] splits = activity.getSplits(isStandardUnit);
                    Split fastestSplit = com.app.splits.SplitFinder.findBest(splits);
                    // When findBest returns null the field keeps its old value; on a rebuild
                    // updateGraph has already nulled it.
                    if (fastestSplit != null) {
                        double totalDistance = 0;
                        double distanceBeforeSplit = 0;
                        double fastestSplitDistance = 0;
                        boolean inSplit = false;
                        // Example: split distances 1000, 1000, 1000, 500 with the second fastest
                        // give distanceBeforeSplit 1000, fastestSplitDistance 2000 and
                        // totalDistance 3500. Matching is by getSplit() and the first match keeps
                        // inSplit on for the rest of the loop; with no match distanceBeforeSplit
                        // ends equal to totalDistance.
                        for (Split split : splits) {
                            totalDistance += split.getDistance();
                            if (!inSplit && fastestSplit.getSplit() == split.getSplit()) {
                                inSplit = true;
                            }
                            if (!inSplit) {
                                distanceBeforeSplit += split.getDistance();
                            }
                        }

                        fastestSplitDistance = distanceBeforeSplit + fastestSplit.getDistance();

                        // Repeating each edge x gives vertical sides: y is 0 up to
                        // distanceBeforeSplit, 1 up to fastestSplitDistance, then 0 to the end.
                        com.google.common.collect.ImmutableList domainValues = com.google.common.collect.ImmutableList.of(0.0,
                                distanceBeforeSplit,
                                distanceBeforeSplit,
                                fastestSplitDistance,
                                fastestSplitDistance,
                                totalDistance);

                        com.google.common.collect.ImmutableList rangeValues = com.google.common.collect.ImmutableList.of(0.0, 0.0, 1.0, 1.0, 0.0, 0.0);

                        splitSeries = new com.a.e.XYSeries(domainValues, rangeValues, "");
                        splitSeries.setRangeBoundaries(0, 1);
                        splitSeries.setRangeStep(com.a.e.StepMode.INCREMENT_BY_VAL, 1.0);
                        splitSeries.setDomainStep(com.a.e.StepMode.INCREMENT_BY_VAL, dataSource.getDistanceTickStep());
                    }
                }
                else {
                    // An activity below the threshold clears any earlier split series.
                    splitSeries = null;
                }
            }
        }
        return splitSeries;
    }

    /**
     * Builds heart rate against distance, labelled in bpm, with fixed ticks.
     */
    private com.a.e.XYSeries buildHeartRateSeries(boolean rebuild) {
        if (heartRateSeries == null || rebuild) {
            if (dataSource != null) {
                // Heart rate values are plotted as the stream gives them; only the distance axis
                // is converted to display units.
                heartRateSeries = createSeries(dataSource.getDistanceValues(), dataSource.getHeartRateValues());
            }
            if (heartRateSeries != null) {
                boolean isStandardUnit = StravaPreference.isStandardUnits();
                String distanceUnit = context.getString(isStandardUnit ? R.string.unit_miles : R.string.unit_km);
                heartRateSeries.setDomainUnit(distanceUnit);

                String heartUnit = context.getString(R.string.unit_bpm);

                heartRateSeries.setRangeUnit(heartUnit);

                int[] heartRateTicks = dataSource.getHeartRateTicks();
                heartRateSeries.setRangeBoundaries(heartRateTicks[0], heartRateTicks[1]);
                heartRateSeries.setRangeStep(com.a.e.StepMode.INCREMENT_BY_VAL, heartRateTicks[2]);
                heartRateSeries.setDomainStep(com.a.e.StepMode.INCREMENT_BY_VAL, dataSource.getDistanceTickStep());
            }
        }
        return heartRateSeries;
    }

    /**
     * Clears the field when there is no activity or no average heart rate, so a rebuilt chart
     * shows no average line for such an activity.
     */
    private com.a.e.XYSeries buildAverageHeartRateSeries(boolean rebuild) {
        if (averageHeartRateSeries == null || rebuild) {
            if (dataSource != null && this.activity != null && this.activity.getAverageHeartRate() != null) {
                averageHeartRateSeries = createSeries(dataSource.getDistanceRange(), new double[] {activity.getAverageHeartRate().doubleValue(), activity.getAverageHeartRate().doubleValue()});

                if (averageHeartRateSeries != null) {
                    int[] heartRateTicks = dataSource.getHeartRateTicks();
                    averageHeartRateSeries.setRangeBoundaries(heartRateTicks[0], heartRateTicks[1]);
                    averageHeartRateSeries.setRangeStep(com.a.e.StepMode.INCREMENT_BY_VAL, heartRateTicks[2]);
                    averageHeartRateSeries.setDomainStep(com.a.e.StepMode.INCREMENT_BY_VAL, dataSource.getDistanceTickStep());
                }
            }
            else {
                averageHeartRateSeries = null;
            }
        }
        return averageHeartRateSeries;
    }

    /**
     * Pairs x[i] with y[i] up to the shorter array, so x of length 5 and y of length 3 give 3
     * points; a null for either array gives a null series, which the build methods treat as no
     * such stream.
     */
    private com.a.e.XYSeries createSeries(double[] x, double[] y) {
        com.a.e.XYSeries series = null;
        if (x != null && y != null) {
            List<Double> xVals = com.google.common.collect.Lists.newArrayListWithCapacity(x.length);
            List<Double> yVals = com.google.common.collect.Lists.newArrayListWithCapacity(y.length);

            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                xVals.add(Double.valueOf(x[i]));
                yVals.add(Double.valueOf(y[i]));
            }

            series = new com.a.e.XYSeries(xVals, yVals, "");
        }

        return series;
    }

    private com.a.e.LineFormatter createElevationStyle(int elevationGraphColor) {
        int fill = Color.rgb(141,239,130);
        int stroke = Color.rgb(139,209,136);
        com.a.e.LineFormatter style = new com.a.e.LineFormatter(fill, null, stroke);
        style.getLinePaint().setStrokeWidth(1.5f * density);
        return style;
    }

    /**
     * Used for the elevation series outside elevation mode, with the same color in both slots.
     */
    private com.a.e.LineFormatter createBlankStyle() {
        int white = Color.rgb(255, 255, 255);
        return new com.a.e.LineFormatter(white, null, white);
    }

    private com.a.e.LineFormatter createSplitStyle() {
        int splitColor = context.getResources().getColor(R.color.pace_chart_split_highlight); 
        com.a.e.LineFormatter style = new com.a.e.LineFormatter(splitColor, null, splitColor);
        return style;
    }

    /**
     * For runs the arrow id is -1, which ArrowMarker treats as no peak arrow, so only rides get an
     * arrow while both get end dots.
     */
    private com.a.e.LineFormatter createPaceStyle() {
        ArrowMarker style = new ArrowMarker(this, BLUE,
                isRide ? R.drawable.graph_blue_arrow : -1,
                R.drawable.graph_blue_end_dot);
        style.getLinePaint().setStrokeWidth(1.5f * density);
        // Shadow blur radius is 1 dp, offset a fixed 2 px right and down.
        style.getLinePaint().setShadowLayer(1f * density, 2, 2, Color.GRAY);
        return style;
    }

    /**
     * Dashed, 1 dp wide against the main line's 1.5 dp, with alpha 0x88 (136 of 255) so it is
     * partly transparent.
     */
    private com.a.e.LineFormatter createSpeedAverageStyle() {
        com.a.e.LineFormatter style = new com.a.e.LineFormatter(BLUE, null, null);
        style.getLinePaint().setStrokeWidth(1 * density);
        style.getLinePaint().setPathEffect(DASH_EFFECT);
        style.getLinePaint().setAlpha(0x88);

        return style;
    }

    /**
     * Same shape as the ride pace style in red, and always with a peak arrow.
     */
    private com.a.e.LineFormatter createHeartRateStyle() {
        ArrowMarker style = new ArrowMarker(this, RED, R.drawable.graph_red_arrow, R.drawable.graph_red_end_dot);
        style.getLinePaint().setStrokeWidth(1.5f * density);
        style.getLinePaint().setShadowLayer(1f * density, 2, 2, Color.GRAY);
        return style;
    }

    private com.a.e.LineFormatter createHeartRateAverageStyle() {
        com.a.e.LineFormatter style = new com.a.e.LineFormatter(RED, null, null);
        style.getLinePaint().setStrokeWidth(1 * density);
        style.getLinePaint().setPathEffect(DASH_EFFECT);
        style.getLinePaint().setAlpha(0x88);
        
        return style;
    }

    /**
     * Reads density, so it must run after updateGraph has set it; it runs once per controller.
     */
    private com.a.e.XYPlot createPlot() {
        com.a.e.XYPlot plot = new com.a.e.XYPlot(context, "");
        com.a.e.XYGraphWidget graphWidget = plot.getGraphWidget();

        plot.setPlotMargins(0, 0, 0, 0);
        plot.setPlotPadding(0, 0, 0, 0);

        graphWidget.setMargins(0, 0, 0, 0);
        graphWidget.setPadding(0, 0, 0, 0);

        graphWidget.setGridPaddingTop(5);

        plot.disableAllMarkup();
        plot.getBackgroundPaint().setColor(Color.rgb(76,76,76));
        plot.setBorderStyle(BorderStyle.SQUARE, null, null);
        plot.setBorderPaint(null);

        graphWidget.getGridBackgroundPaint().setColor(Color.rgb(242,237,234));
        graphWidget.getDomainOriginLinePaint().setColor(Color.rgb(242,237,234));
        Paint gridlinePaint = graphWidget.getGridLinePaint();
        gridlinePaint.setColor(Color.rgb(194,190,187));
        // Grid dashes are 1 dp on and 2 dp off, scaled by density.
        gridlinePaint.setPathEffect(new DashPathEffect(new float[] {1 * density, 2 * density}, 0));

        graphWidget.getDomainLabelPaint().setColor(context.getResources().getColor(R.color.dark_text));
        graphWidget.getRangeLabelPaint().setColor(context.getResources().getColor(R.color.dark_text));
        graphWidget.setRangeOriginLinePaint(null);


        graphWidget.getUnitLabelPaint().setColor(context.getResources().getColor(R.color.dark_text));
        graphWidget.setRangeOriginLabelPaint(null);
        graphWidget.setDomainOriginLabelPaint(null);

        Paint rangePaint = new Paint();
        rangePaint.setColor(Color.rgb(226,217,213));
        rangePaint.setStyle(Paint.Style.FILL);

        Paint rangeShadowPaint = new Paint();
        rangeShadowPaint.setColor(Color.rgb(239,231,227));
        rangeShadowPaint.setStyle(Paint.Style.FILL);
        // Shadow blurred over 13 dp and shifted 6 dp to the left.
        rangeShadowPaint.setShadowLayer(13 * density, -6 * density, 0, Color.GRAY);

        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1 * density);

        graphWidget.setRangeLabelBackgroundPaint(rangePaint);
        graphWidget.setRangeLabelShadowPaint(rangeShadowPaint);
        graphWidget.setBorderPaint(borderPaint);


        graphWidget.setGridPaddingLeft(0);
        graphWidget.setRangeLabelHorizontalOffset(8);
        graphWidget.setRangeLabelVerticalOffset(3);

        // This copies graphWidget.getDomainLabelPaint(), so changes to vaPaint do not reach the original paint.
        Paint vaPaint = new Paint(graphWidget.getDomainLabelPaint());
        // The copy is taken after the dark_text color was set and before labelPaint replaces the
        // domain label paint, so unit labels stay dark while tick labels use light_text.
        graphWidget.setUnitLabelPaint(vaPaint);

        graphWidget.setRangeLabelWidth(graphWidget.getRangeLabelWidth() + 1f);
        graphWidget.setGridPaddingRight(0);
        graphWidget.setGridPaddingBottom(0);
        graphWidget.setDomainLabelVerticalOffset(5);

        // A single Paint instance is passed to both label setters, so any change to it shows up in both
        // places.
        Paint labelPaint = new Paint();
        labelPaint.setColor(context.getResources().getColor(R.color.light_text));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        graphWidget.setDomainLabelPaint(labelPaint);
        graphWidget.setRangeLabelPaint(labelPaint);
        graphWidget.setDensity(density);
        return plot;
    }

}
