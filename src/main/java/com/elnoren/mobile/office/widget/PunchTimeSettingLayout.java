/*
 * Edits whether automatic punching is on, and its start and end time, for either punch-in or
 * punch-out, saving each change to PunchSettings. useWifi chooses how times are handled. In Wi-Fi
 * mode a TextPickerView offers fixed option lists and the list entry at the chosen index is
 * stored. Otherwise a TimeSettingDialog returns an hour and minute pair that is stored as "h,m".
 * setPunchIn and setUseWifi must be called before bindPunchInView or bindPunchOutView, because
 * loading reads both flags and setPunchIn resets the default times. selectingStart records which
 * row was tapped, and the picker and dialog callbacks read it to decide which value to update.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.TextPickerView;
import com.elnoren.pickerview.TimePickerView;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.punch.quick.PunchSettings;
import app.punch.quick.PunchTimeOptions;
import app.book.office.punch.dialog.TimeSettingDialog;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 签到(打卡)时间及开关设置视图
 */
@NBSInstrumented
public class PunchTimeSettingLayout extends LinearLayout implements View.OnClickListener, TimePickerView.OnTimeSelectListener {

    public RelativeLayout timeStartLayout;
    public RelativeLayout timeEndLayout;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView tipsTextView;
    public TextView autoPunchTextView;
    public SwitchButton switchButton;
    public LinearLayout timeSettingLayout;
    /**
     * Kept in a field so its button listener can dismiss the dialog and read the selected time.
     */
    public TimeSettingDialog timePickerDialog;

    /**
     * Chooses between the punch-in and punch-out settings keys and option lists.
     */
    public boolean isPunchIn;

    /**
     * Indexes into the Wi-Fi option lists, used only when useWifi is true.
     */
    public int startIndex;
    public int endIndex;
    /**
     * Each array holds {hour, minute}; setPunchIn replaces these defaults.
     */
    public int[] startTime = {6, 0};
    public int[] endTime = {18, 0};

    public boolean useWifi;
    /**
     * 是否点击开始时间
     */
    public boolean selectingStart;

    /**
     * A single list reused by getTimeTextList and cleared on every call, so the picker holds only
     * the current options.
     */
    public final List<String> timeTextList = new ArrayList<>();

    public PunchTimeSettingLayout(Context context) {
        this(context, null);
    }

    public PunchTimeSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchTimeSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    /**
     * Fills the texts for punch-in and sets the switch and time rows from the stored flag. Call it
     * after setPunchIn(true) and setUseWifi.
     */
    public void bindPunchInView() {
        tipsTextView.setText(getContext().getResources().getString(R.string.auto_punch_at_work_tips));
        autoPunchTextView.setText(getContext().getResources().getString(R.string.auto_punch_card));
        switchButton.setChecked(PunchSettings.isAutoPunchInEnabled(getContext()));
        timeSettingLayout.setVisibility(PunchSettings.isAutoPunchInEnabled(getContext()) ? VISIBLE : GONE);
        loadTimeSettings();
    }

    public void bindPunchOutView() {
        tipsTextView.setText(getContext().getResources().getString(R.string.auto_punch_out_of_work_tips));
        autoPunchTextView.setText(getContext().getResources().getString(R.string.auto_punch_after_work));
        switchButton.setChecked(PunchSettings.isAutoPunchOutEnabled(getContext()));
        timeSettingLayout.setVisibility(PunchSettings.isAutoPunchOutEnabled(getContext()) ? VISIBLE : GONE);
        loadTimeSettings();
    }

    /**
     * 保存开关
     */
    private void saveEnabled(boolean b) {
        if (isPunchIn) {
            PunchSettings.setAutoPunchInEnabled(getContext(), b);
        } else {
            PunchSettings.setAutoPunchOutEnabled(getContext(), b);
        }
    }

