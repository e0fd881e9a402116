package com.elnoren.mobile.office;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.bean.WeekBean;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.BaseActivity;
import app.image3.CollectionUtils;
import app.office.attendance.RemindRepository;
import app.punch.quick.PunchRemindAlarm;
import app.punch.quick.TimeUtils;
import app.punch.quick.WeekUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adds a Wi-Fi punch reminder, or edits the one whose id comes under "remindId": the time, whether
 * it reminds of punching in (remind type 0) or out (1), and the week days it repeats on. Saving
 * stores the reminder with its alarm clock ids and sets its alarms.
 */
public class WiFiOperationReminderActivity extends BaseActivity {
    private static final int REQUEST_REPEAT = 1;

    private TextView timeText;
    private TextView repeatText;
    private RadioGroup typeGroup;
    private RemindInfo remindInfo;
    private int hour = 9;
    private int minute = 0;
    private final ArrayList<WeekBean> selectedWeeks = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_operation_reminder);
        timeText = findViewById(R.id.wifiRemindTimeTv);
        repeatText = findViewById(R.id.wifiRemindRepeatTv);
        typeGroup = findViewById(R.id.wifiRemindTypeRg);
        TextView saveButton = findViewById(R.id.btnRight);
        saveButton.setText(getResources().getString(R.string.commen_done));
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        saveButton.setOnClickListener(v -> saveReminder());
        timeText.setOnClickListener(v -> new TimePickerDialog(this, (view, hourOfDay, minuteOfHour) -> {
            hour = hourOfDay;
            minute = minuteOfHour;
            timeText.setText(String.format("%02d:%02d", hour, minute));
        }, hour, minute, true).show());
        repeatText.setOnClickListener(v -> {
            Intent intent = new Intent(this, WiFiReminderCycleActivity.class);
            intent.putParcelableArrayListExtra("selectList", selectedWeeks);
            startActivityForResult(intent, REQUEST_REPEAT);
        });

        long remindId = getIntent().getLongExtra("remindId", 0);
        if (remindId != 0) {
            remindInfo = RemindRepository.getInstance(this).getRemindInfo(remindId);
        }
        List<WeekBean> weeks = WeekUtils.getWeekList(this);
        if (remindInfo != null) {
            int[] hourMinute = TimeUtils.getHourMinuteArray(remindInfo.getRemindTime());
            hour = hourMinute[0];
            minute = hourMinute[1];
            typeGroup.check(remindInfo.getRemindType() == 0 ? R.id.wifiRemindInRb : R.id.wifiRemindOutRb);
            if (remindInfo.getRepeat() != null) {
                for (String day : remindInfo.getRepeat().split(",")) {
                    for (WeekBean week : weeks) {
                        if (String.valueOf(week.weekFlag).equals(day.trim())) {
                            week.select = 1;
                            selectedWeeks.add(week);
                        }
                    }
                }
            }
        } else {
            // A new reminder repeats every day until the user picks days.
            typeGroup.check(R.id.wifiRemindInRb);
            for (WeekBean week : weeks) {
                week.select = 1;
                selectedWeeks.add(week);
            }
        }
        timeText.setText(String.format("%02d:%02d", hour, minute));
        repeatText.setText(WeekUtils.formatRepeat(this, getRepeat()));
    }

    /**
     * The selected week days joined with commas, e.g. "1,3,5".
     */
    private String getRepeat() {
        StringBuilder sb = new StringBuilder();
        for (WeekBean week : selectedWeeks) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(week.weekFlag);
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPEAT && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<WeekBean> selects = data.getParcelableArrayListExtra("selectList");
            if (!CollectionUtils.isEmpty(selects)) {
                selectedWeeks.clear();
                selectedWeeks.addAll(selects);
                repeatText.setText(WeekUtils.formatRepeat(this, getRepeat()));
            }
        }
    }

    private void saveReminder() {
        RemindRepository repository = RemindRepository.getInstance(this);
        boolean isNew = remindInfo == null;
        if (isNew) {
            remindInfo = new RemindInfo();
        } else {
            PunchRemindAlarm.cancelAllAlarms(remindInfo, this);
        }
        boolean punchIn = typeGroup.getCheckedRadioButtonId() != R.id.wifiRemindOutRb;
        String repeat = getRepeat();
        remindInfo.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        remindInfo.setRemindType(punchIn ? 0 : 1);
        remindInfo.setTitle(getResources().getString(punchIn ? R.string.wifi_remind_punch_in : R.string.wifi_remind_punch_out));
        remindInfo.setRepeat(repeat);
        remindInfo.setLooperType(selectedWeeks.size() == 7 ? RemindInfo.Looper.EVERY_DAY.ordinal() : RemindInfo.Looper.CUSTOM.ordinal());
        remindInfo.setOpen(1);
        // Only the hour and minute count; the date is yesterday's so that computeNextRemindTime
        // sees the time as passed and schedules the next alarms from it straight away.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        remindInfo.setRemindTime(calendar.getTimeInMillis());
        remindInfo.setHappenTime(0);
        if (isNew) {
            remindInfo.setRemindId(repository.addRemindInfo(remindInfo));
        }

        // One alarm clock id per repeat day, unique over reminders.
        long remindId = remindInfo.getRemindId();
        RemindConfig config = repository.getRemindConfig(remindId);
        boolean newConfig = config == null;
        if (newConfig) {
            config = new RemindConfig();
            config.setId(remindId);
            config.setBindRemindId(remindId);
        }
        config.setClockId1(remindId * 10 + 1);
        config.setClockId2(remindId * 10 + 2);
        config.setClockId3(remindId * 10 + 3);
        config.setClockId4(remindId * 10 + 4);
        config.setClockId5(remindId * 10 + 5);
        config.setClockId6(remindId * 10 + 6);
        config.setClockId7(remindId * 10 + 7);
        if (newConfig) {
            repository.addRemindConfig(config);
        } else {
            repository.saveRemindConfig(config);
        }

        PunchRemindAlarm.computeNextRemindTime(false, this, remindInfo);
        repository.saveRemindInfo(remindInfo);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
