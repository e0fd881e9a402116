package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;

import app.base.lifecycle.BaseActivity;

/**
 * The message screen of a large course, a course without a class chat group (empty chatid).
 * Reads the optional extras "chatCourseInfo" (title) and "openMission" (opens the mission list
 * at once); the attachment views check for this screen to show their course badges.
 */
public class LargeCourseMessageActivity extends BaseActivity implements View.OnClickListener {

    public ChatCourseInfo chatCourseInfo;

    public TextView tvTitle;
    public Button btnLeft;
    public Button btnRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_course_message);
        tvTitle = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        Intent intent = getIntent();
        chatCourseInfo = intent.getParcelableExtra("chatCourseInfo");
        // Opened from the conversation list there is no course info; the screen keeps its plain
        // title.
        if (chatCourseInfo != null && !TextUtils.isEmpty(chatCourseInfo.getClazzName())) {
            tvTitle.setText(chatCourseInfo.getClazzName());
        } else {
            tvTitle.setText(R.string.large_course_message_title);
        }
        if (savedInstanceState == null && intent.getBooleanExtra("openMission", false)) {
            openMissions();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnLeft) {
            onBackPressed();
        } else if (view == btnRight) {
            openMissions();
        }
    }

    private void openMissions() {
        startActivity(new Intent(this, CourseMissionListActivity.class));
    }
}
