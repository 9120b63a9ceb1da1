package com.dorsafen.days.widget;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

import com.dorsafen.days.widget.data.Period;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic for solar and lunar days. Lunar days use ChineseCalendar and solar days
 * GregorianCalendar, so one code path serves both: a month or year step is a lunar one in a lunar
 * calendar, and a day past the length of the month it lands in falls on that month's last day.
 * Every returned time is a local midnight in the default time zone.
 */
public class SolarLunar {

    /**
     * The date a widget shows, "yyyy-MM-dd", and "" for a null date. Every caller passes lunar
     * false.
     */
    public static String date2name(boolean lunar, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Whole calendar days from target to now: negative while target is ahead, 0 on the same day.
     */
    public static int dateDeltaDayCount(Date now, Date target) {
        return (int) WidgetHelper.dayDelta(now, target);
    }

    /**
     * The day direction × n × count units after date; date itself for a null period. now is not
     * read.
     */
    public static long periodTime(boolean lunar, Date now, Date date, Period period, int direction, int n) {
        int field = period == null || period.getCount() == null ? -1 : field(period.getType());
        if (field < 0) {
            return WidgetHelper.toDayBegin(date).getTime();
        }
        return plus(lunar, date, field, direction * n * period.getCount());
    }

    /**
     * The first occurrence of start, repeated every n × count units, on or after now's day. With
     * finish, the series ends there: when no occurrence from today on lies on or before finish, the
     * result is the last one on or before finish. started keeps the series from running before
     * start. Without a usable period the result is start.
     */
    public static long limitedPeriodTime(boolean lunar, Date now, Date start, Period period, Date finish, int n, boolean started) {
        int field = period == null || period.getCount() == null || period.getCount() <= 0 ? -1 : field(period.getType());
        if (field < 0 || n <= 0) {
            return WidgetHelper.toDayBegin(start).getTime();
        }
        int step = n * period.getCount();
        int k = firstIndex(lunar, start, field, step, now);
        if (finish != null) {
            k = Math.min(k, firstIndex(lunar, start, field, step, WidgetHelper.toNextDay(finish)) - 1);
        }
        return plus(lunar, start, field, (started ? Math.max(k, 0) : k) * step);
    }

    /**
     * {years, months past those, days past those, sign × (b − a) in days, whole weeks of it, whole
     * months (12 × years + months), 1 when sign × (b − a) is negative}. The first three are counted
     * from the earlier date to the later one in the calendar of the day, and carry the sign of the
     * span. Mode 1 adds one day to the total, mode 2 to the days and the total. flag changes
     * nothing.
     */
    public static int[] getDateDeltas(boolean lunar, Date a, Date b, int sign, int mode, boolean flag) {
        int span = (int) WidgetHelper.dayDelta(b, a);
        Calendar calendar = calendar(lunar, span >= 0 ? a : b);
        Date later = WidgetHelper.toDayBegin(span >= 0 ? b : a);
        int years = calendar.fieldDifference(later, Calendar.YEAR);
        int months = calendar.fieldDifference(later, Calendar.MONTH);
        int days = calendar.fieldDifference(later, Calendar.DATE);
        int total = sign * span;
        int s = total < 0 ? -1 : 1;
        int extra = mode == 1 || mode == 2 ? 1 : 0;
        return new int[]{s * years, s * months, s * days + (mode == 2 ? 1 : 0), total + extra, total / 7, s * (12 * years + months), total < 0 ? 1 : 0};
    }

    /**
     * The calendar field of a unit, or -1 for an unknown one.
     */
    private static int field(String type) {
        if ("day".equals(type)) {
            return Calendar.DATE;
        } else if ("week".equals(type)) {
            return Calendar.WEEK_OF_YEAR;
        } else if ("month".equals(type)) {
            return Calendar.MONTH;
        } else if ("year".equals(type)) {
            return Calendar.YEAR;
        }
        return -1;
    }

    private static Calendar calendar(boolean lunar, Date date) {
        Calendar calendar = lunar ? new ChineseCalendar() : new GregorianCalendar();
        calendar.setTime(WidgetHelper.toDayBegin(date));
        return calendar;
    }

    /**
     * Midnight of start plus amount units of field, added in one step.
     */
    private static long plus(boolean lunar, Date start, int field, int amount) {
        Calendar calendar = calendar(lunar, start);
        calendar.add(field, amount);
        return WidgetHelper.toDayBegin(calendar.getTime()).getTime();
    }

    /**
     * The least k whose occurrence, start plus k × step units, falls on or after day's midnight.
     */
    private static int firstIndex(boolean lunar, Date start, int field, int step, Date day) {
        Date begin = WidgetHelper.toDayBegin(day);
        int k = Math.floorDiv(calendar(lunar, start).fieldDifference(begin, field), step);
        while (plus(lunar, start, field, k * step) < begin.getTime()) {
            k++;
        }
        while (plus(lunar, start, field, (k - 1) * step) >= begin.getTime()) {
            k--;
        }
        return k;
    }
}
