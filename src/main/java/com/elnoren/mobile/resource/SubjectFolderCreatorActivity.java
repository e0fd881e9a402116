/*
 * Screen for creating a new subject folder or renaming an existing one. The integer "operation"
 * extra picks the mode: 0 is create and 1 is rename. onCreate reads the launch extras into fields,
 * builds the views, and then starts observing the view model's result. Each text change re-checks
 * whether the done action is enabled and cuts the name to 16 characters. Submitting shows a
 * loading overlay and sends a multipart form through the view model. The observer hides the
 * overlay and, on a result of 1, finishes with RESULT_OK; on any other result it shows the
 * returned error.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.SubjectFolderCreateViewModel;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.BaseActivity;
import app.list.KeyboardUtils;
import app.launch.ResourceCache2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.net.URLEncoder;

import okhttp3.MultipartBody;

@NBSInstrumented
public class SubjectFolderCreatorActivity extends BaseActivity {
    /**
     * Enforced in afterTextChanged: longer input is cut to its first 16 characters and a tip is
     * shown.
     */
    public static final int MAX_NAME_LENGTH = 16;

    public CToolbar toolbar;
    public EditText nameEditText;
    public ImageButton clearButton;
    public View loadingView;

    /**
     * 0 is create and 1 is rename. Any other value matches neither mode, so no title is set,
     * submit sends nothing and results are ignored.
     */
    public int operation; // operation
    /**
     * Not sent to the server; it is only echoed back in the rename result so the caller can tell
     * which folder changed.
     */
    public String folderKey; // folderKey
    /**
     * Sent as the "id" form part in rename requests only.
     */
    public long folderId; // folderId
    /**
     * In rename mode, prefills the input and is compared with the trimmed text to keep done
     * disabled while the name is unchanged.
     */
    public String oldFolderName; // folderName
    /**
     * Sent as the "cfid" form part in both create and rename requests.
     */
    public long parentFolderId; // parentFolderId

    public SubjectFolderCreateViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * Reacts only to the clear button. Clearing the text fires afterTextChanged, which disables
     * the done action again.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.ibtn_clear) {
                nameEditText.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void observeViewModel() {
        // The observer is bound to this activity's lifecycle. A null response only hides the
        // overlay, and the current mode decides which result handler runs.
        viewModel.getResult().observe(this, new Observer<SubjectResponse>() {
            @Override
            public void onChanged(@Nullable SubjectResponse response) {
                loadingView.setVisibility(View.GONE);
                if (response != null) {
                    if (isCreateMode()) {
                        onCreateResult(response);
                    } else if (isRenameMode()) {
                        onRenameResult(response);
                    }
                }
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        if (isCreateMode()) {
            toolbar.setTitle(R.string.create_folder);
        } else if (isRenameMode()) {
            toolbar.setTitle(R.string.common_rename);
        }
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                // The right action hides the keyboard before submitting, so it is not left open
                // over the loading overlay.
                if (view == toolbar.getLeftAction()) {
                    onBackPressed();
                } else if (view == toolbar.getRightAction()) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                    submit();
                }
            }
        });
        nameEditText = findViewById(R.id.et_name);
        nameEditText.requestFocus();
        // 文字输入监听
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is refreshed before truncation. The setText call below re-enters this
                // callback: pasting 20 characters sets the first 16, the nested call sees length
                // 16, which is not over the limit, and stops there. This ends the recursion.
                refreshDoneButton();

                String msg = s.toString();
                if (msg.length() > MAX_NAME_LENGTH) {
                    nameEditText.setText(msg.substring(0, MAX_NAME_LENGTH));
                    nameEditText.setSelection(MAX_NAME_LENGTH);
                    ToastUtils2.showTip(SubjectFolderCreatorActivity.this, getString(R.string.folder_name_len_tip, MAX_NAME_LENGTH));
                }
            }

        });
        // Set after the watcher is attached, so the watcher runs refreshDoneButton, which finds
        // the name unchanged and leaves done disabled. The toolbar is already assigned by this
        // point, so the callback can reach it.
        if (isRenameMode()) {
            nameEditText.setText(oldFolderName);
            nameEditText.setSelection(nameEditText.length());
        }
        clearButton = findViewById(R.id.ibtn_clear);
        clearButton.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_transparent);
        // Hidden until a request is sent. The observer hides it again when a result arrives.
        loadingView.setVisibility(View.GONE);

        refreshDoneButton();
    }


    /**
     * Done is enabled when the trimmed text is non-empty and, in rename mode, differs from
     * oldFolderName. For example, with old name "Math" and input "Math " the trimmed text is
     * "Math", so done stays disabled. Both branches keep the action visible with the same label;
     * only its color and enabled state change.
     */
    private void refreshDoneButton() {
        boolean unchangedFolderName = isRenameMode() && StringUtils3.isEqual(
                nameEditText.getText().toString().trim(), oldFolderName);
        boolean hideRightAction = (nameEditText.getText().toString().trim().length() > 0
                && !unchangedFolderName);
        if (hideRightAction) {
            toolbar.getRightAction().setText(getString(R.string.commen_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setText(getString(R.string.commen_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setVisibility(View.VISIBLE);

        }
    }

    private void submit() {
        // The name is trimmed here as well, so leading and trailing spaces are never sent. Text
        // that is empty after trimming returns without a request.
        String folderName = nameEditText.getText().toString().trim();
        if (StringUtils3.isEmpty(folderName)) {
            return;
        }
        if (isCreateMode()) {
            createFolder(folderName);
        } else if (isRenameMode()) {
            renameFolder(folderName);
        }
    }

    private boolean isCreateMode() {
        return operation == 0;
    }

    private boolean isRenameMode() {
        return operation == 1;
    }

    /**
     * The overlay is shown before the form is built. The name is URL-encoded as UTF-8 before it
     * goes into the form part, so a space is sent as "+". The creator id is the current account's
     * puid.
     */
    private void createFolder(String folderName) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            folderName = URLEncoder.encode(folderName, "UTF-8");
            builder.addFormDataPart("folderName", folderName);
            builder.addFormDataPart("creatorId", AccountManager.getInstance().getCurrentAccount().getPuid());
            builder.addFormDataPart("cfid", "" + parentFolderId);
            viewModel.createFolder(this, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same form as creation plus an "id" part carrying folderId, and sends it through
     * the same view-model call used for creation.
     */
    private void renameFolder(String folderName) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            builder.addFormDataPart("id", "" + folderId);
            folderName = URLEncoder.encode(folderName, "UTF-8");
            builder.addFormDataPart("folderName", folderName);
            builder.addFormDataPart("creatorId", AccountManager.getInstance().getCurrentAccount().getPuid());
            builder.addFormDataPart("cfid", "" + parentFolderId);
            viewModel.createFolder(this, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A result of 1 refreshes the shared resource cache and returns RESULT_OK with no data. Any
     * other result keeps the screen open with the server's error message.
     */
    private void onCreateResult(SubjectResponse response) {
        if (response.getResult() == 1) {
            ResourceCache2.getInstance().refresh(this, false);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtils2.showError(this, response.getErrorMsg());
        }
    }

    /**
     * On success, returns folderKey and the trimmed new name so the caller can update its entry
     * without reloading.
     */
    private void onRenameResult(SubjectResponse response) {
        if (response.getResult() == 1) {
            Intent intent = new Intent();
            intent.putExtra("folderKey", folderKey);
            intent.putExtra("folderName", nameEditText.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showError(this, response.getErrorMsg());
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the activity closes, whichever path leads to finish.
        CommonUtils2.hideSoftInput(this, nameEditText);
        super.finish();
    }

    /**
     * 创建新目录
     *
     * @param activity       from activity
     * @param folderId       parent folder id
     * @param requestCode    request code
     */
    public static void start(Activity activity, long folderId, int requestCode) {
        // Only the create operation is launched from here. The folderKey, folderId and folderName
        // extras that rename mode reads are not set.
        Intent intent = new Intent(activity, SubjectFolderCreatorActivity.class);
        intent.putExtra("parentFolderId", folderId);
        intent.putExtra("operation", 0);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SubjectFolderCreatorActivity.class.getName());
        // The "createFolder" analytics event is recorded in both modes.
        MobclickAgent.onEvent(this, "createFolder");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_folder_creator);
        viewModel = ViewModelProviders.of(this).get(SubjectFolderCreateViewModel.class);
        // With no extras every field keeps its default, so the screen opens in create mode with
        // parentFolderId 0.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            operation = args.getInt("operation");
            folderKey = args.getString("folderKey");
            folderId = args.getLong("folderId");
            oldFolderName = args.getString("folderName");
            parentFolderId = args.getLong("parentFolderId");
        }
        // initViews must run after the extras are read, because it sets the title and prefill from
        // operation and oldFolderName.
        initViews();
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // This and the other lifecycle overrides only wrap the superclass call with
        // performance-agent begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(SubjectFolderCreatorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SubjectFolderCreatorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SubjectFolderCreatorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SubjectFolderCreatorActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass; no keys are handled here.
        return super.onKeyDown(keyCode, event);
    }
}
