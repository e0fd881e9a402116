package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.CourseManageViewModel;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;

import app.base.lifecycle.BaseActivity;
import app.mine.info.ProfileIntents;

import java.util.List;

/**
 * 课程管理：课程名与教学团队（教师、助教）。The intent carries "course" and "authority"; the course
 * as loaded again from the server goes back as the result ("course") when the screen closes.
 */
public class CourseManageActivity extends BaseActivity {

    public CToolbar toolbar;
    public TextView courseNameView;
    public LinearLayout teamLayout;
    public View loadingView;

    public CourseManageViewModel viewModel;
    public Course course;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_manage);
        course = getIntent().getParcelableExtra("course");
        if (course == null) {
            finish();
            return;
        }
        viewModel = ViewModelProviders.of(this).get(CourseManageViewModel.class);
        initViews();
        observeData();
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadCourse(this, course);
        viewModel.loadTeacherManage(this, course);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.course_manage));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View actionView) {
                if (actionView == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        courseNameView = findViewById(R.id.tv_course_name);
        courseNameView.setText(course.name);
        teamLayout = findViewById(R.id.ll_team);
        loadingView = findViewById(R.id.loadingView);
    }

    private void observeData() {
        viewModel.getCourseData().observe(this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course loaded) {
                loadingView.setVisibility(View.GONE);
                if (loaded != null) {
                    course = loaded;
                    courseNameView.setText(course.name);
                }
            }
        });
        viewModel.getManageData().observe(this, new Observer<TeacherCourseManageResponse>() {
            @Override
            public void onChanged(@Nullable TeacherCourseManageResponse response) {
                if (response == null || response.getData() == null) {
                    return;
                }
                teamLayout.removeAllViews();
                addTeachers(response.getData().getTeamTeacherList(), getString(R.string.course_manage_teacher));
                addTeachers(response.getData().getTeamAssistantList(), getString(R.string.course_manage_assistant));
            }
        });
    }

    /**
     * One row per member of the team, opening the member's profile.
     */
    private void addTeachers(List<CourseTeacher> teachers, String role) {
        if (teachers == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final CourseTeacher teacher : teachers) {
            View row = inflater.inflate(R.layout.item_course_manage_teacher, teamLayout, false);
            ((TextView) row.findViewById(R.id.tv_teacher_role)).setText(role);
            ((TextView) row.findViewById(R.id.tv_teacher_id)).setText(teacher.getUserId());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ProfileIntents.createProfileIntent(CourseManageActivity.this, teacher.getUserId()));
                }
            });
            teamLayout.addView(row);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("course", (android.os.Parcelable) course);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }
}
