/*
 * Shows the child folders of one group topic folder in a list and lets the user create, rename,
 * move, delete and batch-edit them. The group and an optional root folder come from the intent
 * extras. loadFolders runs a DataLoader through the LoaderManager: onCompleteInBackground parses
 * the reply, and TopicLoaderCallbacks then fills the shared folders list that the adapter shows.
 * Create and rename go through TopicCreateFolderActivity and return via onActivityResult. Deletes
 * run under a second loader id, and a -1 reply leads to a confirmed force delete, while changes
 * made elsewhere arrive through the FolderManager listener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import app.download.DividerDecoration;
import app.group.cache.TopicFolderUnreadDao;
import app.mobile.main.group.detail.TopicFolderAdapter;
import group.topic.model.TopicListQuery;
import app.group.recyclebin.FolderManager;
import app.storage2.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 群组讨论圈子文件夹管理界面（新建、编辑、删除）
 */
@NBSInstrumented
public class GroupTopicSettingActivity extends BaseActivity implements DataLoader.OnCompleteListener{
    /**
     * 新建文件夹回调请求码
     */
    public static final int TOPIC_REQUEST = 0xAAAA;

    /**
     * 文件夹编辑回调码
     */
    public static final int FOLDER_EDIT_REQUEST = 0xAAAB;
    /**
     * 获取话题列表数据加载器ID
     */
    public static final int GET_TOPIC_FOLDERS = 1;
    /**
     * 删除文件夹数据加载器ID
     */
    public static final int DELETE_TOPIC_FOLDERS = 2;
    /**
     * 删除文件夹请求参数取值
     */
    public static final int DELETE_NORMAL = 0;
    /**
     * Sent as deleteCascade to deleteFolder. The row delete action passes the literal 0 and the
     * confirmation dialog passes 1, which match these two values.
     */
    public static final int DELETE_FORCE = 1;

    /**
     * The adapter is built on this list in initViews. The code changes it in place (add,
     * clear/addAll, remove) and then calls notifyDataSetChanged, and never reassigns the field.
     */
    public List<TopicFolder> folders = new ArrayList<>();
    public TopicFolderAdapter folderAdapter;
    /**
     * Folder whose children are listed. Null means the top level, which is sent to the server as
     * folder id "0" and compared as id 0 in the listeners and in openCreateFolder.
     */
    public TopicFolder rootFolder;
    /**
     * Set in readIntentExtras as a third of the screen width after a 36dp margin, and passed into
     * the topic list URL.
     */
    public int itemWidth;
    public Group group;
    public LoaderManager loaderManager;
    public Button leftButton;

    public Button rightButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public DividerDecoration itemDecoration;
    public View loadingView;
    public View reloadView;
    public TextView emptyView;
    public FolderManager.FolderOpListener folderListener = new FolderManager.FolderOpListener() {
        @Override
        public void onFolderChanged(TopicFolder newFolder, TopicFolder curFolder, TopicFolder selectedFolder) {
            // A null root counts as id 0. If newFolder is the shown root, the selected folder is
            // dropped from the list locally. If curFolder is the shown root, the list is reloaded
            // from the server. When both hold, the local removal is followed by a full reload.
            int rootFolderId = 0;
            if (rootFolder != null) {
                rootFolderId = rootFolder.getId();
            }
            if (newFolder.getId() == rootFolderId) {
                removeFolderFromList(selectedFolder);
                folderAdapter.notifyDataSetChanged();
            }
            if (curFolder.getId() == rootFolderId) {
                loadFolders();
            }
        }

        @Override
        public void onFolderDeleted(TopicFolder folder) {
            // Reloads only when the deleted folder's id equals the shown root id, with 0 standing
            // for a null root.
            int rootFolderId = 0;
            if (rootFolder != null) {
                rootFolderId = rootFolder.getId();
            }
            if (folder.getId() == rootFolderId) {
                loadFolders();
            }
        }
    };

    public NBSTraceUnit _nbs_trace;

    /**
     * Must run before loadFolders, which toggles loadingView and reloadView. Views, adapter and
     * item listeners are all wired here, and click handlers are attached separately in
     * initListener.
     */
    private void initViews() {
        leftButton = (Button)findViewById(R.id.btnLeft);
        rightButton = (Button)findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.tvTitle);

