package com.garrovik;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.garrovik.data.Activity;
import com.garrovik.data.TrainingVideo;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.DateTimeWheelDialog;
import com.garrovik.ui.DistanceWheelDialog;
import com.garrovik.ui.DurationPickerDialog;
import com.garrovik.ui.OnWheelPickedListener;
import com.garrovik.ui.PacePickerDialog;
import com.garrovik.ui.SpeedWheelDialog;
import com.garrovik.ui.WheelPickerDialog;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Dialog for entering an activity by hand. Once two of elapsed time, distance and pace/speed have
 * been edited, the least recently edited one is derived from the other two.
 */
public class ManualActivityDialog extends SaveActivityDialog implements View.OnClickListener, OnWheelPickedListener {

    /** State for elapsed time and distance. */
    private long elapsedTime;
    private double distance;

    /** Whether a non-default start time has been selected. */
    private boolean startTimeSet = false;

    /** State for the start time and date. */
    private Date startDate;
    /**
     * Kept equal to startDate's millisecond value. It is null until a start date is first set, and
     * refreshTypeUi skips the title update while it is null.
     */
    private Long startTimeMillis;
    private DateTimeWheelDialog datePicker;

    /** Picker for elapsed time. */
    private DurationPickerDialog timePicker;

    private DistanceWheelDialog distancePicker;
    private PacePickerDialog pacePicker;
    private SpeedWheelDialog speedPicker;

    /**
     * The pace or speed, in running or riding mode. Choice of mode depends on
     * the current activity type. Unit is controlled by the standard/metric
     * preference.
     */
    private long pace; // seconds per mile/km
    private double speed; // mph/kph

    /**
     * True if the running (pace) mode is enabled, false if riding (speed) mode
     * is enabled.
     */
    private boolean paceMode;

    /** Text views for elapsed time, distance, pace/speed, and start date/time. */
    private TextView timeLabel;
    private TextView distanceLabel;
    private TextView paceLabel;
    private TextView startLabel;

    /** Indexes of running and foot activity types. */
    private final int[] footActivityIndexes;
    
    /** Edit tracking state. */
    private static final int EDIT_VALUE_TIME = 0, EDIT_VALUE_DISTANCE = 1, EDIT_VALUE_PACE_SPEED = 2;
    /**
     * Most recently edited field first, least recently edited last. Each of the three fields
     * appears exactly once, and the last one is the field that gets recalculated.
     */
    private LinkedList<Integer> fieldOrder = new LinkedList<Integer>();
    /**
     * Counts every edit, including repeated edits of the same field. Auto calculation starts once
     * this reaches 2.
     */
    private int fieldEditCount;

    public ManualActivityDialog(Context context, DialogItemListener listener) {
        super(context, listener);

        fieldOrder.add(EDIT_VALUE_TIME);
        fieldOrder.add(EDIT_VALUE_DISTANCE);
        fieldOrder.add(EDIT_VALUE_PACE_SPEED);
        fieldEditCount = 0;
        
        findViewById(R.id.save_activity_manual_entry_buttons_layout).setVisibility(View.VISIBLE);

        View timeView = findViewById(R.id.save_activity_time_layout);
        timeLabel = (TextView) timeView.findViewById(R.id.save_activity_time_label);
        timeView.setOnClickListener(this);

        View distanceView = findViewById(R.id.save_activity_distance_layout);
        distanceLabel = (TextView) distanceView.findViewById(R.id.save_activity_distance_text);
        distanceView.setOnClickListener(this);

        // The context must be a BaseStravaActivity or this cast throws. This is only the initial
        // mode; refreshTypeUi replaces it based on the selected activity type.
        paceMode = ((BaseStravaActivity) context).getStravaApp().isRunApp();
        View paceView = findViewById(R.id.save_activity_pace_speed_layout);
        paceLabel = (TextView) paceView.findViewById(R.id.save_activity_pace_speed_text);
        paceView.setOnClickListener(this);

        View whenView = findViewById(R.id.save_activity_when);
        whenView.setVisibility(View.VISIBLE);
        whenView.setOnClickListener(this);
        startLabel = (TextView) findViewById(R.id.save_activity_when_text);

        Resources resources = context.getResources();
        footActivityIndexes = resources.getIntArray(R.array.foot_activity_entry_indexes);

        updatePaceLabel();
        
        // Save stays disabled until recordFieldEdit sees a positive elapsed time and a non-empty
        // name, or until a video or an existing activity is loaded.
        saveButton.setEnabled(false);
    }

