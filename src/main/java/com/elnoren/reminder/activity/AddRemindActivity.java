package com.elnoren.reminder.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.RemindBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.base.lifecycle.BaseActivity;
import app.remind.RemindSender;
import app.util2.ToastUtils2;

/**
 * Makes a new reminder: its text and when it happens. Opened with fromFlag 1 (from a notice being
 * written) the reminder goes back to the caller under "reminder" and is saved when the notice is
 * sent; otherwise it is saved here at once.
 */
public class AddRemindActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_FROM_FLAG = "fromFlag";
    public static final String EXTRA_REMINDER = "reminder";

    public EditText contentEdit;
    public TextView timeView;
    public int fromFlag;
    /**
     * The chosen time in milliseconds; 0 until one is picked.
     */
    public long happenTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        fromFlag = getIntent().getIntExtra(EXTRA_FROM_FLAG, 0);
        contentEdit = (EditText) findViewById(R.id.et_remind_content);
        timeView = (TextView) findViewById(R.id.tv_remind_happen_time);
        timeView.setOnClickListener(this);
        findViewById(R.id.tv_add_remind_cancel).setOnClickListener(this);
        findViewById(R.id.tv_add_remind_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_remind_happen_time) {
            pickDate();
        } else if (id == R.id.tv_add_remind_cancel) {
            finish();
        } else if (id == R.id.tv_add_remind_ok) {
            saveRemind();
        }
    }

    private void pickDate() {
        final Calendar calendar = Calendar.getInstance();
        if (happenTime > 0) {
            calendar.setTimeInMillis(happenTime);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                pickTime(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar calendar) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                happenTime = calendar.getTimeInMillis();
                timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void saveRemind() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.showToast(this, getString(R.string.add_remind_need_content));
            return;
        }
        long now = System.currentTimeMillis();
        if (happenTime <= now) {
            ToastUtils2.showToast(this, getString(R.string.add_remind_need_time));
            return;
        }
        // id 0 marks a reminder that is not saved yet; remindTime 0 reminds at the time itself.
        RemindBean remindBean = new RemindBean(0, now, happenTime, 0L, content, 0);
        if (fromFlag == 1) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_REMINDER, remindBean);
            setResult(RESULT_OK, intent);
        } else {
            List<RemindBean> beans = new ArrayList<>();
            beans.add(remindBean);
            RemindSender.addReminds(this, beans, null);
            setResult(RESULT_OK);
        }
        finish();
    }
}
