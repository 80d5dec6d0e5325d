/*
 * Drives the remake screen through MainActivity. The test seeds three products and remake 5 with
 * one input and two outputs, opens the screen by its tag, taps a row and types a quantity on the
 * keypad. The Numerator's shift is switched between a closed value and the seeded one. A closed
 * shift must record nothing, while an open one must save a Remake under the next make number and
 * move the stock.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** J23: a remake is recorded under the next make number and moves stock from input to outputs. */
@RunWith(RobolectricTestRunner.class)
public class RemakeFragmentTest {

    /**
     * Clicks the given buttons of screen in order; button2, button5, buttonEnter enters 25.
     */
    private static void type(View screen, int... buttons) {
        for (int id : buttons) {
            screen.findViewById(id).performClick();
        }
    }

    /**
     * Only idprod, name, unit and type come from JSON; the stock quantity is set before saving.
     */
    private static Product product(Context context, int idprod, int colp) {
        Product product = new Gson().fromJson("{\"idprod\":" + idprod + ",\"prod\":\"p\",\"unit\":\"г\",\"tip\":\"1\"}",
                Product.class);
        product.setCol_prod(colp);
        product.saveToBase(context);
        return product;
    }

    /**
     * Reads the product back from the base, so it sees the stock after the screen's changes.
     */
    private static int colp(Context context, int idprod) {
        return new Product().getFromBase(idprod, context).getCol_prod();
    }

    @After
    public void tearDown() {
        StartTest.end();
    }

    @Test
    public void remakeNeedsOpenShiftThenSavesDocumentAndMovesStock() {
        MainActivity activity = StartTest.start();
        Context context = activity.getApplicationContext();
        Gson gson = new Gson();
        product(context, 1, 100);
        product(context, 2, 0);
        product(context, 3, 0);
        // Remake 5 turns 10 of product 1 into 7 of product 2 and 3 of product 3; entered
        // quantities are scaled from these figures.
        gson.fromJson("{\"idrem\":5,\"name\":\"Чистка\",\"idprod\":1,\"col\":10}", RemakeObjekt.class).saveToBase(context);
        gson.fromJson("{\"idrem\":5,\"idprod\":2,\"col\":7}", RemakeObjektItem.class).saveToBase(context);
        gson.fromJson("{\"idrem\":5,\"idprod\":3,\"col\":3}", RemakeObjektItem.class).saveToBase(context);

        activity.onFragmentInteraction("remake");
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentByTag("remake").getView();
        ViewGroup list = screen.findViewById(R.id.linSklad);

        // closed shift: nothing is recorded
        Integer smena = activity.numerator.getSmena();
        activity.numerator.setSmena(99);
        // The second child of the list is tapped, and the test relies on it being remake 5's row.
        list.getChildAt(1).performClick();
        type(screen, R.id.button2, R.id.button5, R.id.buttonEnter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Смена закрыта. Откройте смену.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // After the refusal, neither a saved remake nor a stock change is expected.
        assertEquals(0, Remake.getFromBaseByDate("0", context).size());
        assertEquals(100, colp(context, 1));

        // open shift (the seeded one): 25 of 10 scales the outputs 7 and 3 to 17 and 7
        activity.numerator.setSmena(smena);
        // Read before the tap: the saved remake must take exactly this number, and the numerator
        // must advance to it.
        int ndoc = activity.numerator.getNmake() + 1;
        list.getChildAt(1).performClick();
        type(screen, R.id.button2, R.id.button5, R.id.buttonEnter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(ndoc), new Numerator().getFromBase(context).getNmake());
        Remake remake = new Remake().getFromBase(ndoc, context);
        assertEquals(Integer.valueOf(5), remake.getIdrem());
        assertEquals(Integer.valueOf(1), remake.getIdprod());
        assertEquals(Integer.valueOf(25), remake.getCol());
        ArrayList<ProductRemake> outputs = remake.getOutputs();
        assertEquals(2, outputs.size());
        assertEquals(Integer.valueOf(2), outputs.get(0).getIdprod());
        // 2.5 × 7 = 17.5 and 2.5 × 3 = 7.5 are stored as 17 and 7, so the fraction is dropped.
        assertEquals(Integer.valueOf(17), outputs.get(0).getCol());
        assertEquals(Integer.valueOf(7), outputs.get(1).getCol());
        // The input goes from 100 to 100 - 25 = 75, and the outputs start at 0 and gain 17 and 7.
        assertEquals(75, colp(context, 1));
        assertEquals(17, colp(context, 2));
        assertEquals(7, colp(context, 3));
    }
}
