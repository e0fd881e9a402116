/*
 * Shows the members of a class in a paged list for three uses: picking people, comparing members,
 * and listing who has or has not finished a course job. The arguments Bundle chooses the mode, and
 * loadData routes to one of two paged loaders. When the fragment is hosted by the search screen,
 * search(...) loads pages instead. Every loader adds rows to persons, which the adapter shows, and
 * the footer's has-more flag controls further paging. Taps and toolbar actions change
 * selectedPersons, the adapter also holds it, and refreshSelectionUi keeps the Done and select-all
 * buttons in step with that list.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.fanya.ui.HomeworkStudentsActivity;
import com.elnoren.mobile.fanya.ui.NoticePersonSearchActivity;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.course.live.ClazzRepository;
import app.course.live.CourseTaskRepository;
import app.image3.PreferenceUtils;
import app.imaging.GsonProvider;
import app.mine.info.ProfileIntents;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.network.api.CourseApi;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.swipeback.AppContext;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.verify.VerifyListener;
import errors.ErrorMessages;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

@NBSInstrumented
public class HomeworkStudentsFragment extends BaseFragment {

    /**
     * Value of from meaning this fragment runs inside the search screen; then paging goes through
     * search(searchKeyword) and no list is loaded on start.
     */
    public static final int FROM_SEARCH = 1;
    /**
     * Request code used for the search screen; a RESULT_OK for it is passed straight on to the
     * host activity, which then finishes.
     */
    public static final int REQUEST_SELECT = 8345;

    private String courseId;
    private String clazzId;
    private String knowledgeId;
    private String jobId;
    /**
     * The value "contrast" turns off checkboxes in the adapter, makes taps open profiles, and
     * hides the Done action.
     */
    private String contrastFrom;    //区分是对比还是选人
    private String searchKeyword;
    private int studentCount;
    /**
     * Filled by applyTListData, and replaced only when the server reports a count above zero.
     */
    private int allCount;           //人员数量
    /**
     * Last page number that a search response reported; 0 means no search page has been applied
     * yet.
     */
    private int page;
    private int from;
    /**
     * Chooses the finished or the unfinished job list URL, and decides which activity counter gets
     * allCount.
     */
    private boolean finished;
    private boolean refreshing;
    private boolean choiceMode;
    /**
     * Set only by refreshSelectionUi; when true, the select-all action clears the selection
     * instead of filling it.
     */
    private boolean allSelected;
    /**
     * When this is 1, the select-all action is hidden in choice mode.
     */
    private int showCheckAll;

    public NBSTraceUnit traceUnit;

    public static final int PAGE_SIZE = 20;

    /**
     * Backing list of the adapter; all loaders add to it, so its size also serves as the offset or
     * page base for the next request.
     */
    private List<ContactPersonInfo> persons = new ArrayList<>();
    private ContactPersonAdapter adapter;

    /**
     * Current picks, given to the adapter so rows can draw their checked state; matched by puid,
     * not by object identity.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();

    /**
     * People passed in as already chosen; they stay locked, so taps and select-all skip them.
     */
    private ArrayList<ContactPersonInfo> initialSelected = new ArrayList<>();
    private ArrayList<Clazz> selectedClazzes = new ArrayList<>();

    private Handler handler = new Handler();

    private StiffSearchBar searchBar;
    private SwipeRecyclerView recyclerView;
    private LoadMoreFooter loadMoreFooter;
    private CToolbar toolbar;
    private TextView emptyView;
    private View loadingView;

    /**
     * Shared by the footer and the recycler, so auto-load on scroll and a tap on the footer start
     * the same next-page request.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            // In search mode, the stored keyword is used again, so search(...) keeps the same page
            // sequence and does not reset it.
            if (from != FROM_SEARCH) {
                loadData();
            } else {
                search(searchKeyword);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView, toolbar and searchBar already exist when the
        // arguments are applied below.
        Bundle bundle = getArguments();
        choiceMode = bundle.getBoolean("choiceMode");
        ArrayList<ContactPersonInfo> initPersons = bundle.getParcelableArrayList("selectedItems");
        if (initPersons != null) {
            this.initialSelected.addAll(initPersons);
        }
        // This may be null if the caller passed no clazz list; it is only passed on in result
        // intents and to the search screen.
        selectedClazzes = bundle.getParcelableArrayList("selectedClazzItems");
        finished = bundle.getBoolean("finished");
        studentCount = bundle.getInt("students");
        courseId = bundle.getString("courseid", "");
        clazzId = bundle.getString("clazzid", "");
        knowledgeId = bundle.getString("knowledgeid", "");
        jobId = bundle.getString("jobid", "");
        from = bundle.getInt("from");
        showCheckAll = bundle.getInt("showCheckAll");
        contrastFrom = bundle.getString("contrastFrom", "");
        recyclerView.setOnItemClickListener(itemClickListener);
        // The adapter wraps the persons list, so later addAll calls followed by
        // notifyDataSetChanged show new rows without a new adapter.
        adapter = new ContactPersonAdapter(getActivity(), persons);
        // Comparison mode keeps choiceMode true for click routing, but the adapter shows no
        // checkboxes.
        if (contrastFrom.equals("contrast")) {
            adapter.setChoiceMode(false);
        } else {
            adapter.setChoiceMode(choiceMode);
        }
        // Both lists are handed over before setAdapter, so the first bind already knows which rows
        // are selected or locked.
        adapter.setSelectedPersons(selectedPersons);
        adapter.setInitialSelected(initialSelected);
        recyclerView.setAdapter(adapter);

        //默认全选字体颜色
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getLeftAction2().setText("全选");

        // The picking toolbar appears only in choice mode outside search; the search host has its
        // own toolbar.
        if (choiceMode && from != FROM_SEARCH) {
            searchBar.init();
            toolbar.setVisibility(View.VISIBLE);

            if (contrastFrom.equals("contrast")) {
                toolbar.getRightAction().setVisibility(View.GONE);// 当从成员对比进入是不显示确定按钮
            } else {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            }

            if (showCheckAll == 1) {
                toolbar.getLeftAction2().setVisibility(View.GONE);
            } else {
                toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            }
            toolbar.getTitleView().setText("班级成员");
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            // Done starts disabled and grey; refreshSelectionUi enables it once at least one
            // person is picked.
            toolbar.getRightAction().setEnabled(false);
        } else {
            searchBar.init();
            toolbar.setVisibility(View.GONE);
            // Inside the search screen, the host's selection indicator is refreshed at once so it
            // reflects the current picks.
            if (from == FROM_SEARCH) {
                ((NoticePersonSearchActivity) getActivity()).updateSelectionState();
            }
        }
        // The search screen loads through search(...) calls, so only the normal list is fetched
        // automatically here.
        if (from != FROM_SEARCH) {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for this request code reloads the list through the normal loader.
        if (requestCode == 26744 && resultCode == Activity.RESULT_OK) {
            loadData();
        } else if (requestCode == REQUEST_SELECT && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(HomeworkStudentsFragment.class.getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment", container);
        View view =  inflater.inflate(R.layout.fragment_homework_students, null);


        // The search bar is built in code and added as a recycler header, so it scrolls with the
        // rows.
        searchBar = new StiffSearchBar(getContext());
        recyclerView = view.findViewById(R.id.lvStudents);
        // Must run after recyclerView is found, because the footer is attached to it.
        initLoadMoreFooter();
        recyclerView.addHeaderView(searchBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // When scrolling stops, the code checks whether the footer should show, because rows that
        // fit on one screen need no "no more" footer.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreStateOf();
            }

        });

        // A tap on the header bar opens the separate search screen for a result, not an inline
        // filter.
        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openSearchActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The toolbar id comes from the library's R class, not from the app's R class.
        toolbar = view.findViewById(com.gartetor.R.id.top);
        toolbar.setOnActionClickListener(toolbarActionListener);

        emptyView = (TextView) view.findViewById(R.id.tvNoDataTip);
        emptyView.setText("暂无成员");
        loadingView = view.findViewById(R.id.viewLoading);

        NBSFragmentSession.fragmentOnCreateViewEnd(HomeworkStudentsFragment.class.getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");
        return view;
    }

    // 初始化底部View
    private void initLoadMoreFooter() {
        // The footer is registered as a footer view and as the load-more view, and both paths
        // share loadMoreListener.
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        // It stays hidden until appendPersons or applyListData reports the first page.
        loadMoreFooter.hideFootView();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ContactPersonInfo person = adapter.getItem(position);
            // In choice mode, locked people ignore taps; comparison mode opens the profile, and
            // picking mode toggles the person.
            if (choiceMode) {
                // 初始已选的人员不可操作，直接返回
                if (isInitialSelected(person)) {
                    return;
                }
                if (contrastFrom.equals("contrast")) {
                    Intent intent = ProfileIntents.createProfileIntent(getContext(), person.getPuid());
                    startActivity(intent);
                } else {
                    toggleSelection(person);
                }
            } else {
                Intent intent = ProfileIntents.createProfileIntent(getContext(), person.getPuid());
                startActivity(intent);
            }
        }
    };

    // 选择栏位
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar actionToolbar, View action) {
            // Select-all always clears the selection first; if allSelected was true, the list
            // stays empty, so the same action also works as deselect-all.
            if (action == toolbar.getLeftAction2()) {

                if (persons != null) {
                    selectedPersons.clear();
                    // 当前未全选时，全选
                    if (!allSelected) {
                        // Only rows already loaded into persons are added; people on pages not yet
                        // fetched are left out.
                        for (ContactPersonInfo person : persons) {
                            if (isInitialSelected(person)) {
                                continue;
                            }
                            selectedPersons.add(person);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                refreshSelectionUi();
            } else if (action == toolbar.getLeftAction()) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                intent.putExtra("selectedClazzItems", selectedClazzes);
                getActivity().setResult(10, intent);
                getActivity().onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                submitSelection();
            }
        }
    };

    /**
     * Does nothing with an empty selection; otherwise it returns the picks and the clazz list with
     * RESULT_OK and closes the host activity.
     */
    public void submitSelection() {
        if (selectedPersons.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        data.putExtra("selectedClazzItems", selectedClazzes);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * 根据列表是否占满一屏，显示或隐藏底部加载视图
     */
    private void updateLoadMoreStateOf() {
        // Acts only when the footer reports that no more pages exist; while more pages exist, the
        // footer's visibility is left unchanged.
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // For example, with 10 adapter items and positions 0 to 9 visible, 9 > 9 is false, so
            // the footer hides; with 30 items and the same view, 29 > 9, so it shows.
            if (! (recyclerView.getAdapter().getItemCount() - 1 > lastVisiblePosition - firstVisiblePosition) || lastVisiblePosition == -1) {
                loadMoreFooter.hideFootView();
            } else {
                loadMoreFooter.showFootView();
            }
        }
    }

    /**
     * 选择目标对象
     */
    private void toggleSelection(ContactPersonInfo person) {
        // Removes the person if a pick with the same puid exists, otherwise adds the person; then
        // redraws the rows and updates the toolbar.
        boolean found = false;
        // 判断当前对象是否已选中
        for (ContactPersonInfo p2 : selectedPersons) {
            if (p2.getPuid().equals(person.getPuid())) {
                // Removing inside the for-each is followed right away by break, so the iterator is
                // not advanced after the list changed.
                selectedPersons.remove(p2);
                found = true;
                break;
            }
        }
        // 将当前对象添加到选中列表
        if (!found) {
            selectedPersons.add(person);
        }
        adapter.notifyDataSetChanged();
        refreshSelectionUi();
    }

    /**
     * 选择对象，已全选时不再添加
     */
    private void toggleSelectionWhenNotAll(ContactPersonInfo person) {
        // Same toggle as toggleSelection, but while allSelected is true a new person is not added;
        // removals still happen.
        boolean found = false;
        for (ContactPersonInfo p2 : selectedPersons) {
            if (p2.getPuid().equals(person.getPuid())) {
                selectedPersons.remove(p2);
                found = true;
                break;
            }
        }
        if (!found && allSelected == false) {
            selectedPersons.add(person);
        }
        adapter.notifyDataSetChanged();
        refreshSelectionUi();
    }

    public List<ContactPersonInfo> getSelected() {
        // Returns the field itself, so a caller sees later changes and its own changes reach the
        // adapter too.
        return selectedPersons;
    }

    /**
     * 刷新ui，设置确认框状态
     */
    private void refreshSelectionUi() {
        if (toolbar.getRightAction() != null) {
            if (selectedPersons.size() == 0) {
                toolbar.getRightAction().setText(getString(R.string.comment_done));
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setEnabled(false);
            } else {
                toolbar.getRightAction().setText(getString(R.string.comment_done) + "(" + selectedPersons.size() + ")");
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getRightAction().setEnabled(true);
            }
            // The "count" preference is read as the total number of members and parsed as an int,
            // with "0" as the default.
            String numberCount = PreferenceUtils.getString(getContext(), "count", "0");
            if (toolbar.getLeftAction2() != null) {
                // 当已选对象等于列表人数时，ui显示为反选
                if (selectedPersons.size() + countInitialSelected() == Integer.parseInt(numberCount)) {
                    toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_cancel_select_all));
                    allSelected = true;
                } else {
                    toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_select_all));
                    allSelected = false;
                }
            }
        }
        // 自搜索进入
        if (from == FROM_SEARCH) {
            ((NoticePersonSearchActivity) getActivity()).updateSelectionState();
        }
    }

    /**
     * 判断是不是需要禁用选中的对象
     */
    public boolean isInitialSelected(ContactPersonInfo person) {
        // Matches by puid, so a different object for the same person still counts as locked.
        if (initialSelected != null && !initialSelected.isEmpty()) {
            for (ContactPersonInfo p2 : initialSelected) {
                if (p2.getPuid().equals(person.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts only locked people who appear in the loaded rows, so locked people on pages not yet
     * fetched are left out of the select-all total.
     */
    private int countInitialSelected() {
        int count = 0;
        for (ContactPersonInfo person : persons) {
            if (isInitialSelected(person)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls wrap each lifecycle callback around the super call; the order of begin,
        // super and end is kept in each callback.
        NBSTraceEngine.startTracingInFragment(HomeworkStudentsFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HomeworkStudentsFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(HomeworkStudentsFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HomeworkStudentsFragment.class.getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(HomeworkStudentsFragment.class.getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(HomeworkStudentsFragment.class.getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HomeworkStudentsFragment.class.getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the tracing session before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,HomeworkStudentsFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 加载成员数据
     */
    private void loadData() {
        // 选人模式：班级成员列表
        if (choiceMode) {
            // Choice mode pages through class members by offset; otherwise job-completion members
            // are paged by page number.
            loadClazzPersons();
        } else {
            // 任务完成情况的成员列表
            loadCoursePersonsPage();
        }
    }

    /**
     * 跳转至成员搜索
     */
    private void openSearchActivity() {
        // The search screen gets this fragment's arguments with overrides: comparison mode, from
        // set to FROM_SEARCH, and the locked list as its selection.
        Intent intent = new Intent(getActivity(), NoticePersonSearchActivity.class);
        Bundle bundle = getArguments();
        bundle.putString("clazzid", clazzId);
        bundle.putString("courseid", courseId);
        bundle.putBoolean("choiceMode", choiceMode);
        bundle.putString("contrastFrom", "contrast");
        bundle.putInt("from", FROM_SEARCH);
        bundle.putParcelableArrayList("selectedItems", initialSelected);
        bundle.putSerializable("selectedClazzItems", selectedClazzes);
        intent.putExtras(bundle);
        // Started for REQUEST_SELECT, so a confirmed pick comes back through onActivityResult.
        startActivityForResult(intent, REQUEST_SELECT);
    }

    /**
     * 搜索数据
     */
    public void search(String keyword) {
        // A new keyword resets page to 0, so the next request starts again at page 1.
        if (!StringUtils3.isEqual(searchKeyword, keyword)) {
            page = 0;
        }
        searchKeyword = keyword;
        // For example, a first search has page 0 and asks for page 1; after the response sets page
        // to 1, the next load-more asks for page 2.
        int nextPage = page < 1 ? 1 : page + 1;
        String url = ApiUrls.clsDetailHistoryEncodedUrl(clazzId, courseId, keyword, -1L, nextPage, PAGE_SIZE, 0);
        LiveData<Resource2<Result<ListData>>> resultLiveData;
        // A custom parser reads the raw body through parseResult instead of a standard converter,
        // and the base URL is the school API host.
        resultLiveData = ApiClient.getInstance().withParser(new ResponseParser<Result<ListData>>() {
            @Override
            public Result<ListData> parse(ResponseBody body) throws IOException {
                String resultJson = body.string();
                return parseResult(resultJson);
            }
        }).withBaseUrl(ApiHosts.schoolApi).create(CourseApi.class).fetchListData(url);
        // Observed with this fragment as the lifecycle owner, so updates stop when the fragment's
        // lifecycle ends.
        resultLiveData.observe(this, new Observer<Resource2<Result<ListData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<ListData>> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (result.data != null) {
                        // A status other than 1 shows the server message as a toast and leaves the
                        // list unchanged.
                        if (result.data.getStatus() == 1) {
                            applyListData(result.data.getData());
                        } else {
                            ToastUtils2.show(getContext(), result.data.getMessage());
                        }
                    }
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    // 更新人员列表数据
    private void appendPersons(List<ContactPersonInfo> persons) {
        // Used by the class-member loader; every new person is tagged with the current clazzId
        // before being added.
        if (persons == null) {
            return;
        }
        if (persons.size() != 0) {
            for (ContactPersonInfo person : persons) {
                person.setClassId(clazzId);
            }
            this.persons.addAll(persons);
            adapter.notifyDataSetChanged();
            searchBar.onDataLoaded();
        }
        // A page with fewer than 20 rows ends paging, and the empty tip shows only if nothing has
        // been loaded at all.
        if (persons.size() < 20) {
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.updateState(false, false);
            if (this.persons.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.loadMoreFinish(false, true);
            loadMoreFooter.updateState(false, true);
        }
        // Runs last, after the footer's has-more state is updated, because the check reads that
        // state.
        updateLoadMoreStateOf();
    }

    // 更新人员列表数据
    private void applyListData(ListData listData) {
        // Converts each StudentClassMember into a ContactPersonInfo, copying name, uid as puid,
        // and image.
        List<ContactPersonInfo> persons = new ArrayList<>();
        if (listData == null) {
            return;
        }
        List<StudentClassMember> studentClassMemberList = listData.getList();
        if (studentClassMemberList != null) {
            for (StudentClassMember studentClassMember : studentClassMemberList) {
                ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                contactPersonInfo.setName(studentClassMember.getName());
                contactPersonInfo.setPuid(studentClassMember.getUid());
                contactPersonInfo.setPic(studentClassMember.getImg());
                persons.add(contactPersonInfo);
            }
        }
        this.page = listData.getPage();
        // Page 1 or below replaces the list, so a new keyword does not leave rows from the
        // previous search.
        if (this.page <= 1) {
            this.persons.clear();
        }
        this.persons.addAll(persons);
        adapter.notifyDataSetChanged();
        // The footer is told there is no more to load once the reported page reaches pageCount.
        // Only a page below pageCount leaves loading enabled.
        if (this.page >= listData.getPageCount()) {
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.updateState(false, false);
            if (this.persons.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.loadMoreFinish(false, true);
            loadMoreFooter.updateState(false, true);
        }
        updateLoadMoreStateOf();
    }

    /**
     * 解析搜索结果数据
     */
    private Result<ListData> parseResult(String resultJson) {
        // An empty body gives null; a result code of 1 gives a Result with status 1 and data
        // parsed into ListData of StudentClassMember.
        if (StringUtils3.isEmpty(resultJson)) {
            return null;
        }
        Result<ListData> result = new Result<>();
        result.setRawData(resultJson);
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            int resultCode = jsonObject.optInt("result");
            if (resultCode == 1) {
                String dataJson = jsonObject.optString("data");
                ParameterizedType pt = DataParser.type(ListData.class, StudentClassMember.class);
                Gson gson = GsonProvider.getGson();
                // With a Gson instance present, parsing goes through the tracing wrapper; it uses
                // the same JSON and the same type.
                ListData listData = (ListData) (!(gson instanceof Gson) ? gson.fromJson(dataJson, pt)
                        : NBSGsonInstrumentation.fromJson(gson, dataJson, pt));
                result.setData(listData);
                result.setStatus(1);
                return result;
            } else {
                result.setMessage(jsonObject.optString("msg"));
                result.setStatus(0);
            }
        } catch (Exception e) {
        }
        // An exception while parsing also ends here, so the observer gets no data and shows
        // nothing.
        return null;
    }

    // 更新人员列表数据
    private void applyTListData(TListData<ContactPersonInfo> data) {
        // A zero count leaves the previous allCount, so a later page with no total keeps the
        // paging limit.
        if (data.getAllCount() > 0) {
            allCount = data.getAllCount();
        }
        if (getActivity() instanceof HomeworkStudentsActivity) {
            HomeworkStudentsActivity activity = (HomeworkStudentsActivity) getActivity();
            // The other tab's count is studentCount minus allCount; for example, with 30 students
            // and 12 finished, finished shows 12 and unfinished shows 18.
            if (finished) {
                activity.setFinishedCount(allCount);
                activity.setUnfinishedCount(studentCount - allCount);
            } else {
                activity.setUnfinishedCount(allCount);
                activity.setFinishedCount(studentCount - allCount);
            }
        }
        // On refresh, a fresh list and adapter replace the old ones, so earlier rows are dropped
        // before this page is added.
        if (persons == null || refreshing) {
            persons = new ArrayList<>();
            adapter = new ContactPersonAdapter(getActivity(), persons);
            recyclerView.setAdapter(adapter);
        }
        // This local variable hides the field, so from here this.persons means the shown list and
        // persons means the new page.
        List<ContactPersonInfo> persons = data.getList();
        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                person.setClassId(clazzId);
            }
            this.persons.addAll(persons);

            // Runs over the whole list each time, but rows already rewritten no longer contain the
            // 100_100c token, so they are left alone.
            fillPersonPictures();
            adapter.notifyDataSetChanged();
        }
        if (this.persons.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Paging ends once the loaded rows reach the server's total, not when a page comes back
        // short.
        if (this.persons.size() >= allCount) {
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.updateState(false, false);
        } else {
            recyclerView.loadMoreFinish(false, true);
            loadMoreFooter.updateState(false, true);
        }
        recyclerView.loadMoreFinish(false, this.persons.size() < allCount);
        // Cleared after use, so the next load-more continues from the current size instead of
        // starting over.
        refreshing = false;
        updateLoadMoreStateOf();
    }

    /**
     * 处理课程成员头像
     */
    private void fillPersonPictures() {
        // 处理人员图像
        if (persons == null) {
            return;
        }
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo person = persons.get(i);
            String pic = person.getPic();
            // Swaps the fixed size token for 60dp in pixels; for example, at a density of 3 this
            // gives psize=180_180c.
            if (pic != null && pic.contains("psize=100_100c")) {
                pic = pic.replace("psize=100_100c", "psize=" + DensityUtils.dpToPx(AppContext.getContext(), 60.0F) + "_" + DensityUtils.dpToPx(AppContext.getContext(), 60.0F) + "c");
                person.setPic(pic);
            }
        }
    }

    /**
     * 加载班级成员数据
     */
    private void loadClazzPersons() {
        // 已加载的人数
        int size = persons != null ? persons.size() : 0;
        // Class members are fetched by offset: the number already loaded, then a count of 20.
        String url = String.format(ApiUrls.classPersonListUrl(), clazzId, size, 20);
        CourseTaskRepository repository = CourseTaskRepository.getInstance();
        LiveData<Resource2<Result<List<ContactPersonInfo>>>> liveData = repository.fetchContacts(url, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                // After verification finishes, the same request is made again from the current
                // list size.
                loadClazzPersons();
            }
        });
        // The offset is captured for the observer, so only the first request, with an offset of 0
        // or 1, shows the full loading view.
        int finalSize = size;
        liveData.observe(this, new Observer<Resource2<Result<List<ContactPersonInfo>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<ContactPersonInfo>>> result) {
                if (result.isLoading()) {
                    if (finalSize <= 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        // Success passes the list to appendPersons; errors are turned into a user
                        // message and shown as a toast.
                        appendPersons(result.data.getData());
                    } else if (result.isError()) {
                        ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(result.error));
                    }
                }
            }
        });
    }

    /**
     * 加载任务完成或未完成的成员数据
     */
    private void loadCoursePersonsPage() {
        String url;
        // 第几页
        int page = 1;
        int pageSize = PAGE_SIZE;
        // On a refresh, or with no list, page 1 is requested; otherwise the page is derived from
        // the row count.
        if (persons == null || refreshing) {
            page = 1;
        } else {
            // For example, 40 rows give 40 / 20 + 1 = 3; 45 rows give 3, and the remainder of 5
            // raises it to 4.
            page = persons.size() / pageSize + 1;
            if (persons.size() % pageSize > 0) {
                page++;
            }
        }
        // The same arguments fill either URL template; only finished decides which list is
        // fetched.
        if (finished) {
            url = String.format(ApiUrls.jobFinishedListUrl(), courseId, clazzId, knowledgeId, jobId, page, pageSize);
        } else {
            url = String.format(ApiUrls.jobUnfinishedListUrl(), courseId, clazzId, knowledgeId, jobId, page, pageSize);
        }
        // The empty tip is hidden while a request is in flight, and applyTListData sets it again
        // from the result.
        emptyView.setVisibility(View.GONE);
        ClazzRepository repository = ClazzRepository.getInstance();
        // Captured so the observer shows the full loading view only for the first page, and the
        // footer handles later pages.
        int finalPage = page;
        LiveData<Resource2<TListData<ContactPersonInfo>>> liveData = repository.fetchContacts(url, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadCoursePersonsPage();
            }
        });

        liveData.observe(this, new Observer<Resource2<TListData<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TListData<ContactPersonInfo>> result) {
                if (result.isLoading()) {
                    if (finalPage <= 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        applyTListData(result.data);
                    } else if (result.isError()) {
                        ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(result.error));
                    }
                }
            }
        });
    }

}
