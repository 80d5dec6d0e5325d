/*
 * Checks the settings screen end to end: with a local CafeServer on the demo data, saving a cafe
 * id and code stores them and downloads that cafe's settings. The server and the property are set
 * up inside the test and undone in finally, so they are released even when an assertion fails.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import ru.norvilio.norvilio.cook.server.CafeServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void saveStoresIdAndCodeAndDownloadsThatCafe() throws Exception {
        CafeServer server = CafeServer.start(0, Paths.get("stubs/server/demo-cafe.json"));
        // The app reaches the server through the norvilio.server property, and here the URL ends
        // with a slash.
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getPort() + "/");
        try {
            MainActivity mainActivity = StartTest.start();
            mainActivity.openFragmentSettings();
            shadowOf(Looper.getMainLooper()).idle();
            View view = mainActivity.getSupportFragmentManager().findFragmentByTag("settings").getView();
            EditText etIdCafe = view.findViewById(R.id.etIdCafe);
            EditText etCode = view.findViewById(R.id.etCode);
            assertEquals("1", etIdCafe.getText().toString()); // prefilled from the seeded sets row

            etIdCafe.setText("7");
            etCode.setText("secret7");
            // Saving starts the download on other threads, so the test polls until the settings
            // screen has closed.
            view.findViewById(R.id.btSave).performClick();
            // the download runs on other threads and ends by leaving the settings screen
            StartTest.waitFor(() -> mainActivity.getSupportFragmentManager().findFragmentByTag("settings") == null);

            // The typed id and code are read back from the database once the download has
            // finished.
            Cafe cafe = new Cafe().getFromBase(RuntimeEnvironment.getApplication());
            assertEquals("7", cafe.getIdcafe());
            assertEquals("secret7", cafe.getToken());
            assertEquals("Василёк", cafe.getCafename()); // cafe 7's settings came down
        } finally {
            StartTest.end();
            System.clearProperty("norvilio.server");
            server.stop();
        }
    }
}
