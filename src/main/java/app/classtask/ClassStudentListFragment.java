/*
 * Shows the students of one class group as a paged, swipeable list, either as a full group screen
 * or as an embedded search-result list, and lets a manager delete students, move them between
 * groups, toggle the group leader, toggle an assistant role and change integral scores.
 * readArguments decides the mode from the arguments. onCreateView then binds views, builds the
 * adapter and swipe menus, wires the listeners and subscribes to the view model; outside search
 * mode it also starts the first page load. Every server reply edits the shared students list in
 * place and then notifies the adapter, keeping group's student count and the title in step. Any
 * edit sets dataChanged, which onBackPressed reports to the host activity as the result.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.ui.ClassManageChooseGroupActivity;
import com.elnoren.mobile.fanya.ui.ClassManageSearchActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter;
import com.elnoren.mobile.fanya.viewmodel.ClassStudentListViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.attachment.videoupload.ConversationManager;
import app.base.BackHandler;
import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.datalist.ListRequestCodes;
import app.classwidget.PopupGridMenu;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.course.ChapterNavigator;
import app.launch.flower.UserFlowerLoader;
import app.imaging.GsonProvider;
import app.mine.info.ProfileIntents;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.popup.PopupListMenu;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import app.util2.ToastUtils;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.verify.VerifiedResponseParser;
import course.resource.store.CourseResourceDao;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements BackHandler so the host can route back presses here; onBackPressed always consumes
 * the press and finishes the host activity.
 */
@NBSInstrumented
public class ClassStudentListFragment extends BaseFragment implements BackHandler {
    public static final int CODE_BASE = 0xFF00;
    /**
     * Request codes for child screens. onActivityResult branches on these values, so each must
     * stay distinct from the others.
     */
    public static final int REQUEST_ADD_MEMBER = 0xFE00;
    public static final int REQUEST_MOVE_STUDENT = 0xFE01;
    public static final int REQUEST_SEARCH = 0xFE02;
    public static final int REQUEST_BATCH_EDIT = 0xFE03;

    /**
     * Argument key for the display mode; readArguments stores it in fromMode, and openSearch
     * writes ListModeHolder.ONE under it to ask for search mode.
     */
    public static final String KEY_FROM = "from";
    /**
     * Argument key read into searchMore and passed unchanged into both the list URL and the search
     * URL.
     */
    public static final String KEY_SEARCH_MORE = "searchMore";
    /**
     * Rows requested per page by both loadStudents and searchStudents; whether more pages exist is
     * decided from the server's page count, not from this value.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Equal to ListModeHolder.ONE when the fragment shows search results; isSearchMode compares
     * against it.
     */
    public int fromMode;
    /**
     * In search mode a value of 0 makes a group argument mandatory, and any other value lets
     * readArguments create a placeholder group with id 0.
     */
    public int searchMore;

    public NBSTraceUnit traceUnit;

    /**
     * The same list instance is handed to the adapter in setupList, so code changes it in place
     * and then calls notifyDataSetChanged instead of replacing it.
     */
    public List<ClassManageStudent> students = new ArrayList<>();
    public SwipeRecyclerView recyclerView;
    public View btnLeft;
    public Button btnRight;
    public UserFlowerLoader userFlowerLoader;

    public Course course;
    public Clazz clazz;
    public ClassManageInfo classInfo;
    public ClassManageGroup group;
    public TeacherClassManageAdapter adapter;
    public TextView tvTitle;
    public TextView tvEmptyMessage;
    /**
     * Passed to the adapter as its mode, and read in itemMenuClickListener to decide what each
     * swipe-menu position means.
     */
    public int option = 0;//0:普通模式 1:成员管理模式2:批量编辑模式
    public String searchKeyword;
    public ClassStudentListViewModel studentListViewModel;
    /**
     * Holds the student whose leader flag is being toggled until the view model's leader result
     * arrives; observeViewModel reads it to update the local flags.
     */
    public ClassManageStudent pendingLeaderStudent;

    /**
     * Page number last reported by the server; it is 0 before any response, so the next request
     * asks for page 1, and otherwise asks for pageIndex + 1.
     */
    public int pageIndex;
    /**
     * Cursor taken from the latest list response and sent with the next list request whenever it
     * is not empty.
     */
    public String lastClazzPersonId;

    public LoadMoreFooter loadMoreFooter;

    /**
     * A clazzManage value of 1 enables the swipe menus and the batch-edit option.
     */
    public CourseAuthority authority;

