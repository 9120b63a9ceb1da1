package com.dorsafen.days.widget.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped offset of a "delta" day: value units of type ("day", "week", "month" or "year")
 * after (direction 1) or before (direction -1) the stored date. All fields are boxed and stay null
 * when absent from the JSON.
 */
public class TargetDelta {
    @SerializedName("value")
    private Integer value;

    @SerializedName("type")
    private String type;

    @SerializedName("direction")
    private Integer direction;

    public Integer getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public Integer getDirection() {
        return direction;
    }
}
