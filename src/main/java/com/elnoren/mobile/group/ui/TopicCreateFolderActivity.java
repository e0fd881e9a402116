/*
 * Creates or renames a folder in a group, either a topic folder or a resource folder, and returns
 * the server's folder to the caller. onCreate reads the intent extras in initData, and these
 * decide between create and rename mode and which target object is used. On save, submitFolder
 * builds an API url, plus a field map for resource-folder endpoints. It then starts a loader: id 0
 * for topic-folder calls or 32769 for resource-folder calls. The loader reports through
 * onCompleteInBackground, which parses the JSON into the shared Result. onLoadFinished then
 * destroys the loader and dispatches to a handler that sets the activity result and finishes on
 * success.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import app.group.recyclebin.CourseGroupClassHelper;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TopicCreateFolderActivity extends BaseActivity implements View.OnClickListener,
        DataLoader.OnCompleteListener {

    /**
     * Loader ids also act as route keys. Results from id 0 are parsed as TopicFolder. Results from
     * id 32769 are parsed as Resource, and that request carries a field map.
     */
    public static final int LOADER_DEFAULT = 0;
    public static final int LOADER_FOLDER_MAP = 32769;

    /**
     * In create mode, public goes to the create-folder url on loader 0 and private goes to the
     * resource-folder url on loader 32769.
     */
    public static final int FOLDER_TYPE_PUBLIC = 1;
    public static final int FOLDER_TYPE_PRIVATE = 2;

    /**
     * Compared against the "from" extra; only FROM_CREATE_GROUP_FOLDER is checked in this class,
     * to show the folder-type choice.
     */
    public static final int FROM_RESOURCE_FOLDER = 61216;
    public static final int FROM_CREATE_GROUP_FOLDER = 61217;

    public int from;

    public EditText folderNameEdit;
    public Button rightButton;
    public Button leftButton;
    public TextView titleView;
    public View waitView;

    public RadioGroup folderTypeGroup;
    public RelativeLayout publicLayout;
    public RelativeLayout privateLayout;

    // 创建文件夹类型
    public int folderType = FOLDER_TYPE_PUBLIC; // 默认创建公共文件夹
    // 课群文件夹id
    public int rootFolderId = 0;

    // 是创建还是更名
    public boolean isCreate;
    /**
     * Used only for a public create, where it is turned into a class parameter by
     * CourseGroupClassHelper.buildClassParam with 3.
     */
    public CourseGroupClassItem courseGroupClassItem;
    // 文件夹隶属于哪一个课群
    public Group group;
    /**
     * Rename target for a topic folder; its name is used for the no-change check, and its uuid and
     * pid are used to build the rename url.
     */
    public TopicFolder folder;
    // 是资料folder，并不是话题folder
    public boolean isResFolder;
    /**
     * Rename target for a resource folder; its contents are cast to FolderInfo for the name and
     * cfid.
     */
    public Resource topicResFolder;
    // 清空文件名按钮
    public ImageView deleteButton;

    /**
     * Holds the url of the latest request, which is passed to the loader in args under "apiUrl".
     */
    public String apiUrl;
    public InputMethodManager inputMethodManager;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicCreateFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_folder_create);
        // The order matters. initData needs the views found here, initFolderTypeRadio needs
        // isCreate and from from initData, and hideKeyboard needs the input manager that initData
        // sets.
        initViews();
        initData();
        initFolderTypeRadio();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initListener() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
    }

    private void initData() {
        // With no extras every field keeps its default, so isCreate is false and the screen opens
        // in rename mode with an empty name.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            courseGroupClassItem = bundle.getParcelable("courseGroupClassInfo");
            isCreate = bundle.getBoolean("isCreate");
            group = bundle.getParcelable("groupInfo");
            from = bundle.getInt("from");
            if (!isCreate) {
                isResFolder = bundle.getBoolean("isResFolder");
                folder = bundle.getParcelable("folder");
                topicResFolder = bundle.getParcelable("topicResFolder");
            } else {
                rootFolderId = bundle.getInt("rootFolderId");
            }
        }

        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isCreate) {
            // The field starts empty when creating, so the clear button is hidden until the text
            // watcher sees input.
            deleteButton.setVisibility(View.INVISIBLE);
            titleView.setText(getResources().getString(R.string.topic_create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.topic_rename_folder));

            if (isResFolder) {
                if (topicResFolder != null) {
                    // This setText runs after initViews attached the watcher, so the watcher
                    // updates the save and clear buttons for the prefilled name.
                    folderNameEdit.setText(((FolderInfo) topicResFolder.getContents()).getFolderName());
                    folderNameEdit.setSelection(folderNameEdit.length());
                }
            } else {
                if (folder != null) {
                    folderNameEdit.setText(folder.getName());
                    folderNameEdit.setSelection(folderNameEdit.length());
                }
            }
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void initFolderTypeRadio() {
        // The public/private choice is shown only when creating from the group-folder entry.
        if (isCreate && from == FROM_CREATE_GROUP_FOLDER) {
            folderTypeGroup.setVisibility(View.VISIBLE);
            if (folderType == FOLDER_TYPE_PUBLIC) {
                // The initial check is made before the listener is set, so it does not pass
                // through the listener.
                folderTypeGroup.check(R.id.rbPublic);
            } else {
                folderTypeGroup.check(R.id.rbPrivate);
            }
            folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbPublic) {
                        folderType = FOLDER_TYPE_PUBLIC;
                    } else {
                        folderType = FOLDER_TYPE_PRIVATE;
                    }
                }
            });
        } else {
            folderTypeGroup.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        folderNameEdit = (EditText) this.findViewById(R.id.editGroupName);
        folderNameEdit.requestFocus();
        // The watcher is attached before initData fills the field, so prefilled names go through
        // the same length and button rules.
        folderNameEdit.addTextChangedListener(new TitleTextWatcher());
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);

        folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
        publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
        privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
        updateSaveButton();
    }

    public class TitleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit counts trimmed characters but cuts the raw text. For example, 105 letters
            // become the first 100. The setText call re-enters this watcher once with length 100,
            // which passes the check.
            int len = s.toString().trim().length();
            if (len > 100) {
                String newStr = s.toString().substring(0, 100);
                folderNameEdit.setText(newStr);
                folderNameEdit.setSelection(100);
                ToastUtils2.show(TopicCreateFolderActivity.this, "最多输入100个字哦");
            }
            updateSaveButton();

            // The clear button follows the trimmed length, so whitespace-only text hides it, while
            // updateSaveButton looks at the raw length.
            if (len > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        final int id = v.getId();
        if (id == R.id.btnLeft) {
            hideKeyboard();
            this.finish();
        } else if (id == R.id.btnRight) {
            submitFolder();
        } else if (id == R.id.iv_delete) {
            // Clearing the text fires the watcher, which greys the save button and hides the clear
            // button.
            folderNameEdit.setText("");
        } else if (id == R.id.rl_public) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (id == R.id.rl_private) {
            folderTypeGroup.check(R.id.rbPrivate);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The button is visible in both cases; only its colour changes. A grey button still calls
     * submitFolder, which rejects blank names itself.
     */
    private void updateSaveButton() {
        rightButton.setText(R.string.common_save_en_done);
        if (folderNameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void submitFolder() {
        try {
            MobclickAgent.onEvent(this, "createFolder");
            hideKeyboard();
            String folderName = this.folderNameEdit.getText().toString().trim();
            // The name is trimmed before the blank check, so all-space names are rejected with a
            // toast and no request is sent.
            if (StringUtils3.isBlank(folderName)) {
                ToastUtils2.show(this, "文件夹名字不能为空!!");
            } else {
                waitView.setVisibility(View.VISIBLE);
                LoaderManager loaderManager = getSupportLoaderManager();
                // initLoader reuses an existing loader with the same id and ignores the new args,
                // so loader 0 is destroyed first to force a fresh request.
                loaderManager.destroyLoader(LOADER_DEFAULT);

                Bundle args = new Bundle();
                HashMap<String, String> fieldsMap;
                if (isCreate) {   // 创建课群文件夹
                    if (folderType == FOLDER_TYPE_PUBLIC) { // 创建公共文件夹
                        apiUrl = ApiUrls.getCreateFolderUrl(group.getId(),
                                group.getBbsid(), folderName, rootFolderId, CourseGroupClassHelper.buildClassParam(courseGroupClassItem, 3));
                        args.putString("apiUrl", apiUrl);
                        loaderManager.initLoader(LOADER_DEFAULT, args, new FolderLoaderCallbacks(folderName));
                    } else  // 创建私人文件夹
                    {
                        // When logged out this returns without starting a request.
                        if (AccountManager.getInstance().isLoggedOut()) return;
                        fieldsMap = new HashMap<String, String>();
                        // This map is put into the loader args in onCreateLoader, because id 32769
                        // is used.
                        fieldsMap.put("ownertype", "1");
                        fieldsMap.put("ownerId", group.getId());
                        fieldsMap.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
                        fieldsMap.put("cfname", folderName);
                        fieldsMap.put("pid", "-1");
                        apiUrl = ApiUrls.getCreateResFolderUrl();
                        args.putString("apiUrl", apiUrl);
                        loaderManager.initLoader(LOADER_FOLDER_MAP, args, new FolderLoaderCallbacks(fieldsMap, folderName));
                    }
                } else { // 更改课群文件夹 只允许更改名字
                    // Saving an unchanged topic-folder name closes the screen with no request and
                    // no result set.
                    if (null != folder && folderName.equals(folder.getName())) {
                        finish();
                        return;
                    }

                    if (!isResFolder) {
                        // The numeric uuid and pid are turned into strings by concatenating them
                        // with "".
                        apiUrl = ApiUrls.getRenameFolderUrl(this, folder.getFolder_uuid() + "", folderName,
                                group.getBbsid(), folder.getPid() + "");
                        args.putString("apiUrl", apiUrl);
                        loaderManager.initLoader(LOADER_DEFAULT, args, new FolderLoaderCallbacks(folderName));
                    } else {
                        fieldsMap = new HashMap<String, String>();
                        fieldsMap.put("ownertype", "1");
                        fieldsMap.put("ownerId", group.getId());
                        fieldsMap.put("cfname", folderName);
                        // The resource folder is identified by the cfid of its FolderInfo
                        // contents.
                        fieldsMap.put("folderId", ((FolderInfo) topicResFolder.getContents()).getCfid() + "");
                        apiUrl = ApiUrls.getRenameResFolderUrl();
                        args.putString("apiUrl", apiUrl);
                        loaderManager.initLoader(LOADER_FOLDER_MAP, args, new FolderLoaderCallbacks(fieldsMap, folderName));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideKeyboard() {
        // Uses the name field's window token; inputMethodManager is set in initData, so this must
        // not run before it.
        inputMethodManager.hideSoftInputFromWindow(folderNameEdit.getWindowToken(), 0);
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Empty raw data leaves the Result as the loader produced it, so the handlers see whatever
        // status it already had.
        if (StringUtils3.isEmpty(result.getRawData()))
            return;
        switch (id) {
            case LOADER_DEFAULT:
                parseFolderResult(result);
                break;
            case LOADER_FOLDER_MAP:
                parseResourceResult(result);
                break;

            default:
                break;
        }
    }

    /**
     * Expects JSON where "result" 1 means success, "data" holds the folder and "msg" the message.
     * Any other value gives status 0 with "errorMsg" as the message.
     */
    private void parseFolderResult(Result result) {
        String content = result.getRawData();
        if (StringUtils3.isEmpty(content))
            return;
        try {
            JSONObject jsonObj = new JSONObject(content);
            int status = jsonObj.optInt("result");
            String msg = jsonObj.optString("msg");

            TopicFolder tmpFolder;
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                // A missing "data" key throws here before setStatus, so the Result keeps its
                // earlier status.
                String data = jsonObj.getString("data");
                // For a non-null gson the instanceof test is true, so the instrumented fromJson
                // wrapper does the parsing.
                tmpFolder = !(gson instanceof Gson) ? gson.fromJson(data, TopicFolder.class)
                        : NBSGsonInstrumentation.fromJson(gson, data, TopicFolder.class);
                result.setStatus(1);
                result.setData(tmpFolder);
                result.setMessage(msg);
            } else {
                String errorMsg = jsonObj.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JSON rules as parseFolderResult, but data becomes a Resource and any exception is
     * caught, not only JSONException.
     */
    private void parseResourceResult(Result r) {
        String content = r.getRawData();
        if (StringUtils3.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(content);
            int status = jsonObj.optInt("result");
            String msg = jsonObj.optString("msg");
            Resource resFolder;
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                String data = jsonObj.getString("data");
                resFolder = !(gson instanceof Gson) ? gson.fromJson(data, Resource.class)
                        : NBSGsonInstrumentation.fromJson(gson, data, Resource.class);
                r.setStatus(1);
                r.setData(resFolder);
                r.setMessage(msg);
            } else {
                String errorMsg = jsonObj.optString("errorMsg");
                r.setStatus(0);
                r.setMessage(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance is made per request and carries the optional field map. The one-argument
     * constructor leaves fieldsMap null, which is fine because only id 32769 reads it.
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public String folderName;
        public HashMap<String, String> fieldsMap;

        public FolderLoaderCallbacks(String folderName) {
            this.folderName = folderName;
        }

        public FolderLoaderCallbacks(HashMap<String, String> fieldsMap, String folderName) {
            this.fieldsMap = fieldsMap;
            this.folderName = folderName;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            if (id == LOADER_FOLDER_MAP) {
                // The map travels to DataLoader inside the same args bundle as "apiUrl", under
                // "fieldsMap".
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(TopicCreateFolderActivity.this, args);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);
            } else {
                loader = new DataLoader(TopicCreateFolderActivity.this, args);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the finished loader lets the next submit with the same id start a new
            // request; the wait indicator is hidden before the result is handled.
            TopicCreateFolderActivity.this.getSupportLoaderManager().destroyLoader(loader.getId());
            waitView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_FOLDER_MAP:
                    handleResourceResult(result);
                    break;
                case LOADER_DEFAULT:
                    handleFolderResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * On status 1 the server message is shown, and the screen finishes only if data was parsed.
     * The folder is returned as "topicFolder" with folderType 1. On failure the message is shown
     * and the screen stays open for another try.
     */
    private void handleFolderResult(Result result) {
        String errorMsg;
        if (result.getStatus() == 1) {
            errorMsg = result.getMessage();
            ToastUtils2.show(this, errorMsg);
            if (result.getData() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topicFolder", (TopicFolder) result.getData());
                bundle.putInt("folderType", 1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            errorMsg = result.getMessage();
            ToastUtils2.show(this, errorMsg);
        }
    }

    private void handleResourceResult(Result r) {
        String errorMsg;
        if (r.getStatus() == 1) {
            errorMsg = r.getMessage();
            ToastUtils2.show(this, errorMsg);
            if (r.getData() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topicResFolder", (Resource) r.getData());
                // folderType 2 is set for every loader-32769 result, so resource-folder renames
                // also report 2.
                bundle.putInt("folderType", 2);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            errorMsg = r.getMessage();
            ToastUtils2.show(this, errorMsg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The begin and end hooks bracket the superclass call so its time is traced.
        NBSAppInstrumentation.activityRestartBeginIns(TopicCreateFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicCreateFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicCreateFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicCreateFolderActivity.class.getName());
        super.onStop();
    }
}
