/*
 * Shows the resources of one group folder in a RecyclerView and loads them through a LoaderManager
 * whose loader id is the folder's cfid cast to int. onCreateView reads group and folder from the
 * arguments, builds the views in initView, then calls loadData. The DataLoader's completeListener
 * parses and filters each result, and ResourceLoaderCallbacks.onLoadFinished passes it to
 * updateResourceList, which refills the shared resources list that the adapter draws. A tapped
 * item opens in one of three places: a group resource screen, a cloud-file viewer or the general
 * opener. A failed load shows a reload view that calls loadData again.
 */
package app.group.listing;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.ResourceAdapter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.router.ServiceRouter;
import app.base.BaseFragment;
import app.api.ApiUrls;
import app.launch.ResourceCollector;
import app.launch.ResourceHelper;
import app.launch.ResourceOpener;
import app.cloud.audio.DalneTiaFileHelper;
import app.image3.CollectionUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class ResourceListFragment extends BaseFragment {

    /**
     * Filled from the "group" and "folder" arguments in onCreateView. The folder's cfid picks both
     * the request URL and the loader id, so both fields must be set before loadData runs.
     */
    public Group group;
    public Resource folder;
    public View loadingView;
    public View reloadView;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public ResourceAdapter adapter;
    /**
     * This same list instance is handed to the adapter in initView, so updateResourceList must
     * clear and refill it in place rather than assign a new list.
     */
    public List<Resource> resources = new ArrayList<>();
    public ListFooter footer;
    public ResourceOpener resourceHelper = new ResourceOpener();

    public ResourceListFragment() {
    }
    public NBSTraceUnit _nbs_trace;

    /**
     * 如果是云盘资源，打开云盘
     */
    private void launchDalneTia(Resource resource, YunPan object) {
        // The YunPan contents become a cloud file, and its name is set from the YunPan object.
        DalneTiaFile1 dalneTiaFile = DalneTiaFileHelper.toDalneTiaFile(object);
        dalneTiaFile.setName(object.getName());
        CloudParams params = new CloudParams();
        params.setDalneTiaFile(dalneTiaFile);
        // The download ban is taken from the wrapping resource, not from the YunPan contents.
        params.setForbidDownload(resource.getForbidDownload());
        YunPanAnalysis analysisObject = new YunPanAnalysis();
        // Tags this open with source value 2 in the statistics object sent along with the params.
        analysisObject.setBookFrom(2);
        params.setAnalysisObject(analysisObject);
        ServiceRouter.getInstance().getService(IDalneTiaService.class).openFile(getContext(), params);
    }

    /**
     * Handles every DataLoader result but acts only on the one whose id matches the current
     * folder's loader id. When the group lacks the add-data-folder right, entries with cataid
     * "100000001" are removed if their AppInfo level is above 900, and every entry with that
     * cataid has its contents cleared. For example, level 901 is dropped, while level 900 stays
     * with null contents.
     */
    public final DataLoader.OnCompleteListener completeListener = (context, id, result) -> {
        if (id == (int) ResourceHelper.getFolderInfo(folder).getCfid()) {
            // Parsing comes first so that getData holds a List of Resource for the cast below.
            DataParser.parseList3(getActivity(), result, Resource.class);
            if (!canAddDataFolder(group)) {
                if (result.getStatus() == 1) {
                    List<Resource> rsList = (List<Resource>) result.getData();
                    // An explicit Iterator is needed so entries can be removed during the walk;
                    // removing through the list inside a for-each would throw
                    // ConcurrentModificationException.
                    Iterator<Resource> iterator = rsList.iterator();
                    while (iterator.hasNext()) {
                        Resource item = iterator.next();
                        if (StringUtils3.isEqual(item.getCataid(), "100000001")) {
                            AppInfo extra = (AppInfo) item.getContents();
                            // The comparison is strict, so an entry at exactly level 900 is kept.
                            if (900 < extra.getLevel()) {
                                iterator.remove();
                            }
                            item.setContents(null);
                        }
                    }
                }
            }
        }
    };

    /**
     * 加载更多
     */
    private void updateLoadMoreState() {
        //加载更多
        if (footer.getStatus() == 2) {
            //判断一下屏幕中item的个数，如果屏幕中能显示所有的item，就不允许加载更多
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Runs only when the footer status is 2. Data rows (item count minus footer views) are
            // compared with the visible span last minus first. With 20 items, 1 footer and rows 0
            // to 7 visible, 19 > 7, so load-more is enabled and triggered. With 5 items, 0 footers
            // and rows 0 to 5 visible, 5 > 5 is false, so it is disabled.
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - adapter.getFooterViews().size() > lastVisibleItemPosition - firstVisibleItemPosition) {
                footer.setLoadEnable(true);
                footer.loadMore();
            } else {
                footer.setLoadEnable(false);
            }
            // Rebinds the list so the footer redraws in its new state.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before loadData, which reads loadingView and reloadView. The adapter is built over
     * the shared resources list with the footer appended after the data rows.
     */
    private void initView(View parent) {
        recyclerView = (RecyclerView) parent.findViewById(R.id.rv_resource);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // When the user starts dragging, the audio player is switched to its SWITCH_WINDOW window.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().switchWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
            }
        });
        adapter = new ResourceAdapter(getActivity(), resources);
        adapter.setListener(new ResourceAdapter.OnResourceActionListener() {
            @Override
            public void onAddFavorite(Resource item) {
                // The loading view is shown in onStart and hidden again in onComplete.
                ResourceCollector.collect(getActivity(), item, new ResourceCollector.CollectCallback() {
                    @Override
                    public void onComplete(Result result) {
                        // The callback can arrive after the fragment is detached, when getActivity
                        // would be null, so it returns early then.
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }

                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onRemoveFavorite(final Resource resource) {
            }

            @Override
            public void onItemClick(Resource resource) {
                // Tests run in order: cataid "100000017" first, then YunPan contents, then the
                // general opener with login. A resource matching both of the first two goes to the
                // group resource screen.
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    GroupUtils.openResourceActivity(getActivity(), group, resource,
                            1, 64172);
                } else if (resource.getContents() instanceof YunPan) {
                    launchDalneTia(resource, (YunPan) resource.getContents());
                } else {
                    resourceHelper.openResourceWithLogin(getContext(), ResourceListFragment.this, resource);
                }
            }
        });
        footer = new ListFooter(getActivity());
        footer.contentView.setBackgroundColor(getResources().getColor(com.elnoren.ocr.R.color.white));
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        // The footer starts disabled; updateLoadMoreState enables it only when the data rows do
        // not all fit on screen.
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
        recyclerView.setAdapter(adapter);

        loadingView = parent.findViewById(com.gartetor.R.id.loading_transparent);
        reloadView = parent.findViewById(R.id.reload);
        emptyView = (TextView) parent.findViewById(R.id.tv_empty);
        // Only the text is set here; updateResourceList toggles the view's visibility after each
        // successful load.
        emptyView.setText(getString(R.string.topiclist_resoure_nothing));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().switchWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // Load-more is re-evaluated on every scroll state change, not just when dragging
                // starts.
                updateLoadMoreState();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Returns true only when group, its auth and an addDataFolder value of 1 are all present. A
     * null group or auth gives false, which turns on the filtering in completeListener.
     */
    private boolean canAddDataFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * The args are expected to hold "group" and "folder" parcelables, which onCreateView reads.
     */
    public static ResourceListFragment newInstance(Bundle args) {
        ResourceListFragment fragment = new ResourceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Resource getCurrentFolder() {
        return folder;
    }

    public void loadData() {
        Bundle args = new Bundle();
        String apiUrl = null;
        // A cfid of -1 selects the flagged URL with a trailing 0 argument; any other cfid uses the
        // plain group resource URL.
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1L) {
            apiUrl = ApiUrls.getGroupResourceUrlWithFlag(1,
                    group.getId(), ResourceHelper.getFolderInfo(folder).getCfid(), 0);
        } else {
            apiUrl = ApiUrls.getGroupResourceUrl(1,
                    group.getId(), ResourceHelper.getFolderInfo(folder).getCfid());
        }
        args.putString("apiUrl", apiUrl);
        // initLoader reuses a live loader with the same id and its old result, so the loader is
        // destroyed first to force a fresh request.
        getLoaderManager().destroyLoader((int) ResourceHelper.getFolderInfo(folder).getCfid());
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // The reload view is hidden and its click handler removed; updateResourceList reinstalls
        // both only on failure.
        reloadView.setOnClickListener(null);
        // The long cfid is cast to int here, in onCreateLoader, in onLoadFinished and in
        // completeListener, so all four agree on the same id.
        getLoaderManager().initLoader((int) ResourceHelper.getFolderInfo(folder).getCfid(), args, new ResourceLoaderCallbacks());
    }


    /**
     * Redraws the list after its resources changed in place.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns at once when row 0 is already visible. When the last visible row is past 10, it
     * first jumps to row 10 so the smooth scroll covers at most about ten rows. For example, with
     * rows 30 to 37 visible it jumps to 10, then glides to 0.
     */
    public void scrollToTop() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        if (first == 0) {
            return;
        }
        if (last > 10) {
            recyclerView.scrollToPosition(10);
        }
        recyclerView.smoothScrollToPosition(0);
    }


    /**
     * Status 1 counts as success and replaces the list contents. Any other status leaves the
     * previous rows in place and shows the reload view, whose click repeats loadData.
     */
    private void updateResourceList(Result result) {
        if (result.getStatus() == 1) {
            resources.clear();
            // Null or empty data leaves the cleared list empty, so the empty view appears.
            if (!CollectionUtils.isEmpty((Collection<?>) result.getData())) {
                resources.addAll((Collection<? extends Resource>) result.getData());
            }
            adapter.notifyDataSetChanged();
            if (CollectionUtils.isEmpty(resources)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    loadData();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public final class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Returns null for any id other than the current folder's.
            Loader<Result> loader = null;
            if (id == (int) ResourceHelper.getFolderInfo(folder).getCfid()) {
                loader = new DataLoader(getActivity(), args);
                ((DataLoader) loader).setOnCompleteListener(completeListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the loader after delivery means the next initLoader with this id builds a
            // new loader.
            getLoaderManager().destroyLoader(id);
            // The loading view is hidden whatever the id; the list is updated only for the current
            // folder's id.
            loadingView.setVisibility(View.GONE);
            if (id == (int) ResourceHelper.getFolderInfo(folder).getCfid()) {
                updateResourceList(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap each lifecycle callback; the super call sits between the begin and
        // end hooks.
        NBSTraceEngine.startTracingInFragment(ResourceListFragment.class.getName());

        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ResourceListFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ResourceListFragment.class.getName(), "com.elnoren.mobile.group.branch.ResourceListFragment", container);

        // Without arguments, group and folder keep whatever values they already had.
        Bundle bundle = getArguments();
        if (bundle != null) {
            group = bundle.getParcelable("group");
            folder = bundle.getParcelable("folder");
        }
        View contentView = inflater.inflate(R.layout.fragment_group_resource_list, container, false);
        initView(contentView);
        // The load starts as soon as the views exist, so every view recreation fetches the folder
        // again.
        loadData();
        View localView = contentView;

        NBSFragmentSession.fragmentOnCreateViewEnd(ResourceListFragment.class.getName(), "com.elnoren.mobile.group.branch.ResourceListFragment");
        return localView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ResourceListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ResourceListFragment.class.getName(), "com.elnoren.mobile.group.branch.ResourceListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ResourceListFragment.class.getName(), "com.elnoren.mobile.group.branch.ResourceListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ResourceListFragment.class.getName(), "com.elnoren.mobile.group.branch.ResourceListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ResourceListFragment.class.getName(), "com.elnoren.mobile.group.branch.ResourceListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ResourceListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
