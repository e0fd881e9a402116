/*
 * Lets the user create a folder inside a group's parent folder or rename an existing folder,
 * chosen by the operation extra. onCreate reads the operation, group and folder from the Intent.
 * initViews sets the title, prefills the name when renaming and wires a text watcher that caps the
 * name at 100 characters and enables save only for a non-blank name. submit builds form fields for
 * the chosen operation and starts a DataLoader through the LoaderManager; completeListener parses
 * the reply into a Resource, and onLoadFinished routes it to onCreateResult or onEditResult. On
 * success the Resource goes back to the caller as "resourceFolder" with RESULT_OK; otherwise the
 * server message is shown as a toast.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import app.launch.ResourceHelper;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.HashMap;

import org.json.JSONObject;

@NBSInstrumented
public class ResourceFolderCreatorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Two distinct loader IDs; each one selects the request built in submit and the result handler
     * called from onLoadFinished.
     */
    public static final int CREATE_LOADER_ID = 0xf11;
    public static final int EDIT_LOADER_ID = 0xf12;

    /**
     * Intent extra keys read in onCreate. Both operations use group and folder, so callers must
     * supply both.
     */
    public static final String OPERATION_KEY = "operation";
    public static final String GROUP_KEY = "group";
    public static final String FOLDER_KEY = "folder";

    public enum OperationType {CREATE, EDIT}

    public Button backButton;
    public TextView titleView;
    public Button saveButton;
    public EditText nameEditText;
    public ImageButton clearButton;
    public View progressBar;

    public OperationType operationType;
    public Group group;
    /**
     * When creating, this is the parent folder and its cfid becomes "pid"; when renaming, it is
     * the folder being renamed and its cfid becomes "folderId".
     */
    public Resource folder;
    public NBSTraceUnit traceUnit;

    /**
     * Runs for both folder loaders and parses the raw result into a Resource. The result handlers
     * later cast getData() to Resource and depend on this step.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case CREATE_LOADER_ID:
                case EDIT_LOADER_ID:
                    DataParser.parseObject(context, result, Resource.class);
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        // The title follows the operation; if neither type is set, it keeps the layout's default.
        if (isCreateOperation()) {
            titleView.setText(R.string.topic_create_folder);
        } else if (isEditOperation()) {
            titleView.setText(R.string.topic_rename_folder);
        }

        saveButton = (Button) findViewById(R.id.btnRight);
        saveButton.setOnClickListener(this);

        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        clearButton.setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.et_name);
        nameEditText.requestFocus();
        // The watcher is attached before the rename prefill below, so setting that text also runs
        // the length cap and the save-button update.
        nameEditText.addTextChangedListener(new InputWatcher() );

        if (isEditOperation()) {
            nameEditText.setText(ResourceHelper.parseFolderInfo(folder).getFolderName());
            // Puts the cursor at the end of the prefilled name.
            nameEditText.setSelection(nameEditText.length());
        }

        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        // Sets the initial save state; for a new folder the field is empty, so save starts
        // disabled.
        updateSaveButton();
    }

    private boolean isCreateOperation() {
        return OperationType.CREATE == operationType;
    }

    private boolean isEditOperation() {
        return OperationType.EDIT == operationType;
    }

    private void updateSaveButton() {
        // Whitespace alone counts as empty: "  " trims to length 0, so save is grey and disabled,
        // while "a " enables it in blue.
        String s = nameEditText.getText().toString().trim();
        if (s.length() > 0) {
            saveButton.setText(R.string.common_save_en_done);
            saveButton.setTextColor(Color.parseColor("#0099FF"));
            saveButton.setEnabled(true);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setText(R.string.common_save_en_done);
            saveButton.setTextColor(Color.parseColor("#999999"));
            saveButton.setEnabled(false);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int viewId = v.getId();
        if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else if (viewId == R.id.btnRight) {
            submit();
        } else if (viewId == R.id.ibtn_clear) {
            // Clearing the field fires the watcher, which disables save.
            nameEditText.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void submit() {
        try {
            String url = null;
            HashMap<String, String> fieldsMap = new HashMap<>();
            // Defaults to the edit ID; the branches below set it explicitly.
            int loaderId = EDIT_LOADER_ID;
            if (isCreateOperation()) {
                loaderId = CREATE_LOADER_ID;
                // Create fields: the group is the owner with owner type "1", the creator is the
                // current account's puid, the name is trimmed, the parent is the passed folder's
                // cfid, and atTop is "0".
                fieldsMap.put("ownertype", "1");
                fieldsMap.put("ownerId", group.getId());
                fieldsMap.put("creatorId", AccountManager.getInstance().getCurrentAccount().getPuid());
                fieldsMap.put("cfname", nameEditText.getText().toString().trim());
                fieldsMap.put("pid", "" + ((FolderInfo) folder.getContents()).getCfid());
                fieldsMap.put("atTop", "0");
                url = ApiUrls.createFolderUrl();
            } else if (isEditOperation()) {
                loaderId = EDIT_LOADER_ID;
                String folderJson = folder.getContent();
                // A rename to the unchanged name closes the screen without sending a request and
                // without setting a result. If the folder's content JSON is blank, this check is
                // skipped and the request is sent.
                if (!StringUtils3.isBlank(folderJson)) {
                    // optString returns "" when folderName is missing, so any non-empty new name
                    // then counts as changed.
                    String oldName = (new JSONObject(folderJson)).optString("folderName");
                    String newName = nameEditText.getText().toString().trim();
                    if (newName.equals(oldName)) {
                        finish();
                        return;
                    }
                }
                fieldsMap.put("ownertype", "1");
                fieldsMap.put("ownerId", group.getId());
                fieldsMap.put("cfname", nameEditText.getText().toString().trim());
                fieldsMap.put("folderId", "" + ((FolderInfo) folder.getContents()).getCfid());
                url = ApiUrls.editFolderUrl();
            } else {
                return;
            }
            // No request is made without a URL.
            if (StringUtils3.isEmpty(url)) {
                return;
            }
            CommonUtils2.hideSoftInput(this, nameEditText);

            Bundle params = new Bundle();
            params.putString("apiUrl", url);

            // initLoader reuses a live loader with the same ID instead of calling onCreateLoader.
            // Destroying the create loader first means a create request always carries the current
            // fields.
            getSupportLoaderManager().destroyLoader(CREATE_LOADER_ID);
            progressBar.setVisibility(View.VISIBLE);
            // Save stays disabled until onCreateResult or onEditResult turns it back on, which
            // blocks repeat submits meanwhile.
            saveButton.setEnabled(false);
            getSupportLoaderManager().initLoader(loaderId, params, new FolderLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one submit's form fields into the loader it creates.
     */
    public final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public FolderLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle params) {
            DataLoader dataLoader = null;
            if (loaderId == CREATE_LOADER_ID
                    || loaderId == EDIT_LOADER_ID) {
                // The fields reach DataLoader in the same params bundle as apiUrl; putSerializable
                // accepts the map because HashMap is Serializable.
                params.putSerializable("fieldsMap", fieldsMap);
                dataLoader = new DataLoader(ResourceFolderCreatorActivity.this, params);
                dataLoader.setOnCompleteListener(completeListener);
            }
            // Any other ID yields null.
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // The finished loader is destroyed, so a later submit with the same ID builds a new
            // loader with fresh fields instead of getting this result again.
            getSupportLoaderManager().destroyLoader(loaderId);
            progressBar.setVisibility(View.GONE);
            if (loaderId == CREATE_LOADER_ID) {
                onCreateResult(result);
            } else if (loaderId == EDIT_LOADER_ID) {
                onEditResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ResourceFolderCreatorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_folder_creator);

        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null. A missing or null operation leaves neither type set, and
        // submit then does nothing.
        operationType = (OperationType) extras.getSerializable(OPERATION_KEY);
        group = extras.getParcelable(GROUP_KEY);
        folder = extras.getParcelable(FOLDER_KEY);

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onCreateResult(Result result) {
        // Save is re-enabled whatever the outcome, so the user can retry after a failure.
        saveButton.setEnabled(true);
        // Status 1 counts as success; any other status keeps the screen open and shows the server
        // message as a toast.
        if (result.getStatus() == 1) {
            Intent data = new Intent();
            data.putExtra("resourceFolder", (Resource) result.getData());
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void onEditResult(Result result) {
        // Same handling as onCreateResult; the caller gets the renamed folder under the same
        // "resourceFolder" key.
        saveButton.setEnabled(true);
        if (result.getStatus() == 1) {
            Intent data = new Intent();
            data.putExtra("resourceFolder", (Resource) result.getData());
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cap checks the trimmed length but cuts the raw text. For example, 105 non-space
            // characters become the first 100, with the cursor at 100 and a toast; a 102-character
            // text whose last two characters are spaces passes unchanged.
            if (s.toString().trim().length() > 100) {
                String text = s.toString().substring(0, 100);
                // setText runs afterTextChanged again, but the text is then at most 100
                // characters, so it is not cut a second time.
                nameEditText.setText(text);
                nameEditText.setSelection(100);
                ToastUtils2.showShortToast(ResourceFolderCreatorActivity.this, "\u6700\u591a\u8f93\u5165100\u4e2a\u5b57\u54e6");
            }
            // Runs after every edit, including the truncated one.
            updateSaveButton();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin and end instrumentation hooks surround each base lifecycle call, keyed by this
        // class name.
        NBSAppInstrumentation.activityRestartBeginIns(ResourceFolderCreatorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResourceFolderCreatorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(ResourceFolderCreatorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResourceFolderCreatorActivity.class.getName());
        super.onStop();
    }
}
