/*
 * Carries a product id and a quantity, named for JSON by Gson, and writes the quantity into the
 * local product table. saveToBase updates the first product row with the same idprod, setting its
 * colp column, or inserts a new row holding only idprod and colp when none exists; idprod must not
 * be null.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Prodsklad {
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

    public void saveToBase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("idprod", idprod);
        contentValues.put("colp", col);

        Cursor cursor = db.rawQuery("select * from product where idprod=? ", new String[]{idprod.toString()});
        if (cursor.moveToFirst()) {

            // Only idprod and colp are in contentValues, so the row's other columns keep their
            // values.
            db.update("product", contentValues, "_id = " + String.valueOf(cursor.getInt(0)), null);

        } else {
            db.insert("product", null, contentValues);
        }
        cursor.close();
        db.close();

    }


}
