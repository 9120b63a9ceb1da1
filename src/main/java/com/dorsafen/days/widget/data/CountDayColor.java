/*
 * Gson-mapped color entry: a key plus five color strings, C20, C40, C60, C80 and frame. Each is
 * kept exactly as read from JSON behind plain accessors, and nothing here parses or validates
 * them.
 */
package com.dorsafen.days.widget.data;

import com.google.gson.annotations.SerializedName;

public class CountDayColor {

    /**
     * Style keeps these entries in its countDayColors map under a string key; this field holds a
     * key of its own inside the entry.
     */
    @SerializedName("key")
    private String key;

    @SerializedName("C20")
    private String C20;

    @SerializedName("C40")
    private String C40;

    @SerializedName("C60")
    private String C60;

    @SerializedName("C80")
    private String C80;

    @SerializedName("frame")
    private String frame;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getC20() {
        return C20;
    }

    public void setC20(String C20) {
        this.C20 = C20;
    }

    public String getC40() {
        return C40;
    }

    public void setC40(String C40) {
        this.C40 = C40;
    }

    public String getC60() {
        return C60;
    }

    public void setC60(String C60) {
        this.C60 = C60;
    }

    public String getC80() {
        return C80;
    }

    public void setC80(String C80) {
        this.C80 = C80;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }
}
