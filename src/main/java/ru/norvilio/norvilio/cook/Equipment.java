/*
 * Describes one piece of connected equipment (type, model, interface, address, port and warehouse
 * code) and stores it in the local SQLite table equipment. The static list readers and getFromBase
 * build objects from select * rows by column position: 0 is _id, then 1 ind, 2 tip, 3 eqname, 4
 * interf, 5 addr, 6 port and 7 sklad. saveToBase writes the same fields by column name. Every
 * method opens its own DatabaseHelper and closes the cursor and the database before returning, so
 * calls share no state. Filter values are joined straight into the SQL text instead of being bound
 * as arguments.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Equipment {
    @Expose
    @SerializedName("id")
    private Integer id; //Идентификатор оборудования (в базе - поле ind)

    @Expose
    @SerializedName("tip")
    private Integer tip; //Тип оборудования

    @Expose
    @SerializedName("model")
    private String model; //Модель оборудования (в базе - поле eqname)

    @Expose
    @SerializedName("interf")
    private String interf; //Интерфейс подключения

    @Expose
    @SerializedName("address")
    private String address; // Адрес подключаемого оборудования
    @Expose
    @SerializedName("port")
    private String port; // Порт подключаемого оборудования

    @Expose
    @SerializedName("sklad")
    private Integer sklad; //Код склада (цеха)

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getInterf() {
        return interf;
    }

    public void setInterf(String interf) {
        this.interf = interf;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public Integer getSklad() {
        return sklad;
    }

    public void setSklad(Integer sklad) {
        this.sklad = sklad;
    }

    /**
     * Returns every row whose tip equals the given number, as new objects in query order. No match
     * gives an empty list. A null tip turns the condition into "tip= null", which SQL never counts
     * as true, so the list is empty.
     */
    public static ArrayList<Equipment> getFromBaseListByTip(Integer tip, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Equipment> list = new ArrayList<Equipment>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from equipment where tip= " + tip, null);
        if (c.moveToFirst()) {
            do {
                Equipment obj = new Equipment();
                // The index-to-field mapping from 1 to 7 is repeated in all four readers. Adding
                // or reordering table columns means changing every copy.
                obj.setId(c.getInt(1));
                obj.setTip(c.getInt(2));
                obj.setModel(c.getString(3));
                obj.setInterf(c.getString(4));
                obj.setAddress(c.getString(5));
                obj.setPort(c.getString(6));
                obj.setSklad(c.getInt(7));
                list.add(obj);

            } while (c.moveToNext());

        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Works like getFromBaseListByTip but filters on the interf column. It takes a number that is
     * written unquoted into the query, so interf 2 gives "where interf= 2".
     */
    public static ArrayList<Equipment> getFromBaseListByInterf(Integer interf, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Equipment> list = new ArrayList<Equipment>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from equipment where interf= " + interf, null);
        if (c.moveToFirst()) {
            do {
                Equipment obj = new Equipment();
                obj.setId(c.getInt(1));
                obj.setTip(c.getInt(2));
                obj.setModel(c.getString(3));
                obj.setInterf(c.getString(4));
                obj.setAddress(c.getString(5));
                obj.setPort(c.getString(6));
                obj.setSklad(c.getInt(7));
                list.add(obj);

            } while (c.moveToNext());

        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Fills this object from the first row matching both tip and ind and returns this. If no row
     * matches, the fields stay unchanged. A null id throws NullPointerException at toString, while
     * a null tip only makes the query match nothing.
     */
    public Equipment getFromBase(Integer tip, Integer id, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from equipment where tip = " + tip + " and ind= " + id.toString(), null);
        if (c.moveToFirst()) {
            this.setId(c.getInt(1));
            this.setTip(c.getInt(2));
            this.setModel(c.getString(3));
            this.setInterf(c.getString(4));
            this.setAddress(c.getString(5));
            this.setPort(c.getString(6));
            this.setSklad(c.getInt(7));
        }
        c.close();
        db.close();
        return this;
    }

    /**
     * Upsert keyed on ind: the first match is updated by _id, otherwise a row is inserted.
     */
    public void saveToBase(Context context) {
        // Field names differ from column names here: id is stored in ind, model in eqname and
        // address in addr.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ind", this.id);
        cv.put("tip", this.tip);
        cv.put("eqname", this.model);
        cv.put("interf", this.interf);
        cv.put("addr", this.address);
        cv.put("port", this.port);
        cv.put("sklad", this.sklad);
        // The lookup uses ind alone, so two objects with the same id but different tip end up in
        // the same row. A null id gives "ind = null", which matches nothing, so each save inserts
        // a new row.
        Cursor c = db.rawQuery("select * from equipment where ind = " + this.id, null);
        if (c.moveToFirst())
            db.update("equipment", cv, "_id=" + String.valueOf(c.getInt(0)), null);
        else
            db.insert("equipment", null, cv);
        c.close();
        db.close();
    }


    /**
     * Returns every row of equipment in query order, or an empty list when the table is empty.
     */
    public static ArrayList<Equipment> getFromBaseList(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Equipment> list = new ArrayList<Equipment>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from equipment", null);
        if (c.moveToFirst()) {
            do {
                Equipment obj = new Equipment();
                obj.setId(c.getInt(1));
                obj.setTip(c.getInt(2));
                obj.setModel(c.getString(3));
                obj.setInterf(c.getString(4));
                obj.setAddress(c.getString(5));
                obj.setPort(c.getString(6));
                obj.setSklad(c.getInt(7));
                list.add(obj);

            } while (c.moveToNext());

        }
        c.close();
        db.close();
        return list;
    }


}
