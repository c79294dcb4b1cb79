/*
 * Drives the app from its manifest launcher under Robolectric, as a start command rather than a
 * check: it signs in first when the signin system property is set, builds the launcher activity,
 * then polls in 100 ms steps for a screen the launcher starts. The screen that ends up in front is
 * given two more seconds, drawn off-screen into a 480×800 bitmap and saved as a PNG, and its
 * class, visible texts and picture path are printed. The native graphics mode on the class lets
 * the draw call produce real pixels in that bitmap.
 */
package com.garrovik;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import com.garrovik.service.StravaActivityService;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the server stand-in, launches the manifest's launcher
 * activity, lets it run, follows the screen it opens, prints what the screen in front shows and
 * writes it to target/start.png. With -Dsignin=email:password it logs in first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String signin = System.getProperty("signin");
        if (signin != null && !signin.isEmpty()) {
            signIn(signin.substring(0, signin.indexOf(':')), signin.substring(signin.indexOf(':') + 1));
            bindable(StravaActivityService.class);
        }
        // The launcher is found through the package manager rather than named, so whatever
        // activity the manifest marks as launcher is the one started.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // the launcher may open another screen after a moment
        for (int i = 0; i < 40 && shadowOf(app).peekNextStartedActivity() == null
                && shadowOf(front).peekNextStartedActivity() == null; i++) {
            // Up to 40 rounds of 100 ms, about four seconds, stopping as soon as either the
            // application or the launcher activity has a started activity queued; peeking leaves
            // the queue untouched for the reads below.
            settle(100);
        }
        // A start made by the activity itself is preferred; the application's queue is read only
        // when the activity has none, and getNext removes the intent it returns.
        Intent opened = shadowOf(front).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        if (opened != null) {
            front = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                    .setup().get();
        }
        // Two seconds of settled time let loading posted by the new screen finish before it is
        // pictured.
        settle(2000);
        View screen = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Measuring with EXACTLY specs and laying out at the same bounds makes the decor view fill
        // exactly the bitmap's frame before it is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        screen.draw(new Canvas(bitmap));
        // The build.dir system property picks the folder; without it the picture goes to target,
        // relative to the working directory.
        File png = new File(System.getProperty("build.dir", "target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen in front: " + front.getClass().getName());
        System.out.println("It shows: " + texts(front));
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
