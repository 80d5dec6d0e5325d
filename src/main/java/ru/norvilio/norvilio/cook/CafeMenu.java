/*
 * Represents one menu category and persists it in the cmenu table, keyed by its catid rather than
 * by the row _id. Gson fills category, id, position and photo from a payload. saveToBase upserts
 * the row by catid, while getFromBase and getFromBaseList read rows back by column position. Tech
 * cards are not stored with the category but fetched on demand from Techcard by categoryId.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CafeMenu {

    @Expose
    @SerializedName("cat")
    private String category;
    @Expose
    @SerializedName("idcat")
    private Integer categoryId;
    @Expose
    @SerializedName("pos")
    private Integer pos;
    @Expose
    @SerializedName("photo")
    private String photo;
    /**
     * Not exposed and never set by the database readers, so it stays null until setNumObjects is
     * called.
     */
    private Integer numObjects;
    /**
     * Not serialized; the readers set it to an empty list and getTechcards replaces it from the
     * database.
     */
    private ArrayList<Techcard> techcards = null;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Unboxes categoryId into int, so calling it before the field is set throws
     * NullPointerException.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public Integer getNumObjects() {
        return numObjects;
    }

    public void setNumObjects(int numObjects) {
        this.numObjects = numObjects;
    }

    /**
     * Queries Techcard on every call and overwrites the cached field, so a list passed to
     * setTechcards is replaced on the next call.
     */
    public ArrayList<Techcard> getTechcards(Context context) {
        return techcards = Techcard.getListFromBaseByCat(this.categoryId,context);
    }

    public void setTechcards(ArrayList<Techcard> techcards) {
        this.techcards = techcards;
    }

    /**
     * Fills this object from the first cmenu row whose catid matches and returns this; with no
     * match, the fields keep their old values. Columns 1 to 4 are read by position as catid, cat,
     * cpos and phot.
     */
    public CafeMenu getFromBase(Integer catid,Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from cmenu where catid=?",
                new String[]{catid.toString()});
        if(cursor.moveToFirst())
        {
            this.categoryId = cursor.getInt(1);
            this.category = cursor.getString(2);
            this.pos = cursor.getInt(3);
            this.photo = cursor.getString(4);
            this.techcards=new ArrayList<>();
        }
        cursor.close();;
        sqLiteDatabase.close();
        return this;
    }

    public static ArrayList<CafeMenu> getFromBaseList(Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        ArrayList<CafeMenu> list = new ArrayList<>();
        // Sorted by cpos ascending, so the list comes back in position order, for example
        // positions 1, 2, 3 regardless of insertion order.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from cmenu order by cpos asc",null);
        if(cursor.moveToFirst()) {
            do {
                CafeMenu cafeMenu = new CafeMenu();
                cafeMenu.categoryId = cursor.getInt(1);
                cafeMenu.category = cursor.getString(2);
                cafeMenu.pos = cursor.getInt(3);
                cafeMenu.photo = cursor.getString(4);
                cafeMenu.techcards = new ArrayList<>();
                list.add(cafeMenu);
            }while (cursor.moveToNext());
        }
        cursor.close();;
        sqLiteDatabase.close();
        return list;
    }

    public void saveToBase(Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("catid",this.categoryId);
        cv.put("cat",this.category);
        cv.put("cpos",this.pos);
        cv.put("phot",this.photo);
        // Upsert keyed by catid: an existing row is updated through its _id, otherwise a new row
        // is inserted, so saving the same category twice keeps one row. categoryId must be
        // non-null for toString.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from cmenu where catid=?",new String[]{this.categoryId.toString()});
        if (cursor.moveToFirst()) {
            sqLiteDatabase.update("cmenu", cv, "_id = " + String.valueOf(cursor.getInt(0)),null);
        } else {
            sqLiteDatabase.insert("cmenu",null,cv);
        }
        cursor.close();
        sqLiteDatabase.close();
    }
}
