/*
 * Drives the cook's stock screens end to end through MainActivity under Robolectric. Before each
 * test a local CafeServer starts from a JSON fixture, and the "norvilio.server" property points
 * the app at its port. StartTest then launches the app and downloads the demo cafe, and the shift
 * plan fetched from the API is saved locally. Tests move through the drawer with nav, tap rows and
 * keypad keys with click and type, then check row text, background colours, database rows and,
 * after a send, what the server received. Teardown ends the activity before stopping the server
 * and clearing the property.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.norvilio.norvilio.cook.server.CafeServer;

/**
 * The stock jobs J16-J24 as a cook reaches them from the drawer, in the demo cafe downloaded from
 * the server stand-in (settings by the demo dialog, then the shift plan as the shift screen saves it).
 */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {
    /**
     * Started on port 0 so a free port is picked; getPort reads the chosen one back for the base
     * URL.
     */
    private CafeServer server;
    private MainActivity activity;

    @Before
    public void demoCafeWithItsPlan() throws Exception {
        server = CafeServer.start(0, Paths.get("stubs/server/demo-cafe.json"));
        // Set before StartTest.start, so the activity launched next already sees this server's
        // port.
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getPort());
        activity = StartTest.start();
        // Cafe "1" is taken through the demo dialog's positive button, so the code argument goes
        // unused here.
        StartTest.download(activity, "1", "1");
        // Waits for activity.ChanalFree as well as the visible category screen, so the plan fetch
        // below starts only once the activity has set that flag.
        StartTest.waitFor(() -> screen("category") != null && activity.ChanalFree);
        // execute() fetches the plan synchronously on the test thread, so the plan rows the tests
        // read are saved before any test body runs; a null body would fail the setup here.
        Controller.getApi().getPlan(CodeSend.getToken(activity)).execute().body().saveToBase(activity);
    }

    @After
    public void stopServer() {
        // The activity is ended first, so its links close while the server they talk to is still
        // up.
        StartTest.end();
        server.stop();
        // Cleared so a later test class that sets no server is not left pointing at a stopped
        // port.
        System.clearProperty("norvilio.server");
    }

    /**
     * Calls the activity's drawer handler with the real menu item instead of opening the drawer,
     * then drains the main looper so the fragment transaction has finished before the test looks
     * for the screen.
     */
    private void nav(int id) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fragment that exists but is hidden counts as absent, so waitFor conditions hold only once
     * the tag is actually on screen; find and row throw a NullPointerException if their screen is
     * not shown.
     */
    private Fragment screen(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private View find(String tag, int id) {
        return screen(tag).getView().findViewById(id);
    }

    /**
     * index counts the list layout's child views in the order they were added.
     */
    private View row(String tag, int listId, int index) {
        return ((ViewGroup) find(tag, listId)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    /** Types on a fragment's keypad and presses Enter. */
    private void type(String tag, String keys) {
        for (char c : keys.toCharArray()) {
            // Digits resolve by name to "button0" to "button9" at run time and '.' to buttonDot;
            // any other character finds no button and the click fails the test.
            int id = c == '.' ? R.id.buttonDot : activity.getResources().getIdentifier("button" + c, "id", activity.getPackageName());
            click(find(tag, id));
        }
        // Enter is pressed after every key sequence, so each call submits one value to the
        // screen's current prompt.
        click(find(tag, R.id.buttonEnter));
    }

    private int colour(View v) {
        // Works only for rows whose background is a ColorDrawable; any other drawable makes the
        // cast throw.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private int res(int colorId) {
        // Resolves a colour resource to the ARGB int that colour() returns, so the two compare
        // directly.
        return activity.getResources().getColor(colorId);
    }

    private int stock(int idprod) {
        // Reads the product back from the database on each call, so it reflects what the screens
        // saved rather than an object a screen holds.
        return new Product().getFromBase(idprod, activity).getCol_prod();
    }

    /** The admin (PIN 1111) downloads cafe 7, whose settings turn the stock checks on (scheck), through the toolbar's Settings. */
    private void cafeThatChecksTheStock() throws Exception {
        // The login that follows expects the "autorise" screen, which this drawer item opens.
        nav(R.id.btBack);
        StartTest.login(activity, "admin", "1111");
        StartTest.waitFor(() -> screen("category") != null && activity.ChanalFree);
        // The idle lets the settings fragment appear before saveSettings looks it up by tag.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        StartTest.saveSettings(activity, "7", "secret7");
        // Waits for the download of cafe 7 that saveSettings starts.
        StartTest.waitFor(() -> screen("category") != null && activity.ChanalFree);
    }

    @Test
    public void productOrderTicksAndColoursByStockAndPlanGoesGreenWhenMade() {
        nav(R.id.nav_inventar);   // a screen that shows the FAB
        nav(R.id.nav_zakaz);
        View chicken = row("zakaz", R.id.linSklad, 1);   // plan 2000 of stock 3000
        View lettuce = row("zakaz", R.id.linSklad, 2);   // plan 1000 of stock 2000
        assertEquals("Курица филе", text(chicken, R.id.tvIngradientName));
        assertEquals("2000г", text(chicken, R.id.tvColKarta));
        assertEquals("3000г", text(chicken, R.id.tvColSklad));
        assertEquals(res(R.color.lightOrange), colour(chicken));
        assertEquals(res(R.color.tabRow2), colour(lettuce));
        assertTrue(activity.fab.isOrWillBeHidden());   // no order is sent from the demo cafe

        // A click toggles the row: the first click turns it green and adds product 301 to the send
        // list, and a second click turns it back orange and empties the list.
        click(chicken);
        assertEquals(res(R.color.lightGreen), colour(chicken));
        assertEquals(Integer.valueOf(301), ZakazList.getSendList(activity).get(0).getIdprod());
        click(chicken);
        assertEquals(res(R.color.lightOrange), colour(chicken));
        assertEquals(0, ZakazList.getSendList(activity).size());

        // Records 10 made of product 101 in the current shift, which is what turns the salad row
        // green on the plan screen while the soup, with none made, keeps tabRow2.
        SmenaProduct.addToBase(activity.numerator.getSmena(), 101, 10, activity);
        nav(R.id.nav_plan);
        View salad = row("plan", R.id.linSklad, 1);   // made 10 of plan 10
        View soup = row("plan", R.id.linSklad, 2);    // made 0 of plan 8
        assertEquals("10г", text(salad, R.id.tvColKarta));
        assertEquals(res(R.color.lightGreen), colour(salad));
        assertEquals("0г", text(soup, R.id.tvColKarta));
        assertEquals(res(R.color.tabRow2), colour(soup));
    }

    @Test
    public void stockViewShowsACategoryAndBackReturnsToTheButtons() {
        nav(R.id.nav_sklad);
        click(find("sklad", R.id.btMaterial));
        assertEquals("склад сырья", ((TextView) find("sklad", R.id.tvSkladText)).getText().toString());
        View potato = row("sklad", R.id.linSklad, 1);
        assertEquals("Картофель", text(potato, R.id.tvIngradientName));
        assertEquals("2000г", text(potato, R.id.tvColKarta));
        assertEquals("5000г", text(potato, R.id.tvColSklad));

        // The first back press stays inside the stock fragment and returns from the category list
        // to its buttons; only the second leaves for the category screen.
        activity.onBackPressed();
        idle();
        assertNotNull(find("sklad", R.id.btProduct));
        activity.onBackPressed();
        idle();
        assertNotNull(screen("category"));
    }

    @Test
    public void supplierReceiptIsFilledLineByLineAndSentAfterTheVatPrompt() throws Exception {
        nav(R.id.nav_input);
        click(row("sellerlist", R.id.linList, 0));
        assertEquals("ООО Поставщик", ((TextView) find("sellerdoc", R.id.tvDocSeller)).getText().toString());
        ((TextView) find("sellerdoc", R.id.etNumDocSeller)).setText("17");
        click(find("sellerdoc", R.id.tvDateDocSeller));
        ((DatePicker) find("sellerdoc", R.id.datePicker1)).updateDate(2024, 4, 3);
        click(find("sellerdoc", R.id.buttonEnter));

        View chicken = row("sellerdoc", R.id.linDocSeller, 0);   // 350.00 per 1000 г
        // Tapping the amount opens the keypad, whose prompts then run amount, then sum, then
        // expiry, so each type call below answers the next one.
        click(chicken.findViewById(R.id.tvDocProductCol));
        type("sellerdoc", "3");                                   // amount, then the sum is asked
        // Worked from the price: 3 × 350.00 / 1000 = 1.05, shown before any sum is typed.
        assertEquals("1.05", text(chicken, R.id.tvDocProductSumma));
        type("sellerdoc", "12.5");                                // sum, then the expiry is asked
        ((DatePicker) find("sellerdoc", R.id.datePicker1)).updateDate(2024, 5, 10);
        click(find("sellerdoc", R.id.buttonEnter));
        Seller seller = new Seller().getFromBase(1, activity);
        SellerPrice line = SellerPrice.getFromBaseList(activity, 1).get(0);
        assertEquals("17", seller.getNumdoc());
        assertEquals("3.5.2024", seller.getDatedoc());
        assertEquals(Integer.valueOf(3), line.getCol());
        // The typed 12.5 is stored in kopecks: 12.50 × 100 = 1250, and the document total shows
        // the same 12.50 р.
        assertEquals(Integer.valueOf(1250), line.getSumma());
        assertEquals("10.6.2024", line.getRdate());
        assertEquals("12.50 р.", ((TextView) find("sellerdoc", R.id.tvSumDoc)).getText().toString());
        // The row turns green only after its expiry has been confirmed.
        assertEquals(res(R.color.lightGreen), colour(chicken));

        // The FAB does not send at once; it first opens the VAT prompt.
        click(activity.fab);
        assertEquals("cумма НДС", ((TextView) find("sellerdoc", R.id.tvTextMessage)).getText().toString());
        type("sellerdoc", "2.08");
        StartTest.waitFor(() -> screen("category") != null);
        assertEquals("", new Seller().getFromBase(1, activity).getNumdoc());   // the sent document is cleared
        // The VAT is sent in kopecks as well: 2.08 becomes 208 in the server's "nds" field.
        assertEquals(208, server.getSellerDocs().get(0).getAsJsonObject("seller").get("nds").getAsInt());
        // After a send the line's amount resets to 0 while the line itself stays in the list.
        assertEquals(Integer.valueOf(0), SellerPrice.getFromBaseList(activity, 1).get(0).getCol());
    }

    @Test
    public void supplierSumEndingInADotIsWholeRublesAndAMalformedVatIsAskedAgain() {
        nav(R.id.nav_input);
        click(row("sellerlist", R.id.linList, 0));
        View chicken = row("sellerdoc", R.id.linDocSeller, 0);
        click(chicken.findViewById(R.id.tvDocProductCol));
        type("sellerdoc", "1");
        type("sellerdoc", "12.");
        // A sum ending in a dot is read as whole rubles: "12." gives 12.00.
        assertEquals("12.00", text(chicken, R.id.tvDocProductSumma));
        click(find("sellerdoc", R.id.buttonClose));   // no expiry date

        click(activity.fab);
        // Three decimal places are rejected: the prompt and bottom panel stay up and the line's
        // amount of 1 remains, unsent.
        type("sellerdoc", "1.234");
        assertEquals("cумма НДС", ((TextView) find("sellerdoc", R.id.tvTextMessage)).getText().toString());
        assertEquals(View.VISIBLE, find("sellerdoc", R.id.linBottom).getVisibility());
        assertEquals(Integer.valueOf(1), SellerPrice.getFromBaseList(activity, 1).get(0).getCol());   // not sent
        click(find("sellerdoc", R.id.buttonClose));
        View potato = row("sellerdoc", R.id.linDocSeller, 1);
        click(potato.findViewById(R.id.tvDocProductCol));
        type("sellerdoc", "12345678901");             // the keypad keeps nine digits
        assertEquals("123456789", text(potato, R.id.tvDocProductCol));
        // Worked: 123456789 × 4000 kopecks = 493827156000, beyond int's 2147483647; divided by
        // 1000 this gives 493827156 kopecks, shown as 4938271.56.
        assertEquals("4938271.56", text(potato, R.id.tvDocProductSumma));   // 40.00 per 1000 г, in long
    }

    @Test
    public void shipmentQuantityFromTheKeypadIsSent() throws Exception {
        nav(R.id.nav_output);
        click(row("mooverlist", R.id.linList, 0));
        assertEquals("Кафе на Садовой", ((TextView) find("mooverdoc", R.id.tvDocMoover)).getText().toString());
        View salad = row("mooverdoc", R.id.linDocMoover, 0);
        click(activity.fab);                       // nothing to ship yet
        // With every amount still zero the FAB leaves the document screen open.
        assertNotNull(screen("mooverdoc"));
        click(salad);
        type("mooverdoc", "12345678901");               // the keypad keeps nine digits
        assertEquals("123456789", text(salad, R.id.tvDocProductCol));
        click(salad);
        type("mooverdoc", "5");
        // A second entry replaces the first rather than adding to it: 5, not 123456789 + 5.
        assertEquals("5", text(salad, R.id.tvDocProductCol));
        assertEquals("the salad to the other cafe keeps its line", 1, MoovItem.getFromBaseList(activity, 2).size());
        assertEquals(res(R.color.lightGreen), colour(salad));
        // The sum is read for destination 1, while the check above counts lines under destination
        // 2.
        assertEquals(5, MoovItem.sumMoovItem(activity, 1));

        click(activity.fab);
        StartTest.waitFor(() -> screen("category") != null);
        // A successful send clears the shipped amounts, so the sum falls back to 0.
        assertEquals(0, MoovItem.sumMoovItem(activity, 1));
    }

    @Test
    public void inventoryIsAppliedToStockInTheDemoCafe() {
        activity.onFragmentInteraction("open card", 101);   // a card's FAB makes the product
        idle();
        nav(R.id.nav_inventar);
        click(find("inventar", R.id.btMaterial));
        // The material inventory screen switches the FAB icon to ic_action_backup.
        assertEquals(R.drawable.ic_action_backup, shadowOf(activity.fab.getDrawable()).getCreatedFromResId());
        click(row("inventar", R.id.linSklad, 2));
        type("inventar", "12345678901");             // the keypad keeps nine digits
        // startsWith, because the unit follows the nine kept digits in this field.
        assertTrue(text(row("inventar", R.id.linSklad, 2), R.id.tvColKarta).startsWith("123456789"));
        click(row("inventar", R.id.linSklad, 1));   // Картофель, 5000 г on the books; no scale: keypad
        type("inventar", "4500");
        View potato = row("inventar", R.id.linSklad, 1);
        assertEquals("4500г", text(potato, R.id.tvColKarta));
        assertEquals(res(R.color.lightGreen), colour(potato));
        // Back leaves the material list; the FAB press then applies the count and returns to the
        // stock screen.
        activity.onBackPressed();
        idle();
        click(activity.fab);
        assertNotNull(screen("sklad"));
        // The counted 4500 replaces the 5000 on the books, and the inventory list is emptied.
        assertEquals(4500, stock(303));
        assertEquals(0, Product.getListInventar(activity).size());
    }

    @Test
    public void writeOffIsAppliedToStockInTheDemoCafe() {
        activity.onFragmentInteraction("open card", 101);   // a card's FAB makes the product
        idle();
        nav(R.id.nav_writeoff);
        click(find("writeoff", R.id.btMaterial));
        assertEquals(R.drawable.ic_action_backup, shadowOf(activity.fab.getDrawable()).getCreatedFromResId());
        click(row("writeoff", R.id.linSklad, 2));
        type("writeoff", "12345678901");             // the keypad keeps nine digits
        assertTrue(text(row("writeoff", R.id.linSklad, 2), R.id.tvColKarta).startsWith("123456789"));
        click(row("writeoff", R.id.linSklad, 1));   // Картофель, 5000 г
        type("writeoff", "500");
        View potato = row("writeoff", R.id.linSklad, 1);
        assertEquals("500г", text(potato, R.id.tvColKarta));
        // Unlike the inventory row, a filled write-off row turns orange.
        assertEquals(res(R.color.lightOrange), colour(potato));
        activity.onBackPressed();
        idle();
        click(activity.fab);
        assertNotNull(screen("sklad"));
        // Worked: 5000 − 500 = 4500 left after the write-off.
        assertEquals(4500, stock(303));
        assertEquals(0, Product.getListWriteOff(activity).size());
    }

    @Test
    public void writeOffAboveTheStockIsRefusedWhenTheCafeChecksIt() throws Exception {
        cafeThatChecksTheStock();
        nav(R.id.nav_writeoff);
        click(find("writeoff", R.id.btMaterial));
        View potato = row("writeoff", R.id.linSklad, 1);   // Картофель, 5000 г
        click(potato);
        type("writeoff", "6000");
        assertEquals("Остаток на складе меньше введенного количества.", dialogMessage());
        // 6000 is above the 5000 in stock, so the refusal leaves col_wroff for product 303 at 0.
        assertEquals(0, (int) new Product().getFromBase(303, activity).getCol_wroff());
    }

    @Test
    public void remakeTurnsTheInputIntoItsOutputs() {
        nav(R.id.nav_remake);
        View recipe = row("remake", R.id.linSklad, 1);
        assertEquals("Разделка курицы", text(recipe, R.id.tvIngradientName));
        // The recipe row shows the stock of its input, product 308.
        assertEquals("4000", text(recipe, R.id.tvColSklad));
        click(recipe);
        type("remake", "500");
        assertEquals("переработка записана", ShadowToast.getTextOfLatestToast());
        // Worked: 4000 − 500 = 3500 of the input remain.
        assertEquals(3500, stock(308));
        // Worked: 500 × 600 / 1000 = 300 added to chicken's 3000.
        assertEquals(3300, stock(301));   // an output, 600 per 1000
        assertEquals("3500", text(row("remake", R.id.linSklad, 1), R.id.tvColSklad));
        click(row("remake", R.id.linSklad, 1));
        type("remake", "12345678901");                // the keypad keeps nine digits
        // The demo cafe does not check stock, so nine digits are taken and the input goes
        // negative.
        assertEquals(3500 - 123456789, stock(308));
    }

    @Test
    public void storeMoveMovesTheStockAlsoInACafeWithoutAReceiptPrinter() throws Exception {
        // The row is deleted before start() is called again; start ends the running activity, and
        // the database carries over to the new one.
        SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
        db.delete("equipment", "tip=0", null);   // the cafe has no receipt printer when the app starts
        db.close();
        activity = StartTest.start();
        nav(R.id.nav_outsklad);
        click(row("skladlist", R.id.linList, 0));
        View boxes = row("skladmoov", R.id.linSklad, 3);   // Контейнер 500 мл, 200 шт
        assertEquals("Контейнер 500 мл, шт", text(boxes, R.id.tvIngradientName));
        click(boxes);
        type("skladmoov", "50");
        assertEquals("50", text(boxes, R.id.tvColKarta));
        click(row("skladmoov", R.id.linSklad, 2));
        type("skladmoov", "12345678901");            // the keypad keeps nine digits
        assertEquals("123456789", text(row("skladmoov", R.id.linSklad, 2), R.id.tvColKarta));

        click(activity.fab);
        StartTest.waitFor(() -> screen("category") != null);
        // Worked: 200 − 50 = 150 boxes left after the move.
        assertEquals(150, stock(401));
        // After the send no move lines are left to send.
        assertEquals(0, SkladMoovItem.getListForSend(activity).size());
    }

    @Test
    public void storeMoveNeedsAnOpenShiftAndKeepsToTheStockWhenTheCafeChecksIt() throws Exception {
        cafeThatChecksTheStock();
        nav(R.id.nav_outsklad);
        click(row("skladlist", R.id.linList, 0));
        View boxes = row("skladmoov", R.id.linSklad, 3);   // 200 шт
        click(boxes);
        type("skladmoov", "300");
        // 300 is above the 200 boxes in stock, so the entry is refused and the row stays at 0.
        assertEquals("Остаток на складе меньше введенного количества.", dialogMessage());
        assertEquals("0", text(boxes, R.id.tvColKarta));
        click(boxes);
        type("skladmoov", "150");
        click(boxes);
        type("skladmoov", "100");
        assertEquals("200", text(boxes, R.id.tvColKarta));

        Smena shift = new Smena().getFromBase(activity.numerator.getSmena(), activity);
        // Giving the current shift a close date is what closes it for the check below.
        shift.setCloseDate("2024-01-01 20:00:00");
        shift.saveToBase(activity);
        click(boxes);
        assertEquals("Смена закрыта. Откройте смену.", dialogMessage());
        // With the shift closed the tap shows the dialog and the keypad stays hidden.
        assertEquals(View.GONE, find("skladmoov", R.id.linKeyboard).getVisibility());
    }

    private String dialogMessage() {
        // Reads the message of the latest dialog; it throws if no dialog has been shown or it has
        // no message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
