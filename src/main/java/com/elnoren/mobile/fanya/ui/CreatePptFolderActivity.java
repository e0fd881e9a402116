/*
 * Creates a folder of class slides under an optional parent folder, or renames an existing one and
 * changes its sharing state, depending on the mode extra. onCreate reads the mode, parent folder,
 * edited item and course. initViews then sets the title, prefills the name in rename mode and
 * picks the starting share type. The toolbar's right action calls handleConfirm, which routes to
 * createFolder or renameFolder. Both send the trimmed name and shareType through ApiClient and
 * observe the returned resource to drive the progress view. A successful create posts a PptPair
 * event and closes; a successful rename updates editItem and returns it as the activity result.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.chat.model.PptPair;
import app.course.track.CourseMenuTracker;
import app.network.api.CourseApi;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CreatePptFolderActivity extends BaseActivity {

    /**
     * Any mode other than this one is treated as rename and needs an editItem extra.
     */
    public static final int MODE_CREATE = 0;

    public int mode;
    public int openMode;

    public CToolbar toolbar;
    public EditText nameEdit;
    public ImageView clearButton;
    public View shareStateView;
    public View privateStateView;
    public RadioGroup publicStateGroup;
    public View progressView;

    /**
     * Sent with both the create and the rename call. It starts as shared and takes editItem's
     * value in rename mode. It is forced to private under a private parent and changed by tapping
     * the share or private rows.
     */
    public int shareType = SHARE_TYPE_SHARE;
    public static final int SHARE_TYPE_SHARE = 0;//共享
    public static final int SHARE_TYPE_PUBLIC = 1;//公开
    public static final int SHARE_TYPE_PRIVATE = 2;//私密

    /**
     * folder is the parent: when it is null, requests send "0" as the parent id and both share
     * options are shown. editItem is the folder being renamed and is read only in rename mode.
     */
    public ClassPPT folder;
    public ClassPPT editItem;
    public Course course;
    public NBSTraceUnit traceUnit;

    /**
     * The right action is disabled while the name is empty, so handleConfirm only runs once some
     * text is present.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                handleConfirm();
            }
        }
    };

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit is checked on the trimmed length but the cut is made on the raw text. The
            // setText call runs this watcher again, and that run stops because the cut text is at
            // most 50 long. Example: 53 characters become the first 50, with the cursor at the end
            // and a toast.
            int length = s.toString().trim().length();
            if (length > 50) {
                String text = s.toString().substring(0, 50);
                nameEdit.setText(text);
                nameEdit.setSelection(50);
                ToastUtils2.showShortToast(CreatePptFolderActivity.this, "最多输入50个字哦");
            }
            // The clear icon is set again after updateConfirmButton, so its final state follows
            // the trimmed length. For text of only spaces, updateConfirmButton shows the icon and
            // enables confirm, then this step hides the icon.
            updateConfirmButton();

            if (length > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Tapping a state row both checks its radio button and sets shareType, which keeps the two in
     * step; each row also records a tracker event.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == clearButton) {
                nameEdit.setText("");
            } else if (v.getId() == R.id.private_state) {
                publicStateGroup.check(R.id.rb_private);
                shareType = SHARE_TYPE_PRIVATE;
                CourseMenuTracker.openPrivateFolder();
            } else if (v.getId() == R.id.share_state) {
                publicStateGroup.check(R.id.rb_share);
                shareType = SHARE_TYPE_SHARE;
                CourseMenuTracker.openSharedFolder();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreatePptFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ppt_folder);
        // mode defaults to create and absent parcelable extras come back null. initViews reads
        // these fields, so it must run after them.
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        openMode = getIntent().getIntExtra("openMode", 30576);
        folder = getIntent().getParcelableExtra("folder");
        editItem = getIntent().getParcelableExtra("editItem");
        course = getIntent().getParcelableExtra("course");
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * In rename mode the old title goes in before the watcher is added, so the watcher does not
     * fire for it. updateConfirmButton is called at the end instead, after clearButton is looked
     * up, since it touches that view.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.requestFocus();
        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
            nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
            nameEdit.setText(editItem.getTitle());
            nameEdit.setSelection(nameEdit.getText().length());
            shareType = editItem.getShareType();
        }
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(clickListener);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        publicStateGroup = (RadioGroup) findViewById(R.id.rg_public_state);
        privateStateView = findViewById(R.id.private_state);
        shareStateView = findViewById(R.id.share_state);
        shareStateView.setOnClickListener(clickListener);
        privateStateView.setOnClickListener(clickListener);
        if (folder != null) {
            //父文件夹为私密时，子文件夹只能为私密
            if (folder.getShareType() == SHARE_TYPE_PRIVATE) {
                publicStateGroup.setVisibility(View.GONE);
                shareType = SHARE_TYPE_PRIVATE;
            } else {
                publicStateGroup.setVisibility(View.VISIBLE);
            }
        } else {
            publicStateGroup.setVisibility(View.VISIBLE);
        }

        // Only shareType 0 checks the share button; any other value, including SHARE_TYPE_PUBLIC,
        // checks the private one.
        if (shareType == 0) {
            publicStateGroup.check(R.id.rb_share);
        } else {
            publicStateGroup.check(R.id.rb_private);
        }
        nameEdit.addTextChangedListener(nameWatcher);
        updateConfirmButton();
    }

    private void handleConfirm() {
        if (mode == MODE_CREATE) {
            createFolder();
        } else {
            renameFolder();
        }
    }

    /**
     * A name that is blank after trimming is rejected with a toast before any request is made. The
     * parent id is the parent's aid as text, or "0" at the top level.
     */
    private void createFolder() {
        String folderName = nameEdit.getText().toString().trim();
        if (StringUtils3.isBlank(folderName)) {
            ToastUtils2.showToast(this, "请输入文件夹名称");
            return;
        }
        ApiClient.getInstance().withParser(new ResponseParser<CreatePptFolderResponse>() {
            @Override
            public CreatePptFolderResponse parse(ResponseBody body) throws IOException {
                // The whole body is read as a string and parsed into CreatePptFolderResponse with
                // the shared Gson from GsonProvider, going through the instrumented fromJson when
                // it is a Gson instance.
                String json = body.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CreatePptFolderResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CreatePptFolderResponse.class);
            }
        }).baseUrl("https://courses.example/")
                .create(CourseApi.class)
                .createPptFolder(course.id, folderName, shareType, folder == null ? "0" : folder.getAid() + "")
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> resource) {
                        // Loading shows the progress view. Success handles the response and then
                        // hides it. An error only hides it, with no message, and the screen stays
                        // open for another try.
                        if (resource.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            handleCreateResult(resource);
                            progressView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // 以给定名称创建文件夹，不校验名称
    private void createFolderNamed(String folderName) {
        // Apart from skipping the blank check, sends the same request as createFolder and ends in
        // the same handleCreateResult.
        ApiClient.getInstance().withParser(new ResponseParser<CreatePptFolderResponse>() {
            @Override
            public CreatePptFolderResponse parse(ResponseBody body) throws IOException {
                String json = body.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CreatePptFolderResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CreatePptFolderResponse.class);
            }
        }).baseUrl("https://courses.example/")
                .create(CourseApi.class)
                .createPptFolder(course.id, folderName, shareType, folder == null ? "0" : folder.getAid() + "")
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> resource) {
                        if (resource.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            handleCreateResult(resource);
                            progressView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A result of 1 counts as success: a PptPair carrying the parent folder is posted on the
     * default EventBus, the screen closes without setting a result, and the server's msg is shown.
     * Any other result keeps the screen open and shows errorMsg.
     */
    private void handleCreateResult(Resource2<CreatePptFolderResponse> resource2) {
        if (resource2.data.getResult() == 1) {
            EventBus.getDefault().post(new PptPair(folder));
            finish();
            ToastUtils2.showToast(this, resource2.data.getMsg());
        }else{
            ToastUtils2.showToast(this, resource2.data.getErrorMsg());
        }
    }

    /**
     * folderName is final because the observer below captures it for handleRenameResult. The
     * request carries the edited folder's aid, the chosen shareType, the parent id or "0", and the
     * new name.
     */
    private void renameFolder() {
        final String folderName = nameEdit.getText().toString().trim();
        if (StringUtils3.isBlank(folderName)) {
            ToastUtils2.showToast(this, "请输入文件夹名称");
            return;
        }
        ApiClient.getInstance().withParser(new ResponseParser<CreatePptFolderResponse>() {
            @Override
            public CreatePptFolderResponse parse(ResponseBody body) throws IOException {
                String json = body.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CreatePptFolderResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CreatePptFolderResponse.class);
            }
        }).baseUrl("https://courses.example/")
                .create(CourseApi.class)
                .updatePptFolderStatus(editItem.getAid() + "", shareType, folder == null ? "0" : folder.getAid() + "", folderName)
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> resource) {
                        if (resource.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            handleRenameResult(resource, folderName);
                            progressView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On success the local editItem takes the new share type and title and is returned under the
     * folder extra with RESULT_OK. On failure the server's errorMsg is shown and editItem is left
     * as it was.
     */
    private void handleRenameResult(Resource2<CreatePptFolderResponse> resource2, String folderName) {
        if (resource2.data.getResult() == 1) {
            editItem.setShareType(shareType);
            editItem.setTitle(folderName);
            Intent intent = new Intent();
            intent.putExtra("folder", editItem);
            setResult(RESULT_OK, intent);
            finish();
            ToastUtils2.showToast(this, resource2.data.getMsg());
        }else{
            ToastUtils2.showToast(this, resource2.data.getErrorMsg());
        }
    }

    /**
     * Uses the raw length, so spaces alone count as text. With one or more characters confirm is
     * blue and enabled; with none it is grey and disabled, and it stays visible in both cases.
     */
    private void updateConfirmButton() {
        toolbar.getRightAction().setText(R.string.finish);
        if (nameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            toolbar.getRightAction().setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the superclass call with tracing calls and add no
     * behaviour.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreatePptFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreatePptFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreatePptFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreatePptFolderActivity.class.getName());
        super.onStop();
    }

}
