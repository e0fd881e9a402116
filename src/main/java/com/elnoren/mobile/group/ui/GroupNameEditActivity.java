package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.swipeback.BaseActivity2;
import group.topic.detail.GroupNameEditFragment;

/**
 * Edits a group's name and avatar: hosts GroupNameEditFragment with the "args" bundle (the
 * "group" to edit), which sets this activity's result when saved.
 */
public class GroupNameEditActivity extends BaseActivity2 {

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment != null) {
            return;
        }
        fragment = new GroupNameEditFragment();
        fragment.setArguments(getIntent().getBundleExtra("args"));
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

}
