/*
 * Gson-mapped record for one counted day that turns its stored dates into display text. The
 * yyyy-MM-dd strings targetDate and finishDate, together with isLunar, period and targetDelta, go
 * to SolarLunar in updateTargetTime, which caches the result in targetTime. getDelta,
 * getTargetAlreadyString and the festival case of getAlreadyDeltasString read that cache, so
 * updateTargetTime must run after loading or editing a record. getDeltaString and
 * getAlreadyDeltasString format an int array such as the one getAlreadyDeltas returns. targetType
 * and the nullable show flags decide which strings come back, if any.
 */
package com.dorsafen.days.widget.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dorsafen.days.widget.SolarLunar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CountDay {

    /**
     * Compared with 1 throughout. Only the value 1 adds a day to positive counts, switches the
     * prefix from 已有 (already) to 第 (ordinal), and changes the flag passed to
     * SolarLunar.getDateDeltas. It is unboxed in each comparison, so it must be set before any
     * display method runs.
     */
    @SerializedName("addOne")
    private Integer addOne;

    @SerializedName("colorKey")
    private String colorKey;

    /**
     * Read only for the festival type in updateTargetTime, where null counts as false.
     */
    @SerializedName("festivalHasStart")
    private Boolean festivalHasStart;

    /**
     * Optional yyyy-MM-dd end date. When period has no positive count, a finish date lets
     * getRangeDelta switch getDeltaString to the total-days form.
     */
    @SerializedName("finishDate")
    private String finishDate;

    @SerializedName("icon")
    private String icon;

    @SerializedName("iconKey")
    private String iconKey;

    @SerializedName("id")
    private Integer id;

    /**
     * Any nonzero value is passed to SolarLunar as lunar = true. It is unboxed at each call, so it
     * must not be null.
     */
    @SerializedName("isLunar")
    private Integer isLunar;

    @SerializedName("isTop")
    private Integer isTop;

    @SerializedName("label")
    private String label;

    @SerializedName("name")
    private String name;

    /**
     * The memorial cycle labels need a positive count here. A null period, or a count of zero or
     * less, lets getRangeDelta apply instead.
     */
    @SerializedName("period")
    private Period period;

    /**
     * Null counts as true here, unlike showAlready and showSolar, where null hides the text.
     */
    @SerializedName("showAge")
    private Boolean showAge;

    @SerializedName("showAlready")
    private Boolean showAlready;

    @SerializedName("showSolar")
    private Boolean showSolar;

    /**
     * Null counts as shown; only an explicit false suppresses getTargetAlreadyString.
     */
    @SerializedName("showTargetAlready")
    private Boolean showTargetAlready;

    @SerializedName("targetDate")
    private String targetDate;

    @SerializedName("targetDelta")
    private TargetDelta targetDelta;

    /**
     * Epoch milliseconds computed by updateTargetTime or set directly; while it is null, getDelta
     * returns 0.
     */
    @SerializedName("targetTime")
    private Long targetTime;

    /**
     * Recognised values are delta, festival, birth, memorial and target. updateTargetTime gives
     * every type other than delta and festival the same calculation, with the start flag fixed to
     * true.
     */
    @SerializedName("targetType")
    private String targetType;

    @SerializedName("unknownYear")
    private Boolean unknownYear;

    @SerializedName("recordKey")
    private String recordKey;

    /**
     * No-arg constructor for Gson; every field starts null.
     */
    public CountDay() {

    }

    /**
     * Sets only recordKey. Every other field, including the unboxed isLunar and addOne, stays null
     * until it is set.
     */
    public CountDay(String recordKey) {
        this.recordKey = recordKey;
    }

    // Getters and Setters for each field
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconKey() {
        return iconKey;
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }

    public String getColorKey() {
        return colorKey;
    }

    public void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getIsLunar() {
        return isLunar;
    }

    public void setIsLunar(Integer isLunar) {
        this.isLunar = isLunar;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public Integer getAddOne() {
        return addOne;
    }

    public void setAddOne(Integer addOne) {
        this.addOne = addOne;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public Boolean getShowAge() {
        return showAge;
    }

    public void setShowAge(Boolean showAge) {
        this.showAge = showAge;
    }

    public Boolean getShowAlready() {
        return showAlready;
    }

    public void setShowAlready(Boolean showAlready) {
        this.showAlready = showAlready;
    }

    public Boolean getShowTargetAlready() {
        return showTargetAlready;
    }

    public void setShowTargetAlready(Boolean showTargetAlready) {
        this.showTargetAlready = showTargetAlready;
    }

    public Boolean getShowSolar() {
        return showSolar;
    }

    public void setShowSolar(Boolean showSolar) {
        this.showSolar = showSolar;
    }

    public Boolean getFestivalHasStart() {
        return festivalHasStart;
    }

    public void setFestivalHasStart(Boolean festivalHasStart) {
        this.festivalHasStart = festivalHasStart;
    }

    public TargetDelta getTargetDelta() {
        return targetDelta;
    }

    public void setTargetDelta(TargetDelta targetDelta) {
        this.targetDelta = targetDelta;
    }

    public Boolean getUnknownYear() {
        return unknownYear;
    }

    public void setUnknownYear(Boolean unknownYear) {
        this.unknownYear = unknownYear;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(Long targetTime) {
        this.targetTime = targetTime;
    }

    /**
     * Recomputes targetTime according to targetType. Delta records pass targetDate as both date
     * arguments to SolarLunar.periodTime. All other records pass the current time, targetDate,
     * period and the optional finishDate to SolarLunar.limitedPeriodTime. targetTime is assigned
     * only after the call returns, so a parse error, a null isLunar or any exception from
     * SolarLunar leaves the old value in place and is only logged.
     */
    public void updateTargetTime() {
        SimpleDateFormat dateFormat;
        try {
            // Dates are parsed in the default locale and time zone, so each date means local
            // midnight.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if ("delta".equals(this.targetType)) {
                TargetDelta targetDelta1 = null;
                // targetDelta counts only when it has a value; otherwise a null period and
                // direction 1 go to SolarLunar.
                if (this.targetDelta != null && this.targetDelta.getValue() != null) {
                    targetDelta1 = this.targetDelta;
                }
                this.targetTime = SolarLunar.periodTime(this.isLunar != 0, dateFormat.parse(this.targetDate), dateFormat.parse(this.targetDate), targetDelta1 != null ? new Period(targetDelta1.getValue(), targetDelta1.getType()) : null, targetDelta1 != null ? targetDelta1.getDirection() : 1, 1);
            } else if ("festival".equals(this.targetType)) {
                this.targetTime = SolarLunar.limitedPeriodTime(this.isLunar != 0, new Date(), dateFormat.parse(this.targetDate), this.period, this.finishDate != null ? dateFormat.parse(this.finishDate) : null, 1, this.festivalHasStart != null && this.festivalHasStart);
            } else {
                this.targetTime = SolarLunar.limitedPeriodTime(this.isLunar != 0, new Date(), dateFormat.parse(this.targetDate), this.period, this.finishDate != null ? dateFormat.parse(this.finishDate) : null, 1, true);
            }
        } catch (Exception e) {
            Log.e("updateTargetTime", "Error: ", e);
        }
    }

    /**
     * Day count from nowDate to targetTime, taken from SolarLunar.dateDeltaDayCount.
     * getDeltaString shows a negative result as days remaining and a positive one as days elapsed.
     * With addOne equal to 1, only positive counts gain a day: 5 becomes 6, while 0 and -3 stay as
     * they are.
     */
    public int getDelta(Date nowDate) {
        if (this.targetTime == null) {
            return 0;
        }
        int delta = SolarLunar.dateDeltaDayCount(nowDate, new Date(this.targetTime));
        if (delta <= 0 || getAddOne() != 1) {
            return delta;
        }
        return delta + 1;
    }

    /**
     * Returns SolarLunar's breakdown between date and targetDate, or null when targetDate is
     * missing or anything throws. The display methods render index 0 with year or age units, 1 as
     * months and 2 as days. They use 3 as a signed total, 4 as weeks and 5 as months, and check 6
     * against 1.
     */
    public int[] getAlreadyDeltas(Date date) {
        if (this.targetDate == null) {
            return null;
        }
        try {
            return SolarLunar.getDateDeltas(this.isLunar != 0, date, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(this.targetDate), -1, getAddOne() == 1 ? 2 : 0, true);
        } catch (Exception unused) {
            return null;
        }
    }

    public String getNameString() {
        return this.name;
    }

    /**
     * Labels the target occurrence itself from the deltas between the cached targetTime and
     * targetDate. For a birth, deltas[0] of 30 gives 30岁 (30 years old), and 0 gives 出生 (birth).
     * Null comes back when the flag is false, when deltas[6] is 1, when the birth year is unknown
     * or the age is negative, or when the type is neither birth nor memorial. Any exception,
     * including one from a null targetTime, also gives null.
     */
    public String getTargetAlreadyString() {
        if (this.showTargetAlready != null && !this.showTargetAlready) {
            return null;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            int[] deltas = SolarLunar.getDateDeltas(this.isLunar != 0, new Date(this.targetTime), dateFormat.parse(this.targetDate), -1, getAddOne() == 1 ? 2 : 0, true);
            // deltas[6] equal to 1 suppresses the label for every type.
            if (deltas[6] == 1) {
                return null;
            }
            if ("birth".equals(this.targetType)) {
                if (this.unknownYear != null && this.unknownYear) {
                    return null;
                }
                if (deltas[0] > 0) {
                    return deltas[0] + "岁";
                }
                if (deltas[0] == 0) {
                    return "出生";
                }
            } else if ("memorial".equals(this.targetType)) {
                if (this.period != null && this.period.getCount() != null && this.period.getCount() > 0) {
                    // Any type other than month, week or year returns null. A known type whose
                    // count index is 0 returns an empty string, not null.
                    switch (this.period.getType()) {
                        case "month":
                            if (deltas[5] != 0) {
                                return "第" + deltas[5] + "个月";
                            }
                            break;
                        case "week":
                            if (deltas[4] != 0) {
                                return "第" + deltas[4] + "周";
                            }
                            break;
                        case "year":
                            if (deltas[0] != 0) {
                                return deltas[0] + "周年";
                            }
                            break;
                        default:
                            return null;
                    }
                    return "";
                }
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns either one element holding the whole text, or three parts: a prefix, an absolute
     * count and the unit 天 (days). A range total from getRangeDelta comes first, as 共计 (total).
     * Otherwise a negative delta gets 还有 (remaining), and a positive one gets 第 when addOne is 1,
     * else 已有. For example, delta -12 gives 还有, 12, 天, and delta 5 with addOne 1 gives 第, 5, 天.
     */
    public String[] getDeltaString(int delta, int[] deltas) {
        if (deltas == null) {
            return null;
        }
        Integer rdelta = getRangeDelta();
        if (rdelta != null) {
            return new String[]{"共计", "" + Math.abs(rdelta), "天"};
        } else if (("target".equals(this.targetType) || "delta".equals(this.targetType)) || "festival".equals(this.targetType) || deltas[3] < 0) {
            if (delta == 0) {
                return new String[]{"今天"};
            }
            return new String[]{delta < 0 ? "还有" : getAddOne() == 1 ? "第" : "已有", "" + Math.abs(delta), "天"};
        } else if ("birth".equals(this.targetType)) {
            if (delta == 0) {
                // A known year appends the age, such as 今天30岁, or gives 今天出生 when deltas[0] is 0.
                if (this.unknownYear == null || !this.unknownYear) {
                    int year = deltas[0];
                    return new String[]{String.format("今天%s", year != 0 ? year + "岁" : "出生")};
                }
                return new String[]{"今天"};
            }
            return new String[]{delta < 0 ? "还有" : getAddOne() == 1 ? "第" : "已有", "" + Math.abs(delta), "天"};
        } else if (!"memorial".equals(this.targetType)) {
            return null;
        } else {
            if (delta == 0) {
                if (this.period != null && this.period.getCount() != null && this.period.getCount() > 0) {
                    // A zero cycle index leaves plain 今天 through the empty format argument. Period
                    // types other than these three fall out of the switch to plain 今天.
                    switch (this.period.getType()) {
                        case "month":
                            return new String[]{String.format("今天%s", deltas[5] != 0 ? "第" + deltas[5] + "个月" : "")};
                        case "week":
                            return new String[]{String.format("今天%s", deltas[4] != 0 ? "第" + deltas[4] + "周" : "")};
                        case "year":
                            return new String[]{String.format("今天%s", deltas[0] != 0 ? deltas[0] + "周年" : "")};
                    }
                }
                return new String[]{"今天"};
            }
            return new String[]{delta < 0 ? "还有" : getAddOne() == 1 ? "第" : "已有", "" + Math.abs(delta), "天"};
        }
    }

    /**
     * Builds the elapsed text from years, months and days, leaving out zero parts. For a birth
     * without addOne, deltas 3, 2, 0 give 已有3岁2月. Festivals instead return SolarLunar.date2name
     * for targetTime, and only for lunar records with showSolar set to true. Target and delta
     * types, and any record whose deltas[3] is negative, get null.
     */
    public String getAlreadyDeltasString(int[] deltas) {
        if (deltas == null) {
            return null;
        }
        if ("festival".equals(this.targetType)) {
            if (this.isLunar != 0) {
                if (this.showSolar != null && this.showSolar) {
                    Date targetDate = this.targetTime != null ? new Date(this.targetTime) : null;
                    return SolarLunar.date2name(false, targetDate);
                }
                return null;
            }
            return null;
        } else if ("target".equals(this.targetType) || "delta".equals(this.targetType) || deltas[3] < 0) {
            return null;
        } else {
            if ("birth".equals(this.targetType)) {
                if (this.unknownYear != null && this.unknownYear) {
                    return null;
                }
                if (this.showAge == null || this.showAge) {
                    if (getAddOne() == 1) {
                        return String.format("第%s%s%s", deltas[0] != 0 ? deltas[0] + "岁" : "", deltas[1] != 0 ? deltas[1] + "月" : "", deltas[2] != 0 ? deltas[2] + "天" : "");
                    }
                    return String.format("已有%s%s%s", deltas[0] != 0 ? deltas[0] + "岁" : "", deltas[1] != 0 ? deltas[1] + "月" : "", deltas[2] != 0 ? deltas[2] + "天" : "");
                }
                return null;
            } else if (!"memorial".equals(this.targetType)) {
                return null;
            } else {
                // Memorial text needs showAlready to be explicitly true. If all three parts are
                // zero, only the prefix remains.
                if (this.showAlready != null && this.showAlready) {
                    return String.format("%s%s%s%s", getAddOne() == 1 ? "第" : "已有", deltas[0] != 0 ? deltas[0] + "年" : "", deltas[1] != 0 ? deltas[1] + "月" : "", deltas[2] != 0 ? deltas[2] + "天" : "");
                }
                return null;
            }
        }
    }

    /**
     * Applies only to records that have no positive period count but do have a finishDate. From
     * local midnight of the finish day onward, it returns deltas[3] between targetDate and
     * finishDate, which getDeltaString shows as an absolute total. Before then, or on a
     * ParseException, it returns null. Only ParseException is caught here.
     */
    public Integer getRangeDelta() {
        if ((this.period == null || this.period.getCount() == null || this.period.getCount() <= 0) && this.finishDate != null) {
            try {
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date td = targetFormat.parse(this.targetDate);
                Date tf = targetFormat.parse(this.finishDate);
                if (td != null && tf != null && !new Date().before(tf)) {
                    // Passes flag 1 when addOne is 1, where the other delta calls pass 2.
                    return SolarLunar.getDateDeltas(this.isLunar != 0, td, tf, 1, getAddOne() == 1 ? 1 : 0, true)[3];
                }
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
