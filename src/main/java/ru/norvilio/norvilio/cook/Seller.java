/*
 * Keeps suppliers in the local sellers table. getFromBase loads one by sid into this object,
 * saveToBase updates the row with that sid or inserts one, and getFromBaseList reads all rows.
 * getSumdoc totals the supplier's price lines through SellerPrice. None of these methods reads or
 * writes nds, so it lasts only as long as the object.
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
 * A supplier with sid, name and phone from the server, stored in the sellers table under sid.
 * numdoc and datedoc (the incoming document) are local. nds (VAT, kopecks) has no column and lives
 * only in this object.
 */
public class Seller {
    @SerializedName("sid")
    @Expose
    private Integer sid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Incoming document number and date, set on the device and saved with the supplier row.
     */
    private String numdoc;
    private String datedoc;
    private Integer nds;

    public Integer getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getNumdoc() {
        return numdoc;
    }

    public void setNumdoc(String numdoc) {
        this.numdoc = numdoc;
    }

    public String getDatedoc() {
        return datedoc;
    }

    public void setDatedoc(String datedoc) {
        this.datedoc = datedoc;
    }

    public Integer getNds() {
        return nds;
    }

    public void setNds(Integer nds) {
        this.nds = nds;
    }

    // Сумма документа поставщика (сумма строк selprice по sid), в копейках
    public Integer getSumdoc(Context context) {
        // Uses this object's sid, so the total reflects the selprice rows last saved, not
        // SellerPrice objects still held in memory.
        return SellerPrice.sumSellerDoc(context, sid);
    }

    // Загрузить с базы данных (по sid)
    public Seller getFromBase(Integer sid, Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // If no row matches, the object keeps its previous values and is still returned.
        cursor = db.rawQuery("select * from sellers where sid=?", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            // Columns are read by position; index 0 is _id.
            this.sid = cursor.getInt(1);
            this.name = cursor.getString(2);
            this.phone = cursor.getString(3);
            this.numdoc = cursor.getString(4);
            this.datedoc = cursor.getString(5);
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
        values.put("sid", this.sid);
        // Name and phone go to columns sname and sphone, and the reads take them back by positions
        // 2 and 3.
        values.put("sname", this.name);
        values.put("sphone", this.phone);
        values.put("numdoc", this.numdoc);
        values.put("datedoc", this.datedoc);
        // sid is the key: an existing row is updated through its _id, otherwise a row is inserted.
        cursor = db.rawQuery("select * from sellers where sid=?", new String[]{String.valueOf(this.sid)});
        if (cursor.moveToFirst()) {
            db.update("sellers", values, "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
        } else {
            db.insert("sellers", null, values);
        }
        cursor.close();
        db.close();
    }

    // Загрузить с базы данных список всех поставщиков
    public static ArrayList<Seller> getFromBaseList(Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        ArrayList<Seller> list = new ArrayList<>();
        // An empty table yields an empty list. Each Seller is built with its fields set directly,
        // leaving nds null.
        cursor = db.rawQuery("select * from sellers", null);
        if (cursor.moveToFirst()) {
            do {
                Seller seller = new Seller();
                seller.sid = cursor.getInt(1);
                seller.name = cursor.getString(2);
                seller.phone = cursor.getString(3);
                seller.numdoc = cursor.getString(4);
                seller.datedoc = cursor.getString(5);
                list.add(seller);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }
}
