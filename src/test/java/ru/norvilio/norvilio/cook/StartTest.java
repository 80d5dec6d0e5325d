package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app started as Android starts it, on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static ActivityController<MainActivity> last;

    /** Does Android's part that Robolectric lacks, then launches MainActivity. */
    static MainActivity start() {
        if (last != null && !last.get().isDestroyed()) {
            last.pause().stop().destroy(); // closes its socket server on port 9202 for the next one
        }
        // Retrofit (and OkHttp) take the platform from the VM's name: on Android, callbacks run on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        last = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = last.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (work of background threads, Retrofit callbacks, AsyncTasks). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void freshInstallShowsTheDemoCafeAndOffersTheDemoBase() {
        MainActivity activity = start();
        assertEquals("Ромашка", activity.getSupportActionBar().getTitle());
        assertEquals("Повар", activity.getSupportActionBar().getSubtitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Загрузить демонстрационную базу?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
