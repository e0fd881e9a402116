/*
 * Runs a list screen for browsing and picking resources, either from the signed-in account's local
 * favorites or from an online folder fetched by URL. The static newIntent builders pack the open
 * mode, allowed cataids, extension names, limits and a root folder Resource into an "args" bundle,
 * and onCreateView unpacks it. openFolder fills displayedResources from a folder's cached children
 * or starts a loader, and goBack walks the parent links. Picks are kept in selectedResources, the
 * shared ResourceCache and, when a selector id is given, a DataSelector; the adapter's
 * SelectionHandler keeps them in step and refreshToolbar shows the count. Keyword search filters a
 * flattened favorites list on a worker thread and posts results through uiHandler, searching again
 * if the keyword changed meanwhile.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.downloadspecial.ui.SelectSubChapterActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.BaseFragment;
import app.api.ApiUrls;
import app.cloud.audio.CloudFolderChooser;
import app.startup.api.AttachmentConverter;
import app.launch.ResourceCache;
import app.launch.ResourceCache2;
import app.launch.ResourceCollector;
import app.launch.ResourceFolderPicker;
import app.launch.ResourceHelper;
import app.launch.ResourceOpener;
import app.launch.ResourceParser;
import course.resource.store.ResourceDao;
import app.study.mobile.resource.loader.FolderResourceLoader;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.core.menu.OptionMenu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择资源界面
 */
