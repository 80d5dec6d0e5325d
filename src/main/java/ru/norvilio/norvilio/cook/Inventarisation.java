/*
 * Exports and resets inventory counts. getListFromBase reads every product row flagged invent = 1
 * and wraps each as an Inventarisation holding the product id, the counted amount, the active
 * shift number and the current timestamp. clearBase sets coli and invent to 0 in every product
 * row.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Inventarisation {

    private Integer idprod;
    private Integer col;
    private String wdate;
    private Integer smena;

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
    public String getWdate() {
        return wdate;
    }
    public void setWdate(String wdata) {
        this.wdate = wdata;
    }
    public Integer getSmena() {
        return smena;
    }
    public void setSmena(Integer smena) {
        this.smena = smena;
    }

    public static ArrayList<Inventarisation> getListFromBase(Context context) {

        // получим активную смену
        Numerator numerator = new Numerator().getFromBase(context);
        Integer smena = numerator.getSmena();
        //текущая дата
        String wdate = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");

        DatabaseHelper helper = new DatabaseHelper(context);

        ArrayList<Inventarisation> list = new ArrayList<Inventarisation>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Fields are read by column position from select *, so indexes 1 and 7 depend on the
        // column order of the product table. When no row matches, moveToFirst is false and an
        // empty list is returned.
        Cursor cursor = db.rawQuery("select * from product where invent =? ", new String[]{String.valueOf(1)});
        if (cursor.moveToFirst()) {
            do {
                Inventarisation inventarisation = new Inventarisation();
                inventarisation.idprod = cursor.getInt(1);
                inventarisation.col = cursor.getInt(7);
                inventarisation.smena = smena;
                inventarisation.wdate = wdate;
                list.add(inventarisation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }
    //сброс значений coli и invent в таблице всех продуктов (таблица product)
    public static void clearBase(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("coli", 0);
        cv.put("invent", 0);
        // A null where clause updates every row of product, clearing all counts and flags in one
        // statement.
        db.update("product", cv, null, null);
        db.close();
    }
}
