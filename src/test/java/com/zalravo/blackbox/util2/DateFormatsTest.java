package com.zalravo.blackbox.util2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video list's row times and day headers, read from the app's strings through R. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatsTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void rowTimesUseTheAmPmStringsAndTwelveHourClock() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("PM 01:05", DateFormats.formatAmPmTime(context, at(2024, Calendar.MARCH, 4, 13, 5)));
        assertEquals("AM 00:45", DateFormats.formatAmPmTime(context, at(2024, Calendar.MARCH, 4, 0, 45)));
        assertEquals("PM 00:00", DateFormats.formatAmPmTime(context, at(2024, Calendar.MARCH, 4, 12, 0)));
    }

    @Test
    public void dayHeadersNameTheWeekday() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Monday", DateFormats.getDayOfWeekName(context, at(2024, Calendar.MARCH, 4, 9, 0)));
        assertEquals("Sunday", DateFormats.getDayOfWeekName(context, at(2024, Calendar.MARCH, 10, 9, 0)));
    }
}