    public View pbWait;
    public View titleBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ClassStudentListFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment", container);
        // Missing or incomplete arguments close the host activity and yield no view, so the later
        // steps can rely on clazz, course and group being non-null.
        if (!readArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(ClassStudentListFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_class_manage_studentlist, null);
        // The order is fixed: bindViews finds recyclerView, btnRight and the title that setupList
        // uses, and bindListeners needs the adapter that setupList creates.
        bindViews(rootView);
        setupList();
        bindListeners();
        observeViewModel();
        NBSFragmentSession.fragmentOnCreateViewEnd(ClassStudentListFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
        return rootView;
    }

    /**
     * 日志埋点：onCreate
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ClassStudentListFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The view model is fetched here, before onCreateView, so observeViewModel and the leader
        // methods always find it set.
        studentListViewModel = ViewModelProviders.of(this).get(ClassStudentListViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(ClassStudentListFragment.class.getName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered only when the host activity is a MessageBus, and
        // onDestroyView removes it under the same check.
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adding members, searching and batch editing can change the list in many ways, so those
        // results reload from page 1; a move affects one known student and is applied to the local
        // list only.
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                loadStudents(true); //添加删除
                dataChanged = true;
            }
        } else if (requestCode == REQUEST_MOVE_STUDENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The child screen reports the moved student by uid under "userId"; an empty value
                // leaves the list as it is.
                String userId = data.getStringExtra("userId");
                if (!StringUtils3.isEmpty(userId)) {
                    dataChanged = true;//表示数据更新了
                    removeStudentByUid(userId);//在本地列表移除组成员
                    // The title takes the loaded row count here, which is smaller than the server
                    // total while later pages are still unloaded.
                    updateGroupTitle(students.size());//改变学生数量的显示
                    refreshEmptyView();//空白重置处理
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                dataChanged = true;
                loadStudents(true);
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                dataChanged = true;//表示数据更新了
                loadStudents(true);
            }
        }
    }

    /**
     * Handles bus message 14720, whose "value" string is JSON with a "typeflag" and an "info"
     * field; "info" is itself a JSON string holding "uid" and "integral". Bad JSON or a
     * non-numeric integral throws inside the try and is only printed, and the list stays
     * unchanged.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int messageId, Bundle bundle) {
            if (messageId == 14720) {
                if (bundle != null) {
                    try {
                        String message = bundle.getString("value");
                        if (StringUtils3.isEmpty(message)) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(message);
                        String typeFlag = jsonObject.optString("typeflag");
                        String info = jsonObject.optString("info");
                        // 班级
                        if (StringUtils3.isEquals("CXWEB_DATA_CLASS_PERSON", typeFlag)) {
                            JSONObject integralInfo = new JSONObject(info);
                            String uid = integralInfo.optString("uid");
                            String loginName = integralInfo.optString("loginName");
                            String integralValue = integralInfo.optString("integral");

                            // Only the first student with a matching uid is updated, and the
                            // integral is replaced with the sent value, unlike applyIntegral,
                            // which adds to it.
                            for (ClassManageStudent student : students) {
                                if (StringUtils3.isEquals(student.getUid(), uid)) {
                                    student.setIntegral(Integer.parseInt(integralValue));
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onActivityCreated so the receiver stops getting messages
        // once the view is gone.
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // The "isChanged" result is set only after an edit; otherwise the activity finishes with
        // whatever result it already had.
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("isChanged", dataChanged);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
        return true;
    }

    @Override
    public boolean hasPrevious() {
        // Always true, telling the host that this handler takes part in back navigation.
        return true;
    }

    /**
     * The bundle must carry the keys readArguments reads ("class", "course", "group", "classInfo",
     * "authority", "option" and the two KEY_ constants), or onCreateView will finish the activity.
     */
    public static ClassStudentListFragment newInstance(Bundle args) {
        ClassStudentListFragment fragment = new ClassStudentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null until initUserFlowerLoader has created the loader; otherwise it looks the
     * flower up by the student's uid.
     */
    private UserFlower getUserFlower(ClassManageStudent student) {
        if (userFlowerLoader == null) {
            return null;
        }
        String uid = student.getUid();
        return userFlowerLoader.getUserFlower(uid);
    }

    private void setupList() {
        // The adapter shares the students list, so later in-place edits show after a notify call.
        adapter = new TeacherClassManageAdapter(getActivity(), null, students);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setMode(option);
        adapter.setSelectedGroup(group);
        // Search mode gets no search header and no automatic first load; its rows only arrive
        // after setSearchKeyword.
        if (!isSearchMode()) {
            addSearchHeader();
        }
        setupLoadMore();
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setAdapter(adapter);
        if (!isSearchMode()) {
            // Until the first response arrives, the title uses the group count passed in the
            // arguments.
            updateGroupTitle(group.getGroupStudentCount());
            List<String> options = buildMenuOptions();
            // This only ever shows the button; bindViews may already have hidden it for groups
            // that do not allow adding members.
            if (options != null && !options.isEmpty()) {
                btnRight.setVisibility(View.VISIBLE);
            }
            loadStudents(true);
        }
    }

    private void setupLoadMore() {
        // The footer is both added as a footer view and registered as the load-more view, and both
        // it and the list call the same loadMoreListener. It stays hidden until
        // updateLoadMoreState decides to show it.
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Bridges adapter events to this fragment: a tap on a student opens the chat profile, "remove"
     * opens the study-profile page, and a score tap opens the integral picker. The group callbacks
     * do nothing on this screen.
     */
    public TeacherClassManageAdapter.ClassManageListener adapterListener = new TeacherClassManageAdapter.ClassManageListener() {
        @Override
        public void onStudentClick(ClassManageStudent student) {
            openChat(student.getUid());
        }

        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public UserFlower getFlower(ClassManageStudent student) {
            return ClassStudentListFragment.this.getUserFlower(student);
        }

        @Override
        public void onStudentRemove(ClassManageStudent student) {
            if (student == null) return;
            openStudentProfile(student);
        }

        @Override
        public void onStudentScoreClick(ClassManageStudent student) {
            if (student == null) return;
            showSetIntegralDialog(student);
        }

        @Override
        public void onGroupClick(ClassManageGroup group) {
        }

        public void onAddGroupClick() {
        }

        @Override
        public void onGroupEdit(ClassManageGroup group) {
        }

        @Override
        public void onGroupDismiss(ClassManageGroup group) {
        }

        @Override
        public void onSortClick() {
        }
    };

    //显示设置积分对话框
    private void showSetIntegralDialog(ClassManageStudent student) {
        // Offers the 21 values from -10 to 10 in three columns. The preselected index is 21 / 2 =
        // 10, which is the entry "0".
        List<String> numberList = buildNumberList();
        PopupGridMenu popupMenu = new PopupGridMenu(getActivity());
        popupMenu.setColumns(3);
        popupMenu.setItems(numberList);
        popupMenu.setSelectedIndex(numberList.size() / 2);
        popupMenu.setOnSelectListener(new PopupGridMenu.OnSelectListener() {
            @Override
            public void onSelect(int index, String item) {
                if (StringUtils3.isEmpty(item)) return;
                // The chosen index and its text both go on: the index drives the progress toast
                // and the text is sent as the score change.
                submitLeaderChange(student, index, item);
            }

            @Override
            public void onDismiss() {

            }
        });
        popupMenu.show();
    }

    /**
     * Sends updateGroup for the student with group id 0L and, on success, hands the reply to
     * handleDeleteResponse, which drops the student from this list when the result is 1.
     * confirmMoveOut is its only caller; the retry lambda given to the parser issues the same
     * request again.
     */
    private void loadStudentRole(final ClassManageStudent student) {
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> {
            loadStudentRole(student);
        }) {
            @Override
            public CourseBaseResponse parseContent(String rawData) throws IOException {
                return GsonProvider.getGson().fromJson(rawData, CourseBaseResponse.class);
            }
        }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.API_HOST).create(CourseApi.class)
                .updateGroup(course.id, clazz.id, student.getUid(), 0L)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            // The wait spinner covers the request and is hidden on success or
                            // error, so the spinner never stays on.
                            pbWait.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            pbWait.setVisibility(View.GONE);
                            handleDeleteResponse(resource.data, student);
                        } else if (resource.isError()) {
                            pbWait.setVisibility(View.GONE);
                        }
                    }
                });
    }



    //组件点击事件监听
    private void bindListeners() {
        // Both toolbar buttons share one listener type that branches on the clicked view's id.
        btnLeft.setOnClickListener(new ToolbarClickListener());
        btnRight.setOnClickListener(new ToolbarClickListener());
        adapter.setListener(adapterListener);

        // Each change in scroll state rechecks whether the footer should show once no pages
        // remain.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                updateLoadMoreState();
            }
        });
    }

    /**
     * Runs only after the last page has loaded. The footer shows when the item count exceeds the
     * visible span and the last visible position is past 1. For example, with 30 items and
     * positions 0 to 9 visible, 30 > 9 and 9 > 1, so it shows; with positions 0 to 1 visible,
     * lastIndex 1 fails the check and it is hidden.
     */
    private void updateLoadMoreState() {
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager layoutMgr = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastIndex = layoutMgr.findLastVisibleItemPosition();
            int firstIndex = layoutMgr.findFirstVisibleItemPosition();
            if (adapter.getItemCount() > (lastIndex - firstIndex) && lastIndex > 1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    //组建滑动触发的事件监听
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int i) {
            // Ignores taps that come too quickly after the last one, so a double tap cannot start
            // two dialogs or requests.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object item = adapter.getItem(i);
            if (item instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) item;
                int iMenuPosition = menuBridge.getPosition();
                // Students whose type is 1 get no action from the menu.
                if (student.getType() != 1) {
                    if (option == 0) {
                        // In mode 0 the only item is delete, so every position leads to the delete
                        // confirmation.
                        confirmDeleteStudent(student);
                        menuBridge.closeMenu();
                    } else if (option == 2) {//0:取消设置  1：删除  （0：设置助教  1：删除）
                        // In mode 2 only roles 3 and 4 react: position 0 toggles the assistant
                        // role and position 1 deletes.
                        if (student.getRole() == 3 || student.getRole() == 4) {
                            if (iMenuPosition == 0) {
                                cancelStudentAssistant(student);
                                menuBridge.closeMenu();
                            } else if (iMenuPosition == 1) {
                                confirmDeleteStudent(student);
                                menuBridge.closeMenu();
                            }
                        }
                    } else if (option == 1) {//0:修改分组  1：设置组长  2：移出组
                        // 判断成员所在的分组
                        if (group.getGroupId() == 0) {
                            openChooseGroup(student);
                            menuBridge.closeMenu();
                        } else {
                            if (iMenuPosition == 0) {
                                openChooseGroup(student);
                                menuBridge.closeMenu();
                            } else if (iMenuPosition == 1) {

                                //确认设置组长
                                pendingLeaderStudent = student;
                                onLeaderToggle(student);

                                menuBridge.closeMenu();
                            } else if (iMenuPosition == 2) {
                                confirmMoveOut(student);
                                menuBridge.closeMenu();
                            }
                        }
                    }
                }


            }
        }
    };


    /**
     * Builds the right-hand swipe menu for each row type, but only when authority allows class
     * management. Assistant rows get the toggle at 0 and delete at 1; move rows in a real group
     * get move at 0, set or cancel leader at 1 and move out at 2, which are the positions
     * itemMenuClickListener expects.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int itemType = 0;
            itemType = adapter.getItemViewType(viewType);
            Object item = adapter.getItem(viewType);
            if (authority != null && authority.getClazzManage() == 1) {
                if (itemType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal()) {
                    SwipeMenuItem deleteItem = buildLabelView(getString(R.string.delete_student_from_class), getResources().getColor(com.gartetor.R.color.common_delete));
                    swipeRightMenu.addMenuItem(deleteItem);
                } else if (itemType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal()) {
                    SwipeMenuItem settingItem = buildLabelView(getString(R.string.class_manager_setting_assistant), getResources().getColor(R.color.common_stick));
                    swipeRightMenu.addMenuItem(settingItem);
                    SwipeMenuItem deleteItem = buildLabelView(getString(R.string.delete_student_from_class), getResources().getColor(com.gartetor.R.color.common_delete));
                    swipeRightMenu.addMenuItem(deleteItem);
                } else if (itemType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
                    SwipeMenuItem settingItem = buildLabelView(getString(R.string.class_manager_cancel_assistant), getResources().getColor(R.color.common_stick));
                    swipeRightMenu.addMenuItem(settingItem);
                    SwipeMenuItem deleteItem = buildLabelView(getString(R.string.delete_student_from_class), getResources().getColor(com.gartetor.R.color.common_delete));
                    swipeRightMenu.addMenuItem(deleteItem);
                } else if (itemType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
                    // The group with id 0 offers only "move", matching the branch in
                    // itemMenuClickListener that sends every position there to openChooseGroup.
                    if (group.getGroupId() == 0) {
                        SwipeMenuItem moveItem = buildLabelView(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.common_stick));
                        swipeRightMenu.addMenuItem(moveItem);
                    } else {
                        //添加移动成员分组
                        SwipeMenuItem moveItem = buildLabelView(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.common_move));
                        swipeRightMenu.addMenuItem(moveItem);
                        //确认是否设置为组长
                        if (item instanceof ClassManageStudent) {
                            ClassManageStudent student = (ClassManageStudent) item;
                            //组长信息处理
                            if (student.isGroupLeader()) {
                                SwipeMenuItem leaderItem = buildLabelView(getString(R.string.class_cancel_group_leader), getResources().getColor(R.color.common_stick));
                                swipeRightMenu.addMenuItem(leaderItem);
                            } else {
                                SwipeMenuItem leaderItem = buildLabelView(getString(R.string.class_set_group_leader), getResources().getColor(R.color.common_stick));
                                swipeRightMenu.addMenuItem(leaderItem);
                            }
                        }

                        //添加移出组
                        SwipeMenuItem deleteItem = buildLabelView(getString(R.string.class_manager_move_out), getResources().getColor(com.gartetor.R.color.common_delete));
                        swipeRightMenu.addMenuItem(deleteItem);
                    }
                }
            }

        }
    };

    // 菜单宽度按文字宽度加固定边距计算
    private SwipeMenuItem buildLabelView(String title, int color) {
        measurePaint.setTextSize(DensityUtils.sp2px(getContext(), 16.0F));
        int textwidth = (int) measurePaint.measureText(title) + DensityUtils.dp2px(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(textwidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * One Paint shared by all buildLabelView calls, used only for measuring; each call sets its
     * text size again first.
     */
    public Paint measurePaint = new Paint();

    private void loadStudents(final boolean refresh) {
        int page;
        // A refresh, or having no page yet, asks for page 1; otherwise it asks for the next page,
        // so pageIndex 2 requests page 3.
        if (pageIndex < 1 || refresh) {
            page = 1;
        } else {
            page = pageIndex + 1;
        }
        String url;
        // The cursor from the latest response is sent when one exists, also on a refresh;
        // otherwise an empty cursor is sent.
        if (StringUtils3.isEmpty(lastClazzPersonId)) {
            url = ApiUrls.classPersonPageUrl(course.id, clazz.id, group.getGroupId(), page, PAGE_SIZE, searchMore, "");
        } else {
            url = ApiUrls.classPersonPageUrl(course.id, clazz.id, group.getGroupId(), page, PAGE_SIZE, searchMore, lastClazzPersonId);
        }
        // The parser builds the Result on the network side through parseStudentList, so the
        // observer only ever receives parsed data or an error; the lambda retries the same page.
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Result>(this, () -> {
            loadStudents(refresh);
        }) {
            @Override
            public Result parseContent(String rawData) throws IOException {
                Result result = new Result();
                result.setRawData(rawData);
                parseStudentList(result);
                return result;
            }
        }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.API_HOST).create(CourseApi.class)
                .fetchResultStatus(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    // The spinner covers only first-page loads; later pages rely on the footer's
                    // loading state set in loadMoreListener.
                    if (pageIndex < 1 || refresh) {
                        pbWait.setVisibility(View.VISIBLE);
                    } else {
                        pbWait.setVisibility(View.GONE);
                    }
                } else if (resource.isSuccess()) {
                    pbWait.setVisibility(View.GONE);
                    handleStudentList(resource.data);
                } else if (resource.isError()) {
                    pbWait.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Set by every successful edit and read only in onBackPressed to report the change to the
     * caller.
     */
    public boolean dataChanged = false;

    public Handler handler = new Handler();

    /**
     * Removes the first student with the given uid and lowers the group's count by one. An unknown
     * uid changes nothing.
     */
    private void removeStudentByUid(String uid) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils3.isEquals(students.get(i).getUid(), uid)) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);//组内人数-1
                break;
            }
        }
    }

    /**
     * Reads group and classInfo, so it must run after readArguments has succeeded. In the group
     * with id 0 the right button becomes batch edit; in other groups it shows an add icon only
     * when the class allows adding students.
     */
    private void bindViews(View root) {
        titleBar = root.findViewById(R.id.titleBar);
        if (isSearchMode()) {
            // In search mode the title bar is hidden, so updateGroupTitle skips its updates there.
            titleBar.setVisibility(View.GONE);
        }
        btnLeft = root.findViewById(R.id.btnLeft);
        tvTitle = root.findViewById(com.elnoren.ocr.R.id.tvTitle);
        btnRight = root.findViewById(R.id.btnRight);
        if (group.getGroupId() == 0) {
            btnRight.setText(com.gartetor.R.string.common_batch_edit);//"批量修改"
            btnRight.setTextColor(Color.parseColor(""));
        } else {
            if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            } else {
                btnRight.setVisibility(View.GONE);
            }

        }

        recyclerView = root.findViewById(R.id.rvStudnetlist);
        pbWait = root.findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);
        tvEmptyMessage = root.findViewById(R.id.tvEmptyMessage);
        tvEmptyMessage.setVisibility(View.GONE);
    }


    /**
     * Sends deleteAssistantOrTeacherByUser for the student's uid. When the JSON reply has "status"
     * true, the local role becomes 4 and the rows are redrawn; JSON errors are printed and leave
     * the role unchanged.
     */
    private void setStudentAssistant(ClassManageStudent student) {
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<String>(this, () -> {
            setStudentAssistant(student);
        }) {
            @Override
            public String parseContent(String rawData) throws IOException {
                return rawData;
            }
        }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.API_HOST).create(CourseApi.class)
                .deleteAssistantOrTeacherByUser(course.id, student.getUid())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                JSONObject res = new JSONObject(response.body());
                                // A reply without a "status" field counts as failure because of
                                // the false default.
                                boolean success = res.optBoolean("status", false);
                                String msg = res.optString("msg");
                                if (success) {
                                    student.setRole(4);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils2.showText(getContext(),"");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable error) {

                    }
                });

    }

    /**
     * Toggles between roles 3 and 4. Role 3 goes through setStudentAssistant, which sets role 4 on
     * success. Any other role is sent to addClassMembers with type "2" and a one-member JSON body,
     * and a result of 1 sets role 3.
     */
    private void cancelStudentAssistant(ClassManageStudent student) {
        try {
            if (student.getRole() == 3) {
                setStudentAssistant(student);
            } else {
                new NetworkBuilder().setResponseParser(new VerifiedResponseParser<String>(this, () -> {
                    cancelStudentAssistant(student);
                }) {
                    @Override
                    public String parseContent(String rawData) throws IOException {
                        return rawData;
                    }
                }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.API_HOST).create(CourseApi.class)
                        .addClassMembers(clazz.id, course.id, "2", buildMemberJson(student))
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        JSONObject res = new JSONObject(response.body());
                                        // Failure is read from "result", not "status" as in
                                        // setStudentAssistant, and a non-blank "msg" is shown to
                                        // the user.
                                        int result = res.optInt("result");
                                        String message = res.optString("msg");
                                        if (result == 1) {
                                            student.setRole(3);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            if (!StringUtils3.isBlank(message)) {
                                                ToastUtils2.showText(getContext(), message);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable error) {

                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置组长
    private void onLeaderToggle(ClassManageStudent student) {

        if (!student.isGroupLeader()) {
            if(hasGroupLeader()){
                confirmSetLeader(student);
            }else{
                transferLeader(student);
            }
        } else {
            studentListViewModel.cancelGroupLeader(
                    this, "" + group.getGroupId(), course.id, clazz.id,
                    student.getPersonId()
            );
        }
    }

    /**
     * Checks only the students loaded so far, so a leader on an unloaded page is not seen.
     */
    private boolean hasGroupLeader(){
        boolean had = false;
        for (ClassManageStudent theStudent : students) {
            if(theStudent.isGroupLeader()){
                had = true;
                break;
            }
        }
        return had;
    }

    /**
     * Public so other code can set the leader without the confirmation dialog; the result reaches
     * the same leader observer.
     */
    public void transferLeader(ClassManageStudent student){
        studentListViewModel.setGroupLeader(
                this, "" + group.getGroupId(), course.id, clazz.id,
                student.getPersonId()
        );
    }

    private void observeViewModel() {
        // The view model's loading flag drives the same wait spinner that the direct requests use.
        studentListViewModel.getLoading().observe(this, aBoolean -> {
            if (aBoolean) {
                pbWait.setVisibility(View.VISIBLE);
            } else {
                pbWait.setVisibility(View.GONE);
            }
        });
        studentListViewModel.getLeaderResult().observe(this, response -> {
            if (response == null) {
                return;
            }
            // On success the pending student's flag is flipped and every other student's flag is
            // cleared, so at most one row shows as leader. For example, if the pending student was
            // not the leader, their flag becomes true and the old leader's becomes false.
            if (response.getResult() == 1) {
                if (pendingLeaderStudent != null) {
                    for (ClassManageStudent student : students) {
                        if (Objects.equals(pendingLeaderStudent.getUid(), student.getUid())) {
                            student.setGroupLeader(!pendingLeaderStudent.isGroupLeader());
                        } else {
                            student.setGroupLeader(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // The server's "msg" is shown on success and its error message on failure.
                ToastUtils.showShort(getContext(), response.getMsg());
            } else {
                ToastUtils.showShort(getContext(), response.getErrorMsg());
            }
        });
    }

    /**
     * Sends deleteStudent with the student's personId; confirmDeleteStudent calls it after the
     * user confirms. The reply goes to handleMoveResponse, which checks isStatus, not the result
     * code.
     */
    private void moveOutOfGroup(final ClassManageStudent student) {
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> {
            moveOutOfGroup(student);
        }) {
            @Override
            public CourseBaseResponse parseContent(String rawData) throws IOException {
                return GsonProvider.getGson().fromJson(rawData, CourseBaseResponse.class);
            }
        }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.API_HOST).create(CourseApi.class)
                .deleteStudent(course.id, clazz.id, student.getPersonId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            pbWait.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            pbWait.setVisibility(View.GONE);
                            handleMoveResponse(student, resource.data);
                        } else if (resource.isError()) {
                            pbWait.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Matches by personId, unlike removeStudentByUid, which matches by uid; only the first match
     * is removed and the group count drops by one.
     */
    private void removeFromList(ClassManageStudent student) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils3.isEquals(students.get(i).getPersonId(), student.getPersonId())) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    /**
     * Produces {"memberInfo":[{"uid":…,"personId":…,"name":…}]}. If the student object cannot be
     * built the array stays empty, and if the wrapper cannot be built the method returns null.
     */
    private String buildMemberJson(ClassManageStudent student) {
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = buildStudentJson(student);
            if (obj != null) {
                array.put(obj);
            }
            JSONObject result = new JSONObject();
            result.put("memberInfo", array);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject buildStudentJson(ClassManageStudent student) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", student.getUid());
            obj.put("personId", student.getPersonId());
            obj.put("name", student.getName());
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shown when another loaded student already leads the group; only a positive click calls
     * transferLeader.
     */
    private void confirmSetLeader(final ClassManageStudent student) {
        CustomerDialog dlg = new CustomerDialog(getActivity());
        dlg.setMessage(R.string.course_set_leader);
        dlg.setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                transferLeader(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dlg.show();
    }

    /**
     * A confirmed move-out calls loadStudentRole, which resets the student's group and removes the
     * student locally on success.
     */
    private void confirmMoveOut(final ClassManageStudent student) {
        CustomerDialog dlg = new CustomerDialog(getActivity());
        dlg.setMessageText("确定将学生移出该组吗？");
        dlg.setPositiveButton(getString(R.string.move_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadStudentRole(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dlg.show();
    }

    /**
     * Fills the Result in place: "result" becomes the status, and for status 1 the "data" string
     * is parsed into a generic ClassStudentListData of students. A null parse is replaced by an
     * empty object so handleStudentList gets data. Other statuses keep "msg". A blank body or a
     * parse exception leaves the Result as it was.
     */
    private void parseStudentList(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isBlank(raw)) {
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(raw);
            int status = resultJson.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String data = resultJson.optString("data");
                // A parameterized type is needed because Gson cannot recover the generic list
                // element type from the raw class alone.
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                ClassStudentListData<ClassManageStudent> list = GsonProvider.getGson().fromJson(data, type);
                result.setData(list);
                if (list == null) {
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }
            } else {
                String msg = resultJson.optString("msg");
                result.setMessage(msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the page number the server returns, not the one requested. Page 1 or lower clears the
     * list before appending. When that page reaches the page count, for example page 3 of 3, both
     * the list and the footer are told that no more pages remain.
     */
    private void handleStudentList(Result data) {
        if (data.getStatus() == 1) {
            ClassStudentListData<ClassManageStudent> listData = (ClassStudentListData<ClassManageStudent>) data.getData();
            if (listData == null) {
                return;
            }
            // The server total replaces the local count, correcting any drift from earlier local
            // removals.
            group.setGroupStudentCount(listData.getAllCount());
            List<ClassManageStudent> list = listData.getList();
            pageIndex = listData.getPage();
            lastClazzPersonId = listData.getLastClazzPersonId();
            if (pageIndex <= 1) {
                students.clear();
            }
            students.addAll(list);
            updateGroupTitle(listData.getAllCount());
            adapter.notifyDataSetChanged();
            if (pageIndex >= listData.getPageCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            // Also runs updateLoadMoreState, so the footer is rechecked after every page.
            refreshEmptyView();
        } else {
            if (!StringUtils3.isEmpty(data.getMessage())) {
                ToastUtils2.showText(getActivity(), data.getMessage());
            }
        }
    }

    /**
     * On result 1 the student is removed locally, the title shows the loaded row count and the
     * empty view is refreshed; otherwise the server's "msg" is shown.
     */
    private void handleDeleteResponse(CourseBaseResponse response, ClassManageStudent student) {
        if (response.getResult() == 1) {
            if (student != null) {
                dataChanged = true;//表示数据更新了
                removeFromList(student);
                updateGroupTitle(students.size());
                adapter.notifyDataSetChanged();
                refreshEmptyView();
            }
        } else {
            ToastUtils2.showText(getActivity(), response.getMsg());
        }
    }

    /**
     * The menu shows the same strings that buildMenuOptions produces, and onMenuAction matches the
     * tapped title against them; an empty list shows nothing.
     */
    private void showOptionsMenu() {
        List<String> options = buildMenuOptions();
        if (options == null || options.isEmpty()) {
            return;
        }
        PopupListMenu popupMenu = new PopupListMenu();
        popupMenu.setup(getActivity(), options);
        popupMenu.show(btnRight, Gravity.RIGHT | Gravity.TOP);
        popupMenu.setOnPopupItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String menuTitle) {
                popupMenu.dismiss();
                onMenuAction(menuTitle);
            }
        });
    }

    /**
     * Does nothing in search mode because the title bar is hidden there. A count of 0 shows only
     * the group name.
     */
    private void updateGroupTitle(int studentCount) {
        if (isSearchMode()) {
            return;
        }
        if (studentCount == 0) {
            tvTitle.setText(group.getGroupName());
        } else {
            tvTitle.setText(group.getGroupName() + "(" + studentCount + "");
        }
    }

    /**
     * Matches by displayed text, so these resources must be the same ones buildMenuOptions uses.
     */
    private void onMenuAction(String menuTitle) {
        if (StringUtils3.isEquals(menuTitle, getString(R.string.class_manager_add_member))) {
            openAddMember();
        } else if (StringUtils3.isEquals(menuTitle, getString(com.gartetor.R.string.common_batch_edit))) {
            openBatchEdit();
        }
    }

    /**
     * Passes this fragment's state under the keys readArguments reads, and forces search mode with
     * searchMore 0, which makes the group mandatory for the search list.
     */
    private void openSearch() {
        Bundle bb = new Bundle();
        bb.putParcelable("class", clazz);
        bb.putParcelable("course", course);
        bb.putParcelable("classInfo", classInfo);
        bb.putParcelable("group", group);
        bb.putInt("option", option);
        bb.putParcelable("authority", authority);

        bb.putInt(KEY_SEARCH_MORE, 0);

        bb.putInt(KEY_FROM, ListModeHolder.ONE);

        ClassManageSearchActivity.start(getActivity(), bb, REQUEST_SEARCH);
    }

    /**
     * "Add member" needs the class setting and a group other than id 0; batch edit needs
     * clazzManage permission. An empty list keeps btnRight from being shown in setupList.
     */
    private List<String> buildMenuOptions() {
        List<String> list = new ArrayList<>();
        if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
            if (group.getGroupId() != 0) {
                list.add(getString(R.string.class_manager_add_member));
            }
        }

        if (authority != null && authority.getClazzManage() == 1) {//判断是否有权限
            list.add(getString(com.gartetor.R.string.common_batch_edit));//修改
        }
        return list;
    }

    /**
     * Sends the student's uid as "userId"; the REQUEST_MOVE_STUDENT branch of onActivityResult
     * reads a "userId" extra from the result to remove that student.
     */
    private void openChooseGroup(ClassManageStudent student) {
        Bundle bb = new Bundle();
        bb.putParcelable("class", clazz);
        bb.putParcelable("course", course);
        bb.putParcelable("group", group);
        bb.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.start(getActivity(), bb, REQUEST_MOVE_STUDENT);
    }

    /**
     * Opens the profile screen for the uid and, when course info can be built for this class,
     * attaches it so the chat can send it.
     */
    private void openChat(String uid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, uid);
        ChatCourseInfo info = ConversationManager.getInstance(getContext()).buildCourseInfo(clazz, false);
        if (info != null) {
            intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.SEND_COURSE_INFO);
            intent.putExtra("clazzData", info);
        }
        startActivity(intent);
    }

    /**
     * Returns early when the student has no URL, yet opens a URL built from the class, course and
     * student ids plus the current account's personId for this course.
     */
    private void openStudentProfile(ClassManageStudent student) {
        if (StringUtils3.isEmpty(student.getUrl())) return;
        ChapterNavigator navigator = ChapterNavigator.getInstance();
        String personId = CourseResourceDao.getInstance(getContext())
                .getPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), course.id);

        String toProfile = ApiUrls.studyInfoUrl(clazz.id, course.id, student.getUid(), "", personId);
        navigator.open(getActivity(), "", 2, toProfile);
    }

    /**
     * Builds the page URL from the class id and the student's uid and opens it with the same
     * navigator arguments as openStudentProfile.
     */
    private void openStudentDetail(ClassManageStudent student) {
        ChapterNavigator navigator = ChapterNavigator.getInstance();
        String url = ApiUrls.classStudentUrl(clazz.id, student.getUid());
        navigator.open(getActivity(), "", 2, url);
    }

    /**
     * Opens the same child fragment as openBatchEdit, but with mode 1 and the add-member request
     * code.
     */
    private void openAddMember() {
        Bundle bb = new Bundle();
        bb.putParcelable("class", clazz);
        bb.putParcelable("course", course);
        bb.putParcelable("group", group);
        bb.putInt("mode", 1);
        ActivityLauncher.startFragmentForResult(this, ChooseEditStudentFragment.class, bb, REQUEST_ADD_MEMBER);
    }

    /**
     * Mode 2 and REQUEST_BATCH_EDIT; a RESULT_OK return reloads from page 1.
     */
    private void openBatchEdit() {
        Bundle bb = new Bundle();
        bb.putParcelable("class", clazz);
        bb.putParcelable("course", course);
        bb.putParcelable("group", group);
        bb.putInt("mode", 2);
        ActivityLauncher.startFragmentForResult(this, ChooseEditStudentFragment.class, bb, REQUEST_BATCH_EDIT);
    }

    /**
     * The header is a tap target only, and a tap opens the search screen rather than taking input
     * here.
     */
    private void addSearchHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal_parent, null);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.addHeaderView(header);
    }

    /**
     * Picks the empty message by context: no search results; a clickable add-member hint when
     * adding is allowed in a real group; otherwise a no-other-members or no-members text depending
     * on whether the group id is 0.
     */
    private void refreshEmptyView() {
        updateLoadMoreState();
        if (students.isEmpty()) {
            if (isSearchMode()) {
                tvEmptyMessage.setText(com.gartetor.R.string.common_no_search_result);
            } else {
                if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
                    if (group.getGroupId() != 0) {
                        String message = getString(R.string.class_manage_add_member_tips_1);
                        // The clickable span runs from the first occurrence of the tips_1_1 phrase
                        // to the end of the tips_1 message.
                        int start = message.indexOf(getString(R.string.class_manage_add_member_tips_1_1));
                        int end = message.length();
                        SpannableString spannableString = new SpannableString(message);
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openAddMember();
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor(""));
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // LinkMovementMethod is required for the ClickableSpan to receive taps.
                        tvEmptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        tvEmptyMessage.setText(spannableString);
                    } else {
                        tvEmptyMessage.setText(R.string.class_manager_class_group_no_extra_member);
                    }
                } else {
                    if (group.getGroupId() == 0) {
                        tvEmptyMessage.setText(R.string.class_manager_class_group_no_extra_member);
                    } else {
                        tvEmptyMessage.setText(R.string.class_manager_class_group_no_member);
                    }
                }
            }
            tvEmptyMessage.setVisibility(View.VISIBLE);
        } else {
            tvEmptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Requires clazz and course in every mode. Outside search mode classInfo and group are also
     * required. In search mode a group is required only when searchMore is 0; otherwise a missing
     * group is replaced by a "no group" placeholder with id 0 and type 2.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        clazz = args.getParcelable("class");
        course = args.getParcelable("course");
        group = args.getParcelable("group");
        classInfo = args.getParcelable("classInfo");
        authority = args.getParcelable("authority");

        option = args.getInt("option", 0);

        searchMore = args.getInt(KEY_SEARCH_MORE);

        fromMode = args.getInt(KEY_FROM);

        if (clazz == null || course == null) {
            return false;
        }
        if (isSearchMode()) {
            if (searchMore == 0 && group == null) {
                return false;
            }
            if (group == null) {
                group = new ClassManageGroup();
                group.setGroupName(getString(R.string.class_manager_no_group));
                // Id 0 makes the rest of the code treat this placeholder like the group with id 0,
                // for example in the swipe menu and the toolbar.
                group.setGroupId(0);
                group.setType(2);
            }
        } else {
            if (classInfo == null || group == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Entry point for the search list: it resets pageIndex so the new keyword starts at page 1,
     * then loads.
     */
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        pageIndex = 0;
        searchStudents();
    }

    private void searchStudents() {
        // An empty keyword sends nothing, also when load-more triggers this method.
        if (StringUtils3.isEmpty(searchKeyword)) {
            return;
        }
        try {
            // The keyword is URL-decoded as UTF-8 first, so "a%20b" is sent as "a b".
            String unescapeKeyword = URLDecoder.decode(searchKeyword, "utf-8");//解析字符串
            int page = pageIndex < 1 ? 1 : pageIndex + 1;
            String url = ApiUrls.clsDetailHistoryUrl(course.id, clazz.id, unescapeKeyword, group.getGroupId(), page, PAGE_SIZE, searchMore);
            new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Result>(this, () -> {
                searchStudents();
            }) {
                @Override
                public Result parseContent(String rawData) throws IOException {
                    Result result = new Result();
                    result.setRawData(rawData);
                    parseStudentList(result);
                    return result;
                }
            }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.API_HOST).create(CourseApi.class)
                    .fetchResultStatus(url).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        // Only the first page shows the spinner, matching loadStudents.
                        if (pageIndex < 1) {
                            pbWait.setVisibility(View.VISIBLE);
                        } else {
                            pbWait.setVisibility(View.GONE);
                        }
                    } else if (resource.isSuccess()) {
                        pbWait.setVisibility(View.GONE);
                        handleStudentList(resource.data);
                    } else if (resource.isError()) {
                        pbWait.setVisibility(View.GONE);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the arguments' KEY_FROM value equals ListModeHolder.ONE.
     */
    private boolean isSearchMode() {
        return fromMode == ListModeHolder.ONE;
    }

    /**
     * Adds the chosen value to the first student with the same uid; for example an integral of 5
     * with "-3" becomes 2. A value that is not a number throws inside the try, is printed, and
     * leaves the integral unchanged.
     */
    private void applyIntegral(ClassManageStudent student, String value) {
        if (student == null) return;
        if (StringUtils3.isEmpty(value)) return;
        try {
            for (ClassManageStudent classManageStudent : this.students) {
                if (StringUtils3.isEquals(classManageStudent.getUid(), student.getUid())) {
                    int currentIntegral = classManageStudent.getIntegral();
                    classManageStudent.setIntegral(currentIntegral + Integer.parseInt(value));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 21 strings from "-10" to "10"; position 10 holds "0".
     */
    private List<String> buildNumberList() {
        List<String> numList = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            numList.add(i + "");
        }
        return numList;
    }

    /**
     * Sends changeScore with the class id, the current account's fid and puid, the student's uid
     * and the chosen value text. On success handleIntegralResponse adds that value to the local
     * integral.
     */
    private void submitLeaderChange(ClassManageStudent student, int index, String item) {
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> {
            submitLeaderChange(student, index, item);
        }) {
            @Override
            public CourseBaseResponse parseContent(String rawData) throws IOException {
                return GsonProvider.getGson().fromJson(rawData, CourseBaseResponse.class);
            }
        })
                .build(ApiClient.RequestMode.DEFAULT, "https://study-api.example/")
                .create(CourseApi.class)
                .changeScore(clazz.id, AccountManager.getInstance().getCurrentAccount().getFid(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        student.getUid(), item)
                .observe(this, resource -> {
                    if (resource.isLoading()) {
                        // Indexes below 10 are negative values and those above 10 positive; index
                        // 10 ("0") shows no toast.
                        if (index < 10) {
                            ToastUtils.showShort(getContext(), "");
                        } else if (index > 10) {
                            ToastUtils.showShort(getContext(), "");
                        }
                    } else if (resource.isSuccess()) {
                        pbWait.setVisibility(View.GONE);
                        handleIntegralResponse(resource.data, student, item);
                    } else if (resource.isError()) {
                        pbWait.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Only a result of 1 changes the local integral; otherwise the server's error message is
     * shown.
     */
    private void handleIntegralResponse(CourseBaseResponse response, ClassManageStudent student, String item) {
        if (response.getResult() == 1) {
            dataChanged = true;//表示数据更新了
            applyIntegral(student, item);
        } else {
            ToastUtils2.showText(getActivity(), response.getErrorMsg());
        }
    }

    private void handleMoveResponse(ClassManageStudent student, CourseBaseResponse response) {
        // This reply is judged by isStatus, while handleDeleteResponse uses result == 1.
        if (response.isStatus()) {
            if (student != null) {
                dataChanged = true;//表示数据更新了
                removeFromList(student);
                updateGroupTitle(students.size());//改变学生数量的显示
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showText(getActivity(), response.getMsg());
        }
    }

    /**
     * Marks the footer as loading and then fetches the next page through the call that matches the
     * mode; handleStudentList ends the loading state.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            if (isSearchMode()) {
                searchStudents();
            } else {
                loadStudents(false);
            }
        }
    };

    /**
     * Deleting from the class goes through moveOutOfGroup after the user confirms; a cancel does
     * nothing.
     */
    private void confirmDeleteStudent(final ClassManageStudent student) {
        CustomerDialog dlg = new CustomerDialog(getActivity());
        dlg.setMessage(R.string.course_delete_student_message);
        dlg.setPositiveButton(getString(R.string.delete_student_from_class), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveOutOfGroup(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dlg.show();
    }

    /**
     * 日志埋点：onStart
     */
    @Override
    public void onStart() {
        // The instrumentation session calls surround the lifecycle call, as in the other lifecycle
        // overrides.
        NBSFragmentSession.getInstance().fragmentSessionStarted(ClassStudentListFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ClassStudentListFragment.class.getName(),"com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
    }

    /**
     * 日志埋点：onResume
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ClassStudentListFragment.class.getName(),"com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ClassStudentListFragment.class.getName(),"com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
    }

    /**
     * 日志埋点：onPause
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ClassStudentListFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * Creates the flower loader once and redraws all rows whenever it reports loaded flowers; it
     * then gathers the uids of the loaded students into a local list.
     */
    public void initUserFlowerLoader() {
        if (userFlowerLoader == null) {
            userFlowerLoader = new UserFlowerLoader(getActivity(), getLoaderManager());
            userFlowerLoader.setListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> uids = new ArrayList<>();

        if (students != null) {
            uids.addAll(collectUids());
        }

    }

    /**
     * Skips students whose uid is empty, so the result may be shorter than the students list.
     */
    private List<String> collectUids() {
        List<String> result = new ArrayList<>();
        for (ClassManageStudent student : students) {
            if (!StringUtils3.isEmpty(student.getUid())) {
                result.add(student.getUid());
            }
        }
        return result;
    }

    /**
     * 日志埋点：setUserVisibleHint
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,ClassStudentListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Holds the KEY_FROM value that switches the fragment into search mode.
     */
    public static class ListModeHolder {
        //1:单层list，非分组合并显示
        public static final int ONE = 1;
    }

    /**
     * Left button runs the same logic as a back press, setting the result and finishing. Right
     * button opens batch edit directly in the group with id 0, and the options menu in any other
     * group.
     */
    @NBSInstrumented
    public class ToolbarClickListener implements View.OnClickListener {

        public ToolbarClickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int i = v.getId();
            if (i == R.id.btnLeft) {

                onBackPressed();

            } else if (i == R.id.btnRight) {
                if (group.getGroupId() == 0) {
                    openBatchEdit();
                } else {
                    showOptionsMenu();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
