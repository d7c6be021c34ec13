/*
 * Checks DateUtil's minute arithmetic on "yyyy-MM-dd HH:mm:ss" text, the empty result for
 * unparseable input, and its two shortened display forms.
 */
package cn.midaria.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void addMinutesShiftsTheTimeAndGivesEmptyForBadInput() {
        assertEquals("2015-06-01 09:40:11", DateUtil.addMinutes("2015-06-01 09:10:11", 30));
        // Subtracting 20 minutes from 00:10 goes back past midnight, so the day and month roll
        // back too.
        assertEquals("2015-05-31 23:50:00", DateUtil.addMinutes("2015-06-01 00:10:00", -20));
        assertEquals("", DateUtil.addMinutes("not a date", 5));
        assertEquals("06-01 09:10", DateUtil.toShortDateTime("2015-06-01 09:10:11"));
        assertEquals("09:10", DateUtil.toShortTime("2015-06-01 09:10:11"));
    }
}
