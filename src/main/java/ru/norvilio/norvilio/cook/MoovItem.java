/*
 * Represents one product line of a transfer: mid is the transfer number, stored in column sid, and
 * pid is the product, while name and col are the product name and quantity, stored as mname and
 * mcol. Lines can be read singly by product or listed per transfer. They can also be listed with
 * only positive quantities for sending or summed per transfer. Lines are upserted by transfer and
 * product and deleted by transfer. Each database method opens its own DatabaseHelper connection
 * and closes it before returning.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MoovItem {
    @SerializedName("mid")
    @Expose
    private Integer mid;
    @SerializedName("pid")
    @Expose
    private Integer pid;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Unlike the other fields, col carries no Gson annotations.
     */
    private Integer col;

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    // Загрузить с базы данных (по позиции)
    public MoovItem getFromBase(Integer sk_poz, Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // Filters only by pid, so the first row the cursor returns for that product is read
        // whatever transfer it belongs to; with no match the fields stay unchanged.
        cursor = db.rawQuery("select * from mitem where pid=?", new String[]{sk_poz.toString()});
        if (cursor.moveToFirst()) {
            this.mid = cursor.getInt(1);
            this.pid = cursor.getInt(2);
            this.name = cursor.getString(3);
            this.col = cursor.getInt(4);
        }
        cursor.close();
        db.close();
        return this;
    }

    // Удалить из базы данных первую найденную запись с данным sid
    public static void deleteFromBase(Context context, Integer sid) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // sid must be non-null, since toString is called on it; other rows of the same transfer
        // stay in the table.
        cursor = db.rawQuery("select * from mitem where sid=?", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            db.delete("mitem", "_id = " + String.valueOf(cursor.getInt(0)), null);
        }
        cursor.close();
        db.close();
    }

    // Сохранить (обновить) в базе данных (по позиции)
    public void saveToBase(Context context) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        ContentValues values;
        dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        values = new ContentValues();
        // The field mid is written to the sid column and col to mcol, the column names the queries
        // in this class filter and sum on.
        values.put("sid", this.mid);
        values.put("pid", this.pid);
        values.put("mname", this.name);
        values.put("mcol", this.col);

        // The upsert is keyed by sid and pid, so the same product in another transfer keeps its row.
        cursor = db.rawQuery("select * from mitem where sid=? and pid=?", new String[]{String.valueOf(this.mid), String.valueOf(this.pid)});
        if (cursor.moveToFirst()) {
            db.update("mitem", values, "_id = " + String.valueOf(cursor.getInt(0)), null);
        } else {
            db.insert("mitem", null, values);
        }
        cursor.close();
        db.close();
    }


    // Загрузить с базы данных список позиций перемещения по sid
    public static ArrayList<MoovItem> getFromBaseList(Context context, Integer sid) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        MoovItem item;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        ArrayList<MoovItem> list = new ArrayList<>();
        // Columns 1 to 4 map back to mid, pid, name and col; a transfer with no lines gives an
        // empty list.
        cursor = db.rawQuery("select * from mitem where sid=?", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            do {
                item = new MoovItem();
                item.setMid(cursor.getInt(1));
                item.setPid(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setCol(cursor.getInt(4));
                list.add(item);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    // Загрузить с базы данных список позиций перемещения по sid с количеством больше 0
    public static ArrayList<MoovItem> getFromBaseListForSend(Context context, Integer sid) {
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        MoovItem item;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        ArrayList<MoovItem> list = new ArrayList<>();
        // Only lines with mcol above zero are returned: for lines with quantities 3, 0 and 2, the
        // result has two items.
        cursor = db.rawQuery("select * from mitem where sid=? and mcol > 0", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            do {
                item = new MoovItem();
                item.setMid(cursor.getInt(1));
                item.setPid(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setCol(cursor.getInt(4));
                list.add(item);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }


    // Сумма перемещения (если 0 - то нет позиций)
    public static int sumMoovItem(Context context, Integer sid){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        int sum = 0;
        // An aggregate query without grouping returns one row, read through the Total alias. For
        // lines with 3, 0 and 2 the sum is 5, and a sum of 0 can also come from lines that all
        // have zero quantity.
        cursor = db.rawQuery("SELECT SUM(mcol) as Total FROM mitem where sid=?", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            sum = cursor.getInt(cursor.getColumnIndex("Total"));
        }
        cursor.close();
        db.close();
        return sum;
    }


}
