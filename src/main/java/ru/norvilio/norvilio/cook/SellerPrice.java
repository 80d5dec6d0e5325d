/*
 * Keeps supplier price lines in the selprice table, from which the incoming document is built.
 * saveToBase upserts one line keyed by supplier and product, getFromBaseList reads all nine
 * columns of one supplier's lines, and sumSellerDoc adds up their ssumma values for
 * Seller.getSumdoc. Each method opens and closes its own database.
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
 * One product of a supplier's price list, stored in the selprice table with columns _id, sid, pid,
 * spname, sprice, spricecol, scol, ssumma, rdate. sid, pid, name, price (kopecks) and pricecol
 * come from the server; col, summa (kopecks) and rdate (best-before, d.M.yyyy) are entered on the
 * device for the incoming document.
 */
public class SellerPrice {
    @SerializedName("sid")
    @Expose
    private Integer sid;
    @SerializedName("pid")
    @Expose
    private Integer pid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("pricecol")
    @Expose
    private Integer pricecol;
    private Integer col;
    private Integer summa;
    private String rdate;

    public Integer getSid() {
        return sid;
    }

    public Integer getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getPricecol() {
        return pricecol;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public Integer getSumma() {
        return summa;
    }

    public void setSumma(Integer summa) {
        this.summa = summa;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    // Сохранить (обновить) в базе данных (по поставщику и продукту)
    public void saveToBase(Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        ContentValues values;
        dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        values = new ContentValues();
        values.put("sid", this.sid);
        values.put("pid", this.pid);
        // Name and prices are stored under the spname, sprice and spricecol columns.
        // getFromBaseList reads everything back by position, so the table's column order must
        // match indexes 1 to 8.
        values.put("spname", this.name);
        values.put("sprice", this.price);
        values.put("spricecol", this.pricecol);
        values.put("scol", this.col);
        values.put("ssumma", this.summa);
        values.put("rdate", this.rdate);
        // The pair sid and pid is the key: saving the same product of the same supplier again
        // updates col, summa and rdate in its existing row rather than adding a row.
        cursor = db.rawQuery("select * from selprice where sid=? and pid=?",
                new String[]{String.valueOf(this.sid), String.valueOf(this.pid)});
        if (cursor.moveToFirst()) {
            db.update("selprice", values, "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
        } else {
            db.insert("selprice", null, values);
        }
        cursor.close();
        db.close();
    }

    // Загрузить с базы данных прайс поставщика по sid
    public static ArrayList<SellerPrice> getFromBaseList(Context context, Integer sid) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        ArrayList<SellerPrice> list = new ArrayList<>();
        // A supplier with no lines gives an empty list.
        cursor = db.rawQuery("select * from selprice where sid=?", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            do {
                SellerPrice item = new SellerPrice();
                item.sid = cursor.getInt(1);
                item.pid = cursor.getInt(2);
                item.name = cursor.getString(3);
                item.price = cursor.getInt(4);
                item.pricecol = cursor.getInt(5);
                item.col = cursor.getInt(6);
                item.summa = cursor.getInt(7);
                item.rdate = cursor.getString(8);
                list.add(item);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    // Сумма документа поставщика в копейках (если 0 - то нет позиций)
    public static int sumSellerDoc(Context context, Integer sid) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        int sum = 0;
        // SUM returns a single row even when no line matches. For lines of 15000 and 2500 kopecks
        // the total is 17500, that is 175.00.
        cursor = db.rawQuery("SELECT SUM(ssumma) as Total FROM selprice where sid=?", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            // The aggregate is read by its alias Total rather than by position.
            sum = cursor.getInt(cursor.getColumnIndex("Total"));
        }
        cursor.close();
        db.close();
        return sum;
    }
}
