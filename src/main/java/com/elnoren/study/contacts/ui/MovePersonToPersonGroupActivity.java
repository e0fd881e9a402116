package com.elnoren.study.contacts.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.gartetor.to.TDataList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.AsyncCallback;
import app.base.lifecycle.BaseActivity;
import app.contacts.ContactManager2;
import app.main.base.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动到分组: lists the user's person groups with the ones the first person is in checked, and
 * puts the persons of "list_person" into the checked groups. RESULT_OK is set once the server
 * accepted it.
 */
@NBSInstrumented
public class MovePersonToPersonGroupActivity extends BaseActivity implements View.OnClickListener {

    public Button leftButton;
    public Button rightButton;
    public ListView groupListView;
    public TextView emptyView;
    public View progressBar;

    public ArrayList<ContactPersonInfo> persons;
    public List<PersonGroup> groups = new ArrayList<>();
    public ContactManager2 groupManager;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MovePersonToPersonGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE, true);
        setContentView(R.layout.activity_move_person_group);
        persons = getIntent().getParcelableArrayListExtra("list_person");
        if (persons == null) {
            persons = new ArrayList<>();
        }
        groupManager = ContactManager2.getInstance(this);
        initViews();
        showGroups();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        groupListView = (ListView) findViewById(R.id.lv_group);
        groupListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        progressBar = findViewById(R.id.pbWait);
    }

    /**
     * Shows every group; the groups the first person already belongs to start checked.
     */
    public void showGroups() {
        groups = ContactManager2.getGroupsCopy();
        List<String> names = new ArrayList<>();
        for (PersonGroup group : groups) {
            names.add(group.getName());
        }
        groupListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        if (!persons.isEmpty()) {
            List<PersonGroup> current = groupManager.getGroupsOfPuid(persons.get(0).getPuid());
            for (int i = 0; i < groups.size(); i++) {
                for (PersonGroup group : current) {
                    if (group.getId() == groups.get(i).getId()) {
                        groupListView.setItemChecked(i, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The ids of the checked groups joined by commas, e.g. "3,7"; "" when none is checked.
     */
    public String getCheckedGroupIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            if (groupListView.isItemChecked(i)) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(groups.get(i).getId());
            }
        }
        return ids.toString();
    }

    private void saveGroups() {
        String groupIds = getCheckedGroupIds();
        if (groupIds.isEmpty() || persons.isEmpty()) {
            finish();
            return;
        }
        groupManager.addMembersToGroup("", groupIds, persons, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                // The manager has already told the user why a move failed.
                if (result instanceof TDataList && ((TDataList) result).getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(leftButton)) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(rightButton)) {
            saveGroups();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
