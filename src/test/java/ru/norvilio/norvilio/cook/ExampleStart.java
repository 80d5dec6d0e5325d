/*
 * Starts MainActivity through StartTest and prints the toolbar title and subtitle and the visible
 * texts of each fragment. It then draws the window and any showing dialog into one bitmap and
 * saves it as a PNG. StartTest.end closes the run.
 */
package ru.norvilio.norvilio.cook;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as Android would (StartTest.start does Android's part that
 * Robolectric lacks), prints what the screen shows and writes target/start.png.
 * Not run by the test command; run it with: mvn -B test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class ExampleStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = StartTest.start();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle()
                + " / " + activity.getSupportActionBar().getSubtitle());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("Screen: " + f.getTag());
            // A fragment without a view passes null, which matches neither branch of printTexts
            // and prints nothing.
            printTexts(f.getView());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window size; a window with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With native graphics mode this draws real pixels rather than an empty image.
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            View d = dialog.getWindow().getDecorView();
            printTexts(d);
            // Centers the dialog on the window: a 480-pixel wide window and a 360-pixel wide
            // dialog shift it 60 pixels right.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Runs only if every step above completed; an exception skips it.
        StartTest.end();
    }

    private static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so their labels print; hidden or empty ones
        // are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
