/*
 * Follows the launch chain. Each activity is built through Robolectric from the intent that the
 * one before it started, and the run stops at a showing dialog, after ten screens, or when nothing
 * new was started. Each screen is saved under a step-numbered name so the files sort in the order
 * they were visited.
 */
package com.seltalia.bcurd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README, "Start"), with Robolectric as its host: launches the launcher activity that the
 * manifest declares, against the API server at the app's base URL, steps the main looper through the startup
 * and writes a PNG of each screen (and dialog) it reaches under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        // The intent is null when the package has no launch intent or when the previous screen
        // started nothing, and either case ends the loop.
        for (int step = 1; intent != null && step <= 10; step++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Thirty idles of 100 ms move the looper's clock by three seconds, so work posted with
            // delays up to that time runs before the capture.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Step 3 gives a name starting 03- followed by the activity's simple class name.
            String name = String.format("%02d-%s", step, activity.getClass().getSimpleName());
            write(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing leaves out a dialog that was created but already dismissed.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                write(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
                System.out.println("screen " + name + " with a dialog: it waits for the user");
                break;
            }
            System.out.println("screen " + name);
            // This is the next intent the activity started, or null.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void write(View view, File file) throws Exception {
        // A view never laid out has width 0. It is measured at exactly 1080 wide and at most 1920
        // tall, then laid out at the size it asked for.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The stream is closed even if compress throws, and PNG is lossless, so the quality of 100
        // has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
