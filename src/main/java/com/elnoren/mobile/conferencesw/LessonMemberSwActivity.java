package com.elnoren.mobile.conferencesw;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.course.agora.LessonMemberFragment;

/**
 * 成员列表: the member list of the running lesson. The intent extras (for example "currentPage")
 * are handed to the member fragment as its arguments; the fragment sets this screen's result
 * when a group talk is picked.
 */
public class LessonMemberSwActivity extends BaseActivity {

    public LessonMemberFragment memberFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_member_sw);
        memberFragment = (LessonMemberFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (memberFragment == null) {
            memberFragment = new LessonMemberFragment();
            memberFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, memberFragment).commitAllowingStateLoss();
        }
    }
}
