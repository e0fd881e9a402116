/*
 * Lets the user enter a course unit name of up to 50 characters and submit it through
 * AddUnitViewModel, then returns the unit to the calling screen. onCreate copies the "course" and
 * "unit" extras into the view model, binds the views, wires the listeners and then observes two
 * LiveData sources. Either a non-null unit or a Data whose result is 1 finishes with RESULT_OK and
 * the unit in the "unit" extra; any other result is shown as a toast with its error message. A
 * text watcher keeps the clear icon and the submit action's colour in step with the text.
 */
package com.elnoren.mobile.course.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.viewmodel.AddUnitViewModel;
import com.elnoren.mobile.study.model.Data;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

@NBSInstrumented
public class AddUnitActivity extends BaseActivity {

    public CToolbar toolBar;
    public EditText edit_name;
    public View pbWait;
    public ImageView iv_delete;
    public AddUnitViewModel addUnitViewModel;
    public NBSTraceUnit traceUnit;

    /**
     * Only afterTextChanged does anything, so the UI is updated once per edit, after the text has
     * changed.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateClearButton(s);
        }
    };

    /**
     * Clearing the text fires the text watcher, which then hides the clear icon and greys the
     * submit action.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.iv_delete) {
                edit_name.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The left action acts as back and the right action submits the name.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolBar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolBar.getRightAction()) {
                submitName();
            }
        }
    };
    /**
     * On success it returns the view model's current unit, which may be the one passed in through
     * the intent extra.
     */
    public Observer<Data> resultObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            if (data == null) {
                return;
            }
            if (data.getResult() == 1) {
                Intent intent = new Intent();
                intent.putExtra("unit", addUnitViewModel.getCourseUnit());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils2.show(AddUnitActivity.this, data.getErrorMsg());
            }

        }
    };
    public Observer<CourseUnit> unitObserver = new Observer<CourseUnit>() {
        @Override
        public void onChanged(@Nullable CourseUnit courseUnit) {
            if (courseUnit == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("unit", courseUnit);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private void initListener() {
        toolBar.setOnActionClickListener(toolbarListener);
        iv_delete.setOnClickListener(onClickListener);
        edit_name.addTextChangedListener(textWatcher);
        // LengthFilter returns null when the whole change fits, and otherwise returns the part
        // that fits, so any trimming shows the toast. For example, with 48 characters present,
        // pasting 5 keeps 2, and "ab" differs from the pasted text, so the toast appears. When
        // nothing fits, the empty result also differs and the toast is shown.
        edit_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
                if (filter == null) {
                    return null;
                }
                if (!TextUtils.equals(filter,source)){
                    ToastUtils2.show(AddUnitActivity.this, "最多输入50个字哦");
                }
                return filter;
            }
        }});
    }

    private void initViewModel() {

        // The view model is scoped to this activity, yet course and unit are copied from the
        // intent again on every onCreate.
        addUnitViewModel = ViewModelProviders.of(this).get(AddUnitViewModel.class);
        Course course = getIntent().getParcelableExtra("course");
        CourseUnit courseUnit = getIntent().getParcelableExtra("unit");
        addUnitViewModel.setCourse(course);
        addUnitViewModel.setCourseUnit(courseUnit);
    }

    private void initViews() {
        toolBar = (CToolbar) findViewById(R.id.toolBar);
        toolBar.setOnActionClickListener(toolbarListener);
        toolBar.getRightAction().setText(R.string.positive);
        // The grey colour matches the state updateClearButton sets for empty text.
        toolBar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.color_999999));
        pbWait = findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        edit_name = (EditText) findViewById(R.id.edit_name);
        toolBar.getTitleView().setText(getResources().getString(R.string.teacher_course_new_unit));
    }

    /**
     * An empty name stops here with a toast. Otherwise the save is delegated to the view model,
     * and the result arrives through the observers, not as a return value.
     */
    private void submitName() {
        String unitName = edit_name.getText().toString();
        if (StringUtils2.isEmpty(unitName)) {
            ToastUtils2.show(this, getResources().getString(R.string.no_unit_name));
            return;
        }
        addUnitViewModel.saveUnitName(this, unitName);
    }

    private void observeViewModel() {
        addUnitViewModel.getUnitLive().observe(this, unitObserver);
        addUnitViewModel.getDataLive().observe(this, resultObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddUnitActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_unit);
        initViewModel();
        initViews();
        initListener();
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 根据edittext输入的内容来操作清除按钮以及提交按钮
     */
    private void updateClearButton(Editable s) {
        if (StringUtils3.isEmpty(s.toString())) {
            iv_delete.setVisibility(View.GONE);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
        }
        if (edit_name.getText().length() > 0) {
            toolBar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.elnoren_blue));
            toolBar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolBar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            toolBar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddUnitActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddUnitActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddUnitActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddUnitActivity.class.getName());
        super.onStop();
    }
}
