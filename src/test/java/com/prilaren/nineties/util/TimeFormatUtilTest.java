/*
 * Plain JUnit on whole seconds; formatDuration needs no Android runtime.
 */
package com.prilaren.nineties.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatUtilTest {

    @Test
    public void padsEachFieldToTwoDigitsAndAddsHoursOnlyFromAnHour() {
        assertEquals("00:09", TimeFormatUtil.formatDuration(9));
        assertEquals("00:10", TimeFormatUtil.formatDuration(10));
        assertEquals("01:05", TimeFormatUtil.formatDuration(65));
        assertEquals("59:59", TimeFormatUtil.formatDuration(3599));
        assertEquals("01:00:00", TimeFormatUtil.formatDuration(3600));
        // 37203 s is 10 h (36000) + 20 min (1200) + 3 s.
        assertEquals("10:20:03", TimeFormatUtil.formatDuration(37203));
    }
}
