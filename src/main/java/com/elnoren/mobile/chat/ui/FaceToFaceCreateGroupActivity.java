package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FaceToFaceInputView;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.attachment.videoupload.ChatManager;
import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.util2.ToastUtils2;
import chat.api.ChatApi;
import retrofit2.Response;

/**
 * 面对面建群: the user and the people around enter the same four-digit code and land in one group
 * chat. On success the group's chat opens and this screen finishes with RESULT_OK.
 */
public class FaceToFaceCreateGroupActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_GROUP_ID = "imGroupId";

    public Button leftButton;
    public FaceToFaceInputView inputView;
    public ViewGroup keypad;
    public View deleteButton;
    public View loadingView;

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FaceToFaceCreateGroupActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        inputView = (FaceToFaceInputView) findViewById(R.id.faceToFaceInput);
        keypad = (ViewGroup) findViewById(R.id.faceToFaceKeypad);
        deleteButton = findViewById(R.id.btnFaceToFaceDelete);
        loadingView = findViewById(R.id.pbWait);
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View key = keypad.getChildAt(i);
            if (key instanceof TextView) {
                key.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == deleteButton) {
            inputView.deleteLastDigit();
        } else if (v instanceof TextView && loadingView.getVisibility() != View.VISIBLE) {
            // The fourth digit sends the code.
            if (inputView.appendDigit(((TextView) v).getText().toString())) {
                joinGroup(inputView.getInputText());
            }
        }
    }

    private void joinGroup(final String code) {
        loadingView.setVisibility(View.VISIBLE);
        final String[] errMsg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    Response<String> response = ApiClient.forBaseUrl("https://learning.example/").create(ChatApi.class)
                            .faceToFaceCreateGroup(code).execute();
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        JSONObject json = new JSONObject(response.body());
                        if (json.optInt("result", 0) == 1) {
                            JSONObject msgJson = json.optJSONObject("msg");
                            String groupId = msgJson == null ? null : msgJson.optString("groupid");
                            if (!TextUtils.isEmpty(groupId)) {
                                return ChatManager.fetchGroup(groupId, true);
                            }
                        } else {
                            errMsg[0] = json.optString("errorMsg");
                        }
                    }
                } catch (JSONException | IOException | HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                loadingView.setVisibility(View.GONE);
                if (group != null) {
                    ChattingActivity.startGroupChat(FaceToFaceCreateGroupActivity.this, group.getGroupId());
                    Intent data = new Intent();
                    data.putExtra(EXTRA_GROUP_ID, group.getGroupId());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    onJoinFailed(errMsg[0]);
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setVisibility(View.GONE);
                onJoinFailed(null);
            }
        });
    }

    private void onJoinFailed(String message) {
        ToastUtils2.show(this, TextUtils.isEmpty(message) ? "操作失败" : message);
        inputView.clearInput();
    }
}