@NBSInstrumented
public class ResourceSelectorFragment extends BaseFragment implements ResourceSelectorAdapter.ResourceActionListener,
        DataLoader.OnCompleteListener {

    /**
     * Bundle key for the OPEN_MODE ordinal. onCreateView falls back to LOCAL_PREVIEW when it is
     * absent.
     */
    public final static String EXTRA_OPEN_MODE = "openMode";
    public final static String EXTRA_RESOURCE = "resource";

    /**
     * Bundle key for the cap on selected folders. Every check tests folderSelectLimit > 0, so -1,
     * 0 or any negative value turns folder counting off.
     */
    public static final String KEY_FOLDER_SELECT_LIMIT = "folderCanSeclectCount";
    /**
     * Carries the running folder count to the search screen and back, so the folder cap still
     * holds after the round trip.
     */
    public static final String KEY_FOLDER_SELECTED_COUNT = "folderCurrentFolderCount";

    /**
     * Bundle key for the allowed cataids. A missing or empty list is replaced by defaultCataIds in
     * onCreateView.
     */
    public final static String EXTRA_SUPPORTS = "supports";
    /**
     * Extension names that filter only cataid 100000019 items, and only in the select modes.
     */
    public static final String KEY_SUPPORTS_EXP_NAME = "supportsExpName";
    public static final String KEY_CLEAN_MODE = "cleanMode";
    /**
     * A stored 0 is turned into 20 by onCreateView.
     */
    public static final String KEY_MAX_COUNT = "maxCount";
    /**
     * A non-empty value makes onCreateView obtain a DataSelector. The selector's contents then
     * override selectedResources for isSelected and the counts.
     */
    public static final String KEY_SELECTOR_ID = "selector_id";
    public static final String KEY_FOLDER_SELECTABLE = "folderSelectable";
    private int folderSelectLimit = -1;
    private int folderSelectedCount;
    /**
     * Bundles and the openMode field store only ordinals, so reordering these constants changes
     * what already-built intents mean.
     */
    public enum OPEN_MODE {
        LOCAL_PREVIEW,
        LOCAL_SELECT,
        ONLINE_PREVIEW,
        ONLINE_SELECT,
        LOCAL_SELECT_SPECIAL_CHAPTER
    }

    /**
     * Value of the "from" argument when this fragment runs inside the search screen. It hides the
     * toolbar and search header, seeds the selection from "selectedList" and loads the flattened
     * favorites instead of opening a folder.
     */
    public static final int FROM_SEARCH = 1;
    public static final int REQUEST_CODE_SEARCH = 63737;
    public static final int REQUEST_CODE_SUB_CHAPTER = 63738;
    /**
     * createRootResource writes the same value as a long cfid, and loadSubResources tags every
     * favorite with it.
     */
    public static final int FAVORITE_FOLDER_CFID = -65281;
    public static final String FORWARD_ACTION = "转发";
    /**
     * Each loader callback class answers only its own id in onCreateLoader and returns null for
     * any other id.
     */
    public final static int LOADER_ID_SUB_RESOURCE = 0xffe0;
    public final static int LOADER_ID_RESOURCE_INFO = 0xffe1;
    public final static int LOADER_ID_FOLDER = 0xffe3;
    /**
     * Set in onAttach. FavoriteRemoveCallback reads it directly to show toasts.
     */
    FragmentActivity hostActivity;
    /**
     * Becomes true only after a successful sync. From then on an empty favorites query is accepted
     * instead of triggering another sync request.
     */
    private boolean allowEmptyFolder;
    /**
     * Guards loadSubResources against a second concurrent run. It is cleared on an empty query and
     * by both sync outcomes.
     */
    private boolean loadingSubResource;
    private CToolbar toolbar;
    private ListView listView;
    /**
     * Package-private because FavoriteRemoveCallback calls notifyDataSetChanged on it.
     */
    ResourceSelectorAdapter adapter;
    private ListFooter listFooter;
    private View loadingView;
    private boolean folderSelectable = true;
    private int openMode;
    /**
     * Root folder from the arguments. findSubResource starts its search here.
     */
    private Resource openResource;
    /**
     * Folder whose children are on screen. The title comes from it, and goBack moves to its
     * parent.
     */
    private Resource currentResource;
    private AttResource attResource;
    private FolderInfo folderInfo;
    private int maxSelectCount = 20;
    private final ArrayList<String> supportTypes = new ArrayList<>();
    private final ArrayList<String> supportExpNames = new ArrayList<>();
    private boolean cleanMode;
    private String selectorId;
    /**
     * Null unless a selector id was given. When present it decides isSelected, isMaxReached and
     * the toolbar count.
     */
    private DataSelector<Object> dataSelector;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<Resource> displayedResources = new ArrayList<>();
    private ResourceOpener resourceActionHandler = new ResourceOpener();
    private List<Resource> selectedResources = new ArrayList<>();
    private int fromMode = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler uiHandler = new Handler();
    /**
     * Every favorite flattened into one list; the search filters over this.
     */
    private List<Resource> folderChildren = new ArrayList<>();
    private List<Resource> cachedResources = new ArrayList<>();
    private SelectionListener selectionListener;
    /**
     * True while the flattened favorites load. setSearchKeyword only stores the keyword until
     * FolderLoaderCallbacks clears this flag.
     */
    private boolean folderLoading;
    /**
     * Only one search runs at a time. The runnables posted back to uiHandler reset this flag.
     */
    private boolean searching;
    /**
     * Synthetic favorites folder. onAttach creates an empty placeholder, and loadSubResources
     * later swaps in a root with the built tree. In the local select modes it is shown as the
     * first row of the top-level listing.
     */
    private Resource rootResource;
    private View searchBarView;
    private NBSTraceUnit _nbs_trace;

    /**
     * Builds a special-chapter selector that allows the twelve cataids of allSupportedCataIds,
     * effectively has no overall cap (Integer.MAX_VALUE) and allows at most 20 folders.
     */
    public static Intent newIntent(Context context) {

        List<String> cataIdList = new ArrayList<>();
        cataIdList.add("100000001");
        cataIdList.add("100000006");
        cataIdList.add("100000017"); // 文件夹
        cataIdList.add("100000019"); // 云盘
        cataIdList.add("100000018");
        cataIdList.add("100000020");
        cataIdList.add("100000021"); // 笔记
        cataIdList.add("100000015");
        cataIdList.add("100000028"); // 通知
        cataIdList.add("100000022");
        cataIdList.add("100000026");
        cataIdList.add("100000023");

        return ResourceSelectorFragment.newIntent(context,
                OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                cataIdList, Integer.MAX_VALUE, 20);
    }

    /**
     * Folders are selectable, there is no extension filter, clean mode is off and the request id
     * is empty.
     */
    public static Intent newIntent(Context context, int openMode,
                                   List<String> cataIdList, int maxCount, int maxFolderSelectCount) {
        return newIntent(context, openMode, true, cataIdList, null, maxCount, false, maxFolderSelectCount, "");
    }



    /**
     * Defaults: folders selectable, up to 20 picks, no folder cap and no DataSelector.
     */
    public static Intent newIntent(Context context, int openMode) {
        return newIntent(context, openMode, true);
    }

    public static Intent newIntent(Context context, int openMode, boolean folderSelectable) {
        return newIntent(context, openMode, folderSelectable, null, null, 20, false, -1, "");
    }
    public static Intent newIntent(Context context, int openMode, int count) {
        return newIntent(context, openMode, true, count);
    }
    /**
     * Like the count overload, but with a folder cap; a value above zero turns folder counting on.
     */
    public static Intent newIntent(Context context, int openMode, int count, int maxFolderSelectCount) {
        return newIntent(context, openMode, true, null, null, count, false, maxFolderSelectCount, "");
    }
    public static Intent newIntent(Context context, int openMode, boolean folderSelectable, int count) {
        return newIntent(context, openMode, folderSelectable, null, null, count, false, -1, "");
    }
    /**
     * A non-empty requestId links the selection to a shared DataSelector.
     */
    public static Intent newIntent(Context context, int openMode, boolean folderSelectable, int count,
                                   List<String> cataIdList, String requestId) {
        return newIntent(context, openMode, folderSelectable, cataIdList, null, count, false, -1, requestId);
    }
    public static Intent newIntent(Context context, int openMode, boolean folderSelectable, int count, String requestId) {
        return newIntent(context, openMode, folderSelectable, null, null, count, false, -1, requestId);
    }public static Intent newIntent(Context context, int openMode, int count, List<String> cataIdList) {
        // Unlike the other short overloads, this one passes folderSelect false, so folders cannot
        // be picked.
        return newIntent(context, openMode, false, cataIdList, null, count, false, -1, "");
    }

    public static Intent newIntent(Context context, int openMode, int count, boolean folderSelect, int maxFolderSelectCount) {
        return newIntent(context, openMode, folderSelect, null, null, count, false, maxFolderSelectCount, "");
    }

    public static Intent newIntent(Context context, int openMode, boolean folderSelect, List<String> cataIdList, List<String> supportExpNames, int count, boolean cleanMode) {
        return newIntent(context, openMode, folderSelect, cataIdList, supportExpNames, count, cleanMode, -1, "");
    }

    /**
     * Every other builder ends here. It resets the ResourceCache callback, packs every option into
     * a Bundle stored under "args", and builds a root Resource with cfid -1. The root's JSON
     * content repeats that cfid and adds a localized folder name, which toFolderInfo reads later
     * for the title. Null lists become empty ones. Any exception, such as a JSONException from
     * put, makes the method return null, so callers must handle a null intent.
     */
    public static Intent newIntent(Context context, int openMode, boolean folderSelect, List<String> cataIdList, List<String> supportExpNames,
                                 int maxCount, boolean cleanMode, int maxFolderSelectCount, String requestId) {
        Intent intent;
        try {
            // Clears any listener still registered on the shared cache before a new selection
            // session starts.
            ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);

            intent = new Intent(context, ResourceSelectorActivity.class);
            Bundle args = new Bundle();
            args.putInt(EXTRA_OPEN_MODE, openMode);
            args.putBoolean(KEY_FOLDER_SELECTABLE, folderSelect);
            args.putString(KEY_SELECTOR_ID, requestId);

            Resource resource = new Resource();

            // When this root is opened without cached children, openFolder passes cfid -1 to the
            // loader as the folderId.
            resource.setCfid(-1L);
            JSONObject object = new JSONObject();
            object.put("cfid", -1);
            object.put("folderName", context.getString(R.string.maintab_maetag));
            resource.setContent(NBSJSONObjectInstrumentation.toString(object));
            args.putParcelable(EXTRA_RESOURCE, resource);
            args.putInt(KEY_MAX_COUNT, maxCount);
            args.putBoolean(KEY_CLEAN_MODE, cleanMode);
            args.putInt(KEY_FOLDER_SELECT_LIMIT, maxFolderSelectCount);

            ArrayList<String> supports = new ArrayList<>();
            if (cataIdList != null) {
                supports.addAll(cataIdList);
            }
            args.putStringArrayList(EXTRA_SUPPORTS, supports);

            ArrayList<String> supportExpNameList = new ArrayList<>();
            if (supportExpNames != null) {
                supportExpNameList.addAll(supportExpNames);
            }
            args.putStringArrayList(KEY_SUPPORTS_EXP_NAME, supportExpNameList);

            intent.putExtra("args", args);
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }
        return intent;
    }

    /**
     * Opens in ONLINE_PREVIEW with a root whose content is copied from the attachment, so its cfid
     * drives the sources URL in openFolder. The attachment itself travels under "attResource". No
     * limits or supports are set, so onCreateView's defaults apply.
     */
    public static Intent newPreviewIntent(Context context, AttResource resource) {
        Intent intent = new Intent(context, ResourceSelectorActivity.class);
        Bundle args = new Bundle();
        args.putInt(EXTRA_OPEN_MODE, OPEN_MODE.ONLINE_PREVIEW.ordinal());
        Resource r = new Resource();
        r.setCfid(-1L);
        r.setContent(resource.getContent());
        args.putParcelable(EXTRA_RESOURCE, r);
        args.putParcelable("attResource", resource);
        intent.putExtra("args", args);
        return intent;
    }

    public static ResourceSelectorFragment newInstance(Bundle args) {
        ResourceSelectorFragment fragment = new ResourceSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override wraps its super call between tracing begin and end hooks and
        // adds no other behaviour.
        NBSTraceEngine.startTracingInFragment(ResourceSelectorFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ResourceSelectorFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ResourceSelectorFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ResourceSelectorFragment.class.getName(), "com.elnoren.mobile.resource.ui.ResourceSelectorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ResourceSelectorFragment.class.getName(), "com.elnoren.mobile.resource.ui.ResourceSelectorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ResourceSelectorFragment.class.getName(), "com.elnoren.mobile.resource.ui.ResourceSelectorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ResourceSelectorFragment.class.getName(), "com.elnoren.mobile.resource.ui.ResourceSelectorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ResourceSelectorFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isFolderSelectable() {
        return this.folderSelectable;
    }

    /**
     * The resource types offered from subscriptions: the same set the selector supports.
     */
    public static List<String> getSubscribeSupportExp() {
        return allSupportedCataIds();
    }

    /**
     * Returns a new list on each call, so callers may change it. It adds 100000028, 100000026 and
     * 100000023 to the nine ids of defaultCataIds, in the same order the no-argument newIntent
     * uses.
     */
    public static List<String> allSupportedCataIds() {
        ArrayList<String> supports = new ArrayList<>();
        supports.add("100000001");
        supports.add("100000006");
        supports.add("100000017");
        supports.add("100000019");
        supports.add("100000018");
        supports.add("100000020");
        supports.add("100000021");
        supports.add("100000015");
        supports.add("100000028");
        supports.add("100000022");
        supports.add("100000026");
        supports.add("100000023");

        return supports;
    }

    /**
     * Fallback allowed-cataid list that onCreateView uses when no EXTRA_SUPPORTS list arrives.
     */
    public static List<String> defaultCataIds() {
        List<String> supports = new ArrayList<>();
        supports.add("100000001");
        supports.add("100000006");
        supports.add("100000017");
        supports.add("100000019");
        supports.add("100000018");
        supports.add("100000020");
        supports.add("100000021");
        supports.add("100000015");
        supports.add("100000022");

        return supports;
    }

    /**
     * Decides the select-all label and whether selectAll clears or adds. A visible item counts as
     * covered when some selected resource matches both its cataid and key, or when it is a folder
     * and folders are not selectable. The last check returns false when every visible item is such
     * a folder. Example: three rows, two matched and one unselectable folder, give folderCount 1,
     * not 3, so the result is true.
     */
    private boolean isAllSelected() {
        // An empty listing never reads as all selected.
        if (displayedResources.isEmpty()) {
            return false;
        }

        int folderCount = 0;
        for (Resource r : displayedResources) {
            boolean selected = false;
            for (Resource sr : selectedResources) {
                if (StringUtils3.isEqual(sr.getCataid(), r.getCataid())
                        && StringUtils3.isEqual(sr.getKey(), r.getKey())) {
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                if (!this.folderSelectable && StringUtils3.isEqual(r.getCataid(), "100000017")) {
                    selected = true;
                    folderCount++;
                }
            }

            if (!selected) {
                return false;
            }
        }

        if (folderCount == displayedResources.size()) {
            return false;
        }
        return true;
    }

    /**
     * True for the three picking modes. The two preview modes get per-item actions instead.
     */
    private boolean isLocalOrOnlineSelect() {
        return openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal()
                || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal();
    }

    private boolean isSpecialChapterMode() {
        return openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ResourceSelectorFragment.class.getName(), "com.elnoren.mobile.resource.ui.ResourceSelectorFragment", container);
        View v = inflater.inflate(R.layout.fragment_resource_selector, container, false);
        final Bundle args = getArguments();

        // Unpacks the arguments before initView runs, because initView reads openMode, fromMode,
        // folderInfo and the limits.
        openMode = args.getInt(EXTRA_OPEN_MODE, OPEN_MODE.LOCAL_PREVIEW.ordinal());
        folderSelectable = args.getBoolean(KEY_FOLDER_SELECTABLE, true);
        selectorId = args.getString(KEY_SELECTOR_ID);
        if (!StringUtils3.isEmpty(selectorId)) {
            dataSelector = DataSelector.obtain(selectorId, Object.class);
        }

        // Every intent builder sets EXTRA_RESOURCE, and the getCataid call below dereferences it
        // without a null check.
        openResource = args.getParcelable(EXTRA_RESOURCE);
        attResource = args.getParcelable("attResource");

        folderSelectLimit = args.getInt(KEY_FOLDER_SELECT_LIMIT, -1);

        // Roots built by newIntent carry no cataid. Marking them with the folder cataid makes
        // folder checks and toFolderInfo treat them like any folder.
        if (openResource.getCataid() == null) {
            openResource.setCataid("100000017");
        }
        folderInfo = ResourceClassBridge.toFolderInfo(openResource);
        currentResource = openResource;

        List<String> list = args.getStringArrayList(EXTRA_SUPPORTS);
        if (list != null && !list.isEmpty()) {
            supportTypes.addAll(list);
        } else {
            supportTypes.addAll(defaultCataIds());
        }

        list = args.getStringArrayList(KEY_SUPPORTS_EXP_NAME);
        if (list == null) {
            list = new ArrayList<>();
        }
        supportExpNames.addAll(list);

        // Only the search-bar intent sets "from", so a normal open reads 0.
        fromMode = args.getInt("from");
        // The search screen starts with the picks and folder count the outer selector passed in,
        // so toggles there continue the same selection.
        if (fromMode == FROM_SEARCH) {
            List<Resource> selectedList = args.getParcelableArrayList("selectedList");
            folderSelectedCount = args.getInt(KEY_FOLDER_SELECTED_COUNT, 0);
            if (selectedList != null) {
                selectedResources.addAll(selectedList);
            }
        }

        maxSelectCount = args.getInt(KEY_MAX_COUNT, maxSelectCount);
        cleanMode = args.getBoolean(KEY_CLEAN_MODE);

        // A caller passing 0 gets 20 rather than a selector in which nothing can be picked.
        if (maxSelectCount == 0) {
            maxSelectCount = 20;
        }

        initView(v);

        // The sync listener is registered before the first query, so a sync requested after an
        // empty result can call back into loadSubResources.
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            ResourceCache2.getInstance().addSyncListener(cacheListener);
            loadSubResources();
        }

        // The search screen only loads the flattened list. Otherwise the favorites root gets the
        // opened root as its parent so goBack from it returns there; loadSubResources copies this
        // parent onto the rebuilt root.
        if (fromMode == FROM_SEARCH) {
            loadFolderResources();
        } else {
            rootResource.setParent(openResource);
            openFolder(openResource);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(ResourceSelectorFragment.class.getName(), "com.elnoren.mobile.resource.ui.ResourceSelectorFragment");
        return v;
    }

    private void initView(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);

        // Inside the search screen the hosting search activity supplies its own chrome, so this
        // toolbar is hidden.
        if (fromMode == FROM_SEARCH) {
            toolbar.setVisibility(View.GONE);
        }

        toolbar.setTitle(folderInfo.getFolderName());
        refreshToolbar();

        listView = v.findViewById(R.id.lvResource);
        // The search header appears only in the local select modes and never inside the search
        // screen itself.
        if ((openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal())
                && fromMode != FROM_SEARCH) {
            searchBarView = LayoutInflater.from(hostActivity).inflate(R.layout.search_bar_normal, null);
            // Opens the search screen with a copy of this screen's options, a root titled with the
            // collection string and the current picks, so selections carry across. The result
            // comes back in onActivityResult under REQUEST_CODE_SEARCH.
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    try {
                        Intent intent = new Intent(getActivity(), ResourceSelectSearcherActivity.class);
                        Bundle args = new Bundle();
                        args.putInt(EXTRA_OPEN_MODE, openMode);
                        args.putBoolean(KEY_FOLDER_SELECTABLE, folderSelectable);
                        args.putStringArrayList(EXTRA_SUPPORTS, supportTypes);
                        args.putStringArrayList(KEY_SUPPORTS_EXP_NAME, supportExpNames);
                        args.putInt("from", FROM_SEARCH);
                        args.putBoolean(KEY_CLEAN_MODE, cleanMode);
                        args.putString(KEY_SELECTOR_ID, selectorId);
                        args.putInt(KEY_MAX_COUNT, maxSelectCount);

                        // The folder cap and running count are passed only when a cap is active,
                        // matching how onCreateView and finishWithResult treat them.
                        if (folderSelectLimit > 0) {
                            args.putInt(KEY_FOLDER_SELECT_LIMIT, folderSelectLimit);
                            args.putInt(KEY_FOLDER_SELECTED_COUNT, folderSelectedCount);
                        }

                        Resource r = new Resource();
                        r.setCfid(-1L);
                        JSONObject object = new JSONObject();
                        object.put("cfid", -1);
                        object.put("folderName", getString(R.string.common_collection));
                        r.setContent(NBSJSONObjectInstrumentation.toString(object));
                        args.putParcelable(EXTRA_RESOURCE, r);
                        ArrayList<Resource> list = new ArrayList<>();
                        list.addAll(selectedResources);
                        args.putParcelableArrayList("selectedList", list);

                        intent.putExtras(args);
                        // Started from the fragment, so the result is delivered to this fragment's
                        // onActivityResult.
                        startActivityForResult(intent, REQUEST_CODE_SEARCH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(searchBarView);
        }

        listFooter = new ListFooter(hostActivity);
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);

        // Routes a click by item type. Folders open in place. In special-chapter mode, cataid
        // 100000001 items open the sub-chapter picker. In select mode the item toggles. Otherwise
        // it opens through ResourceOpener, which may ask for login.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                try {
                    // getItemAtPosition maps the position through the header and footer wrapper,
                    // so the search header does not shift indexes.
                    Resource item = (Resource) parent.getItemAtPosition(position);
                    if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                        openFolder(item);
                    } else if (isSpecialChapterMode() && StringUtils3.isEqual("100000001", item.getCataid())) {
                        chooseSubChapter(item);
                    } else if (adapter.isSelectMode()) {
                        // With a limit of one, a toggle ends the screen through onSelectChanged,
                        // so the user confirms first.
                        if (maxSelectCount == 1) {
                            CustomerDialog d = new CustomerDialog(getActivity());
                            d.setTitleText("提示");
                            d.setMessage("确定选择该资源吗?");
                            d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    adapter.toggleSelect(view, position);
                                }
                            });
                            d.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                }
                            });
                            d.show();
                        } else {
                            adapter.toggleSelect(view, position);
                        }
                    } else {
                        resourceActionHandler.openResourceWithLogin(
                                getContext(), ResourceSelectorFragment.this, item);
                    }
                    CommonUtils2.hideSoftInput(getActivity(), listView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        loadingView = v.findViewById(R.id.viewLoading);
        adapter = new ResourceSelectorAdapter(hostActivity, displayedResources);
        // The select modes toggle items. The else branch is reached only by the two preview modes,
        // which get per-item actions instead.
        if (isLocalOrOnlineSelect()) {
            adapter.setSelectMode(true);
        } else if (openMode != OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()){
            adapter.setActionEnabled(true);
        }
        adapter.setSelectionHandler(new ResourceSelectorAdapter.SelectionHandler() {
            @Override
            public boolean isSelected(Resource item) {
                return ResourceSelectorFragment.this.isSelected(item);
            }

            @Override
            public int getMaxCount() {
                return maxSelectCount;
            }

            // Keeps the three selection stores in step. On deselect it removes the first key match
            // from selectedResources, then removes the item from ResourceCache and the
            // DataSelector; on select it adds the item to all three. Folder items move
            // folderSelectedCount only while a folder cap is active. With a limit of one, a pick
            // finishes at once: inside the search screen by returning the list, otherwise through
            // confirmSelection.
            @Override
            public void onSelectChanged(boolean selected, Resource item) {
                if (!selected) {
                    Iterator<Resource> iterator = selectedResources.iterator();
                    while (iterator.hasNext()) {
                        Resource r = iterator.next();
                        // Matches by key alone, while selectAll and isAllSelected also require the
                        // same cataid.
                        if (StringUtils3.isEqual(r.getKey(), item.getKey())) {
                            iterator.remove();
                            if (folderSelectLimit > 0) {
                                if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                                    folderSelectedCount--;
                                }
                            }
                            break;
                        }
                    }

                    ResourceCache.getInstance().removeSelected(item);
                    // Despite its name, this removes the item from the DataSelector.
                    sortSelection(item);
                } else {
                    selectedResources.add(item);
                    if (folderSelectLimit > 0) {
                        if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                            folderSelectedCount++;
                        }
                    }
                    addToSelection(item);
                    ResourceCache.getInstance().addSelected(item);
                    if (maxSelectCount == 1) {
                        if (fromMode == FROM_SEARCH) {
                            finishWithResult(Activity.RESULT_OK);
                        } else {
                            confirmSelection();
                        }
                    }
                }
                notifyAdapter();
                refreshToolbar();
            }

            // Style 1 gives 1 when selectedResources has reached the limit, 2 when only the folder
            // cap is reached, else 0. Style 2 gives 1 or 0 from the ResourceCache or DataSelector
            // count. Style 0 and unknown styles give -1.
            @Override
            public int getSelectState(int style) {
                switch (style) {
                    case 0:
                        return -1;
                    case 1:
                        return selectionStateForAdapter();
                    case 2:
                        return isMaxReached();
                }
                return -1;
            }

            @Override
            public int getFolderSelectLimit() {
                return folderSelectLimit;
            }
        });
        adapter.setResourceActionListener(this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer reports status 2, it shows the load-complete footer only when
                // the list holds more items than fit on screen; otherwise it hides it.
                if (listFooter.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        listFooter.setLoadEnable(true);
                        listFooter.loadComplete();
                    } else {
                        listFooter.setLoadEnable(false);
                    }
                }
            }
        });

        refreshToolbar();
    }

    /**
     * Only plain LOCAL_SELECT counts here; special-chapter mode returns false.
     */
    @Override
    public boolean isLocalSelectMode() {
        return openMode == OPEN_MODE.LOCAL_SELECT.ordinal();
    }

    private void handleAction(String actionName) {
        if (StringUtils3.isEqual(actionName, FORWARD_ACTION)) {
            shareResource();
        } else if (StringUtils3.isEqual(actionName, COLLECT_ALL_ACTION)) {
            collectAll();
        }
    }

    /**
     * Folders are skipped. Any other item missing from the DAO for the current account's uid makes
     * the result false, and an empty list gives true. Because it queries the database, collectAll
     * calls it off the main thread.
     */
    public boolean isAllCollected(Context ctx, List<Resource> resources) {
        for (Resource r : resources) {
            if (!StringUtils3.isEqual(r.getCataid(), "100000017")
                    && !ResourceDao.getInstance(ctx).exists(AccountManager.getInstance().getCurrentAccount().getUid(),
                    r.getCataid(), r.getKey())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the visible list before starting the thread, so later list changes do not affect the
     * check. The outcome is posted back to the main thread to either show a message or open the
     * folder picker.
     */
    private void collectAll() {
        if (displayedResources.isEmpty()) {
            return;
        }

        final List<Resource> resources = new ArrayList<>();
        resources.addAll(displayedResources);
        final Context appContext = getContext().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean collected = isAllCollected(appContext, resources);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (collected) {
                                ToastUtils2.show(hostActivity, "你已全部收藏");
                            } else {
                                createFolder();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Lets the user pick a target, then collects every visible item into a folder named after the
     * current folder. A default name is used when there is no current resource. While the collect
     * runs, the loading view shows and the right action is disabled.
     */
    private void createFolder() {
        final Context appContext = getContext().getApplicationContext();
        ResourceFolderPicker.launch(getActivity(), new ResourceFolderPicker.ResourceCallback() {
            @Override
            public void onResourceSelected(final Resource target) {
                String folderName = "新建文件夹";
                if (currentResource != null) {
                    folderName = ((FolderInfo) currentResource.getContents()).getFolderName();
                }
                // Passes displayedResources itself, not a copy, so the list the collector sees
                // follows later list changes.
                ResourceCollector.collect(appContext, target, folderName, displayedResources,
                        new ResourceCollector.CollectCallback() {
                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    }

                    @Override
                    public void onComplete(Result result) {
                        // The collect callback can arrive after the fragment is detached; the
                        // guard skips all view work then.
                        if (!isAdded()) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        ToastUtils2.show(hostActivity, result.getMessage());
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds toolbar state from the current selection. In the select modes the right action
     * shows the count and is disabled below one, and the selection listener receives the
     * ResourceCache list. In the preview modes the right action is reset to a transfer icon. The
     * title follows currentResource.
     */
    private void refreshToolbar() {
        if (isLocalOrOnlineSelect()) {
            if (folderSelectLimit <= 0 && maxSelectCount != 1) {
                boolean allSelected = isAllSelected();
                if (allSelected) {
                    toolbar.getLeftAction2().setActionText(getString(R.string.public_cancel_select_all));
                } else {
                    toolbar.getLeftAction2().setActionText(getString(R.string.public_select_all));
                }
                toolbar.getLeftAction2().setTextColor(0xff0099ff);
            } else {
                toolbar.getLeftAction2().setVisibility(View.GONE);
            }

            // This local shadows the field: the count shown comes from ResourceCache, or from the
            // DataSelector when one exists, not from selectedResources.
            List<Resource> selectedResources = ResourceCache.getInstance().getSelected();
            int selectedCount;
            if (dataSelector == null) {
                selectedCount = 0;
                selectedCount += selectedResources.size();
            } else {
                selectedCount = dataSelector.getSelected().size();
            }
            if (selectedCount < 1) {
                toolbar.getRightAction2().setEnabled(false);
                toolbar.getRightAction2().setActionText(getString(R.string.sure));
                toolbar.getRightAction2().setTextColor(0xff999999);
            } else {
                toolbar.getRightAction2().setEnabled(true);
                // Example: with 3 picks the label becomes the sure string followed by "(3)".
                toolbar.getRightAction2().setActionText(getString(R.string.sure) + "(" + selectedCount + ")");
                toolbar.getRightAction2().setTextColor(0xff0099ff);
            }

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedResources);
            }
        } else {
            toolbar.getRightAction2().reset();
            toolbar.getRightAction2().setActionIcon(R.drawable.group_transfer);
            if (hasNonCollectionItems()) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }

        FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(currentResource);
        toolbar.setTitle(folderInfo.getFolderName());
        toolbar.getLeftAction2().setVisibility(View.GONE);
    }

    /**
     * True when any visible item is not a folder. An empty listing gives false.
     */
    private boolean hasNonCollectionItems() {
        if (displayedResources.isEmpty()) {
            return false;
        }

        for (Resource r : displayedResources) {
            if (!StringUtils3.isEqual(r.getCataid(), "100000017")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Used by the search screen to load the flattened favorites. It restarts the folder loader
     * with folderId -2 and this screen's filters, and FolderLoaderCallbacks fills folderChildren.
     * In the other modes nothing resets folderLoading, so setSearchKeyword keeps deferring.
     */
    private void loadFolderResources() {
        folderLoading = true;
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            loadingView.setVisibility(View.VISIBLE);
            // initLoader reuses an existing loader with the same id and ignores new args, so the
            // old one is destroyed first.
            getLoaderManager().destroyLoader(LOADER_ID_FOLDER);
            Bundle args = new Bundle();
            args.putLong("folderId", -2L);
            args.putBoolean(KEY_CLEAN_MODE, cleanMode);
            args.putStringArrayList(EXTRA_SUPPORTS, supportTypes);
            args.putStringArrayList(KEY_SUPPORTS_EXP_NAME, supportExpNames);
            getLoaderManager().initLoader(LOADER_ID_FOLDER, args, new FolderLoaderCallbacks());
        }
    }

    /**
     * Builds the synthetic favorites folder on a worker thread. It queries every favorite of the
     * current account, tags each with FAVORITE_FOLDER_CFID, builds the tree under a fresh root and
     * publishes that root on the main thread. It returns early while a load runs or once the root
     * has children. An empty result before any sync requests a sync, and cacheListener then calls
     * back here with empty results allowed.
     */
    private void loadSubResources() {
        if (loadingSubResource) {
            return;
        }
        if (rootResource.getSubResource() != null) {
            return;
        }

        loadingSubResource = true;
        final Context ctx = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread, so a fragment that detached before the thread ran
                // skips the database query.
                if (!isAdded()) {
                    return;
                }

                List<Resource> resources = ResourceDao.getInstance(ctx).queryAll(AccountManager.getInstance()
                        .getCurrentAccount().getUid());

                // loadingSubResource is cleared before returning, so the sync callback's reload is
                // not blocked by the guard.
                if (resources.isEmpty() && !allowEmptyFolder) {
                    loadingSubResource = false;
                    ResourceCache2.getInstance().requestSync(getActivity());
                    return;
                }

                cachedResources.clear();
                cachedResources.addAll(resources);


                // 重构数据
                for (Resource child : resources) {
                    child.setTag(FAVORITE_FOLDER_CFID);
                }
                Resource rootResource = createRootResource();
                FolderInfo folderInfo = (FolderInfo) rootResource.getContents();
                // The cfid is set to -1 and serialized into the content before buildTree runs. It
                // is then switched to FAVORITE_FOLDER_CFID and serialized again, so the published
                // root carries -65281.
                folderInfo.setCfid(-1L);
                Gson gson = GsonProvider.get();
                Object contents = rootResource.getContents();
                // For a non-null gson the instanceof test is always true, so serialization goes
                // through the instrumented toJson.
                rootResource.setContent(!(gson instanceof Gson) ? gson.toJson(contents)
                        : NBSGsonInstrumentation.toJson(gson, contents));
                ResourceCache2.buildTree(rootResource, resources);
                // Copies the parent that onCreateView put on the placeholder root, so goBack from
                // the favorites folder still reaches the opened root.
                rootResource.setParent(ResourceSelectorFragment.this.rootResource.getParent());
                folderInfo = (FolderInfo) rootResource.getContents();
                folderInfo.setCfid(FAVORITE_FOLDER_CFID);
                Gson gson1 = GsonProvider.get();
                Object contents1 = rootResource.getContents();
                rootResource.setContent(!(gson1 instanceof Gson) ? gson1.toJson(contents1)
                        : NBSGsonInstrumentation.toJson(gson1, contents1));
                final Resource root = rootResource;
                // The field is swapped only on the main thread, so list and click code never sees
                // a half-built tree.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        ResourceSelectorFragment.this.rootResource = root;
                    }
                });
            }
        }).start();
    }

    /**
     * Makes an empty folder Resource. The resource's cfid is -1, while the FolderInfo in its
     * content carries -65281 and a localized name. Having no children, it lets loadSubResources
     * pass its early return until a built root replaces it.
     */
    private Resource createRootResource() {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-65281L);
        folderInfo.setFolderName(getString(R.string.something_xuexitong_myownsubjects));
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setCfid(-1L);
        Gson gson = GsonProvider.get();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(folderInfo)
                : NBSGsonInstrumentation.toJson(gson, folderInfo));
        return resource;
    }

    /**
     * Runs one search at a time over folderChildren; a blank keyword clears the list right away.
     * Results return through the runnables SearchRunnable posts, and these reset searching.
     */
    private void searchResources() {
        if (searching) {
            return;
        }

        searching = true;
        listFooter.setLoadEnable(false);

        // Keeps the keyword this search started with, so filterBySearch can tell when
        // searchKeyword has since changed.
        final String keyword = searchKeyword;
        if (StringUtils3.isBlank(keyword)) {
            displayedResources.clear();
            adapter.notifyDataSetChanged();
            searching = false;
            return;
        }

        new Thread(new SearchRunnable(this, keyword)).start();
    }

    /**
     * Forwards the folder on screen as source type 11. The owner is attached as the user only when
     * its uid is not blank.
     */
    private void shareResource() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(currentResource);
        Account account = new Account();
        account.setUid(currentResource.getOwner());
        if (!StringUtils3.isBlank(account.getUid())) {
            sourceData.setUser(account);
        }
        AttachmentConverter.forward(hostActivity, sourceData);
    }

    /**
     * Toggles between clearing and selecting all visible items. When isAllSelected holds, it
     * removes every visible cataid-and-key match from selectedResources. Otherwise it gathers the
     * uncovered items and adds them only if all fit under the limit; if not, nothing is added and
     * a toast shows the configured limit. Only selectedResources changes here; ResourceCache and
     * the DataSelector stay as they were.
     */
    private void selectAll() {
        // When a DataSelector holds items, its size replaces the limit here. Example: with 5 items
        // held, at most 5 fit. An empty selector keeps the configured limit.
        int maxSelectCount = this.maxSelectCount;
        if (dataSelector != null) {
            maxSelectCount = dataSelector.getSelected().size();
            if (maxSelectCount == 0) {
                maxSelectCount = this.maxSelectCount;
            }
        }

        boolean cancel = isAllSelected();
        if (cancel) {
            for (Resource r : displayedResources) {
                for (int j = 0; j < selectedResources.size(); j++) {
                    Resource sr = selectedResources.get(j);
                    if (StringUtils3.isEqual(sr.getCataid(), r.getCataid()) &&
                            StringUtils3.isEqual(sr.getKey(), r.getKey())) {
                        selectedResources.remove(j);
                        break;
                    }
                }
            }


        } else {
            List<Resource> selectList = new ArrayList<>();
            boolean allFit = false;

            // All or nothing. Example: limit 20, 3 already picked, 15 visible of which 10 are
            // uncovered: 3 + 10 = 13 fits, so all 10 are added. With 25 visible rows the block is
            // skipped and only the toast shows.
            if (displayedResources.size() <= maxSelectCount) {
                for (Resource r : displayedResources) {
                    boolean selected = false;
                    for (Resource sr : selectedResources) {
                        if (StringUtils3.isEqual(sr.getCataid(), r.getCataid())
                                && StringUtils3.isEqual(sr.getKey(), r.getKey())) {
                            selected = true;
                            break;
                        }
                    }

                    if (!selected && !this.folderSelectable && StringUtils3.isEqual(r.getCataid(), "100000017")) {
                        selected = true;
                    }

                    if (!selected) {
                        selectList.add(r);
                    }
                }

                if (selectedResources.size() + selectList.size() <= maxSelectCount) {
                    allFit = true;
                }
            }

            if (allFit) {
                for (Resource r : displayedResources) {
                    boolean selected = false;
                    for (Resource sr : selectedResources) {
                        if (StringUtils3.isEqual(sr.getCataid(), r.getCataid())
                                && StringUtils3.isEqual(sr.getKey(), r.getKey())) {
                            selected = true;
                            break;
                        }
                    }

                    if (!selected && !this.folderSelectable && StringUtils3.isEqual(r.getCataid(), "100000017")) {
                        selected = true;
                    }

                    if (!selected) {
                        if (selectedResources.size() < maxSelectCount) {
                            selectedResources.add(r);
                        }

                        if (selectedResources.size() >= maxSelectCount) {
                            break;
                        }
                    }
                }
            } else {
                ToastUtils2.show(getActivity(), "最多只能选" + this.maxSelectCount + "个资源哦！");
            }
        }

        notifyAdapter();
        refreshToolbar();
    }

    /**
     * In the select modes it strips parent, children and parsed contents from selectedResources so
     * returned items no longer hold the tree. It passes a copy of ResourceCache's list to
     * finishSelection and the DataSelector, then closes the activity. The preview modes forward
     * the current folder instead.
     */
    private void confirmSelection() {
        if (isLocalOrOnlineSelect()) {
            for (Resource r : selectedResources) {
                r.setParent(null);
                r.setSubResource(null);
                r.setContents(null);
            }
            List<Resource> selectedResources = ResourceCache.getInstance().getSelected();
            List<Resource> list = new ArrayList<>();
            list.addAll(selectedResources);
            ResourceCache.getInstance().finishSelection(list);
            updateDataSelector(list);
            getActivity().finish();
        } else {
            shareResource();
        }
    }

    /**
     * Matches the keyword, ignoring case, against a title plus author text built for each content
     * type. It returns null once searchKeyword no longer equals the keyword, which SearchRunnable
     * reads as a signal to search again. Items with neither title nor author are skipped. Example:
     * title "Math notes" and author "Admin" give "Math notes Admin", which keyword "notes ad"
     * matches.
     */
    private List<Resource> filterBySearch(String keyword, List<Resource> resources) {
        List<Resource> filtered = new ArrayList<>();
        for (Resource r : resources) {
            if (!StringUtils3.isEqual(searchKeyword, keyword)) {
                return null;
            }

            // Converts the item into its typed model by cataid; both the title and the author are
            // read from that object.
            Object source = ResourceClassBridge.toObjectByCataid(r);
            String title;
            if (source instanceof AppInfo) {
                title = ((AppInfo) source).getName();
            } else if (source instanceof Course) {
                title = ((Course) source).name;
            } else if (source instanceof Clazz) {
                title = ((Clazz) source).course.name;
            } else if (source instanceof RssChannelInfo) {
                title = ((RssChannelInfo) source).getChannel();
            } else if (source instanceof ResVideo) {
                title = ((ResVideo) source).getTitle();
            } else if (source instanceof ResWeb) {
                title = ((ResWeb) source).getResTitle();
            } else if (source instanceof FolderInfo) {
                title = ((FolderInfo) source).getFolderName();
            } else if (source instanceof Region) {
                title = ((Region) source).getName();
            } else if (source instanceof ResTopic) {
                title = ((ResTopic) source).getTitle();
            } else if (source instanceof ResNote) {
                title = ((ResNote) source).getTitle();
            } else if (source instanceof YunPan) {
                title = ((YunPan) source).getName();
            } else if (source instanceof ResNotice) {
                title = ((ResNotice) source).getTitle();
            } else if (source instanceof ExcellentCourse) {
                title = ((ExcellentCourse) source).getName();
            } else {
                title = "";
            }

            // The author lookup branches on cataid and casts without checking, so for these
            // cataids the converted object must be of the matching type.
            String author;
            if (r.getCataid().equals("100000001")) {
                author = ((AppInfo) source).getAuthor();
            } else if (r.getCataid().equals("100000002")) {
                if (source instanceof Course) {
                    author = ((Course) source).teacherfactor;
                } else if (source instanceof Clazz) {
                    author = ((Clazz) source).course.teacherfactor;
                } else {
                    author = "";
                }
            } else if (r.getCataid().equals("100000011")) {
                author = ((RssChannelInfo) source).getVideoOwner();
            } else if (r.getCataid().equals("100000016")) {
                author = ((ResVideo) source).getCreator();
            } else if (StringUtils3.isEqual(r.getCataid(), "100000018")) {
                author = ((Region) source).getCreatorName();
            } else if (StringUtils3.isEqual(r.getCataid(), "100000020")) {
                author = ((ResTopic) source).getCreaterName();
            } else if (StringUtils3.isEqual(r.getCataid(), "100000021")) {
                author = ((ResNote) source).getCreaterName();
            } else if (StringUtils3.isEqual(r.getCataid(), "100000019")) {
                author = ((YunPan) source).getAuthor();
            } else if (StringUtils3.isEqual(r.getCataid(), "100000028")) {
                author = ((ResNotice) source).getCreaterName();
            } else {
                author = "";
            }

            StringBuilder stringBuilder = new StringBuilder("");
            if (!StringUtils3.isBlank(title)) {
                stringBuilder.append(title);
            }

            if (!StringUtils3.isBlank(author)) {
                stringBuilder.append(" " + author);
            }

            // The author variable is reused for the combined text, so from here it holds title and
            // author joined by a space.
            author = stringBuilder.toString();
            if (StringUtils3.isBlank(author)) {
                if (!StringUtils3.isEqual(searchKeyword, keyword)) {
                    return null;
                }
                continue;
            }

            if (author.toUpperCase().contains(keyword.toUpperCase())) {
                filtered.add(r);
            }
        }

        return filtered;
    }

    /**
     * Runs on the loader's background thread for the online folder request, before onLoadFinished.
     * It copies the "result" field into the status. On 1 it parses the raw JSON into Resources and
     * stores a new ArrayList as the data; otherwise it stores errorMsg as the message. A JSON
     * failure is printed and leaves whatever was set so far.
     */
    @Override
    public void onCompleteInBackground(Context ctx, int loaderId, Result result) {
        if (loaderId == LOADER_ID_RESOURCE_INFO) {
            try {
                JSONObject dataObj = new JSONObject(result.getRawData());
                int statusCode = dataObj.optInt("result");
                result.setStatus(statusCode);

                if (statusCode == 1) {
                    String msg = dataObj.optString("msg");
                    result.setMessage(msg);
                    List<Resource> list = new ArrayList<Resource>();
                    ArrayList<ResControl> rules = new ArrayList<ResControl>();
                    ResourceParser.parse(result.getRawData(), list, rules);
                    ArrayList<Resource> al = new ArrayList<>();
                    al.addAll(list);
                    list.clear();
                    result.setData(al);
                } else {
                    String msg = dataObj.optString("errorMsg");
                    result.setMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a folder. Cached children appear at once. Otherwise the list is cleared and a loader
     * starts for the folder's cfid: FolderResourceLoader in the local modes, the sources URL in
     * the online modes. At the top level of the local select modes the favorites folder is placed
     * first.
     */
    private void openFolder(Resource folder) {
        loadingView.setVisibility(View.GONE);
        listFooter.setLoadEnable(false);
        // Set before anything else so the title and goBack follow the folder even while its
        // children are still loading.
        currentResource = folder;
        if (folder.getSubResource() != null) {
            displayedResources.clear();
            displayedResources.addAll(folder.getSubResource());
            if (folder.getParent() == null) {
                if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()){
                    displayedResources.add(0, rootResource);
                }
            }

            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                listFooter.setLoadEnable(true);
                listFooter.loadComplete();
            }
            refreshToolbar();
        } else {
            displayedResources.clear();
            adapter.notifyDataSetChanged();
            refreshToolbar();

            loadingView.setVisibility(View.VISIBLE);
            FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(folder);
            Bundle args = new Bundle();
            if (openMode == OPEN_MODE.LOCAL_PREVIEW.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
                args.putLong("folderId", folderInfo.getCfid());
                args.putBoolean(KEY_CLEAN_MODE, cleanMode);
                args.putStringArrayList(EXTRA_SUPPORTS, supportTypes);
                args.putStringArrayList(KEY_SUPPORTS_EXP_NAME, supportExpNames);
                // Both finish callbacks destroy their loader, so the next initLoader with the same
                // id builds a new one for the new folder.
                getLoaderManager().initLoader(LOADER_ID_SUB_RESOURCE, args, new SubResourceLoaderCallbacks(folder));
            } else if (openMode == OPEN_MODE.ONLINE_PREVIEW.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal()) {
                String sourceUrl = ApiUrls.getSourcesUrl(folderInfo.getCfid());
                args.putString("apiUrl", sourceUrl);
                getLoaderManager().initLoader(LOADER_ID_RESOURCE_INFO, args, new ResourceInfoLoaderCallbacks(folder));
            }
        }
    }

    /**
     * Online counterpart of SubResourceLoaderCallbacks.onLoadFinished. On status 1 it filters by
     * allowed cataid, plus extension for 100000019, but only in the select modes. It links each
     * kept item to the folder, caches the list as the folder's children and shows it. Any other
     * status shows the message. The favorites row is not added here.
     */
    private void onSubResourcesLoaded(Resource folder, Result result) {
        if (result.getStatus() == 1) {
            ArrayList<Resource> data = (ArrayList<Resource>) result.getData();
            List<Resource> list = new ArrayList<>();
            for (Resource resource : data) {
                boolean supported;
                if (isLocalOrOnlineSelect()) {
                    supported = ResourceHelper.isSupported(resource.getCataid(), supportTypes);
                    if (StringUtils3.isEqual(resource.getCataid(), "100000019") && supported) {
                        supported = ResourceHelper.isExtensionSupported(resource, supportExpNames);
                    }
                } else {
                    supported = true;
                }

                if (supported) {
                    resource.setParent(folder);
                    list.add(resource);
                }
            }

            data.clear();
            folder.setSubResource(list);
            displayedResources.clear();
            displayedResources.addAll(list);
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                listFooter.setLoadEnable(true);
                listFooter.loadComplete();
            }
            refreshToolbar();
        } else {
            ToastUtils2.show(hostActivity, result.getMessage());
        }
    }

    /**
     * At the top it finishes with the code; otherwise the parent opens from its cached children
     * without a reload.
     */
    public void goBack(int resultCode) {
        if (currentResource.getParent() == null) {
            finishWithResult(resultCode);
        } else {
            openFolder(currentResource.getParent());
        }
    }

    /**
     * In the select modes it returns a copy of selectedResources under "selectedResource" inside a
     * "data" bundle, adding the folder count when a cap is active. The search screen's result
     * handling reads these keys. A successful, non-empty result also records the search keyword.
     */
    public void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            Bundle bundle = new Bundle();
            ArrayList<Resource> list = new ArrayList<>();
            list.addAll(selectedResources);
            // clean up
            for (Resource r : list) {
                r.setParent(null);
                r.setSubResource(null);
            }
            bundle.putParcelableArrayList("selectedResource", list);
            if (folderSelectLimit > 0) {
                bundle.putInt(KEY_FOLDER_SELECTED_COUNT, folderSelectedCount);
            }

            intent.putExtra("data", bundle);

            if (resultCode == Activity.RESULT_OK && !list.isEmpty()) {
                recordUsage();
            }
        }
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
    }

    /**
     * Counts the keyword under history type 14 on a worker thread. A new keyword is inserted with
     * count 1; an existing one is incremented and its time refreshed. An empty keyword records
     * nothing.
     */
    private void recordUsage() {
        if (StringUtils3.isEmpty(searchKeyword)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchHistoryDao dao = SearchHistoryDao.getInstance(hostActivity.getApplicationContext());
                final SearchHistoryItem record = dao.queryItem(14, searchKeyword);
                if (record == null) {
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.setCount(1);
                    item.setSearchTime(System.currentTimeMillis());
                    item.setKeyword(searchKeyword);
                    item.setType(14);
                    dao.insert(item);
                } else {
                    record.setCount(record.getCount() + 1);
                    record.setSearchTime(System.currentTimeMillis());
                    dao.update(record);
                }
            }
        }).start();
    }

    private void chooseSubChapter(Resource r) {
        startSubChapterActivity(r);
    }

    /**
     * Finds the item anywhere under openResource by key and cataid, removes it from its parent's
     * children and reopens that parent. The parent's children are cached, so the list redraws
     * without a loader.
     */
    private void removeFromParent(Resource r) {
        Resource target = findSubResource(r.getKey(), r.getCataid());
        if (target != null) {
            List<Resource> resources = target.getParent().getSubResource();
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (StringUtils3.isEqual(resource.getKey(), target.getKey())
                        && StringUtils3.isEqual(resource.getCataid(), target.getCataid())) {
                    iterator.remove();
                    openFolder(target.getParent());
                    return;
                }
            }
        }
    }

    /**
     * The comparator treats two Resources with equal keys as equal (0) and anything else as
     * different (1).
     */
    private void sortSelection(Resource r) {
        if (dataSelector != null) {
            dataSelector.remove(r, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (!(o1 instanceof Resource && o2 instanceof Resource)) {
                        return 1;
                    }

                    boolean equals = Objects.equals(((Resource) o1).getKey(), ((Resource) o2).getKey());
                    return equals ? 0 : 1;
                }
            });
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private String searchKeyword = "";

    /**
     * Trims and stores the keyword. The search runs now, unless the flattened list is still
     * loading; FolderLoaderCallbacks then starts it. A null keyword throws at trim.
     */
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword.trim();

        if (folderLoading) {
            return;
        }

        if (isAdded()) {
            searchResources();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }


    /**
     * Receives the ResourceCache list each time refreshToolbar runs in a select mode.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<Resource> resources);
    }

    /**
     * Finishes a local folder load: it filters, links, caches and shows that folder's children.
     */
    public class SubResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Resource>> {

        private Resource resource;

        public SubResourceLoaderCallbacks(Resource resource) {
            this.resource = resource;
        }

        @Override
        public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_SUB_RESOURCE) {
                return new FolderResourceLoader(hostActivity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> data) {
            loadingView.setVisibility(View.GONE);
            // Destroyed right away so the next openFolder starts a new loader with new args
            // instead of reusing this one.
            getLoaderManager().destroyLoader(LOADER_ID_SUB_RESOURCE);
            List<Resource> filteredList = new ArrayList<>();

            for (Resource resource : data) {
                // Unlike the online path, the cataid filter applies in every mode; only the
                // extension check depends on select mode.
                boolean supported = ResourceHelper.isSupported(resource.getCataid(), supportTypes);
                if (isLocalOrOnlineSelect() && StringUtils3.isEqual(resource.getCataid(), "100000019") && supported) {
                    supported = ResourceHelper.isExtensionSupported(resource, supportExpNames);
                }

                if (supported) {
                    resource.setParent(this.resource);
                    filteredList.add(resource);
                }
            }

            data.clear();
            this.resource.setSubResource(filteredList);

            displayedResources.clear();
            displayedResources.addAll(filteredList);
            // Only a top-level folder gets the favorites row, at index 0.
            if (this.resource.getParent() == null) {
                if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()){
                    displayedResources.add(0, rootResource);
                }
            }

            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                listFooter.setLoadEnable(true);
                listFooter.loadComplete();
            }
            refreshToolbar();
        }

        @Override
        public void onLoaderReset(Loader<List<Resource>> loader) {

        }
    }

    /**
     * Builds a DataLoader with this fragment as its complete listener, so onCompleteInBackground
     * parses the JSON before onLoadFinished passes the result on.
     */
    public class ResourceInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        Resource resource;

        public ResourceInfoLoaderCallbacks(Resource resource) {
            this.resource = resource;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_RESOURCE_INFO) {
                DataLoader dataLoader;
                dataLoader = new DataLoader(hostActivity, args);
                dataLoader.setOnCompleteListener(ResourceSelectorFragment.this);
                return dataLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            if (loader.getId() == LOADER_ID_RESOURCE_INFO) {
                onSubResourcesLoaded(resource, data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Flattens every favorite into folderChildren for search. If the first item has a parent, the
     * tree is walked breadth first from that parent, adding every child and queueing folders;
     * otherwise the list is taken as it is. Example: the parent holds [A, folder F] and F holds
     * [B], giving A, F, B. Afterwards folderLoading clears and any pending keyword is searched.
     */
    public final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Resource>> {

        public FolderLoaderCallbacks() {
        }

        @Override
        public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_FOLDER) {
                return new FolderResourceLoader(hostActivity, args);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> data) {
            loadingView.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(loader.getId());

            if (loader.getId() == LOADER_ID_FOLDER) {
                List<Resource> list = new ArrayList<>();

                Resource parent = null;
                // An empty result leaves parent null, so folderChildren ends up empty.
                if (!data.isEmpty()) {
                    parent = data.get(0).getParent();
                }
                if (parent == null) {
                    list.addAll(data);
                } else {
                    Queue<Resource> queue = new ArrayDeque<>();
                    queue.add(parent);

                    while (queue.size() != 0) {
                        Resource folder = queue.poll();
                        if (folder.getSubResource() == null) {
                            continue;
                        }

                        for (Resource resource : folder.getSubResource()) {
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                queue.add(resource);
                            }
                            list.add(resource);
                        }
                    }
                }

                data.clear();
                folderChildren.clear();
                folderChildren.addAll(list);
                list.clear();
                folderLoading = false;
                if (!StringUtils3.isBlank(searchKeyword)) {
                    searchResources();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Resource>> loader) {

        }
    }

    /**
     * Background half of a search. It filters folderChildren, then posts either a retry, when the
     * keyword changed, or the results to uiHandler. The class is static and reaches the fragment
     * through its field.
     */
    public static class SearchRunnable implements Runnable {
        ResourceSelectorFragment fragment;

        String keyword;

        public SearchRunnable(ResourceSelectorFragment fragment, String keyword) {
            this.fragment = fragment;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            if (!fragment.isAdded()) {
                return;
            }

            List<Resource> list = fragment.filterBySearch(keyword, fragment.folderChildren);
            if (list == null) {
                // the keyword changed while filtering, search again with the new one
                fragment.searching = false;
                // searching was reset just before this, so the posted searchResources call gets
                // past its guard.
                fragment.uiHandler.post(new SearchRefreshRunnable(this));
                return;
            }
            fragment.uiHandler.post(new SearchResultRunnable(this, list));
        }
    }

    /**
     * Retries the search on the main thread with the current keyword, provided the fragment is
     * still attached.
     */
    public static class SearchRefreshRunnable implements Runnable {

        SearchRunnable searchRunnable;

        public SearchRefreshRunnable(SearchRunnable runnable) {
            searchRunnable = runnable;
        }

        @Override
        public void run() {
            if (searchRunnable.fragment.isAdded()) {
                searchRunnable.fragment.searchResources();
            }
        }
    }

    /**
     * Applies results on the main thread. If the keyword changed after filtering finished, it
     * searches again, so the list ends up matching the latest keyword.
     */
    public static class SearchResultRunnable implements Runnable {

        SearchRunnable searchRunnable;

        List results;

        public SearchResultRunnable(SearchRunnable runnable, List list) {
            this.searchRunnable = runnable;
            this.results = list;
        }

        @Override
        public void run() {
            // Reset before the attach check, so a detached fragment never stays stuck with
            // searching set.
            searchRunnable.fragment.searching = false;
            if (!searchRunnable.fragment.isAdded()) {
                return;
            }

            searchRunnable.fragment.displayedResources.clear();
            searchRunnable.fragment.displayedResources.addAll(results);

            searchRunnable.fragment.adapter.notifyDataSetChanged();
            if (!searchRunnable.fragment.displayedResources.isEmpty()) {
                searchRunnable.fragment.listFooter.setLoadEnable(true);
                searchRunnable.fragment.listFooter.loadComplete();
            }

            if (!StringUtils3.isEqual(searchRunnable.keyword, searchRunnable.fragment.searchKeyword)) {
                searchRunnable.fragment.searchResources();
            }
        }
    }

    @Override
    public void onCollect(final Resource resource) {
        // Collects the resource after the user picks a cloud folder, then refreshes the list and
        // shows the result message; cancelling does nothing.
        CloudFolderChooser.openChooser(getActivity(), new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 file, DalneTiaFile1 folder) {
                ResourceCollector.collect(getContext(), resource, new ResourceCollector.CollectCallback() {
                    @Override
                    public void onComplete(Result result) {
                        adapter.notifyDataSetChanged();
                        ToastUtils2.show(hostActivity, result.getMessage());
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Asks before removing a favorite. A cataid 100000001 item whose author puid equals the
     * current account's puid gets the delete prompt and deleteMode true; every other item gets the
     * remove prompt. The positive button passes control to FavoriteRemoveListener.
     */
    @Override
    public void onRemove(final Resource resource) {
        final CustomerDialog myDialog = new CustomerDialog(hostActivity); //创建对话框
        boolean deleteMode;
        if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
            if (!(ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null && ResourceClassBridge.parseAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
                deleteMode = false;
                myDialog.setMessage(getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
            } else {
                deleteMode = true;
                myDialog.setMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)"));
            }
        } else {
            deleteMode = false;
            myDialog.setMessage(getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
        }

        myDialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myDialog.dismiss();
                    }
                });
        myDialog.setPositiveButton(getString(R.string.something_xuexitong_ok),
                new FavoriteRemoveListener(this, resource, deleteMode));
        myDialog.show();
    }

    /**
     * Adds each resource through a comparator that treats equal keys as the same entry. Without a
     * DataSelector it does nothing.
     */
    private void updateDataSelector(List<Resource> list) {
        if (dataSelector != null) {
            for (Resource r : list) {
                dataSelector.add(r, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (!(o1 instanceof Resource && o2 instanceof Resource)) {
                            return 1;
                        }

                        boolean equals = Objects.equals(((Resource) o1).getKey(), ((Resource) o2).getKey());
                        return equals ? 0 : 1;
                    }
                });
            }
        }
    }

    private void addToSelection(Resource item) {
        List<Resource> list = new ArrayList<>();
        list.add(item);
        updateDataSelector(list);
    }

    /**
     * Opens the sub-chapter picker. The title is the content JSON's appname, or a fixed title when
     * the content is empty. The special id is the second underscore-separated part of the key,
     * else the item's id: key "abc_123" gives "123", key "abc" gives the id. The current picks are
     * put in ResourceCache for the picker. The picker is started from the activity, not the
     * fragment.
     */
    private void startSubChapterActivity(Resource resource) {
        String specialId, title, item;
        String cataId = resource.getKey();
        item = resource.getContent();
        try {
            title = new JSONObject(item).optString("appname");
        } catch (JSONException e) {
            e.printStackTrace();
            title = "";
        }

        if (StringUtils3.isEmpty(item)) {
            title = "选择章节";
        }
        String mAppId = resource.getId();
        String[] idList = cataId.split("_");
        specialId = idList.length > 1 ? idList[1] : mAppId;

        Intent intent = new Intent(hostActivity, SelectSubChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putString("specialId", specialId);
        bundle.putString(KEY_SELECTOR_ID, selectorId);
        bundle.putString("title", title);
        bundle.putString("item", item);
        bundle.putInt(KEY_MAX_COUNT, maxSelectCount);
        if (fromMode == FROM_SEARCH) {
            bundle.putBoolean("from_resource_search", true);
        }
        intent.putExtras(bundle);
        ResourceCache.getInstance().setSelectedList(selectedResources);
        getActivity().startActivityForResult(intent, REQUEST_CODE_SUB_CHAPTER);
    }

    /**
     * Breadth-first search from openResource over cached children only; folders that were never
     * opened are not searched.
     */
    private Resource findSubResource(String key, String cataid) {
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(openResource);
        while (queue.size() != 0) {
            Resource folder = queue.poll();
            if (folder.getSubResource() == null) {
                continue;
            }

            for (Resource child : folder.getSubResource()) {
                if (StringUtils3.isEqual(child.getKey(), key) && StringUtils3.isEqual(child.getCataid(), cataid)) {
                    return child;
                }

                if (StringUtils3.isEqual(child.getCataid(), "100000017")) {
                    queue.add(child);
                }
            }
        }
        return null;
    }

    /**
     * Uses the DataSelector when one exists, otherwise selectedResources; in both cases only the
     * key is compared.
     */
    private boolean isSelected(Resource item) {
        boolean selected = false;
        if (dataSelector != null) {
            for (Object obj : dataSelector.getSelected()) {
                if (obj instanceof Resource) {
                    Resource selected_resource = (Resource) obj;
                    if (StringUtils3.isEqual(selected_resource.getKey(), item.getKey())) {
                        selected = true;
                        break;
                    }
                }
            }
        } else {
            for (Resource sr : selectedResources) {
                if (StringUtils3.isEqual(sr.getKey(), item.getKey())) {
                    selected = true;
                    break;
                }
            }
        }

        return selected;
    }

    /**
     * Counts from the DataSelector or ResourceCache and returns 1 at or above the limit, else 0.
     */
    public int isMaxReached() {
        List<Resource> selectedResources = ResourceCache.getInstance().getSelected();
        int selectedCount;
        if (dataSelector == null) {
            selectedCount = 0;
            selectedCount += selectedResources.size();
        } else {
            selectedCount = dataSelector.getSelected().size();
        }
        boolean full = selectedCount >= maxSelectCount;
        return full ? 1 : 0;
    }

    /**
     * The overall limit takes precedence over the folder cap. Example: limit 20 with 20 picked
     * gives 1; 5 picked with 3 folders and a folder cap of 3 gives 2.
     */
    public int selectionStateForAdapter() {
        boolean full = isFull();
        if (full) {
            return 1;
        } else {
            if (folderSelectLimit > 0 && folderSelectedCount >= folderSelectLimit) {
                return 2;
            }
            return 0;
        }
    }

    /**
     * Counts selectedResources only, unlike isMaxReached, which counts the cache or the selector.
     */
    public boolean isFull() {
        int count = selectedResources.size();
        return count >= maxSelectCount;
    }
    public int countCollections() {
        int counter = 0;
        for (Resource r : selectedResources) {
            if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * A failed sync clears the loading flag so a later call can retry. A successful one, while
     * attached, allows an empty result and reloads the favorites tree.
     */
    private ResourceCache2.OnSyncListener cacheListener = new ResourceCache2.OnSyncListener() {

        @Override
        public void onFailure(String msg) {
            loadingSubResource = false;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String msg) {
            if (!isAdded()) {
                return;
            }

            loadingSubResource = false;
            allowEmptyFolder = true;
            loadSubResources();
        }
    };

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View v) {
            // Rapid repeated taps are ignored, so a double tap cannot confirm or go back twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (v == toolbar.getLeftAction()) {
                goBack(Activity.RESULT_CANCELED);
            } else if (v == toolbar.getLeftAction2()) {
                ResourceSelectorFragment.this.selectAll();
            } else if (v == toolbar.getRightAction()) {
                List<String> list = new ArrayList<>();
                list.add(COLLECT_ALL_ACTION);
                toolbar.showMenu(v, list, new OptionMenu.OptionSelectListener() {
                    @Override
                    public void onSelected(String name) {
                        if (Objects.equals(name, COLLECT_ALL_ACTION)) {
                            collectAll();
                        }
                    }
                });
            } else if (v == toolbar.getRightAction2()) {
                ResourceSelectorFragment.this.confirmSelection();
            }
        }


    };
    /**
     * Serves as both the menu label and the match key in the toolbar menu and handleAction.
     */
    public static final String COLLECT_ALL_ACTION = "全部收藏";

    /**
     * A search result replaces the whole selection and folder count with the returned bundle, and
     * RESULT_OK then confirms and closes. For the sub-chapter picker, OK from a search finishes
     * with OK; otherwise the ResourceCache picks are finished and the screen closes; cancel
     * refreshes the toolbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH) {
            // 搜索收藏夹 选择资源
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    // Replaced, not merged, because the search screen started with a copy of the
                    // current picks.
                    selectedResources.clear();
                    List<Resource> selectedResList = bundle.getParcelableArrayList("selectedResource");
                    folderSelectedCount = bundle.getInt(KEY_FOLDER_SELECTED_COUNT, 0);
                    if (selectedResList != null) {
                        selectedResources.addAll(selectedResList);
                    }
                    notifyAdapter();
                    refreshToolbar();
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                confirmSelection();
            }
        } else if (requestCode == REQUEST_CODE_SUB_CHAPTER) {
            // 点击课程, 选 文件
            if (resultCode == Activity.RESULT_CANCELED) {
                refreshToolbar();
                List<Resource> list = ResourceCache.getInstance().getSelected();
                List<Resource> filterList = new ArrayList<>();
                filterList.addAll(list);
            } else if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("from_resource_search", false)) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    List<Resource> list = ResourceCache.getInstance().getSelected();
                    List<Resource> filterList = new ArrayList<>();
                    filterList.addAll(list);
                    ResourceCache.getInstance().finishSelection(filterList);
                    getActivity().finish();
                }
            }
        }
    }
    /**
     * Runs before onCreateView, so initView and openFolder can rely on hostActivity and the
     * placeholder root.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        rootResource = createRootResource();
    }

    @Override
    public void onDestroy() {
        ResourceCache2.getInstance().removeSyncListener(cacheListener);
        // The shared picks are kept when this is the search screen, because the selector that
        // opened it still reads ResourceCache afterwards.
        if (fromMode != FROM_SEARCH) {
            ResourceCache.getInstance().clearSelected();
        }
        ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);
        super.onDestroy();
    }
}
