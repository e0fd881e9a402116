package group.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.net.http.HttpHelper;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

/**
 * The members of a group as the group pages show them. Arguments: "group" (or "groupInfo"),
 * "from", "fromType" and "searchContent". Opened with from = 9 it picks the member the group is
 * handed over to: a tap returns that member as "member" with RESULT_OK.
 */
public class GroupProfileFragment extends GroupMemberFragment {

    public static final int FROM_TRANSFER = 9;

    public int from;
    public int fromType;

    public static GroupProfileFragment newInstance(Bundle args) {
        GroupProfileFragment fragment = new GroupProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        Group g = args.getParcelable("group");
        if (g != null) {
            group = g;
        }
        from = args.getInt("from");
        fromType = args.getInt("fromType");
    }

    @Override
    public void updateTitle() {
        if (from == FROM_TRANSFER) {
            titleView.setText(R.string.group_members_transfer_title);
        } else {
            super.updateTitle();
        }
    }

    /**
     * In transfer mode the group is handed over to the tapped member; the screen then closes
     * with RESULT_OK.
     */
    @Override
    public void onMemberClick(final GroupMember member) {
        if (from != FROM_TRANSFER || loading) {
            return;
        }
        final String url = ApiUrls.transferGroupUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                group.getId(), group.getBbsid(), member.getPuid());
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                boolean success = false;
                try {
                    JSONObject object = new JSONObject(HttpHelper.getText(url));
                    success = object.optInt("result") == 1;
                    message = object.optString("errorMsg");
                } catch (Exception e) {
                    message = e.getMessage();
                }
                final boolean transferred = success;
                final String error = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (transferred) {
                            Intent data = new Intent();
                            data.putExtra("member", member);
                            data.putExtra("group", group);
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else if (!StringUtils3.isEmpty(error)) {
                            ToastUtils2.show(activity, error);
                        }
                    }
                });
            }
        }).start();
    }

    /** 成员有变化(有人被移出) */
    public boolean isLoading() {
        return !deletedMembers.isEmpty();
    }

    public Group getGroup() {
        return group;
    }
}
