/*
 * Lets the user pick departments level by level and returns them as "selectedDeptItems". Each
 * instance lists either top-level departments from ContactsDepartmentDao or, when launched with
 * "isChild" 3 and a non-empty "DeptItemsData", a given list of child departments. Tapping an
 * unchecked department that has children starts another instance for those children; when it
 * finishes with RESULT_OK and data, this instance passes that data up and finishes too, so a
 * choice made at any depth reaches the first caller. Taps and adapter checkbox changes toggle
 * entries in selectedItems, and updateDoneCount keeps the done button's count in step.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.LieaveItemView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import group.topic.detail.DeptAdapter;
import app.contacts.dao.ContactsDepartmentDao;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AddLeaveGroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DeptAdapter.Listener {
    public TextView titleView;
    public ListView listView;
    public Button leftButton;
    public Button rightButton;
    public View waitView;
    public LinearLayout itemContainer;
    public DeptAdapter adapter;
    public int mode = 0;
    /**
     * Request code for the nested instance started for a department's children; onActivityResult
     * only reacts to this code.
     */
    public static final int REQUEST_SELECT_DEPT = 0xff32;
    public ContactsDepartmentDao dataManager;
    public List<ContactsDepartmentInfo> allItems = new ArrayList<ContactsDepartmentInfo>();
    public List<ContactsDepartmentInfo> childItems = new ArrayList<ContactsDepartmentInfo>();
    /**
     * Selected departments of this instance only; handed to the adapter in loadDepartments and
     * returned by the done button.
     */
    public ArrayList<ContactsDepartmentInfo> selectedItems = new ArrayList<ContactsDepartmentInfo>();
    public String departmentName = "";
    public CheckBox selectAllBox;
    public NBSTraceUnit traceUnit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddLeaveGroupMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_add_group_member);

        dataManager = ContactsDepartmentDao.getInstance(this);

        initViews();
        loadDepartments();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Checked shows the public_select_all text and unchecked shows public_cancel_select_all; the
     * box state is set directly, so calling this does not fire the click handler.
     */
    private void setSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    private void loadDepartments() {
        titleView.setText(getString(R.string.pcenter_contents_selectcontants));
        // Runs before any list is loaded, so the done button starts as the comment_done string
        // plus "(0)".
        updateDoneCount();

        //在进行第一次选择以后，会根据前面的选择进行相应的处理
        List<ContactsDepartmentInfo> departmentItems = this.getIntent().getParcelableArrayListExtra("DeptItemsData");

        mode = getIntent().getIntExtra("isChild", 0);
        // Child mode also needs a non-empty list; with a null or empty "DeptItemsData" the screen
        // falls back to the top-level departments even when "isChild" is 3.
        if (departmentItems != null && departmentItems.size() > 0 && mode == 3) {
            // Only the box is marked checked here; no department is added to selectedItems.
            setSelectAll(true);
            selectAllBox.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.GONE);
            departmentName = this.getIntent().getStringExtra("departmentName");
            titleView.setText("" + departmentName);
            adapter = new DeptAdapter(this, departmentItems);
        } else {
            allItems = dataManager.findTopLevel(true);
            adapter = new DeptAdapter(this, allItems);
        }

        adapter.setListener(this);
        adapter.setSelectedItems(selectedItems);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_listview);
        listView.setOnItemClickListener(this);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        selectAllBox = (CheckBox) findViewById(R.id.btnAllSel);
        selectAllBox.setVisibility(View.GONE);
        selectAllBox.setOnClickListener(this);
    }

    /**
     * Sets the done button to the comment_done string plus the number of selected entries, e.g.
     * "(2)" for two; a null list leaves the text unchanged.
     */
    private void updateDoneCount() {
        if (selectedItems == null) {
            return;
        }

        int selected = 0;

        for (ContactsDepartmentInfo _DataItem : selectedItems) {
            selected++;

        }

        String title = getString(R.string.comment_done) + "(" + selected + ")";
        rightButton.setText(title);
    }

    @Override
    public void onItemCheckChanged(int pos, LieaveItemView item) {
        ContactsDepartmentInfo info = item.getDepartmentInfo();
        if (!item.isChecked()) {
            // Unchecking removes the first entry with the same id; checking appends without
            // checking for an existing entry.
            for (int i = 0; i < selectedItems.size(); i++) {
                String id = selectedItems.get(i).getId();
                if (info.getId().equals(id)) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            selectedItems.add(info);
        }
        updateDoneCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A nested instance that finished through the done button returns data, so this instance
        // forwards it and closes; the left button and Back return RESULT_OK without data, which
        // leaves this instance open.
        if (requestCode == REQUEST_SELECT_DEPT && resultCode == RESULT_OK && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnRight:
                // 如果没有选取任何一项，不处理，不跳转
                if (selectedItems == null || selectedItems.size() <= 0) {
                    ToastUtils2.show(this, "请至少选择一个部门!");
                } else {
                    Intent it = new Intent();
                    it.putParcelableArrayListExtra("selectedDeptItems", selectedItems);
                    setResult(RESULT_OK, it);
                    finish();
                }
                break;
            case R.id.btnLeft:
                // Returns RESULT_OK with no data, which a parent instance ignores, so only this
                // level closes.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnAllSel:
                // The click has already toggled the box, so isChecked gives the new state; the
                // count is recomputed afterwards from selectedItems.
                if (!selectAllBox.isChecked()) {
                    adapter.deselectAll();
                    setSelectAll(false);
                } else {
                    adapter.selectAll();
                    setSelectAll(true);
                }
                updateDoneCount();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object obj = adapter.getItem(position);
        if (obj instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo info = (ContactsDepartmentInfo) obj;
            // Children are looked up on every tap, and childItems is overwritten each time.
            childItems = dataManager.findByPid(info.getId());
            CheckBox box = (CheckBox) view.findViewById(R.id.cb_selected);
            if (childItems.size() > 0) {
                // A checked parent is deselected on tap instead of being opened, so its children
                // are only reachable while it is unchecked.
                if (box.isChecked()) {
                    box.setChecked(false);
                    deselectDepartment(info);
                } else {
                    // The nested instance starts with its own empty selection, and its result is
                    // passed up in place of anything chosen at this level.
                    Intent it = new Intent(this, AddLeaveGroupMemberActivity.class);
                    it.putExtra("isChild", 3);
                    it.putExtra("departmentName", "" + info.getName());
                    it.putParcelableArrayListExtra("DeptItemsData", (ArrayList<? extends Parcelable>) childItems);
                    startActivityForResult(it, REQUEST_SELECT_DEPT);
                }
            } else {
                // A department without children toggles straight between selected and not
                // selected.
                if (box.isChecked()) {
                    box.setChecked(false);
                    deselectDepartment(info);
                } else {
                    box.setChecked(true);
                    selectedItems.add(info);
                    updateDoneCount();
                }
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the left button: RESULT_OK with no data, so a parent instance stays
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用于反选操作
     *
     * @param dept
     */
    private void deselectDepartment(ContactsDepartmentInfo dept) {
        // Removes only the first entry whose id matches; a null department is ignored and leaves
        // the count as is.
        if (dept != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                String id = selectedItems.get(i).getId();
                if (dept.getId().equals(id)) {
                    selectedItems.remove(i);
                    break;
                }
            }
            updateDoneCount();
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddLeaveGroupMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddLeaveGroupMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddLeaveGroupMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddLeaveGroupMemberActivity.class.getName());
        super.onStop();
    }

}
