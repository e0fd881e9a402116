package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import app.attachment.videoupload.ChatManager;
import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.dao.ContactPersonInfoDao;
import app.mine.info.ProfileIntents;

/**
 * 搜索群成员: filters the members of the group (extra "imGroupName" is the group id) by the typed
 * name; a tap opens the member's profile.
 */
public class SearchImGroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public TitleBarView titleBar;
    public SwipeListView listView;
    public View loadingView;
    public EditText searchEdit;

    public String groupId;
    public EMGroup group;
    public List<String> allUids = new ArrayList<>();
    public List<String> allNames = new ArrayList<>();
    public List<String> shownUids = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_data_list_loader);
        titleBar = findViewById(R.id.viewTitleBar);
        listView = findViewById(R.id.listView);
        loadingView = findViewById(R.id.viewLoading);
        titleBar.titleView.setText(R.string.search_group_member_title_chat21);
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchEdit = new EditText(this);
        searchEdit.setSingleLine(true);
        searchEdit.setHint(R.string.search_group_member_hint_chat21);
        listView.addHeaderView(searchEdit);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });

        groupId = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(groupId)) {
            group = ChatManager.getLocalGroup(groupId);
        }
        if (group == null) {
            finish();
            return;
        }
        loadMembers();
    }

    /**
     * The owner, the admins and the members, each once, with their names from the contact store.
     */
    private void loadMembers() {
        loadingView.setVisibility(View.VISIBLE);
        final ContactPersonInfoDao contactDao = ContactPersonInfoDao.getInstance(this);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<String>>() {
            @Override
            public List<String> doInBackground() {
                List<String> uids = new ArrayList<>();
                uids.add(group.getOwner());
                if (group.getAdminList() != null) {
                    for (String uid : group.getAdminList()) {
                        if (!uids.contains(uid)) {
                            uids.add(uid);
                        }
                    }
                }
                if (group.getMembers() != null) {
                    for (String uid : group.getMembers()) {
                        if (!uids.contains(uid)) {
                            uids.add(uid);
                        }
                    }
                }
                List<String> names = new ArrayList<>();
                for (String uid : uids) {
                    ContactPersonInfo person = contactDao.findByUidOrCache(uid);
                    names.add(person != null && !TextUtils.isEmpty(person.getShowName()) ? person.getShowName() : uid);
                }
                allUids = uids;
                return names;
            }
        }).setCallback(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> names) {
                loadingView.setVisibility(View.GONE);
                allNames = names;
                filter(searchEdit.getText().toString().trim());
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * An empty keyword shows no one; otherwise every member whose name contains it.
     */
    private void filter(String keyword) {
        shownUids.clear();
        adapter.clear();
        if (!TextUtils.isEmpty(keyword)) {
            for (int i = 0; i < allNames.size() && i < allUids.size(); i++) {
                if (allNames.get(i).contains(keyword)) {
                    shownUids.add(allUids.get(i));
                    adapter.add(allNames.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= shownUids.size()) {
            return;
        }
        startActivity(ProfileIntents.createProfileIntentForIds(this, null, shownUids.get(index)));
    }
}
