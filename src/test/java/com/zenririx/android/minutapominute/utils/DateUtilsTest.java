/*
 * Checks date helpers on fixed and relative dates. Labels and full dates are formatted from a
 * local date, and string timestamps are parsed only with an explicit offset. The today and
 * yesterday checks use the current clock, so they test calendar days rather than fixed dates.
 */
package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void labelsAreSlovakAndTimestampsNeedAnOffset() {
        // GregorianCalendar builds this in the default time zone, so the formatted fields stay
        // 9:05 on 2 March, a Monday, wherever the test runs.
        Date date = new GregorianCalendar(2026, Calendar.MARCH, 2, 9, 5).getTime();
        assertEquals("pondelok 2. marca", DateUtils.getDateLabel(date));
        assertEquals("2. 3. 2026, 09:05", DateUtils.getFormattedFullDate(date, false));

        // The +0000 offset fixes the instant: 1 March 2026 is 1772323200 s, plus one day is
        // 1772409600 s, plus 9:05 (32700 s) is 1772442300 s, in milliseconds as shown.
        assertEquals(Long.valueOf(1772442300000L), DateUtils.parseStringTimestampToDate("2026-03-02T09:05:00+0000"));
        // Without seconds or an offset the string does not match, and the parser answers null
        // rather than throwing.
        assertNull(DateUtils.parseStringTimestampToDate("2026-03-02 09:05"));
        assertNull(DateUtils.parseStringTimestampToDate(""));
    }

    @Test
    public void todayAndYesterdayFollowTheCalendarDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertTrue(DateUtils.isToday(new Date()));
        assertFalse(DateUtils.isToday(yesterday.getTime()));
        assertTrue(DateUtils.isYesterday(yesterday.getTime()));
        assertFalse(DateUtils.isYesterday(new Date()));
    }
}
