package ru.norvilio.norvilio.cook;

import android.content.Context;

import java.util.ArrayList;

/**
 * The payload for sending a move between stores: token, the selected store and the lines to move.
 */
public class SendSkladDoc {
    private CodeSend code;
    private Integer sklad;
    private ArrayList<SkladMoovItem> items;

    public CodeSend getCode() {
        return code;
    }

    public void setCode(CodeSend code) {
        this.code = code;
    }

    public static SendSkladDoc getForSend(Context context) {
        SendSkladDoc send = new SendSkladDoc();
        send.code = CodeSend.getToken(context);
        send.sklad = new Numerator().getFromBase(context).getNumSkladSelect();
        send.items = SkladMoovItem.getListForSend(context);
        return send;
    }
}
