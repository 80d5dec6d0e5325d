/*
 * Builds write-off records from product rows whose colw is above zero. Each record gets the
 * current shift number, read through Numerator, and the current time. clearBase sets colw back to
 * zero for every product. After clearBase, the next getListFromBase call returns an empty list.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class WriteOff {
    //ТАБЛИЦА СПИСАНИЯ
    private Integer  idprod; //product_id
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

    public void setWdate(String wdate) {
        this.wdate = wdate;
    }

    public Integer getSmena() {
        return smena;
    }

    public void setSmena(Integer smena) {
        this.smena = smena;
    }


    /**
     * Every record from one call shares the same smena and wdate, because both are captured once
     * before the query.
     */
    public static ArrayList<WriteOff> getListFromBase(Context context){

        Numerator numera = new Numerator();
        numera = numera.getFromBase(context);
        Integer smena = numera.getSmena();

        String dateOut = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<WriteOff> woArray = new ArrayList<>();
        // подключаемся к БД
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // Only rows with a positive colw are returned, and with none the list comes back empty.
        // Column index 1 is read as the product id and index 6 as the quantity, so reordering the
        // product table's columns changes what is read.
        Cursor cursor = db.rawQuery("select * from product where colw >? ", new String[]{String.valueOf(0)});

        if (cursor.moveToFirst()) {
            do {

                WriteOff writeoff = new WriteOff();

                writeoff.idprod = cursor.getInt(1);
                writeoff.col = cursor.getInt(6);
                writeoff.smena = smena;
                writeoff.wdate = dateOut;

                woArray.add(writeoff);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return woArray;

        }

    public static void clearBase(Context context){

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // подключаемся к БД
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("colw", 0);
            // A null where clause applies the update to every row of product.
            db.update("product", values, null, null);

        db.close();
    }
}
