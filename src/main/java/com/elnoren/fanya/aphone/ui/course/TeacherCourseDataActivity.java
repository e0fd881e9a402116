package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.course.student.CourseResourceFragment;
import app.launch.ResourceCache;
import app.util2.StringUtils3;

/**
 * 教师课程资料：标题为课程名（或 courseArgs 的标题），内容是课程资料列表（extra courseArgs）。
 * Started for a pick (a select mode in courseArgs), the right action hands the resources selected
 * in ResourceCache to its callback and closes with RESULT_OK.
 */
public class TeacherCourseDataActivity extends BaseActivity {

    public CourseArgs courseArgs;
    public CToolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course_data);
        courseArgs = getIntent().getParcelableExtra("courseArgs");
        if (courseArgs == null) {
            finish();
            return;
        }
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(StringUtils3.isEmpty(courseArgs.getTitle()) ? courseArgs.getCourseName() : courseArgs.getTitle());
        final boolean picking = courseArgs.getSelectMode() != 0;
        if (picking) {
            toolbar.getRightAction().setText(getString(R.string.positive));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                } else if (picking && view == bar.getRightAction()) {
                    ResourceCache.getInstance().finishSelection(ResourceCache.getInstance().getSelected());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        if (savedInstanceState == null) {
            String rootId = StringUtils3.isEmpty(courseArgs.getRootId()) ? "0" : courseArgs.getRootId();
            CourseResourceFragment fragment = CourseResourceFragment.newInstance(courseArgs.getCourseId(),
                    courseArgs.getClazzId(), rootId, "", Math.max(courseArgs.getmNextPage(), 1),
                    courseArgs.getPersonId(), courseArgs.getClazzState());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.course_data_container, fragment)
                    .commit();
        }
    }
}
