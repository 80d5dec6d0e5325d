/*
 * Holds a sync response that Gson fills from the keys ver, plan, zakaz, seller, sellerprice,
 * moover, mitems, ipcash and enddate, and writes it into the local SQLite database through
 * saveToBase. Menu plans and orders store themselves through their own saveToBase. Sellers, seller
 * prices, movers and move items are upserted here: each row is looked up by its key, updated by
 * _id when found and inserted otherwise. End dates are replaced wholesale. The cash address
 * reaches the Cafe record only when it is longer than one character.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataRecive {
    @SerializedName("ver")
    @Expose
    private String ver="";

    @SerializedName("plan")
    @Expose
    private ArrayList<MenuPlan> menuPlans = null;

    @SerializedName("zakaz")
    @Expose
    private ArrayList<ZakazList> zakazLists = null;

    @SerializedName("seller")
    @Expose
    private ArrayList<Seller> sellers = null;

    @SerializedName("sellerprice")
    @Expose
    private ArrayList<SellerPrice> sellerPrices = null;

    @SerializedName("moover")
    @Expose
    private ArrayList<Moover> moovers = null;

    @SerializedName("mitems")
    @Expose
    private ArrayList<MoovItem> moovItems = null;

    @SerializedName("ipcash")
    @Expose
    private String cashIp="0";

    @SerializedName("enddate")
    @Expose
    private ArrayList<EndDate> enddate = null;

    public String getCashIp(){ return cashIp; }
    public String getVer(){ return ver; }

    /**
     * Every list is iterated without a null check, so each key must be present in the received
     * JSON.
     */
    public void saveToBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // One ContentValues is reused for all tables; clearing it before each row keeps keys from
        // the previous table out of the next write.
        ContentValues cv = new ContentValues();
        for (MenuPlan menuPlan:menuPlans) {
            menuPlan.saveToBase(context);
        }

        for(ZakazList zakazList: zakazLists){
            zakazList.saveToBase(context);
        }

        for (int i = 0, listSize = sellers.size(); i < listSize; i++) {
            Seller item = sellers.get(i);
            cv.clear();
            cv.put("sid",item.getSid());
            cv.put("sname",item.getName());
            cv.put("sphone",item.getPhone());
            // numdoc and datedoc are reset to empty on every sync, on updates as well as inserts.
            cv.put("numdoc","");
            cv.put("datedoc","");
            // Column 0 of select * is read as the row's _id, and the update then targets that row.
            Cursor c = db.rawQuery("select * from sellers where sid=?", new String[]{String.valueOf(item.getSid())});
            if(c.moveToFirst()){
                int idIndex = c.getInt(0);
                db.update("sellers",cv,"_id = "+String.valueOf(idIndex),null);
            } else {
                db.insert("sellers",null,cv);
            }
            c.close();
        }

        for (int i = 0, listSize = sellerPrices.size(); i < listSize; i++) {
            SellerPrice item = sellerPrices.get(i);
            cv.clear();
            cv.put("sid",item.getSid());
            cv.put("pid",item.getPid());
            cv.put("spname",item.getName());
            cv.put("sprice",item.getPrice());
            cv.put("spricecol",item.getPricecol());
            // scol, ssumma and rdate are reset on every sync, so locally stored counts and sums
            // for the product start over.
            cv.put("scol",0);
            cv.put("ssumma",0);
            cv.put("rdate","");
            // Rows are matched by pid alone, so a product keeps a single selprice row whatever sid
            // it arrives with.
            Cursor c = db.rawQuery("select * from selprice where pid=?", new String[]{String.valueOf(item.getPid())});
            if(c.moveToFirst()){
                int idIndex = c.getInt(0);
                db.update("selprice",cv,"_id = "+String.valueOf(idIndex),null);
            } else {
                db.insert("selprice",null,cv);
            }
            c.close();
        }

        for (int i = 0, listSize = moovers.size(); i < listSize; i++) {
            Moover item = moovers.get(i);
            cv.clear();
            cv.put("mid",item.getMid());
            cv.put("mname",item.getName());
            cv.put("mphone",item.getPhone());
            Cursor c = db.rawQuery("select * from moover where mid=?", new String[]{String.valueOf(item.getMid())});
            if(c.moveToFirst()){
                int idIndex = c.getInt(0);
                db.update("moover",cv,"_id = "+String.valueOf(idIndex),null);
            } else {
                db.insert("moover",null,cv);
            }
            c.close();
        }

        // Matched by mid and pid. The item's mid is written into the sid column, and mcol is reset to 0.
        for (int i = 0, listSize = moovItems.size(); i < listSize; i++) {
            MoovItem item = moovItems.get(i);
            cv.clear();
            cv.put("sid",item.getMid());
            cv.put("pid",item.getPid());
            cv.put("mname",item.getName());
            cv.put("mcol",0);
            Cursor c = db.rawQuery("select * from mitem where sid=? and pid=?", new String[]{String.valueOf(item.getMid()), String.valueOf(item.getPid())});
            if(c.moveToFirst()){
                int idIndex = c.getInt(0);
                db.update("mitem",cv,"_id = "+String.valueOf(idIndex),null);
            } else {
                db.insert("mitem",null,cv);
            }
            c.close();
        }

        // end dates are replaced completely: remove all old rows, then insert the received ones
        Cursor cursor = db.rawQuery("select * from enddates", null);
        if(cursor.moveToFirst()){
            do {
                db.delete("enddates","_id = ?",new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Each received end date becomes one new row of pid and col.
        for (int i = 0, listSize = enddate.size(); i < listSize; i++) {
            EndDate item = enddate.get(i);
            cv.clear();
            cv.put("pid",item.getIdprod());
            cv.put("col",item.getCol());
            db.insert("enddates",null,cv);
        }

        // The handle is closed before the Cafe record is read and saved, since those calls open
        // their own access.
        db.close();

        // Length above one skips both the default "0" and an empty value, leaving the stored
        // address unchanged.
        if(cashIp.length()>1){
            Cafe cafe = new Cafe();
            cafe = cafe.getFromBase(context);
            cafe.setCaship(cashIp);
            cafe.saveToBase(context);
        }

    }
}
