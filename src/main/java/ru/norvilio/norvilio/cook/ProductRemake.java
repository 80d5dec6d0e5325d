/*
 * Holds one remitem row: the key idrem, a product idprod and a col value. Rows are listed by
 * idrem, upserted one at a time keyed on the idrem and idprod pair, and all deleted by clearBase.
 * Remake uses the listing and saving methods to load and store its outputs. Each method opens and
 * closes its own database through DatabaseHelper.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ProductRemake {

    private Integer idrem;
    private Integer idprod;
    private Integer col;

    public Integer getIdrem() {
        return idrem;
    }

    public void setIdrem(Integer idrem) {
        this.idrem = idrem;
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

    /**
     * Returns every remitem row whose idrem equals ndoc, reading columns 1 to 3 by position, or an
     * empty list when none match. Remake passes its ndoc here, so item rows are tied to a document
     * through that value in idrem.
     */
    public static ArrayList<ProductRemake> getListFromBaseByDoc(Integer ndoc, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<ProductRemake> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from remitem where idrem=?",new String[]{ndoc.toString()});
        if (cursor.moveToFirst()){
            do{
                ProductRemake productRemake = new ProductRemake();
                productRemake.idrem = cursor.getInt(1);
                productRemake.idprod = cursor.getInt(2);
                productRemake.col = cursor.getInt(3);
                list.add(productRemake);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Updates the first row with the same idrem and idprod by its _id, or inserts one when none
     * exists. Saving through here therefore keeps at most one row per product within an idrem.
     * Both ids must be non-null, since toString is called on them.
     */
    public void saveToBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("idrem",this.idrem);
        args.put("idprod",this.idprod);
        args.put("col",this.col);
        Cursor cursor = database.rawQuery("select * from remitem where idrem =? and idprod =? ",new String[]{this.idrem.toString(),this.idprod.toString()});
        if (cursor.moveToFirst()){
            database.update("remitem",args,"_id = "+String.valueOf(cursor.getInt(0)),null);
        }
        else {
            database.insert("remitem",null,args);
        }
        cursor.close();
        database.close();
    }

    /**
     * Deletes every remitem row one at a time by _id while iterating a cursor over the same table;
     * an empty table leaves moveToFirst false and deletes nothing.
     */
    public static void clearBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from remitem",null);
        if (cursor.moveToFirst()){
            do {
                database.delete("remitem","_id = ?",new String[]{String.valueOf(cursor.getInt(0))});
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
    }
}
