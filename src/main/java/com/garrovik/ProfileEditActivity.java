/*
 * Lets the signed-in user edit their athlete profile. onCreate loads the athlete from the gateway,
 * and populateForm copies its fields into the views, keeping raw birthday and race-pace values in
 * view tags. saveProfile validates the name and email fields and calls applyFormToAthlete, which
 * compares every field with the athlete and copies them back. It then hands the athlete, any new
 * photo and a DetachableResultReceiver to the gateway's saveAthlete; the receiver's target is the
 * shared ProfileSaveTask. Back and Up run the same comparison without writing and ask for
 * confirmation when anything differs. A new avatar comes from a camera or gallery request, then a
 * 372 by 372 crop, and is held in newPhoto.
 */
package com.garrovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.APIErrors.APIError;
import com.garrovik.data.Athlete;
import com.garrovik.data.Gender;
import com.garrovik.data.RacepaceDistance;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.DateWheelDialog;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.DurationPickerDialog;
import com.garrovik.util.DateFormatter;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/*
 * Profile editing activity, including modal dialogs.
 */

public class ProfileEditActivity extends BaseStravaActivity implements DialogInterface.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener
{

    /**
     * Request codes matched in onActivityResult: a capture or a pick each leads to a crop request,
     * and the crop result sets the new photo.
     */
    static int requestCapture = 0;
    static int requestPick = 1;
    private static int requestCrop = 2;

    private TextView genderView;
    private EditText weightField;
    private EditText bioField;
    private EditText heartRateField;
    /**
     * The race-pace and birthday views carry their raw values in tags (Integer meters, Long
     * seconds, and the stored date string or empty), which applyFormToAthlete reads back; their
     * text is only for display.
     */
    TextView racePaceDistanceView;
    TextView racePaceTimeView;
    TextView birthdayView;

    Athlete athlete;
    DialogPanel dialogPanel;
    private Animation shakeAnimation;
    private RemoteImageView avatarView;
    private DetachableResultReceiver resultReceiver;
    ProgressDialog progressDialog;
    private MenuItem saveMenuItem;
    /**
     * Set as a side effect of every applyFormToAthlete call: true when heart rate, race-pace
     * distance or race-pace time differs from the athlete.
     */
    boolean changed = false;
    /**
     * Photo chosen in this session; a non-null value by itself counts as an unsaved change and is
     * passed to saveAthlete.
     */
    Bitmap newPhoto = null;
    /**
     * Built lazily by getPhotoPath; the file at this path is deleted in onDestroy.
     */
    private String photoPath = null;
    private Intent pendingIntent = null;

