/*
 * Checks the JSON that each Send* helper builds for one kind of document. Rows are saved with
 * saveToBase into the Robolectric application, the helper builds its payload, and json turns that
 * payload into a Gson tree that the asserts read by field name. For store moves, shipments and
 * supplier receipts, the chosen store, recipient or supplier is first saved into the stored
 * Numerator, and then getForSend builds the document. After clearDoc, the stored rows are read
 * back to check what was reset.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What each document payload sends, as Retrofit's default Gson writes it, and what clearDoc clears. */
@RunWith(RobolectricTestRunner.class)
public class PayloadTest {
    /**
     * Set anew in setUp before each test, and passed to every saveToBase and Send* call.
     */
    private Context context;
    /**
     * Default Gson uses field names as JSON keys and leaves out null fields, so keys asserted
     * below such as idprod, pid and summa are the payload classes' field names.
     */
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Throws IllegalStateException if the payload does not serialise to a JSON object; a null
     * payload, for example, becomes JsonNull.
     */
    private JsonObject json(Object payload) {
        return gson.toJsonTree(payload).getAsJsonObject();
    }

    /**
     * Saves a product with stock 100 and zero karta, elapsed and minimum; only the write-off
     * quantity, the inventory quantity and the inventory flag vary between calls.
     */
    private void product(int idprod, int colw, int coli, int invent) {
        Product p = new Product();
        p.setIdprod(idprod);
        p.setProd("p" + idprod);
        p.setUnit("г");
        p.setTip("1");
        p.setCol_prod(100);
        p.setCol_wroff(colw);
        p.setCol_inventar(coli);
        p.setInventar(invent);
        p.setKarta(0);
        p.setElapsed(0);
        p.setCol_min(0);
        p.saveToBase(context);
    }

    @Test
    public void makesAndRemakesAfterTheTimestampAreSent() {
        // The first make is dated before the cutoff given to getByDate and must be left out; the
        // later make and the remake both fall after the cutoff.
        Make old = new Make();
        old.setMdate("2026-01-01 08:00:00"); old.setIdpers(5); old.setNdoc(1); old.setIdprod(11); old.setCol(3);
        old.saveToBase(context);
        Make make = new Make();
        make.setMdate("2026-01-02 09:00:00"); make.setIdpers(5); make.setNdoc(2); make.setIdprod(12); make.setCol(4);
        make.saveToBase(context);
        Remake remake = new Remake();
        remake.setMdate("2026-01-02 10:00:00"); remake.setIdpers(5); remake.setIdrem(1); remake.setNdoc(3);
        remake.setIdprod(13); remake.setCol(1000);
        // The output is attached before saveToBase, and the test expects it back inside the
        // remake's outputs array.
        ProductRemake out = new ProductRemake();
        out.setIdrem(3); out.setIdprod(14); out.setCol(600);
        java.util.ArrayList<ProductRemake> outs = new java.util.ArrayList<>();
        outs.add(out);
        remake.setOutputs(outs);
        remake.saveToBase(context);

        JsonObject sent = json(SendMake.getByDate("2026-01-02 00:00:00", context));
        JsonArray makes = sent.getAsJsonArray("makes");
        assertEquals(1, makes.size());
        assertEquals(12, makes.get(0).getAsJsonObject().get("idprod").getAsInt());
        JsonArray remakes = sent.getAsJsonArray("remakes");
        assertEquals(1, remakes.size());
        assertEquals(14, remakes.get(0).getAsJsonObject().getAsJsonArray("outputs").get(0).getAsJsonObject().get("idprod").getAsInt());
        // Only the length of the token in the code object is checked: 32 characters.
        assertEquals(32, sent.getAsJsonObject("code").get("token").getAsString().length());
    }

    @Test
    public void writeOffAndInventorySendOnlyTheirPendingProducts() {
        // Product 21 has a pending write-off of 5, product 22 an inventory count of 40 with the
        // flag set, and product 23 neither; each payload is expected to hold exactly one of them.
        product(21, 5, 0, 0);
        product(22, 0, 40, 1);
        product(23, 0, 0, 0);

        JsonArray writeoffs = json(SendWrireOff.getForSend(context)).getAsJsonArray("writeoffs");
        assertEquals(1, writeoffs.size());
        assertEquals(21, writeoffs.get(0).getAsJsonObject().get("idprod").getAsInt());
        assertEquals(5, writeoffs.get(0).getAsJsonObject().get("col").getAsInt());

        JsonArray inventars = json(SendInventar.getForSend(context)).getAsJsonArray("inventars");
        assertEquals(1, inventars.size());
        assertEquals(22, inventars.get(0).getAsJsonObject().get("idprod").getAsInt());
        assertEquals(40, inventars.get(0).getAsJsonObject().get("col").getAsInt());
    }

