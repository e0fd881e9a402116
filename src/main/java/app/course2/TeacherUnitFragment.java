/*
 * Shows a teacher's view of one course: a header with a cover and an optional video button, a
 * swipeable list of classes and foldable units, screen-cast controls and a class QR dialog. User
 * actions call TeacherUnitCourseViewModel, and its LiveData results come back through the observer
 * fields. The course result requests authority, and the authority result starts loadData;
 * unit-list results redraw the adapter and rerun foldUnits. The adapter is built over
 * viewModel.getUnitItems(), so list positions index that list directly, and onCreateView must run
 * initViewModel before initView. Screens opened for a result return through onActivityResult keyed
 * by the REQUEST_CODE constants, and EventBus events for class renames and new classes reload the
 * class data.
 */
package app.course2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.viewmodel.TeacherUnitCourseViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.assistant.FloatAssistantManager;
import app.base.BaseFragment;
import app.classtask.ClassNameChangedEvent;
import app.net.Resource2;
import app.common.toast.MessageToast;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.course.unit.adapter.TeacherUnitAdapter;
import app.launch.MyCourseManager;
import app.options.ActionSheet;
import app.popup.model.KeyValue;
import app.qrcode.QrCodeDialog;
import app.resource.sync.RecentResourceSync;
import app.screencast.ScreenCastCallback;
import app.screencast.ScreenCastCallback2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.verify.VerifyListener;
import course.resource.store.ResourceLogDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class TeacherUnitFragment extends BaseFragment {
    /**
     * Compared with the "from" argument: this value hides the toolbar, search bar and cover in
     * initView and bindCourseHeader, and any other value shows them.
     */
    public static final int FROM_EMBEDDED = 1;
    /**
     * onActivityResult routes only by these values, so they must stay distinct. REQUEST_CODE_CLAZZ
     * is shared by the class entry, class sort and class search openers.
     */
    public static final int REQUEST_CODE_CLAZZ = 14711;
    public static final int REQUEST_CODE_COURSE = 14712;
    public static final int REQUEST_CODE_UNIT = 14713;
    public static final int REQUEST_CODE_UNIT_LIST = 14720;
    public static final int REQUEST_CODE_PACKAGE_UNIT = 14721;

    /**
     * Set true once courseObserver has run, and never reset in this class. After that, loadData no
     * longer shows the progress ring.
     */
    public boolean loading = false;
    /**
     * State 1 is treated as casting: a tap asks to close and the close label shows. The initial -1
     * shows the open label until startScreenCast or screenCastStateListener reports a state.
     */
    public int screenCastState = -1;
    public int fromType = 0;
    public View progressBar;
    public CToolbar toolbar;
    public TextView deleteTipView;
    public StiffSearchBar searchBar;
    public View coverView;
    public ImageView coverImage;
    public ImageView videoPlayView;
    public SwipeRecyclerView recyclerView;
    public TeacherUnitCourseViewModel viewModel;
    public QrCodeDialog qrDialog;
    public TeacherUnitAdapter adapter;
    public View screenCastView;
    public TextView screenControlText;
    public SensorManager sensorManager;
    public Sensor sensor;
    public UnitSensorListener sensorListener;
    public FloatAssistantManager screenCastController;
    public NBSTraceUnit traceUnit;

    public Observer<Course> courseObserver = new Observer<Course>() {
        @Override
        public void onChanged(@Nullable Course course) {
            progressBar.setVisibility(View.GONE);
            loading = true;

            if (course != null) {
                // Role 4 gets a notice instead of the unit list. The course-info action is hidden,
                // and the local resource log and the recent record for key "tea_" plus the course
                // id are dropped.
                if (course.role == 4) {
                    deleteTipView.setVisibility(View.VISIBLE);
                    deleteTipView.setText(getResources().getString(R.string.course_delete_no_authority));
                    toolbar.getRightAction().setVisibility(View.GONE);

                    ResourceLogDao.getInstance(getContext())
                        .deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(),
                            "100000002", "tea_" + course.id);
                    RecentResourceSync.getInstance().handleLegacyCall("100000002", "tea_" + course.id);
                } else {
                    // Any other role prepares the course, asks for authority (whose result drives
                    // loadData through authorityObserver), draws the header and loads the units.
                    viewModel.prepareCourse();
                    viewModel.getCourseAuthority();

                    bindCourseHeader();

                    reloadWithProgress();
                }
            } else { // 当前课程被删除
                // A null course means it no longer exists. The local records for the course id
                // held by the view model are removed, and the hosting activity closes.
                deleteTipView.setVisibility(View.GONE);
                deleteTipView.setText(getResources().getString(R.string.course_already_delete));
                ResourceLogDao.getInstance(getContext())
                    .deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(),
                        "100000002", "tea_" + viewModel.getCourse().id);
                RecentResourceSync.getInstance().handleLegacyCall("100000002", "tea_" + viewModel.getCourse().id);
                getActivity().finish();
            }
        }
    };

    /**
     * Receives the result of deleteClazz, and loading states are ignored. A true status refreshes
     * the shared course list and removes the class stored by setSelectedClazz, so the selection
     * must not change while a delete is pending. A false status shows the server message, and a
     * null body shows nothing.
     */
    public Observer<Resource2<CourseBaseResponse>> deleteObserver = new Observer<Resource2<CourseBaseResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
            if(resource.isLoading()) {
                //doing nothing
            } else if(resource.isSuccess()) {
                if (null != resource.data) {
                    CourseBaseResponse baseResponse = resource.data;
                    if (baseResponse.isStatus()) {
                        ToastUtils2.showSuccess(getContext(), getResources().getString(R.string.teacher_course_delete_clazz));
                        MyCourseManager.getInstance().refreshMyCourses(getContext(), TeacherUnitFragment.this);
                        viewModel.removeSelectedClazz();
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils2.showFailure(getContext(), baseResponse.getMsg());
                    }
                }

            } else {
                resource.showError();
            }
        }
    };


    /**
     * Receives the result of loadClazzQrCode, started by selectClazz. The progress bar is hidden
     * only on success, and a missing payload shows no dialog.
     */
    public Observer<Resource2<DataModel<CourseQrCode>>> qrObserver = new Observer<Resource2<DataModel<CourseQrCode>>>() {
        @Override
        public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
            if(resource.isLoading()) {
                //doing nothing
            } else if(resource.isSuccess()) {
                progressBar.setVisibility(View.GONE);
                if (null == resource.data || null == resource.data.getData()) return;
                // The dialog is labelled with viewModel.getSelectedClazz(), the class that
                // selectClazz stored just before the request.
                showQrDialog(resource.data.getData(), viewModel.getSelectedClazz());
            } else {
                resource.showError();
            }
        }
    };

    /**
     * A result code other than 1 shows that result's error message; a null result is ignored.
     */
    public Observer<Data> dataObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            if (data != null && data.getResult() != 1) {
                MessageToast.show(getContext(), data.getErrorMsg());
            }
        }
    };

    /**
     * A null list leaves the current rows. A non-null list only triggers notifyDataSetChanged,
     * because the adapter was built over viewModel.getUnitItems(); foldUnits then reapplies the
     * one-open-unit rule.
     */
    public Observer<List<UnitCourseItem>> unitListObserver = new Observer<List<UnitCourseItem>>() {

        @Override
        public void onChanged(@Nullable List<UnitCourseItem> data) {
            progressBar.setVisibility(View.GONE);
            if (data != null) {
                adapter.notifyDataSetChanged();
                foldUnits();
            }
        }
    };

    /**
     * Ignores the delivered value and gives the adapter what viewModel.getCourseAuthority()
     * returns, then starts loadData. This is the step that follows courseObserver's authority
     * request.
     */
    public Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority data) {
            adapter.setCourseAuthority(viewModel.getCourseAuthority());
            loadData();
        }
    };

    /**
     * Every response, null included, goes to the view model together with the current activity.
     */
    public Observer<CloudMediaResponse> cloudMediaObserver = new Observer<CloudMediaResponse>() {
        @Override
        public void onChanged(@Nullable CloudMediaResponse response) {
            viewModel.handleCloudMedia(getActivity(), response);
        }
    };

    /**
     * Callbacks from adapter rows, each forwarded to a fragment method. A class tap loads its QR
     * code, a unit's more button opens the action sheet, item labels go to dispatchUnitItem and
     * fold toggles go to updateUnitFold.
     */
    public TeacherUnitAdapter.UnitActionListener unitActionListener = new TeacherUnitAdapter.UnitActionListener() {
        @Override
        public void onClazzClick(Clazz clazz) {
            selectClazz(clazz);
        }

        @Override
        public void onUnitMoreClick(CourseUnit unit) {
            showUnitMenu(unit);
        }

        @Override
        public void onClazzEntryClick() {
            viewModel.openClazzEntry(getActivity(), REQUEST_CODE_CLAZZ);
        }

        @Override
        public void onUnitItemClick(CourseUnit unit, String content) {
            dispatchUnitItem(content, unit);
        }

        @Override
        public void onUnitFoldChanged(CourseUnit unit, boolean isFold, int unitPosition) {
            updateUnitFold(unit, isFold, unitPosition);
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // Adapter positions index viewModel.getUnitItems() directly, so the list and the
            // adapter must stay in step. Only rows of view type 256 react, by opening that row's
            // class.
            int viewType = adapter.getItemViewType(adapterPosition);
            UnitCourseItem item = viewModel.getUnitItems().get(adapterPosition);
            if (viewType == 256) {
                viewModel.openClazz(getActivity(), item.getClazz());
            }
        }
    };

    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            // Only a course with role 1 can long-press a type-256 row to open class sorting. A
            // null course or any other role returns first.
            if(viewModel.getCourse() == null || viewModel.getCourse().role != 1) return;

            int viewType = adapter.getItemViewType(adapterPosition);
            if (viewType == 256) {
                viewModel.openClazzSort(TeacherUnitFragment.this, REQUEST_CODE_CLAZZ);
            }
        }
    };

    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Taps that repeat too fast are dropped before any action runs.
            if (CommonUtils.isFastClick()) return;
            int viewType = adapter.getItemViewType(adapterPosition);
            UnitCourseItem item = viewModel.getUnitItems().get(adapterPosition);
            if (viewType == 256) {
                // Button positions must match the order built by swipeMenuCreator. Role 1 has sort
                // at 0, so rename and delete sit at 1 and 2; other roles have rename at 0 and
                // delete at 1. For example, position 1 renames for role 1 but deletes for any
                // other role.
                if(viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                    if (menuBridge.getPosition() == 0) { // 排序
                        viewModel.openClazzSort(TeacherUnitFragment.this, REQUEST_CODE_CLAZZ);
                    } else if(menuBridge.getPosition() == 1) { // 重命名
                        viewModel.renameClazz(getActivity(), item.getClazz());
                    } else if(menuBridge.getPosition() == 2) { // 删除
                        confirmDeleteClazz(item.getClazz());
                    }
                } else {
                    if(menuBridge.getPosition() == 0) { // 重命名
                        viewModel.renameClazz(getActivity(), item.getClazz());
                    } else if(menuBridge.getPosition() == 1) { // 删除
                        confirmDeleteClazz(item.getClazz());
                    }
                }
                // Only type-256 rows reach this point, matching the rows for which
                // swipeMenuCreator builds buttons.
                menuBridge.closeMenu(); // 关闭被点击的菜单。
            }
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Other row types get no swipe menu. Type-256 rows get sort first for role 1 only,
            // then rename and delete for every role.
            if (adapter.getItemViewType(position) == 256) {
                if(viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                    SwipeMenuItem sortItem = createSwipeMenuItem(getResources().getString(R.string.clazz_option_sort), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_blue));
                    rightMenu.addMenuItem(sortItem);
                }

                SwipeMenuItem renameItem = createSwipeMenuItem(getString(R.string.common_rename), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_orange));
                rightMenu.addMenuItem(renameItem);

                SwipeMenuItem deleteItem = createSwipeMenuItem(getString(R.string.common_delete), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_red));
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Shared paint used only to measure button labels in createSwipeMenuItem; its text size is
     * reset on each call.
     */
    public Paint textPaint = new Paint();
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every path must reach onClickEventExit, including the early return below, so the
            // instrumentation enter and exit calls stay paired.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int id = view.getId();
            if (id == R.id.ll_screen_cast) {// 进入投屏
                // While casting, a tap asks to close the cast. Otherwise, taps within 300 ms of
                // the previous one are dropped before a cast starts.
                if (screenCastState == 1) {
                    showCloseScreenCastDialog();
                } else {
                    if (CommonUtils.isFastClick(300L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    startScreenCast(false);
                }
            } else if (view == searchBar) { // 进入班级搜索页面
                viewModel.openClazzSearch(getActivity(), REQUEST_CODE_CLAZZ);
            } else if (id == R.id.video_play) { // 开始播放视频
                viewModel.playCourseVideo();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Views are compared by identity with this fragment's toolbar actions; the toolbar
            // argument passed to the callback is not read.
            if (v == TeacherUnitFragment.this.toolbar.getLeftAction()) { // 后退
                TeacherUnitFragment.this.getActivity().onBackPressed();
            } else if (v == TeacherUnitFragment.this.toolbar.getRightAction()) { // 进入课程信息页面
                viewModel.openCourseInfo(TeacherUnitFragment.this, REQUEST_CODE_COURSE);
            }
        }
    };

    /**
     * Added in onResume and removed in onDestroyView. It keeps screenCastState in step with the
     * cast manager.
     */
    public ScreenCastCallback2 screenCastStateListener = new ScreenCastCallback2() {
        @Override
        public void onStateChanged(int state) {
            screenCastState = state;
            updateScreenControlText(); // 投屏状态改变时刷新按钮
        }
    };

    /**
     * Last keyword forwarded to the view model. It starts empty, so the first non-empty keyword is
     * always forwarded.
     */
    public String searchKeyword = "";

    /**
     * Keeps open only the first unit row (type 153) that is not already folded, folds every later
     * unit, and leaves folded units folded. Example: A open, B open, C folded gives A open, B
     * folded, C folded. If every unit is folded, none is opened.
     */
    private void foldUnits() {
        boolean unfoldOne = false;
        // 只保留第一个展开的单元，其余单元折叠
        for (UnitCourseItem item : viewModel.getUnitItems()) {
            if (item.getType() == 153) {
                if (item.getUnit().isFold() || unfoldOne) {
                    item.getUnit().setFold(true);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    unfoldOne = true;
                }
            }
        }
    }

    /**
     * The titles double as action keys: UnitMenuListener compares the tapped text with these same
     * three string resources.
     */
    private List<BottomItem> createUnitMenuItems() {
        List<BottomItem> items = new ArrayList<>();
        BottomItem itemAddUnit = new BottomItem();
        itemAddUnit.setTitle(getResources().getString(R.string.teacher_course_new_unit));
        items.add(itemAddUnit);

        BottomItem importPkgItem = new BottomItem();
        importPkgItem.setTitle(getResources().getString(R.string.new_unit_from_teach_package));
        items.add(importPkgItem);

        BottomItem editItem = new BottomItem();
        editItem.setTitle(getResources().getString(R.string.edit));
        items.add(editItem);

        return items;
    }

    /**
     * unitListObserver hides the ring when the list arrives. The VerifyListener reruns this same
     * request once onVerifyFinished fires.
     */
    private void reloadWithProgress() {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadUnitList(this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                reloadWithProgress();
            }
        });
    }

    /**
     * Arguments must be set and must carry a "course" parcelable. fromType defaults to 0, which is
     * not embedded. The ViewModel is scoped to this fragment.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(TeacherUnitCourseViewModel.class);

        Bundle arg = getArguments();
        Course course  = arg.getParcelable("course");
        fromType = arg.getInt("from", 0);
        viewModel.setFrom(fromType);
        viewModel.setCourse(course);
    }

    private void loadCourseData() {
        // The result reaches courseObserver, and verification reruns the same request.
        viewModel.loadCourse(this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadCourseData();
            }
        });
    }

    /**
     * Needs initViewModel first, because it reads the course name and builds the adapter over
     * viewModel.getUnitItems().
     */
    private void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(viewModel.getCourse().name);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());

        deleteTipView = rootView.findViewById(R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);

        // This id comes from the com.elnoren.ocr R class, not from this module's R.
        searchBar = rootView.findViewById(com.elnoren.ocr.R.id.search_bar);
        searchBar.setHint(getString(R.string.search_clazz));

        coverView = rootView.findViewById(R.id.rl_cover);
        videoPlayView = rootView.findViewById(R.id.video_play);
        coverImage = rootView.findViewById(R.id.iv_cover);
        // The cover starts hidden; bindCourseHeader decides its visibility once the course result
        // arrives.
        coverView.setVisibility(View.GONE);

        if(fromType == FROM_EMBEDDED) {
            toolbar.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
        }


        recyclerView = rootView.findViewById(R.id.rv_unit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);

        screenCastView = rootView.findViewById(R.id.ll_screen_cast);
        screenControlText = rootView.findViewById(R.id.tv_screen_control);

        progressBar = rootView.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        adapter = new TeacherUnitAdapter(getContext(), viewModel.getUnitItems());
        adapter.setFrom(fromType);
        adapter.setUnitActionListener(unitActionListener);
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        // loading is true only after the first course result, so the ring shows on the first load
        // only. Verification reruns the load.
        if (loading) { // 课程已加载过时不再显示进度环
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        viewModel.loadData(this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadData();
            }
        });
    }

    private void registerListeners() {
        // Paired with the unregister in onDestroyView. The toolbar listener set below repeats what
        // initView already set.
        EventBus.getDefault().register(this);

        toolbar.setOnActionClickListener(toolbarActionListener);
        screenCastView.setOnClickListener(clickListener);
        searchBar.setOnClickListener(clickListener);
        videoPlayView.setOnClickListener(clickListener);
    }

    private void reloadCourse() {
        // Refreshes class data after class screens return, class renames and class-created events.
        // Verification reruns the same call.
        viewModel.refreshClazz(this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                reloadCourse();
            }
        });
    }

    private void updateScreenControlText() {
        // getResources() throws while the fragment is not attached, hence the isAdded check. State
        // 1 shows the close text, icon and colour; any other state shows the open ones.
        if (isAdded()) {
            if (screenCastState == 1) { // 投屏处于开启状态
                screenControlText.setText(getResources().getString(R.string.mission_control_close));
                screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
                screenControlText.setTextColor(getResources().getColor(R.color.color_screen_close));
            } else { // 投屏处于关闭状态
                screenControlText.setText(getResources().getString(R.string.mission_control_open));
                screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
                screenControlText.setTextColor(getResources().getColor(R.color.elnoren_blue));
            }
        }
    }

    private void bindCourseHeader() {
        Course course = viewModel.getCourse();

        // With no course setting the cover is shown, even when embedded. Otherwise only the first
        // setting is read: flag 1 hides the cover, and any other value shows it unless embedded.
        // An empty list or a null first entry leaves the visibility as it was.
        if (course.coursesetting != null) {
            if (course.coursesetting.getData() != null
                && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) { // 1：隐藏封面
                        coverView.setVisibility(View.GONE);
                    } else {
                        if (fromType == FROM_EMBEDDED) {
                            coverView.setVisibility(View.GONE);
                        } else {
                            coverView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            coverView.setVisibility(View.VISIBLE);
        }

        // The image is requested scaled to the screen width by 202 dp. The play button appears
        // only when objectid is non-empty, and the course-info action that role 4 hid is shown
        // again.
        String coverUrl = ImageUrlUtils.getScaledUrl(course.imageurl,
            DensityUtils.getScreenWidth(getContext()),
            DensityUtils.dp2px(getContext(), 202.0F), 1);
        CommonUtils2.loadImage(getContext(), coverUrl, coverImage, R.drawable.ic_default_image_bg);
        videoPlayView.setVisibility(!StringUtils2.isEmpty(course.objectid) ? View.VISIBLE : View.GONE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    private void reloadFromActivity() {
        // Used after a teaching-package import, which returns no unit data. It passes the activity
        // rather than the fragment, and verification reruns it.
        viewModel.reloadUnits(getActivity(), new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                reloadFromActivity();
            }
        });
    }

    /**
     * Must run before onPause, which calls hideFloatWindow on the controller set here. The float
     * window is shown at once only when isCourseAssistantEnabled returns false. The sensor
     * listener is created once, registered in onResume and unregistered in onPause.
     */
    private void initSensorAndCast() {
        screenCastController = FloatAssistantManager.getInstance();
        if (!screenCastController.isCourseAssistantEnabled(getContext())) {
            screenCastController.showFloatWindow(getContext());
        }

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensorListener == null) {
            sensorListener = new UnitSensorListener();
        }
    }

    private void showCloseScreenCastDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        // Confirming calls startScreenCast(false) while screenCastState is still 1; the cancel
        // button has no action.
        dialog.setMessage(getResources().getString(R.string.close_ppt))
            .setOkButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startScreenCast(false);
                }
            })
            .setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void observeViewModel() {
        // Each observer uses this fragment as its lifecycle owner. onCreateView calls this last,
        // so every view the observers touch already exists.
        viewModel.getCourseLiveData().observe(this, courseObserver);
        viewModel.getUnitListLiveData().observe(this, unitListObserver);
        viewModel.getQrCodeLiveData().observe(this, qrObserver);
        viewModel.getDeleteClazzLiveData().observe(this, deleteObserver);
        viewModel.getAuthorityLiveData().observe(this, authorityObserver);
        viewModel.getCloudMediaLiveData().observe(this, cloudMediaObserver);
        viewModel.getResultLiveData().observe(this, dataObserver);
    }

    /**
     * reOpenState is true from onResume and false for user taps. A result of 2 opens the cast
     * screen only for a user tap while the fragment is attached, and it leaves screenCastState
     * unchanged; any other result is stored. onPrepare disables the control and onError enables it
     * again.
     */
    private void startScreenCast(final boolean reOpenState) {
        ClassCastScreenManager.getInstance().switchScreenCast(getContext(), "",
            reOpenState, screenCastState, new ScreenCastCallback() {
                @Override
                public void onStateResult(int requestState) {
                    if (requestState == 2) {
                        if (!reOpenState && isAdded()) {
                            viewModel.openScreenCast(getActivity());
                        }
                    } else {
                        screenCastState = requestState;
                    }

                    updateScreenControlText();
                }

                @Override
                public void onPrepare() { // 投屏初始化
                    screenControlText.setEnabled(false);
                    screenControlText.setClickable(false);
                }

                @Override
                public void onError(String err) {
                    screenControlText.setEnabled(true);
                    screenControlText.setClickable(true);
                }
            });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameChangedEvent changedEvent) {
        // The open QR dialog takes the new name only when the old name matches its class name and
        // the new name is non-empty. Class data reloads on every event either way.
        if (null != qrDialog && qrDialog.isShowing()) {
            String oldClassName = changedEvent.getOldName();
            String newClassName = changedEvent.getNewName();

            if (!StringUtils3.isEmpty(newClassName)
                && StringUtils3.isEqual(oldClassName, qrDialog.getClazzName())) {
                qrDialog.setClazzName(newClassName);
            }
        }

        reloadCourse();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The course-info screen can return a changed course or a delete flag; the delete flag
        // closes the activity.
        if (requestCode == REQUEST_CODE_COURSE) {
            // This branch still reads the returned course whenever data is present.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    Course newCourse = data.getParcelableExtra("course");
                    if (data.getBooleanExtra("deleteCourse", false)) {
                        getActivity().finish();
                        return;
                    }
                    // The returned course takes the current objectid and mappingcourseid, and the
                    // current object takes the returned coursesetting. The returned course then
                    // replaces the current one in the view model and the header is redrawn.
                    Course curCourse = viewModel.getCourse();
                    newCourse.objectid = curCourse.objectid;
                    curCourse.coursesetting = newCourse.coursesetting;
                    newCourse.mappingcourseid = curCourse.mappingcourseid;
                    viewModel.setCourse(newCourse);
                    bindCourseHeader();
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getBooleanExtra("deleteCourse", false)) {
                        getActivity().finish();
                    } else {
                        Course newCourse = data.getParcelableExtra("course");
                        Course curCourse = viewModel.getCourse();
                        newCourse.objectid = curCourse.objectid;
                        curCourse.coursesetting = newCourse.coursesetting;
                        newCourse.mappingcourseid = curCourse.mappingcourseid;
                        viewModel.setCourse(newCourse);
                    }
                    // The header is redrawn even after finish() has been requested.
                    bindCourseHeader();
                }
            }
        } else if (requestCode == REQUEST_CODE_UNIT) {
            // For a new unit, existing units are first folded down to at most one open unit, then
            // the new unit is added.
            if (resultCode != Activity.RESULT_OK || data == null) return;

            CourseUnit unit = data.getParcelableExtra("unit");
            foldUnits();
            viewModel.addUnit(unit);

        } else if(requestCode == REQUEST_CODE_PACKAGE_UNIT) {
            if(resultCode == Activity.RESULT_OK) {
                reloadFromActivity();
            }
        } else if(requestCode == REQUEST_CODE_UNIT_LIST) {
            // The result code is not checked here. Any returned "list" replaces the units, and the
            // rows are redrawn and folded.
            if(null == data) return;
            ArrayList<CourseUnit> unitList = data.getParcelableArrayListExtra("list");
            if(null == unitList) return;
            viewModel.updateUnitList(unitList);
            adapter.notifyDataSetChanged();
            foldUnits();
        } else if(requestCode == REQUEST_CODE_CLAZZ) {
            // Any return from a class screen reloads class data, whatever the result code.
            reloadCourse();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TeacherUnitFragment.class.getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment", container);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_teacher_unit, null);
        // Order matters: the view model comes before the views that read it, the views before
        // their listeners, and the observers last.
        initViewModel();
        initView(rootView);
        registerListeners();
        loadCourseData();
        initSensorAndCast();
        observeViewModel();
        NBSFragmentSession.fragmentOnCreateViewEnd(TeacherUnitFragment.class.getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the EventBus registration from registerListeners and the cast listener added in
        // onResume.
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeStateListener(screenCastStateListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TeacherUnitFragment.class.getName(), this);
        super.onPause();

        // Hides the float window and stops accelerometer updates while paused. The null check
        // covers a sensor service that could not be obtained.
        screenCastController.hideFloatWindow();
        if (null != sensorManager)
            sensorManager.unregisterListener(sensorListener, sensor);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TeacherUnitFragment.class.getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment");
        super.onResume();

        // Each resume adds the cast state listener again and calls startScreenCast(true), which
        // restores the state without opening the cast screen. The accelerometer listener is
        // registered again.
        ClassCastScreenManager.getInstance().addStateListener(this, screenCastStateListener);

        startScreenCast(true);

        if (null != sensorManager)
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        NBSFragmentSession.fragmentSessionResumeEnd(TeacherUnitFragment.class.getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(KeyValue keyValue) {
        // Any KeyValue posted on the bus with a non-null key reloads class data; the value itself
        // is not read.
        if (null == keyValue.getKey()) return;
        reloadCourse();
    }


    private void confirmDeleteClazz(Clazz clazz) {
        // Only the delete button starts deleteClazz, and its result arrives at deleteObserver.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getString(R.string.course_delete_message))
            .setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteClazz(clazz);
                }
            }).setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    // 设置搜索关键字
    public void setSearchKeyword(String keyword) {
        // Empty keywords and repeats are dropped. Example: from "", "math" is forwarded, "math"
        // again is ignored, and "" afterwards is ignored as well.
        if (!StringUtils3.isEmpty(keyword) && !StringUtils3.isEqual(searchKeyword, keyword)) {
            searchKeyword = keyword;
            viewModel.setSearchKeyword(searchKeyword);
        }
    }


    private void showUnitMenu(CourseUnit unit) {
        ActionSheet sheet = new ActionSheet();
        List<BottomItem> items = createUnitMenuItems();
        String title = "";
        // The sheet has an empty title and always offers the same three items; the tapped unit is
        // used only by the edit action.
        sheet.init(getContext(), items, title, true);
        sheet.setListener(new UnitMenuListener(unit));
        sheet.show(getActivity().getWindow().getDecorView());
    }


    private void openUnitDiscussion(CourseUnit unit) {
        // A blank bbsid shows a warning and stops. With no classes, the discussion is prepared
        // first through handleUnitAction; otherwise it opens directly.
        if (StringUtils3.isBlank(viewModel.getCourse().bbsid)) {
            ToastUtils2.showWarning(getActivity(), "课程bbsid不能为空");
        } else {
            if(null == viewModel.getCourse().clazzList || viewModel.getCourse().clazzList.isEmpty()) {
                handleUnitAction(unit);
            } else {
                viewModel.openUnitDiscussion(getActivity(), unit);
            }
        }
    }

    private void updateUnitFold(CourseUnit unit, boolean isFold, int unitPosition) {
        // Uses the item at unitPosition; the unit argument is not read. For a unit row, a fold is
        // cleared first and isFold is then applied through the view model. foldUnits runs for
        // every row type and keeps only the first open unit open.
        UnitCourseItem item = viewModel.getUnitItems().get(unitPosition);
        if (item.getType() == 153) {
            if (item.getUnit().isFold()) {
                item.getUnit().setFold(false);
                adapter.notifyDataSetChanged();
            }
            viewModel.setUnitFold(item.getUnit(), isFold);
            adapter.notifyDataSetChanged();
        }
        foldUnits();
    }

    private SwipeMenuItem createSwipeMenuItem(String title, final int bgColor) {
        // Width is the label measured at 16 sp plus 24 dp of padding. At density 2, a label
        // measuring 64 px gives 64 + 48 = 112 px. Height fills the row.
        textPaint.setTextSize(DensityUtils.sp2px(getActivity(), 16.0F));
        int itemWidth = (int) textPaint.measureText(title) + DensityUtils.dp2px(getActivity(), 24.0F);
        return new SwipeMenuItem(getActivity())
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(itemWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void dispatchUnitItem(String content, CourseUnit unit) {
        // Routes by the row's shown label compared with string resources, so the adapter must use
        // these same resources; a label that matches none does nothing. Discussion goes through
        // openUnitDiscussion for its checks.
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), content)) {
            viewModel.openUnitPpt(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), content)) {
            viewModel.openUnitChapter(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), content)) {
            viewModel.openUnitResource(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), content)) {
            viewModel.openUnitNotice(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), content)) {
            viewModel.openUnitHomework(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), content)) {
            viewModel.openUnitExam(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), content)) {
            openUnitDiscussion(unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), content)) {
            viewModel.openUnitStatistic(getActivity(), unit);
        }
    }

    private void deleteClazz(Clazz clazz) {
        // The class is stored as selected before the request, because deleteObserver removes the
        // selected class on success. Verification reruns the delete with the same class.
        viewModel.setSelectedClazz(clazz);
        viewModel.deleteClazz(clazz.id, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                deleteClazz(clazz);
            }
        });
    }

    private void handleUnitAction(final CourseUnit unit) {
        viewModel.prepareDiscussion(getActivity(), new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                handleUnitAction(unit);
            }
        });

        // Older observers are removed so that a previous unit's observer cannot open that unit's
        // discussion; a TRUE value opens this unit's discussion.
        viewModel.getRefreshLiveData().removeObservers(this);
        // A true left from an earlier open is cleared, so the new observer waits for this check.
        viewModel.getRefreshLiveData().setValue(null);
        viewModel.getRefreshLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean refresh) {
                if(Boolean.TRUE.equals(refresh)) viewModel.openUnitDiscussion(getActivity(), unit);
            }
        });
    }

    private void showQrDialog(CourseQrCode qrCode, Clazz clazz) {
        // One dialog is created lazily and reused, so each call overwrites its code, class, course
        // and editable flag. A null qrCode returns early; clazz must not be null.
        if (null == qrCode) return;
        if (qrDialog == null) {
            qrDialog = new QrCodeDialog(getActivity());
        }

        qrDialog.setQrCode(qrCode);
        qrDialog.setClazzId(clazz.id);
        qrDialog.setClazzName(clazz.name);
        qrDialog.setCourseName(viewModel.getCourse().name);
        qrDialog.setCourse(viewModel.getCourse());
        qrDialog.setEditable(false);
        qrDialog.show();
    }

    private void selectClazz(final Clazz clazz) {
        progressBar.setVisibility(View.GONE);

        // Records the class so that qrObserver can label the dialog, then requests that class's QR
        // code.
        viewModel.setSelectedClazz(clazz);
        viewModel.loadClazzQrCode(clazz, viewModel.getCourse().getId());
    }

    public class UnitSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                //获取加速度值
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // A shake shows the float window: any axis above 17 m/s² triggers it. Gravity
                // alone is about 9.8 m/s², so a device at rest stays below the limit on every
                // axis.
                if (Math.abs(x) > 17.0 || Math.abs(y) > 17.0 || Math.abs(z) > 17.0) {
                    if (!screenCastController.isFloatWindowShowing()) {
                        screenCastController.showFloatWindow(getContext());
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Matches the tapped title against the strings from createUnitMenuItems. Each action opens a
     * screen whose result comes back through onActivityResult under its request code.
     */
    public class UnitMenuListener implements ActionSheet.ActionSheetListener {
        public CourseUnit unit;

        public UnitMenuListener(CourseUnit unit) {
            this.unit  = unit;
        }

        @Override
        public void onMenuItemSelected(String item) {
            if(StringUtils3.isEqual(item, getString(R.string.teacher_course_new_unit))) {
                viewModel.openCreateUnit(TeacherUnitFragment.this, REQUEST_CODE_UNIT);
            } else if(StringUtils3.isEqual(item, getString(R.string.new_unit_from_teach_package))) {
                viewModel.openImportUnit(TeacherUnitFragment.this, REQUEST_CODE_PACKAGE_UNIT);
            } else if(StringUtils3.isEqual(item, getString(R.string.edit))) {
                viewModel.openEditUnits(TeacherUnitFragment.this, unit, REQUEST_CODE_UNIT_LIST);
            }
        }

        @Override
        public void onCancel() {}
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation calls wrap the superclass call here, as they do in onStart and
        // setUserVisibleHint.
        NBSTraceEngine.startTracingInFragment(TeacherUnitFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TeacherUnitFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TeacherUnitFragment.class.getName(),"com.elnoren.mobile.course.ui.TeacherUnitFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TeacherUnitFragment.class.getName(),"com.elnoren.mobile.course.ui.TeacherUnitFragment");
    }

    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        NBSFragmentSession.setUserVisibleHint(paramBoolean,TeacherUnitFragment.class.getName());
        super.setUserVisibleHint(paramBoolean);
    }
}
