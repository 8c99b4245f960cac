/*
 * Edits an automation's schedule in a dialog whose starting state lives only in the fragment
 * arguments, so the state survives recreation. Both factory methods go through show, which packs
 * the values and displays the dialog. createContentView fills the radio group, the generated
 * weekday boxes, a 1 to 31 month-day picker, the time picker and the four condition boxes from
 * those arguments, and keeps the views in fields. Changing the radio selection only toggles which
 * day controls are visible. The values are read back from the views only on OK, turned into a
 * mode, a day array and minutes after midnight, and passed to the listener.
 */
package com.weltenix.smsshare2.automation.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks when an automation runs: repeat mode (Automation.REPEAT_MODE_DAILY/WEEKLY/MONTHLY), the
 * days (Calendar.DAY_OF_WEEK values for weekly, days of the month for monthly), the time in minutes
 * after midnight, and the run conditions. OK hands them to the OnScheduleSetListener found on the
 * parent fragment or the host activity.
 */
public class ScheduleDialog extends RoundCornersDialog {
    /**
     * Bundle keys, written in show and read back in createContentView and getTitleText.
     */
    private static final String ARG_REPEAT_MODE = "arg_repeat_mode";
    private static final String ARG_DAYS = "arg_days";
    private static final String ARG_TIME = "arg_time";
    private static final String ARG_WIFI = "arg_wait_for_wifi";
    private static final String ARG_LOW_BATTERY = "arg_not_on_low_battery";
    private static final String ARG_CHARGING = "arg_only_when_charging";
    private static final String ARG_IDLE = "arg_wait_for_idle";
    private static final String ARG_TITLE = "arg_title";

    /**
     * Set in onAttach, trying the parent fragment before the host activity. It stays null if
     * neither implements the interface, and OK then only closes the dialog.
     */
    private OnScheduleSetListener listener;
    private RadioGroup repeatModeGroup;
    private ViewGroup weekDaysView;
    private View monthDayRow;
    private NumberPicker monthDayPicker;
    private TimePicker timePicker;
    private CheckBox wifiBox, batteryBox, chargingBox, idleBox;
    /**
     * Filled in week order by createContentView; each box's tag is its Calendar.DAY_OF_WEEK value,
     * which getDays reads back.
     */
    private final List<CheckBox> weekDayBoxes = new ArrayList<>();

    public interface OnScheduleSetListener {
        void onScheduleSet(int repeatMode, int[] days, int time, boolean waitForWifi, boolean doNotRunOnLowBattery, boolean onlyWhenCharging, boolean waitForIdle);
    }

    /**
     * This also shows the dialog. The title is null, so getTitleText falls back to the default
     * string.
     */
    public static ScheduleDialog newInstance(FragmentManager fm, int repeatMode, int[] days, int time, boolean waitForWifi, boolean doNotRunOnLowBattery, boolean onlyWhenCharging, boolean waitForIdle) {
        return show(fm, null, repeatMode, days, time, waitForWifi, doNotRunOnLowBattery, onlyWhenCharging, waitForIdle);
    }

    /**
     * Opens with a new automation's defaults and the given title.
     */
    public static ScheduleDialog newInstanceForAutomation(FragmentManager fm, String title) {
        // That is monthly on day 1 at minute 0 (midnight), with the Wi-Fi and low-battery
        // conditions ticked and the other two unticked.
        return show(fm, title, Automation.REPEAT_MODE_MONTHLY, new int[]{1}, 0, true, true, false, false);
    }

