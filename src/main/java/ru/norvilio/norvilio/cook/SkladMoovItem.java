/*
 * Holds one pending movement line (recipient id sid, product id pid, quantity col) and stores it
 * in the sitem table, whose columns the readers take by position: _id, then sid, pid and mcol.
 * name, colsklad and unit are filled only in memory by the movement screen; the database methods
 * here neither write nor read them. Each method opens its own DatabaseHelper connection and closes
 * cursor and database before returning.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SkladMoovItem {
    private Integer sid;
    private Integer pid;
    private String name;
    private Integer col;
    private Integer colsklad;
    private String unit;

    public SkladMoovItem() {

    }

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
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

    public Integer getColsklad() {
        return colsklad;
    }

    public void setColsklad(Integer colsklad) {
        this.colsklad = colsklad;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Looks up by product id only; with no match the fields keep their earlier values and this
     * object is returned unchanged.
     */
    public SkladMoovItem getFromBase(Integer id, Context context){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from "+ "sitem" +" where "+ "pid" +"=?",new String[]{id.toString()});
        if(cursor.moveToFirst()){
            this.sid =cursor.getInt(1);
            this.pid=cursor.getInt(2);
            this.col=cursor.getInt(3);
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Walks every row and deletes it by _id, leaving the table empty; on an empty table nothing
     * happens.
     */
    public static void clearBase(Context context){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from "+ "sitem",null);
        if(cursor.moveToFirst()){
            do{
                String where="_id = "+String.valueOf(cursor.getInt(0));
                db.delete("sitem",where,null);
            }while(cursor.moveToNext());

        }
        cursor.close();
        db.close();
    }

    /**
     * Upserts keyed on pid alone: an existing row for the product is updated, sid included,
     * otherwise a new one is inserted, so saving never adds a second row for the same product
     * whatever the recipient.
     */
    public void saveToBase(Context context){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("sid", this.sid);
        cv.put("pid", this.pid);
        cv.put("mcol", this.col);
        String pids = String.valueOf(this.pid);
        String strQry = "select * from " + "sitem" + " where " + "pid" + "=?";
        Cursor cursor= db.rawQuery(strQry,new String[]{pids});
        if(cursor.moveToFirst()){
            String strSQLWhere="_id = "+String.valueOf(cursor.getInt(0));
            db.update("sitem",cv,strSQLWhere,null);
        }else{
            db.insert("sitem",null,cv);
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns the rows for one recipient; name, unit and colsklad stay null in the results.
     */
    public static ArrayList<SkladMoovItem> getListBySklad(Context context, Integer idsklad){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        SkladMoovItem skladItem;
        ArrayList<SkladMoovItem> skladItems =new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from "+ "sitem" +" where "+ "sid" +"=?",new String[]{idsklad.toString()});
        if(cursor.moveToFirst()){
            do {
                skladItem= new SkladMoovItem();
                skladItem.sid =cursor.getInt(1);
                skladItem.pid=cursor.getInt(2);
                skladItem.col=cursor.getInt(3);
                skladItems.add(skladItem);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return skladItems;
    }

    /**
     * Returns only rows with a positive quantity, across all recipients; the movement screen uses
     * the list's size to decide whether to send.
     */
    public static ArrayList<SkladMoovItem> getListForSend(Context context){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        SkladMoovItem skladItem;
        ArrayList<SkladMoovItem> skladItems =new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from "+ "sitem" +" where mcol > 0",null);
        if(cursor.moveToFirst()){
            do {
                skladItem= new SkladMoovItem();
                skladItem.sid =cursor.getInt(1);
                skladItem.pid=cursor.getInt(2);
                skladItem.col=cursor.getInt(3);
                skladItems.add(skladItem);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return skladItems;
    }
}
