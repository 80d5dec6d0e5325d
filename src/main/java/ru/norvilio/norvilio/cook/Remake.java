/*
 * Holds one remake row, identified by ndoc, together with its item rows as a list of
 * ProductRemake. Loading by ndoc or by date first reads the remake rows and closes that database,
 * then fetches each document's items with ProductRemake.getListFromBaseByDoc, using ndoc as the
 * item key. Saving upserts the remake row on ndoc and then each item in turn. clearBase empties
 * both tables in one database session.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Remake {

    private Integer id;
    private Integer idpers;
    private String mdate;
    private Integer idrem;
    private Integer ndoc;
    private Integer idprod;
    private Integer col;

    /**
     * Item rows of this document. getFromBase and getFromBaseByDate fill it and saveToBase
     * iterates it, so it must be set before saving.
     */
    private ArrayList<ProductRemake> outputs;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdpers() {
        return idpers;
    }

    public void setIdpers(Integer idpers) {
        this.idpers = idpers;
    }

    public String getMdate() {
        return mdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public Integer getIdrem() {
        return idrem;
    }

    public void setIdrem(Integer idrem) {
        this.idrem = idrem;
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

    public ArrayList<ProductRemake> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<ProductRemake> outputs) {
        this.outputs = outputs;
    }

    /**
     * Fills this instance from the first remake row whose ndoc equals ndocq, reading columns 0 to
     * 6 by position, and returns this. Items are loaded after the database is closed, keyed on the
     * ndoc field just read; when no row matches, that field keeps its earlier value and is used as
     * is.
     */
    public Remake getFromBase(Integer ndocq,Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from remake where ndoc=?",new String[]{ndocq.toString()});
        if (cursor.moveToFirst()){
            this.id = cursor.getInt(0);
            this.mdate = cursor.getString(1);
            this.idpers = cursor.getInt(2);
            this.idrem = cursor.getInt(3);
            this.ndoc = cursor.getInt(4);
            this.idprod = cursor.getInt(5);
            this.col = cursor.getInt(6);
        }
        cursor.close();
        database.close();
        this.outputs = ProductRemake.getListFromBaseByDoc(ndoc,context);
        return this;
    }

    /**
     * Returns remakes whose mdate compares greater than date in SQLite, with date bound as a
     * string; each one comes back with its items. Column 0 is not read, so id stays null on these
     * objects.
     */
    public static ArrayList<Remake> getFromBaseByDate(String date,Context context){
        ArrayList<Remake> list = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from remake where mdate > ?",new String[]{date});
        if (cursor.moveToFirst()){
            do {
                Remake remake = new Remake();
                remake.mdate = cursor.getString(1);
                remake.idpers = cursor.getInt(2);
                remake.idrem = cursor.getInt(3);
                remake.ndoc = cursor.getInt(4);
                remake.idprod = cursor.getInt(5);
                remake.col = cursor.getInt(6);
                list.add(remake);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        // Items are fetched only after the remake cursor and database are closed, and each call
        // opens its own database.
        for (Remake remake : list){
        remake.outputs = ProductRemake.getListFromBaseByDoc(remake.ndoc,context);
        }
        return list;
    }

    /**
     * Upserts the remake row keyed on ndoc, updating the first match by _id or inserting a new
     * row, and then saves each item. For getFromBase to find those items again, each item's idrem
     * must equal this ndoc, because items are looked up by idrem = ndoc.
     */
    public void saveToBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("mdate",this.mdate);
        args.put("idpers",this.idpers);
        args.put("idrem",this.idrem);
        args.put("ndoc",this.ndoc);
        args.put("idprod",this.idprod);
        args.put("col",this.col);
        Cursor cursor = database.rawQuery("select * from remake where ndoc=?",new String[]{this.ndoc.toString()});
        if (cursor.moveToFirst()){
            database.update("remake",args,"_id = "+String.valueOf(cursor.getInt(0)),null);
        }
        else {
            database.insert("remake",null,args);
        }
        cursor.close();
        database.close();
        for (ProductRemake productRemake : outputs){
            productRemake.saveToBase(context);
        }
    }

    /**
     * Deletes every remake row and then every remitem row, both by _id within one database
     * session, so it also does what ProductRemake.clearBase does. The first cursor is closed
     * before the second query opens.
     */
    public static void clearBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from remake",null);
        if (cursor.moveToFirst()){
            do {
                database.delete("remake","_id = "+String.valueOf(cursor.getInt(0)),null);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        Cursor cursor2 = database.rawQuery("select * from remitem",null);
        if (cursor2.moveToFirst()){
            do {
                database.delete("remitem","_id = "+String.valueOf(cursor2.getInt(0)),null);
            }
            while (cursor2.moveToNext());
        }
        cursor2.close();
        database.close();
    }
}
