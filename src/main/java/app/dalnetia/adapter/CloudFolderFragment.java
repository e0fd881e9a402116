/*
 * Shows a list of cloud-drive folders so the user can pick a destination, then moves or copies the
 * items in moveList there, or in some modes hands the picked folder back to the calling activity.
 * Bundle arguments set the current folder, the items being moved, their source item, a numeric
 * mode, the cloud type and a mirror config. Together these decide which list endpoint loadData
 * calls and which move request a row click sends. Each request builds a fresh ApiClient chain with
 * a TokenInterceptor and a base URL resolved from mirrorConfig, and list results flow through
 * applyFolderList into folderItems, which the adapter shares. Entering a subfolder pushes another
 * instance of this fragment, with the same arguments, onto the parent fragment, which is cast to
 * FragmentHub and CloudListHubFragment.
 */
package app.dalnetia.adapter;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.ui.CloudEditActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api.MirrorConfig2;
import app.base.BackHandler;
import app.base.BaseFragment;
import app.base.FragmentHub;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.CloudFolderChooser;
import app.cloud.audio.FileSelection;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.service.CloudListService;
import app.json.GsonFactory;
import app.dalnetia.mirror.MirrorResolver;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.storage2.ToastUtil;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The fields are public and mutable. folderItems is the same list object given to the adapter in
 * initView, so every change is made in place and followed by notifyDataSetChanged rather than by
 * swapping the list.
 */
@NBSInstrumented
public class CloudFolderFragment extends BaseFragment implements BackHandler {

    /**
     * Request code that openCreateFolder passes to startActivityForResult; onActivityResult acts
     * on no other code.
     */
    public static final int REQUEST_CREATE_FOLDER = 20881;
    public static final int REQUEST_MOVE_FOLDER = 16786;

    public NBSTraceUnit traceUnit;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public TextView noDataTip;

    public DalneTiaFileAdapter folderAdapter;
    /**
     * Backing list for folderAdapter. At the top level it may start with a synthesized share row
     * and root row, followed by the server's items in page order.
     */
    public List<DalneTiaFile1> folderItems = new ArrayList<>();
    /**
     * Null means the top-level listing. Many branches test this: which mirror config is used,
     * where a new folder is inserted, whether root rows are synthesized, and which empty-list text
     * appears.
     */
    public DalneTiaFile1 currentFolder;
    /**
     * Supplies the fid, mirror flag and mirror JSON that every request passes to TokenInterceptor
     * and MirrorResolver.resolveYunPanUrl.
     */
    public MirrorConfig mirrorConfig;
    /**
     * Compared against 32919, 32920 and 33024 to choose between picking a folder and moving items.
     * It is read from the arguments, and 32921 is used when the key is absent.
     */
    public int mode;
    /**
     * Items to be moved, matched to rows by resid. getParcelableArrayList returns null when the
     * key is missing, so onCreateView can replace this list with null.
     */
    public List<DalneTiaFile1> moveList = new ArrayList<>();
    public String fid;
    public Handler handler = new Handler();
    /**
     * Source item of the move. Rows whose resid equals its resid are disabled, and its share info
     * supplies the source share id and owner for the shared-to-shared requests.
     */
    public DalneTiaFile1 parentItem;

