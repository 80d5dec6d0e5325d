/*
 * Runs the shift cycle in the demo cafe served by a local CafeServer: closing a shift, refusing a
 * make while it is closed, and opening a new shift after the server stops. setUp starts the server
 * and sets the property before MakeTest.startDemo launches the app. tearDown ends the app, stops
 * the server and clears the property. The screen lookups and the looper idling come from
 * MakeTest's static helpers.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.norvilio.norvilio.cook.MakeTest.idle;
import static ru.norvilio.norvilio.cook.MakeTest.screen;
import static ru.norvilio.norvilio.cook.MakeTest.shown;
import static ru.norvilio.norvilio.cook.MakeTest.text;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.norvilio.norvilio.cook.server.CafeServer;

/** The shift (J13-J15) and the make's shift check (J10), in the downloaded demo cafe. */
@RunWith(RobolectricTestRunner.class)
public class SmenaTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server is started for each test, and stopping it partway through is how the shift
     * opening is made to lose its plan.
     */
    private CafeServer server;

    @Before
    public void setUp() throws Exception {
        server = CafeServer.start(0, Paths.get("stubs/server/demo-cafe.json"));
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        StartTest.end();
        server.stop();
        System.clearProperty("norvilio.server");
    }

    @Test
    public void closeClearsKitchenLinesBlocksMakingAndOpenWorksWithoutTheServer() throws Exception {
        MainActivity activity = MakeTest.startDemo();
        ((LinearLayout) screen(activity, "category").findViewById(R.id.linCategory)).getChildAt(0).performClick();
        Basket line = new Basket();                    // a kitchen order line from the cashier
        line.setOrdid("1-5");
        line.setBindex(1);
        // The line is saved with status 0, and after the close Basket.getFromBaseCookList finds no
        // lines.
        line.setStatus(0);
        line.saveToBase(context);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_smena));
        idle();
        View smena = screen(activity, "smena");
        // The demo cafe starts on shift 0, which is still open.
        assertEquals("Смена: 0", text(smena, R.id.tvSmena));
        assertEquals("закрыть смену", text(smena, R.id.btSmenaOper));
        smena.findViewById(R.id.btPrint).performClick();   // the report, no printer answering
        idle();

        smena.findViewById(R.id.btSmenaOper).performClick();
        idle();
        assertEquals("открыть смену", text(smena, R.id.btSmenaOper));
        // The status line now reports when the shift was closed.
        assertTrue(text(smena, R.id.tvSmenaOpen).startsWith("закрыта: 20"));
        assertFalse(Smena.smenaIsOpen(0, context));
        assertEquals(0, Basket.getFromBaseCookList(context).size());
        assertEquals("приготовление", text(screen(activity, "category"), R.id.tvCatText)); // the menu's top level

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_make));
        idle();
        LinearLayout list = screen(activity, "category").findViewById(R.id.linCategory);
        // Clicking child 0 twice goes one level down each time, from the category to its first
        // item, which opens the techcard.
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        idle();
        View card = screen(activity, "techcard");
        activity.fab.performClick();
        // After the fab, the keypad keys enter 100 and confirm it.
        for (int id : new int[]{R.id.button1, R.id.button0, R.id.button0, R.id.buttonEnter}) {
            card.findViewById(id).performClick();
        }
        idle();
        assertEquals("Смена закрыта. Откройте смену.", MakeTest.latestDialogMessage());
        // While the shift is closed, no make is stored.
        assertEquals(0, Make.getFromBaseByDate("0", context).size());

        server.stop();                                 // the plan cannot be had
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_smena));
        idle();
        screen(activity, "smena").findViewById(R.id.btSmenaOper).performClick();
        idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("открытие смены", ((TextView) wait.findViewById(R.id.tvMessage)).getText().toString());
        // The open request goes to the stopped server, and the wait dialog closes when the request
        // fails.
        StartTest.waitFor(() -> !wait.isShowing());    // closed by the failed plan request
        assertTrue(shown(activity, "category"));
        // The shift still opens locally as shift 1 and the numerator holds 1, so opening the shift
        // does not depend on the server answering.
        assertTrue(Smena.smenaIsOpen(1, context));
        assertEquals(Integer.valueOf(1), new Numerator().getFromBase(context).getSmena());
    }
}
