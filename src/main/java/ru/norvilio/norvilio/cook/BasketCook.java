/*
 * Carries only the key of an order line, ordid and bind index, plus a new status, and writes that
 * status to the local basket table. setBasketStatus needs all three fields set: it updates the
 * first row matching ordid and bind, and inserts nothing when no row matches, the same status-only
 * update that Basket.saveBasketStatus performs.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BasketCook {
    private String ordid;
    private Integer bindex;
    private Integer status;

    public String getOrdid() {
        return ordid;
    }

    public void setOrdid( String ordid ) {
        this.ordid = ordid;
    }

    public Integer getBindex() {
        return bindex;
    }

    public void setBindex(Integer bindex) {
        this.bindex = bindex;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setBasketStatus( Context context ) {
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put( "status", status );
        Cursor query = db.rawQuery( "select * from basket where ordid = ? and bind = ?", new String[]{ ordid, bindex.toString() });
        if(query.moveToFirst()) {
            long id = query.getInt(0);
            db.update("basket", values, "_id = ? ", new String[] {String.valueOf( id )});
        }
        query.close();
        db.close();
    }
}
