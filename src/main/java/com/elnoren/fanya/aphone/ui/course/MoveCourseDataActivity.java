/*
 * Shows a course's folders as a one-level list and lets the user pick the folder that one item, or
 * a batch of selected items, should move into. onCreate reads the launch extras, builds a
 * synthetic root entry, wires the list and then fetches every folder of the course. The response
 * is parsed into the flat allFolders list, and expandFolder fills the adapter's folders list with
 * the children of currentResource (or of the root), with the root always first. Opening a folder
 * starts a nested instance of this same screen, and when a nested instance ends with RESULT_OK
 * each parent forwards the result and finishes, so the whole stack closes together. A tap either
 * records the folder in SelectionHolder and returns at once (MODE_MOVE) or, after refusing the
 * folder the items already sit in, sends the move request and on success finishes with a change
 * broadcast.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import app.util2.ToastUtils;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import base.common.course.data.folder.move.FolderAdapter;
import base.common.course.data.folder.move.FolderCache;
import base.common.course.data.folder.move.SelectionHolder;
import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.image3.CollectionUtils;
import com.google.gson.reflect.TypeToken;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class MoveCourseDataActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MoveCourseDataActivity.class.getSimpleName();

    /**
     * Request code for a nested instance of this screen; an OK result under it is forwarded upward
     * unchanged.
     */
    public static final int REQUEST_OPEN_FOLDER = 3;

    /**
     * Request code for the screen opened from createFolderView; any OK result whose code is not
     * REQUEST_OPEN_FOLDER reloads the folder list.
     */
    public static final int REQUEST_SELECT_FOLDER = 8738;

    /**
     * In this mode a tap only stores the tapped resource in SelectionHolder and returns; no move
     * request is sent, and the title uses forward_to.
     */
    public static final int MODE_MOVE = 8744;

    /**
     * Any mode other than MODE_MOVE, this one and the intent default 0 alike, takes the
     * move-request path with the sub_moveToFolder title.
     */
    public static final int MODE_SELECT = 1;

    public Button backButton;

    public ImageView createFolderView;

    public ListView gridView;

    public View loadingView;

    public TextView textViewTitle;

    /**
     * Flat list of every folder, linked by cfid and pid; it may arrive from the intent or be null,
     * and applyFolderResult clears it on every load and refills it only when the status is 1.
     */
    public List<Resource> allFolders = new ArrayList<>();

    /**
     * The exact list instance handed to FolderAdapter, so it is only cleared and refilled in
     * place; reassigning it would leave the adapter showing the old list.
     */
    public List<Resource> folders = new ArrayList<>();

    public FolderAdapter adapter;

    public String courseId;

    public String unitId;

    /**
     * In single-item mode a tap on the folder with this cfid is refused; it stays 0 when the extra
     * is absent, because the field's own value is the default.
     */
    public long folderId;

    public String parentFolderName;

    public String currentFolderName;

    public String rootId;

    /**
     * A tap on the folder with this cfid is refused in both modes; it defaults to -1, the root's
     * cfid, so by default tapping the root entry shows the already-in toast.
     */
    public long parentFolderId;

    /**
     * Id of the single item to move; it goes into the move URL when batchMode is false and is
     * passed on to nested screens.
     */
    public String dataId;

    public int mode;

    //根目录
    public Resource rootResource;

    /**
     * Items chosen for a batch move; a non-empty list switches on batchMode, and their data ids
     * are joined into the move URL.
     */
    public List<Resource> selectedResources = new ArrayList<>();

    /**
     * Static, so it is shared by every instance and rewritten from the string resource on each
     * onCreate.
     */
    public static String rootFolderName;

    public NBSTraceUnit traceUnit;

    /**
     * Order matters: extras must be read before initViews, which gives mode, folderId,
     * parentFolderId and selectedResources to the adapter, and the views must exist before
     * loadFolders, whose observer toggles loadingView and notifies the adapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MoveCourseDataActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_teacher_course_folder_layout);

        readIntentExtras();

        rootFolderName = getResources().getString(R.string.comment_root_folder);

        initRootResource();

        initViews();

        loadFolders();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Fetches every folder of the course from the school host. The parser wraps the raw body in a
     * Result whose status and data parseFolderResponse fills, and it is given this same method as
     * its callback. The observer shows the loading view while pending and passes only a success to
     * applyFolderResult.
     */
    private void loadFolders() {
        String path = ApiUrls.allFolderUrl(courseId);

        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(this, this::loadFolders) {
                    @Override
                    public Result parseContent(String content) throws IOException {
                        Result result = new Result();
                        result.setRawData(content);
                        parseFolderResponse(result);
                        return result;
                    }
                })
                .request(ApiClient.RequestMode.NORMAL, ApiHosts.SCHOOL_HOST)
                .create(CourseApi.class)
                .fetchResultStatus(path)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyFolderResult(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        currentResource = intent.getParcelableExtra("currentResource");
        mode = intent.getIntExtra("mode", 0);
        dataId = intent.getStringExtra("dataId");
        // Unlike parentFolderId below, which defaults to -1, this falls back to the field's
        // current value.
        folderId = intent.getLongExtra("folderId", folderId);
        rootId = intent.getStringExtra("rootId");
        parentFolderId = intent.getLongExtra("parentFolderId", -1);
        selectedResources = intent.getParcelableArrayListExtra("selectResourceList");
        // On whenever selectedResources has at least one entry; it chooses the comma-joined ids
        // over dataId in the move URL and changes which cfids a tap is checked against.
        batchMode = !CollectionUtils.isEmpty(selectedResources);
        // May be null when absent; applyFolderResult creates a fresh list in that case before
        // clearing it.
        allFolders = intent.getParcelableArrayListExtra("allFolder");
        unitId = intent.getStringExtra("unitId");
    }

    /**
     * Only RESULT_OK is acted on. A nested folder screen returning OK means a pick or a move
     * finished deeper down, so its intent is passed up and this screen closes with no transition
     * animation; repeated at each level this closes the whole chain. Any other OK result re-reads
     * currentResource from this screen's own launch intent and reloads, so the same level is shown
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_OPEN_FOLDER) {
                setResult(RESULT_OK, dataIntent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                currentResource = getIntent().getParcelableExtra("currentResource");
                loadFolders();
            }
        }
    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED and a parent instance of this
     * screen stays open.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Launched from createFolderView. An empty rootId is replaced by "0", and that value is kept
     * in the field for later calls; the OK result arrives under REQUEST_SELECT_FOLDER and triggers
     * a reload.
     */
    private void openFolderPicker() {
        Intent intent = new Intent(getSelfContext(), TeacherDataFolderActivity.class);
        intent.putExtra("courseId", courseId);
        if (StringUtils3.isEmpty(rootId)) {
            rootId = "0";
        }
        intent.putExtra("rootId", rootId);
        intent.putExtra("currentResource", currentResource);
        intent.putExtra("dataId", dataId);
        intent.putExtra("isFolder", true);
        intent.putExtra("courseName", courseName);
        startActivityForResult(intent, REQUEST_SELECT_FOLDER);
    }

    /**
     * Only backButton and createFolderView are registered with this listener; clicks on anything
     * else fall through with no action.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == backButton) {
            onBackPressed();
        } else if (view == createFolderView) {
            openFolderPicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the adapter over the folders list with parentFolderId, folderId and mode, marks
     * selectedResources as selected, and installs the tap and open-folder handlers.
     */
    private void initViews() {
        textViewTitle = findViewById(R.id.tvMoveTitle);
        if (mode != MODE_MOVE) {
            textViewTitle.setText(getResources().getString(R.string.sub_moveToFolder));
        } else {
            textViewTitle.setText(getResources().getString(R.string.forward_to));
        }
        backButton = findViewById(R.id.btnLeft);
        createFolderView = findViewById(R.id.ivCreateFolder);
        loadingView = findViewById(R.id.vLoading);
        gridView = findViewById(R.id.listView);
        adapter = new FolderAdapter(getSelfContext(), folders, parentFolderId, folderId, mode);
        adapter.setSelected(selectedResources);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Resource resource = (Resource) adapter.getItem(position);
                FolderInfo info = ResourceClassBridge.toFolderInfo(resource);
                // In MODE_MOVE any entry, the root included, is accepted without the already-in
                // checks; the pick travels through the static SelectionHolder, and the result
                // intent is empty.
                if (mode == MODE_MOVE) {
                    SelectionHolder.setTarget(resource);
                    setResult(RESULT_OK, new Intent());
                    finish();
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Batch mode refuses a folder that is itself one of the selected items or equals
                // parentFolderId; single mode refuses folderId or parentFolderId. Example: with
                // parentFolderId -1, tapping the root entry (cfid -1) shows the toast and sends
                // nothing.
                if (batchMode) {
                    if (containsSelectedFolder(info.getCfid())
                            || parentFolderId == info.getCfid()) {
                        ToastUtils.showShortToast(getSelfContext(), MoveCourseDataActivity.this.getResources().getString(R.string.teacher_course_data_already_in));
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                } else {
                    if (folderId == info.getCfid()
                            || parentFolderId == info.getCfid()) {
                        ToastUtils.showShortToast(getSelfContext(), MoveCourseDataActivity.this.getResources().getString(R.string.teacher_course_data_already_in));
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                }
                // Any other folder becomes the move target, including the root with cfid -1 when
                // no refusal check matches it.
                long targetId = info.getCfid();
                submitMove(targetId);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Opening a folder pushes a nested instance of this screen; no folder is reported
        // disabled, and checking a folder does nothing here.
        adapter.setOnFolderActionListener(new FolderAdapter.OnFolderActionListener() {
            @Override
            public boolean onOpenFolder(FolderInfo folderCheckBox) {
                openFolderActivity(folderCheckBox);
                return true;
            }

            @Override
            public boolean isFolderDisabled(FolderInfo folderCheckBox) {
                return false;
            }

            @Override
            public void onFolderChecked(FolderInfo folderCheckBox) {
            }
        });
        gridView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        createFolderView.setOnClickListener(this);
    }

    /**
     * Called only after the server reports result 1; parent instances of this screen then close in
     * turn through onActivityResult.
     */
    private void finishWithMoveResult() {
        sendResourceChangedBroadcast();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void sendResourceChangedBroadcast() {
        sendBroadcast(new Intent("com.elnoren.teachercourse.resource.change"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A status other than 1 leaves allFolders empty while folders keeps its old entries.
     * currentResource, when set, picks the level to show; otherwise the root's children are shown.
     * The folder list is then stored in FolderCache and the adapter refreshed; any exception is
     * logged and the remaining steps are skipped.
     */
    private void applyFolderResult(Result result) {
        try {
            if (allFolders == null) {
                allFolders = new ArrayList<Resource>();
            }
            allFolders.clear();
            if (result.getStatus() == 1) {
                // Unchecked cast: getData holds the List<Resource> set by parseFolderResponse.
                List<Resource> dataList = (List<Resource>) result.getData();
                if (dataList != null) {
                    allFolders.addAll(dataList);
                }
                if (currentResource != null) {
                    expandFolder(currentResource);
                } else {
                    expandFolder(rootResource);
                }
            }
            FolderCache.getInstance().store(allFolders);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger2.getLogger().error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the move URL from the comma-joined ids in batch mode or from dataId otherwise, plus
     * the target cfid and unitId, and sends it to the course host. The parser decodes the body
     * with Gson and is given a callback that repeats this call with the same target. A success
     * goes to handleResponse; an error only hides the loading view.
     */
    private void submitMove(final long targetId) {
        String path = batchMode ? ApiUrls.moveDataUrl(joinSelectedIds(), targetId, unitId)
                : ApiUrls.moveDataUrl(dataId, targetId, unitId);
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> submitMove(targetId)) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        Gson gson = GsonProvider.get();
                        return gson.fromJson(content, CourseBaseResponse.class);
                    }
                })
                .request(ApiClient.RequestMode.NORMAL, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .fetchCourseBaseByUrl(path)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleResponse(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Starts another instance of this screen listing the children of folderInfo. In batch mode the
     * opened folder's cfid becomes both folderId and parentFolderId there, so the already-in
     * checks compare against it; single mode passes both values through. rootId becomes that cfid
     * as a string, and both lists travel as ArrayList extras, which the casts require.
     */
    private void openFolderActivity(FolderInfo folderInfo) {
        Intent moveIntent = new Intent(MoveCourseDataActivity.this, MoveCourseDataActivity.class);
        moveIntent.putExtra("courseId", courseId);
        moveIntent.putExtra("dataId", dataId);
        if (batchMode) {
            moveIntent.putExtra("folderId", folderInfo.getCfid());
            moveIntent.putExtra("parentFolderId", folderInfo.getCfid());
        } else {
            moveIntent.putExtra("folderId", folderId);
            moveIntent.putExtra("parentFolderId", parentFolderId);
        }
        moveIntent.putExtra("parentFolderName", parentFolderName);
        moveIntent.putExtra("currentFolderName", currentFolderName);
        moveIntent.putExtra("courseName", courseName);
        moveIntent.putExtra("mode", mode);
        moveIntent.putExtra("rootId", String.valueOf(folderInfo.getCfid()));
        moveIntent.putExtra("currentResource", ResourceClassBridge.toResourceFromFolder(folderInfo));
        moveIntent.putParcelableArrayListExtra("allFolder", (ArrayList<? extends Parcelable>) allFolders);
        moveIntent.putParcelableArrayListExtra("selectResourceList", (ArrayList<? extends Parcelable>) selectedResources);
        startActivityForResult(moveIntent, REQUEST_OPEN_FOLDER);
    }

    /**
     * True when a selected item has the root entry's cataid, compared ignoring case, and its
     * folder info has the given cfid; an empty selection gives false.
     */
    private boolean containsSelectedFolder(long folderId) {
        if (CollectionUtils.isEmpty(selectedResources)) {
            return false;
        }
        for (int i = 0; i < selectedResources.size(); i++) {
            Resource res = selectedResources.get(i);
            if (res.getCataid().equalsIgnoreCase("100000017")) {
                FolderInfo info = ResourceClassBridge.toFolderInfo(res);
                if (info.getCfid() == folderId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A "result" of 1 sets status 1 and, when "data" is non-empty, reads it as a list of Resource;
     * a missing or different result gives status 0, since optInt falls back to 0. optString
     * returns the data array's JSON text, which Gson reads back through a TypeToken so the element
     * type is kept. Errors are logged, leaving the Result as far as it was filled.
     */
    public void parseFolderResponse(Result result) {
        try {
            JSONObject responseObj = new JSONObject(result.getRawData());
            int r = responseObj.optInt("result");
            if (r == 1) {
                result.setStatus(1);
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    String dataStr = responseObj.optString("data");
                    if (!StringUtils3.isEmpty(dataStr)) {
                        Gson gson = GsonProvider.get();
                        Type type = new TypeToken<List<Resource>>() {
                        }.getType();
                        List<Resource> dataList = gson.fromJson(dataStr, type);
                        result.setData(dataList);
                    }
                }
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            Logger2.getLogger().error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Example: with allFolders holding A (cfid 5, pid -1) and B (cfid 7, pid 5), expanding the
     * root gives folders = [root, A], and A's sub-resources are set to [B].
     */
    private void expandFolder(Resource resource) {
        folders.clear();
        folders.addAll(getChildFolders(resource));
        folders.add(0, rootResource);
    }

    /**
     * Any result other than 1 shows the server's msg and keeps the screen open, so another folder
     * can be tapped.
     */
    private void handleResponse(CourseBaseResponse courseBaseResponse) {
        if (courseBaseResponse.getResult() == 1) {
            finishWithMoveResult();
        } else {
            ToastUtils2.showToast(this, courseBaseResponse.getMsg());
        }
    }

    //获取一个节点下的所有文件夹（以文件夹形式返回）
    private List<Resource> getChildFolders(Resource resource) {
        // Both branches collect folders whose pid equals the parent's cfid, since top-level
        // folders carry pid -1 like the root's cfid; each child found also gets its direct
        // subfolders attached, giving a two-level view. Each pass scans all of allFolders.
        FolderInfo pInfo = ResourceClassBridge.toFolderInfo(resource);
        List<Resource> result = new ArrayList<>();
        if (pInfo.getCfid() == -1) {
            for (int i = 0; i < allFolders.size(); i++) {
                FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(allFolders.get(i));
                if (folderInfo.getPid() == -1) {
                    result.add(allFolders.get(i));
                }
            }
            for (int i = 0; i < result.size(); i++) {
                Resource child = result.get(i);
                List<Resource> subResource = getSubFolders(child);
                child.setSubResource(subResource);
            }
        } else {
            for (int i = 0; i < allFolders.size(); i++) {
                FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(allFolders.get(i));
                if (pInfo.getCfid() == folderInfo.getPid()) {
                    result.add(allFolders.get(i));
                }
            }
            if (!CollectionUtils.isEmpty(result)) {
                for (int i = 0; i < result.size(); i++) {
                    Resource child = result.get(i);
                    List<Resource> subResource = getSubFolders(child);
                    child.setSubResource(subResource);
                }
            }
        }
        return result;
    }

    //获取一个节点的直接子文件夹
    private List<Resource> getSubFolders(Resource resource) {
        // Only one level deep: grandchildren are not attached here.
        FolderInfo pInfo = ResourceClassBridge.toFolderInfo(resource);
        List<Resource> result = new ArrayList<>();
        for (int i = 0; i < allFolders.size(); i++) {
            FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(allFolders.get(i));
            if (pInfo.getCfid() == folderInfo.getPid()) {
                result.add(allFolders.get(i));
            }
        }
        return result;
    }

    /**
     * Entries whose cfid equals the parent's FolderInfo cfid are attached as children with their
     * parent set, logged, and removed from allFolderList before recursing. The removal stops any
     * entry from being attached twice and shrinks the list, so the recursion ends, leaving the
     * caller's list with only unattached entries. Only children with the folder cataid are
     * descended into, and getContents must return a FolderInfo or the cast fails.
     */
    public static void buildFolderTree(Resource resource, List<Resource> allFolderList) {
        FolderInfo pInfo = (FolderInfo) resource.getContents();
        List<Resource> subResource = new ArrayList<>();
        for (Resource r : allFolderList) {
            if (r.getCfid() == pInfo.getCfid()) {
                r.setParent(resource);
                Logger2.getLogger().error(TAG, r.getKey());
                subResource.add(r);
            }
        }
        allFolderList.removeAll(subResource);
        resource.setSubResource(subResource);
        for (Resource child : subResource) {
            if (StringUtils3.isEqual(child.getCataid(), "100000017")) {
                Logger2.getLogger().error(TAG, child.getKey());
                buildFolderTree(child, allFolderList);
            }
        }
    }

    /**
     * Example: ids 11, 12 and 13 give "11,12,13" with no trailing comma; an empty selection gives
     * an empty string.
     */
    private String joinSelectedIds() {
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                if (i == selectedResources.size() - 1) {
                    sb.append(selectedResources.get(i).getDataId());
                } else {
                    sb.append(selectedResources.get(i).getDataId()).append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * The cfid -1 in both the resource and its JSON content makes getChildFolders match top-level
     * folders (pid -1), and its cataid is the one containsSelectedFolder and buildFolderTree test
     * for. It is not part of allFolders; expandFolder puts it first on each load.
     */
    private void initRootResource() {
        FolderInfo info = new FolderInfo();
        info.setCfid(-1);
        info.setFolderName(getResources().getString(R.string.comment_root_folder));
        rootResource = new Resource();
        rootResource.setCataid("100000017");
        rootResource.setCataName("文件夹");
        rootResource.setCfid(-1);
        rootResource.setKey("");
        rootResource.setContent(GsonProvider.get().toJson(info));
        rootResource.setSubResource(new ArrayList<Resource>());
    }

    /**
     * Returns this activity as the Context for intents, toasts and the adapter.
     */
    private Context getSelfContext() {
        return this;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MoveCourseDataActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Clears the static target that a MODE_MOVE tap set, once this screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SelectionHolder.clearTarget();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MoveCourseDataActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The instrumentation notifications bracket the superclass call, as in the other lifecycle
     * methods.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MoveCourseDataActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MoveCourseDataActivity.class.getName());
        super.onStop();
    }

    /**
     * Set once in readIntentExtras; it decides both the move URL and the tap checks.
     */
    public boolean batchMode;

    public String courseName;

    /**
     * Folder whose children are listed; null means the root. It is passed to nested screens and to
     * the screen opened from createFolderView.
     */
    public Resource currentResource;

}