    /**
     * 保存开始时间
     */
    private void saveStartTime(int[] time, int index) {
        // In Wi-Fi mode the option-list entry at index is stored and time is ignored. Otherwise
        // time is stored as "h,m" and index is ignored; for example, {8,5} is stored as "8,5".
        if (useWifi) {
            if (isPunchIn) {
                PunchSettings.setWifiPunchInStartTime(getContext(), PunchTimeOptions.getWorkBeforeMinutes(getContext()).get(index));
            } else {
                PunchSettings.setWifiPunchOutStartTime(getContext(), PunchTimeOptions.getOffWorkAfterMinutes(getContext()).get(index));
            }
        } else {
            if (isPunchIn) {
                PunchSettings.setPunchInStartTime(getContext(), time[0] + "," + time[1]);
            } else {
                PunchSettings.setPunchOutStartTime(getContext(), time[0] + "," + time[1]);
            }
        }
        ensureSettingEnabled();
    }

    /**
     * 保存结束时间
     */
    private void saveEndTime(int[] time, int index) {
        if (useWifi) {
            if (isPunchIn) {
                PunchSettings.setWifiPunchInEndTime(getContext(), PunchTimeOptions.getWorkAfterMinutes(getContext()).get(index));
            } else {
                PunchSettings.setWifiPunchOutEndTime(getContext(), PunchTimeOptions.getOffWorkAfterMinutesAlt(getContext()).get(index));
            }
        } else {
            if (isPunchIn) {
                PunchSettings.setPunchInEndTime(getContext(), time[0] + "," + time[1]);
            } else {
                PunchSettings.setPunchOutEndTime(getContext(), time[0] + "," + time[1]);
            }
        }
        ensureSettingEnabled();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_punch_time_settings, this);
        setOrientation(VERTICAL);
        tipsTextView = (TextView) findViewById(R.id.tipsTv);
        autoPunchTextView = (TextView) findViewById(R.id.autoPunchTextTv);
        startTimeView = (TextView) findViewById(R.id.startTimeTv);
        endTimeView = (TextView) findViewById(R.id.endTimeTv);
        switchButton = (SwitchButton) findViewById(R.id.switchBtn);
        timeSettingLayout = (LinearLayout) findViewById(R.id.timeSettingLayout);
        timeStartLayout = (RelativeLayout) findViewById(R.id.timeStartLayout);
        timeEndLayout = (RelativeLayout) findViewById(R.id.timeEndLayout);
    }

    /**
     * On toggle the flag is saved first, then default times are saved if none exist yet, then the
     * time rows are shown or hidden.
     */
    private void bindListeners() {
        timeStartLayout.setOnClickListener(this);
        timeEndLayout.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveEnabled(isChecked);
            resetTimesIfUnset(isChecked);
            timeSettingLayout.setVisibility(isChecked ? VISIBLE : GONE);
        });
    }

    /**
     * In Wi-Fi mode the defaults are the first start option and the last end option; with a
     * five-item list and nothing stored, that gives indices 0 and 4. A stored value replaces a
     * default only if it is non-empty and contains no comma, because comma values are in the
     * non-Wi-Fi "h,m" format.
     */
    private void loadTimeSettings() {
        if (useWifi) {
            startIndex = 0;
            if (isPunchIn) {
                String startTime = PunchSettings.getWifiPunchInStartTime(getContext());
                String endTime = PunchSettings.getWifiPunchInEndTime(getContext());
                endIndex = PunchTimeOptions.getWorkAfterMinutes(getContext()).size() - 1;
                if (!StringUtils3.isEmpty(startTime) && !startTime.contains(",")) {
                    startIndex = PunchTimeOptions.findIndexOf(startTime, PunchTimeOptions.getWorkBeforeMinutes(getContext()));
                }
                if (!StringUtils3.isEmpty(endTime) && !endTime.contains(",")) {
                    endIndex = PunchTimeOptions.findIndexOf(endTime, PunchTimeOptions.getWorkAfterMinutes(getContext()));
                }
                showText(startTimeView, PunchTimeOptions.getItemAt(startIndex, PunchTimeOptions.getWorkBeforeTimes(getContext())));
                showText(endTimeView, PunchTimeOptions.getItemAt(endIndex, PunchTimeOptions.getWorkAfterTimes(getContext())));
            } else {
                endIndex = PunchTimeOptions.getOffWorkAfterMinutesAlt(getContext()).size() - 1;
                String startTime = PunchSettings.getWifiPunchOutStartTime(getContext());
                String endTime = PunchSettings.getWifiPunchOutEndTime(getContext());
                if (!StringUtils3.isEmpty(startTime) && !startTime.contains(",")) {
                    startIndex = PunchTimeOptions.findIndexOf(startTime, PunchTimeOptions.getOffWorkAfterMinutes(getContext()));
                }
                if (!StringUtils3.isEmpty(endTime) && !endTime.contains(",")) {
                    endIndex = PunchTimeOptions.findIndexOf(endTime, PunchTimeOptions.getOffWorkAfterMinutesAlt(getContext()));
                }
                showText(startTimeView, PunchTimeOptions.getItemAt(startIndex, PunchTimeOptions.getOffWorkAfterTimes(getContext())));
                showText(endTimeView, PunchTimeOptions.getItemAt(endIndex, PunchTimeOptions.getOffWorkAfterTimesAlt(getContext())));
            }
            return;
        }
        // Reads the punch-in keys, then switches to the punch-out keys when this view is for
        // punch-out.
        String startTime = PunchSettings.getPunchInStartTime(getContext());
        String endTime = PunchSettings.getPunchInEndTime(getContext());
        if (!isPunchIn) {
            startTime = PunchSettings.getPunchOutStartTime(getContext());
            endTime = PunchSettings.getPunchOutEndTime(getContext());
        }
        applyTime(startTime, true);
        applyTime(endTime, false);
    }

    /**
     * 展示picker
     *
     * @param isStart 是否开始时间，否则结束时间
     */
    private void showPicker(boolean isStart) {
        // Stored in a field so the picker or dialog callback knows which row to update.
        this.selectingStart = isStart;
        if (useWifi) {
            showTimePicker();
        } else {
            showTimeDialog();
        }
    }

    private void showTimePicker() {
        // The chosen position becomes the index, its text is shown, and the entry is saved by
        // index; the int arrays passed in are not used by the Wi-Fi save path.
        new TextPickerView.Builder(getContext(), (text, position) -> {
            if (selectingStart) {
                startIndex = position;
                showText(startTimeView, text);
                saveStartTime(startTime, position);
            } else {
                endIndex = position;
                showText(endTimeView, text);
                saveEndTime(endTime, position);
            }
        }).setCyclic(false)
                .setSelectedPosition(selectingStart ? startIndex : endIndex)
                .setLineSpacingMultiplier(2f).setDialog(false).setOutSideCancelable(false)
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setGravity(Gravity.CENTER)
                .setItems(getTimeTextList())
                .build().show();
    }

    /**
     * Cancel only dismisses the dialog. Submit stores the selected pair in the field, saves it
     * with index 0 (unused outside Wi-Fi mode) and shows it.
     */
    private void showTimeDialog() {
        timePickerDialog = new TimeSettingDialog
                .Builder(getContext())
                .setOnButtonClickListener(view -> {
                    timePickerDialog.dismiss();
                    if (view.getId() == R.id.btnSubmit) {
                        int[] time = timePickerDialog.getSelectedTime();
                        if (selectingStart) {
                            startTime = time;
                            saveStartTime(time, 0);
                            showTime(startTimeView, time);
                        } else {
                            endTime = time;
                            saveEndTime(time, 0);
                            showTime(endTimeView, time);
                        }
                    }
                })
                .setSelectStart(selectingStart)
                .setPunchIn(isPunchIn)
                .setEndTime(endTime)
                .setStartTime(startTime)
                .build();
        timePickerDialog.show();
    }

    // 打开开关且尚未保存过时间时，保存当前默认时间
    private void resetTimesIfUnset(boolean checked) {
        // Set to 1 if either the start or the end key is non-empty for the current mode and
        // direction.
        int time = 0;
        if (useWifi) {
            time = isPunchIn ?
                    (!StringUtils3.isEmpty(PunchSettings.getWifiPunchInStartTime(getContext())) ||
                            !StringUtils3.isEmpty(PunchSettings.getWifiPunchInEndTime(getContext())) ? 1 : 0)
                    : (!StringUtils3.isEmpty(PunchSettings.getWifiPunchOutStartTime(getContext())) ||
                    !StringUtils3.isEmpty(PunchSettings.getWifiPunchOutEndTime(getContext())) ? 1 : 0);
        } else {
            time = isPunchIn ? (!StringUtils3.isEmpty(PunchSettings.getPunchInStartTime(getContext())) ||
                    !StringUtils3.isEmpty(PunchSettings.getPunchInEndTime(getContext())) ? 1 : 0) :
                    (!StringUtils3.isEmpty(PunchSettings.getPunchOutStartTime(getContext())) ||
                            !StringUtils3.isEmpty(PunchSettings.getPunchOutEndTime(getContext())) ? 1 : 0);
        }
        // Only when the switch is turned on with nothing saved, the displayed defaults are saved,
        // so the stored values match what is on screen.
        if (checked && time == 0) {
            saveEndTime(endTime, endIndex);
            saveStartTime(startTime, startIndex);
        }
    }

    /**
     * Splits "h,m" into a pair; for example, "9,30" becomes {9,30} and is shown as 9:30. An empty
     * value or one without a comma keeps the current array and redisplays it. Parts that are not
     * integers make Integer.parseInt throw.
     */
    private void applyTime(String time, boolean isStart) {
        String[] array = null;
        if (!StringUtils3.isEmpty(time) && time.contains(",")) {
            array = time.split(",");
        }
        if (isStart) {
            if (array == null) {
                showTime(startTimeView, startTime);
                return;
            }
            startTime = new int[]{Integer.parseInt(array[0]), Integer.parseInt(array[1])};
            showTime(startTimeView, startTime);
        } else {
            if (array == null) {
                showTime(endTimeView, endTime);
                return;
            }
            endTime = new int[]{Integer.parseInt(array[0]), Integer.parseInt(array[1])};
            showTime(endTimeView, endTime);
        }
    }

    /**
     * 保存自动开始前与结束后开关必须处于开启状态
     */
    private void ensureSettingEnabled() {
        // Marks the time setting as saved once; later saves find the mark already set.
        if (!PunchSettings.isTimeSettingSaved(getContext())) {
            PunchSettings.markTimeSettingSaved(getContext());
        }
    }

    /**
     * Punch-in defaults to 6:00 to 18:00 and punch-out to 18:00 to 23:59. This overwrites any
     * loaded pair, so it must come before binding.
     */
    public PunchTimeSettingLayout setPunchIn(boolean punchIn) {
        isPunchIn = punchIn;
        if (isPunchIn) {
            startTime = new int[]{6, 0};
            endTime = new int[]{18, 0};
        } else {
            startTime = new int[]{18, 0};
            endTime = new int[]{23, 59};
        }
        return this;
    }

    public PunchTimeSettingLayout setUseWifi(boolean useWifi) {
        this.useWifi = useWifi;
        return this;
    }

    /**
     * Empty text leaves the previous label in place.
     */
    private void showText(TextView textView, String text) {
        if (!StringUtils3.isEmpty(text)) {
            textView.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == timeEndLayout) {
            showPicker(false);
        } else if (view == timeStartLayout) {
            showPicker(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Required by the listener interface; selections arrive through the picker and dialog
     * callbacks instead.
     */
    @Override
    public void onTimeSelect(Date date, View v) {
    }

    /**
     * The list must match the one the save methods index into. For example, a punch-in start uses
     * the WorkBefore times for display and the WorkBefore minutes list for saving.
     */
    private List<String> getTimeTextList() {
        timeTextList.clear();
        if (isPunchIn) {
            timeTextList.addAll(
                    selectingStart ? PunchTimeOptions.getWorkBeforeTimes(getContext()) :
                            PunchTimeOptions.getWorkAfterTimes(getContext()));
        } else {
            timeTextList.addAll(selectingStart ? PunchTimeOptions.getOffWorkAfterTimes(getContext()) :
                    PunchTimeOptions.getOffWorkAfterTimesAlt(getContext()));
        }
        return timeTextList;
    }

    /**
     * 显示已选时间文本
     */
    private void showTime(TextView textView, int[] time) {
        // Only the minute is padded: {9,5} is shown as 9:05 and {6,0} as 6:00, while the hour is
        // never padded.
        if (time[1] < 10) {
            textView.setText(time[0] + ":" + "0" + time[1]);
        } else {
            textView.setText(time[0] + ":" + time[1]);
        }
    }

}