    @Override
    public void prepareNew(long time) {
        // All values are reset to zero so every label shows its placeholder. With nameEdited
        // false, the default name follows the start time.
        super.prepareNew(time);
        elapsedTime = 0;
        distance = 0;
        pace = 0;
        speed = 0;
        nameEdited = false;

        // Read from startTimestamp after super.prepareNew has run.
        startDate = new Date(startTimestamp);
        startTimeMillis = startDate.getTime();
        updateStartLabel();

        saveButton.setEnabled(false);
        discardButton.setVisibility(View.GONE);

        updateTimeLabel();
        updateDistanceLabel();
        updatePaceLabel();
        updateStartLabel();
    }

    /**
     * Open the manual activity dialog to record a video. Pre-populate whatever
     * data are available from the video to the right fields. Distance is
     * estimated, and title is taken from the video.
     * 
     * @param video Training video
     * @param time Start time
     * @param elapsedTime Video length
     */
    public void setupFromVideo(TrainingVideo video, long time, long elapsedTime) {
        super.prepareNew(time);
        this.elapsedTime = elapsedTime;
        // Estimated distance scaled by the share of the video covered. For example, 10000 m
        // estimated, duration 3600 and elapsed 1800 give 5000 m.
        distance = video.getEstimatedDistance() * ((double) elapsedTime / (double) video.getDuration());
        pace = 0;
        speed = 0;
        // Pace or speed is derived from the time and distance just set.
        autoCalculatePace();

        nameField.setText(video.getTitle());
        nameField.setSelection(video.getTitle().length());
        // Keeps updateTitle from replacing the video title with a default name.
        nameEdited = true;

        startDate = new Date(startTimestamp);
        startTimeMillis = startDate.getTime();
        updateStartLabel();

        // Save is allowed with no edits because time and title are already filled in.
        saveButton.setEnabled(true);
        discardButton.setVisibility(View.GONE);

        updateTimeLabel();
        updateDistanceLabel();
        updatePaceLabel();
        updateStartLabel();
    }
    
    @Override
    public void populateFrom(Activity activity) {
        super.populateFrom(activity);

        nameEdited = true;
        // This must be true before setElapsedTime below runs. Otherwise the loaded start time
        // would be moved back by the elapsed time.
        startTimeSet = true;
        distance = activity.getDistance();
        startDate = new Date(startTimestamp);
        startTimeMillis = startDate.getTime();
        setElapsedTime(activity.getElapsedTime());
        // Pace and speed are cleared here and then derived from the stored time and distance by
        // autoCalculatePace.
        pace = 0;
        speed = 0;
        if (paceMode) {
            paceLabel.setText(R.string.manual_entry_pace_placeholder);
        } else {
            paceLabel.setText(R.string.manual_entry_speed_placeholder);
        }
        paceLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        updateTimeLabel();
        updateDistanceLabel();
        updateStartLabel();
        
        autoCalculatePace();

        // With a distance the count starts at 1, so the first edit starts auto calculation.
        // Without one it starts at 2, so updatePaceLabel already recalculates pace.
        if (distance > 0) {
            fieldEditCount = 1;
        } else {
            fieldEditCount = 2;
        }
        // Order is reset so pace/speed is the first field to be derived.
        fieldOrder.clear();
        fieldOrder.add(EDIT_VALUE_TIME);
        fieldOrder.add(EDIT_VALUE_DISTANCE);
        fieldOrder.add(EDIT_VALUE_PACE_SPEED);     

        saveButton.setEnabled(true);
    }

