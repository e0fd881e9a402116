package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.gartetor.to.TData;

import app.base.lifecycle.BaseActivity;
import app.meet.api.HyDataUtil;
import app.net.Resource2;

/**
 * 等候室: shown to a member while the meeting's waiting room is on. The meeting is loaded again
 * every few seconds; once the waiting room is off the lesson room opens.
 */
public class LesssonOnlineWaitingRoomActivitySw extends BaseActivity {

    public static final long CHECK_INTERVAL_MS = 5000L;

    public String courseId;
    public String channel;
    public String classId;
    public String ext;
    public Handler handler = new Handler();
    public Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkMeeting();
        }
    };

    /**
     * The arguments are the lesson room's extras "courseid", "channel", "classid" and "ext", in
     * the order the lesson room passes them.
     */
    public static void start(Context context, String courseId, String channel, String classId, String ext) {
        Intent intent = new Intent(context, LesssonOnlineWaitingRoomActivitySw.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("channel", channel);
        intent.putExtra("classid", classId);
        intent.putExtra("ext", ext);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_online_waiting_sw);
        courseId = getIntent().getStringExtra("courseid");
        channel = getIntent().getStringExtra("channel");
        classId = getIntent().getStringExtra("classid");
        ext = getIntent().getStringExtra("ext");
        ((TextView) findViewById(R.id.tv_waiting_title)).setText(R.string.lesson_waiting_room_title);
        ((TextView) findViewById(R.id.tv_waiting_tip)).setText(R.string.lesson_waiting_room_tip);
        findViewById(R.id.tv_waiting_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
    }

    private void checkMeeting() {
        HyDataUtil.getMeeting(this, courseId, classId, channel, ext, new Observer<Resource2<TData<MeetingBean>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<MeetingBean>> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                MeetingBean bean = resource.isSuccess() && resource.data != null && resource.data.getResult() == 1
                        ? resource.data.getData() : null;
                if (bean != null && bean.meetExtend != null && bean.meetExtend.onWaitRoom != 1) {
                    enterLesson();
                    return;
                }
                handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
            }
        });
    }

    private void enterLesson() {
        Intent intent = new Intent(this, LesssonOnlineActivitySw.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("channel", channel);
        intent.putExtra("classid", classId);
        intent.putExtra("ext", ext);
        intent.putExtra("isWaitingAllowed", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        super.onDestroy();
    }
}
