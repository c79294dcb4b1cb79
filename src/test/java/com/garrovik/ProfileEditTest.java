/*
 * Exercises the profile editor end to end: opening it with weight focused, typing into fields, and
 * picking and cropping a photo through started activities whose results the test feeds back.
 * Saving is done from the first menu item. Saves are checked against the server's stored athlete 2
 * and its avatar bytes. Refusals are checked through the error header on screen and the requests
 * the server never got.
 */
package com.garrovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.kankan.wheel.widget.WheelView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.garrovik.run.R;

/** Job 16: editing one's profile, opened as the activity summary opens it (weight in focus). */
public class ProfileEditTest extends FeedTestBase {

    /**
     * Signs in and builds the editor through its full lifecycle with profileFieldFocus 1, the
     * extra that gives the weight field focus, as the first test asserts.
     */
    private ProfileEditActivity open() {
        signIn(TOM, TOM_PASSWORD);
        Intent edit = new Intent(app, ProfileEditActivity.class).putExtra("profileFieldFocus", 1);
        return Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void fieldsWeightAndPhoto() throws Exception {
        // Marks external storage as mounted before the screen opens; the crop step below writes to
        // an output path the screen chose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileEditActivity screen = open();
        assertTrue(screen.findViewById(R.id.profile_edit_weight).isFocused());
        type(screen, R.id.profile_edit_weight, "71");
        type(screen, R.id.profile_edit_city, "Bergdorf");

        screen.findViewById(R.id.profile_edit_image).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source list is the one that starts an ACTION_GET_CONTENT pick, as the next
        // assertion shows.
        shadowOf(sources.getListView()).performItemClick(1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeding a content URI back as the pick result makes the screen start its crop activity
        // next.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        // the cropper writes the square it was asked for to the output file and names it
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Uri output = crop.getParcelableExtra("output");
        // The test acts as the cropper: it writes a 372 by 372 JPEG at quality 90 to the file path
        // the crop intent asked for.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(372, 372, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The output URI goes back as the result intent's action; newPhoto being set shows the
        // screen loaded the file from it.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent(output.toString()));
        assertNotNull(screen.newPhoto);

        // Menu item 0 saves, and weight and city reach the server before the screen finishes.
        shadowOf(screen).clickMenuItem(0);
        waitFor(screen::isFinishing);
        assertEquals(71.0, server.athlete(2).get("weight").getAsDouble(), 0.01);
        assertEquals("Bergdorf", server.athlete(2).get("city").getAsString());
        // the app's copy of the athlete names the new picture, which that URL serves
        waitFor(() -> app.getGateway().getAthlete(2, null, false).getProfileMedium().contains("/avatars/2"));
        // Downloads the URL the app now stores for the picture and compares it byte for byte with
        // the avatar the server saved.
        try (InputStream in = new URL(app.getGateway().getAthlete(2, null, false).getProfileMedium()).openStream()) {
            assertArrayEquals(server.avatar(2), in.readAllBytes());
        }
    }

    /** Leaving the screen (Home) and coming back while the save is under way: the save still closes it. */
    @Test
    public void aSaveStillClosesTheScreenAfterLeavingAndReturningMeanwhile() {
        signIn(TOM, TOM_PASSWORD);
        Intent edit = new Intent(app, ProfileEditActivity.class).putExtra("profileFieldFocus", 1);
        ActivityController<ProfileEditActivity> controller = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup();
        ProfileEditActivity screen = controller.get();
        type(screen, R.id.profile_edit_city, "Bergdorf");
        shadowOf(screen).clickMenuItem(0);
        // the server's answer is handled on the main thread, after the screen is back
        controller.pause().stop().restart().start().resume();
        waitFor(screen::isFinishing);
        // The dialog shown last must no longer be showing once the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Bergdorf", server.athlete(2).get("city").getAsString());
    }

    /** The birthday picker's month wheel shows the month names ("Jan"), not the numbers 1 to 12. */
    @Test
    public void theBirthdayPickerShowsMonthNames() {
        ProfileEditActivity screen = open();
        screen.findViewById(R.id.profile_edit_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Each child of the wheels layout holds one wheel. The first item of every wheel's adapter
        // is rendered and its texts appended, so the check passes if any wheel starts at Jan.
        ViewGroup rows = (ViewGroup) picker.findViewById(R.id.wheel_picker_dialog_wheels_layout);
        StringBuilder firstItems = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            WheelView wheel = (WheelView) rows.getChildAt(i).findViewById(R.id.wheel_view);
            firstItems.append(texts(wheel.getViewAdapter().getItem(0, null, rows)));
        }
        assertTrue(firstItems.toString(), firstItems.toString().contains("[Jan]"));
    }

    @Test
    public void anEmailAnotherAthleteHasIsRefused() {
        ProfileEditActivity screen = open();
        // Typing the address of another existing account makes the server refuse the save, and the
        // stored email stays unchanged.
        type(screen, R.id.profile_edit_email, MARIA);
        shadowOf(screen).clickMenuItem(0);
        waitFor(() -> texts(screen).startsWith("[Check your profile][Another account already uses this email address.]"));
        assertFalse(screen.isFinishing());
        assertEquals(TOM, server.athlete(2).get("email").getAsString());
    }

    @Test
    public void anEmptyFirstNameShowsItsError() {
        ProfileEditActivity screen = open();
        type(screen, R.id.profile_edit_first_name, "");
        shadowOf(screen).clickMenuItem(0);
        settle(100);
        assertTrue(texts(screen).startsWith("[Check your profile][Enter your first name.]"));
        assertFalse(screen.isFinishing());
        // Validation stops the save on the device: no athlete update or create request reaches the
        // server.
        assertFalse(server.received().stream().anyMatch(r -> r.startsWith("PUT /api/v3/athlete") || r.startsWith("POST /api/v3/athlete?")));
    }
}
