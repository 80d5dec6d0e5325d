/*
 * Covers PIN login on the autorise screen, logout through the drawer, the back key and toolbar
 * item visibility on a Robolectric MainActivity. A CafeServer started from the demo cafe file
 * serves each test through the norvilio.server property. Tests seed the cafe row or the personal
 * table through the app's own model and database classes before StartTest.start, then press
 * buttons and read toasts, toolbar items and fragments by tag. tearDown ends the app, stops the
 * server and clears the property.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.norvilio.norvilio.cook.server.CafeServer;

/** Login and logout (J2, J3), the back key (J33) and the toolbar items (J34). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CafeServer server;
    private MainActivity activity;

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

    /**
     * Selects a drawer item through the activity's listener instead of a click, then idles so the
     * resulting fragment change runs.
     */
    private void nav(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    private Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void cafeLoginWithPinThenLogoutFromTheDrawer() throws Exception {
        Cafe cafe = new Cafe().getFromBase(context);   // a cafe of its own, that takes orders
        cafe.setIdcafe("7");
        cafe.setToken("secret7");
        // With ordlist on, the orders item shows before anyone logs in, while settings stays
        // hidden until the Администратор PIN is accepted.
        cafe.setOrdlist(true);
        cafe.saveToBase(context);
        activity = StartTest.start();
        assertTrue(shown(activity, "autorise"));
        assertTrue(toolbarMenu().findItem(R.id.action_orders).isVisible());
        assertFalse(toolbarMenu().findItem(R.id.action_settings).isVisible());

        View auth = screen(activity, "autorise");
        // Enter with no digits keyed gives the password prompt.
        auth.findViewById(R.id.buttonEnter).performClick();
        assertEquals("Введите пароль", ShadowToast.getTextOfLatestToast());
        StartTest.login(activity, "Администратор", "1235");
        // The four keyed digits stay masked after the refusal; buttonDel followed by the key 4
        // then gives a PIN the app accepts.
        assertEquals("* * * * ", text(auth, R.id.tvPassword));
        assertEquals("Проверьте пароль", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.buttonDel).performClick();
        StartTest.login(activity, "Администратор", "4");
        assertEquals("Добро пожаловать, Имя", ShadowToast.getTextOfLatestToast());
        assertTrue(toolbarMenu().findItem(R.id.action_settings).isVisible());
        StartTest.waitFor(() -> shown(activity, "category"));   // no update on the server

        activity.dowloadSettings();                    // fills the database as the sync does
        // The download shows a dialog with this message, and the wait ends only once that dialog
        // has been dismissed.
        StartTest.waitFor(() -> {
            Dialog wait = ShadowDialog.getLatestDialog();
            return "загрузка базы данных".equals(((TextView) wait.findViewById(R.id.tvMessage)).getText().toString())
                    && !wait.isShowing();
        });
        idle();
        // The drawer's btBack returns to autorise.
        nav(R.id.btBack);
        assertTrue(shown(activity, "autorise"));
        StartTest.login(activity, "cook", "2222");
        assertEquals("Добро пожаловать, Пётр", ShadowToast.getTextOfLatestToast());
        // The cook's login leaves the settings item hidden.
        assertFalse(toolbarMenu().findItem(R.id.action_settings).isVisible());
        StartTest.waitFor(() -> shown(activity, "category"));

        Product chicken = new Product().getFromBase(301, context);
        // Product 301 is the chicken; this cafe paints its short row lightRed, where MakeTest
        // shows the demo cafe keeping it tabRow1.
        chicken.setCol_prod(50);                       // short of the 100 г the card needs
        chicken.saveToBase(context);
        LinearLayout list = screen(activity, "category").findViewById(R.id.linCategory);
        // The first click opens the first category, and the second opens the first card in it.
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        idle();
        // Row 2 of the tech card is the chicken, as in MakeTest.
        View chickenRow = ((LinearLayout) screen(activity, "techcard").findViewById(R.id.linTechCard)).getChildAt(2);
        assertEquals(context.getResources().getColor(R.color.lightRed),
                ((ColorDrawable) chickenRow.getBackground()).getColor());

        nav(R.id.btBack);
        assertTrue(shown(activity, "autorise"));
        activity.onBackPressed();                      // the category left open is not shown
        assertEquals("Нажмите еще раз для выхода!", ShadowToast.getTextOfLatestToast());
        idle();
    }

    @Test
    public void pinWithNoOperatorInTheBaseAsksForOne() throws Exception {
        Cafe cafe = new Cafe().getFromBase(context);
        cafe.setIdcafe("7");
        cafe.setToken("secret7");
        cafe.saveToBase(context);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // With the personal table emptied after the cafe is saved, a keyed digit and Enter give
        // the choose-a-user toast instead of a PIN check.
        db.delete("personal", null, null);             // no one here who logs in on this screen
        db.close();
        activity = StartTest.start();
        View auth = screen(activity, "autorise");
        auth.findViewById(R.id.button1).performClick();
        auth.findViewById(R.id.buttonEnter).performClick();
        assertEquals("Выберите пользователя", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyWalksBackToTheCategoriesThenExitsOnTheSecondPress() throws Exception {
        activity = MakeTest.startDemo();
        // The demo cafe shows neither the orders item nor the settings item.
        assertFalse(toolbarMenu().findItem(R.id.action_orders).isVisible());
        assertFalse(toolbarMenu().findItem(R.id.action_settings).isVisible());

        nav(R.id.nav_smena);
        assertTrue(shown(activity, "smena"));
        // Back from the shift screen returns to the categories.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity, "category"));
        View category = screen(activity, "category");
        ((LinearLayout) category.findViewById(R.id.linCategory)).getChildAt(0).performClick();
        assertEquals("Салаты", text(category, R.id.tvCatText));
        activity.onBackPressed();
        // Back inside Салаты returns to the top header приготовление instead of leaving the
        // screen.
        assertEquals("приготовление", text(category, R.id.tvCatText));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The toast count taken before the press shows that back only closed the drawer.
        int toasts = ShadowToast.shownToastCount();
        activity.onBackPressed();                      // only closes the drawer
        assertEquals(toasts, ShadowToast.shownToastCount());
        drawer.closeDrawer(GravityCompat.START, false); // as its closing animation ends
        activity.onBackPressed();
        assertEquals("Нажмите еще раз для выхода!", ShadowToast.getTextOfLatestToast());
        // At the top level the first back only warns, and the second finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        idle();
    }
}
