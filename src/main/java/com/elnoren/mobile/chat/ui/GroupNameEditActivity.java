/*
 * Screen for naming a group chat, working in two modes chosen by whether the "imGroupId" extra is
 * empty. With no id it creates a plain group, or a class group when "classChat" is set, through
 * GroupChatCreator. In that mode it also offers a face-to-face creation path whose success closes
 * this screen. With an id it renames the existing group on a background task and stores a freshly
 * fetched copy of the group. On success it returns the id and new name with result code 1, after
 * starting a further chat-name update. ChatNameWatcher caps input at 16 characters, toggles the
 * clear icon and recolours the save button on each edit.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.event.report.EventReporter;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.attachment.videoupload.GroupChatCreator;
import app.attachment.videoupload.ChatManager;
import app.list.KeyboardUtils;
import chat.api.ChatApi;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.async.AsyncCallback;
import app.base.lifecycle.BaseActivity;
import retrofit2.Response;
import app.net.Resource2;

import java.io.IOException;
import java.util.HashMap;

@NBSInstrumented
public class GroupNameEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the face-to-face creation screen; onActivityResult matches it to close this
     * screen as well.
     */
    public static final int REQUEST_CREATE_GROUP = 5;

    public EditText nameEdit;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;

    public View faceToFaceView;

    public ImageView clearButton;
    public View loadingView;
    public TextView loadingText;
    /**
     * Set by the first edit, so the edit event is reported only once per screen instance.
     */
    public boolean nameEdited;

    public static boolean sPendingFlag;

    /**
     * Empty or null selects create mode throughout: saving creates a group, and the save button
     * stays blue.
     */
    public String groupId;
    /**
     * A rename whose trimmed text equals this value just closes the screen without sending a
     * request.
     */
    public String originalName;
    /**
     * Selects class creation over plain group creation; on rename it adds a second chat-name
     * update.
     */
    public boolean classChat;

    public InputMethodManager inputMethodManager;
    public NBSTraceUnit traceUnit;

    /**
     * Must run before any use of the view fields, because the watcher added at the end reads the
     * buttons and the clear icon.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.note_Rename));

        nameEdit = (EditText) findViewById(R.id.editName);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);

        leftButton = (Button) findViewById(R.id.btnLeft);
        faceToFaceView = findViewById(R.id.tvFaceToFace);
        leftButton.setTextSize(16);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.btn_right_save));
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(15);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        this.nameEdit.addTextChangedListener(new ChatNameWatcher());
    }

    private void onSaveClicked() {
        // Drops taps that isFastClick reports as falling within 2000 of the last one for this
        // button's hash, so a single save does not start two requests.
        if (CommonUtils.isFastClick(rightButton.hashCode() + "", 2000)) {
            return;
        }
        String newName = nameEdit.getText().toString().trim();
        // Create mode skips the empty-name check below, so even an empty name is passed to the
        // creator.
        if (TextUtils.isEmpty(groupId)) {
            if (classChat) {
                renameClass(newName);
            } else {
                createGroup(newName);
            }
        } else {
            if (StringUtils2.isEmpty(newName)) {
                ToastUtils2.showToast(this, getString(R.string.group_name_cannot_be_empty));
                return;
            }
            // Only newName is trimmed, so an original name with surrounding spaces never matches
            // and is always sent again.
            if (newName.equals(originalName)) {
                finish();
                return;
            } else {
                renameGroup(newName);
            }
        }
    }

    /**
     * Remembers where the last change landed, so afterTextChanged can cut an over-long name inside
     * the inserted text rather than at the end.
     */
    public class ChatNameWatcher implements TextWatcher {
        public int changeStart;
        public int changeCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
            changeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!nameEdited) {
                EventReporter.reportEvent2110();
                nameEdited = true;
            }
            refreshSaveButton();
            if (StringUtils2.isEmpty(s.toString().trim())) {
                clearButton.setVisibility(View.GONE);
            } else {
                if (clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
            String newName = s.toString();
            // Above 16 characters, the text after the insertion is kept and the inserted run is
            // cut. Example: 14 chars with 3 typed at position 5 give 17, with changeStart 5 and
            // changeCount 3. endStr is then the 9 chars from index 8 and startStr the first 7,
            // giving 16 chars with the cursor at 7. If the insertion ends at or past 16, endStr is
            // empty and the first 16 chars remain.
            if (newName.length() > 16) {
                String endStr = "";
                if ((changeStart + changeCount) < 16) {
                    endStr = newName.substring(changeStart + changeCount);
                }
                String startStr = newName.substring(0, 16 - endStr.length());
                // setText re-enters this watcher, which now sees exactly 16 chars, skips this
                // branch and ends the recursion.
                nameEdit.setText(startStr + endStr);
                nameEdit.setSelection(startStr.length());
                ToastUtils2.showToast(GroupNameEditActivity.this, getString(R.string.pcenter_wechat_chat_name_max));
            }
        }
    }

    private void createGroup(String name) {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.common_please_wait);
        // A result equal to Integer 1 counts as success and closes the screen; any other result
        // only hides the spinner, so the user can retry.
        GroupChatCreator gcc = new GroupChatCreator(this, new SelPersonInfo(), new AsyncCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                if (result instanceof Integer && ((Integer) result).intValue() == 1) {
                    finish();
                }
            }
        });
        KeyboardUtils.hideSoftInput(nameEdit);
        gcc.createChatGroup(name, true, 0);
        EventReporter.reportEvent2111();
    }

    private void renameClass(final String name) {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.common_please_wait);
        // Success handling matches createGroup, but the typed name goes to createClassGroup and no
        // event is reported.
        GroupChatCreator gcc = new GroupChatCreator(this, new SelPersonInfo(), new AsyncCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                if (result instanceof Integer && ((Integer) result).intValue() == 1) {
                    finish();
                }
            }
        });
        KeyboardUtils.hideSoftInput(nameEdit);
        gcc.createClassGroup(name);
    }

    private void renameGroup(final String name) {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("正在保存，请稍等...");
        // One-slot array, so the background task can pass the server's error text on to the
        // callback.
        final String erroMsg[] = new String[1];

        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    EMGroup group = ChatManager.getGroupCached(groupId);
                    // Sends the cached group's description and maximum member count along with the
                    // new name; with no cached group it sends an empty description and "5000".
                    Response<TData<String>> response = ApiClient.forBaseUrl("https://learn.study-app.example/").create(ChatApi.class)
                            .updateGroup(groupId, name, group != null ? group.getDescription() : "",
                                    group != null ? group.getMaxUserCount() + "" : "5000").execute();
                    // Success needs a body whose result is 1; the group is then fetched again and
                    // saved, so the stored copy carries the new name.
                    if (response != null && response.body() != null && response.body().getResult() == 1) {
                        ChatManager.saveGroup(ChatManager.fetchGroup(groupId));
                        // Class chats also update the name on a second service; its reply is only
                        // logged and does not change the returned value.
                        if (classChat) {
                            Response<String> resposne2 = ApiClient.forBaseUrl("https://cv-p.study-app.example/").create(ChatApi.class)
                                    .updateChatName(groupId, name).execute();
                            if (resposne2 != null && resposne2.body() != null) {
                                Logger2.getLogger().debug("updChatName --- response: " + resposne2.body());
                            }
                        }
                        return true;
                    } else {
                        if (response != null && response.body() != null) {
                            erroMsg[0] = response.body().getErrorMsg();
                        }
                        return false;
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).subscribe(new TaskCallback<Boolean>() {
            public void onComplete(Boolean isSuccess) {
                if (isSuccess) {
                    // Started before finishing; its response is not awaited and does not affect
                    // the result sent back.
                    saveChatName(name);

                    Intent data = new Intent();
                    data.putExtra("imGroupId", groupId);
                    data.putExtra("imGroupName", name);
                    // Result code 1 carries the id and the new name back to the launching screen.
                    setResult(1, data);
                    finish();
                } else {
                    loadingView.setVisibility(View.GONE);
                    // Server error text, when present, replaces this default failure message.
                    String msg = "群组重命名失败";
                    if (!TextUtils.isEmpty(erroMsg[0])) {
                        msg = erroMsg[0];
                    }
                    ToastUtils2.showToast(GroupNameEditActivity.this, msg);
                }
            }

            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(GroupNameEditActivity.this, "群组重命名失败");
            }
        });
    }

    /**
     * Posts the chat id, the new name and the current account's puid. The observer returns early
     * once the activity is finishing; otherwise it only reads the result and shows nothing.
     */
    private void saveChatName(String chatName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("chatId", groupId);
        map.put("chatName", chatName);
        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiClient.forBaseUrl("https://im.study-app.example/")
                .create(ChatApi.class)
                .modifyChatName(map)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> data) {
                        if (isFinishing()) {
                            return;
                        }
                        if (data.isSuccessful()) {
                            if (data.data != null) {
                                data.data.getResult();
                            }
                        }
                    }
                });
    }

    /**
     * Both branches keep the button visible and change only its colour: blue when there is text or
     * in create mode, grey otherwise. An empty rename therefore still reaches onSaveClicked, which
     * rejects it.
     */
    private void refreshSaveButton() {
        if (nameEdit.getText().length() > 0 || TextUtils.isEmpty(groupId)) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#b3b3b3"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Face-to-face creation succeeded, so this creation screen closes as well.
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton)) {
            onSaveClicked();
        } else if (v.equals(clearButton)) {
            // Passes through ChatNameWatcher, which hides the clear icon and turns the save button
            // grey in rename mode.
            this.nameEdit.setText("");
        } else if (v == faceToFaceView) {
            FaceToFaceCreateGroupActivity.startForResult(this, REQUEST_CREATE_GROUP);
            EventReporter.reportEvent2116();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupNameEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_im_group_name_edit);
        initViews();

        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The extras are read before setText below, because that call passes through the watcher,
        // whose refreshSaveButton reads groupId.
        groupId = getIntent().getStringExtra("imGroupId");
        originalName = getIntent().getStringExtra("imGroupName");
        classChat = getIntent().getBooleanExtra("classChat", false);

        String edtText = "";
        // A name that counts as default leaves the box empty, so the user types a fresh name
        // instead of editing a generated one.
        if (isDefaultName(groupId, originalName)) {
            edtText = edtText;
        } else {
            edtText = originalName;
        }
        nameEdit.setText(edtText);
        nameEdit.setSelection(nameEdit.length());

        // Create mode sets a different title and shows the face-to-face entry. Class creation then
        // swaps the title, button text and hint, and hides face-to-face again.
        if (TextUtils.isEmpty(groupId)) {
            titleView.setText(getString(R.string.pcenter_message_conversation));
            faceToFaceView.setVisibility(View.VISIBLE);
            faceToFaceView.setOnClickListener(this);
            if (classChat) {
                titleView.setText(R.string.create_class_title);
                rightButton.setText(R.string.confirm);
                nameEdit.setHint("请输入班级名称");
                faceToFaceView.setVisibility(View.GONE);
            }
        }
        refreshSaveButton();
        KeyboardUtils.showSoftInput(this.nameEdit);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Example: groupId "123" with name "Team_123" counts as default, as does any name when groupId
     * is empty; a non-empty id with "Team" does not.
     */
    public static boolean isDefaultName(String groupId, String groupName) {
        return TextUtils.isEmpty(groupId) || "".equals(groupName) || groupName.endsWith("_" + groupId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override places the superclass call between the matching begin and end
        // tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(GroupNameEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupNameEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupNameEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupNameEditActivity.class.getName());
        super.onStop();
    }
}
