/*
 * Gson-mapped holder for a JSON message whose keys "status" and "upd" become two strings, read and
 * written only through plain getters and setters.
 */
package ru.norvilio.norvilio.cook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Answer {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("upd")
    @Expose
    private String upd;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpd() {
        return upd;
    }

    public void setUpd(String upd) {
        this.upd = upd;
    }

}
