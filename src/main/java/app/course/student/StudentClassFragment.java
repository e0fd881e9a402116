/*
 * Shows a class roster in three sections (teachers, assistants and students) and lets the user
 * sort, page, search, open member profiles and join the class group chat. onCreateView reads the
 * "from" argument and builds the views, adapter, header and footer. onActivityCreated then reads
 * the "class" Clazz and, outside search-result mode, starts the teacher request and the first
 * student page. Server responses fill the three shared lists that the StudentClassAdapter was
 * built with, and each update ends with notifyDataSetChanged. Student paging keeps the last server
 * page number plus a separate last-person cursor for each sort type.
 */
package app.course.student;

import android.arch.lifecycle.Observer;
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
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.CourseGroupChatLabel;
import com.elnoren.fanya.aphone.ui.course.StudentClassSearchActivity;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.popup2.BaseRecyclerAdapter;
import app.options.ActionSheet;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.mine.info.ProfileIntents;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.GroupChatCreator;
import app.course.live.CourseRepository;
import course.resource.store.CourseResourceDao;
import app.net.retrofit.ResponseParser;
import app.verify.VerifyListener;
import app.course.ChapterNavigator;
import app.course.CourseApiService;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.launch.flower.UserFlowerLoader;
import app.async.AsyncCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

@NBSInstrumented
public class StudentClassFragment extends BaseFragment {
    /**
     * Values stored in fromType, which is read from the "from" fragment argument.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SEARCH = 1;

    /**
     * Has the same value as MODE_SEARCH, so a "from" argument of 1 turns on search-result
     * behavior: no title bar, no search header, no section marker and paging through
     * searchStudents.
     */
    public static final int MODE_SEARCH_RESULT = 1;

    private View titleBar;
    private TextView titleView;
    private Button leftButton;

    private RecyclerView membersView;
    private View waitView;
    private TextView tipView;
    private StudentClassAdapter adapter;
    private ListFooter footer;

    private Clazz clazz;
    private UserFlowerLoader flowerLoader;
    private CourseGroupChatLabel chatLabel;

    /**
     * Last page number the server reported; 0 means nothing has loaded yet, and requests ask for
     * page + 1, or page 1 while it is below 1.
     */
    private int page = 0;
    /**
     * Number of rows requested per page, for both roster pages and search pages.
     */
    private int pageSize = 20;
    /**
     * Last-person cursors, one for each sort type, taken from each page response and sent with the
     * next loadPage request; the sort dialog blanks a cursor before it reloads with that sort.
     */
    private String lastIdNumber = "";
    private String lastIdScore = "";
    private String lastIdScoreDesc = "";
    /**
     * Class head count from the last student response, handed to the adapter through
     * memberClickListener.getTotalCount.
     */
    private int totalCount;
    private ActionSheet sortWindow;
    /**
     * 2 is sort by number (the default), 0 is sort by score and 1 is score descending; the value
     * picks the URL builder and cursor in loadPage and the cursor field in handleStudentResult.
     */
    private int sortType = 2;
    /**
     * Keyword of the current search; a different keyword resets paging in searchStudents.
     */
    private String searchKeyword;

    /**
     * The adapter holds these same list objects, so they are changed in place and never
     * reassigned. Entries with type 1 are section markers that the id collectors skip.
     */
    private List<StudentClassMember> teachers = new ArrayList<>();
    private List<StudentClassMember> assistants = new ArrayList<>();
    private List<StudentClassMember> students = new ArrayList<>();

    /**
     * Set in onCreateView before initView runs, because initView and initData both branch on it.
     */
    private int fromType = MODE_DEFAULT;

    /**
     * Declared for the NBS tracing; it is not read in the shown methods.
     */
    private NBSTraceUnit traceUnit;

