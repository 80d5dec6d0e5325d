/*
 * Keeps pairs of a product id and a quantity in the local SQLite table enddates, one row per pid,
 * and maps them to JSON with Gson. saveToBase upserts by pid, getFromBase and getEnddates read
 * rows back, and clearBase empties the table. Each method opens its own DatabaseHelper and closes
 * the cursor and the database before returning, so the methods share no open handle and need no
 * call order. Reads take columns by position from select *: index 0 is _id, 1 is pid and 2 is col.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EndDate {

    /**
     * Stored in the pid column of enddates, not in a column named idprod.
     */
    @Expose
    @SerializedName("idprod")
    private Integer idprod;

    @Expose
    @SerializedName("col")
    private Integer col;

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

    /**
     * Fills this object from the first row whose pid equals the given text and returns this for
     * chaining. With no match, the fields keep whatever they held before the call.
     */
    public EndDate getFromBase(String pid, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from enddates where pid=?", new String[]{pid});
        if (c.moveToFirst()) {
            // Index 1 is pid and index 2 is col, so this depends on the column order of enddates.
            this.idprod = c.getInt(1);
            this.col = c.getInt(2);
        }
        c.close();
        db.close();
        return this;
    }

    /**
     * Walks a cursor over the whole table and deletes each row by its _id (index 0). On an empty
     * table the loop never runs.
     */
    public static void clearBase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from enddates", null);
        if (c.moveToFirst()) {
            do {
                db.delete("enddates", "_id = ?", new String[]{String.valueOf(c.getInt(0))});

            } while (c.moveToNext());

        }
        c.close();
        db.close();
    }

    /**
     * Builds a new object per row, in the order the query returns them. An empty table gives an
     * empty list, not null.
     */
    public static ArrayList<EndDate> getEnddates(Context context) {
        ArrayList<EndDate> list = new ArrayList<EndDate>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from enddates", null);
        if (c.moveToFirst()) {
            do {
                EndDate obj = new EndDate();
                obj.idprod = c.getInt(1);
                obj.col = c.getInt(2);
                list.add(obj);

            } while (c.moveToNext());

        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Upsert keyed on pid: the first row with this idprod is rewritten by its _id, otherwise a new
     * row is inserted. Example: saving idprod 7 with col 3 and then with col 5 leaves one row, pid
     * 7 and col 5.
     */
    public void saveToBase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("pid", this.idprod);
        cv.put("col", this.col);
        Cursor c = db.rawQuery("select * from enddates where pid = ? ", new String[]{String.valueOf(this.idprod)});
        if (c.moveToFirst())
            db.update("enddates", cv, "_id=" + String.valueOf(c.getInt(0)), null);
        else
            db.insert("enddates", null, cv);
        c.close();
        db.close();
    }

}
