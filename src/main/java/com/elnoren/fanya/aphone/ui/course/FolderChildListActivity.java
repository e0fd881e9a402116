package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.course.student.CourseResourceFragment;

/**
 * 学生课程资料的子文件夹：标题为文件夹名，内容是该文件夹下的资料列表（extra courseArgs）
 */
public class FolderChildListActivity extends BaseActivity {

    public CourseArgs courseArgs;
    public CToolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_child_list);
        courseArgs = getIntent().getParcelableExtra("courseArgs");
        if (courseArgs == null) {
            finish();
            return;
        }
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(courseArgs.getTitle());
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        if (savedInstanceState == null) {
            CourseResourceFragment fragment = CourseResourceFragment.newInstance(courseArgs.getCourseId(),
                    courseArgs.getClazzId(), courseArgs.getRootId(), "", 1, courseArgs.getPersonId(),
                    courseArgs.getClazzState());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.folder_container, fragment)
                    .commit();
        }
    }
}
