/*
 * Stores production records in the local SQLite table make and reads them back with their
 * ingredient lists. Each record holds a date, a staff id, a document number, a product id and a
 * quantity. The ingredients are not stored in the table; they are rebuilt from the product's
 * techcard for that quantity on every load. Saving keys rows by ndoc, and clearBase removes every
 * row.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Make {
    private String mdate;
    private Integer idpers;
    private Integer ndoc;
    private Integer idprod;
    private Integer col;
    private ArrayList<Ingredient> ingredients;

    public String getMdate() {
        return mdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public Integer getIdpers() {
        return idpers;
    }

    public void setIdpers(Integer idpers) {
        this.idpers = idpers;
    }

    public Integer getNdoc() {
        return ndoc;
    }

    public void setNdoc(Integer ndoc) {
        this.ndoc = ndoc;
    }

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

    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    // Загрузить с базы данных
    public Make getFromBase(Integer doc_num, Context context){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // Cursor columns are read by position: 0 is _id, then mdate, idpers, ndoc, idprod and col.
        cursor = db.rawQuery("select * from make where ndoc=?", new String[]{doc_num.toString()});
        // Only the first matching row is used; with no match the fields keep their previous values
        // and the object is still returned.
        if (cursor.moveToFirst()) {
            this.mdate = cursor.getString(1);
            this.idpers = cursor.getInt(2);
            this.ndoc = cursor.getInt(3);
            this.idprod = cursor.getInt(4);
            this.col = cursor.getInt(5);
        }
        cursor.close();
        db.close();
        // Runs after this connection is closed and passes the loaded idprod and col to the
        // techcard lookup, so the ingredient list is built for this record's quantity.
        this.ingredients = new Techcard().getFromBase(this.idprod, this.col, context).getIngredients();
        return this;
    }

    // Загрузить с базы данных списком по дате
    public static ArrayList<Make> getFromBaseByDate(String date, Context context){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        Make make;
        ArrayList<Make> array = new ArrayList<>();
        dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // Picks rows whose mdate compares greater than the argument under SQLite's comparison of
        // the stored values, so a row with exactly that date is left out.
        cursor = db.rawQuery("select * from make where mdate > ?", new String[]{date});
        if (cursor.moveToFirst()) {
            do {
                make = new Make();
                make.setMdate(cursor.getString(1));
                make.setIdpers(cursor.getInt(2));
                make.setNdoc(cursor.getInt(3));
                make.setIdprod(cursor.getInt(4));
                make.setCol(cursor.getInt(5));
                array.add(make);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Ingredients are filled in a second pass, after the cursor and connection are closed,
        // with one techcard lookup per record; an empty result skips the loop.
        for (Make m:array) {
            m.setIngredients(new Techcard().getFromBase(m.getIdprod(), m.getCol(), context).getIngredients());
        }
        return array;
    }


    // Сохранить / обновить в базе данных
    public void saveToBase(Context context){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        ContentValues values;
        dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        values = new ContentValues();
        values.put("mdate", this.mdate);
        values.put("idpers", this.idpers);
        values.put("ndoc", this.ndoc);
        values.put("idprod", this.idprod);
        values.put("col", this.col);

        // Requires ndoc to be set, since toString is called on it; the first row with that ndoc is
        // updated by its _id, otherwise a new row is inserted.
        cursor = db.rawQuery("select * from make where ndoc=?", new String[]{this.ndoc.toString()});
        if (cursor.moveToFirst()){
            db.update("make", values, "_id = " + String.valueOf(cursor.getInt(0)), null);
        }
        else {
            db.insert("make", null, values);
        }
        cursor.close();
        db.close();
    }


    // Очистить таблицу make полностью
    public static void clearBase(Context context){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        // Deletes rows one at a time by their _id while stepping through the cursor; an empty
        // table does nothing.
        cursor = db.rawQuery("select * from make", null);
        if (cursor.moveToFirst()){
            do {
                db.delete("make", "_id = " + String.valueOf(cursor.getInt(0)), null);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }
}
