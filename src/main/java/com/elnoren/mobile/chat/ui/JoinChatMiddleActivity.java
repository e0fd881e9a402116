package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;

import java.util.ArrayList;

/**
 * 加入群聊
 * Shown before joining a group chat from a card or an invitation: the group's name and member
 * count, and a button that joins the IM group and opens its chat. Extras: "chatGroupId",
 * "chatGroupName", "picList" (member avatars), optional "validateMsgId". A group the user is
 * already in opens straight away.
 */
public class JoinChatMiddleActivity extends BaseActivity {

    public String chatGroupId;
    public String chatGroupName;
    public Button joinButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        chatGroupId = intent.getStringExtra("chatGroupId");
        chatGroupName = intent.getStringExtra("chatGroupName");
        ArrayList<String> picList = intent.getStringArrayListExtra("picList");
        if (TextUtils.isEmpty(chatGroupId)) {
            finish();
            return;
        }
        if (EMClient.getInstance().groupManager().getGroup(chatGroupId) != null) {
            openChat();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(TextUtils.isEmpty(chatGroupName) ? chatGroupId : chatGroupName);
        root.addView(nameView);
        TextView countView = new TextView(this);
        countView.setText((picList != null ? picList.size() : 0) + "人");
        root.addView(countView);
        joinButton = new Button(this);
        joinButton.setText("加入群聊");
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
        root.addView(joinButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void joinGroup() {
        joinButton.setEnabled(false);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                EMClient.getInstance().groupManager().joinGroup(chatGroupId);
                return true;
            }
        }).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                openChat();
            }

            @Override
            public void onError(Throwable t) {
                joinButton.setEnabled(true);
                ToastUtils2.show(JoinChatMiddleActivity.this, "加入群聊失败");
            }
        });
    }

    public void openChat() {
        Intent chatIntent = new Intent(this, ChattingActivity.class);
        chatIntent.putExtra(ChattingActivity.EXTRA_GROUP_NAME, chatGroupId);
        startActivity(chatIntent);
        finish();
    }
}
