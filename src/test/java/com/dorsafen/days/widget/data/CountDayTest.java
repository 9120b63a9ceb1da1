/*
 * Parses four countdown records, dated relative to the real today, into WidgetData and checks the
 * labels, groupings and key lookups the widgets read. Because every date is built from today, the
 * expected strings hold on any day the test runs.
 */
package com.dorsafen.days.widget.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountDayTest {
    private static final String YEARLY = ",\"period\":{\"count\":1,\"type\":\"year\"}";

    /** Today moved by the given years and days, as the app stores it. */
    private static String day(int years, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    private static String item(String key, String type, String date, int top, int addOne, String extra) {
        return "{\"recordKey\":\"" + key + "\",\"id\":1,\"isLunar\":0,\"isTop\":" + top + ",\"addOne\":" + addOne
            + ",\"targetType\":\"" + type + "\",\"targetDate\":\"" + date + "\"" + extra + "}";
    }

    private static WidgetData load() {
        // range runs from 20 to 11 days ago with addOne set; memorial and birth repeat yearly from
        // 8 and 36 years back; pin lies 5 days ahead with isTop 1.
        WidgetData data = new Gson().fromJson("{\"countDays\":["
            + item("range", "target", day(0, -20), 0, 1, ",\"finishDate\":\"" + day(0, -11) + "\"") + ","
            + item("memorial", "memorial", day(-8, 30), 0, 0, YEARLY) + ","
            + item("pin", "target", day(0, 5), 1, 0, "") + ","
            + item("birth", "birth", day(-36, 0), 0, 0, YEARLY) + "]}", WidgetData.class);
        data.updateTargetTimes();
        return data;
    }

    private static String[] text(CountDay day, Date now) {
        // The delta and the already-deltas are both taken at the same now, so one label never
        // mixes two instants.
        return day.getDeltaString(day.getDelta(now), day.getAlreadyDeltas(now));
    }

    @Test
    public void widgetCountsAndLabels() {
        WidgetData data = load();
        Date now = new Date();
        CountDay birth = data.getByRecordKey("birth");
        CountDay memorial = data.getByRecordKey("memorial");
        // birth's anniversary is today, 36 years on, so its label is a single string rather than a
        // word, a number and a unit.
        assertArrayEquals(new String[]{"今天36岁"}, text(birth, now));
        assertEquals("36岁", birth.getTargetAlreadyString());
        assertArrayEquals(new String[]{"还有", "30", "天"}, text(memorial, now));
        assertEquals("8周年", memorial.getTargetAlreadyString());
        // The range's two dates lie 9 days apart; with addOne set to 1 the total shown is 10.
        assertArrayEquals(new String[]{"共计", "10", "天"}, text(data.getByRecordKey("range"), now));
    }

    @Test
    public void groupsAndKeysTheWidgetsReadBy() {
        WidgetData data = load();
        CountDay range = data.getCountDays().get(0);
        CountDay memorial = data.getCountDays().get(1);
        CountDay pin = data.getCountDays().get(2);
        CountDay birth = data.getCountDays().get(3);
        // With both flags the records are split into groups by null entries, the pinned record
        // first and the finished range last.
        assertEquals(Arrays.asList(pin, null, birth, null, memorial, null, range), data.sortByGroup(null, true, true));
        assertEquals(Arrays.asList(birth, pin, memorial, range), data.sortByGroup(null, false, false));
        assertSame(pin, data.getByRecordKey("top"));
        // birth is the record whose anniversary falls today.
        assertSame(birth, data.getByRecordKey("near"));
        assertSame(memorial, data.getByRecordKey("memorial"));
        // An unknown key yields null rather than throwing.
        assertNull(data.getByRecordKey("none"));
    }
}
