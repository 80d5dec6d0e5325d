/*
 * Holds a cafe's settings together with lists of menu, staff, equipment, tech card, product,
 * ingredient, stock and remake records, and moves them between this object and the local SQLite
 * database. The @SerializedName keys let Gson fill the annotated lists and counters from a
 * payload. saveToBase then writes the scalar settings as the single row of the sets table and
 * hands each list element to its own type's saveToBase. getFromBase does the reverse for the
 * settings row only and leaves every list empty. clearAllBase and clearBase wipe the synced tables
 * row by row and never touch sets.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cafe {

    /**
     * Exposed to Gson under the key token; saveToBase stores it in the code column and getFromBase
     * reads it back from column index 3.
     */
    @Expose
    @SerializedName("token")
    private String token;

    private String phone;
    private String name;
    private String idcafe;
    private Integer printer;
    private String body;
    private String caship;

    /**
     * Stored as 1 or 0 in the ticket column; saveToBase unboxes it, so it must be non-null before
     * saving.
     */
    private Boolean ticket;

    /**
     * Stored as 1 or 0 in the scheck column and, like ticket, must be non-null when saveToBase
     * runs.
     */
    private Boolean scheck;

    /**
     * Stored as 1 or 0 in the ords column and must be non-null when saveToBase runs.
     */
    private Boolean ordlist;

    /**
     * Persisted in the cname column, separate from name, which goes to pname.
     */
    private String cafename;

    public Integer getSklad() {
        return sklad;
    }

    public void setSklad(Integer sklad) {
        this.sklad = sklad;
    }

    /**
     * Exposed under sklad and also written to the sklad column of the sets row; it is a single
     * value, distinct from the sklads list.
     */
    @Expose
    @SerializedName("sklad")
    private Integer sklad;

    public Boolean getTicket() {
        return ticket;
    }

    public void setTicket(Boolean ticket) {
        this.ticket = ticket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcafe() {
        return idcafe;
    }

    public void setIdcafe(String idcafe) {
        this.idcafe = idcafe;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Null when the payload lacks cafeMenu and getFromBase has not run; saveToBase calls size() on
     * this and on every other list, so each must be non-null before saving.
     */
    @Expose
    @SerializedName("cafeMenu")
    private ArrayList<CafeMenu> cafeMenus;

    public ArrayList<CafeMenu> getCafeMenus() {
        return cafeMenus;
    }

    public void setCafeMenus(ArrayList<CafeMenu> cafeMenus) {
        this.cafeMenus = cafeMenus;
    }

    public Integer getPrinter() {
        return printer;
    }

    public void setPrinter(Integer printer) {
        this.printer = printer;
    }

    @Expose
    @SerializedName("equipments")
    private ArrayList<Equipment> equipments;

    public ArrayList<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(ArrayList<Equipment> equipments) {
        this.equipments = equipments;
    }

    @Expose
    @SerializedName("personals")
    private ArrayList<Personal> personals;

    public ArrayList<Personal> getPersonals() {
        return personals;
    }

    public void setPersonals(ArrayList<Personal> personals) {
        this.personals = personals;
    }

    /**
     * Filled from the payload key cards; each tech card is saved after menus, staff and equipment.
     */
    @Expose
    @SerializedName("cards")
    private ArrayList<Techcard> techcards;

    public ArrayList<Techcard> getTechcards() {
        return techcards;
    }

    public void setTechcards(ArrayList<Techcard> techcards) {
        this.techcards = techcards;
    }

    /**
     * Filled from the payload key prods; saveToBase overwrites three counters on every element
     * before storing it.
     */
    @Expose
    @SerializedName("prods")
    private ArrayList<Product> products;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * Filled from the key ingra and saved as one batch that first clears the ingredient store,
     * unlike the other lists, which are saved element by element.
     */
    @Expose
    @SerializedName("ingra")
    private ArrayList<Ingredient> ingredients;

    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    @Expose
    @SerializedName("prodsklad")
    private ArrayList<Prodsklad> prodsklads;

    public ArrayList<Prodsklad> getProdsklads() {
        return prodsklads;
    }

    public void setProdsklads(ArrayList<Prodsklad> prodsklads) {
        this.prodsklads = prodsklads;
    }

    /**
     * Only a value above zero is copied into the Numerator's nmake counter on save; null or 0
     * leaves the stored counter unchanged.
     */
    @Expose
    @SerializedName("nmake")
    private Integer nmake;

    public Integer getNmake() {
        return nmake;
    }

    public void setNmake(Integer nmake) {
        this.nmake = nmake;
    }

    /**
     * Copied into the Numerator through setSmena when above zero; null or 0 leaves it unchanged.
     */
    @Expose
    @SerializedName("zakaz")
    private Integer zakaz;

    public Integer getZakaz() {
        return zakaz;
    }

    public void setZakaz(Integer zakaz) {
        this.zakaz = zakaz;
    }

    /**
     * Filled from robjekt and saved after the counters, before the roitem items.
     */
    @Expose
    @SerializedName("robjekt")
    private ArrayList<RemakeObjekt> remakeObjekts;

    public ArrayList<RemakeObjekt> getRemakeObjekts() {
        return remakeObjekts;
    }

    public void setRemakeObjekts(ArrayList<RemakeObjekt> remakeObjekts) {
        this.remakeObjekts = remakeObjekts;
    }

    @Expose
    @SerializedName("roitem")
    private ArrayList<RemakeObjektItem> remakeObjektItems;

    public ArrayList<RemakeObjektItem> getRemakeObjektItems() {
        return remakeObjektItems;
    }

    public void setRemakeObjektItems(ArrayList<RemakeObjektItem> remakeObjektItems) {
        this.remakeObjektItems = remakeObjektItems;
    }

    public Boolean getScheck() {
        return scheck;
    }

    public void setScheck(Boolean scheck) {
        this.scheck = scheck;
    }

    public Boolean getOrdlist() {
        return ordlist;
    }

    public void setOrdlist(Boolean ordlist) {
        this.ordlist = ordlist;
    }

    public String getCafename() {
        return cafename;
    }

    public void setCafename(String cafename) {
        this.cafename = cafename;
    }

    @Expose
    @SerializedName("sklads")
    private  ArrayList<Sklad> sklads;

    public ArrayList<Sklad> getSklads() {
        return sklads;
    }

    public void setSklads(ArrayList<Sklad> sklads) {
        this.sklads = sklads;
    }

    public String getCaship() {
        return caship;
    }

    public void setCaship(String caship) {
        this.caship = caship;
    }

    /**
     * Loads the scalar settings from the first row of sets into this object and returns this for
     * chaining. Columns are read by position while saveToBase writes by name, so indexes 1 to 12
     * must match the table's column order; index 0 is the row id. If sets is empty, the scalar
     * fields keep whatever values they had.
     */
    public Cafe getFromBase(Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from sets",null);
        if(cursor.moveToFirst())
        {
            phone = cursor.getString(1);
            body = cursor.getString(2);
            token = cursor.getString(3);
            idcafe = cursor.getString(4);
            printer = cursor.getInt(5);
            name = cursor.getString(6);
            sklad = cursor.getInt(7);
            // A flag column holding 1 becomes true, and any other value, for example 0 or 2,
            // becomes false.
            if(cursor.getInt(8)==1) ticket=true; else ticket=false;
            if(cursor.getInt(9)==1) scheck=true; else scheck=false;
            if(cursor.getInt(10)==1) ordlist=true; else ordlist=false;
            cafename = cursor.getString(11);
            caship = cursor.getString(12);
        }
        cursor.close();;
        sqLiteDatabase.close();
        // Every list is replaced with a new empty list whether or not a row was found, so a
        // following saveToBase writes only the settings row and its size checks never meet null.
        this.cafeMenus = new ArrayList<>();
        this.equipments = new ArrayList<>();
        this.personals = new ArrayList<>();
        this.techcards = new ArrayList<>();
        this.products = new ArrayList<>();
        this.ingredients = new ArrayList<>();
        this.prodsklads = new ArrayList<>();
        this.remakeObjekts = new ArrayList<>();
        this.remakeObjektItems = new ArrayList<>();
        this.sklads = new ArrayList<>();

        return this;
    }

    /**
     * Writes the settings as the one row of sets, then saves each list through its element type in
     * a fixed order. The settings handle is closed before the loops; CafeMenu.saveToBase, for one,
     * opens its own helper per element.
     */
    public void saveToBase(Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("pname",name);
        cv.put("phone",phone);
        cv.put("body",body);
        cv.put("code",token);
        cv.put("cid",idcafe);
        cv.put("print",printer);
        cv.put("sklad",sklad);
        // These ifs unbox the Boolean fields, so a null ticket, scheck or ordlist throws
        // NullPointerException here, before anything is written.
        if(ticket) cv.put("ticket",1); else cv.put("ticket",0);
        if(scheck) cv.put("scheck",1); else cv.put("scheck",0);
        if(ordlist) cv.put("ords",1); else cv.put("ords",0);
        cv.put("cname",cafename);
        cv.put("caship",caship);
        // Single-row upsert: if any row exists, the first one is updated by the _id in column 0,
        // otherwise a new row is inserted, so repeated saves keep sets at one row as long as it
        // started with at most one.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from sets",null);
        if (cursor.moveToFirst()) {
            sqLiteDatabase.update("sets", cv, "_id=" + String.valueOf(cursor.getInt(0)),null);
        } else {
            sqLiteDatabase.insert("sets",null,cv);
        }
        cursor.close();
        sqLiteDatabase.close();

        // Each menu upserts its own cmenu row by catid, so a category sent twice is stored once.
        if(this.cafeMenus.size()>0) {
            for (CafeMenu cafeMenu : this.cafeMenus) {
                cafeMenu.saveToBase(context);
            }
        }
        if(this.personals.size()>0){
            for(Personal personal : this.personals){
                // Only records with idpers above 4 are saved, so 5 is written while 4 is skipped;
                // clearAllBase uses the same threshold of 4 when deleting personal rows, so the
                // low-numbered rows are neither overwritten nor removed.
                if(personal.getIdpers() > 4) {
                    personal.saveToBase(context);
                }
            }
        }
        if(this.equipments.size()>0) {
            for (Equipment equipment : this.equipments) {
                equipment.saveToBase(context);
            }
        }
        if(this.techcards.size()>0){
            for(Techcard techcard : this.techcards){
                techcard.saveToBase(context);
            }
        }
        if(this.ingredients.size()>0) {
            // The ingredient store is cleared only when the incoming list is non-empty, so an
            // empty list keeps the existing ingredients instead of wiping them.
            Ingredient.clearBase(context);
            Ingredient.saveToBase(this.ingredients,context);
        }
        if(this.products.size()>0){
            for(Product product : this.products){
                // col_inventar, col_wroff and inventar are zeroed on each product before it is
                // stored, so any incoming values for these three fields are discarded.
                product.setCol_inventar(0);
                product.setCol_wroff(0);
                product.setInventar(0);
                product.saveToBase(context);
            }
        }
        if(this.prodsklads.size()>0){
            for(Prodsklad prodsklad : this.prodsklads){
                prodsklad.saveToBase(context);
            }
        }
        // The null check must come first so the Integer is not unboxed when the payload had no
        // nmake.
        if(this.nmake!=null && this.nmake>0) {
            Numerator numerator = new Numerator().getFromBase(context);
            numerator.setNmake(this.nmake);
            numerator.saveToBase(context);
        }
        if(this.zakaz!=null && this.zakaz>0) {
            // A second read-modify-write of the Numerator, fetched afresh rather than reusing the
            // object from the nmake branch; zakaz lands in the smena counter.
            Numerator numerator = new Numerator().getFromBase(context);
            numerator.setSmena(this.zakaz);
            numerator.saveToBase(context);
        }
        if(this.remakeObjekts.size()>0){
            for(RemakeObjekt remakeObjekt: this.remakeObjekts){
                remakeObjekt.saveToBase(context);
            }
        }
        if(this.remakeObjektItems.size()>0){
            for(RemakeObjektItem remakeObjektItem: this.remakeObjektItems){
                remakeObjektItem.saveToBase(context);
            }
        }
        if(this.sklads.size()>0){
            for(Sklad sklad: this.sklads){
                sklad.saveToBase(context);
            }
        }
    }

    /**
     * Deletes every row of fourteen tables one id at a time: it walks a select * cursor and
     * deletes by the _id in column 0. The sets table is not in the list, so the settings survive.
     * Each do/while runs only after moveToFirst succeeds, so empty tables are skipped.
     */
    public static void clearAllBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

        Cursor cursor1 = sqLiteDatabase.rawQuery("select * from cmenu",null);
        if (cursor1.moveToFirst()) {
            do {
                sqLiteDatabase.delete("cmenu", "_id = ?",new String[] {String.valueOf(cursor1.getInt(0))});
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        Cursor cursor2 = sqLiteDatabase.rawQuery("select * from tcard",null);
        if (cursor2.moveToFirst()) {
            do {
                sqLiteDatabase.delete("tcard", "_id = ?",new String[] {String.valueOf(cursor2.getInt(0))});
            } while (cursor2.moveToNext());
        }
        cursor2.close();
        Cursor cursor3 = sqLiteDatabase.rawQuery("select * from ingrad",null);
        if (cursor3.moveToFirst()) {
            do {
                sqLiteDatabase.delete("ingrad", "_id = ?",new String[] {String.valueOf(cursor3.getInt(0))});
            } while (cursor3.moveToNext());
        }
        cursor3.close();
        Cursor cursor4 = sqLiteDatabase.rawQuery("select * from equipment",null);
        if (cursor4.moveToFirst()) {
            do {
                sqLiteDatabase.delete("equipment", "_id = ?",new String[] {String.valueOf(cursor4.getInt(0))});
            } while (cursor4.moveToNext());
        }
        cursor4.close();
        Cursor cursor5 = sqLiteDatabase.rawQuery("select * from personal",null);
        if (cursor5.moveToFirst()) {
            do {
                // Column 6 is compared with 4: a row holding 5 is deleted, one holding 4 stays,
                // which matches the idpers > 4 filter in saveToBase.
                if(cursor5.getInt(6) > 4) {
                    sqLiteDatabase.delete("personal", "_id = ?", new String[]{String.valueOf(cursor5.getInt(0))});
                }
            } while (cursor5.moveToNext());
        }
        cursor5.close();
        Cursor cursor6 = sqLiteDatabase.rawQuery("select * from product",null);
        if (cursor6.moveToFirst()) {
            do {
                sqLiteDatabase.delete("product", "_id = ?",new String[] {String.valueOf(cursor6.getInt(0))});
            } while (cursor6.moveToNext());
        }
        cursor6.close();
        Cursor cursor7 = sqLiteDatabase.rawQuery("select * from make",null);
        if (cursor7.moveToFirst()) {
            do {
                sqLiteDatabase.delete("make", "_id = ?",new String[] {String.valueOf(cursor7.getInt(0))});
            } while (cursor7.moveToNext());
        }
        cursor7.close();
        Cursor cursor8 = sqLiteDatabase.rawQuery("select * from robjekt",null);
        if (cursor8.moveToFirst()) {
            do {
                sqLiteDatabase.delete("robjekt", "_id = ?",new String[] {String.valueOf(cursor8.getInt(0))});
            } while (cursor8.moveToNext());
        }
        cursor8.close();
        Cursor cursor9 = sqLiteDatabase.rawQuery("select * from ritem",null);
        if (cursor9.moveToFirst()) {
            do {
                sqLiteDatabase.delete("ritem", "_id = ?",new String[] {String.valueOf(cursor9.getInt(0))});
            } while (cursor9.moveToNext());
        }
        cursor9.close();
        Cursor cursor10 = sqLiteDatabase.rawQuery("select * from remake",null);
        if (cursor10.moveToFirst()) {
            do {
                sqLiteDatabase.delete("remake", "_id = ?",new String[] {String.valueOf(cursor10.getInt(0))});
            } while (cursor10.moveToNext());
        }
        cursor10.close();

        Cursor cursor11 = sqLiteDatabase.rawQuery("select * from remitem",null);
        if (cursor11.moveToFirst()) {
            do {
                sqLiteDatabase.delete("remitem", "_id = ?",new String[] {String.valueOf(cursor11.getInt(0))});
            } while (cursor11.moveToNext());
        }
        cursor11.close();

        Cursor cursor12 = sqLiteDatabase.rawQuery("select * from sitem",null);
        if (cursor12.moveToFirst()) {
            do {
                sqLiteDatabase.delete("sitem", "_id = ?",new String[] {String.valueOf(cursor12.getInt(0))});
            } while (cursor12.moveToNext());
        }
        cursor12.close();

        Cursor cursor13 = sqLiteDatabase.rawQuery("select * from sklad",null);
        if (cursor13.moveToFirst()) {
            do {
                sqLiteDatabase.delete("sklad", "_id = ?",new String[] {String.valueOf(cursor13.getInt(0))});
            } while (cursor13.moveToNext());
        }
        cursor13.close();
        Cursor cursor14 = sqLiteDatabase.rawQuery("select * from enddates",null);
        if (cursor14.moveToFirst()) {
            do {
                sqLiteDatabase.delete("enddates", "_id = ?",new String[] {String.valueOf(cursor14.getInt(0))});
            } while (cursor14.moveToNext());
        }
        cursor14.close();
        // The database is closed once, after all fourteen tables; each cursor was already closed
        // after its own pass.
        sqLiteDatabase.close();
    }

    /**
     * Uses the same row-by-row deletion as clearAllBase, but over twelve tables, leaving
     * equipment, personal and sets untouched.
     */
    public static void clearBase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        Cursor cursor1 = sqLiteDatabase.rawQuery("select * from cmenu",null);
        if (cursor1.moveToFirst()) {
            do {
                sqLiteDatabase.delete("cmenu", "_id = ?",new String[] {String.valueOf(cursor1.getInt(0))});
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        Cursor cursor2 = sqLiteDatabase.rawQuery("select * from tcard",null);
        if (cursor2.moveToFirst()) {
            do {
                sqLiteDatabase.delete("tcard", "_id = ?",new String[] {String.valueOf(cursor2.getInt(0))});
            } while (cursor2.moveToNext());
        }
        cursor2.close();
        Cursor cursor3 = sqLiteDatabase.rawQuery("select * from ingrad",null);
        if (cursor3.moveToFirst()) {
            do {
                sqLiteDatabase.delete("ingrad", "_id = ?",new String[] {String.valueOf(cursor3.getInt(0))});
            } while (cursor3.moveToNext());
        }
        cursor3.close();
        // Cursor numbering jumps from 3 to 6 because equipment and personal are not cleared here.
        Cursor cursor6 = sqLiteDatabase.rawQuery("select * from product",null);
        if (cursor6.moveToFirst()) {
            do {
                sqLiteDatabase.delete("product", "_id = ?",new String[] {String.valueOf(cursor6.getInt(0))});
            } while (cursor6.moveToNext());
        }
        cursor6.close();
        Cursor cursor7 = sqLiteDatabase.rawQuery("select * from make",null);
        if (cursor7.moveToFirst()) {
            do {
                sqLiteDatabase.delete("make", "_id = ?",new String[] {String.valueOf(cursor7.getInt(0))});
            } while (cursor7.moveToNext());
        }
        cursor7.close();
        Cursor cursor8 = sqLiteDatabase.rawQuery("select * from robjekt",null);
        if (cursor8.moveToFirst()) {
            do {
                sqLiteDatabase.delete("robjekt", "_id = ?",new String[] {String.valueOf(cursor8.getInt(0))});
            } while (cursor8.moveToNext());
        }
        cursor8.close();
        Cursor cursor9 = sqLiteDatabase.rawQuery("select * from ritem",null);
        if (cursor9.moveToFirst()) {
            do {
                sqLiteDatabase.delete("ritem", "_id = ?",new String[] {String.valueOf(cursor9.getInt(0))});
            } while (cursor9.moveToNext());
        }
        cursor9.close();
        Cursor cursor10 = sqLiteDatabase.rawQuery("select * from remake",null);
        if (cursor10.moveToFirst()) {
            do {
                sqLiteDatabase.delete("remake", "_id = ?",new String[] {String.valueOf(cursor10.getInt(0))});
            } while (cursor10.moveToNext());
        }
        cursor10.close();

        Cursor cursor11 = sqLiteDatabase.rawQuery("select * from remitem",null);
        if (cursor11.moveToFirst()) {
            do {
                sqLiteDatabase.delete("remitem", "_id = ?",new String[] {String.valueOf(cursor11.getInt(0))});
            } while (cursor11.moveToNext());
        }
        cursor11.close();

        Cursor cursor12 = sqLiteDatabase.rawQuery("select * from sitem",null);
        if (cursor12.moveToFirst()) {
            do {
                sqLiteDatabase.delete("sitem", "_id = ?",new String[] {String.valueOf(cursor12.getInt(0))});
            } while (cursor12.moveToNext());
        }
        cursor12.close();

        Cursor cursor13 = sqLiteDatabase.rawQuery("select * from sklad",null);
        if (cursor13.moveToFirst()) {
            do {
                sqLiteDatabase.delete("sklad", "_id = ?",new String[] {String.valueOf(cursor13.getInt(0))});
            } while (cursor13.moveToNext());
        }
        cursor13.close();
        Cursor cursor14 = sqLiteDatabase.rawQuery("select * from enddates",null);
        if (cursor14.moveToFirst()) {
            do {
                sqLiteDatabase.delete("enddates", "_id = ?",new String[] {String.valueOf(cursor14.getInt(0))});
            } while (cursor14.moveToNext());
        }
        cursor14.close();
        sqLiteDatabase.close();
    }
}
