/*
 * Checks that AppHelper.nextScheduledTime picks the next 20:00:00 local time: today if it has not
 * yet passed, tomorrow otherwise. Instead of faking the clock, each test moves the default time
 * zone so that the real current time falls on a chosen local hour. The @After method restores the
 * original zone so later tests are not affected.
 */
package com.sydatro.multiply.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class NextScheduledTimeTest {
    private static final long HOUR = 3600000;
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultZone);
    }

    /** Sets the local time zone so that it is now about this hour of the day. */
    private static long nowAtLocalHour(int hour) {
        long now = System.currentTimeMillis();
        long day = 24 * HOUR;
        // Within half a day either way, as real zones are.
        long offset = ((hour * HOUR - now % day) % day + day + day / 2) % day - day / 2;
        // A SimpleTimeZone built from a raw offset has no daylight-saving rules, so the offset
        // cannot change during the test.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        return now;
    }

    private static void assertEightPm(Calendar scheduled) {
        assertEquals(20, scheduled.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, scheduled.get(Calendar.MINUTE));
        assertEquals(0, scheduled.get(Calendar.SECOND));
    }

    @Test
    public void beforeEightPmTheReminderIsTodayAtEight() {
        long now = nowAtLocalHour(10);
        Calendar scheduled = AppHelper.nextScheduledTime();
        assertEightPm(scheduled);
        long wait = scheduled.getTimeInMillis() - now;
        // Local time is 10:00 at now, so 20:00 today is at most ten hours away; the looser lower
        // bound only rules out a different day or hour.
        assertTrue(wait > 9 * HOUR && wait <= 10 * HOUR);
    }

    @Test
    public void afterEightPmTheReminderIsTomorrowAtEight() {
        long now = nowAtLocalHour(22);
        Calendar scheduled = AppHelper.nextScheduledTime();
        assertEightPm(scheduled);
        long wait = scheduled.getTimeInMillis() - now;
        // At 22:00 today's 20:00 has already passed, so the reminder must be the next day's, about
        // 22 hours ahead.
        assertTrue(wait > 21 * HOUR && wait <= 22 * HOUR);
    }
}
