/*
 * Checks the data classes directly against the Robolectric application's database, with no
 * activity or server involved. Each object is built by Gson from the same keys the server sends,
 * then saved through its own saveToBase. The tests sum a supplier's document lines, turn a store's
 * product list into an SQL list and select those products, and confirm that saving the same key
 * twice updates the existing row instead of adding a second.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Supplier document totals, a store's product list as pasted into SQL, and the upserts the screens
 * save through on every edit. Objects are built by Gson from the server's keys, as in a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplierAndStoreDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * Builds a line for supplier sid and product pid with amount 1 and the given sum in kopecks,
     * saves it, and returns it so a test can edit it and save it again.
     */
    private SellerPrice line(int sid, int pid, int summa) {
        SellerPrice price = gson.fromJson("{\"sid\":" + sid + ",\"pid\":" + pid
                + ",\"name\":\"p\",\"price\":100,\"pricecol\":1}", SellerPrice.class);
        price.setCol(1);
        price.setSumma(summa);
        price.setRdate("");
        price.saveToBase(context);
        return price;
    }

    @Test
    public void supplierDocSumCountsOnlyThatSuppliersLinesOnce() {
        line(1, 10, 15000);
        SellerPrice edited = line(1, 11, 2050);
        line(2, 12, 99900);
        edited.setSumma(2550);
        edited.saveToBase(context);   // an edit of a line replaces it, it does not add one

        // Worked: 15000 + 2550 = 17550; the 2050 replaced by the edit and supplier 2's 99900 are
        // not counted.
        assertEquals(17550, SellerPrice.sumSellerDoc(context, 1));
        // A Seller holding only its sid gets the same total through getSumdoc as through
        // sumSellerDoc.
        assertEquals(Integer.valueOf(99900), gson.fromJson("{\"sid\":2}", Seller.class).getSumdoc(context));
        assertEquals(0, SellerPrice.sumSellerDoc(context, 3));   // 0 keeps the send button idle
    }

    @Test
    public void storeProductListSelectsItsProducts() {
        for (int id : new int[]{3, 5, 9}) {
            gson.fromJson("{\"idprod\":" + id + ",\"prod\":\"p" + id + "\",\"unit\":\"шт\",\"tip\":\"0\"}",
                    Product.class).saveToBase(context);
        }
        gson.fromJson("{\"id\":7,\"name\":\"Бар\",\"mlist\":\"3,5\"}", Sklad.class).saveToBase(context);
        gson.fromJson("{\"id\":8,\"name\":\"Зал\",\"mlist\":\"\"}", Sklad.class).saveToBase(context);

        // getListProduct produces the list that getListByList selects by; product 9 is not in
        // mlist, so only 3 and 5 come back, in that order.
        ArrayList<Product> list = Product.getListByList(context, Sklad.getListProduct(7, context));
        assertEquals(2, list.size());
        assertEquals(Integer.valueOf(3), list.get(0).getIdprod());
        assertEquals(Integer.valueOf(5), list.get(1).getIdprod());
        // An empty mlist and an unknown store id both give "", not "()".
        assertEquals("", Sklad.getListProduct(8, context));
        assertEquals("", Sklad.getListProduct(99, context));
    }

    @Test
    public void savingAgainUpdatesTheSameRow() {
        Seller seller = gson.fromJson("{\"sid\":4,\"name\":\"ООО\",\"phone\":\"1\"}", Seller.class);
        seller.setNumdoc("1");
        seller.setDatedoc("");
        seller.saveToBase(context);
        seller.setNumdoc("12");
        seller.saveToBase(context);
        gson.fromJson("{\"id\":7,\"name\":\"Бар\",\"mlist\":\"3\"}", Sklad.class).saveToBase(context);
        gson.fromJson("{\"id\":7,\"name\":\"Бар\",\"mlist\":\"3,5\"}", Sklad.class).saveToBase(context);
        for (int i = 0; i < 2; i++) {
            // Each pass saves the same recipe and item keys again, the item with col 400 and then
            // 401.
            gson.fromJson("{\"idrem\":2,\"name\":\"r\",\"idprod\":3,\"col\":1000}", RemakeObjekt.class).saveToBase(context);
            gson.fromJson("{\"idrem\":2,\"idprod\":5,\"col\":" + (400 + i) + "}", RemakeObjektItem.class).saveToBase(context);
        }

        assertEquals(1, Seller.getFromBaseList(context).size());
        assertEquals("12", new Seller().getFromBase(4, context).getNumdoc());
        assertEquals(1, Sklad.getFromBaseList(context).size());
        // The second save replaced mlist "3" with "3,5", now wrapped in parentheses.
        assertEquals("(3,5)", Sklad.getListProduct(7, context));
        assertEquals(1, RemakeObjekt.getFromBaseList(context).size());
        assertEquals(1, RemakeObjektItem.getFromBaseList(context, 2).size());
        // The saved col is 401 from the second pass, so the later save overwrote the row.
        assertEquals(Integer.valueOf(401), RemakeObjektItem.getFromBaseList(context, 2).get(0).getCol());
    }
}
