/*
 * Drives a problem-feedback screen. It zips the app log, uploads the zip, and sends the uploaded
 * file as a chat message. The toolbar submit action checks that a description was entered, then
 * logs it and shows the waiting view. Next it requests storage permission and zips the log. The
 * zip path opens the upload-list screen for a result, and the returned items become attachments.
 * Each attachment is posted to the UI thread and sent as a text message carrying its JSON to a
 * fixed recipient, after which the local zip is deleted. VIP sessions also get a uid field that
 * sends a command message to another user. The lifecycle overrides report to the
 * performance-monitoring agent.
 */
package com.elnoren.mobile.settings;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attachment.AttachmentTitleHelper;
import app.chat.util.LogcatUploader;
import app.chat.util.LogcatUtils;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.util.UserSessionHolder;
import app.cache.store.Logger2;
import app.swipeback.view.ViewUtils2;
import app.permission.request.PermissionRequester;
import app.imaging.GsonProvider;
import app.file.util.FileUtils2;
import app.storage2.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UploadLogcatActivity extends BaseActivity {
    public static final String TAG = "UploadLogcatActivity";
    /**
     * Lets onActivityResult recognise the result coming back from the upload-list screen.
     */
    public static final int REQUEST_CODE_PICK_FILES = 32921;
    public CToolbar toolbar;
    public EditText contentEdit;
    public LinearLayout uidLayout;
    public EditText uidEdit;
    public Button getButton;
    public RecyclerView recyclerView;
    public View waitingView;
    /**
     * The zip most recently passed to uploadFile. It is deleted once a send reports success or
     * failure.
     */
    public File logFile;
    public NBSTraceUnit traceUnit;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        contentEdit = findViewById(R.id.et_content);
        uidLayout = findViewById(R.id.ll_uid);
        uidEdit = findViewById(R.id.et_uid);
        getButton = findViewById(R.id.btn_get);
        waitingView = findViewById(R.id.vWaiting);
        recyclerView = findViewById(R.id.recyclerView);
        ActionView rightActionView = toolbar.getRightAction();
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setActionText("提交");

        // Only VIP sessions see the uid row. For other sessions the button never gets a listener.
        if (UserSessionHolder.isVip()) {
            uidLayout.setVisibility(View.VISIBLE);
            getButton.setOnClickListener(v -> {
                sendUploadCommand();
            });
        } else {
            uidLayout.setVisibility(View.GONE);
        }

    }

    private void sendUploadCommand() {
        // Without a uid, only a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(uidEdit.getText())) {
            ToastUtils2.show(this, "请输入uid");
            return;
        }
        Logger2.getLogger().getPrinter().i(TAG, "sendCMDUpload...");
        // A CMD message carries an action string instead of visible text, addressed to the uid
        // typed in the field.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        //设置消息body
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_MESSAGE_UPLOAD_LOGCAT");
        message.addBody(cmdBody);
        message.setTo(uidEdit.getText().toString());
        message.setChatType(EMMessage.ChatType.Chat);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                Logger2.getLogger().getPrinter().i(TAG, "sendCMDUpload..onSuccess.");
            }

            @Override
            public void onError(int code, String error) {
                Logger2.getLogger().getPrinter().i(TAG, "sendCMDUpload..error." + error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        //发送消息
        EMClient.getInstance().chatManager().sendMessage(message);

        // Shown as soon as sendMessage is called, before the status callback reports anything, so
        // it does not confirm delivery.
        ToastUtils2.show(this, "命令已下发");

    }

    private void showToast(String message) {
        // runOnUiThread lets callers on any thread show a toast, and it runs at once when already
        // on the UI thread.
        runOnUiThread(() -> ToastUtil.show(UploadLogcatActivity.this, message));
    }

    private void zipLogcat() {
        Logger2.getLogger().getPrinter().i(TAG, "zipLogcat...");
        // The observer is tied to this activity's lifecycle. Every emitted path hides the waiting
        // view and starts an upload.
        LogcatUploader.zipLogcat().observe(this, path -> {
            Logger2.getLogger().getPrinter().i(TAG, "zipLogcat onChanged..");
            ViewUtils2.setVisible(waitingView, false);
            uploadFile(path);
        });
    }

    private void uploadFile(String path) {
        Logger2.getLogger().getPrinter().i(TAG, "uploadFile..." + path);
        // An empty path means there is nothing to upload, so the flow stops with the waiting view
        // hidden.
        if (TextUtils.isEmpty(path)) {
            ViewUtils2.setVisible(waitingView, false);
            return;
        }
        File file = new File(path);
        logFile = file;
        ArrayList<Uri> uris = new ArrayList<>();
        // DocumentFile.fromFile yields a file-scheme Uri for the zip, which is the form the upload
        // screen receives.
        DocumentFile documentFile = DocumentFile.fromFile(file);
        Uri uri = documentFile.getUri();
        uris.add(uri);

        UploadParams uploadParams = new UploadParams();
        uploadParams.setDestination("/Upload-Files");
        uploadParams.setMode(2);
        startActivityForResult(UploadListIntents.createIntent(UploadLogcatActivity.this, uris, uploadParams), REQUEST_CODE_PICK_FILES);
    }

    private void validateAndSubmit() {
        // A description is required. Without one, the permission, zip and upload steps never
        // start.
        if (TextUtils.isEmpty(contentEdit.getText())) {
            ToastUtils2.show(this, "请简要描述您遇到的问题");
            return;
        }
        submitFeedback();
    }

    private void submitFeedback() {
        Logger2.getLogger().getPrinter().i(TAG, "commit...");
        String content = contentEdit.getText().toString();
        String logHeader = LogcatUtils.buildLogHeader();
        // The feedback and log header are written at error level before the permission request and
        // zipping begin.
        Logger2.getLogger().getPrinter().e(TAG, logHeader + "用户反馈 = " + content);
        ViewUtils2.setVisible(waitingView, true);
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // Both storage permissions are requested together. A denial hides the waiting view and
        // shows a toast, and a grant moves on to zipping.
        new PermissionRequester(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (!aBoolean) {
                        ViewUtils2.setVisible(waitingView, false);
                        ToastUtils2.show(UploadLogcatActivity.this, R.string.fz_permission_write_external_storage);
                        return;
                    }
                    zipLogcat();
                });
    }

    private void setupViews() {
        toolbar.setTitle("问题反馈");
        TextView waitingMsg = waitingView.findViewById(R.id.tvLoading);
        ViewUtils2.setText(waitingMsg, "正在上传，请稍候...");

        // The left action goes back, and the right action (labelled in initViews) submits.
        toolbar.setOnActionClickListener((toolbar, action) -> {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                validateAndSubmit();
            }
        });
    }

    public void uploadAttachments(final List<Attachment> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The background task only loops and posts each attachment to the UI thread. The sends
        // therefore run on the main thread, in list order.
        BackgroundTask<Void> task = new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                for (Attachment attachment : data) {
                    runOnUiThread(() -> sendAttachmentToMessage(attachment));
                }
                return null;
            }
        };
        TaskExecutor.getInstance().create(task).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this screen's request code with an OK result and data. Every result is
        // still passed to super.
        if (requestCode == REQUEST_CODE_PICK_FILES && resultCode == RESULT_OK && data != null) {
            // 上传结果回调
            final ArrayList sourceArr = data.getParcelableArrayListExtra("data");
            if (sourceArr != null && !sourceArr.isEmpty()) {
                List<Attachment> attachmentList = DalneTiaFileHelper.toAttachments(sourceArr);
                uploadAttachments(attachmentList);
            } else {
                ToastUtil.show(this, "上传文件失败，请稍后重试!");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creation is bracketed by the monitoring agent's start and end hooks.
        NBSTraceEngine.startTracing(UploadLogcatActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_logcat);
        initViews();
        setupViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void sendAttachmentToMessage(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        Logger2.getLogger().getPrinter().i(TAG, "sendAttachmentToMessage");
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The visible text is the attachment title in square brackets.
        EMTextMessageBody textMessageBody = new EMTextMessageBody("[" + AttachmentTitleHelper.getTitle(attachment) + "]");
        message.addBody(textMessageBody);
        // Every attachment message goes to this fixed recipient id.
        String toUid = "100000001";
        message.setTo(toUid);
        try {
            Gson gson = GsonProvider.getGson();
            // The attachment's JSON is attached under the "attachment" attribute. If it cannot be
            // parsed into a JSONObject, the message is still sent with only its text body.
            String array = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, attachment) : gson.toJson(attachment);
            message.setAttribute("attachment", new JSONObject(array));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fetched with create set to true, so the conversation exists and the sent message can
        // later be removed from it.
        final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUid, EMConversation.EMConversationType.Chat, true);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                Logger2.getLogger().getPrinter().i(TAG, "sendAttachmentToMessage onSuccess ");
                // 如果不是给自己发的消息，则删除自己的聊天记录
                if (!TextUtils.equals(EMClient.getInstance().getCurrentUser(), toUid)) {
                    conversation.removeMessage(message.getMsgId());
                }
                showToast("上传成功");
                // The zip is deleted once the send succeeds. The error branch below does the same.
                FileUtils2.deleteFile(logFile);
            }

            @Override
            public void onError(int code, String error) {
                Logger2.getLogger().getPrinter().i(TAG, "sendAttachmentToMessage onError = " + error + "; code = " + code);
                // 如果不是给自己发的消息，则删除自己的聊天记录
                if (!TextUtils.equals(EMClient.getInstance().getCurrentUser(), toUid)) {
                    conversation.removeMessage(message.getMsgId());
                }
                showToast("发送失败，请稍后重试");
                FileUtils2.deleteFile(logFile);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UploadLogcatActivity.class.getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UploadLogcatActivity.class.getName());

        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // onStart and onStop tell the monitoring agent that this activity started or stopped.
        NBSApplicationStateMonitor.getInstance().activityStarted(UploadLogcatActivity.class.getName());

        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UploadLogcatActivity.class.getName());
        super.onStop();
    }
}
