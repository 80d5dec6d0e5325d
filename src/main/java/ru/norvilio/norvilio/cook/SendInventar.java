/*
 * Builds the inventory payload: getForSend fills a fresh instance with the token from
 * CodeSend.getToken and the inventory lines read through the given Context; only getForSend sets
 * inventars, which has no accessor.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;

import java.util.ArrayList;

/**
 * The payload for sending the inventory: token and the counted products (invent=1).
 */
public class SendInventar {
    private CodeSend code;
    private ArrayList<Inventarisation> inventars;

    public CodeSend getCode() {
        return code;
    }

    public void setCode(CodeSend code) {
        this.code = code;
    }

    public static SendInventar getForSend(Context context) {
        SendInventar send = new SendInventar();
        send.code = CodeSend.getToken(context);
        send.inventars = Inventarisation.getListFromBase(context);
        return send;
    }
}
