/*
 * Keeps a table of running splits in step with the activity service. Each update either rebuilds
 * every row, when the unit setting or the number of splits has changed, or rebinds only the top
 * row, which holds the split in progress. Rows are inserted at index 0, so the newest split sits
 * on top. A rebuild slides the table and fades in the new row, and pace bars animate between
 * values where property animation is available. The header column widths are copied from the first
 * laid-out row.
 */
package com.garrovik;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garrovik.data.ActiveSplit;
import com.garrovik.data.ActiveSplitList;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;
import com.garrovik.ui.HorizontalPercentageView;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

import java.util.List;

public class SplitsController {

    private TableLayout splitsTable;
    private LinearLayout header;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Units used at the last full rebuild. It stays null until the first rebuild, which forces
     * that rebuild.
     */
    private Boolean lastMetric = null;
    /**
     * Set once the header has been matched to a row with a real height; until then each
     * current-row update tries again.
     */
    private boolean headerAligned = false;
    private double maxPace = 400; // seconds per km, raised to the slowest completed split

    public SplitsController(View splitsView, Context context) {
        splitsTable = (TableLayout) splitsView.findViewById(R.id.new_ride_splits_table);
        header = (LinearLayout) splitsView.findViewById(R.id.new_ride_splits_header);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void update(StravaActivityService activityService) {
        ActiveSplitList splitList = activityService != null ? activityService.getSplitList() : null;
        if (splitList == null) {
            // No splits available, clear the table
            splitsTable.removeAllViews();
        } else {
            boolean standardUnits = StravaPreference.isStandardUnits();
            // Either change forces a full rebuild. The unit setting is stored only afterwards, so
            // later updates compare against what is actually drawn.
            if (unitsChanged(standardUnits) || rowCountChanged(splitList)) {
                updateAllRows(activityService, splitList);
                lastMetric = standardUnits;
            } else {
                updateCurrentRow(activityService, splitList);
            }
        }
    }

    private boolean unitsChanged(boolean standardUnits) {
        // The null check must come first, because comparing the Boolean with a boolean unboxes it.
        return lastMetric == null || lastMetric != standardUnits;
    }

    private boolean rowCountChanged(ActiveSplitList splitList) {
        // Any difference between rows drawn and splits reported, more or fewer, triggers a
        // rebuild.
        return splitsTable.getChildCount() != splitList.getSplitCount();
    }

    private void updateAllRows(StravaActivityService activityService, ActiveSplitList splitList) {
        AppLog.verbose("NewRideSplitsController", "update all rows new size " + splitList.getSplitCount() + ", old size " + splitsTable.getChildCount());
        // Splits are bound by index, so element 0 goes to the top row and is styled as the current
        // split.
        List<ActiveSplit> finalSplits = splitList.getSplitList(true);
        int rowsAdded = ensureRowCount(finalSplits.size());

        updateMaxPace(splitList);
        for (int i = 0; i < finalSplits.size(); i++) {
            ActiveSplit split = finalSplits.get(i);
            TableRow row = (TableRow) splitsTable.getChildAt(i);
            boolean isLast = i == 0;
            bindRow(row, split, activityService, isLast);
        }

        splitsTable.setColumnCollapsed(4, true);
        splitsTable.setColumnCollapsed(5, true);

        TableRow visibleRow = findVisibleRow();
        int tableOffset = 0;
        // The slide distance is one laid-out row's height times the rows added; for example, 2 new
        // rows of 48 px give a 96 px slide. With no laid-out row, or no rows added, the offset
        // stays 0.
        if (visibleRow != null && rowsAdded >= 1) {
            tableOffset = visibleRow.getHeight() * rowsAdded;
        }

        slideInFirstRow(tableOffset);

        alignHeader(visibleRow);
    }

    private void updateMaxPace(ActiveSplitList splitList) {
        for (ActiveSplit split : splitList.getSplitList(true)) {
            // Pace in seconds per km comes from 1000 / speed in m/s; 2.5 m/s gives 400 s. Only
            // complete splits can raise the maximum, and it never goes back down.
            if (split.isComplete() && maxPace < 1000 / split.getAvgSpeedMetersPerSecond()) {
                maxPace = 1000 / split.getAvgSpeedMetersPerSecond();
            }
        }
    }

    private int ensureRowCount(int splitCount) {
        // Give the distance and pace cells a minimum width of 60dp
        float barWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60.0f, context.getResources().getDisplayMetrics());

        // This is negative when rows are removed; the caller only uses it when it is at least 1.
        int rowsAdded = splitCount - splitsTable.getChildCount();
        while (splitCount > splitsTable.getChildCount()) {
            TableRow row = (TableRow) inflater.inflate(R.layout.activity_details_splits_row, null);
            row.findViewById(R.id.activity_details_splits_row_distance).setMinimumWidth((int) barWidthPx);
            row.findViewById(R.id.activity_details_splits_row_pace).setMinimumWidth((int) barWidthPx);
            // Inserting at 0 keeps the newest split on top.
            splitsTable.addView(row, 0);
        }

        if (splitCount < splitsTable.getChildCount()) {
            // Surplus rows are trimmed from the end of the table, the side holding the oldest
            // splits.
            splitsTable.removeViews(splitCount, splitsTable.getChildCount() - splitCount);
        }
        return rowsAdded;
    }

