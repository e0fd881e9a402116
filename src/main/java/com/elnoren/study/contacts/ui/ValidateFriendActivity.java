package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.async.AsyncCallback;
import app.base.lifecycle.BaseActivity;
import app.contacts.ContactManager2;
import app.contacts.data.ContactDataUtil;
import app.contacts.event.FollowStatusEvent;
import app.main.base.statusbar.StatusBarUtil;
import app.net.Resource2;
import app.util2.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注/取消关注 确认
 * Follows a person (addUserFollow) or, with removeFriend, stops following them, then returns
 * RESULT_OK with the person's ids so the caller can redraw its follow button.
 */
public class ValidateFriendActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_FRIEND_ID = "friendid";
    public static final String EXTRA_FRIEND_PUID = "friendPid";
    public static final String EXTRA_REMOVE_FRIEND = "removeFriend";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ACCOUNT = "account";

    public TextView titleView;
    public TextView nameView;
    public TextView accountView;
    public Button leftButton;
    public Button rightButton;
    public View progressBar;

    public String friendUid;
    public String friendPuid;
    public boolean removeFriend;

    /**
     * Starts the screen for a person known by uid.
     */
    public static void start(Activity activity, int requestCode, String uid, boolean removeFriend) {
        start(activity, requestCode, uid, "", removeFriend);
    }

    public static void start(Activity activity, int requestCode, String uid, String puid, boolean removeFriend) {
        activity.startActivityForResult(buildIntent(activity, uid, puid, removeFriend), requestCode);
    }

    public static void start(Fragment fragment, int requestCode, String uid, String puid, boolean removeFriend) {
        fragment.startActivityForResult(buildIntent(fragment.getActivity(), uid, puid, removeFriend), requestCode);
    }

    public static void startForResult(Activity activity, int requestCode, String uid, boolean removeFriend) {
        start(activity, requestCode, uid, "", removeFriend);
    }

    public static void startByUid(Activity activity, int requestCode, String uid, boolean removeFriend) {
        start(activity, requestCode, uid, "", removeFriend);
    }

    public static void startByPuid(Activity activity, int requestCode, String puid, boolean removeFriend) {
        start(activity, requestCode, "", puid, removeFriend);
    }

    public static void startValidateFriendActivity(Fragment fragment, int requestCode, String uid, String puid, boolean removeFriend) {
        start(fragment, requestCode, uid, puid, removeFriend);
    }

    public static Intent buildIntent(android.content.Context context, String uid, String puid, boolean removeFriend) {
        Intent intent = new Intent(context, ValidateFriendActivity.class);
        intent.putExtra(EXTRA_FRIEND_ID, uid);
        intent.putExtra(EXTRA_FRIEND_PUID, puid);
        intent.putExtra(EXTRA_REMOVE_FRIEND, removeFriend);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE, true);
        setContentView(R.layout.activity_validate_friend);
        Intent intent = getIntent();
        friendUid = intent.getStringExtra(EXTRA_FRIEND_ID);
        friendPuid = intent.getStringExtra(EXTRA_FRIEND_PUID);
        removeFriend = intent.getBooleanExtra(EXTRA_REMOVE_FRIEND, false);

        titleView = (TextView) findViewById(R.id.tvTitle);
        nameView = (TextView) findViewById(R.id.tvName);
        accountView = (TextView) findViewById(R.id.tvAccount);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        progressBar = findViewById(R.id.pbWait);

        titleView.setText(removeFriend ? R.string.validate_friend_remove_title : R.string.validate_friend_add_title);
        rightButton.setText(removeFriend ? R.string.validate_friend_remove : R.string.validate_friend_add);
        String name = intent.getStringExtra(EXTRA_NAME);
        nameView.setText(name == null ? "" : name);
        String account = intent.getStringExtra(EXTRA_ACCOUNT);
        accountView.setText(account == null ? "" : account);
        progressBar.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            if (removeFriend) {
                unfollow();
            } else {
                follow();
            }
        }
    }

    /**
     * Sends the follow request for the current account. A reply with result 1 caches the returned
     * persons as friends and closes the screen with RESULT_OK.
     */
    public void follow() {
        Account account = AccountManager.getInstance().getAccount();
        progressBar.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
        ContactDataUtil.addUserFollow(account.getUid(), account.getPuid(), emptyIfNull(friendUid),
                emptyIfNull(friendPuid), "", "", new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        rightButton.setEnabled(true);
                        TDataList<ContactPersonInfo> result = resource.isSuccess() ? resource.data : null;
                        if (result != null && result.getResult() == 1) {
                            if (result.getData() != null && result.getData().getList() != null) {
                                ContactManager2.getInstance(ValidateFriendActivity.this).addFriendsIfAbsent(result.getData().getList());
                            }
                            finishWithResult();
                        } else {
                            showError(result == null ? null : result.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * Stops following the person; the contact manager drops them from the cached friends.
     */
    public void unfollow() {
        ContactManager2.getInstance(this).deleteFriend(emptyIfNull(friendUid), emptyIfNull(friendPuid), new AsyncCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                rightButton.setEnabled(true);
                TData<String> data = (TData<String>) result;
                if (data != null && data.getResult() == 1) {
                    finishWithResult();
                } else {
                    showError(data == null ? null : data.getErrorMsg());
                }
            }
        });
    }

    public void finishWithResult() {
        EventBus.getDefault().post(new FollowStatusEvent());
        Intent data = new Intent();
        data.putExtra(EXTRA_FRIEND_ID, friendUid);
        data.putExtra(EXTRA_FRIEND_PUID, friendPuid);
        data.putExtra(EXTRA_REMOVE_FRIEND, removeFriend);
        setResult(RESULT_OK, data);
        finish();
    }

    public void showError(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            ToastUtils2.showText(this, R.string.validate_friend_failed);
        } else {
            ToastUtils2.showText(this, errorMsg);
        }
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
