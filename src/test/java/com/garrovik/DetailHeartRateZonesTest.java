/*
 * Checks the heart rate zones page. For a run with heart rate data, the test reads the zones the
 * server returns for it and compares them with the page: the suffer score, the points in red and
 * the max heart rate line. A tap at the right edge of the zone buttons must show the fifth zone's
 * share of time in the bubble. An athlete without premium gets the upsell panel instead, and its
 * button starts the premium screen.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrovik.run.R;

/** Job 20: the heart-rate zones page, and its upsell for athletes without premium. */
public class DetailHeartRateZonesTest extends DetailTestBase {

    @Test
    public void showsZonesPointsInRedAndSufferScore() throws Exception {
        signIn(MARIA, MARIA_PASSWORD);
        int run = addHeartRateRun();
        // The server's zones for the run are an array; the first element holds the score, points
        // and time buckets that the page shows.
        JsonObject zone = JsonParser.parseString(as(1, "GET", "activities/" + run + "/zones", null))
                .getAsJsonArray().get(0).getAsJsonObject();
        ActivityActivity screen = open(run, "Run", 0);
        screen.findViewById(R.id.activity_heart_rate_zones_button).performClick();
        View root = this.<ActivityHeartRateZonesFragment>page(screen, 3).getView();

        assertEquals(zone.get("score").getAsString(), text(root, R.id.activity_heart_rate_zones_ss_number));
        // Points in red are read from the view's private points field, so the check doesn't depend
        // on how the view draws them.
        assertEquals(zone.get("points").getAsInt(), (int) ReflectionHelpers.getField(root.findViewById(R.id.activity_heart_rate_zones_pir_number), "points"));
        assertEquals("Based on a max heart rate of 186 bpm", text(root, R.id.activity_heart_rate_zones_max_hr));

        // tapping the last zone button shows its time share in the bubble
        View buttons = root.findViewById(R.id.activity_heart_rate_zones_fragment_zones);
        // Drawing the buttons once, as the screen would, lets them set up their zones before the
        // touch.
        buttons.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(buttons.getWidth(), buttons.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // x = width - 2 lies inside the last of the five buttons.
        buttons.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, buttons.getWidth() - 2, 2, 0));
        double total = 0;
        // The share is the fifth bucket's time over the time of all buckets.
        for (com.google.gson.JsonElement b : zone.getAsJsonArray("distribution_buckets")) {
            total += b.getAsJsonObject().get("time").getAsDouble();
        }
        double last = zone.getAsJsonArray("distribution_buckets").get(4).getAsJsonObject().get("time").getAsDouble();
        assertEquals("z5", text(root, R.id.activity_heart_rate_zones_info_bubble_zone));
        // The percent is truncated by the int cast: 300 s of 1800 s gives 16.67, shown as "16%".
        assertEquals((int) (100 * last / total) + "%", text(root, R.id.activity_heart_rate_zones_info_bubble_percent));
    }

    @Test
    public void athleteWithoutPremiumSeesTheUpsell() {
        signIn(TOM, TOM_PASSWORD);
        // Tom's ride 105 opens on page 0, and the zones button then moves to page 3.
        ActivityActivity screen = open(105, "Ride", 0);
        screen.findViewById(R.id.activity_heart_rate_zones_button).performClick();
        View root = this.<ActivityHeartRateZonesFragment>page(screen, 3).getView();
        assertTrue(root.findViewById(R.id.activity_need_premium).isShown());
        // Without premium, the suffer score panel is not in the view tree at all, not merely
        // hidden.
        assertNull(root.findViewById(R.id.activity_heart_rate_zones_suffer_score_panel));
        root.findViewById(R.id.activity_need_premium_button).performClick();
        assertEquals(PremiumActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    /**
     * Reads the text of a TextView found by id under the given root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
