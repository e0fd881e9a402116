/*
 * Lists ended courses and lets them be opened, or recovered or deleted through a swipe menu.
 * onCreate reads Params from the intent and hands them to EndCourseListViewModel. It then binds
 * views, sets up the list and starts the first load before observing four LiveData streams. The
 * resource list feeds the adapter, the empty flag toggles a prompt, list-load results toggle the
 * reload view, and action results hide the spinner and reload the list. Recover and delete each go
 * through a confirmation dialog before an action request. In special mode a tap opens a chapter
 * selector, and its OK result is passed back to this screen's caller.
 */
package com.elnoren.mobile.resource.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.EndCourseListViewModel;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.loader.Result;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.launch.ResourceOpener;
import app.mobile.study.resource.adapter.ResourceListAdapter;
import app.util2.ToastUtils2;

import java.util.List;

/**
 * 已结束的课程
 */
@NBSInstrumented
public class AlreadyEndClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the chapter selector started in special mode; onActivityResult matches it
     * to relay the result to this screen's caller.
     */
    public static final int REQUEST_CODE_CHAPTER_SELECT = 22403;
    /**
     * Intent key under which start() stores Params and onCreate reads them back.
     */
    public static final String EXTRA_PARAMS = "params";

    // 导航栏
    public CToolbar toolbar;

    // 页面加载进度条，空白页
    public View loadingView;
    /**
     * Shown when a list load reports a failure; tapping it runs onClick, which starts a new load.
     */
    public View reloadView;

    // 提示view
    public TextView promptMessageView;

    // 列表
    public SwipeRecyclerView endClassList;

    // 页面状态
    public EndCourseListViewModel viewModel;

    // 列表适配器
    public ResourceListAdapter adapter;

    // 加载更多footer
    public ListFooter footer;

    public NBSTraceUnit traceUnit;

    /**
     * The posted value is ignored; updateEmptyView rereads the current value from the view model.
     */
    public Observer<Boolean> emptyStateObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean emptyState) {
            updateEmptyView();
        }
    };

    /**
     * Fires when a recover or delete action reports back. The result is not inspected: the spinner
     * shown by recoverCourse or deleteCourse is hidden and the whole list is loaded again.
     */
    public Observer<Result> loadCompleteObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            // 取消加载进度显示
            loadingView.setVisibility(View.GONE);
            reloadList();
        }
    };
    public Observer<List<Resource>> listObserver = new Observer<List<Resource>>() {
        @Override
        public void onChanged(@Nullable List<Resource> resourceList) {
            // The adapter shows the posted list, an emptied one too (the last course recovered or
            // deleted). The empty prompt is driven separately by emptyStateObserver.
            showList(resourceList);
        }
    };
    /**
     * Rereads the list result from the view model rather than using the argument. Status 1 hides
     * the reload view; any other status shows it and toasts the posted result's message.
     */
    public Observer<Result> errorObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (viewModel.getListResultLive().getValue().getStatus() == 1) {
                reloadView.setVisibility(View.GONE);
            } else {
                reloadView.setVisibility(View.VISIBLE);
                ToastUtils2.showMessage(AlreadyEndClassActivity.this, result.getMessage());
            }
        }
    };

    /**
     * Only the left toolbar action is handled; any other action view is ignored.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar target, View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Maps the tapped row to its domain object, and only Course rows act. Menu position 0 opens
     * the recover dialog and position 1 the delete dialog, matching the order menuCreator adds the
     * two items. The menu is closed before any dialog appears.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge, int adapterPosition) {
            Resource resource = adapter.getItem(adapterPosition);
            Object object = ResourceClassBridge.toObjectByCataid(resource);
            swipeMenuBridge.closeMenu(); // 关闭被点击的菜单
            if (object instanceof Course) {
                // 复原
                if (swipeMenuBridge.getPosition() == 0) {
                    showRecoverDialog(resource, ((Course) object));
                } else if (swipeMenuBridge.getPosition() == 1) {
                    // 删除
                    showDeleteDialog(resource, ((Course) object));
                }
            }
        }
    };

    /**
     * Right-side menus get two items, recovery then delete, only when the row maps to a Course
     * whose roletype is 1; any other row gets no menu items.
     */
    public SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu SwipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            Resource resource = adapter.getItem(viewType);
            Object object = ResourceClassBridge.toObjectByCataid(resource);
            // 只处理老师身份
            if (object instanceof Course && ((Course) object).roletype == 1) {
                SwipeMenuItem item = createMenuItem(getString(R.string.common_recovery),
                        ContextCompat.getColor(AlreadyEndClassActivity.this, R.color.public_swipe_menu_blue));
                swipeRightMenu.addMenuItem(item);
                SwipeMenuItem item2 = createMenuItem(getString(R.string.common_delete),
                        ContextCompat.getColor(AlreadyEndClassActivity.this, R.color.public_swipe_menu_red));
                swipeRightMenu.addMenuItem(item2);
            }
        }
    };

    /**
     * Shared by createMenuItem only to measure title width; its text size is set again on each
     * call.
     */
    public Paint textPaint = new Paint();

    /**
     * Order matters here. The view model gets Params before initToolbarAndList reads its title,
     * and views are bound before the list and observers use them. The load starts before the
     * observers attach, but LiveData hands the latest value to a new active observer, so an
     * already-posted result still reaches the UI.
     */
    @Override
    public void onCreate(@Nullable Bundle onCreate) {
        NBSTraceEngine.startTracing(AlreadyEndClassActivity.class.getName());
        super.onCreate(onCreate);
        setContentView(R.layout.activity_already_end_class);
        viewModel = ViewModelProviders.of(this).get(EndCourseListViewModel.class);

        // A missing extra yields null, which is passed to the view model unchanged.
        Params params = getIntent() != null ? getIntent().getParcelableExtra(EXTRA_PARAMS) : null;
        viewModel.setParams(params);

        bindViews();
        initToolbarAndList();
        viewModel.loadResourceList();
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Spinner, prompt and reload views all start hidden; the observers decide when each becomes
     * visible.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        promptMessageView = findViewById(R.id.tv_prompt_message);
        promptMessageView.setVisibility(View.GONE);

        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(this);

        // 列表
        endClassList = findViewById(R.id.lv_end_class);
    }

    /**
     * Only the reload view is registered with this listener, in bindViews. The handling sits
     * between the click instrumentation enter and exit calls.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.reload) {
            // 重新加载列表
            viewModel.loadResourceList();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initToolbarAndList() {
        // 设置标题，并且初始化列表
        toolbar.setTitle(viewModel.getTitle());
        setupRecyclerView();
        initAdapter();
    }

    /**
     * Runs before initAdapter, so the footer, swipe menu and listeners are in place before the
     * adapter is attached.
     */
    private void setupRecyclerView() {
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        endClassList.setLayoutManager(lm);
        initFooter();
        endClassList.setOnItemClickListener(itemClickListener);

        // 设置menu的creator
        endClassList.setSwipeMenuCreator(menuCreator);
        // 设置菜单点击事件监听器
        endClassList.setOnItemMenuClickListener(menuClickListener);
        // 设置footerView状态
        endClassList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Footer visibility is recomputed only on scroll state changes, not when the data
            // changes.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateFooterState();
            }
        });
    }


    /**
     * The footer starts in loading state with loading disabled; updateFooterState later only shows
     * or hides it.
     */
    private void initFooter() {
        footer = new ListFooter(this);
        footer.setLoadEnable(false);
        // 设置正在加载状态
        footer.showLoading();
        endClassList.addFooterView(footer);
    }

    private void initAdapter() {
        adapter = new ResourceListAdapter(AlreadyEndClassActivity.this);
        endClassList.setAdapter(adapter);
    }

    /**
     * Taps inside the fast-click window, positions with no resource and resources with no contents
     * are all ignored. Every other tap either goes to the chapter selector or is handed to a new
     * ResourceOpener.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource = adapter.getItem(position);
            if (resource == null) {
                return;
            }
            Object object = resource.getContents();
            if (object == null) {
                return;
            }

            // Special mode takes the Course itself or the course of a Clazz. For any other content
            // type course stays null and is passed on as is.
            if (viewModel.isSpecialMode()) {
                Course course = null;
                if (object instanceof Course) {
                    course = (Course) object;
                } else if (object instanceof Clazz) {
                    Clazz clazz = (Clazz) object;
                    course = clazz.course;
                }
                CourseChapterSelectorActivity.startForResult(AlreadyEndClassActivity.this, course, REQUEST_CODE_CHAPTER_SELECT);
            } else {
                ResourceOpener opener = new ResourceOpener();
                opener.openResourceWithLogin(AlreadyEndClassActivity.this, AlreadyEndClassActivity.this, resource);
            }
        }
    };

    /**
     * All four streams use this activity as the lifecycle owner, so updates stop reaching the
     * views once it is destroyed.
     */
    private void observeViewModel() {
        viewModel.getResourceListLive().observe(this, listObserver);
        viewModel.getActionResult().observe(this, loadCompleteObserver);
        viewModel.getListResultLive().observe(this, errorObserver);
        viewModel.getEmptyStateLive().observe(this, emptyStateObserver);
    }

    /**
     * The same load as the first one and the reload button; here it runs after each recover or
     * delete action completes.
     */
    private void reloadList() {
        viewModel.loadResourceList();
    }

    /**
     * Also hides the spinner, so a list update clears the loading state left by an action as well.
     */
    private void showList(List<Resource> resourceList) {
        loadingView.setVisibility(View.GONE);
        adapter.setData(resourceList);
    }

    /**
     * 显示或者隐藏 footer
     */
    private void updateFooterState() {
        // 当前第一条可见条目下标
        int firstVisiblePosition = ((LinearLayoutManager) endClassList.getLayoutManager()).findFirstVisibleItemPosition();
        // 当前最后一条可见条目下标
        int lastVisiblePosition = ((LinearLayoutManager) endClassList.getLayoutManager()).findLastVisibleItemPosition();
        // 可见条目跨度小于条目总数减一时显示footer，反之不显示footer
        boolean visibleGreaterEqualsItem = (lastVisiblePosition - firstVisiblePosition) < (endClassList.getAdapter().getItemCount() - 1);
        // Example: with 10 items and rows 0 to 5 visible, the span 5 is below 9 and last is 5 > 1,
        // so the footer shows. With 4 items and rows 0 to 3 visible, the span 3 is not below 3, so
        // it hides. The last > 1 check also keeps it hidden while only the first two rows are
        // visible.
        if (visibleGreaterEqualsItem && lastVisiblePosition > 1) {
            // 显示footer
            footer.show();
        } else {
            // 隐藏footer
            footer.hide();
        }
    }

    /**
     * 更新空view
     */
    private void updateEmptyView() {
        // Reads the current LiveData value rather than the observer's argument.
        if (viewModel.getEmptyStateLive().getValue()) {
            promptMessageView.setVisibility(View.VISIBLE);
        } else {
            promptMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * 创建侧滑菜单项
     *
     * @param title 标题
     * @param color 背景色
     */
    private SwipeMenuItem createMenuItem(String title, int color) {
        // Width is the title's measured width at 16sp plus 24dp of padding, so longer titles get
        // wider buttons. For example, if 24dp converts to 48px, a title measuring 100px gives
        // 148px.
        textPaint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int menuWith = (int) textPaint.measureText(title) + DisplayUtils.dpToPx(this, 24.0F);
        return new SwipeMenuItem(this)
                .setBackgroundColor(color)// Action背景色
                .setText(title)// 文字
                .setTextColor(Color.WHITE)// 文字颜色
                .setTextSize(16)
                .setWidth(menuWith)// 宽度
                .setHeight(-1);
    }

    /**
     * Both buttons dismiss the dialog, and only the positive one goes on to recoverCourse, so
     * cancelling leaves the row unchanged.
     */
    private void showRecoverDialog(Resource resource, Course course) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.course_resume);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.common_recovery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recoverCourse(resource, course);
            }
        });
        dialog.show();
    }

    /**
     * The current resource is stored in the view model before the request. The third argument is 0
     * here and 1 in deleteCourse, the only difference between the two actions. The spinner shown
     * here is hidden again by loadCompleteObserver or showList.
     */
    private void recoverCourse(Resource resource, Course course) {
        viewModel.setCurrentResource(resource);
        viewModel.loadActionResult(0, course.id, 0, resource.getCfid());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Built the same way as showRecoverDialog, with the deletion message and a delete button that
     * leads to deleteCourse.
     */
    private void showDeleteDialog(Resource resource, Course course) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.unrecoverable_after_deletion);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCourse(resource, course);
            }
        });
        dialog.show();
    }

    /**
     * Same call as recoverCourse except for 1 as the third argument; loadCompleteObserver reloads
     * the list once the action reports back.
     */
    private void deleteCourse(Resource resource, Course course) {
        viewModel.setCurrentResource(resource);
        viewModel.loadActionResult(0, course.id, 1, resource.getCfid());
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The course list is refreshed before leaving when the view model asks for it. The toolbar back action reaches here too,
        // through onBackPressed.
        viewModel.refreshIfFlagged();
        super.onBackPressed();
    }

    /**
     * Only an OK result for the chapter selector is relayed: its data goes back to this screen's
     * caller and the screen closes. Cancels and other request codes leave it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHAPTER_SELECT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 打开该页面
     */
    public static void start(Fragment fragment, int mode, int currentShowMode, int reqCode) {
        // A reqCode of -1 starts the screen without expecting a result. Any other value uses the
        // fragment's startActivityForResult, so the result returns to that fragment.
        Params params = new Params().setMode(mode).setCurrentShowMode(currentShowMode);
        Intent intent = new Intent(fragment.getActivity(), AlreadyEndClassActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (reqCode != -1) {
            fragment.startActivityForResult(intent, reqCode);
        } else {
            fragment.startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AlreadyEndClassActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AlreadyEndClassActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Start and stop report to the app-state monitor before super; restart and resume are
     * bracketed by begin and end instrumentation calls.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AlreadyEndClassActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AlreadyEndClassActivity.class.getName());
        super.onStop();
    }

    /**
     * Parcelable carrier for mode and currentShowMode. writeToParcel and the Parcel constructor
     * must keep the same field order, mode first.
     */
    public static class Params implements Parcelable {
        public int mode;
        public int currentShowMode;

        public Params() {
        }

        public int getCurrentShowMode() {
            return currentShowMode;
        }

        public int getMode() {
            return mode;
        }

        public Params setCurrentShowMode(int currentShowMode) {
            this.currentShowMode = currentShowMode;
            return this;
        }

        public Params setMode(int mode) {
            this.mode = mode;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mode);
            dest.writeInt(this.currentShowMode);
        }

        public Params(Parcel in) {
            this.mode = in.readInt();
            this.currentShowMode = in.readInt();
        }

        /**
         * Parcelable requires this creator; it rebuilds Params from the Parcel, going through the
         * constructor that reads mode then currentShowMode.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
