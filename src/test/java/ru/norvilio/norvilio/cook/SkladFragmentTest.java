/*
 * Checks the store screen with products of two types saved beforehand. The screen opens on its
 * type buttons, and a button lists the products of one type with their stock and a row colour.
 * Back then returns to the buttons on the same fragment instead of leaving it.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkladFragmentTest {

    private static void saveProduct(Context context, int idprod, String name, String tip, int colp) {
        Product product = new Product();
        product.setIdprod(idprod);
        product.setProd(name);
        // A minimum of 100 puts Мука's stock of -250 below it, which is the case the red row
        // checks.
        product.setCol_min(100);
        product.setUnit("г");
        product.setTip(tip);
        product.setCol_prod(colp);
        product.saveToBase(context);
    }

    @After
    public void tearDown() {
        StartTest.end();
    }

    @Test
    public void categoryPageListsStockOfThatTipAndBackReturnsToButtons() {
        Context context = RuntimeEnvironment.getApplication();
        // These are saved before the activity starts so the screen finds them: Мука has tip "1"
        // and Пирожок has tip "0".
        saveProduct(context, 7, "Мука", "1", -250);
        saveProduct(context, 8, "Пирожок", "0", 5);
        MainActivity mainActivity = StartTest.start();

        mainActivity.onFragmentInteraction("sklad");
        shadowOf(Looper.getMainLooper()).idle();
        SkladFragment sklad = (SkladFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("sklad");
        // The screen opens with tip "4", the state in which the type buttons are shown.
        assertEquals("4", sklad.tip);

        sklad.getView().findViewById(R.id.btMaterial).performClick();
        LinearLayout linSklad = sklad.getView().findViewById(R.id.linSklad);
        assertEquals("1", sklad.tip);
        assertEquals(2, linSklad.getChildCount()); // header + the one tip "1" product
        View row = linSklad.getChildAt(1);
        assertEquals("Мука", ((TextView) row.findViewById(R.id.tvIngradientName)).getText().toString());
        // Stock and unit are joined with no space, so -250 and "г" give "-250г".
        assertEquals("-250г", ((TextView) row.findViewById(R.id.tvColSklad)).getText().toString());
        assertEquals(mainActivity.getResources().getColor(R.color.lightRed),
                ((ColorDrawable) row.getBackground()).getColor());

        // The fragment handles Back itself: it restores tip "4" and its buttons inside the same
        // LinearLayout, which then holds btProduct again.
        mainActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", sklad.tip);
        assertNotNull(linSklad.findViewById(R.id.btProduct));
    }
}
