package app.scheduler;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.weltenix.smsshare2.automation.Automation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The next run is the first moment from now that falls on a chosen day (weekday or day of the
 * month) at the chosen time, whatever day the locale starts its week with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutomationSchedulerTest {
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static Automation automation(int repeatMode, int day, int time) {
        Automation a = new Automation();
        a.repeatMode = repeatMode;
        a.days = new int[]{day};
        a.time = time;
        return a;
    }

    /**
     * Walks forward a day at a time from today to the first day that matches and is not already
     * past at the run time.
     */
    private static String expected(Calendar now, int field, int day, int time) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, time / 60);
        c.set(Calendar.MINUTE, time % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while ((field != -1 && c.get(field) != day) || !c.after(now)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return format(c.getTime());
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    private static void check(int repeatMode, int field, int day, int time) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        String want = expected(now, field, day, time);
        String got = format(AutomationScheduler.getNextRunDate(automation(repeatMode, day, time)));
        assertEquals("mode " + repeatMode + " day " + day + " time " + time, want, got);
    }

    @Test
    public void weeklyRunsOnTheNextChosenWeekday() {
        int nowMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
            Locale.setDefault(locale);
            for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
                // Before and after the current minute, so today counts once as still ahead.
                check(Automation.REPEAT_MODE_WEEKLY, Calendar.DAY_OF_WEEK, day, Math.min(nowMinutes + 2, 1439));
                check(Automation.REPEAT_MODE_WEEKLY, Calendar.DAY_OF_WEEK, day, Math.max(nowMinutes - 2, 0));
            }
        }
    }

    @Test
    public void dailyAndMonthlyRunAtTheNextChosenTime() {
        int nowMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        check(Automation.REPEAT_MODE_DAILY, -1, 1, Math.min(nowMinutes + 2, 1439));
        check(Automation.REPEAT_MODE_DAILY, -1, 1, Math.max(nowMinutes - 2, 0));
        for (int day : new int[]{1, today, Math.min(today + 1, 28)}) {
            check(Automation.REPEAT_MODE_MONTHLY, Calendar.DAY_OF_MONTH, day, Math.min(nowMinutes + 2, 1439));
            check(Automation.REPEAT_MODE_MONTHLY, Calendar.DAY_OF_MONTH, day, Math.max(nowMinutes - 2, 0));
        }
    }
}