        titleView.setText("文件夹");
        recyclerView = (RecyclerView)findViewById(R.id.rvTopicFolder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        itemDecoration = new DividerDecoration();
        itemDecoration.setColor(getResources().getColor(R.color.gray_color));
        itemDecoration.setDividerHeight(1);

        // Both adapter listeners are set before setAdapter, so the first bound rows already report
        // taps.
        folderAdapter = new TopicFolderAdapter(this, folders);
        recyclerView.addItemDecoration(itemDecoration);
        folderAdapter.setFolderListener(adapterListener);
        folderAdapter.setBatchEditListener(batchEditListener);
        recyclerView.setAdapter(folderAdapter);

        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.viewLoading2);
        reloadView = findViewById(R.id.viewReload);
        emptyView = (TextView) findViewById(R.id.tvShowNoting);
    }
    public TopicFolderAdapter.FolderActionListener adapterListener = new TopicFolderAdapter.FolderActionListener() {
        @Override
        public void onFolderClick(TopicFolder folder) {
            // A tap on the row opens the edit screen, which reports back under
            // FOLDER_EDIT_REQUEST.
            launchEditFolder(folder);
        }

        @Override
        public void onMoveClick(TopicFolder folder) {
            // The list is not changed here. This screen updates only when FolderManager calls
            // folderListener.
            FolderManager.showMoveDialog(GroupTopicSettingActivity.this, group
                    , rootFolder
                    , folder, null);
        }

        @Override
        public void onDeleteClick(TopicFolder folder) {
            // Delete sends a normal delete (0); a -1 reply then opens the force-delete
            // confirmation.
            deleteFolder(folder, 0);
        }

        @Override
        public void onOperateClick(TopicFolder folder) {
            FolderManager.showOperateDialog(GroupTopicSettingActivity.this, folder, group);
        }
    };

    public TopicFolderAdapter.BatchEditListener batchEditListener = new TopicFolderAdapter.BatchEditListener() {
        @Override
        public void onBatchEditClick(TopicFolder rootTopicFolder) {
            // Uses the activity's rootFolder field, not the callback's rootTopicFolder argument.
            // The extras use the same "folder" and "group" keys that readIntentExtras reads.
            Bundle bundle = new Bundle();
            bundle.putParcelable("folder", rootFolder);
            bundle.putParcelable("group", group);
            BatchEditTopicFolderActivity.launch(GroupTopicSettingActivity.this, bundle);
        }
    };

    private void initListener() {
        // Each view gets its own instance. The listener holds no state and dispatches on the
        // clicked view's id.
        leftButton.setOnClickListener(new NavClickListener());
        rightButton.setOnClickListener(new NavClickListener());
        reloadView.setOnClickListener(new NavClickListener());
    }

    @NBSInstrumented
    public class NavClickListener implements View.OnClickListener {

        public NavClickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The left button closes the screen, the right button opens the create screen, and the
            // reload view retries loadFolders.
            int i = v.getId();
            if (i == R.id.btnLeft) {
                finish();

            } else if (i == R.id.btnRight) {
                openCreateFolder();

            } else if (i == R.id.viewReload) {
                loadFolders();

            }
            NBSActionInstrumentation.onClickEventExit();

        }
    }

    private void showEmptyHint() {
        // Called after a load, a creation and a deletion, so the hint appears whenever the list is
        // empty and hides as soon as it holds an entry.
        if (folders.isEmpty()) {
            final String hint = "亲，请先创建文件夹";
            SpannableString ss = new SpannableString(hint);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    openCreateFolder();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the clickable part in a fixed blue without an underline, instead of
                    // the default link style.
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }
            };
            // Characters 4 to 8 of the nine-character hint, the trailing "创建文件夹", become the link
            // to the create screen.
            ss.setSpan(span, 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(ss);
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
            emptyView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
    private void readIntentExtras() {
        // Assigned before the extras check, so loadFolders always finds a LoaderManager, even on
        // the early return.
        loaderManager = getSupportLoaderManager();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        group = bundle.getParcelable("group");
        rootFolder = bundle.getParcelable("folder");
        // Reached only when extras exist. A missing group closes the screen before itemWidth is
        // computed or the listener is registered.
        if (group == null) {
            finish();
            return;
        }
        // For example, on a 1080px-wide screen where 36dp gives 108px, itemWidth = (1080 - 108) /
        // 3 = 324.
        itemWidth = (DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 36.0F))/3;
        // Registered only on this path. onDestroy removes it again so the FolderManager singleton
        // stops calling into this activity.
        FolderManager.getInstance().addOpListener(folderListener);
    }


    public void openCreateFolder() {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        // Uses the same 0-for-no-root convention as loadFolders. The new folder comes back under
        // TOPIC_REQUEST.
        int rootFolderId = 0;
        if (rootFolder != null) {
            rootFolderId = rootFolder.getId();
        }
        bundle.putInt("rootFolderId", rootFolderId);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, TOPIC_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TOPIC_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                TopicFolder folder = data.getParcelableExtra("topicFolder");
                if (folder != null) {
                    // The new folder is put at the top locally rather than reloading the list.
                    // EventBus subscribers are then told via TopicListQuery, and the hint is
                    // rechecked, which hides it now that the list is not empty.
                    folders.add(0, folder);
                    folderAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new TopicListQuery());
                    showEmptyHint();
                }
            }
        } else if (requestCode == FOLDER_EDIT_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                // Only folderType 1 is handled. Any other value, including the default 0 when the
                // extra is missing, is ignored.
                int op = data.getIntExtra("folderType", 0);
                if (op == 1) {
                    TopicFolder editedFolder = data.getParcelableExtra("topicFolder");
                    if (editedFolder != null) {
                        for (TopicFolder folder : folders) {
                            if (folder.getId() != editedFolder.getId()) {
                                continue;
                            }
                            // Only the name is copied onto the first folder with the same id.
                            // FolderManager's current folder is then set to the root, or to its
                            // default folder when there is no root.
                            folder.setName(editedFolder.getName());
                            TopicFolder targetFolder = rootFolder;
                            if (rootFolder == null) {
                                targetFolder = FolderManager.getInstance().getDefaultFolder();
                            }
                            FolderManager.getInstance().setCurrentFolder(targetFolder);
                            folderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Parses the reply by loader id. The list reply goes to DataParser with TopicList.class,
        // whose data onTopicListResult later casts to TopicList. The delete reply gets its status
        // and message from parseFolderResponse.
        if (id == GET_TOPIC_FOLDERS) {
            DataParser.parseObject(context, result, TopicList.class);
        } else if (id == DELETE_TOPIC_FOLDERS) {
            parseFolderResponse(context, result);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupTopicSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouptopic_settting);
        // Order matters: extras first, because loadFolders reads group, rootFolder and itemWidth,
        // and views before loadFolders, which touches loadingView and reloadView.
        readIntentExtras();
        initViews();
        initListener();
        loadFolders();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FolderManager.getInstance().removeOpListener(folderListener);
    }

    public void loadFolders() {
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // initLoader reuses an existing loader with the same id and ignores the new bundle, so the
        // old loader is destroyed first to make the new URL take effect. For example, a root with
        // id 12 sends folderId "12", and no root sends "0".
        loaderManager.destroyLoader(GET_TOPIC_FOLDERS);
        Bundle bundle = new Bundle();
        String folderId = rootFolder == null ? "0" : "" + rootFolder.getId();
        String apiUrl = ApiUrls.topicListUrl(Integer.parseInt(group.getId()),
                AccountManager.getInstance().getCurrentAccount().getUid(), "", itemWidth, 0, 1, 1, folderId, "");
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(GET_TOPIC_FOLDERS, bundle, new TopicLoaderCallbacks());
    }
    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Set only by the delete constructor, so it is null for list loads. onFolderDeleteResult
         * uses it to know which folder the reply concerns.
         */
        public TopicFolder folder;
        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicFolder folder) {
            this.folder = folder;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(GroupTopicSettingActivity.this, args);
            loader.setOnCompleteListener(GroupTopicSettingActivity.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int loaderId = loader.getId();
            loadingView.setVisibility(View.GONE);
            // Each loader is destroyed once its result arrives, so a repeat of the same request id
            // always builds a fresh loader with new arguments.
            loaderManager.destroyLoader(loaderId);
            if (loaderId == GET_TOPIC_FOLDERS) {
                onTopicListResult(loaderId, data);
            } else if (loaderId == DELETE_TOPIC_FOLDERS) {
                onFolderDeleteResult(folder, data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
    private void onTopicListResult(int id, Result result) {
        // Any status other than 1 shows the message and the reload view and leaves the current
        // list unchanged.
        if (result.getStatus() != 1) {
            ToastUtils2.showToast(this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
            return;
        }
        TopicList topicList = (TopicList) result.getData();
        List<TopicFolder> topicFolders = topicList.getFolder_list();
        // A null folder_list keeps the old entries, while an empty list clears them. In both cases
        // the empty hint is rechecked.
        if (topicFolders != null) {
            folders.clear();
            folders.addAll(topicFolders);
            folderAdapter.notifyDataSetChanged();
        }
        showEmptyHint();
    }

    public void deleteFolder(TopicFolder folder, int deleteCascade) {
        // A null folder is ignored. Otherwise the URL carries the group id, bbsid, folder id,
        // folder uuid and deleteCascade, which is 0 for normal and 1 for force.
        if (folder == null) {
            return;
        }
        getLoaderManager().destroyLoader(GroupTopicSettingActivity.DELETE_TOPIC_FOLDERS);
        String apiUrl = ApiUrls.deleteTopicFolderUrl(group.getId(), group.getBbsid(), folder.getId() + "", folder.getFolder_uuid(), deleteCascade);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(DELETE_TOPIC_FOLDERS, bundle, new TopicLoaderCallbacks(folder));
    }
    private void parseFolderResponse(Context context, Result result) {
        Context appContext = context.getApplicationContext();
        try {
            Gson gson = GsonProvider.getGson();
            String json = result.getRawData();
            SimpleData basicData = NBSGsonInstrumentation
                    .fromJson(gson, json, SimpleData.class);
            // Maps the server's result field to the Result status: 1 gives status 1 with msg, -1
            // gives status -1 with errorMsg, and any other value gives 0 with errorMsg. If parsing
            // yields null, the status is left as it was.
            if (basicData != null) {
                if(basicData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(basicData.getMsg());
                } else if (basicData.getResult() == -1) {
                    result.setStatus(-1);
                    result.setMessage(basicData.getErrorMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(basicData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse exception becomes status 0, with a message built from the exception.
            result.setStatus(0);
            result.setMessage(CommonUtils2.getErrorMessage(appContext, e));
        }
    }

    private void onFolderDeleteResult(TopicFolder folder, Result result) {
        // Status 1 removes the folder, 0 only shows the message, and -1 asks for a force delete.
        // Any other status does nothing.
        if (result.getStatus() == 1) {
            for (TopicFolder f : folders) {
                if (folder.getId() != f.getId()) {
                    continue;
                }

                TopicFolder targetFolder = rootFolder;
                if (rootFolder == null) {
                    targetFolder = FolderManager.getInstance().getDefaultFolder();
                }
                FolderManager.getInstance().setCurrentFolder(targetFolder);
                // The break right after remove stops the for-each from advancing over the changed
                // list, which would throw ConcurrentModificationException.
                folders.remove(f);
                folderAdapter.notifyDataSetChanged();
                break;
            }
            TopicFolderUnreadDao topicFolderUnreadDao =
                    TopicFolderUnreadDao.getInstance(GroupTopicSettingActivity.this,
                            AccountManager.getInstance().getCurrentAccount().getUid());
            // The unread record for the folder id is deleted even if no matching entry was found
            // in the list.
            topicFolderUnreadDao.deleteUnread(folder.getId() + "");
            showEmptyHint();

            ToastUtil.showToast(GroupTopicSettingActivity.this, result.getMessage());
        } else if (result.getStatus() == 0) {
            ToastUtil.showToast(GroupTopicSettingActivity.this, result.getMessage());
        } else if (result.getStatus() == -1) {
            showDeleteConfirmDialog(folder, result.getMessage());
        }
    }

    private void launchEditFolder(TopicFolder origin) {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        // Same extras as openCreateFolder, except that it passes isCreate false and the folder
        // itself instead of rootFolderId. The result returns under FOLDER_EDIT_REQUEST.
        bundle.putBoolean("isCreate", false);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("folder", origin);
        intent.putExtras(bundle);
        startActivityForResult(intent, FOLDER_EDIT_REQUEST);
    }

    private void removeFolderFromList(TopicFolder selectedFolder) {
        // Uses the iterator's remove to change the list while walking it. Null entries are
        // skipped, and only the first folder with a matching id is removed.
        Iterator<TopicFolder> ite = folders.iterator();
        while (ite.hasNext()) {
            TopicFolder folder = ite.next();
            if (folder == null) {
                continue;
            }
            if (folder.getId() == selectedFolder.getId()) {
                ite.remove();
                return;
            }
        }
    }

    private void showDeleteConfirmDialog(final TopicFolder folder, String msg) {
        if (folder == null) {
            return;
        }
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setTitle(R.string.prompt);
        // Shows the server's message. OK repeats the delete with deleteCascade 1, and Cancel does
        // nothing.
        customerDialog.setMessage(msg);
        customerDialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFolder(folder, 1);
            }
        }).setCancelButton(R.string.cancel, null);
        customerDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass.
        return  super.onKeyDown(keyCode, event) ;
    }

    @Override
    public void onRestart() {
        // Each lifecycle method brackets its super call with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(GroupTopicSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupTopicSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }



    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupTopicSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        // Unlike onStart, only the stop is reported, with no end hook after super.
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupTopicSettingActivity.class.getName());
        super.onStop();
    }
}
