/*
 * Lists a course's PPT folders so the user can pick a destination for the entries in moveList:
 * tapping a row returns that folder to the hosting activity and finishes it, while a folder's open
 * action pushes another instance of this fragment for that subfolder through the parent
 * FragmentHub. onCreateView reads clazz, course, folder (null at the top level), parentFolder,
 * moveList and openMode from the arguments, builds the views and requests page 1. Pages come from
 * CourseApi.getFolderList as observed LiveData, and applyPageResult fills pptList, which the
 * adapter shares by reference. At the top level a synthetic root entry is put first on every first
 * page. PptPair events from EventBus and the create-folder activity result also refresh or extend
 * the list.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.ui.CreatePptFolderActivity;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.network.api.CourseApi;
import app.base.BaseFragment;
import app.base.FragmentHub;
import app.chat.model.PptPair;
import app.course.CourseLoader;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.util2.ToastUtils2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件夹
 */
@NBSInstrumented
public class PptFolderFragment extends BaseFragment {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CREATE_FOLDER = 0x8077;
    /**
     * Sent as the page size with every folder-list request.
     */
    public static final int PAGE_SIZE = 100;
    public NBSTraceUnit traceUnit;
    public Clazz clazz;
    public Course course;
    /**
     * Folder whose contents are listed; null means the top level, which is requested with folder
     * id "0" and gets the synthetic root entry.
     */
    public ClassPPT folder;
    /**
     * Read by isDisabledTarget and hasMovableChild, and passed unchanged to nested instances
     * opened by openFolder.
     */
    public ClassPPT parentFolder;
    /**
     * Handed to the adapter itself in initView, so every change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    public List<ClassPPT> pptList = new ArrayList<>();
    /**
     * Forwarded unchanged to nested instances and to the create-folder activity.
     */
    public int openMode;

    public Context context;

    public CToolbar toolbar;
    public View loadingView;
    public View reloadView;
    public TextView emptyText;
    public ImageView emptyImage;
    /**
     * Next page to request: reset to 1 on refresh and on PptPair events, incremented by
     * applyPageResult when more pages remain; fetchPage's parameter of the same name shadows it.
     */
    public int page = 1;
    public LoadMoreFooter loadMoreFooter;

    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public PptFolderAdapter adapter;
    public SwipeBackLayout swipeBackLayout;
    public List<ClassPPT> resultList = new ArrayList<>();
    /**
     * Entries being moved; replaced by the argument list in onCreateView. Folder entries (type 4)
     * here cannot be chosen as a target, and they feed hasMovableChild.
     */
    public List<ClassPPT> moveList = new ArrayList<>();

