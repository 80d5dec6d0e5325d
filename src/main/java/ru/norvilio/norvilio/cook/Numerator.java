/*
 * Holds the app's single row of selections from the numer table: shift, person id, nmake, and the
 * chosen seller, mover and sklad numbers. getFromBase fills the fields from the first row and
 * returns this. saveToBase writes them back, updating the first row by its _id or inserting one
 * when the table is empty.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Numerator {

    private Integer idpers;
    private Integer nmake;
    private Integer smena;
    private Integer numSellerSelect;
    private Integer numMooverSelect;
    private Integer numSkladSelect;

    public Numerator() {}

    public Integer getSmena() {
        return smena;
    }

    public void setSmena(Integer smena) {
        this.smena = smena;
    }

    public Integer getIdpers() {
        return idpers;
    }

    public void setIdpers(Integer idpers) {
        this.idpers = idpers;
    }

    public Integer getNmake() {
        return nmake;
    }

    public void setNmake(Integer nmake) {
        this.nmake = nmake;
    }

    public Integer getNumSellerSelect() {
        return numSellerSelect;
    }

    public void setNumSellerSelect(Integer numSellerSelect) {
        this.numSellerSelect = numSellerSelect;
    }

    public Integer getNumMooverSelect() {
        return numMooverSelect;
    }

    public void setNumMooverSelect(Integer numMooverSelect) {
        this.numMooverSelect = numMooverSelect;
    }

    public Integer getNumSkladSelect() {
        return numSkladSelect;
    }

    public void setNumSkladSelect(Integer numSkladSelect) {
        this.numSkladSelect = numSkladSelect;
    }

    /**
     * Reads columns by position 1 to 6, so the table's column order must be smena, person, nmake,
     * seller, mover, sklad, with _id at 0. If the table is empty the fields keep their current
     * values, which are null on a new object.
     */
    public Numerator getFromBase(Context context) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Делаем запрос
        Cursor c = db.rawQuery("select * from numer", null);

        if (c.moveToFirst()) {

            smena = c.getInt(1);
            idpers = c.getInt(2);
            nmake = c.getInt(3);
            numSellerSelect = c.getInt(4);
            numMooverSelect = c.getInt(5);
            numSkladSelect = c.getInt(6);
        }
        c.close();

        db.close();

        return this;
    }

    public void saveToBase(Context context) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("smena", smena);
        values.put("pers", idpers);
        values.put("nmake", nmake);
        values.put("sseller", numSellerSelect);
        values.put("moover", numMooverSelect);
        values.put("sklad", numSkladSelect);

        // Only the first row is looked at, so repeated saves overwrite that same row instead of
        // adding new ones.
        Cursor c = db.rawQuery("select * from numer", null);

        if (c.moveToFirst()) {

            db.update("numer", values, "_id = " + String.valueOf(c.getInt(0)), null);
        } else {
            db.insert("numer", null, values);
        }

        c.close();

        db.close();
    }
}
