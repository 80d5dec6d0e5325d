package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
    private static final String VM_NAME = System.getProperty("java.vm.name");

    /** Does Android's part that Robolectric lacks, then launches MainActivity (a restart ends the running one). */
    static MainActivity start() {
        end();
        // Retrofit (and OkHttp) take the platform from the VM's name: on Android, callbacks run on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        last = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = last.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Ends what start() began, within the test that began it: destroys the activity (its socket
     * server, timer and monitor links close) and gives the VM back its name. Each test class calls it @After. */
    static void end() {
        if (last != null && !last.get().isDestroyed()) {
            last.pause().stop().destroy();
        }
        last = null;
        System.setProperty("java.vm.name", VM_NAME);
        try { // the back key's exit press is timed in a static field
            Field backPressed = MainActivity.class.getDeclaredField("back_pressed");
            backPressed.setAccessible(true);
            backPressed.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh install's download: the demo cafe ("1") by the demo dialog's "Да", another cafe by "Нет",
     * its id and code in Settings and "Сохранить". Waits for the screen that the download opens. */
    static void download(MainActivity activity, String idcafe, String code) throws InterruptedException {
        AlertDialog demo = (AlertDialog) ShadowDialog.getLatestDialog();
        demo.getButton(idcafe.equals("1") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (!idcafe.equals("1")) saveSettings(activity, idcafe, code);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("category") != null
                || activity.getSupportFragmentManager().findFragmentByTag("smena") != null);
    }

    /** The Settings screen shown: the cafe's id and code entered, "Сохранить" pressed (the download starts). */
    static void saveSettings(MainActivity activity, String idcafe, String code) {
        View settings = activity.getSupportFragmentManager().findFragmentByTag("settings").getView();
        ((EditText) settings.findViewById(R.id.etIdCafe)).setText(idcafe);
        ((EditText) settings.findViewById(R.id.etCode)).setText(code);
        settings.findViewById(R.id.btSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PIN screen: picks the operator, keys the PIN and presses Enter. */
    static void login(MainActivity activity, String operator, String pin) {
        View auth = activity.getSupportFragmentManager().findFragmentByTag("autorise").getView();
        Spinner spinner = auth.findViewById(R.id.spLogin);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(operator)) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int[] digits = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : pin.toCharArray()) auth.findViewById(digits[c - '0']).performClick();
        auth.findViewById(R.id.buttonEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work of background threads, Retrofit callbacks, AsyncTasks). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @After
    public void tearDown() {
        end();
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
