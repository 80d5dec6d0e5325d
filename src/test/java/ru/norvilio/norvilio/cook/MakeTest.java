/*
 * Tests categories, tech cards and making products on a Robolectric MainActivity, with a database
 * filled by downloading settings from a CafeServer started from the demo cafe file. The static
 * helpers startDemo, shown, screen, text, idle, latestDialogMessage and answerLatestDialog are
 * also called from LoginTest and KitchenOrdersTest. Tests open the Салат Цезарь card, key numbers
 * on its keypad or press the fab, then check the texts shown, the Make rows that
 * getFromBaseByDate("0") returns, and stock read back by product id.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.norvilio.norvilio.cook.server.CafeServer;

/**
 * Categories, tech cards and making a product (J8-J11) in the demo cafe, its database filled by
 * the settings download from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeTest {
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

    /** Starts the demo cafe and answers "Да" to the demo base: the download fills the database. */
    static MainActivity startDemo() throws InterruptedException {
        MainActivity activity = StartTest.start();
        // Cafe 1 with token 1 loads the demo cafe, and the wait covers both the download and the
        // switch to categories.
        StartTest.download(activity, "1", "1");
        StartTest.waitFor(() -> shown(activity, "category"));
        return activity;
    }

    static boolean shown(MainActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that exists but is hidden counts as not shown.
        return f != null && f.isVisible();
    }

    static View screen(MainActivity activity, String tag) {
        // Throws NullPointerException when no fragment has the tag, so it is only called for
        // screens expected to exist.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns the empty string once the latest dialog is dismissed, so a closed dialog never
        // matches an expected message.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler finish before the test reads the base.
        idle();
    }

    /** Category "Салаты", then the card "Салат Цезарь" (output 250 г). */
    private View openCaesar() {
        LinearLayout list = screen(activity, "category").findViewById(R.id.linCategory);
        // An empty openCategory means the list shows categories, so the first click enters Салаты;
        // once inside, one click opens the card.
        if (activity.openCategory.isEmpty()) list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        idle();
        return screen(activity, "techcard");
    }

    /** Keys a number on the tech card's keypad and presses Enter. */
    private void keypad(View card, String number) {
        int[] digits = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        // Expects digits only; c - '0' maps a character to its button, so '7' presses button7.
        for (char c : number.toCharArray()) card.findViewById(digits[c - '0']).performClick();
        card.findViewById(R.id.buttonEnter).performClick();
        idle();
    }

    private void longPressFab() {
        // Down and up are dispatched separately, with the looper advanced 100 ms past the
        // long-press timeout in between, so the fab's long-press handler fires before the release.
        long down = SystemClock.uptimeMillis();
        activity.fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        activity.fab.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private int stock(int idprod) {
        return new Product().getFromBase(idprod, context).getCol_prod();
    }

    private static int background(View row) {
        // Tech card rows have ColorDrawable backgrounds, compared by colour value.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void categoryListsCardsAndTheCardShowsStockNestedCardAndRecalculates() throws Exception {
        activity = startDemo();
        Product chicken = new Product().getFromBase(301, context);
        chicken.setCol_prod(50);                       // short of the 100 г the card needs
        chicken.saveToBase(context);

        View category = screen(activity, "category");
        LinearLayout list = category.findViewById(R.id.linCategory);
        // The top level lists three entries.
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals("Салаты", text(category, R.id.tvCatText));
        assertEquals("Салат Цезарь", text(list.getChildAt(0), R.id.tvProductName));
        assertEquals("5:00", text(list.getChildAt(0), R.id.tvCookTime));   // 300 s as m:ss

        View card = openCaesar();
        assertEquals("250г", text(card, R.id.tvPort));
        assertEquals("50г", text(card, R.id.tvMinPort));
        assertEquals("125г", text(card, R.id.tvCanMake));   // 50 г chicken * 250 / 100
        LinearLayout rows = card.findViewById(R.id.linTechCard);
        View chickenRow = rows.getChildAt(2);
        assertEquals("Курица филе", text(chickenRow, R.id.tvIngradientName));
        assertEquals("100г", text(chickenRow, R.id.tvColKarta));
        assertEquals("50г", text(chickenRow, R.id.tvColSklad));
        // short, but the demo cafe paints no row red
        assertEquals(context.getResources().getColor(R.color.tabRow1), background(chickenRow));
        View sauce = rows.getChildAt(4);
        View sauceIngredients = sauce.findViewById(R.id.linListKarta);
        assertEquals(View.GONE, sauceIngredients.getVisibility());
        // Tapping the nested card's name expands its ingredient list.
        sauce.findViewById(R.id.tvIngradientName).performClick();
        assertEquals(View.VISIBLE, sauceIngredients.getVisibility());
        assertEquals("Майонез", text(((LinearLayout) sauceIngredients).getChildAt(0), R.id.tvIngradientName));
        assertEquals("30г", text(((LinearLayout) sauceIngredients).getChildAt(0), R.id.tvColKarta)); // 60 of 100 for 50 г
        assertEquals("Нарезать, заправить соусом.", text(rows.getChildAt(5), R.id.tvText));

        rows.getChildAt(0).performClick();              // the header: output to recalculate for
        assertEquals("количество на выходе", text(card, R.id.tvTextMessage));
        // Asking for 500 output doubles the card, so the chicken needed goes from 100 per 250 to
        // 200.
        keypad(card, "500");
        rows = card.findViewById(R.id.linTechCard);
        assertEquals("500г", text(card, R.id.tvPort));
        assertEquals("200г", text(rows.getChildAt(2), R.id.tvColKarta));
        rows.getChildAt(2).findViewById(R.id.tvColKarta).performClick();   // chicken: 50 г of 200 for 500
        keypad(card, "50");
        // 50 г of chicken gives an output of 50 * 500 / 200 = 125.
        assertEquals("125г", text(card, R.id.tvPort));
        rows = card.findViewById(R.id.linTechCard);
        rows.getChildAt(2).findViewById(R.id.tvColKarta).performClick();   // 50 г of chicken per 125 г
        keypad(card, "20000000");
        assertEquals("50000000г", text(card, R.id.tvPort));    // 20000000 * 125 / 50, in long
        assertEquals("125г", text(card, R.id.tvCanMake));      // 50 г in stock * 50000000 / 20000000
        rows = card.findViewById(R.id.linTechCard);
        rows.getChildAt(2).findViewById(R.id.tvColKarta).performClick();
        keypad(card, "12345678901");                    // the keypad keeps nine digits
        assertEquals("308641972г", text(card, R.id.tvPort));   // 123456789 * 50000000 / 20000000
        assertEquals(0, Make.getFromBaseByDate("0", context).size());   // recalculation makes nothing
    }

    @Test
    public void makeByKeypadRecordsTheMakeAndMovesStock() throws Exception {
        activity = startDemo();
        View card = openCaesar();
        // A single click, not a long press, so this is a single make and not a batch.
        activity.fab.performClick();                    // unit г and no scale: the keypad
        assertEquals(View.VISIBLE, card.findViewById(R.id.linKeyboard).getVisibility());
        assertEquals("вес приготовления", text(card, R.id.tvTextMessage));
        keypad(card, "200");

        assertTrue(shown(activity, "category"));
        ArrayList<Make> makes = Make.getFromBaseByDate("0", context);
        assertEquals(1, makes.size());
        // Product 101 is the card's own output; 200 is recorded as the made amount, the shift's
        // incoming amount and the new stock.
        assertEquals(Integer.valueOf(101), makes.get(0).getIdprod());
        assertEquals(Integer.valueOf(200), makes.get(0).getCol());
        assertEquals(Integer.valueOf(200), SmenaProduct.getFromBase(0, context).get(0).getInCol());
        assertEquals(200, stock(101));
        assertEquals(3000 - 80, stock(301));            // 100 of 250, for 200
        // 2000 - 64: the card needs 80 per 250, scaled to 200.
        assertEquals(2000 - 64, stock(302));
        assertEquals(500 - 40, stock(201));             // the nested card's product
    }

    @Test
    public void cafeThatChecksLimitsAsksBeforeMakingTooLittleOrTooMuch() throws Exception {
        activity = StartTest.start();
        StartTest.download(activity, "7", "secret7");   // cafe 7's settings turn the checks on (scheck)
        View card = openCaesar();

        activity.fab.performClick();
        keypad(card, "20");                             // below the minimum of 50
        // Keying 20 against the minimum output of 50 raises this dialog, and the negative answer
        // records nothing.
        assertTrue(latestDialogMessage().startsWith("Невозможно приготовить введенное количество. Минимальное"));
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, Make.getFromBaseByDate("0", context).size());

        activity.fab.performClick();
        keypad(card, "3000");                           // the sauce allows 2500
        assertTrue(latestDialogMessage().contains("Недостаточно сырья"));
        // The positive answer makes it anyway: the card needs 40 of product 201 per 200, so 3000
        // takes 600 and leaves 500 - 600 = -100.
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Make.getFromBaseByDate("0", context).size());
        assertEquals(500 - 600, stock(201));
    }

    @Test
    public void batchByLongPressMakesOnceAtItsEnd() throws Exception {
        activity = startDemo();
        View card = openCaesar();
        // The long press toggles batch mode and does not open the make keypad.
        longPressFab();
        assertEquals("Включить режим приготовления партии продукции?", latestDialogMessage());
        assertEquals(View.GONE, card.findViewById(R.id.linKeyboard).getVisibility());  // no make keypad too
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

        activity.fab.performClick();
        keypad(card, "100");
        activity.fab.performClick();
        keypad(card, "150");
        // The keyed 100 and 150 are gathered and nothing is recorded until the second long press,
        // whose dialog reports 250 and records a single Make.
        assertEquals(0, Make.getFromBaseByDate("0", context).size());
        longPressFab();
        assertEquals("Завершить приготовление партии Салат Цезарь. Приготовлено 250г", latestDialogMessage());
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Make.getFromBaseByDate("0", context).size());
        assertEquals(250, stock(101));

        // a batch left by the back key with nothing made records no make
        card = openCaesar();
        longPressFab();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // A batch opened and left by back with nothing keyed records no Make.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity, "category"));
        assertEquals(1, Make.getFromBaseByDate("0", context).size());
        card = openCaesar();                            // with something made, back records it
        longPressFab();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        activity.fab.performClick();
        keypad(card, "100");
        activity.onBackPressed();
        idle();
        // Back with 100 keyed records a second Make, and stock goes from 250 to 350.
        assertEquals(2, Make.getFromBaseByDate("0", context).size());
        assertEquals(350, stock(101));

        // the write-off screen's button no longer opens the tech card's batch dialog
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_writeoff));
        idle();
        longPressFab();
        // On the write-off screen the fab's long press must not raise a dialog that mentions
        // партии.
        assertFalse(latestDialogMessage().contains("партии"));
    }
}
