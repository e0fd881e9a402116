/*
 * Runs a screen that either creates a course folder or renames an existing item, depending on the
 * rename flag passed in the launching intent. onCreate copies the intent extras into the view
 * model's CurriculumInfo, then builds the toolbar and a list whose adapter shares the view model's
 * folder items, then attaches LiveData observers and listeners. The steps must run in that order,
 * because each one reads fields set by the one before. The right toolbar action submits, and a
 * TRUE create or rename result finishes the screen with RESULT_OK. Class sharing goes through a
 * separate picker screen whose result returns through onActivityResult.
 */
package com.elnoren.mobile.course.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherFolderResource;
import com.elnoren.mobile.course.viewmodel.TeacherDataFolderViewModel;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.classtask.SelectClassFragment;
import app.main.module.course.unit.adapter.FolderAdapter;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import curriculum.model.CurriculumInfo;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TeacherDataFolderActivity2 extends BaseActivity implements CToolbar.OnActionClickListener, FolderAdapter.OnSelectionChangeListener {

    /**
     * Request code that onActivityResult checks to recognise the class picker's reply.
     */
    public static final int REQUEST_SELECT_CLAZZ = 1001;
    public RecyclerView recyclerView;
    public View waitView;
    public FolderAdapter adapter;

    public CToolbar toolbar;
    public TeacherDataFolderViewModel viewModel;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TeacherDataFolderActivity2.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_data_folder2);
        // initViewModel must come first because initViews reads CurriculumInfo and the folder
        // items. initListener must follow initViews, since toolbar and adapter are still null
        // before it.
        initViewModel();
        initViews();
        observeViewModel();
        initListener();
        loadInitialData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(TeacherDataFolderViewModel.class);
        CurriculumInfo curriculumInfo = viewModel.getCurriculumInfo();
        Intent intent = getIntent();
        curriculumInfo.setCourseId(intent.getStringExtra("courseId"));
        curriculumInfo.setCourseName(intent.getStringExtra("courseName"));
        curriculumInfo.setRootId(intent.getStringExtra("rootId"));
        curriculumInfo.setDataId(intent.getStringExtra("dataId"));
        // The extra is cast to Resource, so the launcher must pass a Resource parcelable or null.
        curriculumInfo.setCurrentResource((Resource) intent.getParcelableExtra("currentResource"));
        curriculumInfo.setRename(intent.getBooleanExtra("isRename", false));
        curriculumInfo.setName(intent.getStringExtra("name"));
        curriculumInfo.setFolder(intent.getBooleanExtra("isFolder", false));
        curriculumInfo.setUnitId(intent.getStringExtra("unitId"));
        // The "isOpen" extra is read only for folders; for other items the open state is not set
        // from the intent here.
        if (curriculumInfo.isFolder()) {
            curriculumInfo.setOpen(intent.getStringExtra("isOpen"));
        }
        // Called only after every extra has been copied, so initData sees the complete
        // CurriculumInfo.
        viewModel.initData();
    }

    private void observeViewModel() {
        viewModel.getClazzList().observe(this, clazzListObserver);
        viewModel.getCreateResult().observe(this, createResultObserver);
        viewModel.getRenameResult().observe(this, renameResultObserver);
        viewModel.getLoading().observe(this, loadingObserver);
    }

    private void initListener() {
        toolbar.setOnActionClickListener(this);
        adapter.setOnSelectionChangeListener(this);
    }

    private void initViews() {
        CurriculumInfo curriculumInfo = viewModel.getCurriculumInfo();
        toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(curriculumInfo.isRename() ? getResources().getString(R.string.common_modify) : getResources().getString(R.string.create_folder));
        // Sets the submit button's starting enabled state from the passed name, so a rename screen
        // with a name is enabled at once and a create screen with no name starts disabled.
        updateRightAction(viewModel.getCurriculumInfo().getName());
        waitView = findViewById(R.id.pbWait);
        recyclerView = findViewById(R.id.rv_teacher_data_folder);
        // A zero change duration lets rows rebound by notifyItemRangeChanged redraw without the
        // change animation.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the view model's own list, so view model changes show up only after
        // the notify calls in this class.
        adapter = new FolderAdapter(this, viewModel.getFolderItems());
        recyclerView.setAdapter(adapter);
    }

    private void loadInitialData() {
        // The class list is fetched only when renaming an item whose open state is "0"; creating
        // never triggers the fetch.
        if (viewModel.getCurriculumInfo().isRename() && "0".equals(viewModel.getCurriculumInfo().getOpenState())) { // 查班级列表
            viewModel.loadClazzList();
        }
    }

    private void submitOrCreate() {
        if (viewModel.getCurriculumInfo().isRename()) {
            viewModel.rename();
        } else {
            viewModel.createFolder();
        }
    }

    private void sendChangeBroadcast() {
        // Action string that other listeners use to learn that course resources changed; it is
        // sent only after a rename.
        Intent intent = new Intent("com.elnoren.teachercourse.resource.change");
        sendBroadcast(intent);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // A rename returns only the new name, while a create also returns the current resource
        // from CurriculumInfo.
        if (viewModel.getCurriculumInfo().isRename()) {
            sendChangeBroadcast();
            intent.putExtra("name", viewModel.getName());
        } else {
            intent.putExtra("name", viewModel.getName());
            intent.putExtra("currentResource", viewModel.getCurriculumInfo().getCurrentResource());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void updateRightAction(String value) {
        // An empty or null value disables the right action and greys it out; for example "" leaves
        // it unclickable in gray, and "Unit 1" makes it clickable in blue.
        if (!StringUtils3.isEmpty(value)) {
            toolbar.getRightAction().setClickable(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setClickable(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_999999));
        }
    }

    @Override
    public void updateSelection(int position) {
        // A whole-list refresh, because selecting an option can change any row.
        viewModel.selectOption(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(int position) {
        viewModel.changeSelection(position);
        // Rebinds every row except position 0. With 5 items it updates positions 1 to 4, leaving
        // the first row as it is.
        adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1);
    }

    @Override
    public void openClazzPicker() {
        // The picker opens only for open state "0"; for any other state this call does nothing.
        if ("0".equals(viewModel.getCurriculumInfo().getOpenState())) { // 选择共享班级
            Bundle bundle = new Bundle();
            bundle.putString("courseId", viewModel.getCurriculumInfo().getCourseId());
            bundle.putBoolean("singleChoose", false);
            // The "public" resource holds a list of TeacherFolderResource entries, each wrapping a
            // Clazz that is unwrapped below.
            List<TeacherFolderResource> selectedList = (List<TeacherFolderResource>) viewModel.findResource("public").getData();
            ArrayList<Clazz> selected = new ArrayList<>();
            for (TeacherFolderResource i : selectedList) {
                selected.add((Clazz) i.getData());
            }
            // An empty selection is sent as "selectedAll" instead of an empty list, so no chosen
            // classes means all classes to the picker.
            boolean selectedAll = selected.isEmpty();
            if (selectedAll) {
                bundle.putBoolean("selectedAll", true);
            } else {
                bundle.putParcelableArrayList("selectedClazz", selected);
            }
            ActivityLauncher.launchForResult(this, SelectClassFragment.class, bundle, REQUEST_SELECT_CLAZZ);
        }
    }

    @Override
    public void onToolbarAction(CToolbar instance, View action) {
        // Matches by identity against the toolbar's own action views; any other view is ignored.
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (action == toolbar.getRightAction()) {
            submitOrCreate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply with data is applied whatever its resultCode; a missing "selectedClazz" list
        // becomes null and is then dropped by applyClazzList.
        if (requestCode == REQUEST_SELECT_CLAZZ && data != null) {
            applyClazzList(data.getParcelableArrayListExtra("selectedClazz"));
        }
    }

    public Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean value) {
            // Only Boolean.TRUE shows the spinner; false and null both hide it.
            waitView.setVisibility(value == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    public Observer<List<Clazz>> clazzListObserver = new Observer<List<Clazz>>() {
        @Override
        public void onChanged(@Nullable List<Clazz> value) {
            // Class lists fetched by the view model and lists returned by the picker both go
            // through applyClazzList.
            applyClazzList(value);
        }
    };

    public Observer<Boolean> createResultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean value) {
            // Null and false both report failure. The screen finishes with RESULT_OK only on success
            // and stays open otherwise.
            ToastUtils2.showToast(TeacherDataFolderActivity2.this, value == Boolean.TRUE ? getResources().getString(R.string.create_success) : getResources().getString(R.string.create_failed));
            if (value == Boolean.TRUE) {
                finishWithResult();
            }
        }
    };

    public Observer<Boolean> renameResultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean value) {
            // As with create, the screen closes only after a successful rename and stays open
            // after a failed one.
            ToastUtils2.showToast(TeacherDataFolderActivity2.this, value == Boolean.TRUE ? getResources().getString(R.string.rename_success) : getResources().getString(R.string.rename_failed));
            if (value == Boolean.TRUE) {
                finishWithResult();
            }
        }
    };

    private void applyClazzList(List<Clazz> result) {
        // A null list leaves the current selection untouched. Otherwise the selection is stored
        // and the whole list redrawn.
        if (result != null) {
            viewModel.setSelectedClazz(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the base class, so back handling stays with BaseActivity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with the monitoring agent's begin and
        // end hooks so that the agent times it.
        NBSAppInstrumentation.activityRestartBeginIns(TeacherDataFolderActivity2.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TeacherDataFolderActivity2.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TeacherDataFolderActivity2.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TeacherDataFolderActivity2.class.getName());
        super.onStop();
    }
}