    @Test
    public void storeMoveSendsTheChosenStoreAndItsLines() {
        // getForSend is expected to report store 2 and its line with sid 2, taking the store from
        // the saved Numerator, so the choice is saved first.
        Numerator numerator = new Numerator().getFromBase(context);
        numerator.setNumSkladSelect(2);
        numerator.saveToBase(context);
        SkladMoovItem line = new SkladMoovItem();
        line.setSid(2); line.setPid(31); line.setCol(7);
        line.saveToBase(context);

        JsonObject sent = json(SendSkladDoc.getForSend(context));
        assertEquals(2, sent.get("sklad").getAsInt());
        assertEquals(31, sent.getAsJsonArray("items").get(0).getAsJsonObject().get("pid").getAsInt());
    }

    @Test
    public void shipmentSendsTheSelectedRecipientsLinesAndClearDocZeroesThem() {
        Moover moover = new Moover();
        moover.setMid(3); moover.setName("Бар"); moover.setPhone("1");
        moover.saveToBase(context);
        // Recipient 3 gets one line with quantity 6 and one with 0, and recipient 4 one line with
        // 9; only pid 41 is expected in the payload, so lines with zero quantity and lines of
        // other recipients are left out.
        item(3, 41, 6);
        item(3, 42, 0);
        item(4, 43, 9);
        Numerator numerator = new Numerator().getFromBase(context);
        numerator.setNumMooverSelect(3);
        numerator.saveToBase(context);

        JsonObject sent = json(SendMooverDoc.getForSend(context));
        assertEquals("Бар", sent.getAsJsonObject("moover").get("name").getAsString());
        JsonArray items = sent.getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals(41, items.get(0).getAsJsonObject().get("pid").getAsInt());

        // clearDoc is expected to empty only the selected recipient: recipient 3's sum drops to 0
        // while recipient 4 keeps 9.
        SendMooverDoc.clearDoc(context);
        assertEquals(0, MoovItem.sumMoovItem(context, 3));
        assertEquals(9, MoovItem.sumMoovItem(context, 4));
    }

    @Test
    public void supplierReceiptSendsTheSelectedDocumentAndClearDocEmptiesIt() {
        // sid, name and phone come from JSON; the document number and date are set afterwards, and
        // clearDoc is expected to reset both to empty strings.
        Seller seller = gson.fromJson("{\"sid\":5,\"name\":\"Молоко\",\"phone\":\"2\"}", Seller.class);
        seller.setNumdoc("12");
        seller.setDatedoc("1.12.2026");
        seller.saveToBase(context);
        price(5, 51, 2, 2000, "20.12.2026");
        // The second price line has no quantity, sum or date and is expected to be left out,
        // leaving only pid 51 with summa 2000.
        price(5, 52, 0, 0, "");
        Numerator numerator = new Numerator().getFromBase(context);
        numerator.setNumSellerSelect(5);
        numerator.saveToBase(context);

        JsonObject sent = json(SendSellerDoc.getForSend(context));
        assertEquals("12", sent.getAsJsonObject("seller").get("numdoc").getAsString());
        JsonArray items = sent.getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals(51, items.get(0).getAsJsonObject().get("pid").getAsInt());
        assertEquals(2000, items.get(0).getAsJsonObject().get("summa").getAsInt());

        SendSellerDoc.clearDoc(context);
        Seller cleared = new Seller().getFromBase(5, context);
        assertEquals("", cleared.getNumdoc());
        assertEquals("", cleared.getDatedoc());
        assertEquals(0, SellerPrice.sumSellerDoc(context, 5));
        // get(0) still finds a row after clearDoc, so the supplier's lines are expected to stay in
        // the base with their quantity set to 0.
        assertEquals(0, SellerPrice.getFromBaseList(context, 5).get(0).getCol().intValue());
    }

    /**
     * Builds a supplier price line from JSON with a fixed price of 1000 and pricecol 1, then sets
     * its quantity, sum and rdate.
     */
    private void price(int sid, int pid, int col, int summa, String rdate) {
        SellerPrice price = gson.fromJson("{\"sid\":" + sid + ",\"pid\":" + pid
                + ",\"name\":\"s" + pid + "\",\"price\":1000,\"pricecol\":1}", SellerPrice.class);
        price.setCol(col);
        price.setSumma(summa);
        price.setRdate(rdate);
        price.saveToBase(context);
    }

    /**
     * Saves one shipment line of product pid with quantity col for recipient mid.
     */
    private void item(int mid, int pid, int col) {
        MoovItem item = new MoovItem();
        item.setMid(mid); item.setPid(pid); item.setName("m" + pid); item.setCol(col);
        item.saveToBase(context);
    }
}