    /**
     * Callbacks handed to confirmDiscard and saveProfile; saver is one shared ProfileSaveTask, and
     * saveProfile replaces its callback before each save.
     */
    private final ProfileEditCallback homeAction = new ProfileSavedNavigator(this);
    private final ProfileEditCallback saveAction = new FinishCallback(this);
    private final ProfileSaveTask saver = new ProfileSaveTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit);

        getSupportActionBar().setTitle(R.string.profile_edit_title);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        dialogPanel = (DialogPanel) findViewById(R.id.dialog_panel);
        findViewById(R.id.profile_edit_first_name).setOnFocusChangeListener(this);
        findViewById(R.id.profile_edit_last_name).setOnFocusChangeListener(this);
        findViewById(R.id.profile_edit_email).setOnFocusChangeListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        genderView = (TextView) findViewById(R.id.profile_edit_gender);
        genderView.setOnFocusChangeListener(new GenderFocusListener(this));

        weightField = (EditText) findViewById(R.id.profile_edit_weight);
        birthdayView = (TextView) findViewById(R.id.profile_edit_birthday);
        bioField = (EditText) findViewById(R.id.profile_edit_bio);
        heartRateField = (EditText) findViewById(R.id.profile_edit_hr);
        racePaceDistanceView = (TextView) findViewById(R.id.profile_edit_racepace_distance);
        racePaceTimeView = (TextView) findViewById(R.id.profile_edit_racepace_time);

        avatarView = (RemoteImageView) findViewById(R.id.profile_edit_image);
        avatarView.setImageResource(R.drawable.avatar);

        // Passed to saveAthlete; its target is set to saver in onResume and saveProfile and
        // cleared in onPause, so saver is detached while the activity is paused.
        resultReceiver = new DetachableResultReceiver(new Handler());

        // Without an athlete the activity finishes before populateForm, so the form and the
        // birthday and race-pace tags are never filled.
        athlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser(), null, false);

        if (athlete == null) {
            finish();
        } else {
            populateForm();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resultReceiver.setTarget(saver);

        // A held intent is launched once with request code 3, and any bitmap in its data extra is
        // recycled. Clearing the reference keeps the next resume from launching it again.
        if (pendingIntent != null) {
            startActivityForResult(pendingIntent, 3);

            // recycle bitmap
            Bitmap result = pendingIntent.getParcelableExtra("data");
            if (result != null && result.isRecycled() == false) {
                result.recycle();
            }

            pendingIntent = null;
        } else {
            // The edit tracking event fires only on resumes with nothing pending.
            trackEvent(TrackingEvent.ATHLETE_EDIT);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Detaches the target set in saveProfile. onResume sets it again.
        resultReceiver.clearTarget();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // getPhotoPath(false) makes up a random path if none exists yet, so a name is generated
        // even when no photo was taken; the file is deleted only if it exists.
        File photoFile = new File(this.getPhotoPath(false));
        if (photoFile.exists()) {
            photoFile.delete();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        saveMenuItem = menu.add(R.string.profile_edit_save);
        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // saveMenuItem is null until onCreateOptionsMenu runs. Up calls confirmDiscard first and
        // runs homeAction here only when nothing differs; otherwise the confirm dialog's listeners
        // receive homeAction.
        if (saveMenuItem != null && item.getItemId() == saveMenuItem.getItemId()) {
            saveProfile(saveAction);
        } else if (item.getItemId() == android.R.id.home) {
            if (confirmDiscard(homeAction)) {
                homeAction.onComplete();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns early when isInputValid fails, and that method has already shown the field error.
     * The callback and receiver target are set before the save starts. When
     * applyFormToAthlete(true) finds no difference, nothing is sent and the callback runs at once.
     */
    void saveProfile(ProfileEditCallback action)
    {
        if (!isInputValid()) {
            return;
        }

        saver.setCallback(action);
        resultReceiver.setTarget(saver);
        if (applyFormToAthlete(true)) {
            getStravaApp().getGateway().saveAthlete(athlete, newPhoto, resultReceiver);
        } else {
            action.onComplete();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Style the selected item's text
        ((TextView) view).setTextAppearance(this, R.style.TextField);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
        // do nothing
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Runs when the first name, last name or email field gains or loses focus, so leaving an
        // empty or malformed field shows its error right away.
        isInputValid();
    }

    /**
     * Performs input validation. Sets the validation error on the required field.
     * 
     * @return True when the user's input matches the required format.
     */
    private boolean isInputValid()
    {
        // Fields are checked in this order and only the first failure is reported; for example, an
        // empty last name with a bad email shows only the last-name error.
        String firstName = readFirstName();
        String lastName = readLastName();
        String email = readEmail();

        boolean saveEnabled = false;
        if (firstName == null || firstName.length() == 0) {
            showFieldError(R.string.profile_edit_empty_firstname, findViewById(R.id.profile_edit_first_name));
        } else if (lastName == null || lastName.length() == 0) {
            showFieldError(R.string.profile_edit_empty_lastname, findViewById(R.id.profile_edit_last_name));
        } else if (email == null || email.length() == 0) {
            showFieldError(R.string.profile_edit_empty_email, findViewById(R.id.profile_edit_email));
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showFieldError(R.string.profile_edit_invalid_email, findViewById(R.id.profile_edit_email));
        } else {
            saveEnabled = true;
        }

        return saveEnabled;
    }

    protected void showFieldError(int stringId, View view)
    {
        dialogPanel.showError(R.string.profile_edit_invalid_header, stringId);
        view.startAnimation(shakeAnimation);
        // Posted rather than run now, so the focus request happens after the current event has
        // been handled.
        view.post(new FocusRequestRunnable(this, view));
    }

    /**
     * With save false this only compares the form to the athlete, apart from updating changed.
     * With save true it also copies every field into the athlete, but only when something differs.
     * Returns whether anything differs.
     */
    protected boolean applyFormToAthlete(boolean save)
    {
        String firstName = readFirstName();
        String lastName = readLastName();
        String email = readEmail();
        String city = ((EditText) findViewById(R.id.profile_edit_city)).getText().toString().trim();
        String state = ((EditText) findViewById(R.id.profile_edit_state)).getText().toString().trim();
        String bio = bioField.getText().toString().trim();
        Integer racePaceDistance = (Integer) racePaceDistanceView.getTag();
        Long racePaceTime = racePaceTimeView.getTag() != null ? (Long) racePaceTimeView.getTag() : null;
        // Gender lives in genderView as display text and is mapped back to its code here.
        String gender = Gender.selectCodeByDisplayString(getResources(), genderView.getText().toString());
        int hr = readHeartRate();
        changed = (hr != athlete.getMaxHeartrate() || racePaceDistance != athlete.getRacePaceDistance() || racePaceTime != athlete.getRacePaceTime());

        String oldWeightText = getWeightText();
        String weightText = weightField.getText().toString();
        boolean weightChanged = false;
        // Compares text against what populateForm would show. A zero weight leaves the field
        // empty, so an empty field counts as unchanged when the stored weight formats as zero;
        // typing any value there counts as a change.
        if (!oldWeightText.equals(weightText) && !(getWeightText().equals(DateFormatter.formatNumber(0, 0)) && weightText.equals(""))) {
            weightChanged = true;
        }

        boolean isChanged = false;
        // The birthday tag holds the raw date string or empty and is compared with the stored
        // value, with null treated as empty; the tag is non-null only after populateForm has run.
        if (changed
                || weightChanged
                || !firstName.equals(athlete.getFirstname())
                || !lastName.equals(athlete.getLastname())
                || !email.equals(athlete.getEmail())
                || !city.equals(athlete.getCity())
                || !state.equals(athlete.getState())
                || !gender.equals(athlete.getSex())
                || !bio.equals(athlete.getDescription())
                || !birthdayView.getTag().toString()
                        .equals(com.google.common.base.Strings.nullToEmpty(athlete.getDateofbirth())) || newPhoto != null) {

            isChanged = true;
        }

        if (save && isChanged) {
            athlete.setFirstname(firstName);
            athlete.setLastname(lastName);
            athlete.setEmail(email);
            athlete.setCity(city);
            athlete.setState(state);
            athlete.setSex(gender);
            // Weight is stored from readWeight and birthday from the tag, not from the text that
            // was compared.
            athlete.setWeight(readWeight());
            athlete.setDateofbirth((String) birthdayView.getTag());
            athlete.setDescription(bio);
            athlete.setMaxHeartrate(hr);
            athlete.setRacePaceDistance(racePaceDistance);
            athlete.setRacePaceTime(racePaceTime);
        }
        return isChanged;
    }

    private int readHeartRate()
    {
        Editable hr = heartRateField.getText();
        // Empty text reads as 0, the same value that populateForm leaves blank.
        return (!TextUtils.isEmpty(hr)) ? Integer.parseInt(hr.toString()) : 0;
    }

    private double readWeight()
    {
        Editable weightString = weightField.getText();
        double weight = 0;
        if (weightString != null && weightString.length() > 0) {
            // The field shows weight in the unit chosen by preference, so standard-unit input is
            // converted back by fromStandardWeight before storing; an empty field gives 0.
            weight = Double.parseDouble(weightString.toString());
            // convert from standard units
            if (StravaPreference.isStandardUnits()) {
                weight = DateFormatter.fromStandardWeight(weight);
            }
        }
        return weight;
    }

    private String readEmail()
    {
        return ((EditText) findViewById(R.id.profile_edit_email)).getText().toString().trim();
    }

    private String readLastName()
    {
        return ((EditText) findViewById(R.id.profile_edit_last_name)).getText().toString().trim();
    }

    private String readFirstName()
    {
        return ((EditText) findViewById(R.id.profile_edit_first_name)).getText().toString().trim();
    }

    private void populateForm()
    {
        // Fills the views from the athlete. The intent's profileFieldFocus extra picks a starting
        // point: 1 focuses and selects weight, 3 heart rate, 4 opens the birthday dialog and 2 the
        // race-distance dialog; 0 or a missing extra does nothing.
        updateAvatar();

        ((EditText) findViewById(R.id.profile_edit_first_name)).setText(athlete.getFirstname());
        ((EditText) findViewById(R.id.profile_edit_last_name)).setText(athlete.getLastname());
        ((EditText) findViewById(R.id.profile_edit_email)).setText(athlete.getEmail());
        ((EditText) findViewById(R.id.profile_edit_city)).setText(athlete.getCity());
        ((EditText) findViewById(R.id.profile_edit_state)).setText(athlete.getState());

        Gender gender = Gender.selectByCode(athlete.getSex());
        String displayGender = gender != null ? gender.getDisplayString(getResources()) : null;
        genderView.setText(displayGender);

        bioField.setText(athlete.getDescription());

        // A zero weight leaves the field empty, which applyFormToAthlete treats as unchanged.
        if (athlete.getWeight() > 0) {
            weightField.setText(getWeightText());
        }
        if (getIntent().getIntExtra("profileFieldFocus", 0) == 1) {
            weightField.requestFocus();
            weightField.selectAll();
        }

        int hr = athlete.getMaxHeartrate();
        if (hr > 0) {
            heartRateField.setText(DateFormatter.formatNumber(hr, 0));
        }
        if (getIntent().getIntExtra("profileFieldFocus", 0) == 3) {
            heartRateField.requestFocus();
            heartRateField.selectAll();
        }

        String birthday = athlete.getDateofbirth();
        if (com.google.common.base.Strings.isNullOrEmpty(birthday)) {
            // The tag holds the raw date string, or empty when unknown; the text shows the date in
            // the preference date format.
            birthdayView.setTag("");
        } else {
            DateFormat formatter = StravaPreference.getDateFormat();
            Date date = DateFormatter.parseDate(birthday);
            birthdayView.setText(formatter.format(date));
            birthdayView.setTag(birthday);
        }
        if (getIntent().getIntExtra("profileFieldFocus", 0) == 4) {
            onBirthdayClick(null);
        }

        long racePaceTime = athlete.getRacePaceTime();
        // Tags are set even for zero values, boxed as Long and Integer to match the casts in
        // applyFormToAthlete.
        racePaceTimeView.setTag(racePaceTime);
        if (racePaceTime != 0) {
            racePaceTimeView.setText(DateFormatter.formatDuration(racePaceTime));
        }
        int racePaceDistanceMeters = athlete.getRacePaceDistance();
        racePaceDistanceView.setTag(racePaceDistanceMeters);
        if (racePaceDistanceMeters > 0) {
            racePaceDistanceView.setText(RacepaceDistance.getDisplayStringFromMeters(getResources(), racePaceDistanceMeters));
        }
        if (getIntent().getIntExtra("profileFieldFocus", 0) == 2) {
            onRacepaceDistanceClick(null);
        }
    }

    private String getWeightText()
    {
        // Produces the same text that populateForm puts in the weight field, in standard units
        // when that preference is on.
        return DateFormatter.formatNumber(athlete.getWeight(StravaPreference.isStandardUnits()), 0);
    }

    private void updateAvatar()
    {
        String profileUrl = athlete.getProfile();
        // A photo picked this session comes first. An empty profile URL or the placeholder avatar
        // path uses the bundled drawable; anything else loads from the URL.
        if (newPhoto != null) {
            avatarView.setImageBitmap(newPhoto);
        } else if (com.google.common.base.Strings.isNullOrEmpty(profileUrl) || "avatar/athlete/medium.png".equals(profileUrl)) {
            avatarView.setImageResource(R.drawable.avatar);
        } else {
            avatarView.setImageURL(profileUrl);
        }
    }

    public void onRacepaceDistanceClick(View view)
    {
        // Preselects the athlete's stored distance by matching display strings; the last matching
        // index wins, and no match leaves index 0. RacepaceDialogListener gets the same array to
        // map the choice back.
        RacepaceDistance currentDistance = RacepaceDistance.getRacepaceDistanceFromMeters(athlete.getRacePaceDistance());
        String[] displayStrings = RacepaceDistance.getDisplayStringArray(getResources());
        int currentDistanceIndex = 0;
        for (int i = 0; i < displayStrings.length; i++) {
            if (displayStrings[i].equals(currentDistance.getDisplayString(getResources()))) {
                currentDistanceIndex = i;
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.profile_edit_race_distance_dialog_title));
        dialogBuilder.setSingleChoiceItems(displayStrings, currentDistanceIndex, new RacepaceDialogListener(this, displayStrings));
        dialogBuilder.create().show();
    }

    public void onRacepaceTimeClick(View view)
    {
        // racepace time, must set distance first
        if (com.google.common.base.Strings.isNullOrEmpty(racePaceDistanceView.getText().toString())) {
            onRacepaceDistanceClick(null);
        } else {
            // launch dialog to set the time
            long seconds = 0;
            // The tag is the Long set by populateForm; seconds stays 0 when the tag is absent.
            if (racePaceTimeView.getTag() != null) {
                seconds = (Long) racePaceTimeView.getTag();
            }
            new DurationPickerDialog(this, new DurationPickedListener(this), seconds).show();
        }
    }

    public void onBirthdayClick(View view)
    {
        Calendar calendar = Calendar.getInstance();
        String tag = (String) birthdayView.getTag();
        // Start date: the pending tag value first, then the stored birthday, else today with the
        // year rolled back by 30. The tag must be non-null, which populateForm ensures.
        if (tag.length() > 0) {
            calendar.setTime(DateFormatter.parseDate(tag));
        } else if (athlete.getDateofbirth() != null && athlete.getDateofbirth().length() > 0) {
            calendar.setTime(DateFormatter.parseDate(athlete.getDateofbirth()));
        } else {
            calendar.roll(Calendar.YEAR, -30);
        }
        new DateWheelDialog(this, new DatePickedListener(this), calendar.getTime()).show();
    }

    public void showGenderDialog(View view)
    {
        AlertDialog.Builder genderBuilder = new AlertDialog.Builder(this);
        // This activity is the choice listener, so a pick arrives in onClick.
        genderBuilder.setTitle(R.string.profile_edit_select_gender)
                .setSingleChoiceItems(Gender.getDisplayStrings(getResources()),
                        Gender.getGenderIndexFromGenderCode(athlete.getSex()), this)
                .setCancelable(true)
                .create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the display text changes here; applyFormToAthlete maps it back to a code when
        // saving.
        dialog.dismiss();

        Gender gender = Gender.getGenderByIndex(which);
        genderView.setText(gender.getDisplayString(getResources()));
    }

    public void changeAvatar(View view)
    {
        // Photo files live under external storage, so the source chooser appears only when it is
        // mounted; PhotoSourceListener handles the chosen item.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            String[] from = getResources().getStringArray(R.array.profile_edit_picture);
            (new AlertDialog.Builder(this))
                    .setTitle(R.string.profile_edit_edit_picture_dialog_title)
                    .setItems(from, new PhotoSourceListener(this))
                    .show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.profile_edit_sdcard_not_mounted),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that are not OK are ignored. Any OK result carrying a data-extra bitmap is used
        // directly whatever its request code, including the code-3 launch from onResume.
        if (resultCode != Activity.RESULT_OK) {
            // nothing to do unless the result is OK
        } else if (data != null && data.hasExtra("data")) {
            Bitmap result = (Bitmap) data.getExtras().get("data");
            onPhotoPicked(result);
        } else if (requestCode == requestCrop) {
            String photoName = data.getAction();
            if (photoName.startsWith("file://"))
                photoName = photoName.substring("file://".length());
            Bitmap result = BitmapFactory.decodeFile(photoName);
            onPhotoPicked(result);
        } else if (requestCode == requestCapture) {
            // After a capture, the image at the current photo path is cropped to 372 by 372 and
            // written back to that same path; the result returns as requestCrop.
            File savedPhoto = new File(getPhotoPath(false));
            Uri photoUri = Uri.fromFile(savedPhoto);
            com.android.camera.CropImageIntentBuilder cropRequest = new com.android.camera.CropImageIntentBuilder(372, 372, photoUri);
            cropRequest.setSourceImage(photoUri);
            startActivityForResult(cropRequest.getIntent(this), requestCrop);
        } else if (requestCode == requestPick) {
            File savedPhoto = new File(getPhotoPath(false));
            Uri photoUri = Uri.fromFile(savedPhoto);
            com.android.camera.CropImageIntentBuilder cropRequest = new com.android.camera.CropImageIntentBuilder(372, 372, photoUri);
            // A pick crops the returned content URI instead, with output still going to the photo
            // path.
            cropRequest.setSourceImage(data.getData());
            startActivityForResult(cropRequest.getIntent(this), requestCrop);
        }
    }

    private void onPhotoPicked(Bitmap photo)
    {
        // Kept until save and shown at once; it is not written to the athlete here.
        newPhoto = photo;
        updateAvatar();
    }

    String getPhotoPath(boolean resetPath)
    {
        // A new random name is made on first use or when resetPath is true; for example, 12345
        // gives the external storage directory plus /.app_profile12345.jpg.
        if (photoPath == null || resetPath) {
            int randomInt = (new Random()).nextInt(Integer.MAX_VALUE);
            photoPath = Environment.getExternalStorageDirectory() + "/.app_profile"
                    + String.valueOf(randomInt) + ".jpg";
        }
        return photoPath;
    }

    /**
     * This shows errors returned from API server.
     */
    void showServerErrors(APIError[] errors)
    {
        // Any non-null array, even an empty one, ends in an email-field error. Only an email error
        // whose code contains the duplicate-account text switches to the duplicate message.
        if (errors == null) {
            return;
        }

        boolean duplicateEmail = false;
        for (APIError err : errors) {
            if ("email".equals(err.getField())) {
                duplicateEmail = duplicateEmail
                        || (err.getCode() != null && err.getCode().contains(
                                "There is already an account associated with that email"));
            }
        }

        showFieldError(duplicateEmail ? R.string.profile_edit_duplicate_email
                : R.string.profile_edit_invalid_email, findViewById(R.id.profile_edit_email));
    }

    @Override
    public void onBackPressed()
    {
        // Leaves only when nothing differs; otherwise the confirm dialog receives saveAction.
        if (confirmDiscard(saveAction)) {
            super.onBackPressed();
        }
    }

    /**
     * Berate user with error if there is input that is neither saved nor
     * discarded
     */
    boolean confirmDiscard(ProfileEditCallback complete)
    {
        // Compares with save false, so the athlete is not modified. On a difference it shows a
        // non-cancelable dialog whose two buttons get the callback, and returns false so the
        // caller waits; true means the caller may go ahead itself.
        if (applyFormToAthlete(false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.profile_edit_unsaved_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.profile_edit_unsaved_positive,
                            new ConfirmDialogClickListener(this, complete))
                    .setNegativeButton(R.string.profile_edit_unsaved_negative,
                            new ConfirmCancelListener(this, complete));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            return true;
        }
        return false;
    }

}
