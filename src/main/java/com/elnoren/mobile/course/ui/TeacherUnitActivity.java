package com.elnoren.mobile.course.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Teacher course unit screen: the fragment container showing the teacher unit list, with the
 * intent extras ("course", "from") as the fragment's arguments.
 */
public class TeacherUnitActivity extends FragmentContainerActivity {

    private static final String UNIT_FRAGMENT = "app.course2.TeacherUnitFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getIntent().getStringExtra("fragment") == null) {
            getIntent().putExtra("fragment", UNIT_FRAGMENT);
        }
        super.onCreate(savedInstanceState);
    }
}
