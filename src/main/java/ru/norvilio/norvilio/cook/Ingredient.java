/*
 * Holds one line of a card, linking idcard to a product idprod with col and net amounts, and
 * stores such lines in the SQLite table ingrad. getListFromBaseByCard reads all lines of one card
 * by column position: 0 is _id, 1 idcard, 2 idprod, 3 col and 4 net. saveToBase appends a whole
 * list and clearBase empties the table. Because saveToBase only inserts, saving the same list
 * twice stores every line twice unless clearBase runs in between. Each method opens and closes its
 * own database connection.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Ingredient {

    @Expose
    @SerializedName("idcard")
    private Integer idcard;

    @Expose
    @SerializedName("idprod")
    private Integer idprod;

    @Expose
    @SerializedName("col")
    private Integer col;

    @Expose
    @SerializedName("net")
    private Integer net;

    public Integer getIdcard() {
        return idcard;
    }

    public void setIdcard(Integer idcard) {
        this.idcard = idcard;
    }

    public Integer getIdprod() {
        return idprod;
    }

    public void setIdprod(Integer idprod) {
        this.idprod = idprod;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public Integer getNet() {
        return net;
    }

    public void setNet(Integer net) {
        this.net = net;
    }

    /**
     * Passes idcard as a bound text argument, so a null idcard throws NullPointerException at
     * toString. If no lines match, the result is an empty list.
     */
    public static ArrayList<Ingredient> getListFromBaseByCard(Integer idcard, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Ingredient> list = new ArrayList<Ingredient>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from ingrad where idcard=?", new String[]{idcard.toString()});
        if (c.moveToFirst()) {
            do {
                Ingredient obj = new Ingredient();
                obj.idcard = c.getInt(1);
                obj.idprod = c.getInt(2);
                obj.col = c.getInt(3);
                obj.net = c.getInt(4);
                list.add(obj);

            } while (c.moveToNext());

        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Inserts one row per element in list order, with no lookup for existing rows. An empty list
     * only opens and closes the database, and a null list throws NullPointerException when the
     * loop starts.
     */
    public static void saveToBase(ArrayList<Ingredient> list, Context context) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Ingredient obj: list) {
            ContentValues cv = new ContentValues();
            cv.put("idcard", obj.idcard);
            cv.put("idprod", obj.idprod);
            cv.put("col", obj.col);
            cv.put("net", obj.net);
            db.insert("ingrad", null, cv);
        }
        db.close();
    }

    /**
     * Walks every row and deletes each one by its _id, which leaves the table empty. On an empty
     * table nothing is deleted.
     */
    public static void clearBase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from ingrad", null);
        if (c.moveToFirst()) {
            do {
                db.delete("ingrad", "_id = ?", new String[]{String.valueOf(c.getInt(0))});

            } while (c.moveToNext());

        }
        c.close();
        db.close();
    }

}
