/*
 * Checks the date, phone and logging utilities with real calendar and file system behaviour under
 * Robolectric. The message time test depends on today's date, so it picks its comparison dates
 * from the current calendar. The logger test writes into a temporary folder that JUnit deletes
 * after each test.
 */
package com.cynolio.base;

import android.app.Application;

import com.cynolio.base.util.DateUtils;
import com.cynolio.base.util.Logger;
import com.cynolio.base.util.PhoneUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Month is zero-based as in Calendar, so at(2024, 1, 29) is 29 February 2024 at 08:05; clear()
     * first zeroes the seconds and milliseconds, which lets the round trip below compare exact
     * millisecond values.
     */
    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 8, 5);
        return c.getTimeInMillis();
    }

    @Test
    public void messageTimesShowLessOfTheDateTheCloserTheyAre() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 5);
        // A time on the current day shows only hours and minutes.
        assertEquals("08:05", DateUtils.format(now.getTimeInMillis(), DateUtils.DateFormatType.LONG));
        // Another day of the same year is needed; on 1 January the test uses 31 December instead,
        // so both cases show month, day and time.
        boolean firstDay = now.get(Calendar.DAY_OF_YEAR) == 1;
        assertEquals(firstDay ? "12-31 08:05" : "01-01 08:05",
                DateUtils.format(at(year, firstDay ? 11 : 0, firstDay ? 31 : 1), DateUtils.DateFormatType.LONG));
        // A time in an earlier year also shows the year.
        assertEquals((year - 1) + "-03-04 08:05",
                DateUtils.format(at(year - 1, 2, 4), DateUtils.DateFormatType.LONG));
    }

    @Test
    public void serverTimesParseBackAndDurationsRoundToSeconds() {
        long t = at(2024, 1, 29);
        String text = DateUtils.format(t, DateUtils.TIME_FORMAT);
        assertEquals("2024-02-29 08:05:00", text);
        // Parsing the formatted text gives back the same milliseconds, because at() left no
        // seconds or milliseconds to lose.
        assertEquals(t, DateUtils.toMillis(DateUtils.TIME_FORMAT, text));
        // Text that cannot be parsed and a null text both give 0, not an exception.
        assertEquals(0, DateUtils.parse("not a time", DateUtils.TIME_FORMAT));
        assertEquals(0, DateUtils.parse(null, "yyyy:MM:dd HH:mm:ss"));
        assertEquals("2024-02-29", DateUtils.formatDay(t));
        // Milliseconds round half up to seconds: 1499 gives 1, 1500 gives 2, and -3000 gives -3.
        assertEquals(1, DateUtils.toSeconds(1499));
        assertEquals(2, DateUtils.toSeconds(1500));
        assertEquals(-3, DateUtils.toSeconds(-3000));
    }

    @Test
    public void mobileNumbersAreNormalizedToElevenDigits() {
        // The +86 or 0086 prefix, spaces and dashes are stripped, which leaves the 11 digits of
        // the mobile number.
        assertEquals("13800138000", PhoneUtil.normalize("+86 138-0013-8000"));
        assertEquals("13800138000", PhoneUtil.normalizeNumber("0086 13800138000"));
        assertTrue(PhoneUtil.isMobile("86 138 0013 8000"));
        // A landline with an area code is not a mobile number but still counts as a phone number;
        // text with no digits is neither.
        assertFalse(PhoneUtil.isMobileNumber("010-62345678"));
        assertTrue(PhoneUtil.isPhoneNumber("010-62345678"));
        assertFalse(PhoneUtil.isPhoneNumber("call me"));
    }

    @Test
    public void loggerWritesTheDayFileWithCrashTracesButNoDebugLines() throws Exception {
        File dir = tmp.newFolder("log");
        // Init writes its info line straight into the file; with the flag false the debug line
        // below is left out of the file.
        Logger.init(dir.getAbsolutePath(), false, "init info");
        Logger.d("T", "debug line");
        Logger.e("APP", "crash", new IllegalStateException("boom"));
        File[] files = dir.listFiles();
        // Every line goes into a single file for the day.
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(text.contains("I/Logger: init info"));
        assertTrue(text.contains("E/APP: crash"));
        assertTrue(text.contains("IllegalStateException: boom"));
        assertFalse(text.contains("debug line"));
    }
}
