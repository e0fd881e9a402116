/*
 * Search screen for course resources that shows either a student or a teacher resource list,
 * chosen by courseArgs.isTeacher(). onCreate reads courseArgs and searchType from the intent
 * before the base search activity is created, then configures the action button.
 * createResultFragment builds or reuses the fragment for the current role, and doSearch forwards
 * each key to that fragment once it is attached. In teacher mode the fragment reports its
 * selection through a listener that relabels the action button, and pressing the button hands
 * finishing over to the fragment.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.CommonUtils2;
import app.list.BaseSearchActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.course.student.CourseResourceFragment;
import app.course.student.TeacherResourceFragment;

import java.util.List;

@NBSInstrumented
public class ResourceDataSearchActivity extends BaseSearchActivity {

    /**
     * Read once from the "courseArgs" extra. The teacher branch of createResultFragment mutates
     * this same object before handing it to the fragment.
     */
    public CourseArgs courseArgs;

    public CourseResourceFragment studentFragment;

    public TeacherResourceFragment teacherFragment;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ResourceDataSearchActivity.class.getName());
        Intent intent = getIntent();
        // Both extras are read before super.onCreate so they are in place for anything the base
        // class does during its own creation. searchType falls back to 30 when the extra is
        // absent, and courseArgs is required because it is dereferenced below.
        courseArgs = intent.getParcelableExtra("courseArgs");
        searchType = intent.getIntExtra("searchType", 30);
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this).setDarkMode(false);
        // actionText is inherited and is touched only after super.onCreate. It starts with the
        // confirm label in the same blue used for the enabled selection state.
        actionText.setText(getString(R.string.sure));
        actionText.setTextColor(Color.parseColor("#0099FF"));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // In teacher mode, finishing is delegated to the fragment along with its
                // selection. In student mode there is nothing to return, so the screen closes with
                // RESULT_CANCELED.
                if (teacherFragment != null) {
                    teacherFragment.finishWithSelection();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The button is shown only when the select mode equals 36865; any other mode hides it.
        if (courseArgs.getSelectMode() == 36865) {
            actionText.setVisibility(View.VISIBLE);
        } else {
            actionText.setVisibility(View.GONE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden against actionTextAlt before the default back handling runs.
        CommonUtils2.hideSoftInput(this, actionTextAlt);
        super.onBackPressed();
    }

    @Override
    public void doSearch(String key) {
        // The key is dropped when the matching fragment is null or not yet added, so a search
        // issued before attachment does nothing. Students search by root, course, class and person
        // ids; teachers get the title refreshed and the source switched to the new key.
        if (!courseArgs.isTeacher()) {
            if (studentFragment != null && studentFragment.isAdded()) {
                studentFragment.search(courseArgs.getRootId(), courseArgs.getCourseId(), key, courseArgs.getClazzId(), courseArgs.getPersonId());
            }
        } else {
            if (teacherFragment != null && teacherFragment.isAdded()) {
                teacherFragment.setTitleText(courseArgs.getTitle());
                teacherFragment.switchResourceSource(courseArgs.getCourseId(), key, courseArgs.getRootId());
            }
        }
    }

    @Override
    public Fragment createResultFragment() {
        // Each role caches one fragment, and the other field stays null; the action button's click
        // handler tests exactly that null.
        if (!courseArgs.isTeacher()) {
            if (studentFragment == null) {
                studentFragment = CourseResourceFragment.newInstance(courseArgs.getCourseId(), courseArgs.getClazzId(), courseArgs.getRootId(), "", 1, courseArgs.getPersonId(), courseArgs.getClazzState());
            }
        } else {
            if (teacherFragment == null) {
                // Before first creation, the shared courseArgs is reset to an empty key at page 1
                // in search mode, with the fragment's own toolbar, search bar and quote button
                // turned off.
                courseArgs.setSearchKey("");
                courseArgs.setmNextPage(1);
                courseArgs.setSearch(true);
                courseArgs.setShowToolBar(false);
                courseArgs.setShowSearchBar(false);
                courseArgs.setShowQuoteButton(false);
                teacherFragment = TeacherResourceFragment.newInstance(courseArgs);
                teacherFragment.setSearchMode(true);
            }
            // The listener is reattached on every call, even when the fragment is reused. Example:
            // with 0 selected the button is disabled and shows the done label in grey; with 3
            // selected it is enabled and shows the done label followed by (3) in blue.
            teacherFragment.setResourceListener(new TeacherResourceFragment.ResourceListener() {
                @Override
                public void onResourcesChanged(List<Resource> mSelectList) {
                    int selectCount = mSelectList.size();
                    if (selectCount < 1) {
                        actionText.setEnabled(false);
                        actionText.setText(getString(R.string.comment_done));
                        actionText.setTextColor(Color.parseColor("#999999"));
                    } else {
                        actionText.setEnabled(true);
                        actionText.setText(getString(R.string.comment_done) + "(" + selectCount + ")");
                        actionText.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        // Returns the fragment for the current role, which is the same instance on repeated calls.
        return courseArgs.isTeacher() ? teacherFragment : studentFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override calls super between the monitoring hooks, in the order begin hook,
     * super call, end hook.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResourceDataSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResourceDataSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResourceDataSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResourceDataSearchActivity.class.getName());
        super.onStop();
    }
}