    /**
     * Milliseconds since epoch. Needs a start date, which prepareNew, setupFromVideo or
     * populateFrom sets.
     */
    public long getStartTimestamp() {
        return startDate.getTime();
    }

    /** Get the edited elapsed time. */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Get the edited distance.
     * 
     * @return Edited distance, in meters.
     */
    public double getDistance() {
        return distance;
    }

    @Override
    public void dismiss() {
        // Closing always goes through confirmDiscard instead of dismissing directly, and so does
        // the back key.
        confirmDiscard();
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    @Override
    public void onClick(View view) {
        // Pickers are created on first use and reused. Each is loaded with the current value
        // before it is shown.
        if (view.getId() == R.id.save_activity_when) {
            if (datePicker == null) {
                datePicker = new DateTimeWheelDialog(getContext(), this);
            }
            // Without a start date the picker opens at the current time.
            if (startDate == null) {
                startDate = Calendar.getInstance().getTime();
            }
            datePicker.setDate(startDate);
            datePicker.show();
        } else if (view.getId() == R.id.save_activity_time_layout) {
            if (timePicker == null) {
                timePicker = new DurationPickerDialog(getContext(), this);
            }
            timePicker.setDuration(elapsedTime);
            timePicker.show();
        } else if (view.getId() == R.id.save_activity_distance_layout) {
            if (distancePicker == null) {
                distancePicker = new DistanceWheelDialog(getContext(), this);
            }
            distancePicker.setDistance(distance);
            distancePicker.show();
        } else if (view.getId() == R.id.save_activity_pace_speed_layout) {
            // Only the picker for the current mode opens. The other mode's value is kept but not
            // shown.
            if (paceMode) {
                if (pacePicker == null) {
                    pacePicker = new PacePickerDialog(getContext(), this);
                }
                pacePicker.setDuration(pace);
                pacePicker.show();
            } else {
                if (speedPicker == null) {
                    speedPicker = new SpeedWheelDialog(getContext(), this);
                }
                speedPicker.setSpeed(speed);
                speedPicker.show();
            }
        } else {
            AppLog.warn("ManualActivityDialog", "View " + view + " was clicked, but wasn't handled by ManualActivityDialog.onClick()");
        }
    }

    @Override
    public void onPicked(WheelPickerDialog picker) {
        // Every pick except the date records a field edit, which may recalculate another field.
        if (picker.equals(timePicker)) {
            setElapsedTime(timePicker.getDuration());
            updateTimeLabel();
            recordFieldEdit(EDIT_VALUE_TIME);
        } else if (picker.equals(distancePicker)) {
            distance = distancePicker.getDistance();
            updateDistanceLabel();
            recordFieldEdit(EDIT_VALUE_DISTANCE);
        } else if (picker.equals(pacePicker)) {
            pace = pacePicker.getDuration();
            updatePaceLabel();
            recordFieldEdit(EDIT_VALUE_PACE_SPEED);
        } else if (picker.equals(speedPicker)) {
            speed = speedPicker.getSpeed();
            updatePaceLabel();
            recordFieldEdit(EDIT_VALUE_PACE_SPEED);
        } else if (picker.equals(datePicker)) {
            // An explicit start time stops setElapsedTime from moving the start along with the
            // duration.
            startTimeSet = true;
            startDate = datePicker.getDate();
            startTimeMillis = startDate.getTime();
            updateStartLabel();
        }
    }

    @Override
    protected void refreshTypeUi() {
        super.refreshTypeUi();

        // Set whether we're in pace or speed mode, based on the activity type
        // chosen.
        paceMode = false;
        // Pace mode applies only when the selected type index is listed in
        // foot_activity_entry_indexes; any other type uses speed.
        for (int i = 0; i < footActivityIndexes.length; i++) {
            if (preferredTypeIndex == footActivityIndexes[i]) {
                paceMode = true;
                break;
            }
        }

        // Update the displayed label for pace/speed.
        updatePaceLabel();

        if (startTimeMillis != null) updateTitle(startTimeMillis);
    }

    /**
     * Set the displayed time.
     */
    private void updateTimeLabel() {
        // Zero means unset, so the placeholder is shown with no icon.
        if (elapsedTime == 0) {
            timeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            timeLabel.setText(R.string.manual_entry_time_placeholder);
        } else {
            timeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manual_time_icon, 0, 0, 0);
            timeLabel.setText(DateFormatter.formatDuration(elapsedTime));
        }
    }

