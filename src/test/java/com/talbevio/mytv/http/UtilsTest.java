/*
 * Pins the Utils helpers for episode keys, relative day labels, next-day dates and timestamp age.
 * Values are computed from the current clock wherever the result depends on today.
 */
package com.talbevio.mytv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Formats today shifted by the given days as yyyyMMdd in Locale.US, the same form as the
     * broadcast dates Utils reads.
     */
    private static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    @Test
    public void previousKeyStepsBackAcrossSeasons() {
        // The results read as season × 1000 + episode. Stepping back from 4×7 gives 4006; episode
        // 0 wraps to the previous season's 999, giving 3999; 1×1 and any season 0 bottom out at 0.
        assertEquals(4006, Utils.previousKey(4, 7));
        assertEquals(3999, Utils.previousKey(4, 0));
        assertEquals(0, Utils.previousKey(1, 1));
        assertEquals(0, Utils.previousKey(0, 5));
        assertEquals(1001, Utils.previousKey(1, 2));
    }

    @Test
    public void relativeDayLabelNamesTodayTomorrowAndTheWeek() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("Today", Utils.relativeDayLabel(ctx, inDays(0)));
        assertTrue(Utils.relativeDayLabel(ctx, inDays(1)).startsWith("Tomorrow, "));
        // Three days ahead is labelled without a slash, unlike the full dates below.
        String weekday = Utils.relativeDayLabel(ctx, inDays(3));
        assertFalse(weekday.contains("/"));
        String past = inDays(-2);
        // Past dates fall back to dd/MM/yyyy, built here from the yyyyMMdd parts.
        assertEquals(past.substring(6) + "/" + past.substring(4, 6) + "/" + past.substring(0, 4), Utils.relativeDayLabel(ctx, past));
        // A week ahead is also too far for a relative label and gets a full date.
        assertTrue(Utils.relativeDayLabel(ctx, inDays(7)).contains("/"));
    }

    @Test
    public void nextDayDateRollsOverMonthAndYear() {
        // Covers a leap day and a year end; text that does not parse gives null.
        assertEquals("20240301", Utils.nextDayDate("20240229"));
        assertEquals("20250101", Utils.nextDayDate("20241231"));
        assertNull(Utils.nextDayDate("not a date"));
    }

    @Test
    public void isOlderThanComparesAgainstNow() {
        // Timestamps are yyyyMMddHHmmss strings, here formatted two hours before now.
        String twoHoursAgo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(System.currentTimeMillis() - 2 * 60 * Utils.ONE_MINUTE_MS);
        assertTrue(Utils.isOlderThan(twoHoursAgo, 60 * Utils.ONE_MINUTE_MS));
        assertFalse(Utils.isOlderThan(twoHoursAgo, 3 * 60 * Utils.ONE_MINUTE_MS));
        // A timestamp that does not parse never counts as older, even against a zero age.
        assertFalse(Utils.isOlderThan("garbage", 0));
    }
}
