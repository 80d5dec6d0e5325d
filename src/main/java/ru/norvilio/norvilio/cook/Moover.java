/*
 * Describes a person who carries transfers, with an id, name and phone. Gson maps these from the
 * mid, name and phone keys, and they are kept in the local SQLite table moover as mid, mname and
 * mphone. Records are looked up, updated or deleted by mid, and the whole table can be listed.
 * Each database method opens its own connection and closes it before returning.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Moover {
    @SerializedName("mid")
    @Expose
    private Integer mid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    // Загрузить с базы данных (по mid)
    public Moover getFromBase(Integer mid, Context context){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // mid must be non-null here. Only the first matching row is read into this object, with
        // columns 1 to 3 as mid, name and phone; with no match the fields keep their earlier
        // values.
        cursor = db.rawQuery("select * from moover where mid=?", new String[]{mid.toString()});
        if (cursor.moveToFirst()) {
            this.mid = cursor.getInt(1);
            this.name = cursor.getString(2);
            this.phone = cursor.getString(3);
        }
        cursor.close();
        db.close();
        return this;
    }

    // Удалить из базы данных (по mid)
    public void deleteFromBase(Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // Uses this object's mid, so it must be set first; only the first row with that mid is
        // removed, by its _id.
        cursor = db.rawQuery("select * from moover where mid=?", new String[]{this.mid.toString()});
        if (cursor.moveToFirst()) {
            db.delete("moover", "_id = " + String.valueOf(cursor.getInt(0)), null);
        }
        cursor.close();
        db.close();
    }

    // Сохранить (обновить) в базе данных (по mid)
    public void saveToBase(Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        ContentValues values;
        dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        values = new ContentValues();
        values.put("mid", this.mid);
        values.put("mname", this.name);
        values.put("mphone", this.phone);

        // A matching mid updates that row by _id, so saving mid 7 twice with different phones
        // leaves one row holding the second phone; otherwise a new row is inserted.
        cursor = db.rawQuery("select * from moover where mid=?", new String[]{String.valueOf(this.mid)});
        if (cursor.moveToFirst()) {
            db.update("moover", values, "_id = " + String.valueOf(cursor.getInt(0)), null);
        }
        else {
            db.insert("moover", null, values);
        }
        cursor.close();
        db.close();
    }


    // Загрузить с базы данных список всех перемещающихся
    public static ArrayList<Moover> getFromBaseList(Context context){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        Moover moover;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        ArrayList<Moover> list = new ArrayList<>();
        // Every row is returned in cursor order; an empty table gives an empty list.
        cursor = db.rawQuery("select * from moover", null);
        if (cursor.moveToFirst()) {
            do{
                moover = new Moover();
                moover.setMid(cursor.getInt(1));
                moover.setName(cursor.getString(2));
                moover.setPhone(cursor.getString(3));
                list.add(moover);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }
}
