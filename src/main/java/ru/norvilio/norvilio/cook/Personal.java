/*
 * Holds one staff record that Gson maps to and from JSON through the short keys in
 * @SerializedName, and that is also stored in the local SQLite table personal. Each database
 * method opens its own DatabaseHelper connection and closes the cursor and the database before
 * returning, so the methods need no set-up or call order. Rows are read by column position: 1
 * login, 2 password, 3 post, 4 first name, 5 last name and 6 idpers, while column 0 is the _id key
 * used for updates and deletes. saveToBase and deleteFromBase find their rows by idpers, so idpers
 * must be set first.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Personal {
    @Expose
    @SerializedName("fname")
    private String firstName;
    @Expose
    @SerializedName("lname")
    private String lastName;
    @Expose
    @SerializedName("login")
    private String login;
    @Expose
    @SerializedName("pas")
    private String password;
    @Expose
    @SerializedName("post")
    private String post;
    /**
     * Key that every single-record lookup, save and delete in this class matches against the
     * idpers column.
     */
    @Expose
    @SerializedName("idpers")
    private Integer idpers;

    public Integer getIdpers() {
        return idpers;
    }

    public void setIdpers(Integer idpers) {
        this.idpers = idpers;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Fills this instance from the first row whose idpers equals idpers and returns this same
     * instance. If no row matches, the fields keep their earlier values. idpers must not be null,
     * because toString is called on it.
     */
    public Personal getFromBase(Integer idpers, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from personal where idpers=?", new String[]{idpers.toString()});
        if (cursor.moveToFirst()) {
            this.setLogin(cursor.getString(1));
            this.setPassword(cursor.getString(2));
            this.setPost(cursor.getString(3));
            this.setFirstName(cursor.getString(4));
            this.setLastName(cursor.getString(5));
            this.setIdpers(cursor.getInt(6));
        }
        cursor.close();
        db.close();
        return this;
    }
    /**
     * Upserts this record by idpers, so idpers must be non-null before the call.
     */
    public void saveToBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // заполняем поля записи
        contentValues.put("login", login);
        // The password is written under the column name passw, while the readers take it from
        // column position 2.
        contentValues.put("passw", password);
        contentValues.put("post", post);
        contentValues.put("fname", firstName);
        contentValues.put("lname", lastName);
        contentValues.put("idpers", idpers);
        // Every existing row with this idpers is overwritten with the same values, and a new row
        // is inserted only when none exists, so saving twice does not add a second row.
        Cursor cursor = db.rawQuery("select * from personal where idpers=?", new String[]{idpers.toString()});
        if (cursor.moveToFirst()) {
            do {
                db.update("personal", contentValues, "_id = " + String.valueOf(cursor.getInt(0)), null);
            } while (cursor.moveToNext());
        } else {
            db.insert("personal", null, contentValues);
        }
        cursor.close();
        db.close();
    }
    /**
     * Builds one new Personal per row of the table in cursor order; an empty table gives an empty
     * list, not null.
     */
    public static ArrayList<Personal> getFromBaseList(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Personal> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from personal", null);
        if (cursor.moveToFirst()) {
            do {
                Personal personal = new Personal();
                personal.setLogin(cursor.getString(1));
                personal.setPassword(cursor.getString(2));
                personal.setPost(cursor.getString(3));
                personal.setFirstName(cursor.getString(4));
                personal.setLastName(cursor.getString(5));
                personal.setIdpers(cursor.getInt(6));

                list.add(personal);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;

    }
    /**
     * Same mapping as getFromBaseList, but keeps only rows whose post is one of the values listed
     * in the query.
     */
    public static ArrayList<Personal> getFromBaseListOperators(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Personal> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from personal where post in (0, 2, 5, 11, 8, 17)", null);
        if (cursor.moveToFirst()) {
            do {
                Personal personal = new Personal();
                personal.setLogin(cursor.getString(1));
                personal.setPassword(cursor.getString(2));
                personal.setPost(cursor.getString(3));
                personal.setFirstName(cursor.getString(4));
                personal.setLastName(cursor.getString(5));
                personal.setIdpers(cursor.getInt(6));

                list.add(personal);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;

    }
    /**
     * Deletes at most one row, the first one found with this idpers; idpers must be non-null.
     */
    public void deleteFromBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from personal where idpers=?", new String[]{idpers.toString()});
        if (cursor.moveToFirst()) {

            // Column 6 is idpers, so records with idpers 4 or lower are never deleted: idpers 3 is
            // kept, idpers 7 is removed.
            if (cursor.getInt(6)>4)
                db.delete("personal", "_id = ?",
                        new String[]{String.valueOf(cursor.getInt(0))});
        }
        cursor.close();
        db.close();
    }

}
