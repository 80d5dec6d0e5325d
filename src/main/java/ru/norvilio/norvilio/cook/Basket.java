/*
 * Models one dish line of an order and keeps it in the local SQLite table basket through
 * DatabaseHelper; each method opens its own database and closes it before returning. The two
 * static loaders rebuild Basket objects from rows by column position, saveToBase upserts a row
 * keyed by ordid and bind, and saveBasketStatus and setOrderStatus change only the status column.
 * A cooking timer lives in the elaps column: initTicket sets it to each row's cook time,
 * timeTicket lowers it by one per call for rows with status below 2, and getTimeStatus turns it
 * into a percentage. Only fields written by saveToBase survive a round trip; guest, price, summa,
 * prasch, srasch, gtin, serial and nds come back null and ves stays false.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Basket implements Comparable<Basket>{
    private Integer guest;
    private Integer amount;         //количество
    private Integer pid;
    private Integer timeCook; //время приготовления
    private String option;
    private Integer optionId;
    private Integer portion;
    private String unit;
    private String ordid;           // номер заказа
    private Integer sklad;          // номер склада
    private Integer prasch;
    private Integer srasch;
    private String gtin;
    private String serial;
    private Integer nds;
    private String name;
    /**
     * Together with ordid forms the key that saveToBase, saveBasketStatus and BasketCook use to
     * find a row, stored in column bind.
     */
    private Integer bindex;
    /**
     * Sole sort key for compareTo, stored in column blind.
     */
    private Integer blindex;
    /**
     * Rows below 2 are picked by the cook list and the timer; setOrderStatus raises values to 2 or
     * 4.
     */
    private Integer status;

    private String waiter;
    /**
     * Stored in elaps; it starts at timeCook after initTicket and is not clamped, so it goes below
     * zero if ticking continues.
     */
    private Integer timeElapsed;    // оставшееся время приготовления
    private Boolean ves = false;
    private Integer price, summa;

    public Integer getGuest() {
        return guest;
    }

    public void setGuest(Integer guest) {
        this.guest = guest;
    }

    public Integer getBindex() {
        return bindex;
    }

    public void setBindex(Integer bindex) {
        this.bindex = bindex;
    }

    public Integer getBlindex() {
        return blindex;
    }

    public void setBlindex(Integer blindex) {
        this.blindex = blindex;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus( Integer status ) {
        this.status = status;
    }

    public String getWaiter() {
        return waiter;
    }

    public void setWaiter( String waiter ) {
        this.waiter = waiter;
    }

    public Integer getTimeElapsed() {
        return timeElapsed;
    }

    public void setTimeElapsed( Integer timeElapsed ) {
        this.timeElapsed = timeElapsed;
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

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId( Integer optionId ) {
        this.optionId = optionId;
    }

    public String getOption() {
        return option;
    }

    public void setOption( String option ) {
        this.option = option;
    }

    public Integer getPortion() {
        return portion;
    }

    public void setPortion(Integer portion) {
        this.portion = portion;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getTimeCook() {
        return timeCook;
    }

    public void setTimeCook(Integer timeCook) {
        this.timeCook = timeCook;
    }

    public String getOrdid() {
        return ordid;
    }

    public void setOrdid(String ordid) {
        this.ordid = ordid;
    }

    public Integer getSklad() {
        return sklad;
    }

    public void setSklad(Integer sklad) {
        this.sklad = sklad;
    }

    public Integer getNds() {
        return nds;
    }

    public void setNds(Integer nds) {
        this.nds = nds;
    }

    public Integer getPrasch() {
        return prasch;
    }

    public void setPrasch(Integer prasch) {
        this.prasch = prasch;
    }

    public Integer getSrasch() {
        return srasch;
    }

    public void setSrasch(Integer srasch) {
        this.srasch = srasch;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Integer getSumma() {
        return summa;
    }

    public void setSumma( Integer summa ) {
        this.summa = summa;
    }

    public Boolean getVes() {
        return ves;
    }

    public void setVes( Boolean ves ) {
        this.ves = ves;
    }

    /**
     * Remaining time as a rounded percentage of the full cook time: 3 left of 12 gives 25, a
     * freshly initialised line gives 100. The float division means timeCook 0 does not throw; 0
     * over 0 rounds to 0 and a positive value over 0 rounds to Integer.MAX_VALUE.
     */
    public Integer getTimeStatus() {
        return Math.round(timeElapsed * 100f / timeCook);
    }


    /**
     * Orders ascending by blindex alone; lines with equal blindex compare as 0 even when other
     * fields differ, and both blindex values must be set because they are unboxed.
     */
    @Override
    public int compareTo( Basket basket ) {
        if( blindex > basket.blindex ) {
            return 1;
        } else if( blindex < basket.blindex ) {
            return -1;
        } else {
            return 0;
        }
    }

//***** функция получения списка блюд заказа из локальной базы *********
    public static ArrayList<Basket> getFromBaseList( String ordid, Context context ) {
        // Rebuilds every row of the given order in the order the query returns them. Column 0 is
        // the row id and is skipped; columns 1 to 15 map onto the setters in this order, so a
        // change to the table layout must be mirrored here and in getFromBaseCookList. No matching
        // row yields an empty list.
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Basket> basketLis = new ArrayList<>();
        Cursor query = db.rawQuery( "select * from basket where ordid = ? ", new String[]{ordid} );
        if( query.moveToFirst() ) {
            do {
                Basket basket = new Basket();
                basket.setPid(query.getInt(1));
                basket.setName(query.getString(2));
                basket.setOptionId(query.getInt(3));
                basket.setOption(query.getString(4));
                basket.setPortion(query.getInt(5));
                basket.setUnit(query.getString(6));
                basket.setAmount(query.getInt(7));
                basket.setTimeCook(query.getInt(8));
                basket.setOrdid(query.getString(9));
                basket.setSklad(query.getInt(10));
                basket.setBindex(query.getInt(11));
                basket.setBlindex(query.getInt(12));
                basket.setStatus(query.getInt(13));
                basket.setWaiter(query.getString(14));
                basket.setTimeElapsed(query.getInt(15));
                basketLis.add(basket);
            } while (query.moveToNext());
        }
        query.close();
        db.close();
        return basketLis;
    }

//***** функция получения списка блюд из локальной базы *********
    public static ArrayList<Basket> getFromBaseCookList( Context context ) {
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Basket> basketLis = new ArrayList<>();
        // Same column mapping as getFromBaseList, limited to rows with status below 2 across all
        // orders and sorted by ascending ordid.
        Cursor query = db.rawQuery( "select * from basket where status < 2 order by ordid asc", null );
        if( query.moveToFirst()) {
            do {
                Basket basket = new Basket();
                basket.setPid(query.getInt(1));
                basket.setName(query.getString(2));
                basket.setOptionId(query.getInt(3));
                basket.setOption(query.getString(4));
                basket.setPortion(query.getInt(5));
                basket.setUnit(query.getString(6));
                basket.setAmount(query.getInt(7));
                basket.setTimeCook(query.getInt(8));
                basket.setOrdid(query.getString(9));
                basket.setSklad(query.getInt(10));
                basket.setBindex(query.getInt(11));
                basket.setBlindex(query.getInt(12));
                basket.setStatus(query.getInt(13));
                basket.setWaiter(query.getString(14));
                basket.setTimeElapsed(query.getInt(15));
                basketLis.add(basket);
            } while (query.moveToNext());
        }
        query.close();
        db.close();
        return basketLis;
    }

//***** функция сохранения заказа в локальную базу *********
    public void saveToBase( Context context ) {
        // Upsert keyed by ordid and bind: the first matching row gets all fields rewritten,
        // otherwise a new row is inserted, so saving the same line twice keeps one row. bindex
        // must be set because it is turned into a string for the lookup.
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put( "pid", pid );
        values.put( "pname", name );
        values.put( "opt", option );
        values.put( "optid", optionId );
        values.put( "port", portion );
        values.put( "unit", unit );
        values.put( "col", amount );
        values.put( "time", timeCook );
        values.put( "ordid", ordid );
        values.put( "sklad", sklad );
        values.put( "bind", bindex );
        values.put( "blind", blindex );
        values.put( "status", status );
        values.put( "waiter", waiter );
        values.put( "elaps", timeElapsed );

        Cursor query = db.rawQuery( "select * from basket where ordid = ? and bind = ?", new String[]{ ordid, bindex.toString() });
        if(query.moveToFirst()) {
            long id = query.getInt(0);
            db.update("basket", values, "_id = " + String.valueOf(id), null);
        } else {
            db.insert( "basket", null, values );
        }
        query.close();
        db.close();
    }

    //***** функция сохранения статуса заказа в локальную базу *********
    public void saveBasketStatus( Context context ) {
        // Writes only the status column of the first row matching ordid and bind; unlike
        // saveToBase it never inserts, so a line that was never saved is left untouched.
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

//*** установка статуса 02 для блюд заказа со статусом ниже 02 и 04 для блюд со статусом ниже 04 ***
    public static void setOrderStatus( String ordid, Context context ) {
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each row is raised one step from the value it had before this call: below 2 becomes 2, 2
        // or 3 becomes 4, 4 and above stay. Statuses 0, 1, 3 and 5 end as 2, 2, 4 and 5; a second
        // call moves the former 1 from 2 to 4.
        Cursor query = db.rawQuery( "select * from basket where ordid = ? ", new String[]{ ordid });
        if(query.moveToFirst()) {
            do {
                if( query.getInt( 13 ) < 2 ){
                    // values holds only the status key, so reusing it across rows just overwrites
                    // that single value.
                    values.put( "status", 2 );
                    db.update("basket", values, "_id = ? ", new String[] {String.valueOf( query.getInt(0) )});
                } else if( query.getInt( 13 ) < 4 ) {
                    values.put("status", 4);
                    db.update("basket", values, "_id = ? ", new String[]{String.valueOf(query.getInt(0))});
                }
            } while (query.moveToNext());
        }
        query.close();
        db.close();
    }

//***** инициализация таймера приготовления заказа *********
    public void initTicket( Context context ) {
        // Resets the timer for every line of this object's order, whatever its status, by copying
        // each row's cook time (column 8, the one loaded as timeCook) into elaps; only this
        // object's ordid is used.
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor query = db.rawQuery( "select * from basket where ordid = ?", new String[]{ ordid } );
        if( query.moveToFirst() ) {
            do {
                // Cleared on each pass so that only elaps is written for the current row.
                values.clear();
                values.put("elaps", query.getInt( 8 ));
                db.update("basket", values, "_id = ? ", new String[] {String.valueOf( query.getInt(0) )});
            } while (query.moveToNext());
        }
        query.close();
        db.close();
    }

//*** функция таймера для сервиса, учитываются все блюда со статусом ниже 02 ***
    public static void timeTicket( Context context ) {

        // Each call lowers elaps by one for every row with status below 2 in all orders, so the
        // caller's calling interval sets the time unit; rows at 2 or above keep their last value.
        // Example: elaps 5 becomes 4, and five more calls take it to -1.
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor query = db.rawQuery( "select * from basket where status < ?", new String[]{ String.valueOf( 2 )} );
        if(query.moveToFirst()) {
            do {
                values.clear();
                values.put("elaps", query.getInt( 15 ) - 1);
                db.update("basket", values, "_id = ? ", new String[] {String.valueOf( query.getInt(0) )});
            } while (query.moveToNext());
        }
        query.close();
        db.close();
    }

//***** Очистка базы блюд *********
    public static void clearBase( Context context ) {
        // Removes every basket row one by one by the _id read from the cursor; with an empty table
        // the loop body never runs.
        DatabaseHelper databaseHelper = new DatabaseHelper( context );
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor query = db.rawQuery( "select * from basket", null );
        if(query.moveToFirst()) {
            do { db.delete( "basket", "_id = ?", new String[]{String.valueOf( query.getInt( 0 ))}); }
            while (query.moveToNext());
        }
        query.close();
        db.close();
    }

}
