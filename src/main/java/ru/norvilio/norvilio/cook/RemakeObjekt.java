/*
 * Keeps remake recipes in the local robjekt table. getFromBase fills this object from the first
 * row with the given idrem, saveToBase writes it back as an update or an insert, and
 * getFromBaseList reads all rows. Each call opens its own DatabaseHelper and closes the database
 * before returning.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A remake recipe: col of product idprod is processed into the ritem lines with the same idrem.
 * Stored in the robjekt table with columns _id, idrem, iname, idprod, col.
 */
public class RemakeObjekt {
    @Expose
    @SerializedName("idrem")
    private Integer idrem;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("idprod")
    private Integer idprod;
    @Expose
    @SerializedName("col")
    private Integer col;

    public Integer getIdrem() {
        return idrem;
    }

    public String getName() {
        return name;
    }

    public Integer getIdprod() {
        return idprod;
    }

    public Integer getCol() {
        return col;
    }

    // Загрузить с базы данных (по idrem)
    public RemakeObjekt getFromBase(Integer idrem, Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // If no row matches, the fields keep their earlier values and this is still returned.
        Cursor cursor = database.rawQuery("select * from robjekt where idrem=?", new String[]{idrem.toString()});
        if (cursor.moveToFirst()) {
            // Columns are read by position: 1 idrem, 2 iname, 3 idprod, 4 col. A change to the
            // table layout must change these indexes too.
            this.idrem = cursor.getInt(1);
            this.name = cursor.getString(2);
            this.idprod = cursor.getInt(3);
            this.col = cursor.getInt(4);
        }
        cursor.close();
        database.close();
        return this;
    }

    // Сохранить (обновить) в базе данных (по idrem)
    public void saveToBase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("idrem", this.idrem);
        // The name is stored in column iname, while the JSON key is name.
        args.put("iname", this.name);
        args.put("idprod", this.idprod);
        args.put("col", this.col);
        // idrem acts as the key: the first row with it is updated through its _id, otherwise a row
        // is inserted, so saving twice still leaves one row.
        Cursor cursor = database.rawQuery("select * from robjekt where idrem=?", new String[]{String.valueOf(this.idrem)});
        if (cursor.moveToFirst()) {
            database.update("robjekt", args, "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
        } else {
            database.insert("robjekt", null, args);
        }
        cursor.close();
        database.close();
    }

    // Загрузить с базы данных список всех рецептов
    public static ArrayList<RemakeObjekt> getFromBaseList(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<RemakeObjekt> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // An empty table gives an empty list, not null.
        Cursor cursor = database.rawQuery("select * from robjekt", null);
        if (cursor.moveToFirst()) {
            do {
                RemakeObjekt remakeObjekt = new RemakeObjekt();
                remakeObjekt.idrem = cursor.getInt(1);
                remakeObjekt.name = cursor.getString(2);
                remakeObjekt.idprod = cursor.getInt(3);
                remakeObjekt.col = cursor.getInt(4);
                list.add(remakeObjekt);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }
}
