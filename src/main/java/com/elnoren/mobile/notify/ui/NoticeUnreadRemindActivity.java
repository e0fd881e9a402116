package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;

import app.base.lifecycle.BaseActivity;

/**
 * Chooses how the receivers who have not read a notice are reminded: by app message, e-mail, SMS,
 * voice call or WeChat. It starts from the "noticeRemindInfo" extra and, on leaving, hands the
 * choice back under the same key with the result code RESULT_NOTICE_REMIND (101).
 */
public class NoticeUnreadRemindActivity extends BaseActivity {
    public static final int RESULT_NOTICE_REMIND = 101;

    public NoticeRemindInfo remindInfo;
    public CheckBox appBox, emailBox, smsBox, voiceBox, wxBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_unread_remind);
        remindInfo = getIntent().getParcelableExtra("noticeRemindInfo");
        if (remindInfo == null) {
            remindInfo = new NoticeRemindInfo();
        }
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBox = findViewById(R.id.cb_remind_app);
        emailBox = findViewById(R.id.cb_remind_email);
        smsBox = findViewById(R.id.cb_remind_sms);
        voiceBox = findViewById(R.id.cb_remind_voice);
        wxBox = findViewById(R.id.cb_remind_wx);
        appBox.setChecked(remindInfo.getSend_msg_app() == 1);
        emailBox.setChecked(remindInfo.getSend_msg_email() == 1);
        smsBox.setChecked(remindInfo.getSend_msg_sms() == 1);
        voiceBox.setChecked(remindInfo.getSend_msg_voice() == 1);
        wxBox.setChecked(remindInfo.getSend_msg_wx() == 1);
    }

    @Override
    public void onBackPressed() {
        remindInfo.setSend_msg_app(appBox.isChecked() ? 1 : 0);
        remindInfo.setSend_msg_email(emailBox.isChecked() ? 1 : 0);
        remindInfo.setSend_msg_sms(smsBox.isChecked() ? 1 : 0);
        remindInfo.setSend_msg_voice(voiceBox.isChecked() ? 1 : 0);
        remindInfo.setSend_msg_wx(wxBox.isChecked() ? 1 : 0);
        Intent intent = new Intent();
        intent.putExtra("noticeRemindInfo", remindInfo);
        setResult(RESULT_NOTICE_REMIND, intent);
        super.finish();
    }
}
