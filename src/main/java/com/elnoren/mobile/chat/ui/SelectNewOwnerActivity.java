package com.elnoren.mobile.chat.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import app.attachment.videoupload.ChatManager;
import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.dao.ContactPersonInfoDao;
import app.util2.ToastUtils2;

/**
 * 更换群主: lists the members of the group (extra "imGroupName" is the group id) other than the
 * owner; the member picked and confirmed becomes the owner. RESULT_OK tells the caller to reload
 * the group.
 */
public class SelectNewOwnerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public TitleBarView titleBar;
    public SwipeListView listView;
    public View loadingView;

    public String groupId;
    public EMGroup group;
    public List<String> memberUids = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_data_list_loader);
        titleBar = findViewById(R.id.viewTitleBar);
        listView = findViewById(R.id.listView);
        loadingView = findViewById(R.id.viewLoading);
        titleBar.titleView.setText(R.string.select_new_owner_title_chat21);
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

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
     * Admins first, then the other members; the names come from the contact store.
     */
    private void loadMembers() {
        loadingView.setVisibility(View.VISIBLE);
        final ContactPersonInfoDao contactDao = ContactPersonInfoDao.getInstance(this);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<String>>() {
            @Override
            public List<String> doInBackground() {
                List<String> uids = new ArrayList<>();
                if (group.getAdminList() != null) {
                    uids.addAll(group.getAdminList());
                }
                if (group.getMembers() != null) {
                    for (String uid : group.getMembers()) {
                        if (!uids.contains(uid)) {
                            uids.add(uid);
                        }
                    }
                }
                uids.remove(group.getOwner());
                memberUids = uids;
                List<String> names = new ArrayList<>();
                for (String uid : uids) {
                    ContactPersonInfo person = contactDao.findByUidOrCache(uid);
                    names.add(person != null && !TextUtils.isEmpty(person.getShowName()) ? person.getShowName() : uid);
                }
                return names;
            }
        }).setCallback(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> names) {
                loadingView.setVisibility(View.GONE);
                adapter.clear();
                adapter.addAll(names);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= memberUids.size()) {
            return;
        }
        final String uid = memberUids.get(index);
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.select_new_owner_confirm_chat21, adapter.getItem(index)))
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        changeOwner(uid);
                    }
                });
        dialog.show();
    }

    private void changeOwner(final String uid) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() throws Exception {
                EMGroup changed = EMClient.getInstance().groupManager().changeOwner(groupId, uid);
                ChatManager.saveGroup(changed);
                return changed;
            }
        }).setCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup changed) {
                loadingView.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(SelectNewOwnerActivity.this, getString(R.string.select_new_owner_failed_chat21));
            }
        });
    }
}
