/*
 * Holds planned menu quantities, each a product id with its count. Gson can map these from the
 * idprod and col JSON keys, and they are kept in the local SQLite table menuplan. Rows are read
 * back as a list, saved with idprod as the key, and removed all at once by clearBase.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuPlan {
    @SerializedName("idprod")
    @Expose
    private Integer idprod;
    @SerializedName("col")
    @Expose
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

    // Загрузить список с базы данных
    public static ArrayList<MenuPlan> getListFromBase(Context context){
        MenuPlan menuPlan;

        DatabaseHelper dbh = new DatabaseHelper(context);
        ArrayList<MenuPlan> menuPlanArray = new ArrayList<>();
        SQLiteDatabase db = dbh.getReadableDatabase();
        // Column 0 is skipped as _id; columns 1 and 2 are read as idprod and col, and an empty
        // table gives an empty list.
        Cursor cursor = db.rawQuery("select * from menuplan", null);
        if (cursor.moveToFirst()) {
            do {
                menuPlan = new MenuPlan();
                menuPlan.setIdprod(cursor.getInt(1));
                menuPlan.setCol(cursor.getInt(2));
                menuPlanArray.add(menuPlan);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return menuPlanArray;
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
        values.put("idprod", this.idprod);
        values.put("col", this.col);

        // idprod must be set, since toString is called on it. Saving product 5 with col 3 when a
        // row for product 5 exists updates that row's count to 3 instead of adding a second row.
        cursor = db.rawQuery("select * from menuplan where idprod = ? ", new String[]{this.idprod.toString()});
        if (cursor.moveToFirst()){
            db.update("menuplan", values, "_id = " + String.valueOf(cursor.getInt(0)), null);
        }
        else {
            db.insert("menuplan", null, values);
        }
        cursor.close();
        db.close();
    }


    // Очистить таблицу menuplan полностью
    public static void clearBase(Context context){
        SQLiteDatabase db;
        Cursor cursor;
        DatabaseHelper dbh;
        dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        // Each row is deleted by its _id while the cursor walks the table; nothing happens when
        // the table is empty.
        cursor = db.rawQuery("select * from menuplan", null);
        if (cursor.moveToFirst()){
            do {
                db.delete("menuplan", "_id = " + String.valueOf(cursor.getInt(0)), null);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

}
