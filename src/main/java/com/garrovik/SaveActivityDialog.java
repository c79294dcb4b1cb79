/*
 * Dialog that collects a name, activity type, gear, privacy and Facebook sharing choice for an
 * activity, either new (prepareNew) or existing (populateFrom). The constructor inflates the
 * views, loads the athlete's bikes and shoes into parallel label and name arrays plus id maps, and
 * wires click handlers. Those handlers are separate package classes that read and write this
 * dialog's package-visible fields. The type index picks a key from gearTypes, and refreshTypeUi
 * derives gearKind from it. gearKind in turn decides which gear list and selected index the label,
 * the picker and getSelectedGearId use.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovik.data.Activity;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.data.Gear;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.FormWithLabelLayout;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.TimeOfDay;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class SaveActivityDialog extends Dialog {
	
	/**
	 * Row holding the gear label and text. It is hidden when the type takes no gear or the
	 * matching gear list is empty.
	 */
	private final FormWithLabelLayout gearLayout;

	protected final EditText nameField;
	
	protected final Button saveButton;
	protected final CheckBox privateCheckBox;
	protected final CheckBox facebookCheckBox;
	protected final TextView typeLabel;
	/**
	 * Display names of the activity types from a string array resource, at the same positions as
	 * gearTypes.
	 */
	protected final String[] typeLabels;
	/**
	 * Type keys at the same positions as typeLabels; preferredTypeIndex indexes both, and
	 * ActivityType.getTypeFromKey reads these keys.
	 */
	private final String[] gearTypes;
	/**
	 * Picker entries, one per bike, combining name and formatted distance; parallel to bikeNames
	 * and filled by loadBikes.
	 */
	String[] bikeLabels;
	String[] shoeLabels;
	/**
	 * Plain gear names at the same positions as the labels; they fill the gear text and serve as
	 * keys into gearIdsByName.
	 */
	private String[] bikeNames;
	private String[] shoeNames;
	protected final Button discardButton;
	DialogItemListener saveCallback;

	/**
	 * True only while updateDefaultName writes the name field. The TextWatcher added in the
	 * constructor fires during that write and can read it.
	 */
	boolean updatingName;
	/**
	 * Decides which gear list, selected index and label apply. refreshTypeUi sets it from the
	 * chosen type; it stays OTHER until then.
	 */
	GearType gearKind;
	
	/**
	 * Chosen bike position. It starts as the last bike flagged default, or 0 when none is.
	 */
	int selectedBikeIndex;
	int selectedShoeIndex;
	/**
	 * Position of the chosen type in typeLabels and gearTypes. It starts at 0 and changes through
	 * populateFrom and the type picker.
	 */
	protected int preferredTypeIndex;
	protected boolean nameEdited = false;
	
	/**
	 * Only ever assigned false in this class, including on back press; isFinished reports it.
	 */
	boolean finished = false;
	
	/**
	 * Start time in milliseconds. prepareNew or populateFrom must set it before a default name is
	 * built, because buildDefaultName unboxes it.
	 */
	protected Long startTimestamp;

	protected String defaultName;

	/**
	 * Bikes and shoes share both maps. A name or id found in both lists keeps the shoe's value,
	 * since shoes load after bikes.
	 */
	private Map<String, String> gearIdsByName;
	private Map<String, Integer> gearIndexById;

	private boolean editingExisting = false;

	// Lets the gear selection listener refresh the private gear label.
	static void updateGearLabel(SaveActivityDialog dialog) {
		dialog.refreshGearLabel();
	}

	/**
	 * Builds the views, loads the gear and wires the handlers. The name, type label and title stay
	 * unset until prepareNew or populateFrom runs.
	 */
	public SaveActivityDialog(Context context, DialogItemListener saveCallback) {
		super(context, R.style.strava_actionbar_Dialog);
		this.setContentView(R.layout.save_activity);
        
        this.saveCallback = saveCallback;
        
		nameField = (EditText)findViewById(R.id.save_activity_name);
        typeLabel = (TextView)findViewById(R.id.save_activity_type_text);
        gearLayout = (FormWithLabelLayout)findViewById(R.id.save_activity_gear);
        saveButton = (Button)findViewById(R.id.save_activity_save_btn);
        discardButton = (Button)findViewById(R.id.save_activity_discard_btn);
        privateCheckBox = (CheckBox) findViewById(R.id.save_activity_private);
        facebookCheckBox = (CheckBox) findViewById(R.id.save_activity_facebook_share);


        typeLabels = context.getResources().getStringArray(R.array.save_activity_type_entries);
        gearTypes = context.getResources().getStringArray(R.array.save_activity_type_entry_values);
        preferredTypeIndex = 0;
        
        StravaApplication app = (StravaApplication)getContext().getApplicationContext();
        // A null athlete loads empty gear arrays, so later lookups see zero bikes and shoes
        // instead of null arrays.
        Athlete athlete = app.getGateway().getAthlete(app.getUser(), null, false);
        gearIdsByName = com.google.common.collect.Maps.newHashMap();
        gearIndexById = com.google.common.collect.Maps.newHashMap();
        if (athlete == null) {
        	loadBikes(new Gear[0]);
        	loadShoes(new Gear[0]);
        }
        else {
        	loadBikes(athlete.getBikes());
        	loadShoes(athlete.getShoes());
        }
        // OTHER until a type refresh, so no gear applies straight after construction.
        gearKind = GearType.OTHER;
        
        updatingName = false;
        nameField.addTextChangedListener(createNameWatcher());
        saveButton.setOnClickListener(createSaveClickListener());
        findViewById(R.id.save_activity_type).setOnClickListener(createTypeClickListener());
        gearLayout.findViewById(R.id.save_activity_gear_text).setOnClickListener(createGearClickListener());
        discardButton.setOnClickListener(createDiscardClickListener());
        privateCheckBox.setOnClickListener(createPrivateClickListener());
        facebookCheckBox.setOnClickListener(createFacebookClickListener());

	}
	
	/**
	 * Resets the dialog for a new activity starting at startTime. The Facebook box follows the
	 * user's default and is shown only when the Facebook package is installed; private is cleared
	 * and discard is shown.
	 */
	public void prepareNew(long startTime) {

		StravaApplication app = (StravaApplication)getContext().getApplicationContext();
		facebookCheckBox.setChecked(app.getUser().shouldDefaultToFacebookSharing());
		privateCheckBox.setChecked(false);
		saveButton.setEnabled(true);
		startTimestamp = startTime;
		editingExisting = false;
		// Facebook handling
        if (app.isPackageInstalled(getContext().getString(R.string.facebook_package_name))) {
        	facebookCheckBox.setVisibility(View.VISIBLE);
        } else {
        	facebookCheckBox.setVisibility(View.GONE);
        }
		
	    // Discard must be visible before refreshTypeUi runs so that call sets its text.
	    discardButton.setVisibility(View.VISIBLE);

		// Order matters: refreshTypeUi sets the gearKind that refreshGearLabel reads and uses
		// editingExisting for the title, and updateDefaultName needs the startTimestamp set above.
		refreshTypeUi();
		refreshGearLabel();
		updateDefaultName();
	}

	/**
	 * Loads an existing activity for editing. editingExisting is set first so refreshTypeUi picks
	 * the update title and button text.
	 */
	public void populateFrom(Activity activityObj) {
		startTimestamp = activityObj.getStartTimestamp();
		editingExisting = true;

		String name = activityObj.getName();
		// A null or empty name is replaced with the current date in the preferred date format.
		setNameText(TextUtils.isEmpty(name) ? StravaPreference.getDateFormat().format(new Date()) : name);

		// Type
		String type = activityObj.getType();
		if (!TextUtils.isEmpty(type)) {
			// indexOf returns -1 for an unknown key, which leaves the previous type index in
			// place.
			int typeIndex = Arrays.asList(gearTypes).indexOf(type);
			if (typeIndex >= 0) {
				preferredTypeIndex = typeIndex;
			}
		}
		refreshTypeUi();

		// Gear
		String gearId = activityObj.getGearId();
		// The stored position goes to bikes for rides and to shoes for runs. Other types, or ids
		// not among the athlete's gear, keep the current selections.
		if (!com.google.common.base.Strings.isNullOrEmpty(gearId) && gearIndexById.containsKey(gearId)) {
			int index = gearIndexById.get(gearId);
			if (activityObj.getActivityType() == ActivityType.RIDE) {
				selectedBikeIndex = index;
			}
			else if (activityObj.getActivityType() == ActivityType.RUN) {
				selectedShoeIndex = index;
			}
		}
		refreshGearLabel();

		// Facebook
		facebookCheckBox.setVisibility(View.GONE);
		facebookCheckBox.setChecked(false);

		// Private
		privateCheckBox.setChecked(activityObj.isPrivate());
		saveButton.setEnabled(true);
		
		discardButton.setVisibility(View.GONE);
	}

	public String getName() {
		return nameField.getText().toString();
	}
	
	/**
	 * Returns the key, not the display label, of the chosen type.
	 */
	public String getTypeKey() {
		return this.gearTypes[preferredTypeIndex];
	}
	
	/**
	 * Maps the selected position to a name, then the name to an id. Returns null for OTHER, for an
	 * empty list, or for a position past its end, so BIKES with no bikes gives null.
	 */
	public String getSelectedGearId() {
		String gearId = null;
		switch (gearKind) {
			case BIKES: 
				if (bikeLabels.length > selectedBikeIndex) {
					gearId = gearIdsByName.get(bikeNames[selectedBikeIndex]);
				}
				break;
			case SHOES: 
				if (shoeLabels.length > selectedShoeIndex) {
					gearId = gearIdsByName.get(shoeNames[selectedShoeIndex]);
				}
				break;
		}
		return gearId;
	}
	
	public boolean isPrivate() {
		return privateCheckBox.isChecked();
	}
	
	public boolean isFacebookShare() {
		return facebookCheckBox.isChecked();
	}
		
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Asks for confirmation with texts that depend on editingExisting. Confirming dismisses both
	 * the alert and this dialog, cancelling closes only the alert, and back cannot close it.
	 */
	protected void confirmDiscard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getDiscardMessageId())
			.setCancelable(false)
			.setPositiveButton(
					getDiscardButtonText(), 
					new SaveDialogDiscardListener(this))
			.setNegativeButton(
					R.string.save_activity_dialog_cancel_button,
					new SaveDialogDismissListener(this)
			);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Calls Dialog.dismiss directly, so any override of dismiss in a subclass is bypassed.
	 */
	protected void dismissDialog() {
		super.dismiss();
	}

	protected void setNameText(String name) {
		nameField.setText(name);
		// Puts the cursor at the end of the new text.
		nameField.setSelection(name.length());
	}

	/**
	 * Recomputes everything that depends on the type index: the label, gearKind, the gear row's
	 * label and visibility, the title and button texts, and the default name if the user has not
	 * edited it.
	 */
	protected void refreshTypeUi() {
		String type = typeLabels[preferredTypeIndex];
		
		typeLabel.setText(type);
		
		ActivityType activityType = ActivityType.getTypeFromKey(gearTypes[preferredTypeIndex]);
		// Any ride-type key selects bikes and only RUN selects shoes; every other type hides the
		// gear row.
		if (activityType.isRideType()) {
			gearKind = GearType.BIKES;
			gearLayout.setLabelString(getContext().getResources().getString(R.string.save_activity_gear_bike));
			// The label refresh comes after gearKind is set, so it reads the new list.
			refreshGearLabel();
			if (bikeLabels.length > 0) {
				gearLayout.setVisibility(View.VISIBLE);
			}
			else {
				gearLayout.setVisibility(View.GONE);
			}
		} else if (activityType == ActivityType.RUN) {
			gearKind = GearType.SHOES;
			gearLayout.setLabelString(getContext().getResources().getString(R.string.save_activity_gear_shoes));
			refreshGearLabel();
			if (shoeLabels.length > 0) {
				gearLayout.setVisibility(View.VISIBLE);
			}
			else {
				gearLayout.setVisibility(View.GONE);
			}
		} else {
			gearKind = GearType.OTHER;
			gearLayout.setVisibility(View.GONE);
		}

		Resources res = getContext().getResources();
		if (editingExisting) {
			setTitle(res.getString(R.string.activity_update_dialog_title));
			saveButton.setText(res.getString(R.string.activity_update_dialog_save_btn));
		}
		else {
			setTitle(res.getString(R.string.new_ride_pause_ride_text_name_activity));
			saveButton.setText(res.getString(R.string.new_ride_pause_ride_dlg_end_btn));
		}
		// The discard text only updates while the button is visible.
		if (discardButton.getVisibility() == View.VISIBLE) {
			discardButton.setText(res.getString(R.string.new_ride_pause_ride_dlg_discard_btn));
		}

		if (!nameEdited) {
			updateDefaultName();
		}
	}
	
	/**
	 * Fills labels, names and both maps in one pass. A bike flagged default becomes selected; with
	 * several defaults, the last one wins.
	 */
	private void loadBikes(Gear[] bikes) {
		bikeLabels = new String[bikes.length];
		bikeNames = new String[bikes.length];
		for (int i=0; i<bikes.length; i++) {
			if (bikes[i].isDefault()) {
				selectedBikeIndex = i;
			}
			// The label formats name and distance through a string resource, and the distance is
			// formatted with 0 as the last argument.
			bikeLabels[i] = getContext().getString(R.string.save_activity_gear_distance, 
					bikes[i].getName(), 
					DateFormatter.formatDistance(getContext().getResources(), bikes[i].getDistance(), 0));
			bikeNames[i] = bikes[i].getName();
			gearIdsByName.put(bikes[i].getName(), bikes[i].getId());
			gearIndexById.put(bikes[i].getId(), i);
		}
	}
	
	private void loadShoes(Gear[] shoes) {
		shoeLabels = new String[shoes.length];
		shoeNames = new String[shoes.length];
		for (int i=0; i<shoes.length; i++) {
			if (shoes[i].isDefault()) {
				selectedShoeIndex = i;
			}
			shoeLabels[i] = getContext().getString(R.string.save_activity_gear_distance, 
					shoes[i].getName(), 
					DateFormatter.formatDistance(getContext().getResources(), shoes[i].getDistance(), 0));
			shoeNames[i] = shoes[i].getName();
			gearIdsByName.put(shoes[i].getName(), shoes[i].getId());
			gearIndexById.put(shoes[i].getId(), i);
		}
	}
	
	/**
	 * Shows the plain name, not the distance label, of the selected gear. OTHER, or a position
	 * past the list, leaves the current text unchanged.
	 */
	private void refreshGearLabel() {
		TextView gearTextView = (TextView)gearLayout.findViewById(R.id.save_activity_gear_text);
		switch (gearKind) {
			case BIKES:
				if (selectedBikeIndex < bikeLabels.length) {
					gearTextView.setText(bikeNames[selectedBikeIndex]);
				}
				break;
			case SHOES:
				if (selectedShoeIndex < shoeLabels.length) {
					gearTextView.setText(shoeNames[selectedShoeIndex]);
				}
				break;
		}
		gearTextView.invalidate();
	}
	
	/**
	 * Sets updatingName around the write so text-change callbacks fired by setText see it set;
	 * defaultName keeps the generated text.
	 */
	protected void updateDefaultName() {
		updatingName = true;
		defaultName = buildDefaultName(startTimestamp);
		setNameText(defaultName);
		updatingName = false;
	}

	/**
	 * Picks a time-of-day bucket from the local hour of the start: 4–10 morning, 11–12 lunch,
	 * 13–17 afternoon, 18–20 evening, 21–3 night. For example, 12:45 has hour 12 and gives LUNCH,
	 * and 03:30 gives NIGHT.
	 */
	private String buildDefaultName(long startTimestamp) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(startTimestamp);

		ActivityType type = ActivityType.getTypeFromKey(gearTypes[preferredTypeIndex]);

		int hourOfDay = startCal.get(Calendar.HOUR_OF_DAY);
		TimeOfDay tod;
		if (4 <= hourOfDay && hourOfDay < 11) {
			tod = TimeOfDay.MORNING;
		} else if (11 <= hourOfDay && hourOfDay < 13) {
			tod = TimeOfDay.LUNCH;
		} else if (13 <= hourOfDay && hourOfDay < 18) {
			tod = TimeOfDay.AFTERNOON;
		} else if (18 <= hourOfDay && hourOfDay < 21) {
			tod = TimeOfDay.EVENING;
		} else {
			tod = TimeOfDay.NIGHT;
		}

		return DateFormatter.formatDefaultName(getContext().getResources(), type, tod);
	}

	/**
	 * Uses the discard-changes wording when editing, and the new ride discard wording otherwise.
	 */
	protected String getDiscardButtonText() {
		return editingExisting ? 
				getContext().getString(R.string.activity_update_dialog_discard_changes_btn) :
					getContext().getResources().getString(R.string.new_ride_pause_ride_dlg_discard_btn);
	}

	protected int getDiscardMessageId() {
		return editingExisting ?
				R.string.activity_update_dialog_discard_changes_confirmation :
					R.string.new_ride_pause_ride_dlg_discard_msg;
	}	

	/**
	 * Each create method builds one of the package listener classes bound to this dialog, and
	 * those listeners access its fields directly.
	 */
	private TextWatcher createNameWatcher() {
		return new SaveDialogNameWatcher(this);
	}

	/**
	 * The picker listener shows the type list and forwards each pick to the select listener, which
	 * stores the position.
	 */
	private View.OnClickListener createTypeClickListener() {
		DialogInterface.OnClickListener l = new SaveDialogTypeSelectListener(this);
		return new SaveDialogTypePickerListener(this, l);
	}

	private View.OnClickListener createGearClickListener() {
		DialogInterface.OnClickListener l = new SaveDialogGearSelectListener(this);
		return new SaveDialogGearPickerListener(this, l);
	}

	private View.OnClickListener createSaveClickListener() {
		return new SaveDialogSaveListener(this);
	}
	
	private View.OnClickListener createDiscardClickListener() {
		return new SaveDialogDiscardClickListener(this);
	}
	
	private View.OnClickListener createPrivateClickListener() {
		return new SaveDialogPrivateToggleListener(this);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        StravaApplication app = (StravaApplication) getContext().getApplicationContext();
        if (app.getUser().shouldDefaultToFacebookSharing() && !privateCheckBox.isChecked()) {
            facebookCheckBox.setChecked(app.getUser().hasPublishFacebookPermissions());
        }
    }

    @Override
    public void onBackPressed() {
    	finished = false;
		saveCallback.onItemDeselected(this);
		dismiss();
		if (!editingExisting) {
			Toast.makeText(getContext(), R.string.new_ride_resuming, Toast.LENGTH_SHORT).show();
		}
    }
	
	private View.OnClickListener createFacebookClickListener() {
		return new SaveDialogFacebookToggleListener(this);
	}
}
