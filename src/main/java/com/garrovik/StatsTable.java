/*
 * Builds the label and value grid for the profile's stats table as parallel 14-row arrays for
 * rides and runs. Labels come from the host's string resources at construction. Once an athlete is
 * set, value cells are formatted from its recent, year-to-date and all-time totals. Reads reformat
 * whenever the unit preference differs from the one last used, and rows with an empty array report
 * themselves as hidden.
 */
package com.garrovik;

import android.view.View;

import com.garrovik.data.Athlete;
import com.garrovik.data.JsonActivityStatsG;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;

class StatsTable {
    private Athlete athlete;   // the athlete from which we pull out stats
    private SportType sportType;   // the selected sportType

    // if the array for this stat is statically empty (length 0) we know it will never
    // show up. If length is > 0 this is an opportunity for showing up (though the
    // actual visibility may still be GONE)
    private String[][] rideStats; // the rows and columns of stats for each sportType
    /**
     * Same row layout as rideStats, except that rows 12 and 13 are empty, so for running those two
     * rows are hidden.
     */
    private String[][] runStats;

    private String unitOfMeasure;     // the last unitOfMeasure we've seen
    private boolean unitsDirty;       // units changed out from under us

    final ProfileActivity host;

    /**
     * initLabels must run first, since it creates both arrays from host strings. With a null
     * athlete, unitOfMeasure stays null, so the first getRowValues reformats.
     */
    public StatsTable(ProfileActivity host, Athlete athlete, SportType sportType) {
        this.host = host;
        this.unitsDirty = false;
        initLabels();
        this.sportType = sportType;
        setAthlete(athlete);
    }

    // if user has switched units, we need to refresh the formatted stats
    private boolean needsRefresh() {
        // True when nothing has been formatted yet (unitOfMeasure null), when unitsDirty is set,
        // or when the stored preference string no longer equals the current one.
        return unitsDirty || unitOfMeasure == null ||
                !StravaPreference.UNIT_OF_MEASURE.getValueAsString().equals(unitOfMeasure);
    }

    // set unitOfMeasure back kosher
    private void resetUnitOfMeasure() {
        // Runs at the start of every updateStats, so the recorded unit is the one that pass
        // formats with.
        unitsDirty = false;
        unitOfMeasure = StravaPreference.UNIT_OF_MEASURE.getValueAsString();
    }

    /**
     * Synchronized like updateStats so that swapping the athlete and reformatting do not
     * interleave. A null athlete leaves the old values until a later refresh resets them to
     * labels.
     */
    public synchronized void setAthlete(Athlete athlete) {
        this.athlete = athlete;
        if (this.athlete != null) {
            // if we have stats, refresh them now
            updateStats();
        }
    }

    /**
     * Only affects getRowVisibility; getRowValues chooses its table by the host's activityType
     * instead.
     */
    public void setSportType(SportType sportType) {
        this.sportType = sportType;
    }

    public int getRowCount() {
        return rideStats.length;
    }

    public int getColumnCount(int row) {
        // Column counts come from the ride table: 1 for header rows 0, 4 and 9, and 2 for the
        // other rows.
        return rideStats[row].length;
    }

    public String[] getRowValues(int row) {
        // update if units have changed out from under us
        if (needsRefresh()) {
            // Values are reformatted lazily here, so a unit switch shows on the next read with no
            // extra call from the caller.
            updateStats();
        }
        return host.activityType == SportType.CYCLING ? rideStats[row] : runStats[row];
    }

    public int getRowVisibility(int row) {
        // A row is hidden only when its array is empty. With the layout built in initLabels, that
        // means rows 12 and 13 while the sport type is running; blank values still count as
        // visible.
        String[] rowValues = (sportType == SportType.RUNNING) ? runStats[row] : rideStats[row];
        return (rowValues.length > 0) ? View.VISIBLE : View.GONE;
    }

