/*
 * Shows a teacher's class list for one course by hosting a single fragment in a shared layout. The
 * course object from the intent is converted into CourseParams, stored under "params" in the
 * intent's extras bundle, and that bundle becomes the fragment's arguments. A back-press listener
 * registered with the status bar helper declines to intercept the swipe-back gesture.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.classtask.TeacherClazzListFragment;
import app.course.CourseLoader;

@NBSInstrumented
public class TeacherCourseActivity extends BaseActivity {

    TeacherClazzListFragment courseFragment;
    /**
     * Returning false tells the status bar helper this screen does not take over swipe-back.
     */
    BackPressListener backHandler = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        StatusBarHelper.get(this).setBackPressListener(backHandler);
        Bundle bundle = getIntent().getExtras();
        Course course = getIntent().getParcelableExtra("course");
        CourseParams params = CourseLoader.toCourseParams(course);
        // The converted params are added beside the original extras, so the fragment receives both
        // the raw intent data and "params".
        bundle.putParcelable("params", params);
        courseFragment = TeacherClazzListFragment.newInstance(params);
        if (bundle != null) {
            courseFragment.setArguments(bundle);
        }

        // replace rather than add, so the container always holds a single class list fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, courseFragment).commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
