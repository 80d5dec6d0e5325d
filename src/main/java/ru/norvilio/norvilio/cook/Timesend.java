/*
 * Holds one timestamp string and keeps it in the single-row table tstamp. getFromBase reads the
 * second column of the first row into this object and returns the same instance. saveToBase
 * updates that first row by its id, or inserts a row when the table is empty.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Timesend {

    // временная отметка
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    // чтение последней сохраненной даты из базы
    public Timesend getFromBase(Context context){

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // подключаемся к БД
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from tstamp", null);

        // If the table has no rows, timestamp keeps whatever value the object already had, which
        // is null on a fresh instance.
        if (cursor.moveToFirst()) {
            setTimestamp(cursor.getString(1));
        }

        cursor.close();
        db.close();

        return this;
    }

        public void saveToBase(Context context){

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // подключаемся к БД
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ContentValues values = new ContentValues();

        // будет только 1 запись

        values.put("stamp", getTimestamp());

        Cursor c = db.rawQuery("select * from tstamp", null);

        // The update targets the first row's _id from column 0, so repeated saves overwrite one
        // row instead of adding new ones.
        if (c.moveToFirst()) {
            db.update("tstamp", values, "_id="+String.valueOf(c.getInt(0)), null);
        } else {
            db.insert("tstamp", null, values);
        }

        c.close();
        db.close();
    }
}