    /**
     * Adapter callbacks: highlighting is the inverse of isDisabledTarget, and the open action is
     * offered only where hasMovableChild is true.
     */
    public PptFolderAdapter.FolderActionListener adapterListener = new PptFolderAdapter.FolderActionListener() {
        @Override
        public void onFolderClick(ClassPPT ppt) {
            openFolder(ppt);
        }

        @Override
        public boolean canOpenFolder(ClassPPT ppt) {
            return hasMovableChild(ppt);
        }

        @Override
        public boolean isHighlighted(ClassPPT ppt) {
            return !isDisabledTarget(ppt);
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar v, View actionView) {
            if (actionView == toolbar.getRightAction()) {
                startCreateFolderActivity();
            } else if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            // Passes isFresh true so the full-screen loading view stays hidden while the footer
            // shows progress.
            fetchPage(true, page);
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            ClassPPT ppt = adapter.getItem(position);
            // A blocked target only shows a toast; any other row, including the synthetic root,
            // ends the picker with that folder as the result.
            if (isDisabledTarget(ppt)) {
                ToastUtils2.showToast(getContext(), "文件已存在该文件夹中");
            } else {
                returnSelectedFolder(ppt);
            }
        }
    };

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Page 1 makes applyPageResult clear the list and re-add the root before appending.
            page = 1;
            fetchPage(true, page);
        }
    };

    /**
     * The footer is registered as both footer view and load-more view, with auto load-more on, so
     * reaching the end calls loadMoreListener; it starts hidden until updateLoadMoreState decides.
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
     * Synthetic top-level entry with aid -1 and type 4. Its child-folder count of 0 makes
     * hasMovableChild false in both branches, so it can be picked but never opened.
     */
    private void addRootFolder() {
        ClassPPT root = new ClassPPT();
        root.setAid(-1L);
        root.setTitle("根目录");
        root.setType(4);
        root.setChildFolderNum(0);
        pptList.add(root);
    }

    private void initView(View layout) {
        toolbar = (CToolbar) layout.findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.move_to));
        toolbar.setOnActionClickListener(toolbarListener);
        setupToolbarAction();

        loadingView = layout.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);

        reloadView = layout.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Retries the page field's current value as a fresh load, so the full-screen
                // loading view stays hidden.
                fetchPage(true, page);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        emptyText = (TextView) layout.findViewById(R.id.showEmpty);
        emptyImage = (ImageView) layout.findViewById(R.id.ivEmpty);

        refreshLayout = layout.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; reloads come from the reload view, load-more and EventBus.
        refreshLayout.setEnableRefresh(false);

        recyclerView = layout.findViewById(R.id.rv_ppt);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Rechecks after each scroll-state change whether the footer should show.
                updateLoadMoreState();
            }
        });
        // Must run before setAdapter so the footer is registered before the first layout.
        initLoadMore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PptFolderAdapter(context, pptList);
        adapter.setListener(adapterListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void startCreateFolderActivity() {
        // Passes the course converted for the create activity, mode 0 and the current folder (null
        // at the top level).
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("course", (Parcelable) CourseLoader.convert(course));
        intent.putExtra("mode", 0);
        intent.putExtra("openMode", openMode);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER);
    }

    /**
     * Shows the footer only when the list holds more real items than fit on screen. Example: count
     * 25 with one footer and no header gives last real index 23; visible positions 0 to 9 span 9,
     * and 23 > 9 shows it. The check is skipped while loading, and NO_POSITION (nothing laid out)
     * hides it.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter.getStatus() != LoadMoreFooter.STATUS_LOADING) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();
            int lastItemRealPos = recyclerView.getAdapter().getItemCount() - footerCount - headerCount - 1;
            if (lastItemRealPos > lastPos - firstPos && lastPos != RecyclerView.NO_POSITION) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    public List<ClassPPT> getResultList() {
        return resultList;
    }

    /**
     * emptyImage is hidden in both cases; only the text marks an empty list. After a successful
     * top-level load the root entry keeps the list from being empty.
     */
    public void updateEmptyState() {
        if (pptList.isEmpty()) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        updateLoadMoreState();
    }

    public void setupToolbarAction() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        // The right action launches the create-folder activity through toolbarListener.
        toolbar.getRightAction().setActionIcon(R.drawable.create_folder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly created folder goes just after the synthetic root at the top level (index 1), or
        // at the head of the list inside a folder. At the top level, if the list is still empty,
        // it goes at index 0.
        if (requestCode == REQUEST_CODE_CREATE_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            ClassPPT newFolder = data.getParcelableExtra("folder");
            if (newFolder != null) {
                if (folder == null) {
                    pptList.add(Math.min(1, pptList.size()), newFolder);
                } else {
                    pptList.add(0, newFolder);
                }
                // A full refresh, because the insert position depends on whether the root entry is
                // present.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Saved here and passed to the adapter in initView; the lifecycle runs this before
        // onCreateView. Registering subscribes updateList to PptPair events.
        this.context = activity;
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PptFolderFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderFragment", container);
        // With no container no view is built, arguments are not read and nothing is loaded.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(PptFolderFragment.class.getName(),
                    "com.elnoren.mobile.fanya.ui.PptFolderFragment");
            return null;
        }
        Bundle bundle = getArguments();
        clazz = bundle.getParcelable("clazz");
        course = bundle.getParcelable("course");
        folder = bundle.getParcelable("folder");
        parentFolder = bundle.getParcelable("parentFolder");
        // Replaces the default empty list with the argument list.
        moveList = bundle.getParcelableArrayList("moveList");
        // This default applies only when the argument is absent.
        openMode = bundle.getInt("openMode", 30576);
        View contentView = inflater.inflate(R.layout.class_ppt_folder_list, null);
        initView(contentView);
        // isFresh false shows the full-screen loading view for the first load.
        fetchPage(false, page);
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // The swipe wrapper becomes the fragment's root view, so a swipe-back gesture acts like
        // the back button.
        contentView = swipeBackLayout.wrap(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(PptFolderFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderFragment");
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Clears every sticky event on the default bus, not only those for this fragment, before
        // unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PptFolderFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PptFolderFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderFragment");
    }

    /**
     * At the top level any event reloads. Inside a folder only an event naming this folder
     * reloads, and the second folder is checked only when the first is null. Example: folder aid
     * 42, first aid 7, second aid 42 gives no reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(PptPair item) {
        page = 1;
        if (folder == null) {
            fetchPage(true, page);
        } else {
            if (item.getFirst() != null) {
                if (item.getFirst().getAid() == folder.getAid()) {
                    fetchPage(true, page);
                }
            } else if (item.getSecond() != null && item.getSecond().getAid() == folder.getAid()) {
                fetchPage(true, page);
            }
        }
    }

    public static PptFolderFragment newInstance(Bundle bundle) {
        PptFolderFragment fragment = new PptFolderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the chosen folder under the key "folder" and finishes the hosting activity, closing
     * every nested level at once.
     */
    private void returnSelectedFolder(ClassPPT ppt) {
        Intent intent = new Intent();
        intent.putExtra("folder", ppt);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * The nested instance gets the same clazz, course, openMode, parentFolder and moveList, with
     * only folder changed; the parent fragment must be a FragmentHub for the cast to succeed.
     */
    private void openFolder(ClassPPT targetFolder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", targetFolder);
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("openMode", openMode);
        bundle.putParcelable("course", course);
        bundle.putParcelable("parentFolder", parentFolder);
        bundle.putParcelableArrayList("moveList", (ArrayList<ClassPPT>) moveList);
        Fragment fragment = new PptFolderFragment();
        fragment.setArguments(bundle);
        ((FragmentHub) getParentFragment()).addFragment(fragment, false, true);
    }

    private void requestFolderPage(boolean isFresh, int page) {
        // The parser reads the whole body as a string and maps it to ClassTaskData through the
        // shared Gson from GsonProvider.
        ApiClient.getInstance().withParser(new ResponseParser<ClassTaskData>() {
            @Override
            public ClassTaskData parse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, ClassTaskData.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, ClassTaskData.class);
            }
        }).withBaseUrl("https://learning.example/").create(CourseApi.class)
                .getFolderList(course.id,
                        page,
                        PAGE_SIZE,
                        folder == null ? "0" : ("" + folder.getAid())).observe(this, new Observer<Resource2<ClassTaskData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ClassTaskData> classTaskDataResource) {
                // The full-screen loading view appears only for a non-fresh load, that is the
                // first load from onCreateView.
                if (classTaskDataResource.isLoading()) {
                    if (isFresh) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (classTaskDataResource.isSuccess()) {
                    // Result 1 means success. Any other result shows the server's error message,
                    // and a null body shows no message. Both end the load as failed.
                    if (classTaskDataResource.data != null && classTaskDataResource.data.getResult() == 1) {
                        reloadView.setVisibility(View.GONE);
                        applyPageResult(classTaskDataResource);
                    } else {
                        if (classTaskDataResource.data != null) {
                            ToastUtils2.showToast(PptFolderFragment.this.getContext(), classTaskDataResource.data.getErrorMsg());
                        }
                        showLoadFailed();
                    }
                    // Hidden after a completed request whether or not it succeeded.
                    loadingView.setVisibility(View.GONE);
                } else if (classTaskDataResource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    showLoadFailed();
                }
            }
        });
    }

    /**
     * Uses the page field, not the page that was requested. Page 1 clears the list and, at the top
     * level, re-adds the root. Example: page 1 with totalCount 3 moves page to 2 and keeps
     * load-more on; page 3 with totalCount 3 turns load-more off.
     */
    private void applyPageResult(Resource2<ClassTaskData> data) {
        if (data.data.getResult() == 1) {
            ClassTaskData classTaskData = data.data;
            if (page == 1) {
                pptList.clear();
                if (folder == null) {
                    addRootFolder();
                }
                refreshLayout.finishRefresh();
            }
            // A response with result 1 and no data body is treated as the last page.
            if (classTaskData.getData() == null || page >= classTaskData.getData().getTotalCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                page++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            // Items are appended after page has been advanced, so the field already names the next
            // page to request.
            if (classTaskData != null && classTaskData.getData() != null) {
                List<ClassPPT> list = classTaskData.getData().getList();
                if (list != null) {
                    pptList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
            updateEmptyState();
        } else {
            ToastUtils2.showToast(getContext(), data.data.getMsg());
        }
    }

    /**
     * Public entry for every load; isFresh only decides whether the full-screen loading view is
     * shown.
     */
    public void fetchPage(boolean isFresh, int page) {
        requestFolderPage(isFresh, page);
    }

    private void showLoadFailed() {
        // Leaves load-more enabled so scrolling to the end retries; the reload view appears only
        // when nothing is listed.
        recyclerView.loadMoreFinish(false, true);
        loadMoreFooter.onLoadFinish(false, true);
        if (pptList.isEmpty()) {
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks folder rows a move cannot go to. Example with no parentFolder and moveList holding
     * folder aid 5 (type 4): row aid 5 is blocked, aid 0 is blocked, and the root (aid -1) is
     * allowed.
     */
    private boolean isDisabledTarget(ClassPPT checkFolder) {
        boolean disabled = false;
        if (parentFolder != null) {
            if (parentFolder.getAid() == checkFolder.getAid()) {
                // the parent itself is blocked unless it is the top level (aid 0)
                disabled = checkFolder.getAid() != 0;
            } else {
                for (ClassPPT ppt : moveList) {
                    // Only folder entries (type 4) block a row here, so a moved file with the same
                    // aid does not.
                    if (ppt.getType() == 4 && ppt.getAid() == checkFolder.getAid()) {
                        disabled = true;
                        break;
                    }
                }
            }
        } else {
            if (0 == checkFolder.getAid()) {
                disabled = true;
            } else {
                for (ClassPPT ppt : moveList) {
                    if (ppt.getType() == 4 && ppt.getAid() == checkFolder.getAid()) {
                        disabled = true;
                        break;
                    }
                }
            }
        }
        return disabled;
    }

    /**
     * Drives the adapter's canOpenFolder. The two branches treat the move list differently. The first
     * lets each iteration overwrite the result. The second requires every moved entry to differ
     * from checkFolder and needs a positive child-folder count. With an empty move list, both
     * branches return false.
     */
    private boolean hasMovableChild(ClassPPT checkFolder) {
        boolean hasMovableChild = false;
        if (parentFolder != null && checkFolder.getAid() != parentFolder.getAid()) {
            // the outcome is decided by the last entry of the move list
            for (ClassPPT ppt : moveList) {
                // Example: moveList aids [3, 8] and checkFolder aid 8 with 2 child folders gives
                // false; reversing the list to [8, 3] gives true.
                hasMovableChild = ppt.getAid() != checkFolder.getAid() && checkFolder.getChildFolderNum() > 0;
            }
        } else if (moveList != null) {
            // every moved entry has to pass, otherwise the answer is false
            for (ClassPPT ppt : moveList) {
                // Example: moveList aids [3, 8] with checkFolder aid 5 and 2 child folders returns
                // true; checkFolder aid 3 returns false at the first entry.
                if (checkFolder.getChildFolderNum() > 0 && ppt.getAid() != checkFolder.getAid()) {
                    hasMovableChild = true;
                } else {
                    return false;
                }
            }
        }
        return hasMovableChild;
    }

    /**
     * This and the following lifecycle overrides only wrap the super calls in tracing session
     * hooks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(PptFolderFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PptFolderFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PptFolderFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PptFolderFragment.class.getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PptFolderFragment.class.getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PptFolderFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
