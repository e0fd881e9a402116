package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * Edits the introduction of a course (its "schools" text). The course comes in and goes back
 * under "course"; the caller sends it to the server with the rest of the course form.
 */
public class EditCourseIntroduceActivity extends BaseActivity {

    public CToolbar toolbar;
    public EditText introduceEdit;
    public Course course;

    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                finishWithIntroduce();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_course_introduce);
        course = getIntent().getParcelableExtra("course");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.course_introduce));
        toolbar.getRightAction().setActionText("完成");
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(actionClickListener);
        introduceEdit = findViewById(R.id.et_introduce);
        if (course != null && course.schools != null) {
            introduceEdit.setText(course.schools);
            introduceEdit.setSelection(introduceEdit.getText().length());
        }
    }

    private void finishWithIntroduce() {
        if (course == null) {
            course = new Course();
        }
        course.schools = introduceEdit.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra("course", (Parcelable) course);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
