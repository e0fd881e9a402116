package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;

import app.api.MirrorConfig2;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.classtask.ClassTaskCurriculumFragment;
import app.config.ApiHosts;
import app.curriculum.ui.CurriculumActivity;
import app.storage2.ToastUtil;

/**
 * 课程日程详情（老师端）: the tasks of one curriculum entry of a class, shown by
 * ClassTaskCurriculumFragment for the "curriculum" extra. When the fragment changed the entry,
 * the result carries curriculumChanged=true so the opening page reloads.
 */
public class ClassCurriculumTaskActivity extends BaseActivity {

    public Curriculum curriculum;
    public Course course;
    public Clazz clazz;
    public ClassTaskViewModel viewModel;
    public ClassTaskCurriculumFragment fragment;
    public boolean curriculumChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_curriculum_task);
        curriculum = getIntent().getParcelableExtra("curriculum");
        if (curriculum == null) {
            ToastUtil.showToast(this, "未获取到参数");
            finish();
            return;
        }
        course = new Course();
        course.id = curriculum.getCourseId();
        course.name = curriculum.getCourseName();
        course.fid = curriculum.getFid();
        course.isMirror = curriculum.getIsMirror();
        clazz = new Clazz();
        clazz.id = curriculum.getClassId();
        clazz.name = curriculum.getClassName();
        clazz.course = course;

        viewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        // The fragment reloads the entry through the view model only after it changed it.
        viewModel.getCurriculum().observe(this, new Observer<Curriculum>() {
            @Override
            public void onChanged(@Nullable Curriculum c) {
                if (c != null) {
                    curriculumChanged = true;
                }
            }
        });

        fragment = ClassTaskCurriculumFragment.newInstance(getIntent().getExtras());
        fragment.setCourse(course);
        fragment.setClazz(clazz);
        fragment.setCurriculum(curriculum);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_curriculum_task, fragment).commit();
    }

    /**
     * Opens the course itself, under the mirror hosts of its unit when it is mirrored.
     */
    public void showCourseView() {
        if (course.isMirror == 1) {
            MirrorConfig2.applyMirrorForUnit(course.fid);
        } else {
            ApiHosts.configure(null, null, null, null, null, null);
        }
        Intent intent = new Intent(this, TeacherCourseActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Opens the course schedule, where the other lessons of the course are listed.
     */
    public void showLessonList() {
        Bundle bundle = new Bundle();
        bundle.putInt(CurriculumActivity.ARG_ROLE, course.role);
        ActivityLauncher.launch(this, CurriculumActivity.class, bundle);
    }

    @Override
    public void onBackPressed() {
        if (curriculumChanged) {
            Intent data = new Intent();
            data.putExtra("curriculumChanged", true);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }
}
