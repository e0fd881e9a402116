/*
 * Lets the user select reminders from a list and delete them together. onCreate inflates the
 * layout and wires the views, then loads the reminders for the current account and the
 * "happenFlag" extra, sorts them and resets the selection. Three lists must stay in step:
 * remindList holds the rows, checkedStates holds one flag per row at the same index, and
 * selectedList holds the beans to delete. A row tap toggles one entry, and the choose-mode button
 * selects or clears every entry. The delete button removes the selection from the database and
 * from remindList, then rebuilds the flags.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.reminder.core.adapter.RemindListAdapter;
import app.reminder.core.util.AccountHolder;
import app.reminder.core.util.RemindDatabase;
import app.reminder.core.util.RemindLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class GroupEditActivity extends Activity implements View.OnClickListener {

    public TextView chooseModeButton;  //选择模式
    public TextView deleteButton;  //删除按钮
    public ListView listView;  //提醒列表
    public RemindListAdapter adapter;  //列表数据适配器
    public ImageView exitView; //退出编辑页面
    public RemindLoader remindLoader;  //提醒数据加载器
    public int happenFlag; //发生标志
    public boolean chooseMode; //是否全选模式
    public List<RemindBean> remindList;  //所有提醒
    public List<RemindBean> selectedList; //待删除提醒
    public List<Boolean> checkedStates;  //check状态
    public NBSTraceUnit traceUnit;

    /**
     * remindList is still null when the adapter is built; loadReminders later passes the loaded
     * list through setReminds.
     */
    public GroupEditActivity() {
        //初始化数据
        selectedList = new ArrayList<>();
        checkedStates = new ArrayList<>();
        adapter = new RemindListAdapter(this, remindList);
        remindLoader = new RemindLoader(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.group_edit_exit) {
            finish();
        } else if (id == R.id.group_edit_delete_tv) {
            // An empty selection only shows a toast; the exit call is made before returning so
            // each enter call stays paired with an exit.
            if (selectedList.size() <= 0) {
                Toast.makeText(this, "请选择删除条目", Toast.LENGTH_SHORT).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Order matters: the database delete and in-memory removal come first, and
            // checkedStates is cleared before resetSelection because resetSelection appends one
            // false per remaining row; with 5 rows and 2 deleted it rebuilds 3 flags, whereas
            // skipping the clear would leave 8.
            new RemindDatabase(this).deleteReminds(selectedList);
            // removeAll matches by equals, so every row equal to a selected bean is dropped.
            remindList.removeAll(selectedList);
            checkedStates.clear();
            selectedList.clear();
            chooseMode = false;
            resetSelection();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.group_edit_choose_mode) {
            chooseMode = !chooseMode;
            chooseModeButton.setText(chooseMode ? "取消全选" : "全选");
            if (chooseMode) {
                selectedList.clear();
                selectedList.addAll(remindList);
                // The loops walk checkedStates rather than remindList, which relies on both having
                // the same length.
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i, true);
                }
            } else {
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i, false);
                }
                selectedList.clear();
            }
            adapter.setCheckedStates(checkedStates);
            adapter.notifyDataSetChanged();
            // The delete button is highlighted only while something is selected; otherwise it goes
            // back to the grey outline and grey text.
            deleteButton.setBackgroundResource(selectedList.size() > 0 ? R.color.elnorenBlue : R.drawable.shape_line_bg);
            deleteButton.setTextColor(selectedList.size() > 0 ? Color.WHITE : getResources().getColor(R.color.timeGrey));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        // initViews must run before loadReminders, since resetSelection writes to chooseModeButton
        // and deleteButton.
        initViews();
        // Without the extra the flag is 0, which also selects the oldest-first order in
        // loadReminders.
        happenFlag = getIntent().getIntExtra("happenFlag", 0);
        loadReminders(happenFlag);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        exitView = (ImageView) findViewById(R.id.group_edit_exit);
        chooseModeButton = (TextView) findViewById(R.id.group_edit_choose_mode);
        deleteButton = (TextView) findViewById(R.id.group_edit_delete_tv);
        listView = (ListView) findViewById(R.id.group_edit_lv);
        chooseModeButton.setOnClickListener(this);
        exitView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 重置选择状态
     */
    public void resetSelection() {
        chooseModeButton.setText("全选");
        deleteButton.setBackgroundResource(R.drawable.shape_line_bg);
        deleteButton.setTextColor(getResources().getColor(R.color.timeGrey));
        // With a null or empty list the buttons are still reset, but no flags are added.
        if (remindList == null || remindList.size() <= 0) {
            return;
        }
        //初始化选择状态
        for (int i = 0; i < remindList.size(); i++) {
            checkedStates.add(false);
        }
        adapter.setCheckedStates(checkedStates);
    }

    /**
     * 加载提醒数据
     */
    public void loadReminders(int happenFlag) {
        remindList = remindLoader.query(AccountHolder.account, happenFlag);
        adapter.setHappenFlag(happenFlag);
        // Sorting gives newest first, and happenFlag 0 then reverses it: happen times 100, 300,
        // 200 become 300, 200, 100 and finally 100, 200, 300.
        if (remindList != null && remindList.size() > 0) {
            Comparator comparator = new HappenTimeComparator();
            Collections.sort(remindList, comparator);
            if (happenFlag == 0) {
                Collections.reverse(remindList);
            }
        }
        this.resetSelection();
        adapter.setReminds(remindList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 列表项点击监听
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The row's checkbox view is toggled directly, then the same state is mirrored into
            // selectedList and into checkedStates at this position.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.group_edit_item_cb);
            checkBox.setChecked(!checkBox.isChecked());
            if (checkBox.isChecked()) {
                selectedList.add(remindList.get(position));
            } else {
                // remove drops only the first bean equal to this row.
                selectedList.remove(remindList.get(position));
            }
            checkedStates.set(position, checkBox.isChecked());
            adapter.setCheckedStates(checkedStates);
            adapter.notifyDataSetChanged();
            deleteButton.setBackgroundResource(selectedList.size() > 0 ? R.color.elnorenBlue : R.drawable.shape_line_bg);
            deleteButton.setTextColor(selectedList.size() > 0 ? Color.WHITE : getResources().getColor(R.color.timeGrey));
            // Choose mode counts as on only when every row is selected; with 4 rows and 4 selected
            // the button offers to clear all, and unchecking one row turns it off again.
            chooseModeButton.setText(selectedList.size() == remindList.size() ? "取消全选" : "全选");
            chooseMode = selectedList.size() == remindList.size() ? true : false;
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 按照事件发生时间从晚到早排序
     */
    public class HappenTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            RemindBean a = (RemindBean) lhs;
            RemindBean b = (RemindBean) rhs;
            // The arguments are swapped so a later happen time sorts first; equal times compare as
            // 0.
            return Long.compare(b.getHappenTime(), a.getHappenTime());
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only delegates to the framework.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        // Begin and end monitoring calls wrap the super call here and in onResume and onStart;
        // onStop only reports the stop.
        NBSAppInstrumentation.activityRestartBeginIns(GroupEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupEditActivity.class.getName());
        super.onStop();
    }
}