    /**
     * Stored as an enum ordinal. Starts as the unit cloud, but onCreateView overwrites it from the
     * arguments, using the personal cloud as the default there.
     */
    public int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    /**
     * Synthesized by createRootFolder from the first successful top-level response. addNewFolder
     * uses its position to place newly created folders.
     */
    public DalneTiaFile1 rootFolder;
    /**
     * Same value as the literal 500 sent as the page size in each list request. applyFolderList
     * treats a shorter page as the last one.
     */
    public static final int PAGE_SIZE = 500;
    /**
     * One-based page counters. applyFolderList advances both together after a full page, and a
     * reload sets the relevant one back to 1.
     */
    public int pageNo = 1;
    public int sharePageNo = 1;
    public LoadMoreFooter loadMoreFooter;
    public SwipeBackLayout swipeBackLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // swipeBackLayout is created in onCreateView, which the framework runs before this
        // callback. At the top level the swipe-back gesture is switched off.
        super.onActivityCreated(savedInstanceState);
        if (currentFolder == null)
            swipeBackLayout.setEnableGesture(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful create-folder results that carry data are handled. The returned folder
        // takes the current folder's share info, or the root row's at the top level, so it matches
        // its siblings before being inserted.
        if (requestCode == REQUEST_CREATE_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            // "editItem" is the same extra key openEditFolder uses to send the item out.
            DalneTiaFile1 newFolder = data.getParcelableExtra("editItem");
            if (currentFolder == null) {
                if (rootFolder != null) {
                    newFolder.setShareInfo(rootFolder.getShareInfo());
                }
            } else {
                newFolder.setShareInfo(currentFolder.getShareInfo());
            }
            addNewFolder(newFolder);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NBS instrumentation calls bracket super.onCreate so the trace covers the framework's
        // own work.
        NBSTraceEngine.startTracingInFragment(CloudFolderFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CloudFolderFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment", container);
        View view = inflater.inflate(R.layout.fragment_cloud_folder, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments restore the navigation state. openSubFolder writes these same keys when it
            // pushes a child instance.
            moveList = bundle.getParcelableArrayList("moveList");
            currentFolder = bundle.getParcelable("folder");
            fid = bundle.getString("fid");
            parentItem = bundle.getParcelable("parentItem");
            mode = bundle.getInt("mode", 32921);
            mirrorConfig = bundle.getParcelable("mirrorConfig");
            // Without a config in the arguments, falls back to one built from the current
            // account's fid, a mirror flag of 0 and an empty mirror string.
            if (mirrorConfig == null) {
                mirrorConfig = new MirrorConfig(AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
            }
            // A non-null folder always replaces the config with a default-constructed one, which
            // is filled in only when the folder's isMirror is 1. For example, a folder with
            // isMirror 0 drops the config passed in the bundle.
            if (currentFolder != null) {
                mirrorConfig = new MirrorConfig();
                if (currentFolder.getIsMirror() == 1) {
                    mirrorConfig.setIsMirror(currentFolder.getIsMirror());
                    mirrorConfig.setFid(currentFolder.getFid());
                    // An empty mirror config on the folder is rebuilt from its fid by
                    // MirrorResolver.buildMirrorJson. A non-empty one is used as is.
                    mirrorConfig.setMirrorConfig(StringUtils2.isEmpty(currentFolder.getMirrorConfig())
                            ? MirrorResolver.buildMirrorJson(currentFolder.getFid()) : currentFolder.getMirrorConfig());
                }
                // A mirror folder that has no fid, or whose Mirror lookup gives null or an empty
                // yun pan domain, shows a toast and finishes the activity. It returns the bare
                // view before initView and before any load, while still reporting the end of the
                // view-creation trace.
                if (currentFolder.getIsMirror() == 1) {
                    if (!StringUtils2.isNotEmpty(currentFolder.getFid())) {
                        ToastUtils2.show(getActivity(), "暂不支持打开");
                        getActivity().finish();
                        NBSFragmentSession.fragmentOnCreateViewEnd(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
                        return view;
                    }
                    Mirror mirror = MirrorConfig2.findMirrorForUnit(currentFolder.getFid());
                    if (mirror == null || !StringUtils2.isNotEmpty(mirror.getYunPanDomain())) {
                        ToastUtils2.show(getActivity(), "暂不支持打开");
                        getActivity().finish();
                        NBSFragmentSession.fragmentOnCreateViewEnd(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
                        return view;
                    }
                }
            }
            // Read after the mirror checks, so an early return above leaves the field at its
            // initial value.
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        // initView must run before the first load, because the load callbacks and loadMoreListener
        // touch loadingView, recyclerView and loadMoreFooter.
        initView(view);
        // The first page is fetched through the load-more listener itself. This puts the footer
        // into its loading state and calls loadData(false) while pageNo is still 1.
        if (loadMoreListener != null)
            loadMoreListener.onLoadMore();

        // The inflated view is wrapped in a SwipeBackLayout whose swipe triggers the activity's
        // back press. The wrapper, not the inflated view, is returned as the fragment's root.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View swipeView = swipeBackLayout.wrap(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
        return swipeView;
    }

    /**
     * Factory that attaches the given arguments, which must use the keys read in onCreateView.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new CloudFolderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        CloudFolderChooser.onCancelled();
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * The footer is registered both as a footer row and as the load-more view, with auto-loading
     * on. It starts hidden until refreshLoadMoreState decides otherwise.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Also invoked directly from onCreateView for the initial load, so the first page and later
     * pages go through the same path.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadData(false);
        }
    };

    /**
     * The adapter queries this to decide whether a row can be selected and whether it can be
     * entered. Entering pushes a child fragment.
     */
    public DalneTiaFileAdapter.DalneTiaFolderListener folderActionListener = new DalneTiaFileAdapter.DalneTiaFolderListener() {
        @Override
        public boolean isSelectable(DalneTiaFile1 folder) {
            return !isFolderDisabled(folder);
        }

        @Override
        public boolean canEnter(DalneTiaFile1 folder) {
            if (isEnterable(folder)) {
                return true;
            }
            return false;
        }

        @Override
        public void onEnterFolder(final DalneTiaFile1 folder) {
            openSubFolder(folder);
        }
    };

    /**
     * Checkbox state is backed by the parent hub's selected-files list, not by this fragment's
     * fields.
     */
    public DalneTiaFileAdapter.DalneTiaActionListener folderSelectListener = new DalneTiaFileAdapter.DalneTiaActionListener() {
        @Override
        public void onItemLongClick(DalneTiaFile1 item) {

        }

        @Override
        public boolean isFileChecked(DalneTiaFile1 item) {
            // A row shows as checked when any file in the parent's selection has the same resid.
            return isInParentList(item);
        }

        @Override
        public void onFileChecked(boolean isChecked, DalneTiaFile1 item) {
            // Checking adds through the parent's addFile. Unchecking removes only the first
            // selected entry with a matching resid.
            if (isChecked) {
                ((CloudListHubFragment) getParentFragment()).addFile(item);
            } else {
                removeFolderItem(item);
            }
        }
    };

    /**
     * The left action goes back. The right action, which initView hides for the root folder, opens
     * the create-folder screen.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View action) {
            if (action == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                openCreateFolder();
            }
        }
    };

    /**
     * Shared by the reload view and the no-data tip. Tapping the tip opens create-folder instead
     * of reloading. The NBS enter and exit calls wrap the whole switch.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.reload_view:
                    reloadList();
                    break;

                case R.id.no_data_tip:
                    openCreateFolder();
                    break;

                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The order of checks matters: the picking modes return before the disabled check, so in those
     * modes disabled rows can still be chosen.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            DalneTiaFile1 item = folderAdapter.getItem(position);

            // In modes 32920 and 32919 a click selects. A root-directory row is entered, and any
            // other row ends the screen with that row as the result.
            if (mode == 32920 || mode == 32919) {
                if (DalneTiaFileHelper.isRootDirectory(item)) {
                    openSubFolder(item);
                } else {
                    finishWithFolder(item);
                }
                return;
            }

            // In all other modes a disabled row is ignored, a root-directory row is entered, and
            // any other row becomes the move target. The request is chosen by cloud type.
            if (isFolderDisabled(item)) {
                return;
            }

            if (DalneTiaFileHelper.isRootDirectory(item)) {
                openSubFolder(item);
                return;
            }

            if (isNotUnitCloud()) {
                moveInPersonalCloud(item);
            } else {
                moveToUnitFolder(item);
            }
        }
    };

    // A folder is disabled when it is the source folder or one of the items being moved
    private boolean isFolderDisabled(DalneTiaFile1 item) {
        // Root-directory rows are never disabled. The parentItem and moveList checks apply only
        // outside the modes 32920, 32919 and 33024, so in those modes this method returns false
        // for every row.
        if (DalneTiaFileHelper.isRootDirectory(item)) {
            return false;
        }
        if (mode != 32920 && mode != 32919 && mode != 33024) {
            if (parentItem != null && StringUtils3.isEqual(item.getResid(), parentItem.getResid())) {
                return true;
            }
            if (moveList != null) {
                for (DalneTiaFile1 file : moveList) {
                    if (StringUtils3.isEqual(item.getResid(), file.getResid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * In modes 32920 and 32919 every row is enterable. Otherwise, when parentItem is null or the
     * row is parentItem, the result is true only if moveList is non-empty and none of its folders
     * shares the row's resid. For example, moveList [file A] gives true, and an empty list gives
     * false. For any other row, only the first moveList entry is examined.
     */
    private boolean isEnterable(DalneTiaFile1 item) {
        boolean enterable = false;
        if (mode != 32920 && mode != 32919) {
            if (parentItem == null || StringUtils3.isEqual(item.getResid(), parentItem.getResid())) {
                if (moveList != null) {
                    for (DalneTiaFile1 file : moveList) {
                        if (!file.isIsfile() && StringUtils3.isEqual(item.getResid(), file.getResid())) {
                            return false;
                        }
                        enterable = true;
                    }
                }
                return enterable;
            }
            Iterator<DalneTiaFile1> iterator = moveList.iterator();
            if (!iterator.hasNext()) {
                return enterable;
            }
            DalneTiaFile1 file = iterator.next();
            if (!file.isIsfile() && StringUtils3.isEqual(item.getResid(), file.getResid())) {
                return enterable;
            }
        }
        return true;
    }

    /**
     * Reports the chosen folder and the current folder to CloudFolderChooser first. It then
     * returns the folder under the "folder" extra with RESULT_OK and finishes the activity.
     */
    private void finishWithFolder(DalneTiaFile1 folder) {
        CloudFolderChooser.onFilesChosen(folder, currentFolder);
        Intent intent = new Intent();
        intent.putExtra("folder", folder);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Chooses one of five requests from DalneTiaFileHelper checks on parentItem and the target.
     * moveResources handles isPersonal on both checks. moveShareResources handles isSameShare or
     * the final fallback. copyUserResToShare handles the remaining personal case. copyShareToShare
     * handles isBothShared, and saveShare handles a personal target otherwise.
     */
    private void moveInPersonalCloud(DalneTiaFile1 item) {
        if (DalneTiaFileHelper.isPersonal(parentItem, item)) {
            if (DalneTiaFileHelper.isPersonal(null, item)) {
                moveFolderItems(item);
            } else if (DalneTiaFileHelper.isSameShare(parentItem, item)) {
                loadFolderShare(item);
            } else {
                loadShareMembers(item);
            }
        } else if (DalneTiaFileHelper.isBothShared(parentItem, item)) {
            shareFileToFolder(item);
        } else if (DalneTiaFileHelper.isPersonal(null, item)) {
            quitShare(item);
        } else {
            loadFolderShare(item);
        }
    }

    /**
     * Unit cloud uses the paged loadCloudList. In the personal cloud, a root-directory current
     * folder goes through CloudListService without paging, and every other case goes through
     * loadPersonalList.
     */
    private void loadData(boolean reload) {
        if (isNotUnitCloud()) {
            if (currentFolder != null) {
                if (DalneTiaFileHelper.isRootDirectory(currentFolder)) {
                    loadFolderList();
                } else {
                    loadPersonalList(reload);
                }
            } else {
                loadPersonalList(reload);
            }
        } else {
            loadCloudList(reload);
        }
    }

    /**
     * Compares by resid against the parent hub's current selection. It runs on each bind, so the
     * cast to CloudListHubFragment must hold.
     */
    private boolean isInParentList(DalneTiaFile1 item) {
        for (DalneTiaFile1 file : ((CloudListHubFragment) getParentFragment()).getSelectedFiles()) {
            if (StringUtils3.isEqual(item.getResid(), file.getResid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With reload true, paging restarts from page 1. The page is captured before the request so
     * later increments don't change it. At the top level the resid is sent empty, and the fid
     * argument is included.
     */
    private void loadCloudList(boolean reload) {
        if (reload) {
            pageNo = 1;
        }
        int page = pageNo;
        String resId = currentFolder == null ? "" : currentFolder.getResid();
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                .setResponseParser(new ResponseParser<CloudListResponse>() {
                    @Override
                    public CloudListResponse parse(ResponseBody body) throws IOException {
                        String result = body.string();
                        return parseListResponse(result);
                    }
                })
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listSarepanDirs(AccountManager.getInstance().getCurrentAccount().getPuid(), resId, page, 500, fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        // The full-screen spinner appears only for the first page. Later pages
                        // rely on the footer's loading state.
                        if (resource.isLoading()) {
                            if (pageNo == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // A success with null data changes nothing but the spinner. No reload
                            // view is shown.
                            if (resource.data != null) {
                                applyFolderList(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Every list request turns the raw body into a CloudListResponse through GsonFactory.
     */
    private CloudListResponse parseListResponse(String json) {
        return GsonFactory.fromJson(json, CloudListResponse.class);
    }

    /**
     * Shared read-write folders are listed by share id through loadSharedList. That call always
     * passes false, whatever reload was. Other folders page through listDirs like loadCloudList,
     * without the fid argument.
     */
    private void loadPersonalList(boolean reload) {
        if (DalneTiaFileHelper.isSharedRwFolder(currentFolder)) {
            loadSharedList(false);
        } else {
            if (reload) {
                pageNo = 1;
            }
            int page = pageNo;
            String resId = currentFolder == null ? "" : currentFolder.getResid();
            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                    .setResponseParser(new ResponseParser<CloudListResponse>() {
                        @Override
                        public CloudListResponse parse(ResponseBody body) throws IOException {
                            String result = body.string();
                            return parseListResponse(result);
                        }
                    })
                    .setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .listDirs(AccountManager.getInstance().getCurrentAccount().getPuid(), resId, page, 500)
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                if (pageNo == 1) {
                                    loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    loadingView.setVisibility(View.GONE);
                                }
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    applyFolderList(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Pages with sharePageNo instead of pageNo. The share id comes from the current folder's rw
     * share info, and the folder's own resid is sent alongside it.
     */
    private void loadSharedList(boolean reload) {
        if (reload) {
            sharePageNo = 1;
        }
        int page = sharePageNo;
        String shareId = currentFolder == null ? "" : currentFolder.getShareInfo().getRw().getShareid();
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                .setResponseParser(new ResponseParser<CloudListResponse>() {
                    @Override
                    public CloudListResponse parse(ResponseBody body) throws IOException {
                        String result = body.string();
                        return parseListResponse(result);
                    }
                })
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listShareDirsPage(AccountManager.getInstance().getCurrentAccount().getPuid(), shareId, currentFolder.getResid(), page, 500)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            if (pageNo == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                applyFolderList(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Reached from loadData only when isRootDirectory(currentFolder) is true, so the id sent is
     * "0" on that path. On success the response's share info is copied onto currentFolder before
     * the rows are applied. Loading and error states leave the views untouched.
     */
    private void loadFolderList() {
        String folderId = DalneTiaFileHelper.isRootDirectory(currentFolder) ? "0" : currentFolder.getResid();
        CloudListService.getInstance().getList(folderId, mirrorConfig).observe(this,
                new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null) {
                                currentFolder.setShareInfo(resource.data.getShareInfo());
                            }
                            applyFolderList(resource.data);
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * Removes through the iterator so the parent's list is changed in place, and stops after the
     * first resid match.
     */
    private void removeFolderItem(DalneTiaFile1 item) {
        Iterator<DalneTiaFile1> iterator = ((CloudListHubFragment) getParentFragment()).getSelectedFiles().iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 file = iterator.next();
            if (StringUtils3.isEqual(item.getResid(), file.getResid())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * At the top level the new folder goes right after the root row. For [share, root, a], root is
     * at 1, so it is inserted at 2. With no rootFolder, the index is 0, so it goes to position 1
     * in a non-empty list and 0 in an empty one. Inside a folder it goes first.
     */
    private void addNewFolder(DalneTiaFile1 newFolder) {
        if (currentFolder == null) {
            int index = 0;
            if (rootFolder != null) {
                index = folderItems.indexOf(rootFolder);
            }
            if (folderItems.size() > index) {
                folderItems.add(index + 1, newFolder);
            } else {
                folderItems.add(0, newFolder);
            }
        } else {
            folderItems.add(0, newFolder);
        }
        folderAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * The child instance gets the same arguments, with the clicked row as its folder, and is added
     * through the parent FragmentHub. The raw ArrayList cast satisfies putParcelableArrayList.
     */
    private void openSubFolder(DalneTiaFile1 item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", item);
        bundle.putParcelableArrayList("moveList", (ArrayList) moveList);
        bundle.putParcelable("parentItem", parentItem);
        bundle.putInt("mode", mode);
        bundle.putInt("yunPanType", yunPanType);
        bundle.putString("fid", fid);
        bundle.putParcelable("mirrorConfig", mirrorConfig);

        Fragment fragment = new CloudFolderFragment();
        fragment.setArguments(bundle);
        FragmentHub parent = (FragmentHub) getParentFragment();
        parent.addFragment(fragment, false, true);
    }

    /**
     * Resets the active page counter to 1 through loadData(true).
     */
    private void reloadList() {
        loadData(true);
    }

    /**
     * On success, a non-empty data list replaces the server message with the same-name string, in
     * its multiple form when more than one item was moved. The screen then toasts, posts
     * FileSelection on EventBus, sets RESULT_OK and finishes. On failure it only toasts and stays
     * open.
     */
    private void showMoveResult(CloudListResponse response) {
        if (response.getResult()) {
            List<DalneTiaFile1> list = response.getData();
            if (list != null && list.size() > 0) {
                if (moveList.size() > 1) {
                    response.setMsg(getResources().getString(R.string.cloud_has_same_name_mutiple));
                } else {
                    response.setMsg(getResources().getString(R.string.cloud_has_same_name));
                }
            }
            ToastUtil.showToast(getContext(), response.getMsg());
            EventBus.getDefault().post(new FileSelection());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtil.showToast(getContext(), response.getMsg());
        }
    }

    /**
     * The mode parameter shadows the field and is what CloudEditActivity receives. When both the
     * file and currentFolder are non-null, the file takes the current folder's share info before
     * being sent as "editItem".
     */
    private void openEditFolder(DalneTiaFile1 file, int mode, int requestCode) {
        Intent i = new Intent(getContext(), CloudEditActivity.class);
        i.putExtra("folder", currentFolder);
        if (file != null && currentFolder != null) {
            file.setShareInfo(currentFolder.getShareInfo());
        }
        i.putExtra("fid", fid);
        i.putExtra("editItem", file);
        i.putExtra("yunPanType", yunPanType);
        i.putExtra("mirrorConfig", mirrorConfig);
        i.putExtra("mode", mode);
        startActivityForResult(i, requestCode);
    }

    /**
     * Sends moveShareResources with the target's resid, the target's share id and the joined moved
     * resids. The try means a target without share info throws before any request and only prints
     * the stack trace.
     */
    private void loadFolderShare(final DalneTiaFile1 item) {
        try {
            String shareId = item.getShareInfo().getShareid();
            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                    .setResponseParser(new ResponseParser<CloudListResponse>() {
                        @Override
                        public CloudListResponse parse(ResponseBody body) throws IOException {
                            String s = body.string();
                            return parseListResponse(s);
                        }
                    }).setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class).moveShareResources(AccountManager.getInstance().getCurrentAccount().getPuid(), item.getResid(), shareId, joinResIds())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    showMoveResult(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameters as loadFolderShare but calls copyUserResToShare. The result goes through
     * showMoveResult in the same way.
     */
    private void loadShareMembers(final DalneTiaFile1 item) {
        try {
            String shareId = item.getShareInfo().getShareid();
            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                    .setResponseParser(new ResponseParser<CloudListResponse>() {
                        @Override
                        public CloudListResponse parse(ResponseBody body) throws IOException {
                            String s = body.string();
                            return parseListResponse(s);
                        }
                    }).setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class).copyUserResToShare(AccountManager.getInstance().getCurrentAccount().getPuid(), item.getResid(), shareId, joinResIds())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    showMoveResult(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain move with no share id: the target resid and the comma-joined moved resids.
     */
    private void moveFolderItems(final DalneTiaFile1 item) {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                .setResponseParser(new ResponseParser<CloudListResponse>() {
                    @Override
                    public CloudListResponse parse(ResponseBody body) throws IOException {
                        String s = body.string();
                        return parseListResponse(s);
                    }
                }).setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class).moveResources(AccountManager.getInstance().getCurrentAccount().getPuid(), item.getResid(), joinResIds())
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                showMoveResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Unit-cloud move. It adds the fid argument to the target resid and the joined moved resids.
     */
    private void moveToUnitFolder(final DalneTiaFile1 item) {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                .setResponseParser(new ResponseParser<CloudListResponse>() {
                    @Override
                    public CloudListResponse parse(ResponseBody body) throws IOException {
                        String s = body.string();
                        return parseListResponse(s);
                    }
                }).setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class).moveSarepanResources(AccountManager.getInstance().getCurrentAccount().getPuid(), item.getResid(), joinResIds(), fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                showMoveResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Uses only the first entry of moveList. The source share id and owner come from parentItem,
     * and the target's share id, puid and resid follow. Any exception while building the call,
     * such as an empty moveList, is caught and printed.
     */
    private void shareFileToFolder(final DalneTiaFile1 item) {
        try {

            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                    .setResponseParser(new ResponseParser<CloudListResponse>() {
                        @Override
                        public CloudListResponse parse(ResponseBody body) throws IOException {
                            String s = body.string();
                            return parseListResponse(s);
                        }
                    }).setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .copyShareToShare(AccountManager.getInstance().getCurrentAccount().getPuid(), moveList.get(0).getResid(),
                            parentItem.getShareInfo().getShareid(), item.getShareInfo().getShareid(),
                            parentItem.getShareInfo().getOwner(), item.getPuid(), item.getResid())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    showMoveResult(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a CloudBaseResponse instead of a list. Only a success whose result is true toasts the
     * message, posts FileSelection, sets RESULT_OK and finishes. Failure or a false result leaves
     * the screen as it is.
     */
    private void quitShare(final DalneTiaFile1 item) {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                .setResponseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String result = body.string();
                        return GsonFactory.fromJson(result, CloudBaseResponse.class);
                    }
                }).setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .saveShare(AccountManager.getInstance().getCurrentAccount().getPuid(), parentItem.getShareInfo().getShareid(), item.getResid(), moveList.get(0).getResid())
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null && resource.data.getResult()) {
                                ToastUtils2.show(getContext(), resource.data.getMsg());
                                EventBus.getDefault().post(new FileSelection());
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * Returns the list position of the first file row, or 0 when there is none. For example,
     * [folder, folder, file] gives 2.
     */
    public int findFirstFileIndex() {
        int index = 0;
        for (DalneTiaFile1 item : folderItems) {
            if (item.isIsfile()) {
                index = folderItems.indexOf(item);
                break;
            }
        }
        return index;
    }

    /**
     * On result true, a first-page response clears folderItems, and later pages append to it. A
     * false result shows the reload view wired to retryClickListener. Any exception in processing
     * is caught and printed, so the views stay as they were.
     */
    private void applyFolderList(CloudListResponse response) {
        try {
            if (response.getResult()) {
                if (pageNo == 1) {
                    folderItems.clear();
                }
                // Only the first top-level response synthesizes rows: the share row when
                // shareCount is above 0, then the root row. The root row therefore sits at index 0
                // or 1, as addNewFolder expects.
                if (currentFolder == null && rootFolder == null) {
                    rootFolder = createRootFolder(response.getCurDir());
                    if (response.getShareCount() > 0) {
                        DalneTiaFile1 shareFolder = createShareFolder(response.getCurDir());
                        folderItems.add(shareFolder);
                    }
                    folderItems.add(rootFolder);
                } else {
                    if (currentFolder != null) {
                        currentFolder.setShareInfo(response.getShareInfo());
                    }
                }
                List<DalneTiaFile1> items = response.getData();
                // A page shorter than PAGE_SIZE is taken as the last page. Only a full page of 500
                // advances pageNo and sharePageNo, so the next load-more call asks for the following page.
                if (items.size() < PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    pageNo++;
                    sharePageNo++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                // Filtering runs before addAll, so rows whose resid is already listed, for example
                // from an earlier page, are not shown twice.
                filterDuplicates(items);
                folderItems.addAll(items);
                folderAdapter.notifyDataSetChanged();
                updateEmptyView();
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(retryClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits the incoming page in place. Folder rows, but not files, inherit the current folder's
     * share info when it exists. Any item whose resid equals an existing row's resid is removed.
     */
    private void filterDuplicates(List<DalneTiaFile1> list) {
        Iterator<DalneTiaFile1> itemIterator = list.iterator();
        while (itemIterator.hasNext()) {
            DalneTiaFile1 item = itemIterator.next();
            if (!item.isIsfile()) {
                if (currentFolder != null && currentFolder.getShareInfo() != null) {
                    item.setShareInfo(currentFolder.getShareInfo());
                }
            }
            for (DalneTiaFile1 folderItem : folderItems) {
                if (StringUtils3.isEqual(folderItem.getResid(), item.getResid())) {
                    itemIterator.remove();
                }
            }
        }
    }

    /**
     * Builds a virtual share row with resid "-1000", the shared read-write rest type and an empty
     * FolderShare. Its cfid is the current directory id, or "0" when that id is empty.
     */
    private DalneTiaFile1 createShareFolder(String resId) {
        DalneTiaFile1 shareFolder = new DalneTiaFile1();
        shareFolder.setResid("-1000");
        shareFolder.setRestype(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name());
        shareFolder.setShareInfo(new FolderShare());
        shareFolder.setName(getString(R.string.cloud_share_to_me));
        shareFolder.setCfid(StringUtils3.isEmpty(resId) ? "0" : resId);
        shareFolder.setCloudUserId(AccountManager.getInstance().getCurrentAccount().getPuid());
        shareFolder.setIsfile(false);
        shareFolder.setCloudType(yunPanType);
        shareFolder.setIsfile(false);
        return shareFolder;
    }

    /**
     * Assigns the field as well as returning it. An empty directory id becomes "0", and the object
     * id is set to "-1".
     */
    private DalneTiaFile1 createRootFolder(String resId) {
        rootFolder = new DalneTiaFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        resId = StringUtils3.isEmpty(resId) ? "0" : resId;
        rootFolder.setResid(resId);
        rootFolder.setObjectId("-1");
        rootFolder.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        rootFolder.setIsempty(true);
        return rootFolder;
    }

    /**
     * Re-evaluates the footer first, then toggles the tip. At the top level the tip text is
     * coloured from index 2 to its end and opens create-folder when tapped. Inside a folder it
     * shows the no-folder text.
     */
    private void updateEmptyView() {
        refreshLoadMoreState();
        if (folderItems == null || folderItems.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
            if (currentFolder == null) {
                SpannableString spannableString = new SpannableString(getContext().getResources().getString(R.string.create_folder_first));
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 2, spannableString.length(), 0);
                noDataTip.setText(spannableString);
                noDataTip.setOnClickListener(retryClickListener);
            } else {
                noDataTip.setText(getContext().getResources().getString(R.string.no_folder));
            }
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the resids of moveList with commas and no trailing comma. For example, ids a, b and c
     * give "a,b,c", and an empty list gives "".
     */
    private String joinResIds() {
        StringBuilder resIds = new StringBuilder();
        for (int i = 0; i < moveList.size(); i++) {
            if (i == moveList.size() - 1) {
                resIds.append(moveList.get(i).getResid() + "");
            } else {
                resIds.append(moveList.get(i).getResid() + ",");
            }
        }
        return resIds.toString();
    }

    /**
     * Opens the edit screen with no item and mode 0, which is how a new folder is requested.
     */
    private void openCreateFolder() {
        openEditFolder(null, 0, REQUEST_CREATE_FOLDER);
    }

    /**
     * The right toolbar action is hidden when isRootFolder(currentFolder) is true. The title
     * depends on mode 32919. initLoadMore runs before the adapter is set, and a scroll listener
     * re-checks the footer whenever the scroll state changes.
     */
    private void initView(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
        if (DalneTiaFileHelper.isRootFolder(currentFolder)) {
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
        if (mode == 32919) {
            toolbar.getTitleView().setText(getContext().getResources().getString(com.gartetor.R.string.mine_header_clond));
        } else {
            toolbar.getTitleView().setText(getContext().getResources().getString(R.string.move_to));
        }

        loadingView = view.findViewById(com.gartetor.R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        noDataTip = (TextView) view.findViewById(R.id.no_data_tip);
        noDataTip.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        initLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshLoadMoreState();
            }
        });
        folderAdapter = new DalneTiaFileAdapter(getContext(), folderItems);
        folderAdapter.setSelectionListener(folderActionListener);
        folderAdapter.setListener(folderSelectListener);
        recyclerView.setAdapter(folderAdapter);
    }

    //检查加载更多的状态
    private void refreshLoadMoreState() {
        // Runs only when the footer reports no more pages. The footer is shown when the item count
        // minus 2 exceeds the visible span, meaning the list is longer than the screen. For
        // example, 30 items with positions 0 to 9 visible gives 28 > 9, so it is shown. With 5
        // items and 0 to 4 visible, 3 > 4 fails, so it is hidden. A position of -1 means nothing
        // is laid out.
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - 2 > lastPosition - firstPosition && lastPosition != -1 && firstPosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Both the personal and the shared paths count as not unit cloud. Only the unit ordinal
     * selects the unit-cloud endpoints.
     */
    private boolean isNotUnitCloud() {
        return yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // These lifecycle overrides only add NBS session calls around the framework's own
        // implementation, and they keep its order.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CloudFolderFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CloudFolderFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CloudFolderFragment.class.getName(), this);
        super.onPause();
    }

}
