/*
 * Gson-mapped holder of two nullable Long values, dateTime and randomValue, with plain accessors;
 * an absent JSON key leaves its field null rather than zero.
 */
package com.dorsafen.days.widget.data;

import com.google.gson.annotations.SerializedName;

public class Status {
    @SerializedName("dateTime")
    private Long dateTime;

    @SerializedName("randomValue")
    private Long randomValue;

    // Getters and Setters for each field
    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public Long getRandomValue() {
        return randomValue;
    }

    public void setRandomValue(Long randomValue) {
        this.randomValue = randomValue;
    }
}
