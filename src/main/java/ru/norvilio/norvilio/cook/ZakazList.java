/*
 * One order line holds a product id, a planned quantity and an ordered flag, stored in the SQLite
 * table zabor. The static loaders read all rows or only the flagged ones, saveToBase upserts by
 * idprod, and clearBase empties the table. Each call opens and closes its own database. Only
 * idprod and col carry Gson annotations.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ZakazList {
    @SerializedName("idprod")
    @Expose
    private Integer idprod;
    @SerializedName("col")
    @Expose
    private Integer col;

    /**
     * Stored as the zak column (1 or 0); both loaders always set it, but a freshly constructed
     * object leaves it null.
     */
    private Boolean zakaz;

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

    public Boolean getZakaz() {
        return zakaz;
    }

    public void setZakaz(Boolean zakaz) {
        this.zakaz = zakaz;
    }

    public static ArrayList<ZakazList> getListFromBase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<ZakazList> zakazList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Columns are read by position: 0 is _id, 1 idprod, 2 col, 3 zak, so the table's column
        // order must match.
        Cursor c = db.rawQuery("select * from zabor", null);
        if (c.moveToFirst()) {
            do {
                ZakazList zakMan = new ZakazList();
                zakMan.idprod = c.getInt(1);
                zakMan.col = c.getInt(2);
                if (c.getInt(3) > 0)
                    zakMan.zakaz = true;
                else
                    zakMan.zakaz = false;
                if (zakMan.col == null) zakMan.col = 0;
                zakazList.add(zakMan);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return zakazList;
    }

    public static ArrayList<ZakazList> getSendList(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<ZakazList> zakazList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only lines whose zak is exactly 1 are returned; these are the ones sent and printed.
        Cursor c = db.rawQuery("select * from zabor where zak = 1", null);
        if (c.moveToFirst()) {
            do {
                ZakazList zakMan = new ZakazList();
                zakMan.idprod = c.getInt(1);
                zakMan.col = c.getInt(2);
                if (c.getInt(3) > 0)
                    zakMan.zakaz = true;
                else
                    zakMan.zakaz = false;
                zakazList.add(zakMan);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return zakazList;
    }

    public void saveToBase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idprod", idprod);
        values.put("col", col);
        // A null flag is stored as 0, the same as false.
        if (zakaz != null)
            if (zakaz) values.put("zak", 1);
            else values.put("zak", 0);
        else values.put("zak", 0);
        // idprod must be set, since toString is called on it. When a row for this product exists,
        // the first one found is updated by its _id; otherwise a new row is inserted, so repeated
        // saves do not add rows for the same product.
        Cursor c = db.rawQuery("select * from zabor where idprod = ? ", new String[]{idprod.toString()});
        if (c.moveToFirst()) {
            int rId = c.getInt(0);
            db.update("zabor", values, "_id = " + String.valueOf(rId), null);
        } else
            db.insert("zabor", null, values);
        c.close();
        db.close();
    }

    public static void clearBase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from zabor", null);
        if (c.moveToFirst()) {
            do {
                // Rows are deleted one at a time by _id while the cursor walks the full result.
                db.delete("zabor", "_id = " + String.valueOf(c.getInt(0)), null);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
    }
}
