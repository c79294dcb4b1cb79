/*
 * Shown after a purchase to review the athlete's profile fields and offer skip or update buttons.
 * onCreate wires the buttons and a placeholder avatar; onResume looks up the athlete from the
 * gateway and finishes if none is found. Otherwise it fills in the name, then checks age, max
 * heart rate, gender and weight, marking each missing one and choosing a message depending on
 * whether any was missing, and finally loads the avatar.
 */
package com.garrovik;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.Athlete;
import com.garrovik.data.Gender;
import com.garrovik.run.R;
import com.garrovik.ui.FormWithLabelLayout;
import com.garrovik.util.DateFormatter;

public class PostPurchaseActivity extends BaseStravaActivity {
    private RemoteImageView avatarView;
    private Athlete athlete;
    private int labelColor;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.post_purchase);

        getSupportActionBar().setTitle(R.string.post_purchase_title);

        findViewById(R.id.post_purchase_skip_button).setOnClickListener(
                new PostPurchaseCloseListener(this));
        findViewById(R.id.post_purchase_update_button).setOnClickListener(
                new PostPurchaseProfileListener(this));

        avatarView = (RemoteImageView) findViewById(R.id.post_purchase_avatar);
        // Placeholder image shown until onResume loads the athlete's own avatar.
        avatarView.setImageResource(R.drawable.avatar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes no receiver and uses only the returned value; a null return ends the screen.
        athlete = getStravaApp().getGateway().getAthlete(
                getStravaApp().getUser(),
                null,
                false);

        if (athlete == null) {
            // Something went wrong...
            Log.e("PostPurchaseActivity", "Made it to PostPurchaseActivity but no athlete for user?");
            finish();
        } else {
            ((TextView) findViewById(R.id.post_purchase_first_name))
                    .setText(athlete.getFirstname());
            ((TextView) findViewById(R.id.post_purchase_last_name))
                    .setText(athlete.getLastname());

            bindAthleteInfo();
        }
    }

    /**
     * Sets labelColor first because highlightMissingPanel reads it; any missing field sets
     * incomplete, which picks the message at the end.
     */
    private void bindAthleteInfo() {
        boolean incomplete = false;
        labelColor = getResources().getColor(R.color.orange);

        // Date of birth
        TextView dobField = (TextView) findViewById(R.id.post_purchase_age);
        if (com.google.common.base.Strings.isNullOrEmpty(athlete.getDateofbirth())) {
            highlightMissingPanel((FormWithLabelLayout) findViewById(R.id.post_purchase_age_panel));
            markMissingValue(dobField);
            incomplete = true;
        } else {
            // Shown as age in whole years since the parsed date of birth, formatted with no
            // decimals.
            dobField.setText(
                    DateFormatter.formatNumber(
                            DateFormatter.yearsSince(
                                    DateFormatter.parseDate(
                                            athlete.getDateofbirth())), 0));
        }

        // Max HR
        TextView maxHeartRateField = (TextView) findViewById(R.id.post_purchase_max_hr);
        Integer maxHeartRate = athlete.getMaxHeartrate();
        // A zero value counts as missing, just like null.
        if (maxHeartRate != null && maxHeartRate != 0) {
            maxHeartRateField.setText(maxHeartRate.toString());
        } else {
            highlightMissingPanel((FormWithLabelLayout) findViewById(R.id.post_purchase_max_hr_panel));
            markMissingValue(maxHeartRateField);
            incomplete = true;
        }

        // Gender
        Gender gender = Gender.selectByCode(athlete.getSex());
        TextView genderField = (TextView) findViewById(R.id.post_purchase_gender);
        // A sex code that Gender.selectByCode cannot map returns null and is treated as missing.
        if (gender == null) {
            highlightMissingPanel((FormWithLabelLayout) findViewById(R.id.post_purchase_gender_panel));
            markMissingValue(genderField);
            incomplete = true;
        } else {
            genderField.setText(gender.getDisplayString(getResources()));
        }

        // Weight
        TextView weightField = (TextView) findViewById(R.id.post_purchase_weight);
        Double weight = athlete.getWeight();
        // A weight of zero counts as missing, like null.
        if (weight != null && weight != 0) {
            weightField.setText(DateFormatter.formatWeight(getResources(), weight));
        } else {
            highlightMissingPanel((FormWithLabelLayout) findViewById(R.id.post_purchase_weight_panel));
            markMissingValue(weightField);
            incomplete = true;
        }

        // Update the text to reflect whether the user is missing information or not.
        TextView missingInformationText = (TextView) findViewById(R.id.post_purchase_missing_information_text);
        if (incomplete) {
            missingInformationText.setText(R.string.post_purchase_missing_information);
        } else {
            missingInformationText.setText(R.string.post_purchase_have_information);
        }

        // Show the athlete's avatar.
        loadAvatar();
    }

    private void highlightMissingPanel(FormWithLabelLayout panel) {
        panel.setLabelTextColor(labelColor);

        /*
         * Using bold is a bit of a hack, but it helps readability.
         */
        panel.setLabelTypeface(Typeface.DEFAULT_BOLD);
    }

    private void markMissingValue(TextView field) {
        field.setText(R.string.post_purchase_missing_value);

        // May not be necessary, but just to be safe.
        field.invalidate();
    }

    private void loadAvatar() {
        String avatarUrl = athlete.getProfile();

        // An empty URL or the default medium avatar path uses the bundled image, so no download
        // happens.
        if (com.google.common.base.Strings.isNullOrEmpty(avatarUrl) ||
            "avatar/athlete/medium.png".equals(avatarUrl)) {
            avatarView.setImageResource(R.drawable.avatar);
        } else {
            avatarView.setImageURL(avatarUrl);
        }
    }
}