    private void alignHeader(TableRow visibleRow) {
        // Match the header column widths to the cells of a laid out row
        ((TextView) header.findViewById(R.id.new_ride_splits_header_lap)).setText(StravaPreference.isStandardUnits() ? R.string.unit_caps_mile_long : R.string.unit_caps_km);

        if (visibleRow != null) {
            // These widths are only meaningful after layout, which is why callers pass a row found
            // to have a non-zero height.
            header.findViewById(R.id.new_ride_splits_header_lap).getLayoutParams().width = visibleRow.findViewById(R.id.activity_details_splits_row_distance).getWidth();
            header.findViewById(R.id.new_ride_splits_header_pace).getLayoutParams().width = visibleRow.findViewById(R.id.activity_details_splits_row_pace).getWidth();
            header.invalidate();
            headerAligned = true;
        }
    }

    private TableRow findVisibleRow() {
        TableRow visibleRow = null;
        for (int i = 0; i < splitsTable.getChildCount(); i++) {
            View child = splitsTable.getChildAt(i);
            // A height above zero shows the row has been laid out, so its cell widths can be
            // copied.
            if (child instanceof TableRow && child.getHeight() > 0) {
                visibleRow = (TableRow) child;
                break;
            }
        }
        return visibleRow;
    }

    private void slideInFirstRow(int tableOffset) {
        TableRow row = (TableRow) splitsTable.getChildAt(0);
        // Before Honeycomb there are no property animators, so a view-animation fade is used
        // instead.
        if (supportsAnimation()) {
            slideTable(tableOffset, row);
        } else {
            // Without property animations, just fade the row in
            Animation fade = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            fade.setDuration(250);
            row.startAnimation(fade);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void slideTable(int tableOffset, TableRow row) {
        // Slide the table down, then fade the new row in
        float baseOffset = splitsTable.getTranslationY();
        row.setAlpha(0);
        // Moving the table to the start of the slide right away keeps it from being drawn in its
        // final place before the animator begins.
        splitsTable.setTranslationY(baseOffset - tableOffset);
        ObjectAnimator tableSlide = ObjectAnimator.ofFloat(splitsTable, "translationY", baseOffset - tableOffset, baseOffset);
        ObjectAnimator textAnimation = ObjectAnimator.ofFloat(row, "alpha", 0, 1).setDuration(250);

        AnimatorSet slideTextAnim = new AnimatorSet();
        // The row fades in only after the table slide ends; the slide itself uses the animator's
        // default duration.
        slideTextAnim.play(tableSlide).before(textAnimation);
        slideTextAnim.start();
    }

    private void updateCurrentRow(StravaActivityService activityService, ActiveSplitList splitList) {
        AppLog.verbose("NewRideSplitsController", "update current row");
        // Only update the most recent row
        List<ActiveSplit> historicSplits = splitList.getSplitList(true);
        TableRow row = (TableRow) splitsTable.getChildAt(0);
        // Needs a table row for every split, which holds here because update only takes this path
        // when the row count matches.
        bindRow(row, historicSplits.get(0), activityService, true);

        if (!headerAligned) {
            TableRow visibleRow = findVisibleRow();
            alignHeader(visibleRow);
        }
    }

    private void bindRow(TableRow row, ActiveSplit split, StravaActivityService activityService, boolean isCurrent) {
        boolean standardUnits = StravaPreference.isStandardUnits();

        TextView distance = (TextView) row.findViewById(R.id.activity_details_splits_row_distance);
        TextView pace = (TextView) row.findViewById(R.id.activity_details_splits_row_pace);
        HorizontalPercentageView bar = (HorizontalPercentageView) row.findViewById(R.id.activity_details_splits_row_pace_bar);

        String distanceString;
        double paceSpeed;

        // Past splits show their number and stored average speed in 12sp normal text. The current
        // split shows the distance so far and the service's live split speed in 14sp bold.
        if (!isCurrent) {
            distanceString = String.valueOf(split.getSplitNumber());
            paceSpeed = split.getAvgSpeedMetersPerSecond();

            // Adjust fonts of non-current rows
            distance.setTypeface(null, Typeface.NORMAL);
            distance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            pace.setTypeface(null, Typeface.NORMAL);
            pace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            // The distance so far is shown in miles or kilometres, depending on the standard-units
            // setting.
            distanceString = DateFormatter.formatDistance(standardUnits ?
                    GeoUtils.metersToMiles(split.getTotalDistanceMeters()) :
                    GeoUtils.metersToKilometers(split.getTotalDistanceMeters()));
            paceSpeed = activityService.getSplitAvgSpeed();

            // Adjust fonts for the current row
            distance.setTypeface(null, Typeface.BOLD);
            distance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            pace.setTypeface(null, Typeface.BOLD);
            pace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        distance.setText(distanceString);
        pace.setText(DateFormatter.formatPace(paceSpeed, standardUnits, context.getResources()));
        splitsTable.requestLayout();

        bar.setMax(maxPace);
        double oldVal = bar.getValue();
        // The bar value is pace in seconds per km. A speed of zero or less gives 0 instead of
        // dividing by zero.
        double newVal = paceSpeed > 0.0 ? (1000 / paceSpeed) : 0.0;
        // Animation is skipped when the value is unchanged or the bar still reads 0; the bar then
        // jumps straight to the new value.
        if (supportsAnimation() && oldVal != newVal && oldVal != 0.0) {
            animateBar(bar, (float) oldVal, newVal);
        } else {
            bar.setValue(newVal);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateBar(HorizontalPercentageView bar, float oldVal, double newVal) {
        ValueAnimator barAnimator = new ValueAnimator();
        barAnimator.setFloatValues(oldVal, (float) newVal);
        barAnimator.addUpdateListener(new BarUpdateListener(this, bar));
        // If the animation is cancelled, this listener sets the exact target so the bar does not
        // stop part-way.
        barAnimator.addListener(new BarAnimatorListener(this, bar, newVal));
        barAnimator.start();
    }

    private boolean supportsAnimation() {
        // Honeycomb is API level 11, the first with property animators.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
