/*
 * Shows one folder of a group's shared resource tree and lets members open, favorite, add, move,
 * rename and delete its items, with each action gated by the group's permission flags.
 * onCreateView reads the arguments, builds the views and calls loadGroupInfo. That result reaches
 * handleGroupInfo through ResourceLoaderCallbacks, and handleGroupInfo calls openFolder, which
 * either fetches the folder's children or shows the children already cached on it. Every network
 * call runs as a support-LoaderManager loader keyed by a LOADER_ id: onCompleteInBackground parses
 * the result on the loader's thread, and onLoadFinished then routes it to a handle method on the
 * main thread. Each Resource caches its children and links to its parent, so the fragment can move
 * up and down the tree without reloading. Additions from every picker end in addResources, which
 * posts the items and then refetches the folder.
 */
package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatus;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ResourceCountLoading;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.ResourceAdapter;
import com.elnoren.mobile.group.ui.GroupResourceAdapter;
import com.elnoren.mobile.group.ui.ResourceFolderCreatorActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.statistic.YunPanAnalysis;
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
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.base2.util.StringUtils2;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.SubscribeStatusLoader;
import app.launch.ResourceOpener;
import app.launch.ResourceCache;
import app.launch.ResourceCollector;
import app.launch.ResourceHelper;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.course.track.CourseJsonParams;
import app.course.track.GroupLogger;
import app.startup.api.AttachmentConverter;
import app.mobile.main.convert.ResourceConverter;
import app.mobile.main.group.topic.ResourceMenuPopup;
import app.mobile.main.group.topic.ResourceMover;
import app.group.listing.GroupUtils;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.files.FilesIntents;
import app.window.controller.ServiceHub;
import app.datalist.ListRequestCodes;
import app.api.ApiUrls;
import app.dalnetia.api.CloudUrls;
import app.swipeback.ResourceUtils;
import app.swipeback.PopupManager;
import app.imaging.GsonProvider;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.popup.PopupListMenu;
import note.detail.NoteListFragment;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.json.JSONObject;

/**
 * Besides its own list, the fragment serves a host search screen through SearchBaseView:
 * filterSuggestions runs a server search, and setCallback turns off normal folder loading. The
 * View.OnClickListener implementation does nothing.
 */
