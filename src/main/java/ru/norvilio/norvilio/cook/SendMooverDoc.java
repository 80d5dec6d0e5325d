package ru.norvilio.norvilio.cook;

import android.content.Context;

import java.util.ArrayList;

/**
 * The payload for sending a shipment: token, the selected recipient and its lines with a quantity.
 */
public class SendMooverDoc {
    private CodeSend code;
    private Moover moover;
    private ArrayList<MoovItem> items;

    public CodeSend getCode() {
        return code;
    }

    public void setCode(CodeSend code) {
        this.code = code;
    }

    public static SendMooverDoc getForSend(Context context) {
        SendMooverDoc send = new SendMooverDoc();
        send.code = CodeSend.getToken(context);
        Integer mid = new Numerator().getFromBase(context).getNumMooverSelect();
        send.moover = new Moover().getFromBase(mid, context);
        send.items = MoovItem.getFromBaseListForSend(context, mid);
        return send;
    }

    /**
     * After a successful send the quantities of the selected recipient are reset.
     */
    public static void clearDoc(Context context) {
        Integer mid = new Numerator().getFromBase(context).getNumMooverSelect();
        for (MoovItem item : MoovItem.getFromBaseListForSend(context, mid)) {
            item.setCol(0);
            item.saveToBase(context);
        }
    }
}
