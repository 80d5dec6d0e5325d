package ru.norvilio.norvilio.cook;

import android.content.Context;

import java.util.ArrayList;

/**
 * The payload for sending makes: token, and the makes and remakes recorded after the last send.
 */
public class SendMake {
    private CodeSend code;
    private ArrayList<Make> makes;
    private ArrayList<Remake> remakes;

    public CodeSend getCode() {
        return code;
    }

    public void setCode(CodeSend code) {
        this.code = code;
    }

    public static SendMake getByDate(String date, Context context) {
        SendMake send = new SendMake();
        send.code = CodeSend.getToken(context);
        send.makes = Make.getFromBaseByDate(date, context);
        send.remakes = Remake.getFromBaseByDate(date, context);
        return send;
    }
}
