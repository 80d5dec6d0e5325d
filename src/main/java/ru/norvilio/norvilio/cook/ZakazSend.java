/*
 * Bundles what an order submission needs: the token from CodeSend, the flagged order lines and a
 * document number. getList fills all three in one call, so the lines are those flagged at that
 * moment.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;

import java.util.ArrayList;

public class ZakazSend {
    private CodeSend code;
    private ArrayList<ZakazList> zakaz;
    private Integer numdoc;

    public CodeSend getCode() {
        return code;
    }

    public void setCode(CodeSend code) {
        this.code = code;
    }

    public ArrayList<ZakazList> getZakaz() {
        return zakaz;
    }

    public void setZakaz(ArrayList<ZakazList> zakaz) {
        this.zakaz = zakaz;
    }

    public Integer getNumdoc() {
        return numdoc;
    }

    public void setNumdoc(Integer numdoc) {
        this.numdoc = numdoc;
    }

    public static ZakazSend getList(Context context) {
        ZakazSend zakSend = new ZakazSend();
        zakSend.code = CodeSend.getToken(context);
        zakSend.zakaz = ZakazList.getSendList(context);
        Numerator numerator = new Numerator().getFromBase(context);
        // The document number is taken from the numerator's getSmena value.
        zakSend.numdoc = numerator.getSmena();
        return zakSend;
    }
}
