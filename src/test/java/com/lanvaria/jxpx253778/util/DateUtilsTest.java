/*
 * Checks DateUtils' parsing and formatting with default and explicit patterns, null for text that
 * fits no pattern, and getServiceDate's two sources: the backend's time while it runs, the local
 * time once it is stopped.
 */
package com.lanvaria.jxpx253778.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvaria.jxpx253778.MainLooper;

import backend.Backend;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void parseAndFormatWithDefaultPatterns() {
        // The one-argument parsers are expected to read yyyy-MM-dd and give midnight.
        Date day = DateUtils.stringToDate("2026-12-17");
        assertEquals("2026-12-17 00:00:00", DateUtils.getFormatDate(day, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(day, DateUtils.getStringDate("2026-12-17"));
        assertEquals(day, DateUtils.getStringDate("17/12/2026", "dd/MM/yyyy"));
        // getStringDateTime is expected to read yyyy-MM-dd HH:mm:ss.
        Date time = DateUtils.getStringDateTime("2026-12-17 08:30:15");
        assertEquals("2026-12-17 08:30:15", DateUtils.getFormatDate(time, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(time, DateUtils.stringToUtilDate("08:30:15 17.12.2026", "HH:mm:ss dd.MM.yyyy"));
        assertEquals(DateUtils.getFormatDate(DateUtils.getCurrentDate(), "yyyy-MM-dd"), DateUtils.getCurDate());
        // getCurDateTime is expected to have minute precision, yyyy-MM-dd HH:mm.
        assertEquals(DateUtils.getCurrDate("yyyy-MM-dd HH:mm"), DateUtils.getCurDateTime());
    }

    @Test
    public void unparsableDatesAreNull() {
        assertNull(DateUtils.stringToDate("明天"));
        assertNull(DateUtils.getStringDate("2026/12/17"));
        assertNull(DateUtils.getStringDateTime("2026-12-17"));
    }

    @Test
    public void serviceDateIsTheBackendsTimeOrTheLocalTime() throws IOException {
        // A one-slot array lets the callback lambda store its answer.
        String[] date = new String[1];
        Backend backend = Backend.start(Files.createTempDirectory("backend").toFile());
        try {
            DateUtils.getServiceDate(answer -> date[0] = answer);
            MainLooper.until(() -> date[0] != null);
        } finally {
            backend.stop();
        }
        // The backend formats its own clock as yyyy-MM-dd HH:mm, so only the shape is checked, not
        // the value.
        assertTrue(date[0], date[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        date[0] = null;
        // With the backend stopped the request fails, and the local current time is expected
        // instead.
        DateUtils.getServiceDate(answer -> date[0] = answer);
        MainLooper.until(() -> date[0] != null);
        assertEquals(DateUtils.getCurDateTime(), date[0]);
    }
}