    /**
     * Runs from onActivityCreated, after initView has set titleBar and the adapter. It must set
     * clazz before loadTeachers or loadPage use clazz.id and clazz.course.id. In search-result
     * mode nothing loads here; rows arrive only when searchStudents is called.
     */
    public void initData() {
        clazz = getArguments().getParcelable("class");
        if (fromType == MODE_SEARCH_RESULT) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            loadTeachers();
            loadPage();
        }
    }

    /**
     * Footer loading starts disabled and is turned on by handleStudentResult only when the server
     * reports more pages. Load-more continues whichever flow is active: the saved keyword in
     * search mode, otherwise the sorted roster.
     */
    public void initFooter() {
        footer = new ListFooter(getContext());
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (fromType == MODE_SEARCH_RESULT) {
                    searchStudents(searchKeyword);
                } else {
                    loadPage();
                }
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooter(footer);
    }

    /**
     * Lets the footer know when its view is attached, so it can react to becoming visible in the
     * list.
     */
    BaseRecyclerAdapter.FooterAttachCallback footerClickListener = new BaseRecyclerAdapter.FooterAttachCallback() {
        @Override
        public void onAttach(View holder) {
            if (holder != null && holder instanceof ListFooter) {
                ((ListFooter) holder).onAttachedToList();
            }
        }
    };

    /**
     * Adds a search bar header that opens StudentClassSearchActivity instead of filtering in
     * place. It also creates a group-chat label whose click calls inviteToChat.
     */
    public void initSearchBar() {
        StiffSearchBar searchBar = new StiffSearchBar(getContext());
        searchBar.setParentViewBackground(Color.parseColor(""));
        searchBar.setContentViewBackground(R.drawable.search_bg_white);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                startSearchActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.addHeader(searchBar);

        chatLabel = new CourseGroupChatLabel(getContext());
        chatLabel.setTvLabel(getResources().getString(R.string.student_clazz_chat));
        chatLabel.setOnClickListener(new CourseGroupChatLabel.ChatLabelClickListener() {
            @Override
            public void onClick() {
                inviteToChat();
            }
        });
    }

    /**
     * Receives row events from the adapter. Profile intents carry course chat info only when
     * ConversationManager can build it for this class.
     */
    StudentClassAdapter.MemberClickListener memberClickListener = new StudentClassAdapter.MemberClickListener() {
        @Override
        public void onMemberClick(StudentClassMember member, int type) {
            // Type 0 rows are opened by getUserId, other rows by getUid.
            String uid = type == 0 ? member.getUserId() : member.getUid();
            Intent intent = ProfileIntents.createProfileIntent(getContext(), uid);
            ChatCourseInfo courseInfo = ConversationManager.getInstance(getContext()).buildCourseInfo(clazz, false);
            if (courseInfo != null) {
                intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode54);
                intent.putExtra("clazzData", courseInfo);

            }
            startActivity(intent);
        }

        @Override
        public void onSortClick() {
            showSortDialog();
        }

        @Override
        public int getTotalCount() {
            return totalCount;
        }

        @Override
        public UserFlower getFlower(StudentClassMember member) {
            return findFlower(member);
        }

        // Avatar taps always use getUid, whatever the row type, and attach the same optional
        // course info as a row click.
        @Override
        public void onMemberAvatarClick(StudentClassMember member) {
            Intent intent = ProfileIntents.createProfileIntent(getContext(), member.getUid());
            ChatCourseInfo courseInfo = ConversationManager.getInstance(getContext()).buildCourseInfo(clazz, false);
            if (courseInfo != null) {
                intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode54);
                intent.putExtra("clazzData", courseInfo);

            }
            startActivity(intent);
        }
    };

    /**
     * Requests one page of students matching keyword through the class history URL. A blank
     * keyword is ignored, and results go through handleStudentResult just like roster pages.
     */
    public void searchStudents(final String keyword) {
        if (StringUtils2.isEmpty(keyword)) return;

        // Switching to a new keyword restarts at page 1, and handleStudentResult then clears the
        // old rows when it sees page 1.
        if (!Objects.equals(searchKeyword, keyword)) {
            page = 0;
        }
        searchKeyword = keyword;
        // Example: after the server reported page 2, p is 3; with page 0, p is 1.
        int p = page < 1 ? 1 : page + 1;

        final String url = ApiUrls.clsDetailHistoryEncodedUrl(clazz.id, clazz.course.id, keyword, -1L, p, pageSize, 1);
        CourseRepository
                .getInstance()
                .fetchUserInfo(url, this, new VerifyListener() {
                    // When verification finishes, the same URL is fetched again through
                    // fetchStudents, which delivers to the same result handler.
                    @Override
                    public void onVerifyFinished() {
                        fetchStudents(url);
                    }
                })
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        // The spinner check reads the stored page, which is the last page the
                        // server reported, not the page now loading.
                        if (resource.isLoading()) {
                            if (page == 1) {
                                waitView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            waitView.setVisibility(View.GONE);
                            if (resource.isSuccess()) {
                                handleStudentResult(resource.data);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches a student page and passes successful results to handleStudentResult. If verification
     * is needed it calls itself again with the same URL once verification finishes.
     */
    private void fetchStudents(final String url) {
        CourseRepository
                .getInstance()
                .fetchResult(url, this, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        fetchStudents(url);
                    }
                })
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            if (page == 1) {
                                waitView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            waitView.setVisibility(View.GONE);
                            if (resource.isSuccess()) {
                                handleStudentResult(resource.data);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a CourseApiService whose parser reads the whole response body as a string and turns
     * it into TeacherListData with parseTeacherJson. It then asks for this course and class's
     * teachers.
     */
    private void loadTeachers() {
        CourseApiService service = ApiClient
                .builder()
                .parser(new ResponseParser<TeacherListData>() {
                    @Override
                    public TeacherListData parse(ResponseBody bodyResponse) throws IOException {
                        String data = bodyResponse.string();
                        return parseTeacherJson(data);
                    }
                })
                .baseUrl(ApiHosts.ScreenState)
                .create(CourseApiService.class);

        service.getTeachers(clazz.course.id, clazz.id)
                .observe(this, new Observer<Resource2<TeacherListData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TeacherListData> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            if (resource.data != null) {
                                TeacherListData data = resource.data;
                                // A result of 1 is set only by parseTeacherJson when the server
                                // JSON had result 1; otherwise the model's message is shown as a
                                // toast.
                                if (data.getResult() == 1) {
                                    addTeachers(resource.data);
                                } else {
                                    ToastUtils2.show(getContext(), resource.data.getMsg());
                                }
                            }
                            waitView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns an empty TeacherListData for an empty body. On server result 1 it deserializes the
     * "data" field with the shared Gson and forces result to 1; on any other result it sets result
     * to 0. A parse exception is printed and the object made so far is returned.
     */
    private TeacherListData parseTeacherJson(String json) {
        TeacherListData data = new TeacherListData();
        if (StringUtils3.isEmpty(json)) {
            return data;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("result") == 1) {
                String dataJson = object.optString("data");
                Gson gson = GsonProvider.getGson();
                data = !(gson instanceof Gson) ? gson.fromJson(dataJson, TeacherListData.class)
                        : NBSGsonInstrumentation.fromJson(gson, dataJson, TeacherListData.class);
                data.setResult(1);
            } else {
                data.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Each non-empty section gets a type-1 marker entry followed by its members. Calls append and
     * never clear, so each response adds to what is already there.
     */
    private void addTeachers(TeacherListData list) {
        if (list.getTeamTeacherData() != null && !(list.getTeamTeacherData().isEmpty())) {
            StudentClassMember member = new StudentClassMember();
            member.setType(1);
            teachers.add(member);
            teachers.addAll(list.getTeamTeacherData());
        }
        if (list.getTeamAssistantData() != null && !(list.getTeamAssistantData().isEmpty())) {
            StudentClassMember member = new StudentClassMember();
            member.setType(1);
            assistants.add(member);
            assistants.addAll(list.getTeamAssistantData());
        }
        // The adapter reads the shared lists directly, so one refresh shows both sections; then
        // flowers load for teacher ids (owner type 0).
        adapter.notifyDataSetChanged();
        loadFlowers(0);
    }

    /**
     * Handles both roster and search pages. Status 1 takes page, totalCount and the last-person id
     * from the response, with the id stored in the cursor for the current sortType. Any other
     * status shows the server message as a toast.
     */
    private void handleStudentResult(Result data) {
        if (data.getStatus() == 1) {
            ClassStudentListData list = (ClassStudentListData) data.getData();
            // 获取page
            page = list.getPage();
            // 班级总人数
            totalCount = list.getAllCount();
            // 获取最后一个人的id
            if (sortType == 0) {
                // Only the current sort's cursor changes, so each sort keeps its own position.
                lastIdScore = list.getLastClazzPersonId();
            } else if (sortType == 2) {
                lastIdNumber = list.getLastClazzPersonId();
            } else {
                lastIdScoreDesc = list.getLastClazzPersonId();
            }
            List<StudentClassMember> newStudents = list.getList();
            // Page 1 or below replaces the list. Outside search mode a type-1 marker goes first,
            // but only when the page has students, so an empty first page leaves the list empty.
            if (page <= 1) {
                students.clear();
                if (newStudents != null && !(newStudents.isEmpty())) {
                    if (fromType != MODE_SEARCH_RESULT) {
                        StudentClassMember member = new StudentClassMember();
                        member.setType(1);
                        students.add(member);
                    }
                }
            }
            if (newStudents != null) {
                students.addAll(newStudents);
            }
            adapter.notifyDataSetChanged();
            updateEmptyTip();
            // 有更多
            if (page < list.getPageCount()) {
                // More pages remain while page < pageCount; for example, page 2 of 3 enables
                // load-more and page 3 of 3 shows finished.
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
                footer.showLoadFinished();
            }
            // Flowers are loaded for student ids (owner type 1) after each successful page.
            loadFlowers(1);
        } else {
            ToastUtils2.show(getActivity(), data.getMessage());
        }

    }

    /**
     * Only search mode shows the empty tip; the roster mode never changes tipView here.
     */
    private void updateEmptyTip() {
        if (fromType == MODE_SEARCH_RESULT) {
            if (students.isEmpty()) {
                tipView.setText(com.gartetor.R.string.common_no_search_result);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
                loadFlowers(1);
            }
        }
    }

    /**
     * Builds the next roster URL for the current sort. Score sorts send "0" as the cursor and the
     * number sort sends "" when their cursor is blank, which happens on first load and after a
     * sort change.
     */
    private void loadPage() {
        String url;
        int p = page < 1 ? 1 : page + 1;
        if (sortType == 0) {
            if (StringUtils3.isBlank(lastIdScore)) {
                url = ApiUrls.studentOrderScorePageUrl(clazz.course.id, clazz.id, -1L, p, pageSize, "0", sortType);
            } else {
                url = ApiUrls.studentOrderScorePageUrl(clazz.course.id, clazz.id, -1L, p, pageSize, lastIdScore, sortType);
            }
        } else if (sortType == 1) {
            if (StringUtils3.isBlank(lastIdScoreDesc)) {
                url = ApiUrls.studentOrderScorePageUrl(clazz.course.id, clazz.id, -1L, p, pageSize, "0", sortType);
            } else {
                url = ApiUrls.studentOrderScorePageUrl(clazz.course.id, clazz.id, -1L, p, pageSize, lastIdScoreDesc, sortType);
            }
        } else {
            if (StringUtils3.isBlank(lastIdNumber)) {
                url = ApiUrls.studentClassPersonUrl(clazz.course.id, clazz.id, -1L, p, pageSize, "");
            } else {
                url = ApiUrls.studentClassPersonUrl(clazz.course.id, clazz.id, -1L, p, pageSize, lastIdNumber);
            }
        }

        fetchStudents(url);
    }

    /**
     * Order matters: the adapter must exist before initSearchBar and initFooter add header and
     * footer to it. It is attached to the RecyclerView only after both are added.
     */
    private void initView(View view) {
        titleBar = view.findViewById(R.id.viewTitleBar);
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);

        membersView = (RecyclerView) view.findViewById(R.id.rvMembers);
        membersView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every scroll-state change rechecks whether the footer should offer loading.
        membersView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        waitView = view.findViewById(R.id.pbWait);

        titleView.setText(R.string.clazz);
        leftButton.setOnClickListener(new BackClickListener());
        adapter = new StudentClassAdapter(getContext(), teachers, assistants, students);
        adapter.setFooterCallback(footerClickListener);
        adapter.setMemberClickListener(memberClickListener);
        if (fromType != MODE_SEARCH_RESULT) {
            initSearchBar();
        }
        initFooter();
        membersView.setAdapter(adapter);
        tipView = (TextView) view.findViewById(R.id.tvMessageTip);
    }

    /**
     * Acts only while the footer status is 2. It enables the footer when the adapter holds more
     * rows than the visible position span, and disables it otherwise. Example: 30 rows with
     * positions 0 to 12 visible gives 30 > 12, so it is enabled.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager manager = (LinearLayoutManager) membersView.getLayoutManager();
            int lastVisibleItem = manager.findLastVisibleItemPosition();
            int firstVisibleItem = manager.findFirstVisibleItemPosition();
            if (adapter.getDataCount() > (lastVisibleItem - firstVisibleItem)) {
                footer.setLoadEnable(true);
                footer.showLoadFinished();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Collects getUserId of teachers and then assistants, skipping type-1 markers.
     */
    private List<String> teacherUserIds() {
        List<String> result = new ArrayList<>();
        for (StudentClassMember member : teachers) {
            if (member.getType() != 1) {
                result.add(member.getUserId());
            }
        }

        for (StudentClassMember member : assistants) {
            if (member.getType() != 1) {
                result.add(member.getUserId());
            }
        }
        return result;
    }

    /**
     * Opens a member's study info page. The URL uses the current account's person id for this
     * class, looked up by account uid and class id.
     */
    private void openMemberPage(StudentClassMember member) {
        ChapterNavigator navigator = ChapterNavigator.getInstance();
        String personId = CourseResourceDao.getInstance(getContext()).getPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), clazz.id);
        String url = ApiUrls.studyInfoUrl(clazz.id, clazz.course.id, member.getUid(), "", personId);
        navigator.openChapter(getActivity(), "", 2, url);
    }

    /**
     * Does nothing without a class chat id. Otherwise it joins the current account (email, phone,
     * name, contact type 2) to the course group and opens the chat on result 1.
     */
    private void inviteToChat() {
        if (StringUtils3.isBlank(clazz.chatid)) return;
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setEmail(AccountManager.getInstance().getCurrentAccount().getEmail());
        contactPersonInfo.setPhone(AccountManager.getInstance().getCurrentAccount().getPhone());
        contactPersonInfo.setName(AccountManager.getInstance().getCurrentAccount().getName());
        contactPersonInfo.setType(2);
        selPersonInfo.list_person.add(contactPersonInfo);

        GroupChatCreator chatCreator = new GroupChatCreator(getContext(), selPersonInfo, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object result) {
            }

            @Override
            public void onPostExecute(Object result) {
                // The callback can arrive after the fragment is detached, so it returns before
                // touching views.
                if (!isAdded()) {
                    return;
                }

                waitView.setVisibility(View.GONE);
                if (result instanceof TData) {
                    TData data = (TData) result;
                    if (data.getResult() == 1) {
                        openClassChat();
                    } else {
                        ToastUtils2.show(getContext(), data == null ? "" : data.getErrorMsg());
                    }
                }

            }
        });

        // Starts the asynchronous join; the callback above shows the spinner first and handles the
        // outcome.
        chatCreator.createCourseGroup(clazz.chatid);

    }

    /**
     * Opens the class chat through ChapterNavigator; a null clazz does nothing.
     */
    private void openClassChat() {
        if (clazz != null) {
            ChapterNavigator.getInstance().openChapter(getActivity(), clazz, false);
        }
    }

    /**
     * Passes the same Clazz under the "class" key that initData reads, so the search screen can
     * show this fragment with the class it needs.
     */
    private void startSearchActivity() {
        Intent intent = new Intent(getActivity(), StudentClassSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Reads the "from" argument before initView, because initView skips the search header in
     * search-result mode. A missing argument bundle means default mode.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(StudentClassFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment", container);
        View view = inflater.inflate(R.layout.layout_student_class, container, false);
        fromType = (null == getArguments()) ? MODE_DEFAULT : getArguments().getInt("from", MODE_DEFAULT);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(StudentClassFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
        return view;
    }

    /**
     * Closes the host activity only when the left title-bar button is clicked, between the NBS
     * click enter and exit calls.
     */
    @NBSInstrumented
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v,this);
            if (v == leftButton) {
                getActivity().finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Option order is number, score, score descending; the listener in showSortDialog matches
     * options by their text, not by index.
     */
    private List<String> sortOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.class_student_sort_by_number));
        options.add(getResources().getString(R.string.class_student_sort_by_score));
        options.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return options;
    }

    /**
     * The sheet is created and its listener set only once, with index 0 selected on creation;
     * later calls just show it again at the title view.
     */
    private void showSortDialog() {
        if (sortWindow == null) {
            sortWindow = new ActionSheet();
            sortWindow.show(getContext(), sortOptions(), true);
            sortWindow.setSelectedIndex(0);
            sortWindow.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onItemSelected(String item) {
                    // Each choice clears that sort's cursor before reloading, so the new order
                    // starts from its first page.
                    if (StringUtils3.isSame(item, getResources().getString(R.string.class_student_sort_by_number))) {
                        lastIdNumber = "";
                        setSortAndReload(2);
                    } else if (StringUtils3.isSame(item, getResources().getString(R.string.class_student_sort_by_score))) {
                        lastIdScore = "";
                        setSortAndReload(0);
                    } else if (StringUtils3.isSame(item, getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        lastIdScoreDesc = "";
                        setSortAndReload(1);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        sortWindow.showAt(titleView);
    }

    /**
     * Resetting page to 0 makes loadPage request page 1, and handleStudentResult then replaces the
     * current rows.
     */
    private void setSortAndReload(int newSortValue) {
        sortType = newSortValue;
        page = 0;
        loadPage();
    }

    /**
     * Binds the label to the stored conversation for the class chat id; does nothing without a
     * class or label.
     */
    private void updateChatLabel() {
        ConversationManager manager = ConversationManager.getInstance(getContext());
        ConversationInfo conversationInfo = null;
        if (clazz != null) {
            conversationInfo = manager.getConversationInfo(clazz.chatid);
            if (chatLabel != null) {
                chatLabel.bind(conversationInfo);
            }
        }
    }

    /**
     * Loading starts here, after onCreateView has built the views initData uses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Creates the flower loader on first use and refreshes the adapter whenever it reports loaded
     * flowers. Owner type 0 collects teacher and assistant ids; any other value collects student
     * ids.
     */
    public void loadFlowers(int ownerType) {
        if (flowerLoader == null) {
            flowerLoader = new UserFlowerLoader(getActivity(), getLoaderManager());
            flowerLoader.setLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> keys = new ArrayList<>();
        if (ownerType == 0) {
            List<String> teacherIds = teacherUserIds();
            if (teacherIds != null) {
                keys.addAll(teacherIds);
            }
        } else {
            List<String> studentIds = studentUserIds();
            if (studentIds != null) {
                keys.addAll(studentIds);
            }
        }
    }

    /**
     * Uses getUid for students, unlike teacherUserIds which uses getUserId; type-1 markers are
     * skipped.
     */
    private List<String> studentUserIds() {
        List<String> result = new ArrayList<>();
        for (StudentClassMember member : students) {
            if (member.getType() != 1) {
                result.add(member.getUid());
            }
        }
        return result;
    }

    /**
     * Returns null before any flower load has created the loader. It looks up by uid, falling back
     * to userId when uid is empty.
     */
    private UserFlower findFlower(StudentClassMember member) {
        if (flowerLoader == null) return null;
        String uc_uid = member.getUid();
        String paramUid = StringUtils3.isEmpty(uc_uid) ? member.getUserId() : uc_uid;
        return flowerLoader.getFlower(paramUid);
    }

    /**
     * This and the following lifecycle overrides only wrap the superclass call in NBS tracing and
     * session calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(StudentClassFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(StudentClassFragment.class.getName());
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(StudentClassFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(StudentClassFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(StudentClassFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(StudentClassFragment.class.getName(),"com.elnoren.fanya.aphone.ui.course.StudentClassFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(StudentClassFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,StudentClassFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
