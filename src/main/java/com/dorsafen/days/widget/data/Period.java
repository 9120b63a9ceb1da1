package com.dorsafen.days.widget.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped repeat period: count units of type "day", "week", "month" or "year". Both fields
 * are boxed and stay null when absent from the JSON.
 */
public class Period {
    @SerializedName("count")
    private Integer count;

    @SerializedName("type")
    private String type;

    /**
     * No-argument constructor for Gson, which fills the fields afterwards.
     */
    public Period() {

    }

    public Period(Integer count, String type) {
        this.count = count;
        this.type = type;
    }

    public Integer getCount() {
        return count;
    }

    public String getType() {
        return type;
    }
}
