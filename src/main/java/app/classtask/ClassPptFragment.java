/*
 * Shows one level of a course's lesson-material list and lets a teacher pin, move, rename, delete
 * and upload entries, or lets a picker choose entries and return them. Arguments read in
 * onCreateView fix the course, class, folder and modes; refreshList pages CourseApi data into
 * pinnedItems, unpinnedItems and allItems, and those lists back the adapter. Swipe menus, toolbar
 * menus and dialogs start server calls whose observers edit those lists or reload from PAGE_START.
 * uploadMode and pendingFolder must be set before showAddFileDialog, and files from the web upload
 * page return through messageReceiver. Opening a folder pushes another instance onto the parent
 * FragmentHub, and EventBus PptPair events make stacked instances reload.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.viewmodel.CoursePptViewModel;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.ui.ClassPPTAdapter;
import com.elnoren.mobile.fanya.ui.CreatePptFolderActivity;
import com.elnoren.mobile.fanya.ui.EditAllPptTaskActivity;
import com.elnoren.mobile.fanya.ui.MissionNameEditActivity;
import com.elnoren.mobile.fanya.ui.PptFolderListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import app.api.ApiUrls;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.core.menu.OptionMenu;
import app.base2.util.StringUtils2;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.api.CloudUrls;
import app.base.BaseFragment;
import app.base.FragmentHub;
import app.chat.model.PptPair;
import app.datalist.ListRequestCodes;
import app.course.CourseLoader;
import app.imaging.GsonProvider;
import app.json.GsonFactory;
import app.live.AttachMenuProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.network.api.CourseApi;
import app.network.api.TeachingUrls;
import app.net.retrofit.ResponseParser;
import app.options.ActionSheet;
import app.popup2.PptListEvent;
import app.course.track.CourseMenuTracker;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ClassPptFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so each
     * value must stay distinct from the other codes used in this class.
     */
    public static final int REQUEST_REFRESH = 0x9111;//刷新列表
    public static final int REQUEST_EDIT_TASK = 0x9112;//课堂任务的修改
    //教师进行操作管理
    public static final int REQUEST_EDIT_FOLDER = 0x9115;//编辑文件夹
    public static final int REQUEST_CREATE_FOLDER = 0x9116;//新建文件夹
    public static final int REQUEST_MOVE_FOLDER = 0x9117;//移动文件
    public static final int REQUEST_WEB_VIEW = 1005;//WEB授课计划
    public static final int REQUEST_NOTE = 1006;//备课笔记

    // 每页请求的条数
    public static final int PAGE_SIZE = 100;
    /**
     * Static and shared by every instance, and null until the first call to getSupportedExtensions
     * fills it, so read it through that method rather than directly.
     */
    public static List<String> SUPPORTED_EXTENSIONS;
    /**
     * A load of PAGE_START makes handleTaskList clear all three lists first; full reloads pass it,
     * or the literal 1, which equals it.
     */
    public static final int PAGE_START = 1;
    public static final int PAGE_INVALID = 0;


    /**
     * SELECT_MODE_MULTI makes the adapter selectable through setListMode and makes row taps in
     * pick mode toggle the checkbox; any other value gives single-tap behaviour.
     */
    public static final int SELECT_MODE_SINGLE = 36864;
    public static final int SELECT_MODE_MULTI = 36865;


    /**
     * OPEN_MODE_VIEW enables editing menus and pull-to-refresh; both PICK values count as pick
     * mode in isPickMode, which disables swipe menus, long press and refresh and turns the
     * toolbar's right action into a confirm that returns selectedItems.
     */
    public static final int OPEN_MODE_VIEW = 30576;//查看模式
    public static final int OPEN_MODE_PICK_MULTI = 30577;//选择多个PPT模式
    public static final int OPEN_MODE_PICK_FOLDER = 30578;//选择文件夹模式

    /**
     * Obtained in onCreateView; only applyItemAction uses it.
     */
    public CoursePptViewModel viewModel;

    /**
     * Set from the hosting activity in onAttach, which runs before onCreateView; the adapter and
     * the intents launched from item taps use it.
     */
    public Context context;
    public View loadingView;
    public View reloadView;
    public TextView emptyText;
    public ImageView emptyImage;
    public SmartRefreshLayout refreshLayout;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public ClassPPTAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Folder this instance shows, or null at the root; the list, pin, move and upload requests
     * send null as parent "0".
     */
    public ClassPPT folder;
    /**
     * Row whose swipe menu was tapped last; moveItemToFolder reads it when the move picker
     * returns, so it must be set before openMoveFolder runs.
     */
    public ClassPPT selectedItem;
    /**
     * pinnedItems and unpinnedItems split the loaded rows by topsign. handleTaskList adds the same
     * objects both to a partition and to allItems, so field edits on a row show up in both places.
     */
    public List<ClassPPT> unpinnedItems = new ArrayList<>();//未置顶的
    public List<ClassPPT> pinnedItems = new ArrayList<>();//已经置顶的
    /**
     * List handed to the adapter. After a page load it keeps the server order; after a pin toggle
     * it is rebuilt as pinnedItems followed by unpinnedItems.
     */
    public List<ClassPPT> allItems = new ArrayList<>();

    public Course course;//课程
    public Clazz clazz;

    /**
     * Next page to request. refreshList stores its argument here, and handleTaskList advances it
     * by one when more pages remain, so the load-more listener asks for the following page.
     */
    public int pageIndex = PAGE_START;

    /**
     * Rows chosen in pick mode, matched by aid; returned to the caller as "selectList" when the
     * confirm action is tapped, and counted in the confirm label.
     */
    public List<ClassPPT> selectedItems = new ArrayList<>();
    public int openMode = OPEN_MODE_VIEW;//查看模式
    public int selectMode = SELECT_MODE_SINGLE;
    /**
     * A value of 1 hides the whole toolbar in refreshToolbar; any other value shows it.
     */
    public int showToolBar = 0;//工具栏显示模式

    public SwipeBackLayout swipeBackLayout;//滑动返回

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The NBSFragmentSession begin call is paired with an end call on each of the two return
        // paths below.
        NBSFragmentSession.fragmentOnCreateViewBegin(ClassPptFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassPPTFragment", container);

        // A null container returns before any argument is read, so no view, list or request is
        // created.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(ClassPptFragment.class.getName(),
                    "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
            return null;
        }

        // Arguments are read before initView because initView and refreshList depend on folder,
        // openMode, selectMode and showToolBar; getArguments() must be non-null, and newInstance
        // ensures that.
        viewModel = ViewModelProviders.of(this).get(CoursePptViewModel.class);
        Bundle arguments = getArguments();
        clazz = arguments.getParcelable("clazz");
        course = arguments.getParcelable("course");
        selectMode = arguments.getInt("selectMode", SELECT_MODE_SINGLE);
        showToolBar = arguments.getInt("showToolBar", 0);//0 代表显示工具栏，1 代表不显示
        folder = arguments.getParcelable("folder");
        openMode = arguments.getInt("openMode", OPEN_MODE_VIEW);
        // Inflated without a parent. swipeBackLayout later wraps this root, and the wrapper is
        // what the fragment returns.
        View rootView = inflater.inflate(R.layout.class_ppt_task_list, null);
        initView(rootView);
        // First load at pageIndex, which is PAGE_START; isRefresh false makes the full-screen
        // loading view appear while the request runs.
        refreshList(false, pageIndex);
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        // A completed swipe calls the activity's onBackPressed, the same as the toolbar's left
        // action.
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // From here on the wrapper, not the inflated layout, is the fragment's root view.
        rootView = swipeBackLayout.attachTo(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(ClassPptFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
        return rootView;
    }

    private void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.toolBar);
        // Inside a folder the title is the folder's title; at the root it is the fixed course_ppt
        // string.
        if (folder != null) {
            toolbar.setTitle(folder.getTitle());
        } else {
            toolbar.setTitle(getResources().getString(R.string.course_ppt));
        }
        toolbar.setOnActionClickListener(toolbarListener);
        // refreshToolbar reads showToolBar, openMode and selectedItems, all of which are set
        // before initView runs.
        refreshToolbar();
        /********初始化各个控件***********/
        loadingView = rootView.findViewById(R.id.viewLoading);
        // Stays hidden until a request reports loading.
        loadingView.setVisibility(View.GONE);//默认为gone

        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current pageIndex and the refresh flag, so the full-screen
                // loading view stays hidden during the retry.
                refreshList(true, pageIndex);
            }
        });
        emptyText = rootView.findViewById(R.id.showEmpty);
        emptyImage = rootView.findViewById(R.id.ivEmpty);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Pick mode turns pull-to-refresh off and registers no listener; view mode wires
        // refreshListener, which reloads from page 1.
        if (isPickMode()) {//选择模式也不能进行刷新操作
            refreshLayout.setEnableRefresh(false);
        } else {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        recyclerView = rootView.findViewById(R.id.rv_ppt);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change re-checks whether the load-more footer should be shown.
                checkLoadMore();
            }
        });
        initLoadMore();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built over allItems; later methods change allItems and then call
        // notifyDataSetChanged to redraw.
        adapter = new ClassPPTAdapter(context, allItems);
        adapter.setSelectListener(itemSelectListener);
        // setListMode calls notifyDataSetChanged on the adapter, so the adapter has to exist
        // before this call.
        setListMode(selectMode);//设置列表的显示模式
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View actionView) {
            // In view mode the right action opens the add menu. In either pick mode it returns
            // selectedItems as "selectList" with RESULT_OK and finishes the activity; the cast
            // holds because selectedItems is created as an ArrayList.
            if (actionView == toolbar.getRightAction()) {
                if (openMode == OPEN_MODE_VIEW) {
                    showToolbarMenu();
                } else if (openMode == OPEN_MODE_PICK_FOLDER || openMode == OPEN_MODE_PICK_MULTI) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectList", (ArrayList<? extends Parcelable>) selectedItems);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };
    /**
     * The adapter asks isSelected when it binds a row and reports checkbox changes through
     * setSelected. Both go by aid, and each change refreshes the confirm label; for example, two
     * selected rows give "确定(2)".
     */
    public ClassPPTAdapter.ItemSelectListener itemSelectListener = new ClassPPTAdapter.ItemSelectListener() {
        @Override
        public boolean isSelected(ClassPPT item) {
            return containsSelected(item);
        }

        @Override
        public void setSelected(boolean isSelect, ClassPPT item) {

            if (isSelect) {
                // Adds without checking for an entry with the same aid; removal drops only the
                // first match.
                selectedItems.add(item);
            } else {
                removeSelectedItem(item);
            }
            refreshToolbar();

        }
    };

    /**
     * Read later by uploadCloudFiles after a picker returns: 0 checks for same-name files and
     * creates new entries, and 1 replaces the file in pendingFolder. Set it before calling
     * showAddFileDialog.
     */
    public int uploadMode = 0;//0 上传课程 1 更新文件
    /**
     * -1 means no web upload is pending. It is set to getId() when the upload page or the resource
     * library is opened; messageReceiver acts only when it equals getId(), and resets it after
     * parsing files.
     */
    public int pendingSelectId = -1;

    /**
     * Thin wrapper; item becomes pendingFolder inside showAddFileDialog.
     */
    private void showAddFileMenu(ClassPPT item) {

        showAddFileDialog(item);

    }

    /**
     * 展示弹出菜单选择操作
     */
    private void showToolbarMenu() {
        // bottomMenuListener compares the chosen label by text, so these four strings must stay
        // distinct.
        String uploadFile = getContext().getString(R.string.class_upload_ppt);
        String createCoursePlan = getContext().getString(R.string.create_teach_plan);
        String createFolder = getContext().getString(R.string.create_folder);
        String batchEdit = getContext().getString(com.gartetor.R.string.common_batch_edit);
        List<String> menuList = new ArrayList<>();
        menuList.add(uploadFile);
        menuList.add(createCoursePlan);
        menuList.add(createFolder);
        menuList.add(batchEdit);
        toolbar.showMenu(toolbar.getRightAction(), menuList, bottomMenuListener);

    }

    /**
     * Upload resets uploadMode to 0 and passes null, so the upload creates entries in the current
     * folder rather than replacing one. Folder creation, batch edit and plan creation each log a
     * CourseMenuTracker event before launching their screen.
     */
    public OptionMenu.OptionSelectListener bottomMenuListener = new OptionMenu.OptionSelectListener() {
        @Override
        public void onSelected(String option) {
            if (StringUtils3.isEqual(getContext().getString(R.string.class_upload_ppt), option)) {
                uploadMode = 0;
                showAddFileDialog(null);
            } else if (StringUtils3.isEqual(getContext().getString(R.string.create_folder), option)) {//创建文件夹
                CourseMenuTracker.openCreateLessonPlanFolder();
                openCreateFolder();

            } else if (StringUtils3.isEqual(getContext().getString(com.gartetor.R.string.common_batch_edit), option)) {//批量管理
                CourseMenuTracker.openBatchEditLessonPlans();
                openEditAllTasks();
            } else if (StringUtils3.isEqual(getContext().getString(R.string.create_teach_plan), option)) {//创建授课计划
                CourseMenuTracker.openCreateLessonPlan();
                openCoursePlanPage();
            }
        }
    };

    private void openEditAllTasks() {
        // Posts a sticky PptListEvent carrying only unpinnedItems for the batch-edit screen;
        // onDestroy removes all sticky events on the default bus.
        EventBus.getDefault().postSticky(new PptListEvent(unpinnedItems));
        Intent intent = new Intent(getContext(), EditAllPptTaskActivity.class);
        intent.putExtra("folder", folder);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * 从云盘中选择云盘文件
     */
    private void openDalneTiaPicker() {
        // The rules allow up to 100 items, folders and title clicks, limited to
        // getSupportedExtensions(); the service result is observed with this fragment as lifecycle
        // owner.
        List<String> supportedExtensions = getSupportedExtensions();
        CloudSelectRules rule = new CloudSelectRules();
        rule.setMaxCount(100);
        rule.setTitleClickAble(1);
        rule.setFolderEnable(1);
        rule.setSupportExp(supportedExtensions);
        rule.setSubscribeSupportExp(new ArrayList<>());
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).select(this, rule).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                // A null result ends the flow. Otherwise the rows are copied into a typed list and
                // handed to uploadCloudFiles, which branches on uploadMode.
                if (objects != null) {
                    List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
                    for (DalneTiaFile1 row : (List<DalneTiaFile1>) (List) objects) {
                        dalneTiaFiles.add(row);
                    }
                    uploadCloudFiles(dalneTiaFiles);
                }


            }
        });
    }

    /**
     * 进入本地上传页面
     */
    private void openWebViewer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The upload page gets the joined extension list, for example
        // "ppt,pptx,pptm,pdf,doc,docx". It is started with startActivity, so its file list comes
        // back through messageReceiver rather than onActivityResult.
        webViewerParams.setUrl(CloudUrls.getUploadKeyUrl(10, joinSupportedExtensions()));
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        webViewerParams.setPostFields(buildPostFields());
        Intent newIntent = new Intent(getContext(), WebAppViewerActivity.class);
        newIntent.putExtra("webViewerParams", webViewerParams);
        startActivity(newIntent);//跳转选择页面
    }

    private void openCreateFolder() {
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        // mode 0 means create, while openEditFolder sends 1. The new folder returns under "folder"
        // and onActivityResult inserts it at the top.
        intent.putExtra("mode", 0);
        intent.putExtra("openMode", openMode);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }


    /**
     * Comma-joins the extensions with no trailing comma, because the last element is appended
     * bare; an empty list yields an empty string.
     */
    private String joinSupportedExtensions() {
        StringBuilder builder = new StringBuilder();
        List<String> supports = getSupportedExtensions();
        for (int i = 0; i < supports.size(); i++) {
            String exp = supports.get(i);
            if (i == supports.size() - 1) {
                builder.append(exp);
            } else {
                builder.append(exp + ",");
            }
        }
        return builder.toString();
    }


    /**
     * Three entries titled choose_from_cloud, cloud_pc_upload and course_teach_res_lib;
     * showAddFileDialog matches the chosen title against the same strings.
     */
    private List<BottomItem> buildBottomMenuItems() {
        List<BottomItem> bottomItems = new ArrayList<>();
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(getResources().getString(R.string.choose_from_cloud));
        bottomItems.add(bottomItem);
        BottomItem item = new BottomItem();
        item.setTitle(getResources().getString(R.string.cloud_pc_upload));
        bottomItems.add(item);
        BottomItem courseInfo = new BottomItem();
        courseInfo.setTitle(getResources().getString(R.string.course_teach_res_lib));
        bottomItems.add(courseInfo);
        return bottomItems;

    }

    /**
     * Serializes a three-element array (the course label string, course.name and the courseware
     * label string) to JSON under "destPathArr"; course must be non-null.
     */
    private HashMap<String, String> buildPostFields() {
        HashMap<String, String> fileds = new HashMap<>();
        String[] arr = new String[3];
        arr[0] = getResources().getString(R.string.course);
        arr[1] = course.name;
        arr[2] = getResources().getString(R.string.course_courseware);
        String[] destPathArr = arr;
        fileds.put("destPathArr", GsonFactory.toJson(destPathArr));
        return fileds;
    }


    /**
     * The first time StringUtils2.isEmpty reports the list empty, this fills the shared static
     * list with six extensions. Every call returns that same list, so a caller that modifies it
     * changes it for all instances.
     */
    public static List<String> getSupportedExtensions() {
        if (StringUtils2.isEmpty(new Collection[]{SUPPORTED_EXTENSIONS})) {
            SUPPORTED_EXTENSIONS = new ArrayList<>();
            SUPPORTED_EXTENSIONS.add("ppt");
            SUPPORTED_EXTENSIONS.add("pptx");
            SUPPORTED_EXTENSIONS.add("pptm");
            SUPPORTED_EXTENSIONS.add("pdf");
            SUPPORTED_EXTENSIONS.add("doc");
            SUPPORTED_EXTENSIONS.add("docx");
        }
        return SUPPORTED_EXTENSIONS;
    }

    private void initLoadMore() {
        // The footer serves as both footer view and load-more view, and both it and the recycler
        // get the same loadMoreListener. It starts hidden until checkLoadMore or a load result
        // decides otherwise.
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Requests pageIndex as already advanced by handleTaskList. For example, after page 1
     * succeeded with more pages remaining, this asks for page 2.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            refreshList(true, pageIndex);
        }
    };

    /**
     * Acts only once the footer reports no more data. It hides the footer when every row fits on
     * screen or nothing is laid out (-1), and shows it otherwise. Example: 8 adapter items with 1
     * footer and 0 headers give 6; visible positions 0 to 7 give 7, and since 6 <= 7 the footer is
     * hidden.
     */
    private void checkLoadMore() {
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();

            int totalCount = recyclerView.getAdapter().getItemCount();
            if (totalCount - footerCount - headerCount - 1 <= lastPosition - firstPosition
                    || lastPosition == -1) {
                loadMoreFooter.hideFootView();
            } else {
                loadMoreFooter.showFootView();
            }
        }
    }

    /********************************长按监听 只有在查看模式的时候才能编辑文件*******************************/
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // Ignored in pick mode and on pinned rows (topsign 1); any other row opens the batch
            // editor, which receives unpinnedItems.
            if (isPickMode()) {
                return;
            }
            ClassPPT classPPT = adapter.getItem(position);
            if (classPPT.getTopsign() == 1) {//置顶的文件
                return;
            }
            openEditAllTasks();
        }
    };
    /****************************条目点击监听*********************************/
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // View mode opens the row's content. Pick mode with SELECT_MODE_MULTI flips the row's
            // checkbox; any other pick mode previews the row instead of selecting it.
            ClassPPT classPPT = adapter.getItem(position);
            if (!isPickMode()) {
                openItemContent(classPPT);//此时没有处于选择模式，可以打开文件
            } else {
                if (selectMode == SELECT_MODE_MULTI) {//多次单选模式
                    CheckBox checkBox = view.findViewById(R.id.cb_selector);//选择列表的时候
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    openPptViewer(classPPT);
                }
            }
        }
    };

    private void openPptViewer(ClassPPT classPPT) {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The preview flag is 1 only in OPEN_MODE_PICK_FOLDER, and 0 otherwise.
        webViewerParams.setUrl(ApiUrls.previewPptUrl(classPPT.getAid(), openMode == OPEN_MODE_PICK_FOLDER ? 1 : 0));
        webViewerParams.setUseClientTool(2);
        Intent newIntent = new Intent(context, WebAppViewerActivity.class);
        newIntent.putExtra("webViewerParams", webViewerParams);
        startActivity(newIntent);
    }

    private void openEditFolder(ClassPPT folderItem) {
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        // mode 1 edits editItem. The edited folder returns under "folder", and updateItemInfo
        // copies its title and share type.
        intent.putExtra("mode", 1);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("editItem", folderItem);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Returns early when CommonUtils.isFastClick() reports a repeated tap, so one gesture
            // cannot start two requests.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassPPT classPPT = adapter.getItem(position);
            selectedItem = classPPT;//标记选中的菜单选项
            // menuPosition indexes the items in the order swipeMenuCreator added them for this
            // row's type, so both places must change together. Files: 0 pin toggle, 1 update, 2
            // move, 3 rename, 4 delete. Folders: 0 pin toggle, 1 move, 2 modify, 3 delete.
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // The menu closes before any dialog, screen or request starts.
            menuBridge.closeMenu();
            // Types 4 and 7 take the folder branch, 1, 8 and 9 the file branch, and 5 and 6 the
            // note and plan branch; any other type does nothing.
            if (classPPT.getType() == 4 || classPPT.getType() == 7) {//文件夹
                if (menuPosition == 0) {//置顶
                    toggleTopState(classPPT);
                } else if (menuPosition == 1) {
                    openMoveFolder(classPPT);

                } else if (menuPosition == 2) {
                    openEditFolder(classPPT);
                } else if (menuPosition == 3) {
                    showDeleteDialog(classPPT);
                }
            } else if (classPPT.getType() == 1 || classPPT.getType() == 8 || classPPT.getType() == 9) {//文件
                if (menuPosition == 0) {
                    toggleTopState(classPPT);
                } else if (menuPosition == 1) {
                    // Opens the add-file sheet with uploadMode 1 and this row as pendingFolder, so
                    // the picked cloud file replaces this row.
                    prepareCloudUpload(classPPT);

                } else if (menuPosition == 2) {
                    openMoveFolder(classPPT);
                } else if (menuPosition == 3) {
                    openEditTask(classPPT);
                } else if (menuPosition == 4) {
                    showDeleteDialog(classPPT);
                }
            } else if (classPPT.getType() == 5 || classPPT.getType() == 6) {//备课笔记 与授课计划
                if (menuPosition == 0) {//置顶
                    toggleTopState(classPPT);

                } else if (menuPosition == 1) {
                    // Calls viewModel.loadPpt for this row and reloads from page 1 when it
                    // succeeds.
                    applyItemAction(classPPT);

                } else if (menuPosition == 2) {
                    openMoveFolder(classPPT);
                } else if (menuPosition == 3) {
                    openEditTask(classPPT);
                } else if (menuPosition == 4) {
                    showDeleteDialog(classPPT);
                }
            }
        }
    };

    /**
     * Sends a one-item moveList plus the current folder as parentFolder. The chosen destination
     * returns under "folder" for moveItemToFolder, which takes the row to move from selectedItem.
     */
    private void openMoveFolder(ClassPPT classPPT) {
        Intent intent = new Intent(getContext(), PptFolderListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("parentFolder", folder);
        intent.putExtra("openMode", openMode);
        ArrayList<ClassPPT> moveList = new ArrayList<>();
        moveList.add(classPPT);
        intent.putParcelableArrayListExtra("moveList", moveList);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * 显示删除确认对话框
     *
     * @param classPPT
     */
    public void showDeleteDialog(ClassPPT classPPT) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        String content = getResources().getString(R.string.delete_ppt);
        // Only folder types with child files get the count message; for example, 3 children give
        // "该文件夹下有3个文件，是否全部删除？". Everything else uses delete_ppt.
        if (classPPT.getType() == 4 || classPPT.getType() == 7) {
            if (classPPT.getChildFileNum() > 0) {
                content = "该文件夹下有" + classPPT.getChildFileNum() + "个文件，是否全部删除？";
            }
        }
        customerDialog.setMessage(content)
                .setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is removed locally until the server confirms, in
                        // handleRemoveResult.
                        deleteItemRemote(classPPT);//删除条目
                    }
                })
                .setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    public OnRefreshListener refreshListener = new OnRefreshListener() {//刷新监听
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Page 1 makes handleTaskList clear the three lists and finish the refresh animation.
            pageIndex = 1;
            refreshList(true, pageIndex);
        }
    };


    /**
     * Reused by buildMenuItem to measure labels; its text size is set again on each call.
     */
    public Paint textPaint = new Paint();
    /**
     * Builds right-side menus only outside pick mode, so rows in pick mode have no swipe menu. The
     * item order per type must match the position mapping in itemMenuClickListener.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() { //滑动控件的创建

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int viewType = adapter.getItemViewType(position);//当前视图类型
            ClassPPT classPPT = adapter.getItem(position);

            if (!isPickMode()) {//查看模式 添加菜单操作
                if (classPPT.getType() == 1 || classPPT.getType() == 8 || classPPT.getType() == 9) {//文件
                    if (classPPT.getTopsign() == 0) {//进行置顶操作
                        rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_stick), getResources().getColor(com.gartetor.R.color.common_edit)));
                    } else if (classPPT.getTopsign() == 1) {
                        rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(com.gartetor.R.color.common_edit)));

                    }
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.course_ppt_update), getResources().getColor(R.color.color_4cbfbf)));
                    rightMenu.addMenuItem(buildMenuItem(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.color_3e9cfa)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete), getResources().getColor(com.gartetor.R.color.common_delete)));

                } else if (classPPT.getType() == 4 || classPPT.getType() == 7) {//文件夹
                    // For a folder whose topsign is not 0, the cancel item is added only when the
                    // adapter's view type equals ITEM_TYPE_FOLDER_UN_TOP's ordinal.
                    if (classPPT.getTopsign() == 0) {//进行置顶操作
                        rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_stick), getResources().getColor(com.gartetor.R.color.common_edit)));
                    } else if (viewType == ClassPPTAdapter.ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal()) {
                        rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(com.gartetor.R.color.common_edit)));

                    }
                    rightMenu.addMenuItem(buildMenuItem(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.color_3e9cfa)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete), getResources().getColor(com.gartetor.R.color.common_delete)));
                } else if (classPPT.getType() == 5 || classPPT.getType() == 6) {//备课笔记 授课计划
                    if (classPPT.getTopsign() == 0) {//进行置顶操作
                        rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_stick), getResources().getColor(com.gartetor.R.color.common_edit)));
                    } else if (classPPT.getTopsign() == 1) {
                        rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(com.gartetor.R.color.common_edit)));

                    }
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.course_copy_teach_plan), getResources().getColor(R.color.color_4cbfbf)));
                    rightMenu.addMenuItem(buildMenuItem(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.color_3e9cfa)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete), getResources().getColor(com.gartetor.R.color.common_delete)));
                }
            }
        }
    };

    /**
     * Width is the label's width measured at 16sp plus 24dp, so longer labels get wider buttons;
     * height fills the row.
     */
    private SwipeMenuItem buildMenuItem(String title, int color) {
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 16));
        int width = (int) textPaint.measureText(title) + DensityUtils.dp2px(getContext(), 24);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title).setTextColor(Color.WHITE).setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Both pick modes count; OPEN_MODE_VIEW and any other value do not.
     */
    public boolean isPickMode() {
        return openMode == OPEN_MODE_PICK_MULTI || openMode == OPEN_MODE_PICK_FOLDER;
    }


    /**
     * Returns when the fragment is not added, because the requests below observe with this
     * fragment as owner and read getContext. The page is stored in the field before the request,
     * because handleTaskList reads the field and not this argument.
     */
    public void refreshList(boolean isRefresh, int pageIndex) {
        if (!isAdded()) {//判断fragment是否添加到view
            return;
        }
        this.pageIndex = pageIndex;
        //进行数据获取操作
        if (isPickMode()) {
            // Pick mode calls getClassroomPlans for the course and class with isDir 2, while view
            // mode lists the current folder ("0" at root); both use PAGE_SIZE.
            loadPickerTasks(isRefresh, pageIndex, 2);//获取选择列表
        } else {
            loadTasks(isRefresh, pageIndex);//获取列表任务源
        }
    }

    /**
     * isRefresh true keeps the full-screen loading view hidden for pull-to-refresh, retry and
     * load-more; only the initial load shows it.
     */
    private void loadPickerTasks(boolean isRefresh, int pageIndex, int isDir) {
        /**
         * 获取的是课程PPT
         */
        ApiClient.getInstance().responseParser(new ResponseParser<ClassTaskData>() {
            @Override
            public ClassTaskData parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), ClassTaskData.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).getClassroomPlans(course.id, clazz == null ? "" : clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                pageIndex, PAGE_SIZE, isDir
        ).observe(this, new Observer<Resource2<ClassTaskData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ClassTaskData> classTaskDataResource2) {
                // Only result 1 reaches handleTaskList, and other results toast getErrorMsg. A
                // network error just hides the loading view, so the list keeps its previous rows.
                if (classTaskDataResource2.isLoading()) {
                    if (isRefresh) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (classTaskDataResource2.isSuccess()) {
                    if (classTaskDataResource2.data.getResult() == 1) {
                        handleTaskList(classTaskDataResource2);
                    } else {
                        if (classTaskDataResource2.data != null) {
                            ToastUtils2.showToast(getContext(), classTaskDataResource2.data.getErrorMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (classTaskDataResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载文件列表
     *
     * @param isRefresh
     * @param pageIndex
     */
    private void loadTasks(boolean isRefresh, int pageIndex) {

        // Parses the raw body with Gson into ClassTaskData and lists the children of folder, or of
        // the root when folder is null, passing 1 as the last argument.
        ApiClient.getInstance().responseParser(new ResponseParser<ClassTaskData>() {
            @Override
            public ClassTaskData parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), ClassTaskData.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).getPptFileList(course.id, clazz == null ? "" : clazz.id,
                pageIndex, PAGE_SIZE,
                folder == null ? "0" : "" + folder.getAid(), 1).observe(this, new Observer<Resource2<ClassTaskData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ClassTaskData> classTaskDataResource2) {
                if (classTaskDataResource2.isLoading()) {
                    if (isRefresh) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                } else if (classTaskDataResource2.isSuccess()) {
                    if (classTaskDataResource2.data.getResult() == 1) {
                        handleTaskList(classTaskDataResource2);
                    } else {
                        if (classTaskDataResource2.data != null) {
                            ToastUtils2.showToast(getContext(), classTaskDataResource2.data.getErrorMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (classTaskDataResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 处理任务列表数据
     */
    private void handleTaskList(Resource2<ClassTaskData> classTaskDataResource2) {

        // A load of PAGE_START clears all three lists before adding, so a reload replaces the
        // rows; later pages append.
        if (classTaskDataResource2.data.getResult() == 1) {
            ClassTaskData classPPTData = classTaskDataResource2.data;
            if (pageIndex == PAGE_START) {
                unpinnedItems.clear();
                pinnedItems.clear();
                allItems.clear();
                refreshLayout.finishRefresh();
            }
            // Compares the current page with getTotalCount(). When pageIndex >= totalCount,
            // load-more stops; otherwise pageIndex advances. Example: pageIndex 1 with totalCount
            // 3 keeps load-more on and sets pageIndex to 2.
            if (pageIndex >= classPPTData.getData().getTotalCount()) {
                recyclerView.loadMoreFinish(false, false);//没有更多消息
                loadMoreFooter.updateState(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);//可以继续加载
                loadMoreFooter.updateState(false, true);
            }
            if (classPPTData != null && classPPTData.getData() != null) {
                List<ClassPPT> classPPTS = classPPTData.getData().getList();
                // Rows with topsign 1 go to pinnedItems and all others to unpinnedItems; allItems
                // gets the page in server order.
                for (ClassPPT item : classPPTS
                        ) {
                    if (item.getTopsign() == 1) {
                        pinnedItems.add(item);
                    } else {
                        unpinnedItems.add(item);
                    }
                }
                if (classPPTS != null) {
                    allItems.addAll(classPPTS);
                    adapter.notifyDataSetChanged();

                }
            }
            // Recomputes the empty views and the footer after every successful load.
            refreshEmptyState();
        } else {
            ToastUtils2.showToast(getContext(), classTaskDataResource2.data.getMsg());
        }

    }

    /**
     * Highlights the course_no_ppt_activity_add text inside course_no_teach_plan. The first string
     * must occur within the second, since indexOf gives -1 otherwise and the span would start at a
     * negative index. Tapping the text opens the add-file sheet for a new upload.
     */
    public void refreshEmptyState() {
        if (allItems.isEmpty()) {
            String word = getResources().getString(R.string.course_no_ppt_activity_add);
            String wordTotal = getResources().getString(R.string.course_no_teach_plan);
            SpannableString emptyString = new SpannableString(wordTotal);
            int start = wordTotal.indexOf(word);
            int end = start + word.length();
            emptyString.setSpan(new ForegroundColorSpan(0xFF0099FF), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyText.setText(emptyString);
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadMode = 0;
                    showAddFileMenu(null);
                }
            });
            // Pick mode shows only the image and calls m(false) on a CoursePreparationListActivity
            // host; a non-empty list calls m(true) instead.
            if (isPickMode()) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                if (getActivity() instanceof CoursePreparationListActivity) {
                    ((CoursePreparationListActivity) getActivity()).m(false);
                }


            } else {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        } else {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            if (getActivity() instanceof CoursePreparationListActivity) {
                ((CoursePreparationListActivity) getActivity()).m(true);
            }
        }
        // Runs even when rows exist, so the footer matches the new row count.
        checkLoadMore();
    }

    /**
     * 置顶/取消置顶操作
     */
    private void toggleTopState(ClassPPT classPPT) {
        // Requests the opposite of the row's current topsign, so 0 asks for 1. The local row stays
        // unchanged until the server returns result 1.
        int top = classPPT.getTopsign() == 0 ? 1 : 0;
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                .setFileTop(course.id, "" + classPPT.getAid(), top, folder == null ? "0" : "" + folder.getAid()).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                if (courseBaseResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);

                } else if (courseBaseResponseResource2.isSuccess()) {
                    handleToggleTopResult(courseBaseResponseResource2, classPPT);
                    loadingView.setVisibility(View.GONE);

                } else if (courseBaseResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);

                }
            }
        });


    }

    /**
     * Moves the row between the partitions using its old topsign, flips topsign, inserts the row
     * at the head of the other partition and rebuilds allItems pinned-first. Example: pinned [C]
     * and unpinned [A, B]; pinning B gives pinned [B, C], unpinned [A] and allItems [B, C, A].
     */
    private void handleToggleTopResult(Resource2<CourseBaseResponse> response, ClassPPT classPPT) {
        if (response.data.getResult() == 1) {//移除未置顶 已置顶列表中监听的文件
            if (classPPT != null) {
                if (classPPT.getTopsign() == 1) {
                    for (ClassPPT item : pinnedItems
                            ) {
                        if (item.getAid() == classPPT.getAid()) {
                            // Breaking right after remove avoids a further next() on the for-each
                            // iterator, which would throw ConcurrentModificationException.
                            pinnedItems.remove(item);
                            break;
                        }
                    }
                } else {
                    for (ClassPPT item : unpinnedItems
                            ) {
                        if (item.getAid() == classPPT.getAid()) {
                            unpinnedItems.remove(item);
                            break;
                        }
                    }
                }

            }
            // topsign still holds the old value here, so 0 means the row is becoming pinned.
            if (classPPT.getTopsign() == 0) {//将文件置顶
                classPPT.setTopsign(1);
                pinnedItems.add(0, classPPT);

            } else {
                classPPT.setTopsign(0);
                unpinnedItems.add(0, classPPT);
            }
            allItems.clear();
            allItems.addAll(pinnedItems);
            allItems.addAll(unpinnedItems);
            adapter.notifyDataSetChanged();
            refreshEmptyState();

        } else {
            ToastUtils2.showToast(getContext(), response.data.getErrorMsg());
        }

    }

    /**
     * Expects the keys onCreateView reads: "clazz", "course", "folder", "selectMode",
     * "showToolBar" and "openMode"; openChildFolder builds such a bundle.
     */
    public static ClassPptFragment newInstance(Bundle bundle) {
        ClassPptFragment classPptFragment = new ClassPptFragment();
        classPptFragment.setArguments(bundle);
        return classPptFragment;
    }

    /**
     * The renamed row returns under "task", and updateItemTitle copies only its title.
     */
    private void openEditTask(ClassPPT classPPT) {
        Intent intent = new Intent(getContext(), MissionNameEditActivity.class);
        intent.putExtra("task", classPPT);
        startActivityForResult(intent, REQUEST_EDIT_TASK);
    }

    /**
     * 删除业务操作
     *
     * @param classPPT
     */
    private void deleteTask(ClassPPT classPPT) {
        // Deletes the row on the server with deleteCPlans; handleRemoveResult drops it locally on
        // result 1.
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).deleteCPlans("" + classPPT.getAid()).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                if (courseBaseResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (courseBaseResponseResource2.isSuccess()) {
                    handleRemoveResult(courseBaseResponseResource2, classPPT);
                    loadingView.setVisibility(View.GONE);

                } else if (courseBaseResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Sends the same deleteCPlans request as deleteTask, reached for folder types.
     */
    private void deleteFolder(ClassPPT classPPT) {
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).deleteCPlans("" + classPPT.getAid()).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                if (courseBaseResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (courseBaseResponseResource2.isSuccess()) {
                    handleRemoveResult(courseBaseResponseResource2, classPPT);
                    loadingView.setVisibility(View.GONE);
                } else if (courseBaseResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 从服务器删除指定列表
     *
     * @param classPPT
     */
    private void deleteItemRemote(ClassPPT classPPT) {
        // Chooses by type: 4 and 7 go to deleteFolder, and every other type goes to deleteTask.
        if (classPPT.getType() == 4 || classPPT.getType() == 7) {//文件夹
            deleteFolder(classPPT);
        } else {
            deleteTask(classPPT);
        }

    }

    /**
     * 添加移除本地对号选项
     */
    private void removeSelectedItem(ClassPPT item) {
        // Uses the iterator's own remove so the list can change during the walk; stops at the
        // first row with the same aid.
        Iterator<ClassPPT> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            ClassPPT selectedItem = iterator.next();
            if (item.getAid() == selectedItem.getAid()) {
                iterator.remove();
                break;
            }
        }

    }

    /**
     * Finds the row by aid in allItems. Because the partitions hold the same objects that
     * handleTaskList loaded, their entries change too. When nothing matches, the lists stay as
     * they are but the adapter still redraws.
     */
    private void updateItemTitle(ClassPPT item) {
        for (ClassPPT classPPT : allItems
                ) {
            if (classPPT.getAid() == item.getAid()) {
                classPPT.setTitle(item.getTitle());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 检查文件是否选中
     *
     * @param classPPT
     */
    private boolean containsSelected(ClassPPT classPPT) {
        // Linear search by aid, so a separate object for the same row counts as selected.
        boolean isSelect = false;
        for (ClassPPT task : selectedItems
                ) {
            if (classPPT.getAid() == task.getAid()) {
                isSelect = true;
                break;
            }
        }
        return isSelect;
    }

    /**
     * Returns the live list rather than a copy, so changes by callers affect the selection state
     * and the toolbar count.
     */
    public List<ClassPPT> getSelectedItems() {
        return selectedItems;
    }

    /**
     * 移动文件到指定列表
     *
     * @param classPPT
     */
    private void moveItemToFolder(ClassPPT classPPT) {

        // Moves selectedItem out of the current folder ("0" at root) into classPPT, the
        // destination chosen in PptFolderListActivity. The local lists are left alone;
        // handleMoveResult broadcasts the change so the affected instances reload.
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).movePptFiles(
                "" + selectedItem.getAid(), folder == null ? "0" : "" + folder.getAid(),
                "" + classPPT.getAid(), course.id
        ).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                if (courseBaseResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (courseBaseResponseResource2.isSuccess()) {
                    handleMoveResult(courseBaseResponseResource2, classPPT);
                    loadingView.setVisibility(View.GONE);
                } else if (courseBaseResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 移动完成后通知源文件夹与目标文件夹刷新
     */
    private void handleMoveResult(Resource2<CourseBaseResponse> response, ClassPPT classPPT) {
        if (response.data.getResult() == 1) {
            // updateList in every registered instance receives PptPair(source folder,
            // destination). The root always reloads; a nested instance reloads when the source
            // matches its folder, or, when the source is null, when the destination does.
            EventBus.getDefault().post(new PptPair(folder, classPPT));
            ToastUtils2.showToast(getContext(), response.data.getMsg());
        } else {
            ToastUtils2.showToast(getContext(), response.data.getErrorMsg());
        }
    }


    /**
     * 对活动做相关操作
     *
     * @param classPPT
     */
    private void applyItemAction(ClassPPT classPPT) {
        // Sends the row's aid and paid through viewModel.loadPpt; on result 1 the list reloads
        // from page 1 so the server's change appears.
        viewModel.loadPpt(course.id, "" + classPPT.getAid(), "" + classPPT.getPaid()).observe(this, new Observer<Resource2<DataModel<ClassPPT>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<ClassPPT>> dataModelResource2) {
                if (dataModelResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (dataModelResource2.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (dataModelResource2.data != null) {
                        if (dataModelResource2.data.getResult() == 1) {//更新成功
                            refreshList(true, PAGE_START);
                        } else {
                            ToastUtils2.showToast(getContext(), dataModelResource2.data.getErrorMsg());
                        }
                    }
                } else if (dataModelResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openCourseInfoPage() {
        try {
            WebViewerParams params = new WebViewerParams();
            // A blank course name becomes an empty title; otherwise the name is URL-encoded as
            // UTF-8 before going into the search URL. Any exception is printed and nothing opens.
            String title = StringUtils3.isBlank(course.name) ? "" : URLEncoder.encode(course.name, "utf-8");
            params.setUrl(ApiUrls.searchMoocNameUrl(title, course.id));
            params.setUseClientTool(0);
            params.setToolbarType(0);
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareCloudUpload(ClassPPT classPPT) {
        // uploadMode has to be 1 before the sheet opens, so that uploadCloudFiles replaces
        // classPPT instead of creating new entries.
        uploadMode = 1;
        showAddFileMenu(classPPT);
    }

    private void handleRemoveResult(Resource2<CourseBaseResponse> response, ClassPPT classPPT) {
        // On result 1 the row is removed by aid from all three lists, each loop breaking right
        // after its remove; then the empty state and footer are recomputed.
        if (response.data.getResult() == 1) {//移除本地集合中的信息
            if (classPPT != null) {
                for (ClassPPT item : allItems
                        ) {
                    // Removal goes by aid in allItems, unpinnedItems and pinnedItems.
                    if (item.getAid() == classPPT.getAid()) {
                        allItems.remove(item);
                        break;
                    }
                }
                for (ClassPPT item : unpinnedItems
                        ) {
                    if (item.getAid() == classPPT.getAid()) {
                        unpinnedItems.remove(item);
                        break;
                    }
                }
                for (ClassPPT item : pinnedItems
                        ) {
                    if (item.getAid() == classPPT.getAid()) {
                        pinnedItems.remove(item);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            refreshEmptyState();

        } else {
            ToastUtils2.showToast(getContext(), response.data.getErrorMsg());
        }
    }

    /*****************************云盘上传************************************/
    private void uploadCloudFiles(List<DalneTiaFile1> dalneTiaFiles) {
        // Mode 0 first asks getPptSameNameCount about the picked files in the current folder:
        // result 1 uploads without overwrite, 2 or 3 ask the user, and any other result shows a
        // toast. Mode 1 goes to replaceCloudFiles.
        if (uploadMode == 0) {
            //课程列表页面进行检查判定
            String jsonString = GsonProvider.getGson().toJson(dalneTiaFiles);
            ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
                @Override
                public CourseBaseResponse parse(ResponseBody string) throws IOException {
                    return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
                }
            }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                    .getPptSameNameCount(course.id, jsonString, folder == null ? "0" : "" + folder.getAid()
                    ).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                    if (courseBaseResponseResource2.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (courseBaseResponseResource2.isSuccess()) {
                        if (courseBaseResponseResource2.data.getResult() == 1) {
                            uploadCloudFilesToServer(dalneTiaFiles, false);
                        } else if (courseBaseResponseResource2.data.getResult() == 2 || courseBaseResponseResource2.data.getResult() == 3) {
                            if (courseBaseResponseResource2.data != null) {
                                handleCloudUploadResult(courseBaseResponseResource2, dalneTiaFiles);
                            }

                        } else {
                            if (courseBaseResponseResource2.data != null) {
                                ToastUtils2.showToast(getContext(), courseBaseResponseResource2.data.getErrorMsg());
                            }

                        }

                        loadingView.setVisibility(View.GONE);
                    } else if (courseBaseResponseResource2.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });


        } else {//更新文件操作
            replaceCloudFiles(dalneTiaFiles);
        }
    }

    /**
     * For result 3, OK ("添加") uploads without overwrite and Cancel does nothing. For result 2, OK
     * ("更新") uploads with isCover true, and Cancel still uploads with isCover false.
     */
    private void handleCloudUploadResult(Resource2<CourseBaseResponse> courseBaseResponseResource2, List<DalneTiaFile1> list) {
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        String positive = courseBaseResponseResource2.data.getResult() == 3 ? "添加" : "更新";
        customerDialog.setMessage(courseBaseResponseResource2.data.getMsg())
                .setOkButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (courseBaseResponseResource2.data.getResult() == 3) {
                            uploadCloudFilesToServer(list, false);
                        } else {
                            uploadCloudFilesToServer(list, true);//更新文件操作设定isCover为true

                        }
                    }
                })
                .setCancelButton(com.gartetor.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (courseBaseResponseResource2.data.getResult() != 3) {
                            uploadCloudFilesToServer(list, false);
                        }

                    }
                });
        customerDialog.show();

    }


    /**
     * @param dalneTiaFiles 待上传的列表
     * @param isCover:是否覆盖本地同名  为true的话会覆盖本地同名的文件 false不会覆盖本地同名的文件
     */
    private void uploadCloudFilesToServer(List<DalneTiaFile1> dalneTiaFiles, boolean isCover) {
        // Sends the files as JSON with the account fid, "1" or an empty string for isCover, and
        // the current folder ("0" at root). On result 1 it posts a PptPair built from folder
        // instead of reloading directly, so updateList decides which instances reload.
        String cloud = GsonProvider.getGson().toJson(dalneTiaFiles);
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).createCourseware(course.id, clazz == null ? "" : clazz.id,
                cloud, AccountManager.getInstance().getCurrentAccount().getFid(), isCover ? "1" : "",
                folder == null ? "0" : "" + folder.getAid()).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                if (courseBaseResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (courseBaseResponseResource2.isSuccess()) {
                    if (courseBaseResponseResource2.data.getResult() == 1) {
                        EventBus.getDefault().post(new PptPair(folder));

                    } else if (courseBaseResponseResource2.data != null) {
                        ToastUtils2.showToast(getContext(), courseBaseResponseResource2.data.getErrorMsg());
                    }

                    loadingView.setVisibility(View.GONE);
                } else if (courseBaseResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks checkPptInfo about replacing pendingFolder with the picked files; pendingFolder must be
     * non-null, which prepareCloudUpload ensures. On result 1, confirmCloudReplace shows the
     * server message before anything changes.
     */
    private void replaceCloudFiles(List<DalneTiaFile1> dalneTiaFiles) {

        String cloudString = GsonProvider.getGson().toJson(dalneTiaFiles);
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).checkPptInfo("" + pendingFolder.getAid(), cloudString).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                if (courseBaseResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);

                } else if (courseBaseResponseResource2.isSuccess()) {
                    if (courseBaseResponseResource2.data.getResult() == 1) {
                        if (courseBaseResponseResource2.data != null) {
                            confirmCloudReplace(courseBaseResponseResource2.data.getMsg(), dalneTiaFiles);

                        }
                    } else if (courseBaseResponseResource2.data != null) {
                        ToastUtils2.showToast(getContext(), courseBaseResponseResource2.data.getErrorMsg());
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (courseBaseResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Drops files whose size parses above 200 * 1024 * 1024 = 209,715,200 bytes, keeps rows whose
     * size fails to parse, then uploads the rest. Example: sizes "1000", "300000000" and "abc"
     * keep the first and third and show one toast.
     */
    private void filterLargeFiles(ArrayList<DalneTiaFile1> dalneTiaFiles) {
        int countLargeFile = 0;
        Iterator<DalneTiaFile1> iterator = dalneTiaFiles.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 row = iterator.next();
            String size = row.getSize();
            try {
                long fileLenth = Long.parseLong(size);
                if (fileLenth > 200 * 1024 * 1024) {//课程PPT大于200M无法打开
                    iterator.remove();
                    countLargeFile++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The filtered list goes through uploadCloudFiles, so uploadMode still chooses between
        // create and replace.
        uploadCloudFiles(dalneTiaFiles);
        if (countLargeFile > 0) {
            ToastUtils2.showToast(getActivity(), "部分PPT大于200M，无法打开");
        }

    }

    /**
     * Runs updatePpt for pendingFolder with the files as JSON; on result 1 it toasts the server
     * message and reloads from page 1.
     */
    private void addCloudFiles(List<DalneTiaFile1> dalneTiaFiles) {
        String cloudString = GsonProvider.getGson().toJson(dalneTiaFiles);
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody string) throws IOException {
                return GsonProvider.getGson().fromJson(string.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class).updatePpt(
                "" + pendingFolder.getAid(), cloudString
        ).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                if (courseBaseResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (courseBaseResponseResource2.isSuccess()) {
                    if (courseBaseResponseResource2.data.getResult() == 1) {
                        if (courseBaseResponseResource2.data != null) {
                            ToastUtils2.showToast(getContext(), courseBaseResponseResource2.data.getMsg());
                            refreshList(true, PAGE_START);
                        }
                    } else if (courseBaseResponseResource2.data != null) {
                        ToastUtils2.showToast(getContext(), courseBaseResponseResource2.data.getErrorMsg());
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (courseBaseResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Row passed to showAddFileDialog: null for a new upload, or the row to replace when
     * uploadMode is 1. replaceCloudFiles and addCloudFiles read it after the picker returns.
     */
    public ClassPPT pendingFolder;

    /**
     * The parameter shadows the folder field and is stored only in pendingFolder, before the sheet
     * shows, because the upload callbacks run later. The computer and library options record
     * pendingSelectId so that messageReceiver accepts the returning file list.
     */
    public void showAddFileDialog(ClassPPT folder) {
        CourseMenuTracker.openAddLessonPlan();
        pendingFolder = folder;
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.show(getContext(), buildBottomMenuItems(), "", false);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onSelected(String menu) {
                if (StringUtils3.isEqual(menu, getResources().getString(R.string.choose_from_cloud))) {//云盘选择
                    CourseMenuTracker.openAddLessonFromCloud();
                    openDalneTiaPicker();
                } else if (StringUtils3.isEqual(menu, getResources().getString(R.string.cloud_pc_upload))) {//本地页面上传操作
                    pendingSelectId = getId();
                    CourseMenuTracker.openAddLessonFromComputer();
                    openWebViewer();
                } else if (StringUtils3.isEqual(menu, getResources().getString(R.string.course_teach_res_lib))) {
                    pendingSelectId = getId();
                    CourseMenuTracker.openAddLessonFromResourceLibrary();
                    openCourseInfoPage();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        actionSheet.attachTo(toolbar);
    }

    /**
     * Only OK ("更新") calls addCloudFiles; Cancel drops the picked files.
     */
    private void confirmCloudReplace(String msg, List<DalneTiaFile1> dalneTiaFiles) {

        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setMessage(msg)
                .setOkButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addCloudFiles(dalneTiaFiles);


                    }
                })
                .setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
        customerDialog.show();

    }


    /**
     * Called after every selection change. In OPEN_MODE_PICK_MULTI the right action is hidden with
     * no selection and reads "确定(n)" otherwise. Other modes show the plus icon, including
     * OPEN_MODE_PICK_FOLDER, where a tap still returns selectedItems.
     */
    public void refreshToolbar() {
        if (showToolBar == 1) {//不显示工具栏
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (openMode == OPEN_MODE_PICK_MULTI) {//多选模式下操作
                if (selectedItems == null || selectedItems.isEmpty()) {
                    toolbar.getRightAction().setVisibility(View.GONE);
                } else {
                    toolbar.getRightAction().setText("确定" + "(" + selectedItems.size() + ")");
                    toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                }
            } else {
                toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
            }
        }
    }

    //消息接收机制
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int requestCode, Bundle bundle) {
            // 选择文件页面回传的文件列表
            if (requestCode == 14720) {
                // Ignores the message unless this fragment started an upload (pendingSelectId is
                // not -1 and equals getId()) and a bundle came with it.
                if (pendingSelectId == -1 || pendingSelectId != getId() || bundle == null) {
                    return;//验证id
                }
                // The "value" JSON is parsed into files for the current account; a null result
                // leaves pendingSelectId set, so a later message can still be accepted.
                String jsonArray = bundle.getString("value");
                ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaFileHelper.
                        parseFileList(jsonArray, AccountManager.getInstance().getCurrentAccount());
                if (dalneTiaFiles != null) {
                    // filterLargeFiles uploads what remains, using the uploadMode set when the
                    // sheet opened.
                    filterLargeFiles(dalneTiaFiles);
                    pendingSelectId = -1;
                }
            }

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers only with a MessageBus host; onDestroyView removes the receiver, so each view
        // lifetime registers it once.
        if (getActivity() instanceof MessageBus) {//添加消息接收机制
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Both codes reload from page 1, and only on RESULT_OK.
            case REQUEST_REFRESH:
            case REQUEST_WEB_VIEW://Web校验回调处理
            {
                if (resultCode == Activity.RESULT_OK) {
                    pageIndex = PAGE_START;
                    refreshList(true, pageIndex);
                }

                break;

            }
            case REQUEST_EDIT_TASK:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassPPT task = data.getParcelableExtra("task");
                    if (task != null) {
                        updateItemTitle(task);
                    }
                }
                break;
            case REQUEST_CREATE_FOLDER://创建文件夹
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassPPT mClassPPT = data.getParcelableExtra("folder");
                    if (mClassPPT != null) {
                        // A new folder is put at the top of allItems and of the list matching its
                        // topsign.
                        allItems.add(0, mClassPPT);
                        if (mClassPPT.getTopsign() == 1) {
                            pinnedItems.add(0, mClassPPT);
                        } else {
                            unpinnedItems.add(0, mClassPPT);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case REQUEST_EDIT_FOLDER://编辑文件夹
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassPPT mClassPPT = data.getParcelableExtra("folder");
                    if (mClassPPT != null) {
                        updateItemInfo(mClassPPT);
                    }
                }
                break;

        }
        // Handled outside the switch: the destination arrives as "folder" and goes straight to
        // moveItemToFolder.
        if (requestCode == REQUEST_MOVE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT moveFolder = data.getParcelableExtra("folder");
                moveItemToFolder(moveFolder);
            }
        }

    }

    /**
     * Copies title and share type onto the row with the same aid; other fields keep their loaded
     * values.
     */
    private void updateItemInfo(ClassPPT item) {
        for (ClassPPT mClassPPT : allItems
                ) {
            if (mClassPPT.getAid() == item.getAid()) {
                mClassPPT.setTitle(item.getTitle());
                mClassPPT.setShareType(item.getShareType());
                break;
            }
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering with EventBus here lets updateList receive PptPair events until onDestroy
        // unregisters.
        context = activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // removeAllStickyEvents clears every sticky event on the default bus, including the
        // PptListEvent from openEditAllTasks, not only events this fragment posted.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Paired with onActivityCreated so the activity stops calling into a fragment whose views
        // are gone.
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    /*******************Eventbus 接收管理列表操作*********************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(PptPair pptPair) {
        // Runs on the main thread. Root instances reload for every event; nested ones compare the
        // pair's first item with their folder by aid, or the second item when the first is null.
        pageIndex = 1;
        if (folder == null) {//在根目录下的文件夹
            refreshList(true, pageIndex);
        } else {
            if (pptPair.getFirst() != null) {
                if (pptPair.getFirst().getAid() == folder.getAid()) {//在当前列表页面更新操作
                    refreshList(true, pageIndex);
                }
            } else {
                if (pptPair.getSecond() != null) {
                    if (pptPair.getSecond().getAid() == folder.getAid()) {//对当前文件进行更新
                        refreshList(true, pageIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // NBSFragmentSession calls wrap super.onResume(); onStart, onCreate, onPause and
        // setUserVisibleHint follow the same pattern.
        NBSFragmentSession.fragmentSessionResumeBegin(ClassPptFragment.class.getName(),  "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ClassPptFragment.class.getName(),  "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
    }

    /**
     * 打开文件内容
     */
    private void openItemContent(ClassPPT classPPT) {
        if (classPPT == null) {
            return;
        }
        // Folder types open a nested fragment and type 5 opens the note screen; every other type
        // reads "url" from the JSON in extraInfo and shows it in the web viewer.
        if (classPPT.getType() == 4 || classPPT.getType() == 7) {//文件夹
            openChildFolder(classPPT);
        } else {
            if (classPPT.getType() == 5) {
                openNote(classPPT);
                CourseMenuTracker.openLessonPlan();
            } else {
                try {
                    CourseMenuTracker.openPptLesson();
                    JSONObject jsonObject = null;
                    // Empty extraInfo opens nothing and malformed JSON is caught and printed; a
                    // missing "url" key gives optString's empty string, which is still opened.
                    if (!StringUtils3.isEmpty(classPPT.getExtraInfo())) {
                        jsonObject = new JSONObject(classPPT.getExtraInfo());
                    }
                    if (jsonObject != null) {
                        String url = jsonObject.optString("url");
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setUrl(url);
                        webViewerParams.setUseClientTool(2);
                        Intent newIntent = new Intent(context, WebAppViewerActivity.class);
                        newIntent.putExtra("webViewerParams", webViewerParams);
                        startActivity(newIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }
    }


    /**
     * Passes the course identity, role and the row's aid as teachPlanId, with classId only when
     * clazz is set; list_tools lists the attach menu entries offered on the note screen.
     */
    private void openNote(ClassPPT classPPT) {
        long planId = classPPT.getAid();
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("isMirror", course.isMirror);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("role", course.role);
        intent.putExtra("teachPlanId", planId + "");
        intent.putExtra(ListRequestCodes.KEY_REQUEST_CODE, ListRequestCodes.requestCode57);
        intent.putExtra("list_tools", new int[]{
                AttachMenuProvider.ATTACH_SIGN_IN,//签到
                AttachMenuProvider.ATTACH_VOTE,//投票
                AttachMenuProvider.ATTACH_SEL_PERSON,//选人
                AttachMenuProvider.ATTACH_PREEMPTIVE_ANSWER,//抢答
                AttachMenuProvider.ATTACH_DISCUSS_MISSION,//课堂讨论
                AttachMenuProvider.ATTACH_EXAMINATION,//随堂考
                AttachMenuProvider.ATTACH_TAKE_PHOTO,//拍照提问
                AttachMenuProvider.ATTACH_VOTE_QUESTION,//投问
                AttachMenuProvider.ATTACH_GRADE,//课堂评分
                AttachMenuProvider.ATTACH_MISSIONS,//课堂任务
                AttachMenuProvider.ATTACH_CLASS_TASK_TIMER,//计时器
                AttachMenuProvider.ATTACH_LIVE,//直播
                AttachMenuProvider.ATTACH_NOTICE,//通知
                AttachMenuProvider.ATTACH_DATUM,//课程资料
                AttachMenuProvider.ATTACH_HOMEWORK,//作业
                AttachMenuProvider.ATTACH_SELECT_CHAPTER,//章节选择
                AttachMenuProvider.ATTACH_ALBUM,//相册
                AttachMenuProvider.ATTACH_YUN_PAN,//云盘
                AttachMenuProvider.ATTACH_FILE,//手机文件
                AttachMenuProvider.ATTACH_NOTE,//课堂笔记
                AttachMenuProvider.ATTACH_LINKER,//链接
        });
        startActivityForResult(intent, REQUEST_NOTE);
    }


    private void openCoursePlanPage() {
        // Returns when course is null. The page opens for result under REQUEST_WEB_VIEW, so
        // RESULT_OK reloads the list from page 1.
        if (course == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setUrl(TeachingUrls.addPlanUrl(course.id, AccountManager.getInstance().getCurrentAccount().getFid()));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEW);
    }

    /**
     * Copies the course, class and current modes into a new instance showing the tapped folder;
     * the parent fragment must be a FragmentHub, as the cast requires.
     */
    private void openChildFolder(ClassPPT classPPT) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", classPPT);
        bundle.putParcelable("course", course);//打开对应的课程
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("openMode", openMode);
        bundle.putInt("selectMode", selectMode);
        bundle.putInt("showToolBar", showToolBar);
        Fragment mClassPPTFrament = newInstance(bundle);
        FragmentHub fragmentHub = (FragmentHub) getParentFragment();
        fragmentHub.addFragment(mClassPPTFrament, false, true);
    }


    /**
     * Only SELECT_MODE_MULTI makes rows selectable, and every call redraws the adapter.
     */
    public void setListMode(int mode) {
        if (mode == SELECT_MODE_MULTI) {
            adapter.setSelectable(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectable(false);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ClassPptFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ClassPptFragment.class.getName(),  "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ClassPptFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ClassPptFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ClassPptFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,ClassPptFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
