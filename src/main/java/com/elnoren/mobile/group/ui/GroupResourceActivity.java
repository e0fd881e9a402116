/*
 * Shows one group's resources folder by folder and lets members add, move, delete and share them.
 * Each resume first loads the group info. The current folder is then opened: its children are
 * fetched once, given parent links and cached on the Resource tree. Moving up or back into a
 * folder reuses that cache until an upload, delete or move clears it. Group info, folder lists,
 * uploads and deletes run as LoaderManager loaders. Their results are parsed in
 * onCompleteInBackground and handled in ResourceLoaderCallbacks.onLoadFinished. Picked notes,
 * cloud files, device files and selector results all end in uploadResources.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatus;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ResourceCountLoading;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.ImageObject;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.router.ServiceRouter;
import app.swipeback.PopupManager;
import app.swipeback.ResourceUtils;
import app.files.FilesIntents;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ActivityLauncher;
import app.base2.util.StringUtils2;
import app.util2.DensityUtils;
import app.api.ApiUrls;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.SubscribeStatusLoader;
import app.dalnetia.api.CloudUrls;
import app.launch.ResourceOpener;
import app.launch.ResourceCache;
import app.launch.ResourceCollector;
import app.launch.ResourceHelper;
import app.datalist.ListRequestCodes;
import app.window.controller.ServiceHub;
import app.course.track.CourseJsonParams;
import app.course.track.GroupLogger;
import note.detail.NoteListFragment;
import app.startup.api.AttachmentConverter;
import app.mobile.main.convert.ResourceConverter;
import app.mobile.main.group.topic.ResourceMenuPopup;
import app.mobile.main.group.topic.ResourceMover;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.imaging.GsonProvider;
import app.popup.PopupListMenu;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.json.JSONObject;

@NBSInstrumented
public class GroupResourceActivity extends BaseActivity implements View.OnClickListener,
        DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Request codes for the child activities started here. onActivityResult tells their results
     * apart by these values, so each one must stay distinct.
     */
    public static final int REQUEST_FILE_SELECT_RESULT = 65079;
    /**
     * Value of `from` for full management. Only this mode wires the move, delete and edit-folder
     * callbacks into the adapter.
     */
    public static final int MODE_NORMAL = 0;
    /**
     * Value of `from` for selection. In this mode the add entries are hidden, and the right action
     * becomes a share button when the list has items.
     */
    public static final int MODE_SELECT = 1;
    public static final int REQUEST_NOTE_SELECT = 61216;
    public static final int REQUEST_CLOUD_SELECT = 61218;
    public static final int REQUEST_CREATE_FOLDER = 65315;
    public static final int REQUEST_EDIT_FOLDER = 65316;
    public static final int REQUEST_EDIT_RESOURCES = 65317;
    public static final int REQUEST_MOVE_TARGET = 65318;
    public static final int REQUEST_RESOURCE_COUNT = 65319;
    public static final int REQUEST_MOVE_FOLDER_SELECT = 62247;

    /**
     * Loader ids. The same id is passed to initLoader, switched on in onCreateLoader,
     * onCompleteInBackground and onLoadFinished, and destroyed before reuse.
     */
    public static final int LOADER_SAVE_RESULT = 65328;
    public static final int LOADER_FOLDER_LIST = 65329;
    public static final int LOADER_DELETE_RESOURCE = 65330;
    public static final int LOADER_GROUP_INFO = 65331;

    public CToolbar toolbar;
    public ActionView backAction;
    public ActionView closeAction;
    public ActionView rightAction;

    public TextView titleView;

    public SwipeListView listView;
    public View emptyView;
    public TextView emptyMessage;
    public View tipView;

    public View loadingView;
    public View reloadView;
    public TextView loadingText;

    /**
     * Group being browsed. It comes from the extras and is replaced by the server copy in
     * onGroupInfoLoaded. The permission checks read its GroupAuth.
     */
    public Group group;
    public String groupId;
    public String bbsId;
    public ListFooter listFooter;
    /**
     * Folder currently shown. It comes from the extras and must be non-null with FolderInfo
     * contents, because initToolbar and updateTitle cast folder.getContents() right away.
     */
    public Resource folder;

    /**
     * Mode read from the "from" extra. It is compared with MODE_NORMAL and MODE_SELECT, and it
     * defaults to 0 (normal) when the extra is absent.
     */
    public int from;
    /**
     * Rows on screen. The adapter is built over this same ArrayList instance, so handlers edit it
     * in place and then call notifyDataSetChanged. openFolder refills it from the folder's cached
     * children.
     */
    public ArrayList<Resource> resources = new ArrayList<>();

    /**
     * Holds the single resource being moved. openMoveSelector sets it, moveListener2 exposes it to
     * ResourceMover, and the REQUEST_MOVE_TARGET result reads element 0.
     */
    public List<Resource> selectedList = new ArrayList<Resource>();

    public GroupResourceAdapter adapter;
    public ResourceOpener resourceOpener;
    /**
     * Synthetic root with cfid -1, built in onCreate and handed to ResourceMover through
     * moveListener2. The move result clears its cached children.
     */
    public Resource rootFolder;
    public ResourceConverter resourceConverter;

    public GroupResourceActivity() {
        resourceOpener = new ResourceOpener();
    }

    /**
     * The back action climbs one folder level through onBackPressed. The close action leaves at
     * once through handleBack, skipping the remaining folder levels.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == backAction) {
                onBackPressed();
            } else if (actionView == closeAction) {
                handleBack();
            }
        }
    };

    /**
     * Row-level permissions and actions. canMove depends only on the group's add-data flag. Delete
     * checks a separate flag for rows whose cataid is the one onItemClick opens as a folder.
     * Folder editing is allowed only for such rows.
     */
    public GroupResourceAdapter.ResourceActionListener resourceActionListener =
            new GroupResourceAdapter.ResourceActionListener() {

                @Override
                public boolean canMove(Resource resource) {
                    return group.getGroupAuth().getAddData() == 1;
                }

                @Override
                public boolean canDelete(Resource resource) {
                    boolean isFolder = StringUtils3.isEqual("100000017", resource.getCataid());
                    if (isFolder) {
                        return group.getGroupAuth().getDelDataFolder() == 1;
                    } else {
                        return group.getGroupAuth().getDelData() == 1;
                    }
                }

                @Override
                public boolean canEditFolder(Resource resource) {
                    boolean isFolder = StringUtils3.isEqual("100000017", resource.getCataid());
                    return isFolder && group.getGroupAuth().getModifyDataFolder() == 1;
                }

                // Any open swipe row is closed before launching the move picker, so the list is
                // not left with an item showing its action buttons.
                @Override
                public void onMove(Resource resource) {
                    listView.closeOpenedItems();
                    openMoveSelector(resource);
                }

                @Override
                public void onDelete(Resource resource) {
                    confirmDelete(resource);
                }

                @Override
                public void onEditFolder(Resource resource) {
                    listView.closeOpenedItems();
                    openEditFolder(resource);
                }
            };

    /**
     * Folder-level actions from the adapter. Save and subscribe update the favourite flag of every
     * loaded row with a matching key. Forward and save are reported disabled and do nothing.
     */
    public GroupResourceAdapter.FolderActionListener folderActionListener
            = new GroupResourceAdapter.FolderActionListener() {
        @Override
        public void onSaveToCloud(final Resource target) {
            // Records the event, then collects the resource with mode 1. The callback updates rows
            // only if this activity is not finishing.
            GroupLogger.logEvent(1);
            ResourceCollector.collect(GroupResourceActivity.this, target, 1, new ResourceCollector.CollectCallback() {
                @Override
                public void onComplete(Result result) {
                    if (GroupResourceActivity.this.isFinishing()) {
                        return;
                    }
                    // Only a status-1 result marks rows. Rows are matched by key, so each
                    // displayed copy of the same resource is marked, not just the tapped one.
                    if (result != null && result.getStatus() == 1) {
                        String key = target.getKey();
                        if (!TextUtils.isEmpty(key) && resources != null && !resources.isEmpty()) {
                            for (Resource item : resources) {
                                if (TextUtils.equals(key, item.getKey())) {
                                    item.setFavoriteStatus(true);
                                }
                            }
                        }
                    }
                    // Whatever the result, the adapter is switched to favourite mode, and
                    // needRefresh makes leaving go through ResourceCountLoading.
                    if (adapter != null) {
                        adapter.setFavoriteMode(1);
                        adapter.notifyDataSetChanged();
                    }
                    needRefresh = true;
                    ToastUtils2.show(GroupResourceActivity.this, "已保存到云盘");
                }

                @Override
                public void onStart() {
                }
            });
        }

        @Override
        public void onSubscribe(final Resource resource) {
            // The confirmation wording depends on ownership. For cataid "100000001", if the author
            // puid parsed from the content equals the current account's puid, a different message
            // is shown. Every other case gets the standard save message.
            final CustomerDialog dialog = new CustomerDialog(GroupResourceActivity.this);
            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                if (ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null
                        && ResourceClassBridge.parseAuthorPuid(resource.getContent())
                        .equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    dialog.setMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>\ufe4f<)"));
                } else {
                    dialog.setMessage(getString(R.string.something_xuexitong_issaveloction));
                }
            } else {
                dialog.setMessage(getString(R.string.something_xuexitong_issaveloction));
            }
            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setPositiveButton(getString(R.string.something_xuexitong_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // Toggling runs through a LiveData observed with this activity as
                            // lifecycle owner. The result is therefore delivered only while the
                            // activity is active, and it is dropped after destruction.
                            new SubscribeStatusLoader().toggleSubscribe(resource).observe(GroupResourceActivity.this,
                                    new Observer<SubscribeStatus>() {
                                        @Override
                                        public void onChanged(@Nullable SubscribeStatus subscribeStatus) {
                                            // The returned resourceId is matched against each
                                            // row's key. Every match gets the new subscribed flag,
                                            // and the adapter redraws in favourite mode.
                                            if (subscribeStatus != null) {
                                                String resourceId = subscribeStatus.getResourceId();
                                                boolean status = subscribeStatus.isStatus();
                                                if (!TextUtils.isEmpty(resourceId)
                                                        && resources != null && !resources.isEmpty()) {
                                                    for (Resource item : resources) {
                                                        if (TextUtils.equals(resourceId, item.getKey())) {
                                                            item.setFavoriteStatus(status);
                                                        }
                                                    }
                                                }
                                                if (adapter != null) {
                                                    adapter.setFavoriteMode(1);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                        }
                    });
            dialog.show();
        }

        @Override
        public void onForward(Resource resource) {
        }

        @Override
        public boolean isForwardEnabled(Resource resource) {
            return false;
        }

        @Override
        public boolean isSaveEnabled(Resource resource) {
            return false;
        }
    };


    /**
     * Inside a subfolder, back reopens the parent and does not finish. Pending save and
     * folder-list loaders are destroyed first, so their late results cannot redraw the list after
     * the folder has changed.
     */
    @Override
    public void onBackPressed() {
        Resource parent = folder.getParent();
        if (parent == null) {
            handleBack();
        } else {
            getSupportLoaderManager().destroyLoader(LOADER_SAVE_RESULT);
            getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);
            loadingView.setVisibility(View.GONE);
            // The parent's children are normally already cached, since the user navigated down
            // from it. openFolder therefore usually redraws without a network call.
            openFolder(parent);
        }
    }

    /**
     * Read from the "aboutResourceCount" extra. Only a value of 1 makes handleBack go through
     * ResourceCountLoading instead of simply finishing.
     */
    public int resourceCount;
    /**
     * Source tag from the last folder-list result. When it is non-empty, it is attached as
     * analytics data to resources opened from the list.
     */
    public String fromSource;
    /**
     * Set by each successful add, edit, delete, move or collect, and read only by handleBack.
     */
    public boolean needRefresh;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NBS tracing wraps the lifecycle. Tracing starts before super.onCreate and ends after the
        // views are built, so the whole creation is measured.
        NBSTraceEngine.startTracing(GroupResourceActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_resource);
        Bundle bundle = getIntent().getExtras();
        // Built before the extras are read. It depends only on a string resource, not on the
        // group.
        rootFolder = buildRootFolder();
        if (bundle != null) {
            group = (Group) bundle.getParcelable("group");
            groupId = bundle.getString("groupId");
            bbsId = bundle.getString("bbsId");
            folder = (Resource) bundle.getParcelable("folder");
            resourceCount = bundle.getInt("aboutResourceCount");
            from = bundle.getInt("from");
        }
        // Extras may carry only the Group. In that case the id and bbs id are filled from it,
        // because loadGroupInfo needs both for its URL.
        if (group != null) {
            if (StringUtils3.isEmpty(groupId)) {
                groupId = group.getId();
            }
            if (StringUtils3.isEmpty(bbsId)) {
                bbsId = group.getBbsid();
            }
        }
        resourceConverter = ResourceConverter.getInstance();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupResourceActivity.class.getName());
        super.onResume();
        // The group info is reloaded on every resume, including returns from child activities. The
        // permissions are refreshed, and onGroupInfoLoaded reopens the current folder each time.
        loadGroupInfo();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onDestroy() {
        // Clears this activity's callbacks from the ResourceCache and ResourceMover singletons, so
        // they stop calling into or holding a destroyed activity.
        ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);
        selectResultListener = null;
        ResourceMover.getInstance().setMoveListener((ResourceMover.MoveListener) null);
        moveListener = null;
        ResourceMover.getInstance().setMoveListener2((ResourceMover.MoveListener2) null);
        moveListener2 = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ResourceCountLoading was started only to leave. Either way this activity finishes, and
        // the count result is passed back only when OK with data.
        if (requestCode == REQUEST_RESOURCE_COUNT) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                // Picked notes arrive through a DataHolder keyed by the returned id. The held
                // SelectNoteData is added to a plain list as a collection of Parcelables.
                List<Resource> list = new ArrayList<>();
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList selected = new ArrayList<>();
                if (!StringUtils3.isBlank(holderId)) {
                    DataHolder holder = DataHolder.get(holderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData data1 = (SelectNoteData) holder.getData();
                        if (data1 != null) {
                            selected.addAll(data1);
                        }
                    }
                }
                if (!selected.isEmpty()) {
                    for (Parcelable parcelable : (ArrayList<Parcelable>) selected) {
                        // Each note is converted to a NoteInfo and stamped with the current
                        // account's puid, uid, name and picture as creator. It is then converted
                        // into a Resource for upload.
                        if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                            NoteInfo noteInfo = NoteInfo.convertFromNote((Note) parcelable);
                            noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
                            noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                            noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
                            noteInfo.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
                            list.add(resourceConverter.fromNote(noteInfo, this));
                        }
                    }
                }
                if (!list.isEmpty()) {
                    uploadResources(list);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                // The cloud picker returns DalneTiaFile1 items under "selectedCloudList" inside
                // the "data" bundle. Null entries are skipped, and the rest are converted with the
                // current account.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<DalneTiaFile1> selectedList = bundle.getParcelableArrayList("selectedCloudList");
                    if (selectedList != null && !selectedList.isEmpty()) {
                        List<Resource> newResources = new ArrayList<>();
                        for (DalneTiaFile1 file : selectedList) {
                            if (file != null) {
                                newResources.add(resourceConverter.fromCloudFile(file, AccountManager.getInstance().getCurrentAccount()));
                            }
                        }
                        if (!newResources.isEmpty()) {
                            uploadResources(newResources);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_FOLDER_SELECT) {
            // This is the device-file result from pickFile. Its URIs are not uploaded directly:
            // they go to the share helper's intent. That second step returns DalneTiaFile1 items
            // under REQUEST_FILE_SELECT_RESULT.
            if (resultCode == RESULT_OK && data != null) {
                com.elnoren.files.Result r = data.getParcelableExtra("result");
                ArrayList<Uri> fileList = null;
                if (r != null) {
                    fileList = r.getFileUriList();
                }
                if (fileList != null && !fileList.isEmpty()) {
                    Intent intent = ServiceHub.getShareHelper().createShareIntent(this, fileList);
                    startActivityForResult(intent, REQUEST_FILE_SELECT_RESULT);
                }
            }
        } else if (requestCode == REQUEST_FILE_SELECT_RESULT) {
            // Second stage of the device-file flow. The returned files are converted like cloud
            // files and uploaded to the current folder.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> selectedFiles = data.getParcelableArrayListExtra("data");
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    List<Resource> newResources = new ArrayList<>();
                    for (DalneTiaFile1 file : selectedFiles) {
                        if (file != null) {
                            newResources.add(resourceConverter.fromCloudFile(file, AccountManager.getInstance().getCurrentAccount()));
                        }
                    }
                    if (!newResources.isEmpty()) {
                        uploadResources(newResources);
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            // The new folder is added locally without a refetch. It gets this folder as parent and
            // is appended to both the cached children and the visible rows. This happens only when
            // the children have already been loaded.
            if (resultCode == RESULT_OK && data != null) {
                Resource folder = data.getParcelableExtra("resourceFolder");
                if (folder != null && this.folder.getSubResource() != null) {
                    needRefresh = true;
                    folder.setParent(this.folder);
                    this.folder.getSubResource().add(folder);
                    resources.add(folder);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                // The edited folder comes back as a new object, found by matching both cataid and
                // id. It takes over the old object's parent and cached children, so the tree below
                // it survives the replacement.
                Resource folder = data.getParcelableExtra("resourceFolder");
                if (folder != null) {
                    needRefresh = true;
                    for (int i = 0; i < resources.size(); i++) {
                        Resource r = resources.get(i);
                        if (StringUtils3.isEqual(r.getCataid(), folder.getCataid())
                                && StringUtils3.isEqual(r.getId(), folder.getId())) {
                            Resource old = resources.remove(i);
                            folder.setParent(old.getParent());
                            folder.setSubResource(old.getSubResource());
                            resources.add(i, folder);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // The same replacement in the cached child list keeps the tree in step with
                    // the rows. Otherwise reopening this folder later would show the old name.
                    for (int i = 0; i < this.folder.getSubResource().size(); i++) {
                        Resource r = this.folder.getSubResource().get(i);
                        if (StringUtils3.isEqual(r.getCataid(), folder.getCataid())
                                && StringUtils3.isEqual(r.getId(), folder.getId())) {
                            this.folder.getSubResource().remove(i);
                            this.folder.getSubResource().add(i, folder);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_RESOURCES) {
            // After bulk editing, the folder is redrawn from its current cache. A returned
            // topicIndex of 0 or more is copied onto the group; the default -1 leaves it
            // unchanged.
            if (resultCode == RESULT_OK) {
                needRefresh = true;
                openFolder(folder);
                if (data != null) {
                    int topicIndex = data.getIntExtra("topicIndex", -1);
                    if (topicIndex >= 0) {
                        group.setTopicIndex(topicIndex);
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_TARGET) {
            if (resultCode == RESULT_OK && data != null) {
                needRefresh = true;
                String parentId = data.getStringExtra("folderId");
                long parentCfid = data.getLongExtra("folderCfid", -1);
                // The moved item is the one stored by openMoveSelector. It is removed from this
                // folder's cached children, and the first entry matching both cataid and id is the
                // only one removed.
                Resource toMoved = selectedList.get(0);
                Iterator<Resource> iterator = folder.getSubResource().iterator();
                while (iterator.hasNext()) {
                    Resource r = iterator.next();
                    if (StringUtils3.isEqual(r.getCataid(), toMoved.getCataid())
                            && StringUtils3.isEqual(r.getId(), toMoved.getId())) {
                        iterator.remove();
                        break;
                    }
                }
                // Clear the cached children of the target folder so it reloads
                Queue<Resource> queue = new ArrayDeque<>();
                // The breadth-first walk queues only children with the folder cataid and stops at
                // the folder whose id equals the returned folderId. Clearing that folder's
                // children makes opening it fetch from the server and show the moved item.
                queue.add(getRootResource());
                while (queue.size() != 0) {
                    Resource r = queue.poll();
                    if (!StringUtils3.isEqual(r.getId(), parentId)) {
                        List<Resource> subResource = r.getSubResource();
                        if (subResource != null && !subResource.isEmpty()) {
                            for (Resource resource : subResource) {
                                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                    queue.add(resource);
                                }
                            }
                        }
                    } else {
                        if (r.getSubResource() != null) {
                            r.setSubResource(null);
                            // The selection is cleared only when the destination had a cache to
                            // drop. If the destination was never loaded or not found, selectedList
                            // keeps the moved item.
                            selectedList.clear();
                        }
                        break;
                    }
                }
                queue.clear();
                // The synthetic root's cache is also dropped before the current folder is redrawn
                // from its trimmed child list.
                rootFolder.setSubResource(null);
                openFolder(folder);
            }
        }
    }

    /**
     * The root has cfid -1 and the folder cataid, plus FolderInfo content (localized root name,
     * cfid -1) serialized to JSON. The title logic shows the group-resources string for any folder
     * with cfid -1.
     */
    private Resource buildRootFolder() {
        Resource resource = new Resource();
        resource.setCfid(-1L);
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(getString(R.string.comment_root_folder));
        folderInfo.setCfid(-1L);
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(folderInfo) : NBSGsonInstrumentation.toJson(gson, folderInfo);
        resource.setContent(json);
        return resource;
    }


    /**
     * Leaving goes through ResourceCountLoading only when resourceCount is 1, something changed,
     * and the group is known. Example: resourceCount 1 and needRefresh true start
     * REQUEST_RESOURCE_COUNT, whose result then finishes this activity. Any other combination
     * finishes at once.
     */
    private void handleBack() {
        if (resourceCount == 1 && needRefresh && group != null) {
            returnResourceCount();
        } else {
            finish();
        }
    }

    /**
     * Forwards the whole current folder with source type 48, together with the group, through
     * AttachmentConverter.
     */
    private void shareToGroup() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(48);
        sourceData.setResource(folder);
        sourceData.setGroup(group);
        AttachmentConverter.forward(this, sourceData);
    }

    /**
     * This activity is registered as a click listener, but the override only runs the NBS enter
     * and exit hooks.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Turns each loader's raw Result into typed data before onLoadFinished runs. Saves and deletes
     * parse only a status. Folder lists parse to List<Resource>. Group info parses to a Group.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_SAVE_RESULT:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_FOLDER_LIST:
                DataParser.parseList3(context, result, Resource.class);
                // Without add-folder permission, a successful list drops rows with cataid
                // "100000001" whose AppInfo level is above 900. Example: level 901 is removed and
                // level 900 stays. Each checked row also has its contents cleared.
                if (!hasAddFolderAuth(group) && result.getStatus() == 1) {
                    List<Resource> list = (List<Resource>) result.getData();

                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Resource item = (Resource) iterator.next();

                        if (StringUtils3.isEqual(item.getCataid(), "100000001")) {
                            int level = ((AppInfo) item.getContents()).getLevel();

                            if (900 < level) {
                                iterator.remove();
                            }
                            item.setContents(null);
                        }
                    }
                }
                break;
            case LOADER_DELETE_RESOURCE:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_GROUP_INFO:
                DataParser.parseObject(context, result, Group.class);
                break;
        }
    }

    /**
     * Returns {"_from_": fromSource} as URL-encoded JSON. An empty fromSource, or an exception
     * while building, gives an empty string.
     */
    private String buildFromParam() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (StringUtils2.isNotEmpty(fromSource)) {
                jsonObject.put("_from_", fromSource);
                return URLEncoder.encode(NBSJSONObjectInstrumentation.toString(jsonObject), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Walks parent links up from the current folder to the top of the loaded chain. This may be a
     * folder from the extras rather than the synthetic rootFolder.
     */
    private Resource getRootResource() {
        Resource resource = folder;
        while (resource.getParent() != null) {
            resource = resource.getParent();
        }
        return resource;
    }

    /**
     * Opens the cloud help URL in the in-app web viewer with client tools and toolbar type set to
     * 0.
     */
    private void openHelpPage() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(CloudUrls.getHelpUrl());
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        titleView = toolbar.getTitleView();
        // The title comes from the folder's FolderInfo name, or is empty. The root folder (cfid
        // -1) shows the group-resources string instead.
        String title = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isEmpty(title)) {
            title = "";
        }
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1L) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(title);
        }

        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The title shrinks to 14 when it has 8 or more characters and is otherwise 18.
            // Example: a 10-character folder name gives 14, "Docs" gives 18. The watcher is added
            // after the first setText, so the first sizing happens in the updateTitle call that
            // follows in initViews.
            @Override
            public void afterTextChanged(Editable s) {
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14);
                } else {
                    titleView.setTextSize(18);
                }
            }
        });
        // These action references are compared by identity in toolbarListener, so they must be
        // assigned before any click can arrive.
        backAction = toolbar.getLeftAction();
        closeAction = toolbar.getLeftAction2();
        closeAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_colose_gray_24dp, 0, 0, 0);
        rightAction = toolbar.getRightAction();
    }

    private void initViews() {
        initToolbar();
        updateTitle();

        listView = (SwipeListView) findViewById(R.id.listView);
        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listFooter = new ListFooter(this);
        // The footer starts disabled. The scroll listener and updateEmptyState switch it on or off
        // by list size.
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);
        adapter = new GroupResourceAdapter(this, resources);
        if (from == MODE_NORMAL) {
            adapter.setResourceActionListener(resourceActionListener);
        }
        adapter.setShowMode(3);
        adapter.setFolderActionListener(folderActionListener);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                // The footer is enabled only when some rows are off screen. Example: 20 resources
                // with 12 visible items gives 8, so it is enabled. If all 5 resources fit, the
                // difference is 0 or less and it is disabled.
                if (resources != null && !resources.isEmpty()) {
                    if ((resources.size() - visibleItemCount) > 0) {
                        listFooter.setLoadEnable(true);
                        listFooter.loadComplete();
                    } else {
                        listFooter.setLoadEnable(false);
                    }
                }
            }

        });
        listView.setOnItemClickListener(this);

        emptyView = findViewById(R.id.empty_tip);
        emptyMessage = (TextView) emptyView.findViewById(R.id.tv_empty_message);
        // The empty and tip views both start hidden. updateEmptyState picks one of them once data
        // arrives.
        setupEmptyTip();
        emptyView.setVisibility(View.GONE);

        tipView = findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Builds the group-info URL from groupId, bbsId, the current puid and 256, then shows the
     * loading overlay. The old loader is destroyed first because initLoader with an existing id
     * would reuse it and ignore the new bundle.
     */
    private void loadGroupInfo() {
        AccountManager am = AccountManager.getInstance();
        String puid = am.getCurrentAccount().getPuid();
        String url = ApiUrls.getCircleUrl(groupId, bbsId, puid, 256);

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().destroyLoader(LOADER_GROUP_INFO);

        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().initLoader(LOADER_GROUP_INFO, bundle, new
                ResourceLoaderCallbacks());
    }

    /**
     * Picks between two empty states. With add-folder permission outside select mode, the
     * clickable empty prompt is shown. Otherwise the plain tip is shown. This reads
     * group.getGroupAuth(), so the group info must already be loaded.
     */
    private void updateEmptyState() {
        emptyView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        if (resources != null && resources.isEmpty()) {
            if (group.getGroupAuth().getAddDataFolder() == 1 && from != MODE_SELECT) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
            listFooter.setLoadEnable(false);
        } else {
            listFooter.setLoadEnable(true);
            listFooter.loadComplete();
        }
    }

    private void updateTitle() {
        String title = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isEmpty(title)) {
            title = "";
        }
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1L) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(title);
        }
        // The close action appears only below the top folder, where back would only go up one
        // level.
        if (folder.getParent() == null) {
            closeAction.setVisibility(View.GONE);
        } else {
            closeAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts ResourceCountLoading with the group for REQUEST_RESOURCE_COUNT. Its result finishes
     * this activity in onActivityResult.
     */
    private void returnResourceCount() {
        Intent intent = new Intent(this, ResourceCountLoading.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RESOURCE_COUNT);
    }

    private void setupEmptyTip() {
        String message = getString(R.string.topiclist_add_resource);
        String target = getString(R.string.topiclist_add_resource_tag);
        // Colours and makes clickable the first occurrence of the tag text in the prompt. Example:
        // a tag at index 5 with length 4 spans 5 to 9. If the tag is missing, the plain text is
        // shown instead.
        int indexOfTarget = message.indexOf(target);
        if (indexOfTarget < 0) {
            emptyMessage.setText(message);
        } else {
            int color = Color.parseColor("#0099ff");

            SpannableString spannableString = new SpannableString(message);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(colorSpan,
                    indexOfTarget, indexOfTarget + target.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // updateDrawState keeps the link blue with no underline. A tap opens the same add menu
            // as the toolbar's add-resource entry.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    showAddPopup();
                    NBSActionInstrumentation.onClickEventExit();
                }
            };

            spannableString.setSpan(clickableSpan,
                    indexOfTarget, indexOfTarget + target.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
            // highlight removes the tint the span would otherwise show when pressed.
            emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
            emptyMessage.setText(spannableString);

            disableHighlight(emptyMessage);
        }
    }

    private void updateRightAction() {
        // The right action has three states. With add-data permission outside select mode, it
        // opens the add menu. In select mode with items, it shares. In every other case it is
        // hidden.
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddData() == 1 && from != MODE_SELECT) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.home_menu_left, 0, 0, 0);
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    showAddMenu(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (from == MODE_SELECT) {
            if (resources != null && !resources.isEmpty()) {
                rightAction.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_shared, 0, 0, 0);
                rightAction.setVisibility(View.VISIBLE);
                rightAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        onShareClick();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                rightAction.setVisibility(View.GONE);
            }
        } else {
            rightAction.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the group's isCheck flag is 1. Sharing proceeds only if the user confirms; cancel
     * just closes the dialog.
     */
    private void showShareConfirm() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        dialog.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareToGroup();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * The popup is anchored to the title. Its five entries lead to the resource selector, cloud
     * picker, help page, device files and notes, and each path ends in uploadResources except
     * help.
     */
    private void showAddPopup() {
        ResourceMenuPopup menuPopup = new ResourceMenuPopup(this, titleView);
        menuPopup.setOnMenuItemListener(new ResourceMenuPopup.OnMenuItemListener() {
            @Override
            public void onResourceClick() {
                openResourceSelector();
            }

            @Override
            public void onDalneTiaClick() {
                pickCloudFile();
            }

            @Override
            public void onHelpClick() {
                openHelpPage();
            }

            @Override
            public void onFileClick() {
                pickFile();
            }

            @Override
            public void onNoteClick() {
                pickNote();
            }
        });
        menuPopup.show();
    }

    /**
     * Asks for the subscription state of every visible row and copies each returned flag onto rows
     * with the same key. The adapter switches to favourite mode only when at least one status
     * comes back.
     */
    private void observeFavorite() {
        if (resources == null) {
            return;
        }

        new SubscribeStatusLoader().checkSubscribeList(resources).observe(this, new Observer<List<SubscribeStatus>>() {
            @Override
            public void onChanged(@Nullable List<SubscribeStatus> subscribeStatuses) {
                if (subscribeStatuses != null && !subscribeStatuses.isEmpty()) {
                    for (int i = 0; i < subscribeStatuses.size(); i++) {
                        SubscribeStatus subscribeStatus = subscribeStatuses.get(i);
                        String resourceId = subscribeStatus.getResourceId();
                        boolean status = subscribeStatus.isStatus();
                        if (!TextUtils.isEmpty(resourceId)) {
                            for (Resource r : resources) {
                                if (TextUtils.equals(resourceId, r.getKey())) {
                                    r.setFavoriteStatus(status);
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.setFavoriteMode(1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void onShareClick() {
        if (isCheckedGroup(group)) {
            showShareConfirm();
        } else {
            shareToGroup();
        }
    }


    /**
     * Opens the file picker with default options. Its URIs return under REQUEST_MOVE_FOLDER_SELECT
     * and continue through the share helper.
     */
    public void pickFile() {
        Intent intent = FilesIntents.createIntent(this, new SelectOptions());
        startActivityForResult(intent, REQUEST_MOVE_FOLDER_SELECT);
    }

    private void pickCloudFile() {
        // These cataids are passed as the subscribe-support types. The picker allows folders and
        // resource choice, at most 20 items, and has an empty general support list.
        ArrayList<String> typeExp = new ArrayList<>();
        typeExp.add("100000001");
        typeExp.add("100000006");
        typeExp.add("100000017");
        typeExp.add("100000019");
        typeExp.add("100000018");
        typeExp.add("100000020");
        typeExp.add("100000021");
        typeExp.add("100000015");
        typeExp.add("100000005");
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setTitleClickAble(0);
        rules.setSupportExp(new ArrayList<String>());
        rules.setFolderEnable(1);
        rules.setChooseResource(1);
        rules.setSubscribeSupportExp(typeExp);
        ServiceRouter.getInstance().getService(IDalneTiaService.class).selectFiles(this, rules)
                .observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                     // The picker may return cloud files, which are converted with the current
                     // account, or ready Resources, which are used as they are. Other object types
                     // are ignored. The local list shadows the field, so the visible rows are
                     // untouched until the upload reloads the folder.
                     if (objects != null) {
                        List<Resource> resources = new ArrayList<>();
                        for (Object object : objects) {
                            if (object instanceof DalneTiaFile1) {
                                DalneTiaFile1 file = (DalneTiaFile1) object;
                                AccountManager am = AccountManager.getInstance();
                                Resource resource = resourceConverter.fromCloudFile(file, am.getCurrentAccount());
                                resources.add(resource);
                            } else if (object instanceof Resource) {
                                resources.add((Resource) object);
                            }
                        }
                        if (!resources.isEmpty()) {
                            uploadResources(resources);
                        }
                    }
                }
        });
    }

    /**
     * Opens the note list in choice mode for REQUEST_NOTE_SELECT. The picked notes come back
     * through a DataHolder id.
     */
    private void pickNote() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
        ActivityLauncher.startForResult(this, NoteListFragment.class, args, REQUEST_NOTE_SELECT);
    }

    /**
     * Builds a full-screen popup in which only the book-room entry stays visible. The note and
     * cloud entries are hidden, though still wired. Each entry dismisses the popup after starting
     * its picker.
     */
    private void showPopupMenu(View anchor) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.resource_collection_popwindow_view, null);
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final TextView tvNote = (TextView) view.findViewById(R.id.tvNote);
        final TextView tvBookRoom = (TextView) view.findViewById(R.id.tvBookRoom);
        final TextView tvPcCloud = (TextView) view.findViewById(R.id.tvPcCloud);
        tvPcCloud.setVisibility(View.GONE);
        tvNote.setVisibility(View.GONE);
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pickNote();
                window.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvBookRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openResourceSelector();
                window.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvPcCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pickCloudFile();
                window.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A background drawable together with outside-touch and focus lets taps outside or back
        // close the window. The popup is registered with PopupManager after it is shown.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(window);
    }

    private void openResourceSelector() {
        ArrayList<String> typeExp = new ArrayList<>();
        typeExp.add("100000001");
        typeExp.add("100000006");
        typeExp.add("100000017");
        typeExp.add("100000019");
        typeExp.add("100000018");
        typeExp.add("100000020");
        typeExp.add("100000021");
        typeExp.add("100000015");
        typeExp.add("100000005");
        // Opens the selector with the same type list, no limit on the third argument and a limit
        // of 20 on the last.
        Intent intent = ResourceSelectorFragment.newIntent(this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                typeExp, Integer.MAX_VALUE, 20);

        // The selector is started without a request code, so its choice returns through this
        // ResourceCache callback rather than onActivityResult. The callback must be set before
        // launching.
        ResourceCache.getInstance().setCallback(selectResultListener);
        startActivity(intent);
    }

    private boolean isCheckedGroup(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    private boolean hasAddFolderAuth(Group group) {
        return group != null
                && group.getGroupAuth() != null
                && group.getGroupAuth().getAddDataFolder() == 1;
    }

    private void disableHighlight(View textView) {
        if (textView instanceof TextView) {
            ((TextView) textView).setHighlightColor(getResources()
                    .getColor(android.R.color.transparent));
        }
    }


    /**
     * Loader callbacks that carry per-request context. targetResource is the folder being listed
     * or the item being deleted. extraParams holds the form fields for an upload.
     */
    public class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Resource targetResource;
        public HashMap<String, String> extraParams;

        public ResourceLoaderCallbacks() {
        }

        public ResourceLoaderCallbacks(Resource r) {
            targetResource = r;
        }

        public ResourceLoaderCallbacks(HashMap<String, String> params) {
            extraParams = params;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_SAVE_RESULT:
                    // Only uploads send form fields. The map goes into the bundle as "fieldsMap"
                    // before the DataLoader reads the bundle.
                    bundle.putSerializable("fieldsMap", extraParams);
                    loader = new DataLoader(GroupResourceActivity.this, bundle);
                    loader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
                case LOADER_FOLDER_LIST:
                case LOADER_DELETE_RESOURCE:
                case LOADER_GROUP_INFO:
                    loader = new DataLoader(GroupResourceActivity.this, bundle);
                    loader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as it delivers, so a later initLoader with the same
            // id starts a new request instead of replaying this result. The overlay is hidden
            // before the result is handled.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_SAVE_RESULT:
                    // Despite its name, onDeleteResult handles the upload result.
                    onDeleteResult(result);
                    break;
                case LOADER_FOLDER_LIST:
                    onFolderLoaded(targetResource, result);
                    break;
                case LOADER_DELETE_RESOURCE:
                    onResourceDeleted(result, targetResource);
                    break;
                case LOADER_GROUP_INFO:
                    onGroupInfoLoaded(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * On a cached folder, it becomes the current folder, and the rows, empty state and favourites
     * are refreshed. On an uncached folder it only starts a fetch. onFolderLoaded calls back here
     * once the children are cached.
     */
    private void openFolder(Resource folder) {
        if (folder.getSubResource() == null) {
            loadFolderResources(folder);
        } else {
            GroupResourceActivity.this.folder = folder;
            updateTitle();
            resources.clear();
            resources.addAll(folder.getSubResource());

            adapter.notifyDataSetChanged();
            updateEmptyState();
            observeFavorite();
        }
        // The right action is refreshed on both paths, so it may show before the fetched rows
        // arrive.
        updateRightAction();
    }

    private void loadFolderResources(Resource folder) {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);

        // The folder list is requested by group id and the folder's cfid. The folder goes to the
        // callbacks so the result can be attached to it.
        String url = ApiUrls.getGroupResourceUrl(1, group.getId(), ResourceHelper.getFolderInfo
                (folder).getCfid());

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        LoaderManager.LoaderCallbacks<Result> callbacks = new ResourceLoaderCallbacks(folder);
        getSupportLoaderManager().initLoader(LOADER_FOLDER_LIST, bundle, callbacks);
    }

    private void confirmDelete(final Resource resource) {
        String remind = getString(R.string.common_delete_remind);
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(remind);
        // The dialog cannot be dismissed by tapping outside. Both buttons close any open swipe
        // row, so the row never stays open after the choice.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                listView.closeOpenedItems();
                deleteResource(resource);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listView.closeOpenedItems();
                    }
                });
        dialog.show();
    }

    private void onGroupInfoLoaded(Result result) {
        // A failed load shows a reload button that repeats the request. A successful load replaces
        // the group and fills in an empty GroupAuth when missing, so later permission checks never
        // read a null auth.
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            if (group.getGroupAuth() == null) {
                GroupAuth groupAuth = new GroupAuth();
                group.setGroupAuth(groupAuth);
            }

            if (group != null && group.getGroupAuth().getAddData() == 1) {
                // With add-data permission, a long press on any row opens the bulk editor, not an
                // action for that row. Its result returns as REQUEST_EDIT_RESOURCES.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        ResourceMover.getInstance().setMoveListener(moveListener);
                        Intent intent = ResourceMover.getInstance().createEditIntent(GroupResourceActivity.this, group);
                        startActivityForResult(intent, REQUEST_EDIT_RESOURCES);
                        return true;
                    }

                });
            }
            updateRightAction();
            // Opening the folder only after the group arrives ensures loadFolderResources and
            // updateEmptyState have the server group and permissions.
            openFolder(folder);
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadGroupInfo();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils2.show(this, result.getMessage());
        }
    }

    private void showAddMenu(View anchor) {
        final List<String> addList = new ArrayList<>();
        // Entries follow permissions: new folder needs add-folder; edit and add-resource need
        // add-data. Share is always added.
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            addList.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            addList.add(getString(R.string.menu_group_list_edit));
            addList.add(getString(R.string.menu_group_add_resource));
        }

        addList.add(getString(R.string.forward_shard));

        if (addList.isEmpty()) {
            return;
        }

        final PopupListMenu menu = new PopupListMenu();
        menu.setItems(this, addList);
        menu.showAt(rightAction, GravityCompat.END | Gravity.BOTTOM, DensityUtils.dip2px(this, 8),
                DensityUtils.dp2px(this, 1));
        menu.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String text) {
                menu.dismiss();
                // Clicks are dispatched by comparing the tapped text with the same string
                // resources used to build the menu.
                if (StringUtils3.isEqual(text,
                        getString(R.string.menu_group_list_new_folder))) {
                    startCreateFolder();
                } else if (StringUtils3.isEqual(text,
                        getString(R.string.menu_group_add_resource))) {
                    showAddPopup();
                } else if (StringUtils3.isEqual(text,
                        getString(R.string.menu_group_list_edit))) {
                    ResourceMover.getInstance().setMoveListener(moveListener);
                    Intent intent = ResourceMover.getInstance().createEditIntent(GroupResourceActivity.this, group);
                    startActivityForResult(intent, REQUEST_EDIT_RESOURCES);
                } else if (StringUtils3.isEqual(text,
                        getString(R.string.forward_shard))) {
                    shareToGroup();
                }
            }
        });
    }

    private void startCreateFolder() {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    private void openEditFolder(Resource folder) {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * Stores the single resource to move and registers moveListener2 so the mover can read the
     * root and the selection. The destination comes back as REQUEST_MOVE_TARGET.
     */
    private void openMoveSelector(Resource resource) {
        selectedList.clear();
        selectedList.add(resource);

        ResourceMover.getInstance().setMoveListener2(moveListener2);
        Intent intent = ResourceMover.getInstance().createMoveIntent(this, group);
        startActivityForResult(intent, REQUEST_MOVE_TARGET);
    }

    /**
     * Receives the resource selector's picks. The list is copied before the passed list is
     * cleared, and the copy is uploaded. A null list is ignored.
     */
    public ResourceCache.ResultCallback2 selectResultListener =
            new ResourceCache.ResultCallback2() {
                @Override
                public void onResult(List<Resource> resources) {
                    if (resources == null) {
                        return;
                    }
                    if (!resources.isEmpty()) {
                        List<Resource> r = new ArrayList<>();
                        r.addAll(resources);
                        resources.clear();
                        uploadResources(r);
                    }
                }
            };

    private void uploadResources(List<Resource> resources) {
        if (resources != null && resources.isEmpty()) {
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            // Upload form: owner type 1, the group as owner, the creator's puid when known, the
            // current folder's cfid, atTop 0, and the resources as JSON in "data".
            map.put("ownertype", String.valueOf(1));
            map.put("ownerId", group.getId());
            AccountManager am = AccountManager.getInstance();
            if (!StringUtils3.isEmpty(am.getCurrentAccount().getPuid())) {
                map.put("creatorId", am.getCurrentAccount().getPuid());
            }
            FolderInfo folderInfo = (FolderInfo) folder.getContents();
            map.put("cfid", String.valueOf(folderInfo.getCfid()));
            map.put("atTop", String.valueOf(0));
            Gson gson = GsonProvider.getGson();
            //noinspection unchecked
            String json = !(gson instanceof Gson) ? gson.toJson(resources) : NBSGsonInstrumentation.toJson(gson, resources);
            map.put("data", json);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.insertRecsUrl());
            // The old save loader is destroyed so the new field map and URL take effect;
            // initLoader would otherwise reuse the existing loader.
            getSupportLoaderManager().destroyLoader(LOADER_SAVE_RESULT);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            getSupportLoaderManager().initLoader(LOADER_SAVE_RESULT, bundle, new
                    ResourceLoaderCallbacks(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the upload result. On success the folder's cache is dropped and the folder reopened,
     * so the server list, including the new items, is fetched again. On failure only the message
     * is shown.
     */
    private void onDeleteResult(Result result) {
        if (result.getStatus() == 1) {
            needRefresh = true;
            ToastUtils2.show(this, result.getMessage());
            folder.setSubResource(null);
            openFolder(folder);
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    private void deleteResource(Resource res) {
        String url;
        // Folder rows and other rows use different delete URLs, and the last argument differs (1
        // for folders, 0 otherwise).
        if (StringUtils3.isEqual("100000017", res.getCataid())) {
            url = ApiUrls.deleteRecsUrl2(1, group.getId(), res.getId(), 1);
        } else {
            url = ApiUrls.deleteRecsUrl(1, group.getId(), res.getId(), 0);
        }

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().destroyLoader(LOADER_DELETE_RESOURCE);
        loadingView.setVisibility(View.VISIBLE);
        // The overlay text changes to a delete hint. onResourceDeleted restores the normal loading
        // text, whatever the result.
        loadingText.setText(ResourceUtils.getString(this, R.string.resource_datamanager_delete_hint));
        ResourceLoaderCallbacks callbacks = new ResourceLoaderCallbacks(res);
        getSupportLoaderManager().initLoader(LOADER_DELETE_RESOURCE, bundle, callbacks);
    }

    private void onResourceDeleted(Result result, Resource del) {
        loadingText.setText(ResourceUtils.getString(this, R.string.loading_data_please_wait));
        // On success the first row with the deleted id is removed from the rows and from the
        // folder's cached children. The folder is not refetched.
        if (result.getStatus() == 1) {
            needRefresh = true;
            ToastUtils2.show(this, ResourceUtils.getString(this, R.string.resource_delete_success));
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource r = iterator.next();
                if (StringUtils3.isEqual(r.getId(), del.getId())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();

            for (int i = 0; i < this.folder.getSubResource().size(); i++) {
                Resource r = this.folder.getSubResource().get(i);
                if (StringUtils3.isEqual(r.getId(), del.getId())) {
                    this.folder.getSubResource().remove(i);
                    break;
                }
            }
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Given to ResourceMover for bulk editing. It reports the current folder and places each added
     * resource with moveResourceInto.
     */
    public ResourceMover.MoveListener moveListener = new ResourceMover.MoveListener() {

        @Override
        public void onResourceAdded(Resource r1, Resource r2) {
            moveResourceInto(r1, r2);
        }

        @Override
        public Resource getCurrentFolder() {
            return folder;
        }

    };


    /**
     * Given to ResourceMover for single moves. It exposes the synthetic root and the selected
     * item, and places added resources the same way.
     */
    public ResourceMover.MoveListener2 moveListener2 = new ResourceMover.MoveListener2() {
        @Override
        public Resource getRootFolder() {
            return rootFolder;
        }

        @Override
        public List<Resource> getSelectedResources() {
            return selectedList;
        }

        @Override
        public void onResourceAdded(Resource r1, Resource r2) {
            moveResourceInto(r1, r2);
        }
    };

    /**
     * `res` is the destination folder and `target` the resource placed into it. When the
     * destination is the top of the loaded chain, target is appended to its children. Otherwise a
     * breadth-first walk over folder rows finds it by id and creates its child list when missing.
     * Each path then redraws the current folder.
     */
    private void moveResourceInto(Resource res, Resource target) {
        Resource rootResource = getRootResource();
        if (StringUtils3.isEqual(rootResource.getId(), res.getId())) {
            target.setParent(rootResource);
            rootResource.getSubResource().add(target);
            openFolder(folder);
        } else {
            // Breadth-first search of the loaded folder tree for the destination folder
            Queue<Resource> queue = new ArrayDeque<>();
            queue.add(rootResource);
            while (queue.size() != 0) {
                Resource r = queue.poll();
                List<Resource> subResource = r.getSubResource();
                if (subResource != null) {
                    for (Resource resource : subResource) {
                        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                            if (StringUtils3.isEqual(resource.getId(), res.getId())) {
                                target.setParent(resource);
                                if (resource.getSubResource() == null) {
                                    resource.setSubResource(new ArrayList<Resource>());
                                }
                                resource.getSubResource().add(target);
                                openFolder(folder);
                                break;
                            }
                            queue.add(resource);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the response's source tag, then attaches the children to the requested folder by
     * setting each parent link and caching the list. openFolder then takes its cached path and
     * renders.
     */
    private void onFolderLoaded(Resource folder, Result result) {
        if (result.getStatus() == 1) {
            fromSource = result.get_from();
            List<Resource> subResource = (List<Resource>) result.getData();

            for (Resource res : subResource) {
                res.setParent(folder);
            }
            folder.setSubResource(subResource);
            openFolder(folder);
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Image cloud files open in the gallery over every image row. Other cloud files open through
     * ResourceOpener, after attaching a source JSON as "ext" and source-from 2 when a source tag
     * is known.
     */
    private void openYunPan(Resource resource, YunPan yunPan) {
        if (DalneTiaFileHelper.isImageCloudFile(DalneTiaFileHelper.toDalneTiaFile(yunPan))) {
            openYunPan(yunPan);
        } else {
            if (StringUtils2.isNotEmpty(fromSource)) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    String ext = CourseJsonParams.buildSourceJson(fromSource);
                    map.put("ext", ext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resource.setAnalysisMap(map);
                resource.setSourceFrom(2);
            }
            resourceOpener.openResourceWithLogin(this, this, resource);
        }
    }

    private void openYunPan(final YunPan yunPan) {
        // Builds a preview entry for every image cloud row in display order. The start index is
        // the position of the image whose resid and objectId both match the tapped file. Example:
        // a match on the third image gives index 2. With no match the viewer starts at 0.
        ArrayList<TopicImage> images = new ArrayList<>();
        int indexInImage = 0;
        for (Resource r : resources) {
            if (r.getContents() instanceof YunPan) {
                YunPan y = (YunPan) r.getContents();
                if (DalneTiaFileHelper.isImageFile(y)) {
                    TopicImage topicImage = new TopicImage();
                    PreviewConfig config = new PreviewConfig();
                    ImageObject imageObject = new ImageObject();
                    config.setEdit(1);
                    imageObject.setNeedLoadUrl(1);
                    imageObject.setPreviewName(y.getName());
                    imageObject.setObjectId(y.getObjectId());
                    imageObject.setResId(y.getResid());
                    topicImage.setImageObject(imageObject);
                    config.setShowOpt(1);
                    config.setJustShowOriginImg(1);
                    topicImage.setConfig(config);
                    images.add(topicImage);
                    if (Objects.equals(yunPan.getResid(), y.getResid()) && Objects.equals(yunPan.getObjectId(), y.getObjectId())) {
                        indexInImage = images.indexOf(topicImage);
                    }
                }
            }
        }
        TopicImageViewerActivity.startWithItemsAnim(this, images, indexInImage, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Folder rows navigate in place. Cloud-file rows open through the cloud path only when
        // their contents is a YunPan. Every other row opens through ResourceOpener.
        Resource resource = (Resource) parent.getItemAtPosition(position);
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            openFolder(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
            Object object = resource.getContents();
            if (object instanceof YunPan) {
                openYunPan(resource, (YunPan) object);
            }
        } else {
            // With a known source tag, the opener gets analytics fields: the URL-encoded tag, the
            // user's puid, busi 1 and the encoded JSON from buildFromParam. Without a tag the
            // resource opens with no analytics map.
            if (StringUtils2.isNotEmpty(fromSource)) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    map.put("_from_", URLEncoder.encode(fromSource, "UTF-8"));
                    map.put("uid", AccountManager.getInstance().getCurrentAccount().getPuid());
                    map.put("busi", "1");
                    String ext = GroupResourceActivity.this.buildFromParam();
                    map.put("ext", ext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resource.setAnalysisMap(map);
            }
            resourceOpener.openResourceWithLogin(this, this, resource);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles cloud-file JSON delivered as a message under "value". If at least one file parses,
     * the files are uploaded to the current folder and the message counts as handled. Otherwise
     * the base class handles it.
     */
    @Override
    public boolean onReceiveMessage(int code, Bundle bundle) {
        if (bundle != null) {
            String fileJson = bundle.getString("value");
            AccountManager am = AccountManager.getInstance();
            ArrayList<DalneTiaFile1> selectedFiles = DalneTiaFileHelper.parseFileList(fileJson, am.getCurrentAccount());
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                List<Resource> newResources = new ArrayList<>();
                for (DalneTiaFile1 file : selectedFiles) {
                    if (file != null) {
                        newResources.add(resourceConverter.fromCloudFile(file, AccountManager.getInstance().getCurrentAccount()));
                    }
                }
                if (!newResources.isEmpty()) {
                    uploadResources(newResources);
                }
                return true;
            }
        }
        return super.onReceiveMessage(code, bundle);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupResourceActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The NBS state monitor is told about start and stop around the super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupResourceActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupResourceActivity.class.getName());
        super.onStop();
    }


}