@NBSInstrumented
public class GroupResourceFragment extends BaseFragment
        implements View.OnClickListener, DataLoader.OnCompleteListener, AdapterView.OnItemClickListener, SearchBaseView {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on each one.
     */
    public static final int REQ_CREATE_FOLDER = 65315;
    public static final int REQ_EDIT_FOLDER = 65316;
    public static final int REQ_EDIT_TOPIC = 65317;
    public static final int REQ_MOVE_RESOURCE = 65318;
    /**
     * A result under this code always finishes the host activity, and passes the returned data on
     * when it is RESULT_OK.
     */
    public static final int REQ_RESOURCE_LOADING = 65319;
    /**
     * openNoteSelector passes this same value as the literal 0xef20, so note picks arrive in this
     * branch.
     */
    public static final int REQ_SELECT_NOTE = 0xef20;
    public static final int REQ_SELECT_MATERIAL = 0xef22;
    /**
     * Picking a file starts a chain: the chosen URIs go to a share intent under
     * REQ_PICK_LOCAL_FILE, and the file list that comes back is uploaded.
     */
    public static final int REQ_PICK_FILE = 0xf327;
    public static final int REQ_PICK_LOCAL_FILE = 65079;

    public static final int MODE_VIEW = 0;
    public static final int MODE_CHOOSE = 1;
    /**
     * Loader ids. Each start destroys the loader with its id before calling initLoader, so a new
     * request runs instead of returning a cached result; onCompleteInBackground and onLoadFinished
     * both switch on these ids.
     */
    public static final int LOADER_ADD_RESOURCES = 65328;
    public static final int LOADER_FOLDER_CONTENT = 65329;
    public static final int LOADER_DELETE_RESOURCE = 65330;
    public static final int LOADER_GROUP_INFO = 65331;
    public static final int LOADER_SEARCH = 65332;
    /**
     * Set in onAttach; dialogs, toasts, the adapter and the swipe-menu sizing all use it.
     */
    private Context context;
    private TextView titleView;
    private ActionView leftAction;
    private ActionView leftAction2;
    private ActionView rightAction;
    private CToolbar toolbar;
    private View emptyView;
    private View tipView;
    private View loadingView;
    private View reloadView;
    private TextView emptyMessage;
    private TextView loadingText;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper;
     * updateEmptyState uses it to delay the footer check.
     */
    private Handler handler = new Handler();
    private ListFooter footer;
    private SwipeRecyclerView recyclerView;
    private ResourceAdapter adapter;
    /**
     * The same list instance is given to ResourceAdapter in initView, so the code changes it in
     * place with clear, add and remove. Assigning a new list here would leave the adapter showing
     * the old one.
     */
    private ArrayList<Resource> resources = new ArrayList<>();
    private ResourceOpener resourceOpener = new ResourceOpener();
    /**
     * Assigned in onCreateView; turns cloud files and notes into Resource objects before upload.
     */
    private ResourceConverter resourceManager;
    /**
     * 用户操作
     */
    private List<Resource> selectedResources = new ArrayList<>();
    /**
     * Starts as the "group" argument and is replaced by the server's copy in handleGroupInfo. Its
     * GroupAuth flags are compared to 1 to grant each action.
     */
    private Group group;          // 小组
    private String groupId;
    private String bbsId;
    /**
     * Taken from each folder or search result; when it is non-empty, opened items get analysis
     * parameters attached.
     */
    private String fromTag;
    /**
     * The folder currently shown. Its contents must be a FolderInfo, and following its parent
     * links leads to the top of the loaded tree.
     */
    private Resource folder;
    /**
     * A synthetic root with cfid -1, built in onCreateView. The move picker receives it through
     * pasteListener, and its cached children are dropped after each move.
     */
    private Resource rootResource;
    /**
     * From the "isShowTitle" argument, default 0; only 1 shows the toolbar.
     */
    private int showTitle;
    /**
     * From the "from" argument. When it is 1, the add button and the empty-state add link are
     * hidden, and a share button appears instead once the list has items.
     */
    private int source;               //资料来源
    /**
     * From "aboutResourceCount"; together with dataChanged it decides in handleBack whether
     * leaving opens the loading screen.
     */
    private int resourceCount;
    // 保存修改
    private boolean dataChanged;
    private String searchKeyword;
    /**
     * Set by a search host. While it is non-null, loadFolderContents returns at once, so only
     * searches fill the list.
     */
    private SearchCallback callback;

    private NBSTraceUnit _nbs_trace;

    // region Listeners.

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        // The first left action goes up one folder level through onBackPressed; the second leaves
        // the screen through handleBack.
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == leftAction) {
                onBackPressed();
            } else if (view == leftAction2) {
                handleBack();
            }
        }
    };
    /**
     * Answers the adapter's per-item permission questions and sends its actions to the same
     * helpers that the swipe menu uses.
     */
    private GroupResourceAdapter.ResourceActionListener adapterListener = new GroupResourceAdapter.ResourceActionListener() {
        @Override
        public boolean canDelete(Resource resource) {
            // "100000017" is the folder type
            if (StringUtils3.isSameString("100000017", resource.getCataid())) {
                return group.getGroupAuth().getDelDataFolder() == 1;
            }
            return group.getGroupAuth().getDelData() == 1;
        }

        @Override
        public boolean canEditFolder(Resource resource) {
            // Only folder entries can be renamed, and only with the folder-modify flag.
            return StringUtils3.isSameString("100000017", resource.getCataid())
                    && group.getGroupAuth().getModifyDataFolder() == 1;
        }

        @Override
        public boolean canMove(Resource resource) {
            // Moving depends on the add-data flag alone, whatever the item's type.
            return group.getGroupAuth().getAddData() == 1;
        }

        @Override
        public void onDelete(Resource resource) {
            confirmDelete(resource);
        }

        @Override
        public void onEditFolder(Resource resource) {
            openFolderEditor(resource);
        }

        @Override
        public void onMove(Resource resource) {
            moveResource(resource);
        }
    };
    /**
     * Routes taps and favorite actions on list rows by each item's category code.
     */
    private ResourceAdapter.OnResourceActionListener resourceActionListener = new ResourceAdapter.OnResourceActionListener() {
        @Override
        public void onItemClick(Resource resource) {
            // Folders open in a new activity through GroupUtils rather than in place. Category
            // 100000019 items are opened through handlePan, but only if their parsed contents are
            // a YunPan. Every other item is opened with a login check.
            if (StringUtils3.isSameString("100000017", resource.getCataid())) {
                //小组文件夹跳转到文件夹下一级
                GroupUtils.openResourceActivity(getActivity(), group, resource, 0, 64172);
            } else if (StringUtils3.isSameString(resource.getCataid(), "100000019")) {
                Object content = resource.getContents();
                if (content instanceof YunPan) {
                    handlePan(resource, (YunPan) content);
                }
            } else {
                // The analysis map is attached only when fromTag is set. fromTag is URL-encoded as
                // UTF-8, and if a put throws, the entries added so far are still attached.
                if (StringUtils2.isNotEmpty(fromTag)) {
                    HashMap<String, String> analysisMap = new HashMap<>();
                    try {
                        analysisMap.put("_from_", URLEncoder.encode(fromTag, "UTF-8"));
                        analysisMap.put("uid", AccountManager.getInstance().getCurrentAccount().getPuid());
                        analysisMap.put("busi", "1");
                        analysisMap.put("ext", buildExtParam());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resource.setAnalysisMap(analysisMap);
                }
                resourceOpener.openResourceWithLogin(getContext(), GroupResourceFragment.this, resource);
            }
        }

        @Override
        public void onAddFavorite(Resource resource) {
            // Logs event 1 and saves the item. On status 1, every shown entry with the same key is
            // marked as a favorite, the list is redrawn and dataChanged is set.
            GroupLogger.logGroupTopicMaterial(1);
            ResourceCollector.collect(context, resource, 1, new ResourceCollector.CollectCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(Result result) {
                    // The save finishes asynchronously and may return after the fragment has been
                    // detached; without this check, context and adapter work would run on a dead
                    // screen.
                    if (!isAdded()) {
                        return;
                    }
                    if (result != null && result.getStatus() == 1) {
                        String resourceId = resource.getKey();
                        if (!TextUtils.isEmpty(resourceId)) {
                            if (resources != null && !resources.isEmpty()) {
                                for (Resource tempResource : resources) {
                                    if (TextUtils.equals(resourceId, tempResource.getKey())) {
                                        tempResource.setFavoriteStatus(true);
                                    }
                                }
                            }
                        }
                        if (adapter != null) {
                            // Each favorite refresh path sets the span count to 1 before
                            // notifying, and the other paths here do the same.
                            adapter.setSpanCount(1);
                            adapter.notifyDataSetChanged();
                        }
                        dataChanged = true;
                        ToastUtils2.show(context, "已保存到云盘");
                    }
                }
            });
        }


        @Override
        public void onRemoveFavorite(Resource resource) {
            // Asks before toggling the favorite. The message differs only for category 100000001
            // items whose author puid, parsed from the content, matches the current account.
            final CustomerDialog dialog = new CustomerDialog(context);

            if (StringUtils3.isSameString(resource.getCataid(), "100000001")) {
                // The null check comes first because parseAuthorPuid is called again for equals,
                // and a null result would otherwise throw.
                if (ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null && ResourceClassBridge.parseAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    dialog.setMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)"));
                } else {
                    dialog.setMessage(getString(R.string.something_xuexitong_issaveloction));
                }
            } else {
                dialog.setMessage(getString(R.string.something_xuexitong_issaveloction));
            }

            dialog.setCancelButton(getString(R.string.something_xuexitong_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setOkButton(getString(R.string.something_xuexitong_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm, the toggle runs through SubscribeStatusLoader. Its
                            // LiveData is observed with this fragment as the lifecycle owner, so
                            // updates stop once the fragment is destroyed.
                            SubscribeStatusLoader subscribeStatusLoader = new SubscribeStatusLoader();
                            LiveData<SubscribeStatus> subscribeStatusLiveData = subscribeStatusLoader
                                    .toggleSubscribe(resource);
                            subscribeStatusLiveData.observe(GroupResourceFragment.this, new Observer<SubscribeStatus>() {
                                @Override
                                public void onChanged(@Nullable SubscribeStatus subscribeStatus) {
                                    if (subscribeStatus != null) {
                                        // The status carries its own resource id, and every shown
                                        // entry with that key takes the returned state, whether
                                        // true or false.
                                        String resourceId = subscribeStatus.getResourceId();
                                        boolean result = subscribeStatus.isStatus();

                                        if (!TextUtils.isEmpty(resourceId)) {
                                            if (resources != null && !resources.isEmpty()) {
                                                for (Resource tempResource : resources) {
                                                    if (TextUtils.equals(resourceId, tempResource.getKey())) {
                                                        tempResource.setFavoriteStatus(result);
                                                    }
                                                }
                                            }
                                        }
                                        if (adapter != null) {
                                            adapter.setSpanCount(1);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    });
            dialog.show();
        }

        // Builds the viewer's list from every image among the current cloud-disk items, so the
        // user can swipe through all of them. The start index is the entry matching the tapped
        // file. Example: for rows [doc, image A, image B], tapping B gives items [A, B] and pos 1.
        private void previewImages(YunPan yunPan) {
            ArrayList<TopicImage> items = new ArrayList<>();
            int pos = 0;
            for (Resource r : resources) {
                Object content = r.getContents();
                if (content instanceof YunPan) {
                    YunPan pan = (YunPan) content;
                    if (DalneTiaFileHelper.isImageFile(pan)) {
                        TopicImage topicImage = new TopicImage();
                        PreviewConfig config = new PreviewConfig();
                        ImageObject imageObject = new ImageObject();
                        config.setEdit(1);
                        imageObject.setNeedLoadUrl(1);
                        imageObject.setPreviewName(pan.getName());
                        imageObject.setObjectId(pan.getObjectId());
                        imageObject.setResId(pan.getResid());
                        topicImage.setImageObject(imageObject);
                        config.setShowOpt(1);
                        config.setJustShowOriginImg(1);
                        topicImage.setConfig(config);
                        items.add(topicImage);

                        // Both resid and objectId must match. If nothing matches, pos stays 0 and
                        // the viewer opens at the first image.
                        if (Objects.equals(yunPan.getResid(), pan.getResid()) && Objects.equals(yunPan.getObjectId(), pan.getObjectId())) {
                            pos = items.indexOf(topicImage);
                        }
                    }
                }
            }

            TopicImageViewerActivity.startWithItemsAnim(getContext(), items, pos, true);
        }

        // Image files open in the in-app image viewer. Other files are opened as resources; when
        // fromTag is set they carry an "ext" entry built by CourseJsonParams and a source-from
        // value of 2.
        private void handlePan(Resource resource, YunPan yunPan) {
            boolean isImageFile = DalneTiaFileHelper.isImageCloudFile(DalneTiaFileHelper.toDalneTiaFile(yunPan));
            if (isImageFile) {
                previewImages(yunPan);
            } else {
                if (StringUtils2.isNotEmpty(fromTag)) {
                    HashMap<String, String> analysisMap = new HashMap<>();
                    try {
                        analysisMap.put("ext", CourseJsonParams.buildSourceJson(fromTag));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resource.setAnalysisMap(analysisMap);
                    resource.setSourceFrom(2);
                }
                resourceOpener.openResourceWithLogin(getContext(), GroupResourceFragment.this, resource);
            }
        }

        private void openCloudFile(Resource resource, YunPan yunPan) {
            // Wraps the cloud file with its download restriction and an analysis object whose
            // book-from is 2, then opens it through the dalnetia service found by router lookup.
            DalneTiaFile1 dalneTiaFile = DalneTiaFileHelper.toDalneTiaFile(yunPan);
            dalneTiaFile.setName(yunPan.getName());

            CloudParams cloudParams = new CloudParams();
            cloudParams.setDalneTiaFile(dalneTiaFile);
            cloudParams.setForbidDownload(resource.getForbidDownload());

            YunPanAnalysis yunPanAnalysis = new YunPanAnalysis();
            yunPanAnalysis.setBookFrom(2);
            cloudParams.setAnalysisObject(yunPanAnalysis);

            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).openFile(getContext(), cloudParams);
        }

        // Returns the URL-encoded JSON {"_from_": fromTag}; for example, fromTag "abc" gives
        // %7B%22_from_%22%3A%22abc%22%7D. It returns "" when fromTag is empty or the encoding
        // throws.
        private String buildExtParam() {
            try {
                JSONObject jsonObject = new JSONObject();
                if (StringUtils2.isNotEmpty(fromTag)) {
                    jsonObject.put("_from_", fromTag);
                    return URLEncoder.encode(jsonObject.toString(), "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            if (group != null) {
                if (group.getGroupAuth().getAddData() == 1) {
                    openCopyDestination();
                }
            }
        }
    };
    /**
     * Receives items picked in ResourceSelectorFragment through the ResourceCache singleton, not
     * through onActivityResult.
     */
    private ResourceCache.ResultCallback2 selectListener = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> resources) {
            if (resources != null && !resources.isEmpty()) {
                // The items are copied before the passed list is cleared, so the upload keeps its
                // own list even after the caller's list is emptied.
                List<Resource> list = new ArrayList<>();
                list.addAll(resources);
                resources.clear();
                addResources(list);
            }
        }
    };
    /**
     * Given to ResourceMover by openCopyDestination. The mover calls back to place an added item
     * into the local tree and reads the folder now shown.
     */
    private ResourceMover.MoveListener moveListener = new ResourceMover.MoveListener() {

        @Override
        public void onResourceAdded(Resource destination, Resource resource) {
            GroupResourceFragment.this.insertResource(destination, resource);
        }

        @Override
        public Resource getCurrentFolder() {
            return folder;
        }
    };
    /**
     * Given to ResourceMover by moveResource. It exposes the synthetic root and the one-item
     * selection that is being moved.
     */
    private ResourceMover.MoveListener2 pasteListener = new ResourceMover.MoveListener2() {
        @Override
        public Resource getRootFolder() {
            return GroupResourceFragment.this.rootResource;
        }

        @Override
        public List<Resource> getSelectedResources() {
            return GroupResourceFragment.this.selectedResources;
        }

        @Override
        public void onResourceAdded(Resource destination, Resource resource) {
            GroupResourceFragment.this.insertResource(destination, resource);
        }
    };
    /**
     * Registered in onActivityCreated and removed in onDestroyView, and only when the activity is
     * a MessageBus. The "value" string is parsed into cloud files for the current account; null
     * entries are skipped, and an empty result uploads nothing.
     */
    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int msgId, Bundle msgData) {
            // 14720: cloud files selected
            if (msgId == 14720 && msgData != null) {
                String cloudFiles = msgData.getString("value");
                ArrayList<DalneTiaFile1> cloudFileList = DalneTiaFileHelper.parseFileList(cloudFiles, AccountManager.getInstance().getCurrentAccount());
                if (cloudFileList != null && !cloudFileList.isEmpty()) {
                    List<Resource> list1 = new ArrayList<>();
                    for (DalneTiaFile1 file : cloudFileList) {
                        if (file != null) {
                            list1.add(resourceManager.toResource(file, AccountManager.getInstance().getCurrentAccount()));
                        }
                    }
                    if (!list1.isEmpty()) {
                        addResources(list1);
                    }
                }
            }
        }
    };

    /**
     * Button positions must match the layout built by swipeMenuCreator: folders have move, rename,
     * delete at 0, 1, 2, and other items have move, delete at 0, 1. Reordering one of the two
     * requires the same change in the other.
     */
    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // The menu is closed before the action runs; rows that are not a Resource, such as the
            // footer, do nothing.
            Object object = adapter.getItem(position);
            menuBridge.closeMenu();
            if (object instanceof Resource) {
                Resource resource = (Resource) object;
                if (StringUtils3.isSameString("100000017", resource.getCataid())) {
                    if (menuBridge.getPosition() == 0) {
                        moveResource(resource);
                    } else if (menuBridge.getPosition() == 1) {
                        openFolderEditor(resource);
                    } else if (menuBridge.getPosition() == 2) {
                        confirmDelete(resource);
                    }
                } else {
                    if (menuBridge.getPosition() == 0) {
                        moveResource(resource);
                    } else if (menuBridge.getPosition() == 1) {
                        confirmDelete(resource);
                    }
                }
            }
        }
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Builds the right-side swipe buttons for each row. Rows that are not a Resource get
            // no buttons, and only folders get the rename button between move and delete.
            Object object = adapter.getItem(position);
            if (!(object instanceof Resource)) {
                return;
            }
            Resource resource = (Resource) object;
            SwipeMenuItem until = buildMenuItem(getString(R.string.move_resource), ContextCompat.getColor(context, R.color.public_swipe_menu_blue));
            rightMenu.addMenuItem(until);
            if (StringUtils3.isSameString("100000017", resource.getCataid())) {
                until = buildMenuItem(getString(R.string.common_rename), ContextCompat.getColor(context, R.color.color_commen_stick));
                rightMenu.addMenuItem(until);
            }
            until = buildMenuItem(getString(R.string.grouplist_Delete),
                    ContextCompat.getColor(context, R.color.public_swipe_menu_red));
            rightMenu.addMenuItem(until);
        }
    };
    //endregion

    public static GroupResourceFragment newInstance(Bundle bundle) {
        // onCreateView reads these argument keys: "group", "groupId", "bbsId", "folder",
        // "aboutResourceCount", "from" and "isShowTitle".
        GroupResourceFragment fragment = new GroupResourceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reused by buildMenuItem to measure button labels, which sets its text size before each
     * measurement.
     */
    private Paint paint = new Paint();

    /**
     * Asks for the favorite state of every shown item and applies each returned status to all
     * entries with the same key; a null or empty answer changes nothing. openFolder calls this
     * each time it shows cached children.
     */
    private void observeSubscribeStatus() {
        if (resources == null) {
            return;
        }
        SubscribeStatusLoader subscribeStatusLoader = new SubscribeStatusLoader();
        LiveData<List<SubscribeStatus>> subscribeStatusLiveData = subscribeStatusLoader
                .checkSubscribeList(resources);

        subscribeStatusLiveData.observe(this, new Observer<List<SubscribeStatus>>() {
            @Override
            public void onChanged(@Nullable List<SubscribeStatus> list) {
                if (list != null && !list.isEmpty()) {

                    for (int i = 0; i < list.size(); i++) {
                        SubscribeStatus subscribeStatus = list.get(i);
                        String resourceId = subscribeStatus.getResourceId();
                        boolean result = subscribeStatus.isStatus();
                        if (!TextUtils.isEmpty(resourceId)) {
                            for (Resource tempResource : resources) {
                                if (TextUtils.equals(resourceId, tempResource.getKey())) {
                                    tempResource.setFavoriteStatus(result);
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.setSpanCount(1);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    private void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        if (showTitle == 1) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setOnActionClickListener(toolbarListener);

        titleView = toolbar.getTitleView();
        // The folder's contents are cast to FolderInfo, so a folder argument with other contents
        // throws here.
        String cName = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isEmptyString(cName)) {
            cName = "";
        }
        // A cfid of -1, the value createRootResource gives the root, shows the cloud-storage label
        // in place of the folder name.
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.pcenter_groupsetting_cloudstorage_text));
        } else {
            titleView.setText(cName);
        }
        // Shrinks long titles: 8 or more characters gives 14sp, shorter gives 18sp, so "Course
        // Notes" (12 characters) shows at 14. initView calls updateTitle right after this, so the
        // first title is resized too.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14);
                } else {
                    titleView.setTextSize(18);
                }
            }
        });
        leftAction = toolbar.getLeftAction();
        leftAction2 = toolbar.getLeftAction2();
        leftAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_colose_gray_24dp, 0, 0, 0);
        rightAction = toolbar.getRightAction();
    }

    private void initView(View view) {
        // initToolbar must run first, because updateTitle uses titleView and leftAction2, which it
        // assigns.
        initToolbar(view);
        updateTitle();
        recyclerView = view.findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built over the shared resources list; see the field note.
        adapter = new ResourceAdapter(context, resources);
        footer = new ListFooter(getActivity());
        footer.contentView.setBackgroundColor(getResources().getColor(com.elnoren.ocr.R.color.white));
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        // Paging stays off from the start; updateLoadMoreFooter may turn the footer on only when
        // its status is 2.
        footer.setLoadEnable(false);
        adapter.setViewMode(3);
        adapter.addFooterView(footer);
        adapter.setListener(resourceActionListener);
        // This uses the group passed as an argument. The server copy loaded later does not install
        // or remove the swipe menu.
        if (canAddFolder(group)) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);

        }
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_tip);
        emptyMessage = emptyView.findViewById(R.id.tv_empty_message);
        // Built before the empty view is hidden; updateEmptyState shows it again when the list is
        // empty.
        setupAddResourceTip();
        emptyView.setVisibility(View.GONE);
        tipView = view.findViewById(com.gartetor.R.id.tvTip);
        tipView.setVisibility(View.GONE);
        loadingView = view.findViewById(com.gartetor.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = view.findViewById(R.id.tvLoading);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    private void updateLoadMoreFooter() {
        // Runs only when the footer status is 2. Rows without footers are compared with the
        // visible span: 12 rows with rows 0 to 7 visible gives 12 > 7, so loading is shown. 5 rows
        // all visible with the footer at index 5 gives 5 > 5, which is false, so loading is turned
        // off.
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - adapter.getFooterViews().size() > lastItemPosition - firstItemPosition) {
                //显示按钮
                footer.setLoadEnable(true);
                footer.showLoading();
            } else {
                footer.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Colors and makes clickable the tag substring inside the add-resource tip, which opens the
     * add menu. If the tag text is missing from the tip, the plain tip is shown.
     */
    private void setupAddResourceTip() {
        String tip = getString(R.string.topiclist_add_resource);
        String target = getString(R.string.topiclist_add_resource_tag);
        int pos = tip.indexOf(target);
        if (pos < 0) {
            emptyMessage.setText(tip);
            return;
        }
        SpannableString spannableString = new SpannableString(tip);
        // The same color literal is set again in updateDrawState, so ClickableSpan's default link
        // color and underline do not replace it.
        spannableString.setSpan(new ForegroundColorSpan(0xff0099ff), pos, pos + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAddMenu();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        }, pos, pos + target.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for taps to reach the ClickableSpan; clearHighlight then
        // removes the press highlight behind the span.
        emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
        emptyMessage.setText(spannableString);
        clearHighlight(emptyMessage);
    }

    /**
     * Both views are hidden first. For an empty list, the empty view with its add link is shown
     * when the user may add folders and source is not 1; otherwise the plain tip is shown. A null
     * list shows neither.
     */
    private void updateEmptyState() {
        emptyView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        if (resources != null && resources.isEmpty()) {
            if (group.getGroupAuth().getAddDataFolder() == 1 && source != 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
        }
        footer.setLoadEnable(false);
        // The footer check is delayed by 200 ms so the recycler has laid out the new rows before
        // visible positions are read.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLoadMoreFooter();
            }
        }, 200);
    }

    /**
     * Uses the same title rule as initToolbar, with the cfid -1 check, so the title follows the
     * folder after navigation.
     */
    private void updateTitle() {
        String groupName = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isEmptyString(groupName)) {
            groupName = "";
        }
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.pcenter_groupsetting_cloudstorage_text));
        } else {
            titleView.setText(groupName);
        }
        if (folder.getParent() == null) {
            leftAction2.setVisibility(View.GONE);
        } else {
            leftAction2.setVisibility(View.GONE);
        }
    }

    private void updateAddButton() {
        // Has three states. With add-data permission and source not 1, the button opens the group
        // menu. With source 1 and a non-empty list, it becomes a share button. Otherwise it is
        // hidden.
        if (group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getAddData() == 1 && source != 1) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroupMenu(v);
                }
            });
        } else if (source == 1 && resources != null && !resources.isEmpty()) {
            //分享
            rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClicked();
                }
            });
        } else {
            rightAction.setVisibility(View.GONE);
        }
    }


    private void loadGroupInfo() {
        Bundle args = new Bundle();
        // The URL is built from groupId, bbsId, the current puid and 256.
        String apiUrl = ApiUrls.buildGroupInfoUrl(groupId, bbsId, AccountManager.getInstance().getCurrentAccount().getPuid(),
                256);
        args.putString("apiUrl", apiUrl);
        // Destroying first makes initLoader create a new loader instead of returning the last
        // group-info result.
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_GROUP_INFO);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().initLoader(LOADER_GROUP_INFO, args, new ResourceLoaderCallbacks());
    }

    private void loadFolderContents(Resource folder) {
        // While a search callback is set, the method returns without starting a load or showing
        // the spinner.
        if (callback != null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_FOLDER_CONTENT);
        Bundle args = new Bundle();
        // Uses the folder's cfid. The callbacks keep the folder, so the children attach to it even
        // if this.folder has changed before the result arrives.
        String apiUrl = ApiUrls.getGroupResourceUrl(1, group.getId(), ResourceHelper.getFolderInfo(folder).getCfid());
        args.putString("apiUrl", apiUrl);
        getActivity().getSupportLoaderManager().initLoader(LOADER_FOLDER_CONTENT, args, new ResourceLoaderCallbacks(folder));
    }

    private void handleGroupInfo(Result result) {
        // On success the server's group replaces the local one, and a default GroupAuth is set
        // when it is missing so later permission reads do not meet null. Then the add button is
        // refreshed and the current folder is opened.
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            if (group.getGroupAuth() == null) {
                GroupAuth groupAuth = new GroupAuth();
                group.setGroupAuth(groupAuth);
            }
            updateAddButton();
            openFolder(folder);
        } else {
            // On failure the reload view retries the whole group-info load.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadGroupInfo();
                }
            });
            ToastUtils2.show(context, result.getMessage());
        }
    }

    /**
     * Serves both folder loads and search results; in both cases the list is stored as the target
     * folder's children.
     */
    private void handleFolderContents(Resource folder, Result result) {
        if (result.getStatus() == 1) {
            // fromTag is overwritten by every successful load, including an empty value, and that
            // value drives analysis on later opens.
            fromTag = result.get_from();
            List<Resource> data;
            // The server's list replaces any shown items. The shown list is emptied so that
            // openFolder refills it from the new children.
            data = (List<Resource>) result.getData();
            if (this.resources != null && this.resources.size() > 0) {
                this.resources.clear();
            }

            // Each child's parent link is set so that onBackPressed and findRootFolder can walk up
            // from it.
            for (Resource r : data) {
                r.setParent(folder);
            }
            if (folder != null) {
                folder.setSubResource(data);
                openFolder(folder);
            }
        } else {
            // Only a toast is shown on failure; onLoadFinished has already hidden the spinner, and
            // the old list stays on screen.
            ToastUtils2.show(context, result.getMessage());
        }
    }

    private void handleBack() {
        // Example: a screen opened with aboutResourceCount 1, where something was added, deleted
        // or moved, opens ResourceCountLoading. Otherwise, or when the group is null, the activity
        // simply finishes.
        if (resourceCount == 1 && dataChanged && group != null) {
            openResourceLoading();
        } else {
            getActivity().finish();
        }
    }

    private void handleDeleteResult(Result result, Resource resource) {
        // Puts back the generic loading text that deleteResource replaced with the delete hint.
        loadingText.setText(ResourceUtils.getString(context, com.elnoren.mobile.R.string.loading_data_please_wait));
        if (result.getStatus() == 1) {
            dataChanged = true;
            ToastUtils2.show(context, ResourceUtils.getString(context, com.elnoren.mobile.R.string.resource_delete_success));
            // Only the first entry with the same id is removed from the shown list, and after that
            // from the folder's cached children, which openFolder copied into a separate list.
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource r = iterator.next();
                if (StringUtils3.isSameString(r.getId(), resource.getId())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
            for (int i = 0; i < folder.getSubResource().size(); i++) {
                Resource r = folder.getSubResource().get(i);
                if (StringUtils3.isSameString(r.getId(), resource.getId())) {
                    folder.getSubResource().remove(i);
                    break;
                }
            }
        } else {
            ToastUtils2.show(context, result.getMessage());
        }
    }

    private void clearHighlight(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * A folder whose children are unknown is fetched, and this.folder does not change until
     * handleFolderContents caches the children and calls back here. A folder with cached children
     * becomes current at once.
     */
    private void openFolder(Resource folder) {
        if (folder.getSubResource() == null) {
            loadFolderContents(folder);
        } else {
            this.folder = folder;
            updateTitle();
            // The shown list is refilled only when it is empty; a non-empty list is left as it is
            // and only redrawn. Callers that need the new children clear it first, as
            // handleFolderContents and REQ_EDIT_TOPIC do.
            if (resources != null && resources.size() == 0) {
                resources.clear();
                resources.addAll(folder.getSubResource());
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
            observeSubscribeStatus();
        }
        // Runs on both paths, so the add or share button follows the permissions and the list
        // state.
        updateAddButton();
    }


    private void moveResource(Resource r) {
        // The selection is reset to this one item, and REQ_MOVE_RESOURCE reads it at index 0 when
        // the picker returns.
        selectedResources.clear();
        selectedResources.add(r);
        ResourceMover picker = ResourceMover.getInstance();
        picker.setMoveListener2(pasteListener);
        startActivityForResult(picker.createMoveIntent(context, group), REQ_MOVE_RESOURCE);
    }

    private void openFolderEditor(Resource r) {
        // The edited folder comes back as "resourceFolder" under REQ_EDIT_FOLDER.
        Intent intent = new Intent(context, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        intent.putExtra("group", group);
        intent.putExtra("folder", r);
        startActivityForResult(intent, REQ_EDIT_FOLDER);
    }

    private void confirmDelete(Resource resource) {
        String message = getString(R.string.common_delete_remind);
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(message);
        // The dialog cannot be dismissed from outside, so only the delete or cancel button closes
        // it.
        dialog.setCancelable(false);
        dialog.setOkButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResource(resource);
            }
        });
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteResource(Resource resource) {

        Bundle args = new Bundle();
        String deleteUrl;
        // Folders are deleted through deleteRecsUrl2 with a trailing 1, and other items through
        // deleteRecsUrl with 0.
        if (StringUtils3.isSameString("100000017", resource.getCataid())) {
            deleteUrl = ApiUrls.deleteRecsUrl2(1, group.getId(), resource.getId(), 1);
        } else {
            deleteUrl = ApiUrls.deleteRecsUrl(1, group.getId(), resource.getId(), 0);
        }
        args.putString("apiUrl", deleteUrl);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_DELETE_RESOURCE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(ResourceUtils.getString(context, com.elnoren.mobile.R.string.resource_datamanager_delete_hint));
        // The callbacks keep the item, so handleDeleteResult knows which entry to remove.
        getActivity().getSupportLoaderManager().initLoader(LOADER_DELETE_RESOURCE, args, new ResourceLoaderCallbacks(resource));
    }

    private boolean isGroupChecked(Group group) {
        // An isCheck value of 1 makes onShareClicked show a warning before sharing.
        return group != null && group.getIsCheck() == 1;
    }

    public void openCopyDestination() {
        // Opens the edit picker with moveListener, so any items it adds are put into the local
        // tree; the result returns as REQ_EDIT_TOPIC.
        ResourceMover picker = ResourceMover.getInstance();
        picker.setMoveListener(moveListener);
        startActivityForResult(picker.createEditIntent(context, group), REQ_EDIT_TOPIC);
    }

    private boolean canAddFolder(Group group) {
        // Null-safe permission check; it needs the folder-add flag to be 1.
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    private void insertResource(Resource destination, Resource resource) {
        // The root is the top of the current folder's parent chain. If the destination is that
        // root, the item is appended to the root's children, which must already exist.
        Resource root = findRootFolder();
        if (StringUtils3.isSameString(root.getId(), destination.getId())) {
            resource.setParent(root);
            root.getSubResource().add(resource);
            openFolder(folder);
        } else {
            // Otherwise a breadth-first search runs over folder entries. Example: for root → A → B
            // with destination B, A is queued, then A's child B matches, gets a child list if it
            // has none, receives the item, and the view refreshes. Folders whose children are not
            // loaded are skipped.
            Queue<Resource> queue = new ArrayDeque<>();
            queue.add(root);
            while (queue.size() != 0) {
                Resource currentFolder = queue.poll();
                List<Resource> subResource = currentFolder.getSubResource();
                if (subResource == null) {
                    continue;
                }
                for (Resource r : subResource) {
                    if (StringUtils3.isSameString(r.getCataid(), "100000017")) {
                        if (StringUtils3.isSameString(r.getId(), destination.getId())) {
                            resource.setParent(r);
                            if (r.getSubResource() == null) {
                                r.setSubResource(new ArrayList<Resource>());
                            }
                            r.getSubResource().add(resource);
                            openFolder(folder);
                            break;
                        }
                        queue.add(r);
                    }
                }
            }
        }
    }

    private Resource findRootFolder() {
        // Walks parent links up to the first node without a parent; folder must not be null.
        Resource p = folder;
        do {
            if (p.getParent() == null) {
                break;
            }
            p = p.getParent();
        } while (true);
        return p;
    }

    //region paster methods
    private void shareToGroup() {
        // Packs the current folder and group as source type 48 and hands them to
        // AttachmentConverter for sharing.
        SourceData data = new SourceData();
        data.setSourceType(48);
        data.setResource(folder);
        data.setGroup(group);
        AttachmentConverter.convert(GroupResourceFragment.this, data);
    }

    private void addResources(List<Resource> resources) {
        // An empty list does nothing.
        if (resources != null && resources.isEmpty()) {
            return;
        }
        try {
            HashMap<String, String> fieldsMap = new HashMap<>();
            // The form posts ownertype 1, the group id, creatorId when a puid exists, the current
            // folder's cfid, atTop 0, and the items as a JSON array under "data".
            fieldsMap.put("ownertype", String.valueOf(1));
            fieldsMap.put("ownerId", group.getId());
            if (!StringUtils3.isEmptyString(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                fieldsMap.put("creatorId", AccountManager.getInstance().getCurrentAccount().getPuid());
            }
            fieldsMap.put("cfid", String.valueOf(((FolderInfo) folder.getContents()).getCfid()));
            fieldsMap.put("atTop", String.valueOf(0));
            Gson gson = GsonProvider.getGson();
            fieldsMap.put("data", gson.toJson(resources));
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.insertRecsUrl());
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_ADD_RESOURCES);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            // The form map travels in the callbacks; onCreateLoader puts it into the loader bundle
            // as "fieldsMap".
            getActivity().getSupportLoaderManager().initLoader(LOADER_ADD_RESOURCES, args, new ResourceLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the folder's cached children are dropped, so openFolder refetches them and the
     * added items appear as the server now lists them.
     */
    private void handleSaveResult(Result result) {
        if (result.getStatus() == 1) {
            dataChanged = true;
            ToastUtils2.show(context, result.getMessage());
            folder.setSubResource(null);
            openFolder(folder);
        } else {
            ToastUtils2.show(context, result.getMessage());
        }
    }
    //endregion

    private SwipeMenuItem buildMenuItem(String title, int color) {
        // Button width is the label's width at 16sp plus 12dp of padding on each side. Example: a
        // 60px label at density 2 gives 60 + 48 = 108px.
        paint.setTextSize(DensityUtils.spToPx(context, 16));
        int width = (int) paint.measureText(title) + DensityUtils.dpToPx(context, 12 * 2);

        return new SwipeMenuItem(context)
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
    }

    private Resource createRootResource() {
        Resource root = new Resource();
        // cfid -1 is set both on the resource and in its FolderInfo, and the title code checks the
        // FolderInfo value. The content is stored as a JSON string.
        root.setCfid(-1);
        root.setCataid("100000017");
        FolderInfo content = new FolderInfo();
        content.setFolderName(getString(R.string.comment_root_folder));
        content.setCfid(-1);
        Gson gson = GsonProvider.getGson();
        root.setContent(gson.toJson(content));
        return root;
    }

    private void showGroupMenu(View view) {
        final List<String> optionList = new ArrayList<>();
        // The menu entries depend on permissions: new folder needs the folder-add flag, while edit
        // and add resource need add-data. With neither flag, no menu is shown.
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            optionList.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            optionList.add(getString(R.string.menu_group_list_edit));
            optionList.add(getString(R.string.menu_group_add_resource));
        }
        if (optionList.isEmpty()) {
            return;
        }

        final PopupListMenu popupMenu = new PopupListMenu();
        popupMenu.setItems(context, optionList);
        popupMenu.showAt(rightAction, Gravity.BOTTOM | Gravity.END, DensityUtils.dpToPx(context, 8), DensityUtils
                .dpToPx(context, 1));
        popupMenu.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String product) {
                popupMenu.dismiss();
                // A tapped entry is matched by comparing its label with the string resources, so
                // the three labels must stay distinct.
                if (StringUtils3.isSameString(product, getString(com.elnoren.mobile.R.string.menu_group_list_new_folder))) {
                    openFolderCreator();
                } else if (StringUtils3.isSameString(product, getString(com.elnoren.mobile.R.string.menu_group_add_resource))) {
                    showAddMenu();
                } else if (StringUtils3.isSameString(product, getString(com.elnoren.mobile.R.string.menu_group_list_edit))) {
                    openCopyDestination();
                }
            }
        });
    }

    private void showResourcePopup(View anchor) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.resource_collection_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvNote = contentView.findViewById(R.id.tvNote);
        TextView tvBookRoom = contentView.findViewById(R.id.tvBookRoom);
        TextView tvPcCloud = contentView.findViewById(R.id.tvPcCloud);
        // Only the book-room row remains visible, because the note and cloud rows are hidden even
        // though their handlers are set.
        tvPcCloud.setVisibility(View.GONE);
        tvNote.setVisibility(View.GONE);
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoteSelector();
                popupWindow.dismiss();
            }
        });
        tvBookRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResourceSelector();
                popupWindow.dismiss();
            }
        });
        tvPcCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCloudFiles();
                popupWindow.dismiss();
            }
        });
        // Focus and a background drawable are set together with outside-touchable so that touches
        // outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Registered with PopupManager.
        PopupManager.getInstance().register(popupWindow);
    }


    private void openResourceLoading() {
        // Passes the group to ResourceCountLoading; the result is handled under
        // REQ_RESOURCE_LOADING, which finishes the screen.
        Intent intent = new Intent(context, ResourceCountLoading.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_RESOURCE_LOADING);
    }

    @Override
    public boolean onBackPressed() {
        // At the top folder, leaving follows handleBack. Otherwise, pending add and folder loads
        // are cancelled and the spinner is hidden, so a late result cannot land on the folder
        // being left, and the parent is opened. It always returns true, so the host never handles
        // back itself.
        Resource parent = folder.getParent();
        if (parent == null) {
            handleBack();
        } else {
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_ADD_RESOURCES);
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_FOLDER_CONTENT);
            loadingView.setVisibility(View.GONE);
            openFolder(parent);
        }
        return true;
    }

    @Override
    public void showSearchHistory() {
    }

    public void searchResources(String keyword) {
        // An empty keyword is ignored. The keyword is also given to the adapter.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searchKeyword = keyword;
        if (adapter != null) {
            adapter.setKeyword(searchKeyword);
        }
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_SEARCH);
        Bundle args = new Bundle();
        String apiUrl = ApiUrls.searchRecsUrl(group.getId(), keyword);
        args.putString("apiUrl", apiUrl);
        // Search results go through handleFolderContents with the current folder, so they replace
        // that folder's cached children.
        getActivity().getSupportLoaderManager().initLoader(LOADER_SEARCH, args, new ResourceLoaderCallbacks(folder));
    }

    @Override
    public void filterSuggestions(String query) {
        // Every query change starts a new server search, and each one cancels the previous one
        // through destroyLoader.
        searchResources(query);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        // A non-null callback disables loadFolderContents; see the field note.
        this.callback = callback;
    }

    public void openFolderCreator() {
        Intent intent = new Intent(context, ResourceFolderCreatorActivity.class);
        // Opens the folder editor in create mode inside the current folder; the new folder returns
        // as "resourceFolder" under REQ_CREATE_FOLDER.
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQ_CREATE_FOLDER);
    }

    public void openFilePicker() {
        // Launches the file picker with default options; its result starts the REQ_PICK_FILE
        // chain.
        startActivityForResult(FilesIntents.createIntent(context, new SelectOptions()), REQ_PICK_FILE);
    }

    public void scrollToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        // If the first row is already visible, nothing happens.
        if (firstItemPosition == 0) {
            return;
        }
        if (lastItemPosition > 10) { // 滚动距离过大，先快速回顶一段距离
            recyclerView.scrollToPosition(10);
        }
        recyclerView.smoothScrollToPosition(0);
    }


    public void showAddMenu() {
        // The popup is anchored to the title view. Its five entries lead to the resource selector,
        // cloud picker, note selector, help page and file picker.
        ResourceMenuPopup recommendMenu = new ResourceMenuPopup(context, titleView);
        recommendMenu.setOnMenuItemListener(new ResourceMenuPopup.OnMenuItemListener() {
            @Override
            public void onResourceClick() {
                openResourceSelector();
            }

            @Override
            public void onDalneTiaClick() {
                pickCloudFiles();
            }

            @Override
            public void onNoteClick() {
                openNoteSelector();
            }

            @Override
            public void onHelpClick() {
                openHelpPage();
            }

            @Override
            public void onFileClick() {
                openFilePicker();
            }
        });
        recommendMenu.show();
    }

    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        // Shows the upload-key help page in a web viewer, with client tools and toolbar type both
        // set to 0.
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openResourceSelector() {
        ArrayList<String> types = new ArrayList<>();
        // Allowed category codes for the selector, the same set that pickCloudFiles uses; the
        // counts passed are Integer.MAX_VALUE and 20.
        types.add("100000001");
        types.add("100000006");
        types.add("100000017");
        types.add("100000019");
        types.add("100000018");
        types.add("100000020");
        types.add("100000021");
        types.add("100000015");
        types.add("100000005");
        Intent intent = ResourceSelectorFragment.newIntent(context, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), types, Integer.MAX_VALUE, 20);
        // The callback is set on the cache singleton before launch, and the picks arrive through
        // selectListener. onDestroy clears the callback.
        ResourceCache.getInstance().setCallback(selectListener);
        startActivity(intent);
    }

    private void openNoteSelector() {
        Bundle bundle = new Bundle();
        // Opens the note list in choice mode; its result comes back under REQ_SELECT_NOTE.
        bundle.putBoolean("choiceModel", true);
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
        ActivityLauncher.launchForResult(this, NoteListFragment.class, bundle, 0xef20);
    }

    private void onShareClicked() {
        // Groups whose isCheck is 1 ask for confirmation first; others share at once.
        if (isGroupChecked(group)) {
            showShareWarning();
        } else {
            shareToGroup();
        }
    }

    private void showShareWarning() {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        dialog.setOkButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareToGroup();
            }
        }).setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    private void pickCloudFiles() {
        ArrayList<String> esps = new ArrayList<>();
        esps.add("100000001");
        esps.add("100000006");
        esps.add("100000017");
        esps.add("100000019");
        esps.add("100000018");
        esps.add("100000020");
        esps.add("100000021");
        esps.add("100000015");
        esps.add("100000005");

        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        // Allows up to 20 items, including folders and resources, with subscribed items limited to
        // the listed category codes.
        cloudSelectRules.setMaxCount(20);
        cloudSelectRules.setTitleClickAble(0);
        cloudSelectRules.setSupportExp(new ArrayList<String>());
        cloudSelectRules.setFolderEnable(1);
        cloudSelectRules.setChooseResource(1);
        cloudSelectRules.setSubscribeSupportExp(esps);

        IDalneTiaService iDalneTiaService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
        // The selection comes back as LiveData observed with this fragment as owner. Cloud files
        // are converted for the current account, Resource items are used as they are, and anything
        // else is dropped.
        LiveData<List<Object>> liveData = iDalneTiaService.selectFiles(this, cloudSelectRules);
        liveData.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Resource> resources = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            resources.add(resourceManager.toResource((DalneTiaFile1) object, AccountManager.getInstance().getCurrentAccount()));
                        } else if (object instanceof Resource) {
                            resources.add((Resource) object);
                        }
                    }
                    if (!resources.isEmpty()) {
                        // The picks are put at the top of the shown list in their order so they
                        // appear before the upload finishes. The refetch after a successful save
                        // then replaces the list.
                        for (int i = 0; i < resources.size(); i++) {
                            GroupResourceFragment.this.resources.add(i, resources.get(i));
                        }
                        addResources(resources);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Runs on the loader's background thread before onLoadFinished and parses the raw result into
     * the Result for each loader id.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_ADD_RESOURCES:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_GROUP_INFO:
                DataParser.parseObject(context, result, Group.class);
                break;
            case LOADER_FOLDER_CONTENT:
            case LOADER_SEARCH:
                DataParser.parseList3(context, result, Resource.class);
                // Only for users without folder-add permission, category 100000001 items whose
                // AppInfo level is above 900 are removed. Example: level 950 is dropped and 900 is
                // kept. Each such item's parsed contents are then cleared, whether it was kept or
                // not.
                if (!canAddFolder(group) && result.getStatus() == 1) {
                    List<Resource> recs = (List<Resource>) result.getData();
                    for (Iterator<Resource> iterator = recs.iterator(); iterator.hasNext(); ) {
                        Resource resource = iterator.next();
                        if (StringUtils3.isSameString(resource.getCataid(), "100000001")) {
                            AppInfo info = (AppInfo) resource.getContents();
                            if (900 < info.getLevel()) {
                                iterator.remove();
                            }
                            resource.setContents(null);
                        }
                    }
                }
                break;
            case LOADER_DELETE_RESOURCE:
                DataParser.parseResultStatus(context, result);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the super call in each lifecycle method.
        NBSTraceEngine.startTracingInFragment(GroupResourceFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupResourceFragment.class.getName());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(GroupResourceFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupResourceFragmentNew", container);
        View view = inflater.inflate(R.layout.activity_collected_resource_new,
                container, false);

        GroupLogger.logGroupTopicMaterial(0);

        Bundle args = getArguments();
        // The synthetic root is built whether or not arguments exist.
        rootResource = createRootResource();
        if (args != null) {
            group = args.getParcelable("group");
            groupId = args.getString("groupId");
            bbsId = args.getString("bbsId");
            folder = args.getParcelable("folder");
            resourceCount = args.getInt("aboutResourceCount");
            source = args.getInt("from");
            showTitle = args.getInt("isShowTitle", 0);
        }
        // groupId and bbsId fall back to the group object's own values when their arguments are
        // empty.
        if (group != null) {
            if (StringUtils3.isEmptyString(groupId)) {
                groupId = group.getId();
            }
            if (StringUtils3.isEmptyString(bbsId)) {
                bbsId = group.getBbsid();
            }
        }
        resourceManager = ResourceConverter.getInstance();
        // initView reads folder, so the "folder" argument must be present. loadGroupInfo then
        // starts the load chain.
        initView(view);

        loadGroupInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupResourceFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the receiver that onActivityCreated added to a MessageBus activity.
        if (getActivity() instanceof MessageBus) {
            if (messageReceiver != null) {
                ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The mover and cache are singletons, so their callbacks are cleared here to stop them
        // holding this fragment after it is destroyed.
        ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);
        selectListener = null;
        ResourceMover.getInstance().setMoveListener((ResourceMover.MoveListener) null);
        moveListener = null;
        ResourceMover.getInstance().setMoveListener2((ResourceMover.MoveListener2) null);
        pasteListener = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_RESOURCE_LOADING) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        } else if (requestCode == REQ_SELECT_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Resource> resources = new ArrayList<>();
                // Picked notes are passed through a DataHolder id rather than in the intent. A
                // missing id, holder or payload leaves the source list empty.
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Object> source = new ArrayList<>();
                if (!StringUtils3.isNullOrEmpty(dataHolderId)) {
                    DataHolder linkHolder = DataHolder.get(dataHolderId, SelectNoteData.class);
                    if (linkHolder != null) {
                        SelectNoteData holderData = (SelectNoteData) linkHolder.getData();
                        if (holderData != null) {
                            source.addAll(holderData);
                        }
                    }
                }
                if (!source.isEmpty()) {
                    for (Object map : source) {
                        // Only Note or NoteInfo entries pass; each is turned into a NoteInfo
                        // credited to the current account before being converted and uploaded.
                        if (!(map instanceof Note) && !(map instanceof NoteInfo)) {
                            continue;
                        }
                        NoteInfo info = NoteInfo.convertFromNote((Note) map);
                        info.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
                        info.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                        info.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
                        info.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
                        Resource resource = resourceManager.toResource(info, context);
                        resources.add(resource);
                    }
                }
                if (!resources.isEmpty()) {
                    addResources(resources);
                }
            }
        } else if (requestCode == REQ_SELECT_MATERIAL) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle cacheData = data.getBundleExtra("data");
                if (cacheData != null) {
                    ArrayList<DalneTiaFile1> cloudFileList = cacheData.getParcelableArrayList("selectedCloudList");
                    if (cloudFileList != null && !cloudFileList.isEmpty()) {
                        List<Resource> list = new ArrayList<>();
                        for (DalneTiaFile1 file : cloudFileList) {
                            if (file != null) {
                                list.add(resourceManager.toResource(file, AccountManager.getInstance().getCurrentAccount()));
                            }
                        }
                        if (!list.isEmpty()) {
                            addResources(list);
                        }
                    }
                }
            }
        } else if (requestCode == REQ_PICK_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the URI list from the picker's result is used; with no URIs nothing
                // happens.
                com.elnoren.files.Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uris = null;
                if (result != null) {
                    uris = result.getFileUriList();
                }
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                // The URIs go to the share helper's intent, whose file list returns under
                // REQ_PICK_LOCAL_FILE.
                startActivityForResult(ServiceHub.getShareHelper().createShareIntent(getContext(), uris), REQ_PICK_LOCAL_FILE);
            }
        } else if (requestCode == REQ_PICK_LOCAL_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> cloudFileList = data.getParcelableArrayListExtra("data");
                if (cloudFileList != null && !cloudFileList.isEmpty()) {
                    List<Resource> list = new ArrayList<>();
                    for (DalneTiaFile1 file : cloudFileList) {
                        if (file != null) {
                            list.add(resourceManager.toResource(file, AccountManager.getInstance().getCurrentAccount()));
                        }
                    }
                    if (!list.isEmpty()) {
                        addResources(list);
                    }
                }
            }
        } else if (requestCode == REQ_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Resource resource = data.getParcelableExtra("resourceFolder");
                if (resource == null) {
                    return;
                }
                // A new folder is ignored while the current folder's children are unknown;
                // otherwise it goes into both the cache and the shown list without a refetch.
                if (folder.getSubResource() == null) {
                    return;
                }
                dataChanged = true;
                resource.setParent(folder);
                folder.getSubResource().add(resource);
                resources.add(resource);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        } else if (requestCode == REQ_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Resource resource = data.getParcelableExtra("resourceFolder");
                if (resource == null) {
                    return;
                }
                dataChanged = true;
                // The matching entry, same category and same id, is replaced in place and keeps
                // the old parent and cached children, so its subtree stays reachable. The folder's
                // cached children get the same swap.
                for (int i = 0; i < resources.size(); i++) {
                    Resource r = resources.get(i);
                    if (StringUtils3.isSameString(r.getCataid(), resource.getCataid()) &&
                            StringUtils3.isSameString(r.getId(), resource.getId())) {
                        Resource old = resources.remove(i);
                        resource.setParent(old.getParent());
                        resource.setSubResource(old.getSubResource());
                        resources.add(i, resource);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                for (int i = 0; i < folder.getSubResource().size(); i++) {
                    Resource r = folder.getSubResource().get(i);
                    if (StringUtils3.isSameString(r.getCataid(), resource.getCataid()) &&
                            StringUtils3.isSameString(r.getId(), resource.getId())) {
                        folder.getSubResource().remove(i);
                        folder.getSubResource().add(i, resource);
                        break;
                    }
                }
            }
        } else if (requestCode == REQ_EDIT_TOPIC) {
            if (resultCode == Activity.RESULT_OK) {
                dataChanged = true;
                if (data != null) {
                    // An isShow of 1 clears the list, so openFolder refills it from the cache; a
                    // topicIndex of 0 or more is stored on the group.
                    int index = data.getIntExtra("topicIndex", -1);
                    int isShow = data.getIntExtra("isShow", -1);
                    if (isShow == 1) {
                        resources.clear();
                    }
                    if (index >= 0) {
                        group.setTopicIndex(index);
                    }
                }
                openFolder(folder);
            }
        } else if (requestCode == REQ_MOVE_RESOURCE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                dataChanged = true;
                String destinationId = data.getStringExtra("folderId");
                data.getLongExtra("folderCfid", -1);
                // The moved item is the single entry saved by moveResource and is removed from the
                // current folder's cache.
                Resource moved = selectedResources.get(0);
                for (Iterator<Resource> iterator = folder.getSubResource().iterator(); iterator.hasNext(); ) {
                    Resource sub = iterator.next();
                    if (StringUtils3.isSameString(sub.getCataid(), moved.getCataid()) &&
                            StringUtils3.isSameString(sub.getId(), moved.getId())) {
                        iterator.remove();
                        break;
                    }
                }
                // Breadth-first search from the root over folder entries for the destination id. A
                // match with loaded children has them dropped, so it refetches when opened, and
                // only then is the selection cleared.
                Queue<Resource> queue = new ArrayDeque<>();
                queue.add(findRootFolder());
                while (queue.size() != 0) {
                    Resource currentFolder = queue.poll();
                    if (!StringUtils3.isSameString(currentFolder.getId(), destinationId)) {
                        List<Resource> subResource = currentFolder.getSubResource();
                        if (subResource == null || subResource.isEmpty()) {
                            continue;
                        }
                        for (Resource r : subResource) {
                            if (StringUtils3.isSameString(r.getCataid(), "100000017")) {
                                queue.add(r);
                            }
                        }
                    } else {
                        if (currentFolder.getSubResource() != null) {
                            currentFolder.setSubResource(null);
                            selectedResources.clear();
                        }
                        break;
                    }
                }
                queue.clear();
                // The synthetic root's children are dropped, and openFolder redraws the current
                // folder without the moved item.
                rootResource.setSubResource(null);
                openFolder(folder);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that callbacks, which may run outside the lifecycle, can use the context.
        this.context = context;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupResourceFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupResourceFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupResourceFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupResourceFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupResourceFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupResourceFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupResourceFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Folders open in place in this fragment; any other item is opened with a login check.
        Resource r = (Resource) parent.getItemAtPosition(position);
        if (StringUtils3.isSameString("100000017", r.getCataid())) {
            openFolder(r);
        } else {
            resourceOpener.openResourceWithLogin(context, this, r);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * One instance per load. It carries the target folder for content and search loads, the item
     * for deletes, or the form map for adds; the no-argument form serves group info.
     */
    public class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public Resource targetResource;
        public HashMap<String, String> formParams;

        public ResourceLoaderCallbacks(Resource resource) {
            targetResource = resource;
        }

        public ResourceLoaderCallbacks(HashMap<String, String> params) {
            formParams = params;
        }

        public ResourceLoaderCallbacks() {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // An id not listed here returns a null loader.
            DataLoader loader = null;
            switch (id) {
                case LOADER_GROUP_INFO:
                case LOADER_DELETE_RESOURCE:
                case LOADER_FOLDER_CONTENT:
                case LOADER_SEARCH:
                    loader = new DataLoader(context, bundle);
                    loader.setOnCompleteListener(GroupResourceFragment.this);
                    break;
                case LOADER_ADD_RESOURCES:
                    // The add form map is stored in the bundle before the loader is built, so the
                    // POST fields reach it.
                    bundle.putSerializable("fieldsMap", formParams);
                    loader = new DataLoader(context, bundle);
                    loader.setOnCompleteListener(GroupResourceFragment.this);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as it finishes, so a later initLoader with the same
            // id starts a new request instead of handing back this result.
            getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
            // The spinner is hidden for every outcome before the result is passed to its handler.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_GROUP_INFO:
                    handleGroupInfo(result);
                    break;
                case LOADER_FOLDER_CONTENT:
                case LOADER_SEARCH:
                    handleFolderContents(targetResource, result);
                    break;
                case LOADER_ADD_RESOURCES:
                    handleSaveResult(result);
                    break;
                case LOADER_DELETE_RESOURCE:
                    handleDeleteResult(result, targetResource);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }


}