    private void updateDistanceLabel() {
        if (distance == 0) {
            distanceLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            distanceLabel.setText(R.string.manual_entry_distance_placeholder);
        } else {
            distanceLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manual_distance_icon, 0, 0, 0);
            // Units follow the distance picker once it exists, otherwise the preference. For
            // example, 5000 m shows as 5 km.
            if (isImperial()) {
                distanceLabel.setText(getContext().getString(R.string.manual_entry_units_label,
                        DateFormatter.formatDistance(GeoUtils.metersToMiles(distance)), getContext().getString(
                                R.string.unit_miles)));
            } else {
                distanceLabel.setText(getContext().getString(R.string.manual_entry_units_label,
                        DateFormatter.formatDistance(distance / 1000), getContext().getString(R.string.unit_km)));
            }
        }
    }

    /**
     * Shows pace or speed for the current mode; a zero value shows the placeholder.
     */
    private void updatePaceLabel() {
        String label;
        boolean hasValue;
        if (paceMode) {
            if (pace == 0) {
                label = getContext().getString(R.string.manual_entry_pace_placeholder);
                hasValue = false;
            } else {
                label = getContext().getString(
                        R.string.manual_entry_pace_label,
                        DateFormatter.formatDuration(pace),
                        getContext().getString(
                                StravaPreference.isStandardUnits() ? R.string.unit_miles : R.string.unit_km));
                hasValue = true;
            }
        } else {
            if (speed == 0) {
                label = getContext().getString(R.string.manual_entry_speed_placeholder);
                hasValue = false;
            } else {
                label = getContext().getString(R.string.manual_entry_units_label, DateFormatter.formatSpeed(speed),
                        getContext().getString(StravaPreference.isStandardUnits() ? R.string.unit_mph : R.string.unit_kmh));
                hasValue = true;
            }
        }

        if (hasValue) {
            paceLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manual_pace_icon, 0, 0, 0);
        } else {
            paceLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        paceLabel.setText(label);
                
        // If pace/speed is the least recently edited field, recalculate it from time and distance
        if (fieldEditCount >= 2 && fieldOrder.getLast().intValue() == EDIT_VALUE_PACE_SPEED)
            autoCalculatePace();  
    }

    private void updateStartLabel() {
        // Returns quietly while the label has not yet been looked up.
        if (startLabel == null) return;
        
        if (startDate == null) {
            startLabel.setText("");
        } else {
            String text = formatStartText(startTimeMillis, getContext().getResources());
            startLabel.setText(text);
            updateTitle(startTimeMillis);
        }
    }
    
    /**
     * Records when the user interacts with a field, so the least recently
     * edited value can be auto calculated from the others.
     * 
     * @param index Value object index to record
     */
    private void recordFieldEdit(int index) {

        // Remove any occurences of the value that has just been changed
        int i = fieldOrder.indexOf(index);
        // Moves the field to the head so the tail is the least recently edited. Editing time then
        // distance from the initial order gives distance, time, pace/speed, so pace/speed is
        // recalculated.
        if (i != -1)
            fieldOrder.remove(i);
        fieldOrder.add(0, index);

        fieldEditCount++;

        // If two or more fields have been edited, determine an auto calculated
        // field to update based on previous edits
        if (fieldEditCount >= 2) {
            switch (fieldOrder.getLast()) {
                case EDIT_VALUE_TIME:
                    calculateTime();
                    break;
                case EDIT_VALUE_DISTANCE:
                    autoCalculateDistance();
                    break;
                case EDIT_VALUE_PACE_SPEED:
                    autoCalculatePace();
                    break;
            }
        }
        
        // Enable the save button if the duration is greater than 0 and a name is provided
        if(elapsedTime > 0 && nameField.getText().length() > 0)
            saveButton.setEnabled(true);
        else
            saveButton.setEnabled(false);
    }

    /**
     * Calculates time based on pace/speed and distance i.e. time = pace *
     * distance
     */
    private void calculateTime() {
        // Needs a distance and a rate for the current mode; otherwise the elapsed time is left
        // unchanged.
        if (distance == 0 || (paceMode && pace == 0) || (!paceMode && speed == 0))
            return;

        double dist;
        if (StravaPreference.isStandardUnits()) {
            dist = GeoUtils.metersToMiles(distance);
        } else {
            dist = GeoUtils.metersToKilometers(distance);
        }

        // For example, 5 km at 300 s per km gives 1500 s, and 10 miles at 20 mph gives 1800 s. The
        // cast drops fractional seconds.
        if (paceMode) {
            // Pace mode: Duration = distance * pace
            long newDuration = (long) (dist * pace);
            setElapsedTime(newDuration);
        } else {
            // Speed mode:
            // Duration = (distance / speed) * 3600 (convert hours to seconds)
            long newDuration = (long) (dist / speed * 3600);
            setElapsedTime(newDuration);
        }
        
        // The label is set directly here rather than through updateTimeLabel.
        timeLabel.setText(DateFormatter.formatDuration(elapsedTime));
        timeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manual_time_icon, 0, 0, 0);
    }

    /** Set the elapsed time, taking care to update the start time label if necessary. */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;

        // Set the start time if it isn't explicitly set. This keeps the start
        // time tied to the end time.
        if (!startTimeSet) {
            // With no explicit start, startTimestamp is treated as the end time. An elapsed time
            // of 3600 s puts the start 3600000 ms earlier.
            startDate = new Date(startTimestamp - elapsedTime * 1000);
            startTimeMillis = startTimestamp - elapsedTime * 1000;
            updateStartLabel();
        }
    }

    /**
     * Calculates distance based on average pace and duration i.e. distance =
     * duration / pace
     */
    private void autoCalculateDistance() {
        // A zero time or rate leaves distance undefined, so the existing distance is kept.
        if (elapsedTime == 0 || (paceMode && pace == 0) || (!paceMode && speed == 0)) {
            AppLog.verbose("ManualActivityDialog", "Auto calculate manual distance called with 0 value!");
            return;
        }

        double dist; // stored in miles or km: real distance is calculated below.
        // For example, 1800 s at 300 s per unit gives 6, and 1800 s at 20 per hour gives 10. The
        // result is in miles or km and is converted to metres below.
        if (paceMode) {
            dist = elapsedTime / (double) pace;
        } else {
            dist = (elapsedTime / 3600d) * speed;
        }

        if (StravaPreference.isStandardUnits()) {
            distance = GeoUtils.milesToMeters(dist);
        } else {
            distance = dist * 1000;
        }
        
        // Update distance label
        distanceLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manual_distance_icon, 0, 0, 0);
        if (isImperial()) {
            distanceLabel.setText(getContext().getString(R.string.manual_entry_units_label,
                    DateFormatter.formatDistance(GeoUtils.metersToMiles(distance)),
                    getContext().getString(R.string.unit_miles)));
        } else {
            distanceLabel.setText(getContext().getString(R.string.manual_entry_units_label,
                    DateFormatter.formatDistance(distance / 1000), getContext().getString(R.string.unit_km)));
        }
    }

    /**
     * Calculates pace (mode = true) or speed (mode = false) based on duration
     * and distance data
     */
    private void autoCalculatePace() {
        // Without an elapsed time, pace and speed are left unchanged.
        if (elapsedTime == 0)
            return;

        // A zero distance clears speed and shows the speed placeholder.
        if (distance == 0) {
            speed = 0;
            paceLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            paceLabel.setText(getContext().getString(R.string.manual_entry_speed_placeholder));
            return;
        }
        
        paceLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manual_pace_icon, 0, 0, 0);
        if (paceMode) {
            // Calculate seconds per mile/km.
            double rawPace = distance / (double) elapsedTime;
            int units;
            if (StravaPreference.isStandardUnits()) {
                pace = GeoUtils.roundedSecondsPerMile(rawPace);
                units = R.string.unit_miles;
            } else {
                pace = GeoUtils.roundedSecondsPerKm(rawPace);
                units = R.string.unit_km;
            }
            paceLabel.setText(getContext().getString(R.string.manual_entry_pace_label,
                    DateFormatter.formatDuration(pace), getContext().getString(units)));
        } else {
            // Calculate speed mph/kph.
            double rawSpeed = distance / (double) elapsedTime;
            int units;
            if (StravaPreference.isStandardUnits()) {
                speed = GeoUtils.metersPerSecondToMph(rawSpeed);
                units = R.string.unit_mph;
            } else {
                speed = GeoUtils.metersPerSecondToKph(rawSpeed);
                units = R.string.unit_kmh;
            }
            paceLabel.setText(getContext().getString(R.string.manual_entry_units_label,
                    DateFormatter.formatSpeed(speed), getContext().getString(units)));
        }
    }

    /**
     * Returns true if the manual distance wheel was set to use imperial units, or
     * false if metric units were chosen. If the manual distance wheel hasn't been
     * created, returns the standard/metric preference setting.
     * 
     * @return True if the selected distance units are imperial
     */
    private boolean isImperial() {
        // Once it has been opened, the distance picker's unit choice overrides the preference.
        if (distancePicker != null) {
            return distancePicker.isImperial();
        } else {
            return StravaPreference.isStandardUnits();
        }
    }

    private void updateTitle(long timestamp) {
        // The default name follows the start time only while the user has not edited the name.
        if (nameEdited) {
            AppLog.verbose("ManualActivityDialog", "User had modified ride title manually - do not change under them");
        } else {
            updateDefaultName();
        }
    }

    /**
     * Formats the string that describes the start date and time for an activity.
     * 
     * @param timestamp Milliseconds since epoch
     * @param resources Context resources
     * @return Formatted start date/time string.
     */
    private String formatStartText(long timestamp, Resources resources) {
        String timeString = DateFormat.getTimeFormat(getContext()).format(timestamp);
        // Compares day, month and year rather than elapsed milliseconds, so any time earlier today
        // counts as today.
        Calendar today = Calendar.getInstance();
        Calendar startTimeCal = Calendar.getInstance();
        startTimeCal.setTimeInMillis(timestamp);
        String formattedText;
        if (today.get(Calendar.DAY_OF_MONTH) == startTimeCal.get(Calendar.DAY_OF_MONTH)
                && today.get(Calendar.MONTH) == startTimeCal.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == startTimeCal.get(Calendar.YEAR)) {
            formattedText = resources.getString(R.string.save_activity_dialog_when_today, timeString);
        } else {
            // Calendar.add rolls back across month and year boundaries; for example, 1 March
            // becomes the last day of February.
            today.add(Calendar.DAY_OF_MONTH, -1);
            if (today.get(Calendar.DAY_OF_MONTH) == startTimeCal.get(Calendar.DAY_OF_MONTH)
                    && today.get(Calendar.MONTH) == startTimeCal.get(Calendar.MONTH)
                    && today.get(Calendar.YEAR) == startTimeCal.get(Calendar.YEAR)) {
                formattedText = resources.getString(R.string.save_activity_dialog_when_yesterday, timeString);
            } else {
                formattedText = resources.getString(R.string.save_activity_dialog_when_arbitrary_day, timeString,
                        StravaPreference.getDateFormat().format(timestamp));
            }
        }
        return formattedText;
    }
}
