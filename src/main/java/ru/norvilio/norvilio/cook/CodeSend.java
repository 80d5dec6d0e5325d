/*
 * Builds a request object from the single Cafe record in the local database, holding the cafe id,
 * body and a token. Only id_cafe, token and body carry @Expose and @SerializedName, so a Gson
 * instance that excludes unexposed fields writes just those three under idcafe, token and body.
 * getCode copies the stored token as is. getToken replaces it with an MD5 hex digest of the
 * current day stamp followed by the stored token, so that value changes with each calendar day.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodeSend {
    @SerializedName("idcafe")
    @Expose
    private String id_cafe;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("body")
    @Expose
    private String body;

    private String myIp;
    private String date;
    private String ver;

    public String getId_cafe(){ return id_cafe; }
    public void setId_cafe(String id_cafe){ this.id_cafe=id_cafe; }

    public String getToken(){ return token; }
    public void setToken(String token){ this.token=token; }

    public String getBody(){ return body; }
    public void setBody(String body){ this.body=body; }

    public String getMyIp(){ return myIp; }
    public void setMyIp(String myIp){ this.myIp = myIp; }

    public String getDate(){ return date; }
    public void setDate(String date){ this.date = date;}

    public String getVer(){ return ver; }

    public static CodeSend getCode(Context c){
        CodeSend codeSend = new CodeSend();
        Cafe cafe = new Cafe();
        cafe = cafe.getFromBase(c);

        codeSend.id_cafe = cafe.getIdcafe();
        codeSend.body = cafe.getBody();
        codeSend.token = cafe.getToken();
        // Both factories set myIp to "0" and date to the current local time.
        codeSend.myIp = "0";
        codeSend.date = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        codeSend.ver = BuildConfig.VERSION_NAME;
        return codeSend;
    }

    public static CodeSend getToken(Context c){
        CodeSend codeSend = new CodeSend();
        Cafe cafe = new Cafe();
        cafe = cafe.getFromBase(c);
        // The day stamp in yyyyMMdd form comes first, then the stored token, and both sides must
        // build the string in this same order to get the same hash.
        String s = DateUtils.getCurrentDate("yyyyMMdd") + cafe.getToken();
        MessageDigest m= null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(s.getBytes(),0,s.length());
        // Signum 1 reads the 16-byte digest as a positive number, and toString(16) drops leading
        // zeros; the loop pads back to 32 hex characters, so a digest starting with byte 0x0a gets
        // one "0" prepended.
        String hash = new BigInteger(1,m.digest()).toString(16);
        Integer hl = 32 - hash.length();
        for(int i=0;i<hl;i++){
            hash = "0"+hash;
        }
        codeSend.id_cafe = cafe.getIdcafe();
        codeSend.body = cafe.getBody();
        codeSend.token = hash;
        codeSend.myIp = "0";
        codeSend.date = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        codeSend.ver = BuildConfig.VERSION_NAME;
        return codeSend;
    }
}
