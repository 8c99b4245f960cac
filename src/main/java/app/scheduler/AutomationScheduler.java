/*
 * Schedules automation exports as unique one-time WorkManager jobs named by the automation's id.
 * Each job runs ExportingWorker with the automation's dbId as input. schedule and
 * scheduleWithOffset compute the delay to the next run from the automation's time and repeatMode.
 * scheduleImmediately enqueues with no delay and lifts the battery, charging, idle and Wi-Fi
 * conditions. Since each enqueue replaces any job with the same name, scheduled and immediate runs
 * share one slot per automation, which cancelAll and isRunning address by the same id.
 */
package app.scheduler;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core.BaseActivity;
import app.ids.ColorRes;
import app.ids.DrawableRes;
import app.ids.IdGroupThree;

import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.schedule.ExportingWorker;
import com.weltenix.smsshare2.util.PermissionHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AutomationScheduler {
    private static String tag = "automation";

    public static void cancelAll(Context context, List<Automation> automations) {
        for (Automation a : automations) {
            WorkManager.getInstance(context).cancelUniqueWork(a.id);
        }
    }

    /**
     * Returns today's day of month if it is listed and the shifted time of day is still before
     * a.time, else the smallest listed day later this month, else -1. With days {5, 20}, the 12th
     * gives 20, the 20th before the run time gives 20, and the 25th gives -1.
     */
    private static int nextDayOfMonth(Automation a, int offsetDays, int offsetMinutes) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, offsetDays);
        now.add(Calendar.MINUTE, offsetMinutes);

        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        int daysAfter = Integer.MAX_VALUE;
        for (int day : a.days) {
            if (day == currentDay && nowMinutes < a.time) return currentDay;
            if (day > currentDay) {
                daysAfter = Math.min(day, daysAfter);
            }
        }
        return daysAfter != Integer.MAX_VALUE ? daysAfter : -1;
    }

    /**
     * Same rule over Calendar.DAY_OF_WEEK values, which run from 1 for Sunday to 7 for Saturday,
     * so in weekly mode a.days must use that numbering.
     */
    private static int nextDayOfWeek(Automation a, int offsetDays, int offsetMinutes) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, offsetDays);
        now.add(Calendar.MINUTE, offsetMinutes);

        int currentDay = now.get(Calendar.DAY_OF_WEEK);
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int daysAfter = Integer.MAX_VALUE;
        for (int day : a.days) {
            if (day == currentDay && nowMinutes < a.time) return currentDay;
            if (day > currentDay) {
                daysAfter = Math.min(day, daysAfter);
            }
        }
        return daysAfter != Integer.MAX_VALUE ? daysAfter : -1;
    }

    /**
     * The offsets shift only the point the next run is searched from; the delay is still measured
     * from the real now. In mode 0, with a 9:00 run, 8:45 now and a 30-minute offset, the search
     * starts at 9:15, so the job waits about 24 hours 15 minutes.
     */
    private static long secondsUntilNextRun(Automation a, int offsetDays, int offsetMinutes) {
        Date nextRunDate = computeNextRunDate(a, offsetDays, offsetMinutes);

        Date now = new Date();

        return (long) ((float) (nextRunDate.getTime() - now.getTime()) / 1000.f);
    }

    /**
     * Returns Integer.MAX_VALUE for an empty array.
     */
    private static int minOf(int[] numbers) {
        int min = Integer.MAX_VALUE;
        for (int n : numbers) {
            min = Math.min(min, n);
        }
        return min;
    }

    public static Date getNextRunDate(Automation a) {
        return computeNextRunDate(a, 0, 0);
    }

    private static Date computeNextRunDate(Automation a, int offsetDays, int offsetMinutes) {
        Calendar result = Calendar.getInstance();
        result.add(Calendar.DAY_OF_YEAR, offsetDays);
        result.add(Calendar.MINUTE, offsetMinutes);

        // a.time counts minutes after midnight, so 570 sets 9:30:00 on the shifted date.
        int dayTime = a.time;
        int minutes = dayTime % 60;
        int hour = (int) ((float) dayTime / 60.0f);

        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minutes);
        result.set(Calendar.SECOND, 0);

        switch (a.repeatMode) {
            case 0:
                Calendar now = Calendar.getInstance();
                now.add(Calendar.DAY_OF_YEAR, offsetDays);
                now.add(Calendar.MINUTE, offsetMinutes);

                // Mode 0 gives today's time, or the same time tomorrow once the shifted now has
                // passed it.
                if (result.before(now)) result.add(Calendar.DAY_OF_YEAR, 1);
                break;
            case 1:
                int day = nextDayOfWeek(a, offsetDays, offsetMinutes);
                if (day == -1) {
                    Calendar now2 = Calendar.getInstance();
                    now2.add(Calendar.DAY_OF_YEAR, offsetDays);
                    now2.add(Calendar.MINUTE, offsetMinutes);
                    // No listed day remains this week, so this moves to the earliest listed day of
                    // next week. On Friday (6) with days {2, 4}, 7 - 6 + 2 moves three days ahead
                    // to Monday.
                    int afterDays = 7 - now2.get(Calendar.DAY_OF_WEEK) + minOf(a.days);
                    result.add(Calendar.DAY_OF_YEAR, afterDays);
                } else {
                    // Moves ahead to the chosen day later this week, keeping the time already set.
                    result.add(Calendar.DAY_OF_YEAR, day - result.get(Calendar.DAY_OF_WEEK));
                }
                break;
            case 2:
                day = nextDayOfMonth(a, offsetDays, offsetMinutes);
                if (day == -1) {
                    // No listed day remains this month, so the earliest listed day is taken in the
                    // following month. On the 25th with days {5, 20}, this gives the 5th of next
                    // month.
                    result.set(Calendar.DAY_OF_MONTH, minOf(a.days));
                    result.add(Calendar.MONTH, 1);
                } else {
                    result.set(Calendar.DAY_OF_MONTH, day);
                }
                break;
        }
        return result.getTime();
    }

    public static boolean isRunning(Context context, Automation a) {
        WorkManager wm = WorkManager.getInstance(context);
        try {
            // Blocks until WorkManager answers. Only the RUNNING state counts, so a job still
            // waiting on its delay or constraints does not, and any failure while querying reports
            // false.
            List<WorkInfo> works = wm.getWorkInfosForUniqueWork(a.id).get();
            for (WorkInfo i : works) {
                if (i.getState() == WorkInfo.State.RUNNING)
                    return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public static void observeWorkInfo(BaseActivity activity, Automation a, Observer<? super List<WorkInfo>> observer) {
        WorkManager wm = WorkManager.getInstance(activity);
        wm.getWorkInfosForUniqueWorkLiveData(a.id).observe(activity, observer);
    }

    public static boolean scheduleImmediately(Context context, Automation a, boolean showToasts) {
        return scheduleWithOptions(context, a, true, showToasts);
    }

    /**
     * Synchronized on the class, so two callers' running checks and enqueues cannot interleave.
     * forceRun clears the four condition flags on the passed automation object itself, then
     * enqueues with no delay. Returns true once both checks pass, even if enqueueWork then cancels
     * because there are no save locations.
     */
    public static synchronized boolean scheduleWithOptions(Context context, Automation a, boolean forceRun, boolean showToasts) {
        if (isRunning(context, a)) {
            if (showToasts) Toasty.error(context, IdGroupThree.a_job_already_running).show();
            return false;
        }

        if (a.hasCustomSaveLocation() && !SmsShareUtils.isNetworkAvailable(context)) {
            if (showToasts) Toasty.error(context, IdGroupThree.a_network_required).show();
            return false;
        }

        if (forceRun) {
            a.waitForIdle = false;
            a.onlyWhenCharging = false;
            a.doNotRunOnLowBattery = false;
            a.waitForWifi = false;
        }

        enqueueWork(context, a, 0);

        if (showToasts) {
            if (PermissionHelper.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                Toast t = Toasty.custom(context, IdGroupThree.a_exporting_wait, DrawableRes.ic_sett_autorefresh, ColorRes.toast_tint, 0, true, false);
                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) SmsShareUtils.dpToPx(20, context));
                t.show();
            } else {
                Toasty.info(context, IdGroupThree.a_backup_notification_disabled).show();
            }
        }

        return true;
    }

    public static void schedule(Context context, Automation a) {
        scheduleWithOffset(context, a, 0);
    }

    public static void scheduleWithOffset(Context context, Automation a, int offsetMinutes) {
        long delay = secondsUntilNextRun(a, 0, offsetMinutes);
        enqueueWork(context, a, delay);
    }

    public static void enqueueWork(Context context, Automation a, long secondsFromNow) {
        WorkManager wm = WorkManager.getInstance(context);

        // With no save locations, any pending or running job for this automation is cancelled
        // instead of scheduled.
        if (a.saveLocations.size() == 0) {
            wm.cancelUniqueWork(a.id);
            return;
        }

        Constraints.Builder constraints
                = new Constraints.Builder()
                .setRequiresBatteryNotLow(a.doNotRunOnLowBattery)
                .setRequiresCharging(a.onlyWhenCharging)
        .setRequiresStorageNotLow(false);
        // The idle constraint is applied only from API 23, so waitForIdle has no effect on earlier
        // devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            constraints.setRequiresDeviceIdle(a.waitForIdle);

        if (a.hasCustomSaveLocation()){
            // Only custom save locations need a network; waitForWifi narrows that to an unmetered
            // one.
            constraints.setRequiredNetworkType(a.waitForWifi ? NetworkType.UNMETERED : NetworkType.CONNECTED);
        }
        else {
            constraints.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
        }

        Data data = new Data.Builder().putLong("param_automation_id", a.dbId).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ExportingWorker.class)
                .setInitialDelay(secondsFromNow, TimeUnit.SECONDS)
                .setConstraints(constraints.build())
                .setInputData(data)
                .addTag(tag)
                .build();

        // REPLACE cancels any existing job under this name, so a new schedule supersedes the
        // pending one.
        wm.enqueueUniqueWork(a.id, ExistingWorkPolicy.REPLACE, request);
    }
}
