/*
 * A screen for typing a name and then either creating a new folder in a course or renaming an
 * existing item, chosen by the isRename extra. initViews reads the course, folder and resource
 * data from the launching intent, binds the views and fills in the name field. The text watcher
 * keeps folderName trimmed and switches the confirm button on or off. Confirm builds a request URL
 * through ApiUrls and starts a loader under one of two ids. FolderLoaderCallbacks picks the
 * response parser by that id, and a result of 1 closes the screen with RESULT_OK and the name.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.mooc.course.net.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Deprecated
@NBSInstrumented
public class TeacherDataFolderActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {
    public static final String TAG = TeacherDataFolderActivity.class
            .getSimpleName();

    public NBSTraceUnit _nbs_trace;
    /**
     * Loader ids; onLoadFinished uses them to tell a create response from a rename response, so
     * the two values must stay distinct.
     */
    public static final int CREATE_LOADER_ID = 1;
    public static final int RENAME_LOADER_ID = 2;

    /**
     * Filled from intent extras in initViews; folderName is later overwritten by afterTextChanged
     * with the trimmed text of the input.
     */
    public String courseId;
    public String courseName;
    public String rootId;
    public String dataId;
    public String folderName;
    /**
     * Never read here; it is only handed back unchanged in the result of a successful create.
     */
    public Resource currentResource;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public EditText nameInput;
    public ImageView deleteIcon;
    public RadioGroup folderTypeGroup;
    public RelativeLayout privateLayout;
    public RelativeLayout publicLayout;
    public RelativeLayout personalLayout;
    public View waitView;

    /**
     * isRename picks the title and which request confirm sends. isFolder shows the type group and
     * decides whether openType is read at all. When isFolder is false, openType stays null and is
     * passed that way into both URL builders.
     */
    public boolean isRename;
    public boolean isFolder;
    public String openType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed only after the layout and views are
        // set up.
        NBSTraceEngine.startTracing(TeacherDataFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_data_folder);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        rootId = intent.getStringExtra("rootId");
        dataId = intent.getStringExtra("dataId");
        currentResource = intent.getParcelableExtra("currentResource");
        // The default is the field's current value, which is false on a fresh instance.
        isRename = intent.getBooleanExtra("isRename", isRename);
        folderName = intent.getStringExtra("name");
        isFolder = intent.getBooleanExtra("isFolder", isFolder);
        if (isFolder) {
            openType = intent.getStringExtra("isOpen");
            // Only for folders: a missing extra is replaced, so openType is never null when
            // isFolder is true.
            if (StringUtils3.isNull(openType)) {
                openType = "";
            }
        }

        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        // The title id comes from a different R class than the other views.
        titleView = (TextView) findViewById(com.elnoren.ocr.R.id.tvTitle);
        nameInput = (EditText) findViewById(R.id.editName);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
        privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
        publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
        personalLayout = (RelativeLayout) findViewById(R.id.rl_personal);
        waitView = findViewById(R.id.pbWait);
        // Hidden until a create or rename request is started.
        waitView.setVisibility(View.GONE);

        nameInput.addTextChangedListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        if (isRename) {
            titleView.setText(getResources().getString(R.string.common_modify));
        } else {
            titleView.setText(getResources().getString(R.string.public_new_folder));
        }
        rightButton.setVisibility(View.VISIBLE);
        // This must come after setOnClickListener at 114, because setting a listener makes a view
        // clickable again and would undo this call.
        rightButton.setClickable(false);
        if (!StringUtils3.isEmpty(folderName)) {
            // setText fires afterTextChanged, which re-trims folderName and shows the delete icon.
            // setSelection then reads the trimmed folderName, so " a " places the cursor at 1, not
            // 3.
            nameInput.setText(folderName);
            nameInput.setSelection(folderName.length());
            rightButton.setClickable(true);
        } else {
            rightButton.setClickable(false);
            deleteIcon.setVisibility(View.GONE);
        }
        rightButton.setText(getResources().getString(R.string.bookCollections_OK));
        // Runs last because it depends on isFolder and openType, which are read above.
        updateFolderType();
    }

    /**
     * folderName is kept trimmed by the watcher, so whitespace-only input is rejected here even if
     * the button was tapped.
     */
    private boolean isNameValid() {
        return !StringUtils3.isEmpty(folderName);
    }

    public void createFolder() {
        waitView.setVisibility(View.VISIBLE);
        // initLoader on an id that already exists would reuse the old loader and its old URL.
        // Destroying it first forces a new request with the current name.
        getLoaderManager().destroyLoader(CREATE_LOADER_ID);
        String apiUrl = ApiUrls.makeFolderUrl(courseId, folderName, courseName, rootId,
                openType);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(CREATE_LOADER_ID, bundle,
                new FolderLoaderCallbacks());
    }

    /**
     * Shared by both requests; the loader id, not the callback instance, decides how the response
     * is handled.
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // completeListener does nothing on background completion; all result handling happens
            // in onLoadFinished on the main thread.
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed at once so the same result is not delivered again and the next confirm
            // builds a fresh loader.
            getLoaderManager().destroyLoader(loader.getId());
            waitView.setVisibility(View.GONE);
            // With empty raw data only the wait view is hidden and the screen stays open, so the
            // user can press confirm again.
            if (!StringUtils3.isEmpty(result.getRawData())) {
                boolean success = false;
                try {
                    if (loader.getId() == CREATE_LOADER_ID) {
                        success = parseCreateResponse(result.getRawData());
                    } else if (loader.getId() == RENAME_LOADER_ID) {
                        success = parseModifyResponse(result.getRawData());
                    }
                } catch (Exception e) {
                    Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
                }
                // A parse failure or a result other than 1 leaves success false and keeps the
                // activity open.
                if (success) {
                    finishWithResult();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(int id, Result result) {
        }
    };

    /**
     * Returns true only when the JSON "result" field equals 1. Bad JSON or a missing field throws,
     * is logged, and gives false. A toast is shown on either outcome of a successful parse.
     */
    private boolean parseCreateResponse(String json) {
        try {
            JSONObject resJson = new JSONObject(json);
            if (resJson.getInt("result") == 1) {
                ToastUtils2.show(getContext(), "");
                return true;
            } else {
                ToastUtils2.show(getContext(), "");
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 修改名字 方法
     */
    public void renameFolder() {
        waitView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(RENAME_LOADER_ID);
        String apiUrl = ApiUrls.renameDataUrl(dataId, folderName,
                openType, isFolder);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(RENAME_LOADER_ID, bundle,
                new FolderLoaderCallbacks());
    }

    /**
     * Same rule as parseCreateResponse, used for the rename response: true only when "result" is
     * 1.
     */
    private boolean parseModifyResponse(String json) {
        try {
            JSONObject resJson = new JSONObject(json);
            if (resJson.getInt("result") == 1) {
                ToastUtils2.show(getContext(), "");
                return true;
            } else {
                ToastUtils2.show(getContext(), "");
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes spaces count as empty: typing "   " yields "", which disables confirm and
        // hides the delete icon.
        folderName = s.toString().trim();
        if (!StringUtils3.isEmpty(folderName)) {
            rightButton.setClickable(true);
            rightButton
                    .setTextColor(getResources().getColor(R.color.elnorenBlue));
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.color_999999));
            deleteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            onBackPressed();
        } else if (v == rightButton) {
            if (isNameValid()) {
                if (isRename) {
                    renameFolder();
                } else {
                    createFolder();
                }
            }
        } else if (v == deleteIcon) {
            // Clearing the text fires afterTextChanged, which empties folderName, disables confirm
            // and hides this icon.
            nameInput.setText("");
        } else if (v == privateLayout) {
            openType = "";
            // Tapping a row checks its radio button, so the whole row acts as the touch target.
            folderTypeGroup.check(R.id.rbPrivate);
        } else if (v == publicLayout) {
            openType = "";
            folderTypeGroup.check(R.id.rbPublic);
        } else if (v == personalLayout) {
            openType = "";
            folderTypeGroup.check(R.id.rbPersonal);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Both branches return the trimmed folderName. Rename also sends the change broadcast before
     * finishing, while create adds currentResource to the result.
     */
    private void finishWithResult() {
        if (isRename) {
            sendChangeBroadcast();
            Intent intent = new Intent();
            intent.putExtra("name", folderName);
            setResult(RESULT_OK, intent);

            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", folderName);
            intent.putExtra("currentResource", currentResource);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    private void sendChangeBroadcast() {
        // Carries only an action string with no extras, so receivers must reload their own data.
        Intent intent = new Intent("com.elnoren.teachercourse.resource.change");
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the activity itself; the loader and the toasts use it as their context.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Maps openType to a radio button: "-2" checks personal, "-1" checks private, and any other
     * value, null included, checks public. The group is still checked when it is hidden for
     * non-folders.
     */
    private void updateFolderType() {
        folderTypeGroup.setVisibility(isFolder ? View.VISIBLE : View.GONE);
        if (StringUtils3.isEqual("-2", openType)) {
            // 个人资料
            folderTypeGroup.check(R.id.rbPersonal);
        } else if (StringUtils3.isEqual("-1", openType)) {
            // 私有
            folderTypeGroup.check(R.id.rbPrivate);
        } else {
            // 公有
            folderTypeGroup.check(R.id.rbPublic);
        }
    }

    @Override
    public void onRestart() {
        // Each lifecycle override only wraps the super call in begin and end tracing calls.
        NBSAppInstrumentation.activityRestartBeginIns(TeacherDataFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TeacherDataFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TeacherDataFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TeacherDataFolderActivity.class.getName());
        super.onStop();
    }

}
