/*
 * Lets the user create a new folder or rename an existing one, either a personal folder or a group
 * folder, as chosen by the launching intent. onCreate builds the views first. It then reads the
 * intent to choose between create and rename mode and to decide whether the share-type radio group
 * is shown. Confirming trims and checks the name, and finishes without a request when nothing
 * changed. Otherwise it sends an AsyncTaskRunner POST for personal folders or starts support
 * loader 1 for group folders. A personal success updates the local store and app state and then
 * finishes, while a group success returns the folder in the result intent.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.imaging.GsonProvider;
import app.async.TaskCallback;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.swipeback.BaseActivity2;
import app.api.ApiUrls;
import app.launch.AppStateManager;
import app.launch.AsyncTaskRunner;
import app.launch.ResourceParser;
import course.resource.store.ResourceDao;

@NBSInstrumented
public class CreateFolderActivity extends BaseActivity2 implements View.OnClickListener {

    public TextView titleView;

    public Button rightButton;

    public InputMethodManager inputMethodManager;

    public RadioGroup shareTypeGroup;

    public View waitView;

    /**
     * Set from the "args" bundle. When present, a new folder is created as a subfolder and the
     * share-type picker is hidden.
     */
    public FolderInfo parentFolder;

    /**
     * Non-null only in personal rename mode, where it is converted from resource. Its name and
     * share type are the baseline that confirmSave compares against.
     */
    public FolderInfo folder;

    /**
     * Original resource passed as "resFolder". The rename path keeps it so it can update that
     * resource in AppStateManager and change its share type.
     */
    public Resource resource;

    /**
     * Selects the group path, where saves go through the loader and no share type is offered.
     */
    public boolean fromGroup = false;

    /**
     * Group folder being renamed. A null value in group mode means a new group folder is created.
     */
    public GroupFolder groupFolder;

    public EditText nameEdit;

    public NBSTraceUnit traceUnit;

    // Share types of a folder
    public final static int PRIVATE_SHARE = 2;
    public final static int PUBLIC_SHARE  = 0;
    public final static int FRIEND_SHARE = 3;
    public final int defaultMode = 1;
    /**
     * Starts as public for a new root folder. Rename mode replaces it with the folder's own type,
     * and radio selections change it afterwards.
     */
    public int shareType = PUBLIC_SHARE;

    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.edite_folder_name);

        // initViews must run before initFromIntent, which writes the title and the prefilled name
        // into views found there. initFromIntent also needs parentFolder, fromGroup and folder set
        // before it lays out the share-type picker.
        initViews();

        initFromIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void hideKeyboard() {
        // Uses the name field's window token, so it only works after initViews has assigned
        // nameEdit.
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameEdit = (EditText) findViewById(R.id.editGroupName);
        nameEdit.requestFocus();

        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.sure);
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        Button leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        ImageView deleteIv = (ImageView) findViewById(R.id.iv_delete);
        deleteIv.setOnClickListener(this);

        nameEdit.addTextChangedListener(new FolderNameWatcher());
        // Sets the button's look for the still-empty field. In rename mode, setText later fires
        // the watcher and recolors the button again.
        updateSaveButton();
    }

    private void initShareTypeViews() {
        // Nested or group folders get no share-type choice. The picker is hidden, and shareType
        // keeps the edited folder's value or the public default for a new folder.
        if (parentFolder != null || fromGroup) {
            if (folder != null) {
                shareType = folder.getShareType();
            }
            findViewById(R.id.rgFolderType).setVisibility(View.GONE);
        } else {
            shareTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
            shareTypeGroup.setVisibility(View.VISIBLE);
            if (folder != null) {
                shareType = folder.getShareType();
            }

            // Example: a folder with type 2 matches neither branch above, so it falls to the else
            // and checks the private button; any other unknown value shows as private too.
            if (shareType == PUBLIC_SHARE) {
                shareTypeGroup.check(R.id.rbPublic);
            } else if (shareType == FRIEND_SHARE) {
                shareTypeGroup.check(R.id.rbFriend);
            } else{
                shareTypeGroup.check(R.id.rbPrivate);
            }
            shareTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbPrivate) {
                        shareType = PRIVATE_SHARE;
                    } else if (checkedId == R.id.rbPublic) {
                        shareType = PUBLIC_SHARE;
                    } else if (checkedId == R.id.rbFriend) {
                        shareType = FRIEND_SHARE;
                    }
                }
            });

            // Tapping a whole row checks its radio button through onClick. The rows only get
            // listeners here, where shareTypeGroup is assigned, so onClick can use it without a
            // null check.
            View vPrivate = findViewById(R.id.rl_private);
            View vPublic = findViewById(R.id.rl_public);
            View vFriend = findViewById(R.id.rl_friend);
            vPrivate.setOnClickListener(this);
            vPublic.setOnClickListener(this);
            vFriend.setOnClickListener(this);
        }
    }

    private void initFromIntent() {
        // Reads four intent keys: the "args" bundle holding "parentFolder", plus "isFromGroup",
        // "groupFolder" and "resFolder". "resFolder" is ignored in group mode.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            parentFolder = bundle.getParcelable("parentFolder");
        }
        fromGroup = getIntent().getBooleanExtra("isFromGroup", false);
        groupFolder = getIntent().getParcelableExtra("groupFolder");
        if (!fromGroup) {
            resource = getIntent().getParcelableExtra("resFolder");
            if (resource != null) {
                folder = ResourceClassBridge.toFolderInfo(resource);
            }
        }
        // Having either folder means rename mode. The title switches and the old name is
        // prefilled, with the cursor placed at its end.
        if (folder == null && groupFolder == null) {
            titleView.setText(getResources().getString(R.string.create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.note_Rename));
            nameEdit.setText(fromGroup ? groupFolder.getName() : folder.getFolderName());
            nameEdit.setSelection(nameEdit.getText().length());
        }

        initShareTypeViews();
    }

    /**
     * Only afterTextChanged does work: each edit recolors the save button.
     */
    public class FolderNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    }

    /**
     * The button stays visible and clickable whether or not the field is empty, and only its color
     * changes. confirmSave is where an empty name is rejected.
     */
    private void updateSaveButton() {
        rightButton.setText(R.string.bookCollections_createfolder_save);
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped. The exit hook is called before returning so the
        // instrumentation enter and exit calls stay paired.
        NBSActionInstrumentation.onClickEventEnter(v, this);if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();return;
        }
        if (v.getId() == R.id.btnRight) {
            confirmSave();
            // The analytics event is recorded on every confirm tap that passes the fast-click
            // check, including rejected empty names and unchanged renames.
            MobclickAgent.onEvent(this, "createFolder");
        } else if (v.getId() == R.id.iv_delete) {
            nameEdit.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            hideKeyboard();
            finish();
        } else if (v.getId() == R.id.rl_private) {
            shareTypeGroup.check(R.id.rbPrivate);
        } else if (v.getId() == R.id.rl_public) {
            shareTypeGroup.check(R.id.rbPublic);
        } else if (v.getId() == R.id.rl_friend) {
            shareTypeGroup.check(R.id.rbFriend);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void confirmSave() {
        // The name is trimmed first, so input of only spaces counts as empty and shows a toast
        // without sending any request.
        String groupName = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(groupName)) {
            ToastUtils2.showToast(this, "请输入内容");
        } else {
            hideKeyboard();
            if (folder == null && groupFolder == null) {
                saveFolder(groupName);
            } else {
                String oldName;
                if (fromGroup) {
                    oldName = groupFolder.getName();
                } else {
                    oldName = folder.getFolderName();
                }
                // A personal rename skips the request only when both the name and the share type
                // are unchanged. Example: old name "Notes" with input " Notes " and the same radio
                // choice finishes at once, while switching public to private sends the request. A
                // group rename compares the name alone.
                if (!fromGroup) {
                    if (StringUtils3.isEqual(groupName, oldName) && folder.getShareType() == shareType) {
                        finish();
                    } else {
                        saveFolder(groupName);
                    }
                } else {
                    if (StringUtils3.isEqual(groupName, oldName)) {
                        finish();
                    } else {
                        saveFolder(groupName);
                    }
                }
            }
        }
    }

    private void saveFolder(final String groupName) {
        // Personal folders go through sendFolderRequest. Group folders go through the loader, with
        // the button disabled and the spinner shown until onLoadFinished.
        if (!fromGroup) {
            sendFolderRequest(groupName);
        } else {
            rightButton.setEnabled(false);
            waitView.setVisibility(View.VISIBLE);
            LoaderManager loaderManager = getSupportLoaderManager();
            // initLoader reuses an existing loader with the same id and ignores the new arguments.
            // Destroying loader 1 first makes it start again with this URL.
            loaderManager.destroyLoader(1);
            Bundle data = new Bundle();
            // A null groupFolder means create under the current account's uid and puid. Otherwise
            // the folder is renamed by its id.
            data.putString("url", groupFolder == null ? ApiUrls.getCreateGroupFolderUrl(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(), groupName) : ApiUrls.getRenameGroupFolderUrl(groupFolder.getId(), groupName));
            loaderManager.initLoader(1, data, new FolderLoaderCallbacks());
        }
    }

    private void sendFolderRequest(final String fols) {
        AsyncTaskRunner artPost = new AsyncTaskRunner();
        artPost.setPost(true);

        // The button is disabled while the POST runs and re-enabled when a result arrives, so a
        // second tap cannot start another save in between.
        artPost.setTaskCallback(new TaskCallback() {

            @Override
            public void onPreExecute() {
                rightButton.setEnabled(false);
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // If the activity is already finishing, nothing is touched.
                if (isFinishing()) {
                    return;
                }
                rightButton.setEnabled(true);
                waitView.setVisibility(View.GONE);
                // A null result leaves the screen as it is, with the button re-enabled and no
                // message.
                if (result != null) {
                    @SuppressWarnings("unchecked")
                    SparseArray<String> array = (SparseArray<String>) result;
                    // The result holds one entry whose key is the status. Key 1 means success and
                    // its value is the folder JSON. For any other key, the value is an error
                    // message shown as a toast.
                    int key = array.keyAt(0);
                    String jsonStr = array.get(key);
                    if (key == 1) {
                        saveFolderChange(jsonStr, fols);
                        hideKeyboard();
                        AppStateManager.getInstance().sync(getApplicationContext());
                        finish();
                    } else {
                        ToastUtils2.showToast(CreateFolderActivity.this, jsonStr);
                    }
                }
            }

        });
        // Rename an existing folder, otherwise create one under the parent folder or at the root
        artPost.start(folder == null ? (parentFolder != null ? ApiUrls.getSubFolderUrl("" + parentFolder.getCfid(), fols, this) : ApiUrls.getFolderUrl("", fols, shareType, this)) : (parentFolder == null ? ApiUrls.getFolderUrl(folder.getCfid(), fols, shareType, this) : ApiUrls.getFolderUrl(folder.getCfid(), fols, folder.getShareType(), this)));
    }

    /**
     * Applies a successful response locally. Create mode stamps the parsed resource with the
     * current account's uid and fid, files it under the parent's cfid when nested, and adds it
     * through AppStateManager. Rename mode updates folder, stores res through ResourceDao and
     * rewrites the stored folder contents, and a share-type change is pushed separately. If
     * parsing returns null, nothing changes.
     */
    private void saveFolderChange(String jsonStr, String fols) {
        ResourceDao dao = ResourceDao.getInstance(this);
        Resource res = ResourceParser.parseResource(jsonStr);
        if (res != null) {
            res.setOwner((AccountManager.getInstance().getCurrentAccount().getUid()));
            res.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
            if (folder == null) {
                if (parentFolder != null) {
                    res.setCfid(parentFolder.getCfid());
                }
                AppStateManager.getInstance().addResource(getApplicationContext(),
                        res, res.getCfid(),
                        new AppStateManager.OnResourceAddedListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(Context context, boolean autoCreate, String clazz) {
                                // When the add completes, the folder list fragment is refreshed
                                // and AppStateManager notifies of the data change.
                                MyAndFriendsSubDataFragment.refresh(context);
                                AppStateManager.get(CreateFolderActivity.this).notifyDataChanged(CreateFolderActivity.this);
                            }
                        }, null, null);
            } else {
                folder.setFolderName(fols);
                // oldType is read before setShareType so that the comparison further down can see
                // a change.
                int oldType = folder.getShareType();
                folder.setShareType(shareType);
                // 保存文件夹信息
                if (dao.update(res)) {
                    // Reached only when the DAO update succeeds. The listener copies the new name
                    // and share type into the resource's FolderInfo and re-serializes it as the
                    // resource's content JSON.
                    AppStateManager.get(this).updateResource(resource, new AppStateManager.OnResourceUpdateListener() {

                        @Override
                        public boolean onUpdate(Resource oldRes, Resource newRes) {
                            FolderInfo folderInfo = (FolderInfo) newRes.getContents();
                            folderInfo.setFolderName(folder.getFolderName());
                            folderInfo.setShareType(folder.getShareType());
                            Gson gson = GsonProvider.getGson();
                            newRes.setContent(gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, folderInfo) : gson.toJson(folderInfo));
                            return true;
                        }
                    });
                }
                // Example: changing public (0) to friend (3) calls updateShareType with 3, while
                // an unchanged type skips this call.
                if (oldType != shareType && resource != null) {
                    AppStateManager.get(this).updateShareType(this, resource, shareType);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateFolderActivity.class.getName());
        super.onStop();
    }

    /**
     * Loader callbacks for the group path. LoaderManager delivers these on the main thread, so
     * they can touch views directly.
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupFolder>> {

        public FolderLoaderCallbacks() {
        }

        @Override
        public Loader<TData<GroupFolder>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(CreateFolderActivity.this, args, GroupFolder.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupFolder>> loader, TData<GroupFolder> folderTData) {
            // Destroying the loader on delivery keeps this result from being delivered again, and
            // the next save starts a fresh loader.
            getSupportLoaderManager().destroyLoader(1);
            rightButton.setEnabled(true);
            waitView.setVisibility(View.GONE);
            // A result of 1 is success: the returned GroupFolder goes back to the caller under
            // "groupFolder" with RESULT_OK. Any other result toasts the error message and keeps
            // the screen open for another try.
            if (folderTData.getResult() == 1) {
                hideKeyboard();
                Intent data = new Intent();
                data.putExtra("groupFolder", folderTData.getData());
                setResult(RESULT_OK, data);
                finish();
            } else {
                ToastUtils2.showToast(CreateFolderActivity.this, folderTData.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupFolder>> loader) {

        }
    }
}
