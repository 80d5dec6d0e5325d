/*
 * Checks that tapping a supplier row on the receipt screen records that supplier as the selected
 * one and opens its document screen. Two suppliers, ids 7 and 9, and one price line for supplier 9
 * are written to the database before the screen opens, so the list has exactly two rows to tap.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: the supplier list selects the supplier of the receipt document. */
@RunWith(RobolectricTestRunner.class)
public class SellerListFragmentTest {

    @After
    public void tearDown() {
        StartTest.end();
    }

    @Test
    public void tapOnSupplierSelectsItAndOpensItsDocument() {
        MainActivity activity = StartTest.start();
        Context context = activity.getApplicationContext();
        Gson gson = new Gson();
        gson.fromJson("{\"sid\":7,\"name\":\"Молоко\",\"phone\":\"1\"}", Seller.class).saveToBase(context);
        gson.fromJson("{\"sid\":9,\"name\":\"Овощи\",\"phone\":\"2\"}", Seller.class).saveToBase(context);
        SellerPrice price = gson.fromJson("{\"sid\":9,\"pid\":3,\"name\":\"Морковь\",\"price\":5000,\"pricecol\":1}",
                SellerPrice.class);
        // Quantity, sum and receipt date are set by hand because the JSON leaves them out, which
        // gives a price line with nothing received yet.
        price.setCol(0);
        price.setSumma(0);
        price.setRdate("");
        price.saveToBase(context);

        activity.onFragmentInteraction("input");
        // Idling the main looper lets the fragment transaction commit, so the fragment can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = activity.getSupportFragmentManager().findFragmentByTag("sellerlist")
                .getView().findViewById(R.id.linList);
        assertEquals(2, list.getChildCount());

        // Row 1 is the row for supplier 9, as the selected number checked below expects.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(9), new Numerator().getFromBase(context).getNumSellerSelect());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sellerdoc"));
    }
}