    private static ScheduleDialog show(FragmentManager fm, String title, int repeatMode, int[] days, int time, boolean waitForWifi, boolean doNotRunOnLowBattery, boolean onlyWhenCharging, boolean waitForIdle) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_REPEAT_MODE, repeatMode);
        // days may be null; createContentView then treats it as an empty array.
        args.putIntArray(ARG_DAYS, days);
        args.putInt(ARG_TIME, time);
        args.putBoolean(ARG_WIFI, waitForWifi);
        args.putBoolean(ARG_LOW_BATTERY, doNotRunOnLowBattery);
        args.putBoolean(ARG_CHARGING, onlyWhenCharging);
        args.putBoolean(ARG_IDLE, waitForIdle);
        ScheduleDialog dialog = new ScheduleDialog();
        dialog.setArguments(args);
        // Every call shows a new instance under the same fragment tag.
        dialog.show(fm, "schedule_dialog");
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnScheduleSetListener) {
            listener = (OnScheduleSetListener) getParentFragment();
        } else if (context instanceof OnScheduleSetListener) {
            listener = (OnScheduleSetListener) context;
        }
    }

    @Override
    protected String getTitleText() {
        // Arguments come from show; a null title means the generic schedule title is used.
        String title = getArguments().getString(ARG_TITLE);
        return title != null ? title : getString(R.string.schedule_title);
    }

    @Override
    protected String getOkText() {
        return getString(android.R.string.ok);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.dialog_schedule, null);
        repeatModeGroup = view.findViewById(R.id.schedule_repeat_mode);
        weekDaysView = view.findViewById(R.id.schedule_week_days);
        monthDayRow = view.findViewById(R.id.schedule_month_day_row);
        monthDayPicker = view.findViewById(R.id.schedule_month_day);
        timePicker = view.findViewById(R.id.schedule_time);
        wifiBox = view.findViewById(R.id.schedule_wifi);
        batteryBox = view.findViewById(R.id.schedule_battery);
        chargingBox = view.findViewById(R.id.schedule_charging);
        idleBox = view.findViewById(R.id.schedule_idle);

        // The mode labels are the ones the schedule summary shows, indexed by repeat mode.
        String[] modes = getResources().getStringArray(R.array.repeatModes);
        // Button ids in repeat-mode order. The same index picks a label from repeatModes and,
        // further down, the button to check.
        int[] modeButtons = {R.id.schedule_daily, R.id.schedule_weekly, R.id.schedule_monthly};
        for (int i = 0; i < modeButtons.length; i++) {
            ((RadioButton) view.findViewById(modeButtons[i])).setText(modes[i]);
        }

        int repeatMode = args.getInt(ARG_REPEAT_MODE, Automation.REPEAT_MODE_MONTHLY);
        int[] days = args.getIntArray(ARG_DAYS);
        // Once null is replaced by an empty array, contains and the days.length check need no null
        // test.
        if (days == null) days = new int[0];

        // One box per weekday, in the order the locale starts its week, tagged with its
        // Calendar.DAY_OF_WEEK value.
        String[] weekdayNames = new DateFormatSymbols().getWeekdays();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // This rotates the week to start at firstDay. With Monday (2) first, i=0 gives
            // (1+0)%7+1 = 2, and i=6 gives (1+6)%7+1 = 1, Sunday, which ends up last.
            int day = (firstDay - 1 + i) % 7 + 1;
            CheckBox box = new CheckBox(getContext());
            // getWeekdays is indexed by Calendar.DAY_OF_WEEK values 1 to 7, so each day gets its
            // own name.
            box.setText(weekdayNames[day]);
            box.setTag(day);
            // Boxes are ticked only for a weekly schedule, so a monthly days array such as {1} is
            // not read as Sunday.
            box.setChecked(repeatMode == Automation.REPEAT_MODE_WEEKLY && contains(days, day));
            weekDaysView.addView(box);
            weekDayBoxes.add(box);
        }

        monthDayPicker.setMinValue(1);
        monthDayPicker.setMaxValue(31);
        // For monthly, the first stored day is shown, so {15} shows 15; any other mode starts the
        // picker at 1.
        monthDayPicker.setValue(repeatMode == Automation.REPEAT_MODE_MONTHLY && days.length > 0 ? days[0] : 1);

        // time counts minutes after midnight, so 450 splits into hour 7 and minute 30.
        int time = args.getInt(ARG_TIME, 0);
        // Only the picker's display follows the device's 12 or 24 hour setting; the value stays in
        // 24-hour minutes.
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));
        timePicker.setCurrentHour(time / 60);
        timePicker.setCurrentMinute(time % 60);

        wifiBox.setChecked(args.getBoolean(ARG_WIFI));
        batteryBox.setChecked(args.getBoolean(ARG_LOW_BATTERY));
        chargingBox.setChecked(args.getBoolean(ARG_CHARGING));
        idleBox.setChecked(args.getBoolean(ARG_IDLE));

        // The listener is attached before check, so the initial check also updates the day views
        // when it changes the selection.
        repeatModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateDayViews();
            }
        });
        // The mode indexes modeButtons, clamped to 0..2, so a mode outside that range checks the
        // first or last button.
        repeatModeGroup.check(modeButtons[Math.max(0, Math.min(2, repeatMode))]);
        // Called directly because check fires no change when the button is already selected, for
        // example by the layout.
        updateDayViews();
        return view;
    }

    /**
     * A linear search, enough for at most seven weekday values.
     */
    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    /**
     * Anything that is neither the daily nor the weekly button, including no selection, counts as
     * monthly. This matches the default in createContentView.
     */
    private int getRepeatMode() {
        int checked = repeatModeGroup.getCheckedRadioButtonId();
        if (checked == R.id.schedule_daily) return Automation.REPEAT_MODE_DAILY;
        if (checked == R.id.schedule_weekly) return Automation.REPEAT_MODE_WEEKLY;
        return Automation.REPEAT_MODE_MONTHLY;
    }

    /**
     * Daily hides both day controls; weekly shows only the boxes and monthly only the picker row.
     */
    private void updateDayViews() {
        int mode = getRepeatMode();
        weekDaysView.setVisibility(mode == Automation.REPEAT_MODE_WEEKLY ? View.VISIBLE : View.GONE);
        monthDayRow.setVisibility(mode == Automation.REPEAT_MODE_MONTHLY ? View.VISIBLE : View.GONE);
    }

    /**
     * Daily runs keep no day list of their own; a weekly schedule with no day ticked runs on
     * today's weekday.
     */
    private int[] getDays(int mode) {
        // Monthly yields a single day: picker 15 gives {15}.
        if (mode == Automation.REPEAT_MODE_MONTHLY) {
            return new int[]{monthDayPicker.getValue()};
        }
        if (mode == Automation.REPEAT_MODE_WEEKLY) {
            List<Integer> checked = new ArrayList<>();
            for (CheckBox box : weekDayBoxes) {
                // The order follows the boxes, which is the locale's week order, not ascending
                // DAY_OF_WEEK.
                if (box.isChecked()) checked.add((Integer) box.getTag());
            }
            if (checked.isEmpty()) {
                return new int[]{Calendar.getInstance().get(Calendar.DAY_OF_WEEK)};
            }
            int[] days = new int[checked.size()];
            for (int i = 0; i < days.length; i++) days[i] = checked.get(i);
            return days;
        }
        // Any mode not matched above returns {1}.
        return new int[]{1};
    }

    @Override
    public void onOKClicked() {
        if (listener != null) {
            int mode = getRepeatMode();
            // The time is rebuilt as hour * 60 + minute, so 7:30 gives 450, the same unit
            // createContentView split apart.
            listener.onScheduleSet(mode, getDays(mode),
                    timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute(),
                    wifiBox.isChecked(), batteryBox.isChecked(), chargingBox.isChecked(), idleBox.isChecked());
        }
        // The base OK handling runs only after the listener has read the views.
        super.onOKClicked();
    }
}
