/*
 * Lets the user pick knowledge entries of one course and hands the picked entries back to whoever
 * launched the screen. The start helpers wrap the Course in a Parcelable Params under PARAMS_KEY.
 * onCreate passes it to a CourseChapterSelectViewModel, which loads the list and owns the
 * selection. The adapter reads each row's check state from the view model through
 * selectionListener, while the toolbar actions select or clear everything, confirm, or go back.
 * Confirming gives the course and selection to the CourseChapterHolder singleton, sets RESULT_OK
 * and finishes, and onDestroy clears that holder's callback.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.viewmodel.CourseChapterSelectViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.classtask.ActivityClickListener;
import app.classtask.CourseChapterHolder;
import app.classtask.KnowledgeAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class CourseChapterSelectorActivity extends BaseActivity {
    public static final String PARAMS_KEY = "params";

    public CToolbar toolbar;
    public View loadingView;
    public SwipeRecyclerView recyclerView;
    public View reloadView;
    public KnowledgeAdapter adapter;
    public CourseChapterSelectViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * The selection is handed over through CourseChapterHolder, not the result Intent; setResult
     * carries no data, so a caller using startForResult only learns that the user confirmed. This
     * is reached only from the Done action and only when at least one entry is selected.
     */
    private void saveAndFinish() {
        CourseChapterHolder.getInstance().deliver(viewModel.getParams().course, viewModel.getSelectedKnowledge());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Layer 1 rows are the selectable ones: a tap flips the row's cbSelector checkbox, then
     * redraws every row and the toolbar labels. Rows of any other layer open the chapter detail
     * screen instead.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Knowledge knowledge = (Knowledge) adapter.getItem(position);

            if (knowledge.layer == 1) {
                CheckBox cbSelector = view.findViewById(R.id.cbSelector);
                // If the row view has no cbSelector, nothing is flipped, but the list and toolbar
                // are still refreshed.
                if (cbSelector != null) {
                    cbSelector.setChecked(!cbSelector.isChecked());
                }

                adapter.notifyDataSetChanged();
                updateToolbar();
            } else {
                openChapterDetail(knowledge);
            }
        }
    };

    /**
     * Picks the action by comparing the clicked view's identity with each toolbar action view.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar paramToolbar, View paramView) {
            if (paramView == toolbar.getRightAction()) {
                // Done does nothing while the selection is empty, which matches the grey colour
                // updateToolbar gives it.
                if (viewModel.getSelectedKnowledge().size() > 0) {
                    saveAndFinish();
                }
            } else if (paramView == toolbar.getLeftAction2()) {
                // The button toggles between two states: a full selection is cleared, and anything
                // less, including a partial selection, becomes select-all.
                if (viewModel.isAllSelected()) {
                    viewModel.clearSelection();
                } else {
                    viewModel.selectAll();
                }
                adapter.notifyDataSetChanged();
                updateToolbar();
            } else if (paramView == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * The adapter keeps no check state of its own and asks the view model for each row, so the
     * view model is the one place where the selection lives.
     */
    public KnowledgeAdapter.CheckListener selectionListener = new KnowledgeAdapter.CheckListener() {
        @Override
        public boolean isChecked(Knowledge knowledge) {
            return viewModel.isSelected(knowledge);
        }

        @Override
        public void onCheckChanged(boolean isChecked, Knowledge knowledge) {
            viewModel.setSelected(isChecked, knowledge);
            // Redraws every row so each checkbox matches the view model after the change.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Each observer is tied to this activity's lifecycle, so callbacks stop once the activity is
     * destroyed.
     */
    private void observeViewModel() {
        viewModel.getKnowledgeList().observe(this, knowledge -> {
            // The title is set again from params.course each time a new list arrives.
            toolbar.getTitleView().setText(viewModel.getParams().course.name);
            adapter.setItems(knowledge);
        });

        viewModel.getLoading().observe(this, paramBoolean -> loadingView.setVisibility(paramBoolean ? View.VISIBLE : View.GONE));

        viewModel.getLoadFailed().observe(this, paramBoolean -> {
            reloadView.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
            // The reload click listener is attached on every emission, including when the flag is
            // false and the view is hidden.
            reloadView.setOnClickListener(new ActivityClickListener(this));
        });

        // Keeps the Done count and the select-all label in step whenever the view model reports a
        // selection change.
        viewModel.getSelectionChanged().observe(this, state -> {
            updateToolbar();
        });
    }

    private void setupViews() {
        setupRecyclerView();
        updateToolbar();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new KnowledgeAdapter(this);
        adapter.setCheckListener(selectionListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        toolbar = ((CToolbar) findViewById(R.id.titleBar));
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.lv_chapter);
    }

    /**
     * Example: with 3 entries selected, Done shows the comment_done text followed by "(3)" in
     * blue. With none selected it shows the plain text in grey. The second left action reads
     * cancel-select-all only when everything is selected.
     */
    private void updateToolbar() {
        if (viewModel.isAllSelected()) {
            toolbar.getLeftAction2().setText(getString(R.string.public_cancel_select_all));
        } else {
            toolbar.getLeftAction2().setText(getString(R.string.public_select_all));
        }
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);

        if (viewModel.getSelectedKnowledge().size() > 0) {
            toolbar.getRightAction().setText(getString(R.string.comment_done) + "(" + viewModel.getSelectedKnowledge().size() + ")");
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
        } else {
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        }
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseChapterSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selector);
        // Expects the Params extra that the start helpers put under PARAMS_KEY.
        Params params = getIntent().getParcelableExtra(PARAMS_KEY);

        viewModel = ViewModelProviders.of(this).get(CourseChapterSelectViewModel.class);
        viewModel.setParams(params);

        bindViews();
        setupViews();

        viewModel.loadChapters(this);
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callback held by the shared CourseChapterHolder when this screen is
        // destroyed.
        CourseChapterHolder.getInstance().clearCallback();
    }

    private void openChapterDetail(Knowledge knowledge) {
        // This repeats the layer check from itemClickListener, so a layer 1 entry never opens the
        // detail screen, even when the method is called directly.
        if (knowledge.layer == 1) return;
        Intent intent = new Intent(this, ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", viewModel.getParams().course.id);
        intent.putExtra("comefrom", "watch");
        intent.putExtra("singleBrowse", true);
        intent.putExtra("isMirror", viewModel.getParams().course.isMirror);
        startActivity(intent);
    }

    /**
     * Uses startActivity, so no result comes back. startForResult delivers RESULT_OK to
     * requestCode, and startFromFragment routes that result to the given fragment.
     */
    public static void start(Activity context, Course course) {
        Params params = new Params().setCourse(course);
        Intent intent = new Intent(context, CourseChapterSelectorActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Course course, int requestCode) {
        Params params = new Params().setCourse(course);
        Intent intent = new Intent(activity, CourseChapterSelectorActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, Course course, int requestCode) {
        Params params = new Params().setCourse(course);
        Intent intent = new Intent(fragment.getContext(), CourseChapterSelectorActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseChapterSelectorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseChapterSelectorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseChapterSelectorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseChapterSelectorActivity.class.getName());
        super.onStop();
    }

    /**
     * Carries the course through the Intent. writeToParcel and Params(Parcel) must read and write
     * the same fields in the same order.
     */
    public static class Params implements Parcelable {
        public Course course;

        public Params() {
        }

        public Course getCourse() {
            return course;
        }

        public Params setCourse(Course course) {
            this.course = course;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.course, flags);
        }

        public Params(Parcel in) {
            // Uses Course's class loader so the nested Parcelable can be rebuilt from the parcel.
            this.course = in.readParcelable(Course.class.getClassLoader());
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

}
