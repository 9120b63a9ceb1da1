/*
 * Checks SolarLunar against a fixed today, 2026-12-17, with dates parsed as local midnights. Each
 * case pins a worked result: the next occurrence of a repeating day, one period step, the span
 * breakdown of getDateDeltas, and date formatting.
 */
package com.dorsafen.days.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorsafen.days.widget.data.Period;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SolarLunarTest {
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final Date NOW = day("2026-12-17");

    private static Date day(String text) {
        try {
            return text == null ? null : FORMAT.parse(text);
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fixes now to NOW and n to 1, so each step is just the period's count.
     */
    private static String next(boolean lunar, String start, Period period, String finish, boolean started) {
        return FORMAT.format(new Date(SolarLunar.limitedPeriodTime(lunar, NOW, day(start), period, day(finish), 1, started)));
    }

    private static String plus(boolean lunar, String date, Period period, int direction) {
        return FORMAT.format(new Date(SolarLunar.periodTime(lunar, day(date), day(date), period, direction, 1)));
    }

    @Test
    public void repeatsTakeTheFirstOccurrenceFromTodayWithinFinish() {
        // Six whole years lie between start and today, giving 2026-03-15, which is before today,
        // so the index moves on to 7.
        assertEquals("2027-03-15", next(false, "2020-03-15", new Period(1, "year"), null, true));
        assertEquals("2026-12-17", next(false, "2020-12-17", new Period(1, "year"), null, true));
        // Ten months from start clamp to 2026-11-30, before today, so k becomes 6, and the twelve
        // months added in one step keep the 31st.
        assertEquals("2027-01-31", next(false, "2026-01-31", new Period(2, "month"), null, true));
        assertEquals("2026-12-22", next(false, "2026-12-01", new Period(1, "week"), null, true));
        assertEquals("2026-12-21", next(false, "2026-12-01", new Period(10, "day"), null, true));
        // The first occurrence on or after 2026-07-01, the day after finish, has index 6, so k is
        // capped at 5 although today's index is 11.
        assertEquals("2026-06-01", next(false, "2026-01-01", new Period(1, "month"), "2026-06-30", true));
        assertEquals("2027-01-01", next(false, "2027-01-01", null, null, true));
        // Without started, k may go negative: k = -3 gives 2027-01-01, the first yearly date on or
        // after today, while the next case clamps k to 0.
        assertEquals("2027-01-01", next(false, "2030-01-01", new Period(1, "year"), null, false));
        assertEquals("2030-01-01", next(false, "2030-01-01", new Period(1, "year"), null, true));
        // One month from January 31 overflows February and falls on its last day, the 29th in this
        // leap year.
        assertEquals("2024-02-29", plus(false, "2024-01-31", new Period(1, "month"), 1));
        assertEquals("2024-01-21", plus(false, "2024-01-31", new Period(10, "day"), -1));
        assertEquals("2024-01-31", plus(false, "2024-01-31", null, 1));
    }

    @Test
    public void lunarDaysRecurOnTheirLunarMonthAndDay() {
        assertEquals("2027-09-15", next(true, "2025-10-06", new Period(1, "year"), null, true));
        assertEquals("2026-12-20", next(true, "2026-11-20", new Period(1, "month"), null, true));
        assertEquals("2027-12-01", next(true, "1990-12-20", new Period(1, "year"), null, true));
        // One lunar year from start lands before today, which is why the repeat above moves on to
        // the following lunar year.
        assertEquals("2026-09-25", plus(true, "2025-10-06", new Period(1, "year"), 1));
    }

    @Test
    public void deltasCountYearsMonthsDaysAndModes() {
        // span is -438, so counting runs from 2025-10-05: 1 year to 2026-10-05, 2 months to
        // 2026-12-05, then 12 days; sign -1 makes the total 438, giving 62 weeks and 14 months.
        assertArrayEquals(new int[]{1, 2, 12, 438, 62, 14, 0}, SolarLunar.getDateDeltas(false, NOW, day("2025-10-05"), -1, 0, true));
        assertArrayEquals(new int[]{1, 2, 13, 439, 62, 14, 0}, SolarLunar.getDateDeltas(false, NOW, day("2025-10-05"), -1, 2, true));
        int[] ahead = SolarLunar.getDateDeltas(false, NOW, day("2027-01-01"), -1, 0, true);
        assertEquals(-15, ahead[3]);
        assertEquals(1, ahead[6]);
        assertEquals(9, SolarLunar.getDateDeltas(false, day("2026-12-01"), day("2026-12-10"), 1, 0, true)[3]);
        assertEquals(10, SolarLunar.getDateDeltas(false, day("2026-12-01"), day("2026-12-10"), 1, 1, true)[3]);
        // 2027-12-01 is the lunar anniversary found above, so the lunar count reaches 37, while
        // the Gregorian one stops at 36, short of December 20.
        assertEquals(37, SolarLunar.getDateDeltas(true, day("2027-12-01"), day("1990-12-20"), -1, 0, true)[0]);
        assertEquals(36, SolarLunar.getDateDeltas(false, day("2027-12-01"), day("1990-12-20"), -1, 0, true)[0]);
        // Twenty hours past midnight still counts as the same day, as only calendar days are
        // compared.
        assertEquals(-15, SolarLunar.dateDeltaDayCount(new Date(NOW.getTime() + 20 * 3600000L), day("2027-01-01")));
    }

    @Test
    public void date2nameShowsTheSolarDate() {
        assertEquals("2026-12-17", SolarLunar.date2name(false, NOW));
        assertEquals("", SolarLunar.date2name(false, null));
    }
}
