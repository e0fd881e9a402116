package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.BaseActivity;
import app.course.student.CourseResourceFragment;

/**
 * Course data (resources) of one class for a student. Extras: courseId, clazzId, rootId,
 * searchKey, pageIndex, clazzState and optionally personId.
 */
public class StudentResourceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // Without a "personId" extra the current account's puid stands for the person.
            String personId = extras.getString("personId", AccountManager.getInstance().getCurrentAccount().getPuid());
            CourseResourceFragment fragment = CourseResourceFragment.newInstance(
                    extras.getString("courseId"),
                    extras.getString("clazzId"),
                    extras.getString("rootId", ""),
                    extras.getString("searchKey", ""),
                    extras.getInt("pageIndex", 1),
                    personId,
                    extras.getInt("clazzState"));
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment)
                    .commit();
        }
    }
}
