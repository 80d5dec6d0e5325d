package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A recipient store, stored in the sklad table (_id, sid, sname, mlist). mlist is the list of
 * product ids the store takes, as received: ids separated by commas, e.g. "3,5,7".
 */
public class Sklad {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mlist")
    @Expose
    private String mlist;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // Загрузить с базы данных (по sid)
    public Sklad getFromBase(Integer id, Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        cursor = db.rawQuery("select * from sklad where sid=?", new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            // Columns are read by position; index 0 is _id.
            this.id = cursor.getInt(1);
            this.name = cursor.getString(2);
            this.mlist = cursor.getString(3);
        }
        cursor.close();
        db.close();
        return this;
    }

    // Сохранить (обновить) в базе данных (по sid)
    public void saveToBase(Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        ContentValues values;
        dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        values = new ContentValues();
        values.put("sid", this.id);
        values.put("sname", this.name);
        values.put("mlist", this.mlist);
        cursor = db.rawQuery("select * from sklad where sid=?", new String[]{String.valueOf(this.id)});
        if (cursor.moveToFirst()) {
            db.update("sklad", values, "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
        } else {
            db.insert("sklad", null, values);
        }
        cursor.close();
        db.close();
    }

    // Загрузить с базы данных список всех складов
    public static ArrayList<Sklad> getFromBaseList(Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        ArrayList<Sklad> list = new ArrayList<>();
        cursor = db.rawQuery("select * from sklad", null);
        if (cursor.moveToFirst()) {
            do {
                Sklad sklad = new Sklad();
                sklad.id = cursor.getInt(1);
                sklad.name = cursor.getString(2);
                sklad.mlist = cursor.getString(3);
                list.add(sklad);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The store's products as Product.getListByList pastes them into SQL: "(3,5,7)". An unknown
     * store or an empty mlist gives "", which callers read as "no products".
     */
    public static String getListProduct(Integer id, Context context) {
        String mlist = new Sklad().getFromBase(id, context).mlist;
        if (TextUtils.isEmpty(mlist)) return "";
        return "(" + mlist + ")";
    }
}
