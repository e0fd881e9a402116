package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;

import app.base.lifecycle.BaseActivity;

/**
 * The settings of the notice being written: whether receivers may comment ("allowComments"), the
 * reply mode of a letter ("replyMode", chosen in NoticeReplyModeActivity) and the reminders for
 * unread receivers ("noticeRemindInfo", chosen in NoticeUnreadRemindActivity). Leaving the screen
 * hands all three back with RESULT_OK.
 */
public class NoticeSettingsActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_REPLY_MODE = 1;
    public static final int REQUEST_REMIND = 2;

    public boolean isLetter;
    public String replyMode;
    public NoticeRemindInfo remindInfo;

    public CheckBox allowCommentsBox;
    public View replyModeLayout;
    public TextView replyModeText;
    public View remindLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_settings);
        Intent intent = getIntent();
        isLetter = intent.getBooleanExtra("isLetter", false);
        replyMode = intent.getStringExtra("replyMode");
        remindInfo = intent.getParcelableExtra("noticeRemindInfo");

        findViewById(R.id.tvBack).setOnClickListener(this);
        allowCommentsBox = findViewById(R.id.cb_allow_comments);
        allowCommentsBox.setChecked(intent.getIntExtra("allowComments", 0) == 1);
        replyModeLayout = findViewById(R.id.rl_reply_mode_setting);
        replyModeText = findViewById(R.id.tv_reply_mode);
        remindLayout = findViewById(R.id.rl_unread_remind);
        replyModeLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        // The reply mode belongs to letters only.
        replyModeLayout.setVisibility(isLetter ? View.VISIBLE : View.GONE);
        showReplyMode();
    }

    private void showReplyMode() {
        replyModeText.setText("1".equals(replyMode) ? R.string.notice_reply_mode_reply : R.string.notice_reply_mode_comment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvBack) {
            onBackPressed();
        } else if (v == replyModeLayout) {
            Intent intent = new Intent(this, NoticeReplyModeActivity.class);
            intent.putExtra("replyMode", replyMode);
            startActivityForResult(intent, REQUEST_REPLY_MODE);
        } else if (v == remindLayout) {
            Intent intent = new Intent(this, NoticeUnreadRemindActivity.class);
            intent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(intent, REQUEST_REMIND);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_REPLY_MODE && resultCode == Activity.RESULT_OK) {
            replyMode = data.getStringExtra("replyMode");
            showReplyMode();
        } else if (requestCode == REQUEST_REMIND && resultCode == NoticeUnreadRemindActivity.RESULT_NOTICE_REMIND) {
            remindInfo = data.getParcelableExtra("noticeRemindInfo");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("replyMode", replyMode);
        intent.putExtra("allowComments", allowCommentsBox.isChecked() ? 1 : 0);
        intent.putExtra("noticeRemindInfo", remindInfo);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }
}
