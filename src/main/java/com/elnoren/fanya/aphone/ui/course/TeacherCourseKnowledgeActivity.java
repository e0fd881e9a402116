package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.base.lifecycle.BaseActivity;
import app.course2.CourseChapterListFragment;

/**
 * The teacher's chapter list of a course as a screen of its own. The intent's extras ("course",
 * "authority", "role") become the list's arguments.
 */
public class TeacherCourseKnowledgeActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            CourseChapterListFragment fragment = new CourseChapterListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
