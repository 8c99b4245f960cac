/*
 * Tests AutomationScheduler.getNextRunDate for weekly, daily and monthly automations against a
 * frozen clock. Before each test, Calendar.getInstance is replaced by a static mock that returns a
 * calendar set to a fixed Wednesday at 10:00, and after each test the mock is closed and the
 * default locale restored. The next helper builds an Automation with one chosen day and an "HH:mm"
 * time, then formats the computed run date as text, so each expectation reads as a plain date and
 * time.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;

import com.weltenix.smsshare2.automation.Automation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The next run is the first moment from now that falls on a chosen day (weekday or day of the
 * month) at the chosen time, whatever day the locale starts its week with. The clock stands at
 * Wednesday 4 March 2026, 10:00.
 */
public class AutomationSchedulerTest {
    private final Locale defaultLocale = Locale.getDefault();
    private MockedStatic<Calendar> clock;

    @Before
    public void fixTheClock() {
        // The instant is computed once in the default time zone; every mocked getInstance call
        // returns a new calendar set to it, so changes the scheduler makes to one calendar never
        // leak into the next.
        long now = new GregorianCalendar(2026, Calendar.MARCH, 4, 10, 0).getTimeInMillis();
        // CALLS_REAL_METHODS keeps every other static Calendar method real; only getInstance is
        // stubbed below.
        clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        clock.when(Calendar::getInstance).thenAnswer(i -> {
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(now);
            return c;
        });
    }

    @After
    public void restore() {
        // The static mock is tied to this thread and must be closed, otherwise later tests on the
        // thread would still see the frozen clock.
        clock.close();
        Locale.setDefault(defaultLocale);
    }

    private static String next(int repeatMode, int day, String time) {
        Automation a = new Automation();
        a.repeatMode = repeatMode;
        a.days = new int[]{day};
        // Converts "HH:mm" to minutes since midnight, which is what Automation.time holds: "09:30"
        // gives 9 * 60 + 30 = 570.
        a.time = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(AutomationScheduler.getNextRunDate(a));
    }

    @Test
    public void weeklyRunsOnTheNextChosenWeekday() {
        // The US week starts on Sunday and the German week on Monday, so running both locales
        // shows the result does not depend on the locale's first weekday.
        for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
            Locale.setDefault(locale);
            int weekly = Automation.REPEAT_MODE_WEEKLY;
            assertEquals("2026-03-04 10:30", next(weekly, Calendar.WEDNESDAY, "10:30"));
            // The same weekday at 09:30 is already past at 10:00, so the run moves a full week
            // ahead, while 10:30 above is still later today.
            assertEquals("2026-03-11 09:30", next(weekly, Calendar.WEDNESDAY, "09:30"));
            assertEquals("2026-03-06 08:00", next(weekly, Calendar.FRIDAY, "08:00"));
            assertEquals("2026-03-09 12:00", next(weekly, Calendar.MONDAY, "12:00"));
            // Sunday comes after Wednesday in the US week but before it in the German one; both
            // give the coming Sunday.
            assertEquals("2026-03-08 12:00", next(weekly, Calendar.SUNDAY, "12:00"));
        }
    }

    @Test
    public void dailyAndMonthlyRunAtTheNextChosenTime() {
        assertEquals("2026-03-04 10:30", next(Automation.REPEAT_MODE_DAILY, 1, "10:30"));
        assertEquals("2026-03-05 09:30", next(Automation.REPEAT_MODE_DAILY, 1, "09:30"));
        assertEquals("2026-03-04 10:30", next(Automation.REPEAT_MODE_MONTHLY, 4, "10:30"));
        // The 4th at 09:30 has passed by 10:00 on the 4th, so the monthly run moves to the 4th of
        // the next month; day 1 below has passed too and rolls over the same way.
        assertEquals("2026-04-04 09:30", next(Automation.REPEAT_MODE_MONTHLY, 4, "09:30"));
        assertEquals("2026-03-20 08:00", next(Automation.REPEAT_MODE_MONTHLY, 20, "08:00"));
        assertEquals("2026-04-01 08:00", next(Automation.REPEAT_MODE_MONTHLY, 1, "08:00"));
    }
}
