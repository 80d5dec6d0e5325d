package ru.norvilio.norvilio.cook;

import android.content.Context;

import java.util.ArrayList;

/**
 * The payload for sending the write-offs: token and the products with colw > 0.
 */
public class SendWrireOff {
    private CodeSend code;
    private ArrayList<WriteOff> writeoffs;

    public CodeSend getCode() {
        return code;
    }

    public void setCode(CodeSend code) {
        this.code = code;
    }

    public static SendWrireOff getForSend(Context context) {
        SendWrireOff send = new SendWrireOff();
        send.code = CodeSend.getToken(context);
        send.writeoffs = WriteOff.getListFromBase(context);
        return send;
    }
}
