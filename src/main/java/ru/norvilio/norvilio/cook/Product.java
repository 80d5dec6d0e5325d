/*
 * Holds one product record and moves it between Gson-mapped fields and the local product table,
 * opened through DatabaseHelper. getFromBase loads a single row into an existing instance.
 * saveToBase writes the instance back, updating the first row with the same idprod or inserting a
 * new one, and updateColProd changes only colp in the same way. Each static list method runs one
 * select and builds a new Product per row, filling all or only some fields depending on the
 * method. Every database method opens its own database and closes the cursor and database before
 * returning; columns are read by position, with index 0 as the row _id and 1 to 11 in the order
 * saveToBase writes them.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Product {

    /**
     * Gson reads and writes this field under the JSON key idprod. It is also the key that
     * getFromBase, saveToBase and updateColProd use to find a table row, separate from the table's
     * own _id.
     */
    @SerializedName("idprod")
    @Expose
    private Integer idprod;

    @SerializedName("prod")
    @Expose
    private String prod;

    @SerializedName("col_min")
    @Expose
    private Integer col_min;

    @SerializedName("unit")
    @Expose
    private String unit;

    @SerializedName("tip")
    @Expose
    private String tip;

    private Integer col_wroff;

    /**
     * Like col_wroff, it carries no Gson annotations; in the table it is stored as coli.
     */
    private Integer col_inventar;

    /**
     * Carries no Gson annotations; in the table it is stored as colp, the column that
     * getFromBaseListCheck, getListByListCheck and updateColProd work on.
     */
    private  Integer col_prod;

    /**
     * Carries no Gson annotations; in the table it is stored as invent, which getListInventar
     * matches against 1.
     */
    private  Integer inventar;

    @SerializedName("karta")
    @Expose
    private Integer karta;

    /**
     * Mapped to the JSON key elp rather than its field name, matching the elp column that
     * saveToBase writes.
     */
    @SerializedName("elp")
    @Expose
    private Integer elapsed;


    public Integer getIdprod() {
        return idprod;
    }

    public void setIdprod(Integer idprod) {
        this.idprod = idprod;
    }

    public String getProd() {
        return prod;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public Integer getCol_min() {
        return col_min;
    }

    public void setCol_min(Integer col_min) {
        this.col_min = col_min;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public Integer getCol_wroff() {
        return col_wroff;
    }

    public void setCol_wroff(Integer col_wroff) {
        this.col_wroff = col_wroff;
    }

    public Integer getCol_inventar() {
        return col_inventar;
    }

    public void setCol_inventar(Integer col_inventar) {
        this.col_inventar = col_inventar;
    }

    public Integer getCol_prod() {
        return col_prod;
    }

    public void setCol_prod(Integer col_prod) {
        this.col_prod = col_prod;
    }

    public Integer getInventar() {
        return inventar;
    }

    public void setInventar(Integer inventar) {
        this.inventar = inventar;
    }

    public Integer getKarta() {
        return karta;
    }

    public void setKarta(Integer karta) {
        this.karta = karta;
    }

    public Integer getElapsed() {
        return elapsed;
    }

    public void setElapsed(Integer elapsed) {
        this.elapsed = elapsed;
    }

    /**
     * Fills this instance from the first product row whose idprod equals id and returns this; for
     * id 5 the bound argument is the string "5". When no row matches, every field keeps its
     * previous value. id must not be null, because toString is called on it.
     */
    public Product getFromBase(Integer id, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where idprod=?",new String[]{id.toString()});
        if (cursor.moveToFirst()){
            // Index 0 is skipped because it holds the row _id, which this class does not keep;
            // indices 1 to 11 line up with the columns saveToBase writes, from idprod through elp.
            this.idprod = cursor.getInt(1);
            this.prod = cursor.getString(2);
            this.col_min = cursor.getInt(3);
            this.unit = cursor.getString(4);
            this.tip = cursor.getString(5);
            this.col_wroff = cursor.getInt(6);
            this.col_inventar = cursor.getInt(7);
            this.col_prod = cursor.getInt(8);
            this.inventar = cursor.getInt(9);
            this.karta = cursor.getInt(10);
            this.elapsed = cursor.getInt(11);
        }
        cursor.close();
        database.close();
        return this;
    }

    /**
     * Returns fully filled Products for rows whose colp is greater than 0, with 0 bound as the
     * string "0". Rows whose prod (column 2) is null are skipped, and the list is empty when
     * nothing matches.
     */
    public static ArrayList<Product> getFromBaseListCheck(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where colp >?",new String[]{String.valueOf(0)});
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(2)!=null) {
                    Product product = new Product();
                    product.idprod = cursor.getInt(1);
                    product.prod = cursor.getString(2);
                    product.col_min = cursor.getInt(3);
                    product.unit = cursor.getString(4);
                    product.tip = cursor.getString(5);
                    product.col_wroff = cursor.getInt(6);
                    product.col_inventar = cursor.getInt(7);
                    product.col_prod = cursor.getInt(8);
                    product.inventar = cursor.getInt(9);
                    product.karta = cursor.getInt(10);
                    product.elapsed = cursor.getInt(11);
                    list.add(product);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Returns fully filled Products for every row, sorted by prod in SQL, and skips rows whose
     * prod is null as getFromBaseListCheck does. Passing null as selection args is allowed because
     * the query has no placeholders.
     */
    public static ArrayList<Product> getFromBaseList(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product order by prod",null);
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(2)!=null){
                    Product product = new Product();
                    product.idprod = cursor.getInt(1);
                    product.prod = cursor.getString(2);
                    product.col_min = cursor.getInt(3);
                    product.unit = cursor.getString(4);
                    product.tip = cursor.getString(5);
                    product.col_wroff = cursor.getInt(6);
                    product.col_inventar = cursor.getInt(7);
                    product.col_prod = cursor.getInt(8);
                    product.inventar = cursor.getInt(9);
                    product.karta = cursor.getInt(10);
                    product.elapsed = cursor.getInt(11);
                    list.add(product);}
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Upserts this product keyed on idprod. The lookup finds the first row with that idprod and
     * updates it by its _id with all eleven columns; when no such row exists, a new row is
     * inserted. idprod must be set, since toString is called on it.
     */
    public void saveToBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // Keys here are table column names, which differ from the field names for colmin, colw,
        // coli, colp, invent and elp; the positional reads elsewhere depend on this same column
        // order.
        ContentValues args = new ContentValues();
            args.put("idprod",this.idprod);
            args.put("prod",this.prod);
            args.put("colmin",this.col_min);
            args.put("unit",this.unit);
            args.put("tip",this.tip);
            args.put("colw",this.col_wroff);
            args.put("coli",this.col_inventar);
            args.put("colp",this.col_prod);
            args.put("invent",this.inventar);
            args.put("karta",this.karta);
            args.put("elp",this.elapsed);
        Cursor cursor = database.rawQuery("select * from product where idprod=?",new String[]{this.idprod.toString()});
        if (cursor.moveToFirst()){
            // Updating by the _id of the first match means that if several rows share this idprod,
            // only that first one changes.
            database.update("product",args,"_id = "+String.valueOf(cursor.getInt(0)),null);
        }
        else {
            database.insert("product",null,args);
        }
        cursor.close();
        database.close();
    }

    /**
     * Returns rows with colw above 0, filling only idprod, col_wroff, col_prod and prod, so every
     * other field of each Product stays null. Unlike the fully filled list methods, rows with a
     * null prod are kept.
     */
    public static ArrayList<Product> getListWriteOff(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where colw >? ",new String[]{String.valueOf(0)});
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.col_wroff = cursor.getInt(6);
                product.col_prod = cursor.getInt(8);
                product.prod = cursor.getString(2);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Returns rows whose invent equals 1, bound as "1", filling only idprod, col_inventar and
     * prod.
     */
    public static ArrayList<Product> getListInventar(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where invent =? ",new String[]{String.valueOf(1)});
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.col_inventar = cursor.getInt(7);
                product.prod = cursor.getString(2);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Returns rows whose tip equals 1, with idprod, prod, unit and col_prod set and the other
     * fields null. getListPolufab, getListTovar and getListMaterial2 work the same way and differ
     * only in the tip value they match: 2, 0 and 3.
     */
    public static ArrayList<Product> getListMaterial(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where tip =? ",new String[]{String.valueOf(1)});
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.prod = cursor.getString(2);
                product.unit = cursor.getString(4);
                product.col_prod = cursor.getInt(8);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Same as getListMaterial with tip matched against 2.
     */
    public static ArrayList<Product> getListPolufab(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where tip =? ",new String[]{String.valueOf(2)});
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.prod = cursor.getString(2);
                product.unit = cursor.getString(4);
                product.col_prod = cursor.getInt(8);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * idlist is appended to the SQL as it stands, so it must already be a parenthesised list:
     * "(3,7)" gives select * from product where idprod in (3,7). A string that does not form valid
     * SQL here makes rawQuery throw an SQLiteException. Only idprod, prod, unit and col_prod are
     * filled.
     */
    public static ArrayList<Product> getListByList(Context context,String idlist){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where idprod in "+idlist,null);
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.prod = cursor.getString(2);
                product.unit = cursor.getString(4);
                product.col_prod = cursor.getInt(8);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Same as getListByList with the added condition colp > 0. idlist is inserted as text, while 0
     * is bound as a parameter.
     */
    public static ArrayList<Product> getListByListCheck(Context context,String idlist){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where idprod in "+idlist+" and colp >?",new String[]{String.valueOf(0)});
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.prod = cursor.getString(2);
                product.unit = cursor.getString(4);
                product.col_prod = cursor.getInt(8);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Same as getListMaterial with tip matched against 0.
     */
    public static ArrayList<Product> getListTovar(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where tip =? ",new String[]{String.valueOf(0)});
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.prod = cursor.getString(2);
                product.unit = cursor.getString(4);
                product.col_prod = cursor.getInt(8);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }
    /**
     * Same as getListMaterial with tip matched against 3.
     */
    public static ArrayList<Product> getListMaterial2(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from product where tip =? ",new String[]{String.valueOf(3)});
        if (cursor.moveToFirst()){
            do {
                Product product = new Product();
                product.idprod = cursor.getInt(1);
                product.prod = cursor.getString(2);
                product.unit = cursor.getString(4);
                product.col_prod = cursor.getInt(8);
                list.add(product);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Sets colp on the first row with this idprod, matched through its _id. When no row matches,
     * a row with idprod and colp is inserted.
     */
    public static void updateColProd (Integer idprod,Integer col, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("colp",col);
        Cursor cursor = database.rawQuery("select * from product where idprod=?",new String[]{idprod.toString()});
        if (cursor.moveToFirst()){
            database.update("product",args,"_id = "+String.valueOf(cursor.getInt(0)),null);
        }
        else {
            // idprod is added only on insert, because a row found by the lookup already carries
            // it.
            args.put("idprod",idprod);
            database.insert("product",null,args);
        }
        cursor.close();
        database.close();
    }
}
