package com.evrelia.appbaselibrary;

import com.evrelia.appbaselibrary.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void convertsBetweenDateCalendarAndThreeTen() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
        LocalDateTime time = LocalDateTime.of(2017, 3, 26, 15, 30, 12, 345000000);
        Date date = TimeUtils.convertLocalDateTimeToDate(time);
        assertEquals(time, TimeUtils.convertDateToLocalDateTime(date));
        Calendar calendar = TimeUtils.convertLocalDateTimeToCalendar(time);
        assertEquals(date, calendar.getTime());
        assertEquals(time, TimeUtils.convertCalendarToLocalDateTime(calendar));
        assertEquals(LocalDate.of(2017, 3, 26), TimeUtils.convertCalendarToLocalDate(calendar));

        Calendar midnight = TimeUtils.convertLocalDateToCalendar(LocalDate.of(2017, 3, 26));
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
        assertEquals(26, midnight.get(Calendar.DAY_OF_MONTH));
        assertEquals(LocalDate.of(2017, 3, 26), TimeUtils.convertDateToLocalDate(midnight.getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
