/*
 * Shows the students, and in class mode the inner groups, of one class, lets the user pick
 * students, and then adds the picked students to a group, moves them to another group, or deletes
 * them from the class. The integer mode argument decides which of these actions is offered.
 * readArguments must succeed before the views are bound, because binding and setup read mode,
 * group and classInfo. In class mode the class detail loads first and then the paged student list.
 * Other modes start with the paged student list, and search mode waits for searchStudents.
 * Responses fill the students and groups lists that the adapter shares. Every action that changes
 * the server sets resultChanged, which finishWithResult reports to the host activity.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.ui.AddClassGroupMemberSearchActivity;
import com.elnoren.mobile.fanya.ui.ClassManageChooseGroupActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.BackHandler;
import app.base.BaseFragment;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.popup2.ResultHelper;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class ChooseEditStudentFragment extends BaseFragment implements BackHandler {

    /**
     * Two distinct request codes, so onActivityResult can tell the group-picker result from the
     * search-screen result.
     */
    public static final int REQUEST_CHOOSE_GROUP = 0xFF00;
    public static final int REQUEST_SEARCH_STUDENT = 0xFF01;

    /**
     * Argument key for the mode. Its value must be one of the three constants below. Any other
     * value passes readArguments but sets up no mode-specific view.
     */
    public static final String MODE_KEY = "mode";
    public static final int MODE_ADD = 1;
    public static final int MODE_GROUP = 2;
    public static final int MODE_CLASS = 3;

    /**
     * Value of the "from" argument that marks this fragment as hosted by the search screen. In
     * that case the toolbar is hidden and the initial load is skipped.
     */
    public static final int FROM_SEARCH = 1;
    /**
     * Number of students asked for in each page request, for both the normal listing and the
     * search.
     */
    public static final int PAGE_SIZE = 20;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private TextView emptyView;
    private View loadingView;

    private View bottomView;
    private TextView deleteButton;
    private TextView groupButton;
    private LoadMoreFooter loadMoreFooter;
    private View reloadView;

    private StiffSearchBar searchBar;

    private Clazz clazz;
    private Course course;
    private ClassManageInfo classInfo;
    private ClassManageGroup group;

    /**
     * Copied from arguments in readArguments and never changed afterwards, so the mode checks stay
     * stable for the fragment's life.
     */
    private int from;
    private int mode;

    /**
     * Page number last reported by the server in handleStudentsResult. It is 0 until the first
     * page arrives, and the next request asks for page + 1.
     */
    private int page;
    /**
     * Cursor taken from the last page response and sent with the next page request. An empty value
     * sends an empty cursor.
     */
    private String lastPersonId;
    /**
     * Guards searchStudents only, so that one search request runs at a time. The normal paging in
     * loadStudents does not check it.
     */
    private boolean loading = false;
    /**
     * Set after any successful change on the server (a group move, a delete, an add, or a group
     * dismissed). finishWithResult turns it into RESULT_OK.
     */
    private boolean resultChanged;
    private String searchKeyword;

    /**
     * The adapter is built over these same list objects in setupViews. The code therefore changes
     * their contents in place and never replaces them, and it calls notifyDataSetChanged
     * afterwards.
     */
    private List<ClassManageStudent> students = new ArrayList<>();
    private List<ClassManageGroup> groups = new ArrayList<>();

    private StudentAdapter adapter;
    /**
     * Current selection. Membership tests go through List.contains and remove, so they depend on
     * ClassManageStudent equality. The list is cleared on every reload and on a reset search.
     */
    private List<ClassManageStudent> selectedStudents = new ArrayList<>();

    /**
     * Fired by the list's auto load-more and by the footer. It continues whichever source filled
     * the list: the saved search keyword when hosted by search, otherwise the plain paged listing.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            if (isFromSearch()) {
                searchStudents(searchKeyword, false);
            } else {
                loadStudents(false);
            }
        }
    };

    /**
     * Bridges the adapter to this fragment's state. The adapter reads classInfo and the selection
     * through it, and it reports group deletion and selection toggles back. The state, click and
     * group-click callbacks are left empty.
     */
    private StudentAdapter.StudentAdapterListener adapterListener = new StudentAdapter.StudentAdapterListener() {

        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onStudentStateChanged(ClassManageStudent student, boolean check) {
        }

        @Override
        public void onDeleteGroup(ClassManageGroup group) {
            // A null group is ignored, so no confirmation dialog opens.
            if (group == null) return;
            showGroupDialog(group);
        }

        @Override
        public void onGroupClick(ClassManageGroup group) {
        }

        @Override
        public void onStudentClick(ClassManageStudent student) {
        }

        @Override
        public void toggleStudent(ClassManageStudent student) {
            // Flips membership, then refreshes the toolbar count or the search host, then enables
            // or disables the bottom buttons, then redraws every row so the check marks match.
            if (isStudentSelected(student)) {
                selectedStudents.remove(student);
            } else {
                selectedStudents.add(student);
            }
            updateRightAction();
            updateBottomButtons();
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean isStudentSelected(ClassManageStudent student) {
            return selectedStudents.contains(student);
        }
    };

    /**
     * Asks for confirmation before dismissing a group. Only the positive button starts
     * requestRemoveGroup. Cancel passes a null listener, so it only closes the dialog.
     */
    private void showGroupDialog(final ClassManageGroup group) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage("");
        dialog.setPositiveButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestRemoveGroup(group);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * The left toolbar action leaves the screen, reporting whether anything changed. The right
     * action, visible only in add mode, submits the selection to the group.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == ChooseEditStudentFragment.this.toolbar.getLeftAction())
                finishWithResult();
            else if (v == ChooseEditStudentFragment.this.toolbar.getRightAction())
                addStudentsToGroup();
        }
    };

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Always consumes back and leaves through finishWithResult, so the caller still gets RESULT_OK
     * after a change.
     */
    @Override
    public boolean onBackPressed() {
        finishWithResult();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls here and in the lifecycle overrides below wrap the super call, so the
        // span they record covers the framework's own work.
        NBSTraceEngine.startTracingInFragment(ChooseEditStudentFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ChooseEditStudentFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ChooseEditStudentFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ChooseEditStudentFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ChooseEditStudentFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ChooseEditStudentFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ChooseEditStudentFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ChooseEditStudentFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private NBSTraceUnit traceUnit;
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ChooseEditStudentFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment", container);
        // Without valid arguments the host activity is closed and no view is returned. None of the
        // bind or load steps below runs, so none of them meets a null course, class or group.
        if (!readArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(ChooseEditStudentFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_class_manage_choose_edit_students, null);
        bindViews(v);
        setupViews();
        setupListeners();

        // When hosted by the search screen the list stays empty until searchStudents is called
        // with a keyword.
        if (!isFromSearch()) {
            loadInitialData();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(ChooseEditStudentFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful move to another group changes membership. Group and class modes therefore
        // refetch page 1 with the selection cleared, while add mode only marks the result as
        // changed.
        if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                resultChanged = true;
                if (isGroupMode() || isClassMode()) {
                    reloadFirstPage();
                }
            }
        } else if (requestCode == REQUEST_SEARCH_STUDENT && resultCode == Activity.RESULT_OK && isAddMode()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Returns false when the Bundle is missing or a required value is absent. Add and group modes
     * need a group, class mode needs classInfo, and every mode needs clazz and course. Example:
     * mode 3 with classInfo null returns false before clazz and course are checked.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) return false;
        clazz = (Clazz) args.getParcelable("class");
        course = (Course) args.getParcelable("course");
        classInfo = (ClassManageInfo) args.getParcelable("classInfo");
        from = args.getInt("from");
        mode = args.getInt(MODE_KEY);
        if (isAddMode() || isGroupMode()) {
            group = (ClassManageGroup) args.getParcelable("group");
            if (group == null) return false;
        } else if (isClassMode()) {
            if (classInfo == null) return false;
        }
        if (clazz == null || course == null) return false;
        return true;
    }

    private boolean isAddMode() {
        return mode == MODE_ADD;
    }

    private boolean isGroupMode() {
        return mode == MODE_GROUP;
    }

    private boolean isClassMode() {
        return mode == MODE_CLASS;
    }

    private boolean isFromSearch() {
        return from == FROM_SEARCH;
    }

    /**
     * Looks up every view and sets its starting visibility. The empty, loading, delete and reload
     * views start hidden, and later loads and results reveal them.
     */
    private void bindViews(View v) {
        toolbar = (CToolbar) v.findViewById(R.id.titleBar);
        if (isFromSearch()) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = (SwipeRecyclerView) v.findViewById(R.id.lvList);
        emptyView = (TextView) v.findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
        loadingView = v.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        bottomView = v.findViewById(R.id.llBottomView);
        deleteButton = (TextView) v.findViewById(R.id.tvDelete);
        deleteButton.setVisibility(View.GONE);
        groupButton = (TextView) v.findViewById(com.gartetor.R.id.tvGroup);
        reloadView = v.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * The group button reads the sub-group label for the group with id 0 and the move label
     * otherwise. The mode then sets the title, the right action and whether the bottom bar is
     * shown. The adapter is built last, over the shared lists.
     */
    private void setupViews() {
        if (group != null && group.getGroupId() == 0) {
            groupButton.setText(getResources().getString(R.string.class_manage_sub_group));
        } else {
            groupButton.setText(getResources().getString(com.gartetor.R.string.common_move));
        }

        if (isAddMode()) {
            toolbar.getTitleView().setText("");
            toolbar.getRightAction().setText(getString(com.gartetor.R.string.finish));
            // Applies the disabled state of the finish action while the selection is empty. Inside
            // the search host it instead sends the empty selection to that activity.
            updateRightAction();
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
        } else if (isGroupMode()) {
            toolbar.getTitleView().setText(getResources().getString(R.string.course_class_group_manager_batch));
            toolbar.getRightAction().setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);

            updateBottomButtons();
        } else if (isClassMode()) {
            toolbar.getTitleView().setText(classInfo.getClazzName());
            toolbar.getRightAction().setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);

            updateBottomButtons();
        }
        adapter = new StudentAdapter(getActivity(), groups, students);
        adapter.setListener(adapterListener);
        setupSearchBar();
        setupLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The footer is both a footer row and the load-more view, with auto-loading on. It starts
     * hidden, and updateLoadMoreState shows it.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hide();
    }

    /**
     * The bar is added as a header only in add mode outside search. Its click listener is attached
     * in every mode, but it can be clicked only where it is shown.
     */
    private void setupSearchBar() {
        searchBar = new StiffSearchBar(getContext());
        searchBar.setHint("");
        if (!isFromSearch() && isAddMode()) {
            recyclerView.addHeaderView(searchBar);
        }
        searchBar.setOnClickListener(new ActionClickListener());
    }

    private void setupListeners() {
        deleteButton.setOnClickListener(new ActionClickListener());
        groupButton.setOnClickListener(new ActionClickListener());
        // The footer's visibility is re-checked whenever the scroll state changes, because item
        // counts and visible positions change while scrolling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMoreState();
            }
        });
    }

    // Shows the footer only when the list fills more than one screen
    private void updateLoadMoreState() {
        // Leaves the footer alone while a page is loading, so its loading state is not hidden in
        // the middle of a request.
        if (loadMoreFooter.isLoading()) return;
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int totalItemCount = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // The variable named totalItemCount holds the last visible position. Example: positions 0
        // to 9 visible and 25 items gives 25 > 9 and 9 > 1, so the footer shows. With 5 items and
        // positions 0 to 4 visible, 5 > 4 but 4 > 1 also holds, so it shows as well.
        if (adapter.getItemCount() > totalItemCount - firstVisibleItem && totalItemCount > 1) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    /**
     * Class mode fetches the class detail first, which builds the groups, and only then the
     * students. Add and group modes go straight to page 1 of the students.
     */
    private void loadInitialData() {
        if (isAddMode() || isGroupMode()) {
            loadStudents(true);
        } else if (isClassMode()) {
            loadStudentsByClass();
        }
    }

    /**
     * Fetches the class detail. The parser is handed a lambda that reissues this same request.
     * ResultHelper fills result.data with the class info that handleClassInfo reads. The observer
     * is bound to this fragment's lifecycle, so its updates stop with the fragment.
     */
    private void loadStudentsByClass() {
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(this, () -> loadStudentsByClass()) {
                    @Override
                    public Result parseContent(String reply) throws IOException {
                        Result result = new Result();
                        result.setRawData(reply);
                        ResultHelper.getInstance().parseClassInfo(result);
                        return result;
                    }
                })
                .configure(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .fetchClassDetail(course.id, clazz.id, "")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        // Loading shows the full-screen spinner and hides any earlier reload view.
                        // An error shows the reload view instead of data.
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleClassInfo(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Computes the page to request. Example: page 3 without reset asks for page 4. page 0, or any
     * reset, asks for page 1. The response later overwrites page with the number the server
     * returns.
     */
    private void loadStudents(final boolean reset) {
        int p = page + 1;
        if (page < 1 || reset) p = 1;
        String url;
        // Only group mode filters by its group's id. Add and class modes send 0.
        long groupId = !isAddMode() && !isClassMode() ? group.getGroupId() : 0;
        if (!StringUtils3.isEmpty(lastPersonId)) {
            url = ApiUrls.classPersonPageUrl(
                    course.id, clazz.id, groupId, p, PAGE_SIZE, 0, lastPersonId);
        } else {
            url = ApiUrls.classPersonPageUrl(
                    course.id, clazz.id, groupId, p, PAGE_SIZE, 0, "");
        }
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(this, () -> loadStudents(reset)) {
                    @Override
                    public Result parseContent(String reply) throws IOException {
                        Result result = new Result();
                        result.setRawData(reply);
                        parseStudentsResult(result);
                        return result;
                    }
                })
                .configure(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .fetchResultStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            // The full-screen spinner shows only for a first or reset page. Later
                            // pages rely on the footer, which the load-more listener already
                            // switched to loading.
                            if (page < 1 || reset) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                            reloadView.setVisibility(View.GONE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleStudentsResult(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Public entry used by the search host and by load-more. An empty keyword is ignored. The
     * keyword is stored before the busy check, so a keyword sent during a running search is kept
     * for the follow-up below. A reset clears the selection and starts again at page 1.
     */
    public void searchStudents(final String keyword, final boolean reset) {
        if (StringUtils3.isEmpty(keyword)) return;
        searchKeyword = keyword;
        if (loading) return;
        if (reset) selectedStudents.clear();
        loading = true;
        if (reset) page = 1;
        int p = page + 1;
        if (page < 1 || reset) p = 1;
        // The search URL takes the keyword directly and sends no cursor, unlike the plain listing.
        String url =
                ApiUrls.clsDetailHistoryUrl(course.id, clazz.id, keyword, 0, p, PAGE_SIZE, 0);
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(this, () -> searchStudents(keyword, reset)) {
                    @Override
                    public Result parseContent(String reply) throws IOException {
                        Result result = new Result();
                        result.setRawData(reply);
                        parseStudentsResult(result);
                        return result;
                    }
                })
                .configure(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .fetchResultStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            if (page < 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                            reloadView.setVisibility(View.GONE);
                        } else if (result.isSuccess()) {
                            // The busy flag is cleared on both success and error, so a failed
                            // search does not block the next one.
                            loading = false;
                            loadingView.setVisibility(View.GONE);
                            handleStudentsResult(result.data);
                        } else if (result.isError()) {
                            loading = false;
                            loadingView.setVisibility(View.GONE);
                        }
                        // A keyword typed while this search ran was turned away above; search it now.
                        if (!result.isLoading() && !keyword.equals(searchKeyword)) searchStudents(searchKeyword, true);
                    }
                });
    }

    /**
     * Recomputes the footer and then shows the empty message only when both students and groups
     * are empty. Add mode, and the group with id 0, get the no-extra-member text. Every other case
     * gets the no-member text.
     */
    private void updateEmptyView() {
        updateLoadMoreState();
        if (students.isEmpty() && groups.isEmpty()) {
            if (isAddMode()) {
                emptyView.setText(R.string.class_manager_class_group_no_extra_member);
            } else if (isGroupMode()) {
                if (group != null && group.getGroupId() == 0) {
                    emptyView.setText(R.string.class_manager_class_group_no_extra_member);
                } else {
                    emptyView.setText(R.string.class_manager_class_group_no_member);
                }
            } else {
                emptyView.setText(R.string.class_manager_class_group_no_member);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a selection. Otherwise it passes class, course, current group and the
     * comma-joined uids to the group picker, whose answer returns through REQUEST_CHOOSE_GROUP.
     */
    private void openChooseGroup() {
        if (selectedStudents.isEmpty()) return;
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        String uids = getSelectedUids();
        args.putString("userId", uids);
        ClassManageChooseGroupActivity.start(getActivity(), args, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Does nothing without a selection. The delete runs only from the dialog's positive button.
     */
    private void showDeleteConfirm() {
        if (selectedStudents.isEmpty()) return;
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(R.string.course_delete_student_message);
        dialog.setPositiveButton(getString(R.string.delete_student_from_class), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedStudents();
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Forwards the selection to the hosting search activity. The cast depends on the instanceof
     * check in updateRightAction, which is the only caller.
     */
    private void returnSelectedToSearch() {
        ((AddClassGroupMemberSearchActivity) getActivity()).updateOkButton(selectedStudents);
    }

    /**
     * Puts the search flag into this fragment's own arguments bundle and passes the same bundle
     * on. The search screen therefore gets the same class, course, group and mode, with from set
     * to search.
     */
    private void openSearchActivity() {
        Bundle args = getArguments();
        if (args != null) {
            args.putInt("from", FROM_SEARCH);
        }
        AddClassGroupMemberSearchActivity.start(getActivity(), args, REQUEST_SEARCH_STUDENT);
    }

    /**
     * Only group and class modes have the bottom bar. Both buttons become clickable exactly when
     * at least one student is selected.
     */
    private void updateBottomButtons() {
        if (isGroupMode() || isClassMode()) {
            if (selectedStudents.isEmpty()) {
                deleteButton.setTextColor(Color.parseColor(""));
                groupButton.setTextColor(Color.parseColor(""));
                deleteButton.setBackgroundColor(Color.parseColor(""));
                groupButton.setBackgroundColor(Color.parseColor(""));
                deleteButton.setClickable(false);
                groupButton.setClickable(false);
            } else {
                deleteButton.setTextColor(getResources().getColor(com.elnoren.ocr.R.color.white));
                groupButton.setTextColor(getResources().getColor(com.elnoren.ocr.R.color.white));
                deleteButton.setBackgroundColor(Color.parseColor(""));
                groupButton.setBackgroundColor(Color.parseColor(""));
                deleteButton.setClickable(true);
                groupButton.setClickable(true);
            }
        }
    }

    /**
     * Only add mode has a selection target here. Inside the search host the selection goes to that
     * activity. Otherwise the finish action shows the count and is clickable only when the
     * selection is non-empty. Example: three picked gives the finish label followed by "(3)".
     */
    private void updateRightAction() {
        if (isAddMode()) {
            if (getActivity() instanceof AddClassGroupMemberSearchActivity) {
                returnSelectedToSearch();
            } else {
                if (selectedStudents.isEmpty()) {
                    toolbar.getRightAction().setTextColor(Color.parseColor(""));
                    toolbar.getRightAction().setText(getString(com.gartetor.R.string.finish));
                    toolbar.getRightAction().setClickable(false);
                } else {
                    toolbar.getRightAction().setTextColor(Color.parseColor(""));
                    toolbar.getRightAction().setText(getString(com.gartetor.R.string.finish) + "(" + selectedStudents.size() + ")");
                    toolbar.getRightAction().setClickable(true);
                }
            }
        }
    }

    /**
     * Joins the person ids of the selection with commas, in selection order. Example: three picked
     * students give the first id, then ",second,third". An empty selection gives "". The delete
     * request uses these ids.
     */
    private String getSelectedPersonIds() {
        if (selectedStudents.isEmpty()) return "";
        StringBuilder ids = new StringBuilder(selectedStudents.get(0).getPersonId());
        if (selectedStudents.size() > 1) {
            for(int i = 1; i < selectedStudents.size(); i++) {
                ids.append(",");
                ids.append(selectedStudents.get(i).getPersonId());
            }
        }
        return ids.toString();
    }

    /**
     * Same joining as getSelectedPersonIds, but over uids. The group move and the group add send
     * these instead of person ids.
     */
    private String getSelectedUids() {
        if (selectedStudents.isEmpty()) return "";
        StringBuilder uids = new StringBuilder(selectedStudents.get(0).getUid());
        if (selectedStudents.size() > 1) {
            for(int i = 1; i < selectedStudents.size(); i++) {
                uids.append(",");
                uids.append(selectedStudents.get(i).getUid());
            }
        }
        return uids.toString();
    }

    /**
     * Full class-mode refresh. The selection is cleared first so the buttons disable. The class
     * detail is then refetched, which reloads the students only if the class still reports a
     * student count above zero.
     */
    private void reloadStudents() {
        selectedStudents.clear();
        updateBottomButtons();
        loadStudentsByClass();
    }

    /**
     * Refreshes only the student pages. The selection is cleared, the buttons are disabled, and
     * page 1 is requested with reset.
     */
    private void reloadFirstPage() {
        selectedStudents.clear();
        updateBottomButtons();
        loadStudents(true);
    }

    /**
     * Runs inside the response parser. A blank body returns with nothing set. Status comes from
     * "result". Status 1 parses "data" as a student list container typed for ClassManageStudent,
     * or an empty container if that is null. Any other status copies "msg". Parse exceptions are
     * dropped, leaving whatever was already set.
     */
    private void parseStudentsResult(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isBlank(raw)) return;
        try {
            JSONObject json = new JSONObject(raw);
            int status = json.optInt("result");
            result.setStatus(status);
            if (result.getStatus() == 1) {
                String data = json.optString("data");
                ParameterizedType type =
                        DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                Gson gson = GsonProvider.getGson();
                // The instanceof test is true for any non-null Gson, so the parse goes through the
                // instrumentation wrapper.
                result.setData((ClassStudentListData) (!(gson instanceof Gson) ? gson.fromJson(data, type)
                        : NBSGsonInstrumentation.fromJson(gson, data, type)));
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }
            } else {
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * On status 1 the class info replaces classInfo. When inner groups exist, the groups list is
     * rebuilt with a type-1 entry ahead of them. When there are no inner groups, the existing
     * groups list is left as it was. Students are fetched only when the count is positive.
     */
    private void handleClassInfo(Result result) {
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            if (classInfo == null) return;
            List<ClassManageGroup> innerGroups = classInfo.getGroup();
            if (innerGroups != null && !innerGroups.isEmpty()) {
                groups.clear();
                ClassManageGroup g = new ClassManageGroup();
                g.setType(1);
                groups.add(g);
                groups.addAll(innerGroups);
            }
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);
            }
        }
    }

    /**
     * On success this stores the server's page and cursor. Page 1 or below replaces the list, and
     * in class mode a type-1 row goes first when the page has students. The empty view and the
     * rows are then refreshed. On failure it shows a reload view wired to the class-detail
     * refresh, plus the server's message.
     */
    private void handleStudentsResult(Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData data = (ClassStudentListData) result.getData();
            if (data != null) {
                page = data.getPage();
                lastPersonId = data.getLastClazzPersonId();
                List<ClassManageStudent> list = data.getList();
                if (page <= 1) {
                    students.clear();
                    if (isClassMode()) {
                        if (list != null && !list.isEmpty()) {
                            ClassManageStudent student = new ClassManageStudent();
                            student.setType(1);
                            students.add(student);
                        }
                    }
                }
                students.addAll(list);
                updateEmptyView();
                adapter.notifyDataSetChanged();
                // More pages remain only when page is below pageCount. Example: page 2 of 5 keeps
                // load-more on, while page 5 of 5 turns it off.
                if (page >= data.getPageCount()) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    reloadStudents();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * Called after a group is dismissed. Success marks the result changed and drops the group from
     * the local list without refetching. Failure shows the server message.
     */
    private void handleGroupAddResult(CourseBaseResponse result, ClassManageGroup group) {
        if (result.isStatus()) {
            resultChanged = true;
            if (group != null) {
                removeGroupLocally(group);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showToast(getContext(), result.getMsg());
        }
    }

    /**
     * Matches by group id and removes only the first match. No match leaves the list unchanged.
     */
    private void removeGroupLocally(ClassManageGroup removing) {
        for (int i = 0; i < groups.size(); i++) {
            ClassManageGroup group = groups.get(i);
            if (group.getGroupId() == removing.getGroupId()) {
                groups.remove(i);
                break;
            }
        }
    }

    /**
     * After a delete succeeds, group mode reloads its first page and class mode refetches the
     * class detail. Add mode only records the change.
     */
    private void handleRemoveResult(CourseBaseResponse result) {
        if (result.isStatus()) {
            resultChanged = true;
            if (isGroupMode()) {
                reloadFirstPage();
            } else if (isClassMode()) {
                reloadStudents();
            }
        } else {
            ToastUtils2.showToast(getContext(), result.getMsg());
        }
    }

    /**
     * Success is read from getResult() equal to 1, unlike the other handlers, which use
     * isStatus(). In add mode a success closes the screen with RESULT_OK.
     */
    private void handleAddResult(CourseBaseResponse result) {
        if (result.getResult() == 1) {
            resultChanged = true;
            ToastUtils2.showToast(getActivity(), getResources().getString(R.string.add_success));
            if (isAddMode()) {
                finishWithResult();
            } else if (isGroupMode()) {
            } else if (isClassMode()) {
            }
        } else {
            ToastUtils2.showToast(getActivity(), result.getMsg());
        }
    }

    /**
     * Reports RESULT_OK only if something changed on the server during this screen's life,
     * otherwise RESULT_CANCELED, then closes the host activity.
     */
    private void finishWithResult() {
        if (resultChanged) {
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    /**
     * Sends the selected uids with the current group's id. group must be set, which readArguments
     * ensures for add and group modes, the only modes where the right action is visible.
     */
    public void addStudentsToGroup() {
        String uids = getSelectedUids();
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> addStudentsToGroup()) {
                    @Override
                    public CourseBaseResponse parseContent(String reply) throws IOException {
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(reply, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, reply, CourseBaseResponse.class);
                    }
                })
                .configure(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .updateGroup(
                        course.id,
                        clazz.id,
                        uids,
                        group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleAddResult(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Deletes the selection from the class using person ids. This parser is also given the
     * context, unlike the other requests here.
     */
    private void deleteSelectedStudents() {
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(getContext(), this, () -> deleteSelectedStudents()) {
                    @Override
                    public CourseBaseResponse parseContent(String reply) throws IOException {
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(reply, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, reply, CourseBaseResponse.class);
                    }
                })
                .configure(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .deleteStudent(course.id, clazz.id, getSelectedPersonIds())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleRemoveResult(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Asks the server to dismiss the group by id. The group is captured so the success handler can
     * remove that same entry locally.
     */
    private void requestRemoveGroup(final ClassManageGroup group) {
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> requestRemoveGroup(group)) {
                    @Override
                    public CourseBaseResponse parseContent(String reply) throws IOException {
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(reply, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, reply, CourseBaseResponse.class);
                    }
                })
                .configure(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .dismissClassInnerGroup(course.id, clazz.id, group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleGroupAddResult(result.data, group);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The Bundle must carry the keys readArguments reads, or the view step closes the host
     * activity.
     */
    public static ChooseEditStudentFragment newInstance(Bundle args) {
        ChooseEditStudentFragment fragment = new ChooseEditStudentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NBSInstrumented
    public class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.tvDelete) {
                showDeleteConfirm();
            } else if (id == com.gartetor.R.id.tvGroup) {
                openChooseGroup();
            } else if (v == searchBar) {
                openSearchActivity();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
