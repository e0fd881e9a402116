/*
 * Shows and manages the classes of one course. onCreate reads the course id and role, builds a
 * swipe list whose adapter shares clazzList, loads that list from ClazzRepository and observes the
 * view model's result. Each row's swipe menu comes from normalOptions or deletedOptions, chosen by
 * the row's filed flag, and a tapped menu item is mapped back to the same option list and
 * dispatched by label to dialogs or other screens. An entry with id "-1000" heads the filed
 * classes; the entries after it are moved into foldedClazzes when folded and appended back when
 * expanded. Deletion success, OK results from the edit, assign and sort screens, view-model
 * results and two EventBus events each call loadClazzList(false), which refills clazzList and
 * folds the filed group again.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.course.ui.ClazzAssignSelectActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.viewmodel.CourseClazzListModel;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import errors.ErrorMessages;
import app.net.Resource2;
import app.launch.MyCourseManager;
import curriculum.model.LabeledCount;
import app.course.live.ClazzRepository;
import app.verify.VerifyListener;
import app.popup.model.KeyValue;
import app.popup.model.Placeholder;
import app.classtask.ClassNameChangedEvent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * CourseClazzListActivity
 *
 * Function：班级管理的Activity
 */
@NBSInstrumented
public class CourseClazzListActivity extends BaseActivity {
    public static final int REQUEST_EDIT_CLAZZ = 35120;//编辑班级时的requestCode
    public static final int REQUEST_ASSIGN_CLAZZ = 35121;//分配班级时的requestCode
    public static final int REQUEST_SORT_CLAZZ = 35122;//排序班级时的requestCode
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;// 班级列表
    public View loadingView;//加载视图
    public CourseClazzAdapter adapter;//适配器
    public CourseClazzListModel viewModel;//班级列表的viewModel
    public String courseId;//课程id
    /**
     * Read from the "role" extra, defaulting to 0. Value 1 adds the assign and sort swipe options
     * and enables long-press sorting; any other value gets only rename and delete.
     */
    public int role;//老师还是助教
    public NBSTraceUnit nbsTraceUnit;
    /**
     * The adapter is built on this same list instance, so it is changed in place and then followed
     * by a notify call rather than replaced. Adapter positions index directly into it.
     */
    public List<TeacherAssignClazz> clazzList = new ArrayList<>();//班级列表
    /**
     * Each entry's label is the menu text and its count holds a color resource id, which is
     * resolved with getColor when a menu is built.
     */
    public List<LabeledCount> normalOptions = new ArrayList<>();//右划菜单需要显示的项
    public List<LabeledCount> deletedOptions = new ArrayList<>();//右划菜单需要显示的项
    /**
     * Holds a copy of the entries after the "-1000" header while the group is folded. A copy is
     * needed because a subList view of clazzList can no longer be used once removeAll changes
     * clazzList.
     */
    public List<TeacherAssignClazz> foldedClazzes = new ArrayList<>();//展开折叠的时，缓存的包含的项
    /**
     * Adds menu items in option-list order, so a menu position equals an index into deletedOptions
     * or normalOptions; menuClickListener relies on this to resolve taps.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            TeacherAssignClazz assignClazz = adapter.getItem(position);
            if (assignClazz == null) return;
            if (assignClazz.getIsFiled() == 1) {//是已删除的班级
                // id 为 -1000 的项不显示菜单
                if (Objects.equals("-1000",assignClazz.getId())) return;
                for (LabeledCount item : deletedOptions) {
                    rightMenu.addMenuItem(createMenuItem(item.label, getResources().getColor(item.count)));
                }
            } else {
                for (LabeledCount item : normalOptions) {
                    rightMenu.addMenuItem(createMenuItem(item.label, getResources().getColor(item.count)));
                }
            }
        }
    };
    /**
     * Shared Paint, used only to measure label widths in createMenuItem; its text size is set
     * again on each call.
     */
    public Paint paint = new Paint();
    /**
     * A long press on any row opens the sort screen, but only for role 1.
     */
    public OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            if (role == 1){
                openClazzSort();//打开班级排序
            }
        }
    };
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            if (CommonUtils.isFastClick()) return;
            // adapterPosition indexes clazzList directly because the adapter renders that list.
            // Taps on filed rows are ignored, so no detail screen opens for them.
            TeacherAssignClazz assignClazz = clazzList.get(adapterPosition);
            if (assignClazz.getIsFiled() == 1) return;
            openClazzDetail(assignClazz);//打开班级详情页
        }
    };
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(final SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) return;
            final TeacherAssignClazz assignClazz = clazzList.get(adapterPosition);
            // The menu position is resolved against the option list the row's menu was built from.
            // Example: on a teacher's normal row 0 is assign, 1 sort, 2 rename and 3 delete, while
            // for role 0 the same row has only rename at 0 and delete at 1.
            int menuPosition = menuBridge.getPosition();
            menuBridge.closeMenu();//关闭右划菜单
            if (assignClazz.getIsFiled() == 1){//是已删除的班级
                String operation = deletedOptions.get(menuPosition).label;
                // Dispatch compares the label with resource strings, so option labels must come
                // from the same resources; a label that matches none of them does nothing.
                if (Objects.equals(getResources().getString(R.string.clazz_option_recover), operation)){//恢复
                    showRecoverDialog(assignClazz);
                } else if (Objects.equals(getResources().getString(R.string.clazz_option_real_delete), operation)){//彻底删除
                    showRealDeleteDialog(assignClazz);
                }
            } else {
                String operation = normalOptions.get(menuPosition).label;
                if (StringUtils3.isEqual(getResources().getString(R.string.clazz_option_allocation), operation)) {//分配
                    startAssignActivity(assignClazz);
                } else if (StringUtils3.isEqual(getResources().getString(R.string.clazz_option_sort), operation)) {//排序
                    openClazzSort();
                } else if (StringUtils3.isEqual(getString(R.string.common_rename), operation)) {//重命名
                    editClazz(assignClazz);
                } else if (StringUtils3.isEqual(getString(R.string.common_delete), operation)) {//删除
                    showDeleteDialog(assignClazz);
                }
            }

        }
    };
    /**
     * Handles view-model results such as those following recover and permanent delete. A non-null
     * response posts a Placeholder event and shows its message. In either case the loading view is
     * hidden and the list is reloaded without the progress view.
     */
    public Observer<CourseBaseResponse> responseObserver = new Observer<CourseBaseResponse>() {
        @Override
        public void onChanged(@Nullable CourseBaseResponse response) {
            if (response != null){
                EventBus.getDefault().post(new Placeholder());
                ToastUtils2.showMessage(CourseClazzListActivity.this, response.getMsg());
            }
            loadingView.setVisibility(View.GONE);
            loadClazzList(false);//刷新列表
        }
    };

    /**
     * 顶部菜单的点击监听
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View view) {
            if (view == toolbar.getLeftAction()){//退出界面
                onBackPressed();
            } else if (view == toolbar.getRightAction()){//创建新班级
                startCreateClazz();
            }
        }
    };

    /**
     * 初始化右划选项
     */
    private void initNormalOptions(){
        // Cleared first so repeated calls don't duplicate entries. The order of the adds sets both
        // the menu order and the indexes that menuClickListener resolves against.
        normalOptions.clear();
        if (role == 1){//老师
            normalOptions.add(LabeledCount.create(getResources().getString(R.string.clazz_option_allocation), R.color.color_commen_edit));
            normalOptions.add(LabeledCount.create(getResources().getString(R.string.clazz_option_sort), R.color.color_commen_move));
        }
        normalOptions.add(LabeledCount.create(getString(R.string.common_rename), R.color.color_commen_stick));
        normalOptions.add(LabeledCount.create(getString(R.string.common_delete), R.color.common_delete));
    }

    /**
     * Started for result so that REQUEST_SORT_CLAZZ with RESULT_OK reloads the list.
     */
    private void openClazzSort() {
        Intent intent = new Intent(this,ClazzSortActivity.class);
        intent.putExtra("courseid",courseId);
        startActivityForResult(intent,REQUEST_SORT_CLAZZ);
    }

    /**
     * 观察班级列表是否有数据更新
     */
    private void observeClazzList(){
        // Bound to this activity's lifecycle, so LiveData delivers to responseObserver only while
        // the activity is started and drops it on destroy.
        viewModel.getResult().observe(this, responseObserver);
    }

    /**
     * 加载班级列表
     */
    private void loadClazzList(final boolean needProgress){
        // Each call attaches a new lifecycle-bound observer to the LiveData the repository
        // returns, passing the course id, 1 and Integer.MAX_VALUE. The loading state shows the
        // progress view only when needProgress is true; the first load in onCreate passes true and
        // reloads pass false.
        ClazzRepository.getInstance().getClazzList(courseId, 1, Integer.MAX_VALUE).observe(this, new Observer<Resource2<Result<List<TeacherAssignClazz>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<TeacherAssignClazz>>> listResource2) {
                if (listResource2.isLoading()) {
                    if (needProgress){
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }else {
                    loadingView.setVisibility(View.GONE);
                    if (listResource2.isSuccess()) {
                        Result<List<TeacherAssignClazz>> result = listResource2.data;
                        // Only status 1 replaces the list; any other status keeps the current list
                        // and shows no message.
                        if (result.getStatus() == 1) {
                            clazzList.clear();
                            clazzList.addAll(result.getData());
                            // Folding keeps every entry up to and including the header, so its
                            // index is the same after the fold and the later findFiledClazzIndex
                            // calls return the same position. Example: 6 entries with the header
                            // at index 3 leave 4 shown and 2 cached, and setChecked then receives
                            // 3.
                            if (findFiledClazzIndex() != -1){
                                // 加载数据后默认折叠已删除的班级
                                applyFoldedClazzes(false, findFiledClazzIndex());
                                adapter.setChecked(findFiledClazzIndex(), true);
                            } else {
                                // With no header nothing is folded, and the adapter is told the
                                // whole data set changed.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (listResource2.isError()) {
                        // A failed request leaves the current list as it is and shows the error as
                        // a toast.
                        ToastUtils2.showMessage(CourseClazzListActivity.this, ErrorMessages.toUserMessage(listResource2.error),true);
                    }
                }
            }
        });
    }

    /**
     * Started with startActivity, so no request code from this screen ever reaches
     * onActivityResult.
     */
    private void startCreateClazz() {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fixed order: index 0 is recover and index 1 is permanent delete, matching the menu positions
     * on filed rows.
     */
    private void initDeletedOptions() {
        deletedOptions.clear();
        deletedOptions.add(LabeledCount.create(getResources().getString(R.string.clazz_option_recover), R.color.color_commen_move));
        deletedOptions.add(LabeledCount.create(getResources().getString(R.string.clazz_option_real_delete), R.color.common_delete));
    }

    /**
     * Delivered on the main thread, so it can reload and touch views directly; every
     * ClassNameChangedEvent reloads without the progress view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameChangedEvent event) {
        loadClazzList(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when one of the three screens started for result returns RESULT_OK; a
        // cancelled screen leaves the list unchanged.
        if ((requestCode == REQUEST_EDIT_CLAZZ || requestCode == REQUEST_ASSIGN_CLAZZ || requestCode == REQUEST_SORT_CLAZZ) && resultCode == RESULT_OK){
            loadClazzList(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseClazzListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_clazz_list);
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(CourseClazzListModel.class);
        // Order matters here. The bus is registered before any load, role is read before initViews
        // because initNormalOptions depends on it, and initViews creates the loadingView and
        // adapter that the observer in loadClazzList uses.
        courseId = getIntent().getStringExtra("courseId");
        role = getIntent().getIntExtra("role",0);
        initViews();
        loadClazzList(true);
        observeClazzList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(KeyValue keyValue) {
        // Events with a null key are ignored. Any other KeyValue, including the one deleteClazz
        // posts with the class id, triggers a reload.
        if (keyValue.getKey() == null) {
            return;
        }
        loadClazzList(false);
    }
    /**
     * 查找已删除的班级在列表中的位置
     * @return -1-没有已删除的班级
     */
    public int findFiledClazzIndex(){
        // Linear scan that returns the first entry whose id equals "-1000", or -1 when the list is
        // null, empty or has no such entry.
        if (clazzList == null) return -1;
        for (int i = 0; i < clazzList.size(); i++) {
            if (Objects.equals("-1000",clazzList.get(i).getId())){
                return i;
            }
        }
        return -1;
    }

    public void initViews(){
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_clazz_manage));
        // The right action becomes a plus icon that toolbarActionListener maps to the create-class
        // screen.
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_clazz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemLongClickListener(longClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        adapter = new CourseClazzAdapter(this,clazzList);
        // Header toggles reported by the adapter fold or expand the filed group through
        // applyFoldedClazzes.
        adapter.setExpandListener(new CourseClazzAdapter.ExpandListener() {
            @Override
            public void onGroupToggled(boolean isExpanded, int groupPosition) {
                applyFoldedClazzes(isExpanded,groupPosition);
            }
        });
        recyclerView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading_view);
        // Stays hidden until a load with needProgress true, or a recover or permanent delete,
        // makes it visible.
        loadingView.setVisibility(View.GONE);
        initNormalOptions();
        initDeletedOptions();
    }

    private void showRecoverDialog(final TeacherAssignClazz assignClazz){
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(getString(R.string.course_clazz_recover_message)).setOkButton(R.string.clazz_option_recover, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recoverClazz(assignClazz);
            }
        }).setCancelButton(R.string.comment_cancle, null);
        customerDialog.show();
    }

    /**
     * The width fits the label: the text is measured at 16sp and 24dp of padding is added.
     * Example: a label measuring 96px, with 24dp converting to 72px, gets a width of 168px. A
     * height of -1 equals the value of ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private SwipeMenuItem createMenuItem(String item,int color) {
        paint.setTextSize(DensityUtils.sp2px(this,16.0F));
        int withTitle = (int) paint.measureText(item) + DensityUtils.dp2px(this,24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(item).setTextColor(Color.WHITE).setTextSize(16).setWidth(withTitle).setHeight(-1);
    }

    /**
     * Reuses the create screen with the class id and name extras and a rename title. It is started
     * for REQUEST_EDIT_CLAZZ so that an OK result reloads the list.
     */
    private void editClazz(final TeacherAssignClazz assignClazz) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("clazzid", assignClazz.getId());
        bundle.putString("clazzname", assignClazz.getName());
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent,REQUEST_EDIT_CLAZZ);
    }

    /**
     * Sends the class's current assign ids as "selectids" so the selection screen starts from
     * them.
     */
    private void startAssignActivity(TeacherAssignClazz clazz){
        Intent intent = new Intent(this, ClazzAssignSelectActivity.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("clazzid", clazz.getId());
        intent.putExtra("selectids", clazz.getAssignIds());
        startActivityForResult(intent,REQUEST_ASSIGN_CLAZZ);
    }

    /**
     * Shows the loading view, which responseObserver hides when the view-model result changes. If
     * verification is requested, the VerifyListener repeats the same call for the same class once
     * it finishes.
     */
    private void realDeleteClazz(final TeacherAssignClazz clazz){
        loadingView.setVisibility(View.VISIBLE);
        viewModel.realDeleteClazz(courseId, clazz, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                realDeleteClazz(clazz);
            }
        });
    }

    /**
     * Same pattern as realDeleteClazz: loading is shown here and hidden by responseObserver, and
     * verification retries the same recovery.
     */
    private void recoverClazz(final TeacherAssignClazz clazz){
        loadingView.setVisibility(View.VISIBLE);
        viewModel.recoverClazz(courseId, clazz, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                recoverClazz(clazz);
            }
        });
    }


    /**
     * Like the other confirmation dialogs, it runs the action only on the OK button; cancel passes
     * a null listener and only closes the dialog.
     */
    private void showDeleteDialog(final TeacherAssignClazz assignClazz) {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(getString(R.string.course_delete_message)).setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteClazz(assignClazz);
            }
        }).setCancelButton(R.string.comment_cancle, null);
        customerDialog.show();
    }

    private void showRealDeleteDialog(final TeacherAssignClazz assignClazz) {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(getString(R.string.course_clazz_real_delete_message)).setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                realDeleteClazz(assignClazz);
            }
        }).setCancelButton(R.string.comment_cancle, null);
        customerDialog.show();
    }

    /**
     * 展开折叠时将班级列表的长度改变
     */
    private void applyFoldedClazzes(boolean isExpanded,int groupPosition){
        // A fold caches every entry after groupPosition and removes them. An expand appends the
        // cache to the end, which restores the order because the header is then the last entry.
        // Example: with 5 entries and the header at 2, a fold caches entries 3 and 4 and leaves 3
        // shown; an expand brings the count back to 5.
        if(!isExpanded){
            foldedClazzes.clear();
            foldedClazzes.addAll(clazzList.subList(groupPosition + 1,clazzList.size()));
            clazzList.removeAll(foldedClazzes);
        }else{
            // foldedClazzes is not cleared on expand; its contents are replaced at the next fold.
            clazzList.addAll(foldedClazzes);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除班级
     * @param assignClazz  班级
     */
    private void deleteClazz(final TeacherAssignClazz assignClazz) {
        // Unlike recover and permanent delete, this call observes the LiveData the view model
        // returns directly. The loading state is skipped and no progress view is shown.
        viewModel.deleteClazz(courseId, assignClazz.getId(), "1", this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                deleteClazz(assignClazz);
            }
        }).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                if (response.isLoading()){
                    return;
                }
                if (response.isSuccess()) {
                    CourseBaseResponse result = response.data;
                    // On success it posts a KeyValue with the class id and name, asks
                    // MyCourseManager to refresh the course list, and reloads this list. A false
                    // status shows the server message instead.
                    if (result.isStatus()) {
                        ToastUtils2.showText(CourseClazzListActivity.this, getResources().getString(R.string.teacher_course_delete_clazz));
                        EventBus.getDefault().post(new KeyValue(assignClazz.getId(), assignClazz.getName()));
                        MyCourseManager.getInstance().refreshMyCourses(CourseClazzListActivity.this, CourseClazzListActivity.this);
                        loadClazzList(false);
                    } else {
                        ToastUtils2.showMessage(CourseClazzListActivity.this, result.getMsg(), true);
                    }
                } else if (response.isError()) {
                    ToastUtils2.showMessage(CourseClazzListActivity.this, ErrorMessages.toUserMessage(response.error), true);
                }
            }
        });
    }

    /**
     * 点击整个班级项后打开详情页
     * @param clazz    班级对象
     */
    public void openClazzDetail(TeacherAssignClazz clazz) {
        // Reached only for rows that are not filed, because itemClickListener returns early for
        // filed ones.
        TeacherClassManagerActivity.start(this, clazz.getId(), courseId, clazz.getName(), 0);
    }



    /**
     * The extras use the keys "courseId" and "role" that onCreate reads, and the screen is started
     * for result with the caller's requestCode.
     */
    public static void launch(Activity activity, String courseId, int role, int requestCode) {
        Intent intent = new Intent(activity, CourseClazzListActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("role", role);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides wrap the superclass calls with NBS instrumentation begin and end
     * calls; onStart and onStop also report the activity to NBSApplicationStateMonitor.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseClazzListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseClazzListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseClazzListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseClazzListActivity.class.getName());
        super.onStop();
    }
}
