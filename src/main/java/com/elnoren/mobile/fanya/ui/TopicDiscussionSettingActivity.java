package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.util2.StringUtils3;

/**
 * Settings of a class topic discussion: how long it stays open ("time", in milliseconds, edited
 * in hours) and whether students may reply ("noAllowReply", 1 = no). Both come in and go back as
 * extras.
 */
public class TopicDiscussionSettingActivity extends BaseActivity {

    private static final long HOUR = 60 * 60 * 1000L;

    public CToolbar toolbar;
    public EditText durationEdit;
    public CheckBox noReplyBox;

    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                finishWithSettings();
            }
        }
    };

    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, TopicDiscussionSettingActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_discussion_setting);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.topic_discussion_setting));
        toolbar.getRightAction().setActionText("完成");
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(actionClickListener);
        durationEdit = findViewById(R.id.et_duration_hours);
        noReplyBox = findViewById(R.id.cb_no_allow_reply);
        long time = getIntent().getLongExtra("time", 24 * HOUR);
        durationEdit.setText(String.valueOf(time / HOUR));
        noReplyBox.setChecked(getIntent().getIntExtra("noAllowReply", 0) == 1);
    }

    private void finishWithSettings() {
        String hours = durationEdit.getText().toString().trim();
        long time = StringUtils3.isEmpty(hours) ? getIntent().getLongExtra("time", 24 * HOUR) : Long.parseLong(hours) * HOUR;
        Intent data = new Intent();
        data.putExtra("time", time);
        data.putExtra("noAllowReply", noReplyBox.isChecked() ? 1 : 0);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
