/*
 * Keeps per-shift product counts in the SQLite table smenaprod and maps its rows to SmenaProduct
 * holders. Rows are read by column position: 0 is the _id, 1 the shift, 2 the product and 3 the
 * count, which is written under the name spin. The instance getFromBase fills the receiver from
 * one shift-and-product row, and the static one lists every row of a shift. addToBase adds to a
 * stored count, saveToBase overwrites it and clearBase empties the table. Each database method
 * opens its own DatabaseHelper and closes the database before it returns.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SmenaProduct {

    private Integer numSmena;
    private Integer idProduct;
    private Integer inCol;


    /**
     * Starts every field at zero; the list loader then overwrites all three from a row.
     */
    public SmenaProduct(){
        numSmena = 0;
        idProduct = 0;
        inCol = 0;

    }

    public SmenaProduct(Integer smena, Integer prod){
        numSmena = smena;
        idProduct = prod;
        inCol = 0;
    }

    public Integer getNumSmena() {
        return numSmena;
    }

    public void setNumSmena(Integer numSmena) {
        this.numSmena = numSmena;
    }

    public Integer getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(Integer idProduct) {
        this.idProduct = idProduct;
    }

    public Integer getInCol() {
        return inCol;
    }

    public void setInCol(Integer inCol) {
        this.inCol = inCol;
    }

    /**
     * Fills and returns this same object rather than a new one. With no matching row the fields
     * keep their earlier values, so a fresh instance comes back with zeros. Only the first
     * matching row is read.
     */
    public SmenaProduct getFromBase(Integer smena, Integer prod, Context con){

        DatabaseHelper mDBH = new DatabaseHelper(con);
        SmenaProduct smpr = this;
        SQLiteDatabase db = mDBH.getReadableDatabase();

        Cursor c = db.rawQuery("select * from smenaprod where smena = ? and prod = ? ", new String[]{smena.toString() , prod.toString()});
        if(c.moveToFirst()){
            smpr.setNumSmena(c.getInt(1));
            smpr.setIdProduct(c.getInt(2));
            smpr.setInCol(c.getInt(3));
        }

        c.close();
        db.close();

        return smpr;

    }

    /**
     * Adds to the count rather than replacing it: with a stored count of 3 and incol 2 the row is
     * updated to 5. When the pair has no row, a new one is inserted holding incol.
     */
    public static void addToBase(Integer smena, Integer prod, Integer incol, Context con){
        DatabaseHelper mDBH = new DatabaseHelper(con);
        SQLiteDatabase db;
        Integer cc = 0;
        ContentValues mCV;
        db=mDBH.getWritableDatabase();
        mCV = new ContentValues();

        Cursor c = db.rawQuery("select * from smenaprod where smena = ? and prod = ? ", new String[]{smena.toString() , prod.toString()});

        if(c.moveToFirst()){
            cc = c.getInt(3);
            cc = cc + incol;
            mCV.put("spin",cc);
            // Updates by the _id taken from column 0, so only the first row found for the pair
            // changes.
            db.update("smenaprod",mCV,"_id = "+c.getInt(0),null);

        }
        else {
            mCV.put("smena", smena);
            mCV.put("prod", prod);
            mCV.put("spin", incol);
            db.insert("smenaprod", null, mCV);
        }
        c.close();
        db.close();

    }

    /**
     * Returns an empty list when the shift has no rows.
     */
    public static ArrayList<SmenaProduct> getFromBase(Integer smena, Context con) {
        DatabaseHelper mDBH = new DatabaseHelper(con);
        ArrayList<SmenaProduct> smprdd = new ArrayList<SmenaProduct>();
        SQLiteDatabase db = mDBH.getReadableDatabase();

        Cursor c = db.rawQuery("select * from smenaprod where smena = ? ", new String[]{smena.toString() });
        if(c.moveToFirst()){
            do {
                SmenaProduct smprd = new SmenaProduct();
                smprd.setNumSmena(c.getInt(1));
                smprd.setIdProduct(c.getInt(2));
                smprd.setInCol(c.getInt(3));
                smprdd.add(smprd);
            }while (c.moveToNext());
        }

        c.close();
        db.close();

        return smprdd;
    }

    /**
     * Writes inCol as the new count, replacing the stored one, and inserts when the pair has no
     * row yet. numSmena and idProduct are turned into text with toString, so both must be
     * non-null.
     */
    public void saveToBase(Context con) {
        DatabaseHelper mDBH = new DatabaseHelper(con);
        SQLiteDatabase db;
        ContentValues mCV;
        db=mDBH.getWritableDatabase();
        mCV = new ContentValues();

        mCV.put("smena",numSmena);
        mCV.put("prod",idProduct);
        mCV.put("spin",inCol);

        Cursor c = db.rawQuery("select * from smenaprod where smena = " + numSmena.toString() +" and prod = "+ idProduct.toString(), null);

        if(c.moveToFirst()){
            db.update("smenaprod",mCV,"_id = "+c.getInt(0),null);
        }
        else {
            db.insert("smenaprod", null, mCV);
        }
        c.close();
        db.close();
    }

    public static void clearBase(Context con){
        DatabaseHelper mDBH = new DatabaseHelper(con);
        SQLiteDatabase db = mDBH.getWritableDatabase();
        Cursor c = db.rawQuery("select * from smenaprod", null);
        if(c.moveToFirst()){
            do{
                // Deletes one row at a time through each _id read from the cursor, which removes
                // every row of the table.
                db.delete("smenaprod", "_id = "+c.getInt(0),null);
            }while (c.moveToNext()) ;
        }


        c.close();
        db.close();
    }
}
