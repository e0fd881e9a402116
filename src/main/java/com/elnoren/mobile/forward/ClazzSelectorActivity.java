/*
 * Lets the user pick classes of one course from a checkable list and returns the picks to the
 * caller. onCreate reads the course and its class list from the intent extras and links each class
 * back to the course. Only after that does initViews build the adapter, because the adapter is
 * created from clazzList. The adapter reads and changes the selection through selectionListener,
 * which keeps selectedClazzes and refreshes the title-bar buttons. The done button returns copies
 * of the selected classes together with the course, using setResult.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.mobile.adapter.ClazzAdapter;
import app.swipeback.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ClazzSelectorActivity extends BaseActivity2 implements View.OnClickListener {
    public TextView tvTitle;
    public Button btnLeft;
    public Button btnRight;
    public Button btnLeft2;
    public ListView lvClass;
    public Course course;
    /**
     * Comes from the "clazzList" extra; onCreate sets each element's course field before the
     * adapter sees it.
     */
    public List<Clazz> clazzList;
    /**
     * The one record of what is selected; the adapter queries it row by row, and contains/remove
     * rely on Clazz equality.
     */
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    public ClazzAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * A tap anywhere on a row only flips that row's checkbox; selectedClazzes is not changed here
     * directly.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
            checkBox.setChecked(!checkBox.isChecked());
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * The adapter asks isSelected to draw each checkbox and reports checkbox changes through
     * onSelectionChanged.
     */
    public ClazzAdapter.SelectionListener selectionListener = new ClazzAdapter.SelectionListener() {
        @Override
        public boolean isSelected(Clazz clazz) {
            return selectedClazzes.contains(clazz);
        }

        @Override
        public void onSelectionChanged(boolean isChecked, Clazz clazz) {
            if (isChecked) {
                selectedClazzes.add(clazz);
            } else {
                selectedClazzes.remove(clazz);
            }
            // The button labels depend on the selection count, so they are refreshed after every
            // change.
            updateButtonStates();
        }
    };

    /**
     * Must run after clazzList is set, because the adapter is built from it.
     */
    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("选择课程");

        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        btnLeft2 = (Button) findViewById(R.id.btnLeft2);
        btnLeft2.setOnClickListener(this);

        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        lvClass = (ListView) findViewById(R.id.lv_class);
        adapter = new ClazzAdapter(this, clazzList);
        adapter.setSelectionListener(selectionListener);
        lvClass.setOnItemClickListener(itemClickListener);
        lvClass.setAdapter(adapter);
        // updateButtonStates makes both buttons visible, so the GONE set on btnRight above lasts
        // only until this call.
        updateButtonStates();
    }

    /**
     * Compares counts only; the size > 0 guard keeps an empty class list from counting as all
     * selected. For example, 3 selected of 3 gives true, while 0 of 0 gives false.
     */
    private boolean isAllSelected() {
        return selectedClazzes.size() > 0 && selectedClazzes.size() == clazzList.size();
    }

    /**
     * btnLeft2 is always visible and toggles between select-all and cancel-select-all. btnRight is
     * always visible too: with 2 selected it reads the done text plus "(2)" in the accent color,
     * and with none it shows the plain done text in grey.
     */
    private void updateButtonStates() {
        if (isAllSelected()) {
            btnLeft2.setText(getString(R.string.public_cancel_select_all));
            btnLeft2.setTextColor(Color.parseColor("#0099FF"));
            btnLeft2.setVisibility(View.VISIBLE);
        } else {
            btnLeft2.setText(getString(R.string.public_select_all));
            btnLeft2.setTextColor(Color.parseColor("#0099FF"));
            btnLeft2.setVisibility(View.VISIBLE);
        }
        if (selectedClazzes.size() > 0) {
            btnRight.setText(getString(R.string.comment_done) + "(" + selectedClazzes.size() + ")");
            btnRight.setTextColor(Color.parseColor("#0099FF"));
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setText(getString(R.string.comment_done));
            btnRight.setTextColor(Color.parseColor("#999999"));
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends copies rather than the originals. On each copy the course back-reference is cleared so
     * the parcel does not nest the course inside every class, and any class whose copy is null is
     * skipped.
     */
    private void finishWithSelection() {
        Intent data = new Intent();
        ArrayList<Clazz> selectedClazzList = new ArrayList<>();
        for (Clazz clazz : selectedClazzes) {
            Clazz copy = clazz.copy();
            if (copy != null) {
                copy.course = null;
                selectedClazzList.add(copy);
            }
        }
        // Gives the returned course an empty class list; the picked classes travel separately
        // under "clazzList".
        course.clazzList = new ArrayList<>();
        Bundle args = new Bundle();
        args.putParcelableArrayList("clazzList", selectedClazzList);
        args.putParcelable("course", course);
        data.putExtra("data", args);
        // The same bundle goes in both as the "data" extra and as top-level extras, so a caller
        // can read the keys either way.
        data.putExtras(args);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnLeft2:
                if (isAllSelected()) {
                    selectedClazzes.clear();
                    // Rows redraw from isSelected, so the adapter must be told the selection
                    // changed.
                    adapter.notifyDataSetChanged();
                } else {
                    // Clearing before addAll keeps any class from appearing in the selection
                    // twice.
                    selectedClazzes.clear();
                    selectedClazzes.addAll(clazzList);
                    adapter.notifyDataSetChanged();
                }
                updateButtonStates();
                break;
            case R.id.btnRight:
                // The grey done button stays clickable but does nothing while the selection is
                // empty.
                if (selectedClazzes.size() > 0) {
                    finishWithSelection();
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ClazzSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_selector);
        // The extras must hold both "course" and "clazzList"; the course is read through the
        // generic get and cast.
        Bundle args = getIntent().getExtras();
        course = (Course) args.get("course");
        clazzList = args.getParcelableArrayList("clazzList");
        // Each incoming class gets its course set here, before initViews hands the list to the
        // adapter.
        for (Clazz clazz : clazzList) {
            clazz.course = course;
        }
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super call with tracing hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ClazzSelectorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClazzSelectorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ClazzSelectorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClazzSelectorActivity.class.getName());
        super.onStop();
    }
}
