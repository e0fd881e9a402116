package app.main.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.net.http.HttpHelper;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import group.topic.detail.GroupMemberFragment;

/**
 * The group's member list in which a tap makes a member a manager, or a manager a plain member
 * again. Each change is kept in adminChangedMembers and handed back with RESULT_OK, so the group
 * info page reloads its members.
 */
public class SetGroupAdminFragment extends GroupMemberFragment {

    @Override
    public void onMemberClick(final GroupMember member) {
        // The creator (5) keeps his role.
        if (group == null || member.getManager() == 5) {
            return;
        }
        final int manager = member.getManager() == 1 ? 0 : 1;
        final String url = ApiUrls.getSetManagerUrl(group.getId(),
                AccountManager.getInstance().getCurrentAccount().getUid(), member.getUid(), manager);
        loadingView.setVisibility(android.view.View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                boolean success = false;
                try {
                    JSONObject object = new JSONObject(HttpHelper.getText(url));
                    success = object.optInt("result") == 1;
                    message = object.optString(success ? "msg" : "errorMsg");
                } catch (Exception e) {
                    message = e.getMessage();
                }
                final boolean changed = success;
                final String text = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(android.view.View.GONE);
                        if (changed) {
                            member.setManager(manager);
                            adminChangedMembers.remove(member);
                            adminChangedMembers.add(member);
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("setAdminMembers", adminChangedMembers);
                            data.putExtra("args", bundle);
                            activity.setResult(Activity.RESULT_OK, data);
                        }
                        if (!StringUtils3.isEmpty(text)) {
                            ToastUtils2.show(activity, text);
                        } else if (!changed) {
                            ToastUtils2.show(activity, getString(R.string.group_set_admin_failed));
                        }
                    }
                });
            }
        }).start();
    }
}
