/*
 * Gson-mapped pair of nullable integers, count and weekDay, with plain accessors. Boxed types keep
 * an absent JSON key as null instead of zero, and no range is checked.
 */
package com.dorsafen.days.widget.data;

import com.google.gson.annotations.SerializedName;

public class PeriodDelta {
    @SerializedName("count")
    private Integer count;

    @SerializedName("weekDay")
    private Integer weekDay;

    // Getters and setters for each field
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(Integer weekDay) {
        this.weekDay = weekDay;
    }
}
