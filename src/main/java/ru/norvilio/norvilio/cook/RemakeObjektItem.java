/*
 * Keeps the output lines of remake recipes in the ritem table. getFromBaseList reads all lines of
 * one recipe, which RemakeFragment.makeRemake scales into stock increases, and saveToBase upserts
 * a single line. Each method opens and closes its own database.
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
 * One output line of a remake recipe, stored in the ritem table with columns _id, idrem, idprod,
 * col. idrem is the recipe (RemakeObjekt) it belongs to.
 */
public class RemakeObjektItem {
    @Expose
    @SerializedName("idrem")
    private Integer idrem;
    @Expose
    @SerializedName("idprod")
    private Integer idprod;
    @Expose
    @SerializedName("col")
    private Integer col;

    public Integer getIdrem() {
        return idrem;
    }

    public Integer getIdprod() {
        return idprod;
    }

    public Integer getCol() {
        return col;
    }

    // Загрузить с базы данных строки рецепта idrem
    public static ArrayList<RemakeObjektItem> getFromBaseList(Context context, Integer idrem) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<RemakeObjektItem> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // A recipe with no lines gives an empty list, so a remake with it only lowers the input
        // product's stock.
        Cursor cursor = database.rawQuery("select * from ritem where idrem=?", new String[]{idrem.toString()});
        if (cursor.moveToFirst()) {
            do {
                RemakeObjektItem item = new RemakeObjektItem();
                // Read by position after _id at index 0: 1 idrem, 2 idprod, 3 col.
                item.idrem = cursor.getInt(1);
                item.idprod = cursor.getInt(2);
                item.col = cursor.getInt(3);
                list.add(item);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    // Сохранить (обновить) в базе данных (по рецепту и продукту)
    public void saveToBase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("idrem", this.idrem);
        args.put("idprod", this.idprod);
        args.put("col", this.col);
        // The pair idrem and idprod is the key. Saving a line for a product already in the recipe
        // overwrites its col instead of adding a second line.
        Cursor cursor = database.rawQuery("select * from ritem where idrem=? and idprod=?",
                new String[]{String.valueOf(this.idrem), String.valueOf(this.idprod)});
        if (cursor.moveToFirst()) {
            database.update("ritem", args, "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
        } else {
            database.insert("ritem", null, args);
        }
        cursor.close();
        database.close();
    }
}
