/*
 * Models a product's cooking card with its ingredients and moves it between the SQLite tables
 * tcard and ingrad. The annotated fields carry their Gson JSON names; ingredients has no @Expose,
 * so a Gson set to require it leaves the list out. getFromBase fills the receiver with one card
 * and its ingredients, scaled to a requested output. The two list methods return cards with empty
 * ingredient lists and load no ingredients. saveToBase inserts or updates the tcard row keyed by
 * idprod, and the loaders read columns by position, with column 0 the row _id.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Techcard {

    @Expose
    @SerializedName("idprod")
    private Integer idprod;
    @Expose
    @SerializedName("nprod")
    private String nprod;
    @Expose
    @SerializedName("photo")
    private String photo;
    @Expose
    @SerializedName("instr")
    private String instr;
    @Expose
    @SerializedName("tcook")
    private Integer tcook;
    @Expose
    @SerializedName("outl")
    private Integer outl;
    @Expose
    @SerializedName("unit")
    private String unit;
    @Expose
    @SerializedName("lowl")
    private Integer lowl;
    @Expose
    @SerializedName("idcard")
    private Integer idcard;
    @Expose
    @SerializedName("idcat")
    private Integer idcat;
    @Expose
    @SerializedName("cook")
    private String cook;

    /**
     * Set to a new empty list only when a card row is loaded; otherwise it stays as it was,
     * possibly null.
     */
    private ArrayList<Ingredient> ingredients;

    public Integer getIdprod() {
        return idprod;
    }

    public void setIdprod(Integer idprod) {
        this.idprod = idprod;
    }

    public String getNprod() {
        return nprod;
    }

    public void setNprod(String nprod) {
        this.nprod = nprod;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getInstr() {
        return instr;
    }

    public void setInstr(String instr) {
        this.instr = instr;
    }

    public Integer getTcook() {
        return tcook;
    }

    public void setTcook(Integer tcook) {
        this.tcook = tcook;
    }

    public Integer getOutl() {
        return outl;
    }

    public void setOutl(Integer outl) {
        this.outl = outl;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getLowl() {
        return lowl;
    }

    public void setLowl(Integer lowl) {
        this.lowl = lowl;
    }

    public Integer getIdcard() {
        return idcard;
    }

    public void setIdcard(Integer idcard) {
        this.idcard = idcard;
    }

    public Integer getIdcat() {
        return idcat;
    }

    public void setIdcat(Integer idcat) {
        this.idcat = idcat;
    }

    public String getCook() {
        return cook;
    }

    public void setCook(String cook) {
        this.cook = cook;
    }

    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    /**
     * Fills and returns this object. It reads the first tcard row whose idprod matches, then every
     * ingrad row whose idcard equals the card's idcard. With no card row the fields keep their
     * earlier values and no list is created; on a fresh object idcard is null, and String.valueOf
     * passes the text null as the argument.
     */
    public Techcard getFromBase(Integer idProd, Integer _outl, Context con) {
        DatabaseHelper mDBH = new DatabaseHelper(con);
        Techcard techcard = this;
        SQLiteDatabase db = mDBH.getReadableDatabase();
        Cursor c = db.rawQuery("select * from tcard where idprod=?", new String[]{idProd.toString()});
        if (c.moveToFirst()) {
            techcard.setIdprod(c.getInt(1));
            techcard.setNprod(c.getString(2));
            techcard.setPhoto(c.getString(3));
            techcard.setInstr(c.getString(4));
            techcard.setTcook(c.getInt(5));
            techcard.setOutl(c.getInt(6));
            techcard.setUnit(c.getString(7));
            techcard.setLowl(c.getInt(8));
            techcard.setIdcard(c.getInt(9));
            techcard.setIdcat(c.getInt(10));
            techcard.setCook(c.getString(11));
            techcard.setIngredients(new ArrayList<Ingredient>());

        }
        c.close();
        // This query uses the idcard just read, so it has to run after the card is loaded.
        c = db.rawQuery("select * from ingrad where idcard =? ",new String[]{String.valueOf(techcard.idcard)} );
        if (c.moveToFirst()){
            do {
                Ingredient ingredient = new Ingredient();
                ingredient.setIdcard(c.getInt(1));
                ingredient.setIdprod(c.getInt(2));
                ingredient.setCol(c.getInt(3));
                ingredient.setNet(c.getInt(4));
                techcard.ingredients.add(ingredient);
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        // scale ingredient amounts to the requested output
        if(_outl != null && _outl > 0 && techcard.outl != null && techcard.outl > 0 && techcard.ingredients != null){
            float  koeff = Float.valueOf(techcard.outl);
            float  koeff1 = Float.valueOf(_outl);
            for(Ingredient ing :techcard.getIngredients()){

                // Each amount is multiplied by the requested output over the stored output in
                // float and then rounded. With a stored output of 500 and a request of 250, col
                // 120 becomes 60, and net 95 gives 47.5, which rounds to 48.
                ing.setCol(Math.round((ing.getCol()* koeff1)/koeff));
                ing.setNet(Math.round((ing.getNet()* koeff1)/koeff));
            }
            // Records the requested output so the card matches its scaled amounts; the table still
            // holds the stored output.
            techcard.setOutl(_outl);
        }
        return techcard;
    }

    /**
     * Returns every card with an empty ingredient list; no ingrad rows are read, and an empty
     * table gives an empty list.
     */
    public static ArrayList<Techcard> getFromBaseList(Context con) {
        DatabaseHelper mDBH = new DatabaseHelper(con);
        ArrayList<Techcard> techcardArrayList;
        techcardArrayList = new ArrayList<Techcard>();

        SQLiteDatabase db = mDBH.getReadableDatabase();
        Cursor c = db.rawQuery("select * from tcard", null);
        if (c.moveToFirst()) {
            do {
                Techcard techcard = new Techcard();
                techcard.setIdprod(c.getInt(1));
                techcard.setNprod(c.getString(2));
                techcard.setPhoto(c.getString(3));
                techcard.setInstr(c.getString(4));
                techcard.setTcook(c.getInt(5));
                techcard.setOutl(c.getInt(6));
                techcard.setUnit(c.getString(7));
                techcard.setLowl(c.getInt(8));
                techcard.setIdcard(c.getInt(9));
                techcard.setIdcat(c.getInt(10));
                techcard.setCook(c.getString(11));
                techcard.setIngredients(new ArrayList<Ingredient>());
                techcardArrayList.add(techcard);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return techcardArrayList;
    }

    /**
     * Maps rows the same way as getFromBaseList, limited to cards whose idcat equals idCat.
     */
    public static ArrayList<Techcard> getListFromBaseByCat(Integer idCat, Context con) {
        DatabaseHelper mDBH = new DatabaseHelper(con);
        ArrayList<Techcard> techcardArrayList;
        techcardArrayList = new ArrayList<Techcard>();

        SQLiteDatabase db = mDBH.getReadableDatabase();
        Cursor c = db.rawQuery("select * from tcard where idcat=?", new String[]{idCat.toString()});
        if (c.moveToFirst()) {
            do {
                Techcard techcard = new Techcard();
                techcard.setIdprod(c.getInt(1));
                techcard.setNprod(c.getString(2));
                techcard.setPhoto(c.getString(3));
                techcard.setInstr(c.getString(4));
                techcard.setTcook(c.getInt(5));
                techcard.setOutl(c.getInt(6));
                techcard.setUnit(c.getString(7));
                techcard.setLowl(c.getInt(8));
                techcard.setIdcard(c.getInt(9));
                techcard.setIdcat(c.getInt(10));
                techcard.setCook(c.getString(11));
                techcard.setIngredients(new ArrayList<Ingredient>());
                techcardArrayList.add(techcard);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return techcardArrayList;
    }

    /**
     * Inserts a card or updates the first tcard row with the same idprod, so idprod must be
     * non-null for toString. The photo and cook fields are written under the column names phot and
     * cooking.
     */
    public void saveToBase(Context con) {
        DatabaseHelper mDBH = new DatabaseHelper(con);
        SQLiteDatabase db;
        ContentValues mCV;
        db = mDBH.getWritableDatabase();
        mCV = new ContentValues();
        mCV.put("idprod", idprod);
        mCV.put("nprod", nprod);
        mCV.put("phot", photo);
        mCV.put("instr", instr);
        mCV.put("tcook", tcook);
        mCV.put("outl", outl);
        mCV.put("unit", unit);
        mCV.put("lowl", lowl);
        mCV.put("idcard", idcard);
        mCV.put("idcat", idcat);
        mCV.put("cooking", cook);


        Cursor c = db.rawQuery("select * from tcard where idprod=?", new String[]{idprod.toString()});
        if (c.moveToFirst()) {
            db.update("tcard", mCV, "_id = " + c.getInt(0), null);
        } else {
            db.insert("tcard", null, mCV);
        }
        c.close();
        db.close();
    }


}