    // do static initialization of labels for the various table labels so that
    // even before data arrives we'll have labels for the calling activity to
    // initialize
    private void initLabels() {
        // New arrays are allocated on each call, so any formatted values are dropped and only
        // labels and empty value slots remain.
        this.rideStats = new String[14][];
        this.runStats = new String[14][];

        // Rows 0, 4 and 9 hold a single label and head the recent, year-to-date and all-time
        // blocks; every other row has a label plus an empty value slot at index 1.
        this.rideStats[0] = new String[] {
                host.getString(R.string.profile_stats_activity)
        };

        this.runStats[0] = new String[] {
                host.getString(R.string.profile_stats_activity)
        };

        this.rideStats[1] = new String[] {
                host.getString(R.string.profile_stats_rides), ""
        };

        this.runStats[1] = new String[] {
                host.getString(R.string.profile_stats_runs), ""
        };

        this.rideStats[2] = new String[] {
            host.getString(R.string.profile_stats_avg_time), ""
        };

        this.runStats[2] = new String[] {
            host.getString(R.string.profile_stats_avg_time), ""
        };

        this.rideStats[3] = new String[] {
            host.getString(R.string.profile_stats_avg_dist), ""
        };

        this.runStats[3] = new String[] {
            host.getString(R.string.profile_stats_avg_dist), ""
        };

        this.rideStats[4] = new String[] {
                host.getString(R.string.profile_stats_ytd)
        };

        this.runStats[4] = new String[] {
                host.getString(R.string.profile_stats_ytd)
        };

        this.rideStats[5] = new String[] {
                host.getString(R.string.profile_stats_rides), ""
        };

        this.runStats[5] = new String[] {
                host.getString(R.string.profile_stats_runs), ""
        };

        this.rideStats[6] = new String[] {
                host.getString(R.string.profile_stats_avg_time), ""
        };

        this.runStats[6] = new String[] {
                host.getString(R.string.profile_stats_avg_time), ""
        };

        this.rideStats[7] = new String[] {
                host.getString(R.string.profile_stats_avg_dist), ""
        };

        this.runStats[7] = new String[] {
                host.getString(R.string.profile_stats_avg_dist), ""
        };

        this.rideStats[8] = new String[] {
                host.getString(R.string.profile_stats_ytd_elev), ""
        };

        this.runStats[8] = new String[] {
                host.getString(R.string.profile_stats_ytd_elev), ""
        };

        this.rideStats[9] = new String[] {
                host.getString(R.string.profile_stats_alltime)
        };

        this.runStats[9] = new String[] {
                host.getString(R.string.profile_stats_alltime)
        };

        this.rideStats[10] = new String[] {
                host.getString(R.string.profile_stats_rides), ""
        };

        this.runStats[10] = new String[] {
                host.getString(R.string.profile_stats_runs), ""
        };

        this.rideStats[11] = new String[] {
                host.getString(R.string.profile_stats_avg_dist), ""
        };

        this.runStats[11] = new String[] {
                host.getString(R.string.profile_stats_avg_dist), ""
        };

        this.rideStats[12] = new String[] {
                host.getString(R.string.profile_stats_alltime_biggest_ride), ""
        };

        // Left without columns, so writing index 1 here would throw
        // ArrayIndexOutOfBoundsException.
        this.runStats[12] = new String[] {
        };

        this.rideStats[13] = new String[] {
                host.getString(R.string.profile_stats_alltime_biggest_climb), ""
        };

        this.runStats[13] = new String[] {
        };
    }

    private synchronized void updateStats() {
        // Records the unit first, so needsRefresh is false after this pass even when the athlete
        // is null.
        resetUnitOfMeasure();
        if (athlete == null) {
            initLabels();   // placeholders only
        } else {
            // recent columns
            JsonActivityStatsG rideStats = athlete.getRecentRideTotals();
            JsonActivityStatsG runStats = athlete.getRecentRunTotals();
            // Recent totals are divided by four before formatting. For example, a count of 10
            // becomes 2.5 and is shown with no decimal places, while a null count leaves an empty
            // string.
            this.rideStats[1][1] = (rideStats.getCount() == null) ? "" :
                    DateFormatter.formatNumber(rideStats.getCount()/4.0, 0);
            this.runStats[1][1] = (runStats.getCount() == null) ? "" :
                    DateFormatter.formatNumber(runStats.getCount()/4.0, 0);
            this.rideStats[2][1] = (rideStats.getMovingTime() == null) ? "" :
                    DateFormatter.formatDuration(rideStats.getMovingTime()/4);
            this.runStats[2][1] = (runStats.getMovingTime() == null) ? "" :
                    DateFormatter.formatDuration(runStats.getMovingTime()/4);

            this.rideStats[3][1] = host.formatDistance(rideStats.getDistance()/4.0);
            this.runStats[3][1] = host.formatDistance(runStats.getDistance()/4.0);

            // YTD
            rideStats = athlete.getYTDRideTotals();
            // Year-to-date and all-time totals are shown undivided, so a year-to-date count of 10
            // shows as 10.
            runStats = athlete.getYTDRunTotals();
            this.rideStats[5][1] = (rideStats.getCount() == null) ? "" :
                    DateFormatter.formatNumber(rideStats.getCount(), 0);
            this.runStats[5][1] = (runStats.getCount() == null) ? "" :
                    DateFormatter.formatNumber(runStats.getCount(), 0);

            this.rideStats[6][1] = (rideStats.getMovingTime() == null) ? "" :
                    DateFormatter.formatDuration(rideStats.getMovingTime());
            this.runStats[6][1] = (runStats.getMovingTime() == null) ? "" :
                    DateFormatter.formatDuration(runStats.getMovingTime());

            this.rideStats[7][1] = host.formatDistance(rideStats.getDistance());
            this.runStats[7][1] = host.formatDistance(runStats.getDistance());

            this.rideStats[8][1] = host.formatElevation(rideStats.getElevationGain());
            this.runStats[8][1] = host.formatElevation(runStats.getElevationGain());

            // ALL TIME
            rideStats = athlete.getAllRideTotals();
            runStats = athlete.getAllRunTotals();
            this.rideStats[10][1] = (rideStats.getCount() == null) ? "" :
                    DateFormatter.formatNumber(rideStats.getCount(), 0);
            this.runStats[10][1] = (runStats.getCount() == null) ? "" :
                    DateFormatter.formatNumber(runStats.getCount(), 0);

            this.rideStats[11][1] = host.formatDistance(rideStats.getDistance());
            this.runStats[11][1] = host.formatDistance(runStats.getDistance());

            // Rows 12 and 13 are filled only for rides, from athlete-level bests rather than a
            // totals object, because the run table has no value slot there.
            this.rideStats[12][1] = host.formatDistance(athlete.getBiggestRideDistance());
            this.rideStats[13][1] = host.formatElevation(athlete.getBiggestClimbElevationGain());
         }
    }
}
