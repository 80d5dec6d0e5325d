package ru.norvilio.norvilio.cook;

import android.content.Context;

import java.util.ArrayList;

/**
 * The payload for sending a supplier receipt: token, the selected supplier with its document number and date, and its lines with a quantity.
 */
public class SendSellerDoc {
    private CodeSend code;
    private Seller seller;
    private ArrayList<SellerPrice> items;

    public CodeSend getCode() {
        return code;
    }

    public void setCode(CodeSend code) {
        this.code = code;
    }

    public Seller getSeller() {
        return seller;
    }

    public static SendSellerDoc getForSend(Context context) {
        SendSellerDoc send = new SendSellerDoc();
        send.code = CodeSend.getToken(context);
        Integer sid = new Numerator().getFromBase(context).getNumSellerSelect();
        send.seller = new Seller().getFromBase(sid, context);
        send.items = new ArrayList<>();
        for (SellerPrice price : SellerPrice.getFromBaseList(context, sid)) {
            if (price.getCol() > 0) {
                send.items.add(price);
            }
        }
        return send;
    }

    /**
     * After a successful send the document of the selected supplier is cleared: number, date and
     * each line's quantity, sum and expiry date.
     */
    public static void clearDoc(Context context) {
        Integer sid = new Numerator().getFromBase(context).getNumSellerSelect();
        Seller seller = new Seller().getFromBase(sid, context);
        seller.setNumdoc("");
        seller.setDatedoc("");
        seller.saveToBase(context);
        for (SellerPrice price : SellerPrice.getFromBaseList(context, sid)) {
            price.setCol(0);
            price.setSumma(0);
            price.setRdate("");
            price.saveToBase(context);
        }
    }
}
