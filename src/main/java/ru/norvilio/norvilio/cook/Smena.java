/*
 * Stores one work-shift record (number, open date, close date, person id) and moves it to and from
 * the local SQLite table smena through DatabaseHelper. A close date of "0" marks an open shift,
 * which smenaIsOpen checks. getFromBase fills the current object and returns it, so callers chain
 * new Smena().getFromBase(...). saveToBase writes the record back, keyed on the shift number.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Smena {
    private Integer numSmena;
    private String openDate;
    private String closeDate;
    private Integer idpers;

    public Integer getNumSmena() {
        return numSmena;
    }

    public void setNumSmena(Integer numSmena) {
        this.numSmena = numSmena;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public Integer getIdpers() {
        return idpers;
    }

    public void setIdpers(Integer idpers) {
        this.idpers = idpers;
    }

    /**
     * Reads the first row whose nsmen matches, taking columns 1 to 4 because column 0 is the row
     * _id, as saveToBase also relies on. If no row matches, the fields keep their previous values
     * (all null on a fresh object). nsmen must be non-null, since toString is called on it.
     */
    public Smena getFromBase(Integer nsmen,Context context){
        DatabaseHelper databaseHelper=new DatabaseHelper(context);
        SQLiteDatabase db=databaseHelper.getReadableDatabase();
        String selecrString="select * from smena where nsmen=?";
        Cursor cursor=db.rawQuery(selecrString,new String[]{nsmen.toString()});
        if (cursor.moveToFirst() ) {
           numSmena =cursor.getInt(1);
           openDate=cursor.getString(2);
           closeDate=cursor.getString(3);
           idpers=cursor.getInt(4);
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Works as an upsert keyed on nsmen, so numSmena must be set first. An existing row is updated
     * through its _id from column 0; otherwise a new row is inserted. Saving the same shift twice
     * therefore never creates a duplicate row.
     */
    public void saveToBase(Context context){
        DatabaseHelper databaseHelper=new DatabaseHelper(context);
        SQLiteDatabase db=databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nsmen", numSmena);
        values.put("odate", openDate);
        values.put("cdate",closeDate);
        values.put("idpers", idpers);
        String selecrString="select * from smena where nsmen=?";
        Cursor cursor=db.rawQuery(selecrString,new String[]{numSmena.toString()});
        if (cursor.moveToFirst() ) {
            db.update("smena", values, "_id = " + String.valueOf(cursor.getInt(0)), null);
        }
        else {
            db.insert("smena", null, values);
        }
        cursor.close();
        db.close();
    }

    /**
     * Only the close-date value "0" means open. A shift with no stored row leaves closeDate null
     * and counts as closed, as does any real close date.
     */
    public static Boolean smenaIsOpen(Integer nsmen,Context context){
        Smena smena=new Smena().getFromBase(nsmen,context);
        String closeDateLocal=smena.closeDate;
        if (closeDateLocal==null){
            return Boolean.FALSE;
        }
        else if (closeDateLocal.equals("0")){
            return Boolean.TRUE;
        }
        else return Boolean.FALSE;
    }
}
