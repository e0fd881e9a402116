package chat.conversation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.SelectNewOwnerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import app.attachment.videoupload.ChatManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.dao.ContactPersonInfoDao;
import app.datalist.DefaultListFragment;
import app.util2.ToastUtils2;

/**
 * 群管理: the admins of the group (argument "imGroupName" is the group id). The owner adds admins
 * from the members, removes them with a tap, and hands the group to another member. Any change
 * sets RESULT_OK on the host, so the caller reloads the group.
 */
public class ConversationGroupManageFragment extends DefaultListFragment implements AdapterView.OnItemClickListener {

    public static final int REQUEST_NEW_OWNER = 1;

    public String groupId;
    public EMGroup group;
    public boolean isOwner;
    public TextView addAdminView;
    public TextView newOwnerView;
    public List<String> adminUids = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleView.setText(R.string.group_manage_title_chat21);
        Bundle args = getArguments();
        groupId = args != null ? args.getString("imGroupName") : null;
        if (!TextUtils.isEmpty(groupId)) {
            group = ChatManager.getLocalGroup(groupId);
        }
        if (group == null) {
            hostActivity.finish();
            return;
        }
        isOwner = TextUtils.equals(group.getOwner(), AccountManager.getInstance().getCurrentAccount().getUid());
        addAdminView = createActionView(R.string.group_manage_add_admin_chat21);
        newOwnerView = createActionView(R.string.select_new_owner_title_chat21);
        if (isOwner) {
            listView.addHeaderView(addAdminView);
            listView.addHeaderView(newOwnerView);
        }
        adapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadAdmins();
    }

    private TextView createActionView(int textRes) {
        TextView view = (TextView) View.inflate(hostActivity, android.R.layout.simple_list_item_1, null);
        view.setText(textRes);
        return view;
    }

    private void loadAdmins() {
        adminUids = group.getAdminList() != null ? new ArrayList<>(group.getAdminList()) : new ArrayList<String>();
        loadNames(adminUids, new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> names) {
                adapter.clear();
                adapter.addAll(names);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * The names of the uids from the contact store, in their order; the uid where none is known.
     */
    private void loadNames(final List<String> uids, TaskCallback<List<String>> callback) {
        loadingView.setVisibility(View.VISIBLE);
        final ContactPersonInfoDao contactDao = ContactPersonInfoDao.getInstance(hostActivity);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<String>>() {
            @Override
            public List<String> doInBackground() {
                List<String> names = new ArrayList<>();
                for (String uid : uids) {
                    ContactPersonInfo person = contactDao.findByUidOrCache(uid);
                    names.add(person != null && !TextUtils.isEmpty(person.getShowName()) ? person.getShowName() : uid);
                }
                return names;
            }
        }).setCallback(callback).setCallback(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> names) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == addAdminView) {
            pickNewAdmin();
            return;
        }
        if (view == newOwnerView) {
            Intent intent = new Intent(hostActivity, SelectNewOwnerActivity.class);
            intent.putExtra("imGroupName", groupId);
            startActivityForResult(intent, REQUEST_NEW_OWNER);
            return;
        }
        int index = position - listView.getHeaderViewsCount();
        if (!isOwner || index < 0 || index >= adminUids.size()) {
            return;
        }
        final String uid = adminUids.get(index);
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage(getString(R.string.group_manage_remove_admin_chat21, adapter.getItem(index)))
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setAdmin(uid, false);
                    }
                });
        dialog.show();
    }

    /**
     * Offers the members that are no admin yet.
     */
    private void pickNewAdmin() {
        final List<String> candidates = new ArrayList<>();
        if (group.getMembers() != null) {
            for (String uid : group.getMembers()) {
                if (!adminUids.contains(uid) && !TextUtils.equals(uid, group.getOwner())) {
                    candidates.add(uid);
                }
            }
        }
        loadNames(candidates, new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> names) {
                if (isDetached() || hostActivity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.group_manage_add_admin_chat21)
                        .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setAdmin(candidates.get(which), true);
                            }
                        })
                        .show();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private void setAdmin(final String uid, final boolean admin) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() throws Exception {
                EMGroup changed = admin ? EMClient.getInstance().groupManager().addGroupAdmin(groupId, uid)
                        : EMClient.getInstance().groupManager().removeGroupAdmin(groupId, uid);
                ChatManager.saveGroup(changed);
                return changed;
            }
        }).setCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup changed) {
                loadingView.setVisibility(View.GONE);
                if (changed != null) {
                    group = changed;
                }
                hostActivity.setResult(Activity.RESULT_OK);
                loadAdmins();
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(hostActivity, getString(R.string.group_manage_failed_chat21));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_OWNER && resultCode == Activity.RESULT_OK) {
            hostActivity.setResult(Activity.RESULT_OK);
            hostActivity.finish();
        }
    }
}
