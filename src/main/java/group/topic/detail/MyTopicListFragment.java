/*
 * Shows a paged list of one user's topics, either the signed-in user's own or someone else's,
 * optionally narrowed by a search string, and lets the user open, reply to or praise each one.
 * onAttach reads the arguments that pick the viewed user, the title and whether the screen came
 * from search; initView then builds the headers, footer and adapter and starts the first load.
 * Topic pages arrive through loader id 1, the reply count through loader id 3, and each praise
 * request through its own negative loader id. Results from the topic detail screen and successful
 * praises are merged into the held topics and recorded in updatedTopics and deletedTopics, which
 * outside code can read through the getters.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.MyTopicSearchActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.mine.info.ProfileIntents;
import app.popup2.CacheManager;
import app.group.listing.TopicNavigator;
import app.swipeback.BaseFragment;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.mobile.attachment.convert.CataCategory;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MyTopicListFragment extends BaseFragment {

    /**
     * 打开话题详情
     */
    private final static int REQUEST_TOPIC_DETAIL = 0xff01;
    /**
     * Request code for the profile screen opened by a tap on a user; onActivityResult does not act
     * on results for it.
     */
    private final static int REQUEST_TOPIC_EDIT_ID = 0xff02;
    /**
     * Request code for the search screen; as with the profile code, onActivityResult does not act
     * on its results.
     */
    private final static int REQUEST_SEARCH = 0xff03;

    /**
     * Values read from the "from" argument. Code here only compares against FROM_SEARCH, so any
     * other value takes the non-search path.
     */
    public static final int FROM_SEARCH = 1;
    public static final int FROM_PROFILE = 2;
    public static final int FROM_GROUP = 3;

    /**
     * Used both as the page length sent in the URL and to work out the next page number from how
     * many topics are held.
     */
    private final static int PAGE_SIZE = 20;
    /**
     * Source value handed to every TopicArgsBean built here.
     */
    private final static int SOURCE_DEFAULT = 1;

    private Activity activity;
    private Account userInfo;//被查看话题的用户
    private Account curUser;//当前用户
    private String searchContent;
    private String title;
    /**
     * Total topic count reported by the server. It is lowered by one per deletion seen in
     * onActivityResult and compared with topics.size() to decide whether more pages remain.
     */
    private int allCount;
    private int fromType;
    /**
     * Width in pixels of one of three thumbnail columns, sent to the server with each page
     * request; set in onAttach.
     */
    private int itemWidth;
    /**
     * True until the first page result has been handled, so the hidden-topics tip can appear at
     * most once per view creation.
     */
    private boolean firstLoad;
    private TextView titleView;
    private LoaderManager loaderManager;
    private Button leftButton;
    private View headerSearchBar;
    private View answerMeView;
    private TextView replyNumView;
    private ViewTopicListFooter footer;
    private ListView listView;
    private TopicAdapter adapter;
    /**
     * The same list object is handed to TopicAdapter, so every change here must be followed by
     * notifyDataSetChanged for the list to show it.
     */
    private List<Topic> topics = new ArrayList<>();
    private View loadingView;
    private View reloadView;
    private TextView noDataTip;

    /**
     * One entry per topic id holding the latest changed version, kept by updateTopic.
     */
    private ArrayList<Topic> updatedTopics = new ArrayList<>();
    /**
     * Topics reported deleted by the detail screen, in the order the results arrived.
     */
    private ArrayList<Topic> deletedTopics = new ArrayList<>();
    /**
     * Topics with a praise request in flight; togglePraise ignores a topic while it is in here.
     */
    private List<Topic> praisingTopics = new ArrayList<>();
    /**
     * Next loader id for a praise request. It counts down from -1, so it never meets the list
     * loader id 1 or the profile loader id 3.
     */
    private int nextPraiseLoaderId = -1;
    /**
     * Created in onAttach, so its posted tasks run on the thread that attached the fragment.
     */
    private Handler handler;
    private TextView personalTopicText;
    private RelativeLayout personalTopicLayout;
    private NBSTraceUnit _nbs_trace;

    /**
     * Only stores the bundle; it is read later in onAttach, so keys must be "from",
     * "searchContent", "userInfo", "title" and, when present, "curUser".
     */
    public static MyTopicListFragment newInstance(Bundle args) {
        MyTopicListFragment fragment = new MyTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the live list, not a copy, so later changes remain visible to the caller.
     */
    public ArrayList<Topic> getUpdatedTopics() {
        return updatedTopics;
    }

    public ArrayList<Topic> getDeletedTopics() {
        return deletedTopics;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromType = bundle.getInt("from");
            searchContent = bundle.getString("searchContent");
            userInfo = bundle.getParcelable("userInfo");
            title = bundle.getString("title");
        }
        // curUser is read from the fragment arguments, but only when the host activity's intent
        // carries an "args" bundle; otherwise it stays null.
        if (activity.getIntent().getBundleExtra("args") != null) {
            Bundle args = getArguments();
            curUser = args.getParcelable("curUser");
        }
        // With no user passed in, the screen shows the signed-in account's own topics.
        if (userInfo == null) {
            userInfo = AccountManager.getInstance().getCurrentAccount();
        }
        if (StringUtils3.isEmpty(title)) {
            title = "我的话题";
        }
        // Splits the screen width, less 36 dp, into three columns. For example, a 1080 px screen
        // at density 3 gives (1080 - 108) / 3 = 324 px.
        itemWidth = (DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 36.0f)) / 3;
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls wrap the superclass call so the lifecycle step is timed; they do not
        // change fragment behavior.
        NBSTraceEngine.startTracingInFragment(MyTopicListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MyTopicListFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MyTopicListFragment.class.getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment", container);
        // With no parent container there is nothing to attach to, so no view is built and initView
        // is never run.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(MyTopicListFragment.class.getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_my_topic_list, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(MyTopicListFragment.class.getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
        return view;
    }

    private void initView(View view) {
        // Reset on each view creation, so showHiddenTopicsTip may show its tip again after the
        // view is rebuilt.
        firstLoad = true;
        // Compares uids, not account objects. The outcome decides the reply-count header, the URL
        // builder and the empty-list text.
        boolean isSelfTopic = AccountManager.getInstance().getCurrentAccount().getUid().equals(userInfo.getUid());
        personalTopicLayout = view.findViewById(R.id.rlPersonnalTopic);
        personalTopicText = view.findViewById(R.id.tvPersonnalTopic);
        listView = view.findViewById(R.id.lvTopic);
        // Search results carry no title bar and no headers. In that case titleView stays null,
        // which is why onLoadFinished skips the title update for FROM_SEARCH.
        if (fromType == FROM_SEARCH) {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        } else {
            headerSearchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            headerSearchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent intent = new Intent(activity, MyTopicSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userInfo", userInfo);
                    intent.putExtra("args", bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Headers take the first list positions: the search bar first, then the reply-count
            // row when the topics are the user's own.
            listView.addHeaderView(headerSearchBar);

            if (isSelfTopic) {
                answerMeView = LayoutInflater.from(activity).inflate(
                        R.layout.layout_mytopiclist_answerme, null);
                replyNumView = answerMeView.findViewById(R.id.tv_replay_num);
                answerMeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
                        intent.putExtra("class", CataCategory.class.getName());
                        startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Only added for the user's own topics, which is also the only case where
                // loadProfileCount runs and fills replyNumView.
                listView.addHeaderView(answerMeView);
            }

            leftButton = view.findViewById(R.id.btnLeft);
            leftButton.setOnClickListener(new ClickHandler());
            titleView = view.findViewById(com.elnoren.ocr.R.id.tvTitle);
            titleView.setText(title);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // getCount includes headers and footer, so the last visible position equal to
                // count - 1 means the footer row is on screen. More is loaded only when the footer
                // reports state 0 and allows loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 &&
                            footer.getState() == 0
                            && footer.canLoadMore()) {
                        footer.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Header positions are not topics, so taps on them are ignored here.
                // getItemAtPosition then maps the remaining positions past the headers.
                if (position < listView.getHeaderViewsCount()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                Topic topic = (Topic) adapterView.getItemAtPosition(position);
                Group group = new Group();
                group.setId("" + topic.getCircle().getcId());
                group.setName(topic.getCircle().getcName());
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, SOURCE_DEFAULT);
                TopicNavigator.getInstance().openTopicDetail(getActivity(), topicArgsBean);
                Topic cachedTopic = (Topic) adapterView.getItemAtPosition(position);
                Bundle args = new Bundle();
                // The topic itself travels through CacheManager under the key "topic", and only
                // the group and "from" go in the bundle. The detail screen's answer comes back to
                // onActivityResult with REQUEST_TOPIC_DETAIL.
                CacheManager.getInstance().put("topic", cachedTopic);
                Group groupInfo = new Group();
                groupInfo.setId("" + cachedTopic.getCircle().getcId());
                groupInfo.setName(cachedTopic.getCircle().getcName());
                args.putParcelable("groupInfo", groupInfo);
                args.putInt("from", 1);
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setOnClickListener(new ClickHandler());
        reloadView = view.findViewById(R.id.viewReload);
        noDataTip = view.findViewById(R.id.tvNoDataTip);
        noDataTip.setVisibility(View.GONE);
        // The footer's load-more request calls back into loadTopics, the same path the scroll
        // listener uses through footer.loadMore.
        footer = new ViewTopicListFooter(activity);
        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicListFooterListener() {
            @Override
            public void onLoadMore() {
                loadTopics();
            }
        });
        // Headers and footer are added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer);
        // The adapter reads the shared topics list. Its three callbacks lead to the reply editor,
        // the praise toggle and the tapped user's profile.
        adapter = new TopicAdapter(activity, topics);
        adapter.setListener(new TopicAdapter.TopicActionListener() {
            @Override
            public void onReplyClick(Topic topic) {
                editTopic(topic);
            }

            @Override
            public void onPraiseClick(Topic topic) {
                togglePraise(topic);
            }

            @Override
            public void onUserClick(int uid) {
                // Despite the method name, this opens the profile screen for the tapped uid.
                startTopicEditor(uid);
            }
        });
        listView.setAdapter(adapter);
        // Loads the first page: topics is empty here, so loadTopics computes page 1.
        loadTopics();
        // The reply count is fetched only when the reply-count header exists, that is for the
        // user's own topics outside search.
        if (isSelfTopic) {
            if (fromType != FROM_SEARCH) {
                loadProfileCount();
            }
            noDataTip.setText("没有话题");
        } else {
            if (fromType == FROM_SEARCH) {
                noDataTip.setText("没有搜索到话题！");
            } else {
                noDataTip.setText("此人很懒，没有发过话题！");
            }
        }
    }

    private void loadProfileCount() {
        // Dropping any earlier loader with id 3 makes initLoader below build a new one with the
        // new URL, instead of reusing the old one and its old arguments.
        loaderManager.destroyLoader(3);
        boolean isGuest = AccountManager.getInstance().isGuest();
        // Guests get no count request, so the header keeps whatever text its layout gives it.
        if (isGuest) {
            return;
        }
        // The signed-in account's puid is passed as both URL arguments.
        String url = ApiUrls.getUserUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(3, bundle, new ProfileCountCallback());
    }

    private class ProfileCountCallback implements
            LoaderManager.LoaderCallbacks<TMsg<UserProfile>> {

        @Override
        public void onLoadFinished(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> data) {
            // The loader is dropped as soon as it delivers, so a later loadProfileCount starts a
            // fresh request rather than receiving this result again.
            loaderManager.destroyLoader(3);
            // A result of 1 means success. Any other value shows the server message, or a generic
            // load-failure text when that message is blank.
            if (data.getResult() == 1) {
                UserProfile userProfile = data.getMsg();
                if (userProfile != null) {
                    // replyNumView is non-null here because this loader is only started when the
                    // reply-count header was inflated.
                    replyNumView.setText(userProfile.getMyReplyCount() + " >");
                }
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isBlank(errorMsg)) {
                    errorMsg = "加载失败";
                }
                ToastUtils2.showToast(activity, errorMsg);
            }
        }

        @Override
        public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle args) {
            // Only id 3 is served; any other id gets no loader.
            if (id == 3) {
                return new MsgLoader<>(activity, args, UserProfile.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {

        }

    }

    /**
     * Runs after every page result but acts only on the first, and only when the viewer is not the
     * topic owner. It compares the total passed in the activity intent with the server's visible
     * count.
     */
    public void showHiddenTopicsTip() {
        if (firstLoad) {
            Bundle args = activity.getIntent().getBundleExtra("args");
            int topicTotalNum = args.getInt("topicAllCount");
            // For example, topicAllCount 12 and allCount 9 give the text "其中有3个话题您无权限看到哦", with 3
            // as the number of topics this viewer cannot see.
            if (topicTotalNum > 0 && topicTotalNum - allCount > 0) {
                if (!curUser.getUid().equals(userInfo.getUid())) {
                    personalTopicLayout.setVisibility(View.VISIBLE);
                    SpannableString spannableStr = new SpannableString("其中有"
                            + (topicTotalNum - allCount) + "个话题您无权限看到哦");
                    // The red span starts at index 3, just after the three-character prefix "其中有",
                    // where the number begins.
                    spannableStr.setSpan(new ForegroundColorSpan(Color.RED), 3,
                            4 + String.valueOf(topicTotalNum).length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    personalTopicText.append(spannableStr);
                    // The tip hides itself 5000 ms after it is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personalTopicLayout.setVisibility(View.GONE);
                        }
                    }, 5 * 1000);
                }
            }
        }
        // Cleared on every call, success or failure, so later pages never show the tip.
        firstLoad = false;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MyTopicListFragment.class.getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MyTopicListFragment.class.getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MyTopicListFragment.class.getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MyTopicListFragment.class.getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers from the topic detail screen are handled; the other request codes and empty
        // results are ignored.
        if (requestCode == REQUEST_TOPIC_DETAIL && data != null) {
            Bundle args = data.getBundleExtra("args");
            if (args != null) {
                Topic t = (Topic) args.getParcelable("topic");
                boolean isDeleted = args.getBoolean("isDeleted");
                if (t != null) {
                    // A deletion removes the first held topic with the same id, lowers allCount
                    // and stops. If no held topic matches, the code goes on to the update loop
                    // below, which then finds nothing.
                    if (isDeleted) {
                        deletedTopics.add(t);
                        for (int i = 0; i < topics.size(); i++) {
                            if (topics.get(i).getId() == t.getId()) {
                                allCount--;
                                topics.remove(i);
                                adapter.notifyDataSetChanged();
                                // Removing the last topic leaves nothing to page, so loading is
                                // turned off and the empty text is shown.
                                if (topics.isEmpty()) {
                                    footer.setLoadState(false, false);
                                    noDataTip.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                        }
                    }
                    // hasUpdated only becomes true when the reply count, praise count or praise
                    // state differs from what is held, so an unchanged return does not redraw or
                    // add an entry to updatedTopics.
                    boolean hasUpdated = false;
                    for (Topic topic : topics) {
                        if (topic.getId() == t.getId()) {
                            if (topic.getReply_count() != t.getReply_count()) {
                                hasUpdated = true;
                            }
                            if (topic.getPraise_count() != t.getPraise_count()) {
                                hasUpdated = true;
                            }
                            if (topic.getIsPraise() != t.getIsPraise()) {
                                hasUpdated = true;
                            }
                            topic.setReply_count(t.getReply_count());
                            // The held count is moved by one instead of copied from the result.
                            // For example, held 0 with 5 praises and returned 1 gives 6; held 1
                            // with 0 praises and returned 0 stays at 0 rather than -1.
                            if (topic.getIsPraise() == 0 && t.getIsPraise() == 1) {
                                topic.setPraise_count(topic.getPraise_count() + 1);
                            } else if (topic.getIsPraise() == 1 && t.getIsPraise() == 0) {
                                int count = topic.getPraise_count() - 1;
                                topic.setPraise_count(count >= 0 ? count : 0);
                            }
                            topic.setIsPraise(t.getIsPraise());
                            break;
                        }
                    }
                    if (hasUpdated) {
                        adapter.notifyDataSetChanged();
                        // The returned topic object, not the held one, is what goes into
                        // updatedTopics.
                        updateTopic(t);
                    }
                }
            }
        }
    }

    /**
     * Opens the same detail screen as an item tap, with reply order 0 and the "edit" flag set. Its
     * result comes back through the same REQUEST_TOPIC_DETAIL branch.
     */
    private void editTopic(Topic topic) {
        Group group = new Group();
        group.setId("" + topic.getCircle().getcId());
        group.setName(topic.getCircle().getcName());
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, SOURCE_DEFAULT);
        topicArgsBean.setReplyOrder(0);
        TopicNavigator.getInstance().openTopicDetail(getActivity(), topicArgsBean);

        Topic cachedTopic = topic;
        Bundle args = new Bundle();
        CacheManager.getInstance().put("topic", cachedTopic);
        Group groupInfo = new Group();
        groupInfo.setId("" + cachedTopic.getCircle().getcId());
        groupInfo.setName(cachedTopic.getCircle().getcName());
        args.putParcelable("groupInfo", groupInfo);
        args.putInt("replyOrder", 0);
        args.putInt("from", 1);
        args.putBoolean("edit", true);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
    }

    /**
     * The returned profile result is not handled in onActivityResult.
     */
    public void startTopicEditor(int uid) {
        startActivityForResult(ProfileIntents.createProfileIntentForIds(getContext(), null, "" + uid), REQUEST_TOPIC_EDIT_ID);
    }

    /**
     * Replaces the entry with the same id or appends one, so updatedTopics never holds two entries
     * for the same topic id.
     */
    private void updateTopic(Topic topic) {
        boolean hasSet = false;
        for (int i = 0; i < updatedTopics.size(); i++) {
            if (updatedTopics.get(i).getId() == topic.getId()) {
                updatedTopics.set(i, topic);
                hasSet = true;
                break;
            }
        }
        if (!hasSet) {
            updatedTopics.add(topic);
        }
    }

    private void loadTopics() {
        // Destroying loader 1 first makes initLoader start a new request with this page's URL;
        // otherwise an existing loader with id 1 would be reused and the new arguments ignored.
        loaderManager.destroyLoader(1);
        // The full-screen loading view appears only for the first page; later pages show progress
        // in the footer.
        if (topics.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        // The page number comes from how many topics are already held. With PAGE_SIZE 20, 0 topics
        // asks for page 1 and 40 topics asks for page 3. After deletions a page may be asked again;
        // topics already held are skipped when it arrives.
        int page = topics.size() / PAGE_SIZE + 1;
        String url = "";
        // Four URL shapes: own topics or another user's topics, each with the encoded search text
        // in search mode or an empty filter otherwise. The other user's form also sends the
        // signed-in uid.
        if (fromType == FROM_SEARCH) {
            boolean isSelfTopic = AccountManager.getInstance().getCurrentAccount().getUid().equals(userInfo.getUid());
            if (isSelfTopic) {
                url = ApiUrls.myTopicsUrl(userInfo.getUid(), itemWidth, 0, page, PAGE_SIZE, StringUtils3.urlEncode(searchContent));
            } else {
                url = ApiUrls.uidTopicListUrl(userInfo.getUid(), AccountManager.getInstance().getCurrentAccount().getUid(), itemWidth, 0, page, PAGE_SIZE, StringUtils3.urlEncode(searchContent));
            }
        } else {
            boolean isSelfTopic = AccountManager.getInstance().getCurrentAccount().getUid().equals(userInfo.getUid());
            if (isSelfTopic) {
                url = ApiUrls.myTopicsUrl(userInfo.getUid(), itemWidth, 0, page, PAGE_SIZE, "");
            } else {
                url = ApiUrls.uidTopicListUrl(userInfo.getUid(), AccountManager.getInstance().getCurrentAccount().getUid(), itemWidth, 0, page, PAGE_SIZE, "");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(1, bundle, new TopicListCallback());
    }

    private final class TopicListCallback implements LoaderManager.LoaderCallbacks<TDataList<Topic>> {

        @Override
        public Loader<TDataList<Topic>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new DataListLoader<>(activity, args, Topic.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TDataList<Topic>> loader, TDataList<Topic> data) {
            // Dropped right away, so the next loadTopics builds a new loader with the next page
            // URL.
            loaderManager.destroyLoader(1);
            loadingView.setVisibility(View.GONE);
            footer.finishLoading();
            if (data.getResult() == 1) {
                allCount = data.getData().getAllCount();
                // The title with its count is set only on the first page, and never in search
                // mode, where titleView is null.
                if (topics.isEmpty() && fromType != FROM_SEARCH) {
                    titleView.setText(title + "(" + data.getData().getAllCount() + ")");
                }
                // Skips topics already held, as judged by Topic.equals, so a page asked for again
                // after deletions adds no duplicates.
                for (Topic topic : data.getData().getList()) {
                    if (!topics.contains(topic)) {
                        topics.add(topic);
                    }
                }
                adapter.notifyDataSetChanged();
                // For example, allCount 45: after two pages topics holds 40, which is below 45, so
                // more can load; after the third page it holds 45 and loading stops.
                if (topics.size() >= allCount) {
                    footer.setLoadState(false, true);
                } else {
                    footer.setLoadState(true, false);
                }
                // An empty result disables the footer entirely and shows the no-data text chosen
                // in initView.
                if (topics.isEmpty()) {
                    footer.setLoadState(false, false);
                    noDataTip.setVisibility(View.VISIBLE);
                }
                // Every held topic, not just the new page, gets a fresh empty UserAuth on each
                // successful load.
                for (Topic topic : topics) {
                    UserAuth userAuth = new UserAuth();
                    userAuth.setGroupAuth(new GroupAuth());
                    userAuth.setOperationAuth(new OperationAuth());
                    topic.setUserAuth(userAuth);
                }
            } else {
                // The reload view is only offered when nothing is shown yet. With topics already
                // on screen, a failed page only shows the toast, and the footer allows a retry.
                if (topics.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            loadTopics();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isBlank(errorMsg)) {
                    errorMsg = "加载失败";
                }
                ToastUtils2.showToast(activity, errorMsg);
            }
            // Called on success and failure alike, so the first result of either kind ends
            // firstLoad.
            showHiddenTopicsTip();
        }

        @Override
        public void onLoaderReset(Loader<TDataList<Topic>> loader) {

        }
    }

    /**
     * Changes the topic's praise state and count in place before the request finishes, so the list
     * updates at once. A later PraiseCallback keeps the change or flips it back.
     */
    private synchronized void togglePraise(Topic topic) {
        // A topic whose request is still in flight is ignored, so repeated taps cannot send
        // overlapping requests for it.
        for (Topic praisingTopic : praisingTopics) {
            if (topic.getId() == praisingTopic.getId()) {
                return;
            }
        }
        praisingTopics.add(topic);
        String url;
        // isPraise 0 means not yet praised: the topic becomes 1 with one more praise, and the
        // praise URL is used; otherwise it drops to 0 with one fewer, and the cancel URL is used.
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
            url = ApiUrls.praiseTopicUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getUid());
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
            url = ApiUrls.cancelPraiseTopicUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getUid());
        }
        adapter.notifyDataSetChanged();
        // Each praise request gets its own loader id, so an earlier request still delivers its
        // result when a new one starts.
        PraiseCallback callback = new PraiseCallback(topic);
        // The first request takes -1 and the next -2; the field is decremented after each use.
        callback.loaderId = nextPraiseLoaderId--;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(callback.loaderId, bundle, callback);
    }

    /**
     * Holds the topic it was made for and its own loader id, so each request's result returns to
     * the right topic.
     */
    private class PraiseCallback implements LoaderManager.LoaderCallbacks<TData<PraiseResult>> {
        private Topic topic;
        private int loaderId;

        public PraiseCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<PraiseResult>> onCreateLoader(int id, Bundle args) {
            // Builds a loader only for the id assigned in togglePraise.
            if (id == loaderId) {
                return new DepDataLoader<>(activity, args, PraiseResult.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseResult>> loader, TData<PraiseResult> data) {
            // Frees this request's id and takes the topic out of praisingTopics by id, so the next
            // tap on it is accepted again.
            loaderManager.destroyLoader(loaderId);
            for (int i = 0; i < praisingTopics.size(); i++) {
                Topic praisingTopic = praisingTopics.get(i);
                if (topic.getId() == praisingTopic.getId()) {
                    praisingTopics.remove(i);
                    break;
                }
            }
            if (data.getResult() == 1) {
                // On success the changed topic is recorded for outside readers through
                // updatedTopics.
                updateTopic(topic);
            } else {
                // Request failed: revert the optimistic praise change
                if (topic.getIsPraise() == 0) {
                    topic.setIsPraise(1);
                    topic.setPraise_count(topic.getPraise_count() + 1);
                } else {
                    topic.setIsPraise(0);
                    topic.setPraise_count(topic.getPraise_count() - 1);
                }
                adapter.notifyDataSetChanged();
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isBlank(errorMsg)) {
                    errorMsg = "点赞失败";
                }
                ToastUtils2.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseResult>> loader) {

        }
    }

    /**
     * Shared by the back button and the loading view.
     */
    @NBSInstrumented
    private final class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int resId = v.getId();
            if (resId == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (resId == R.id.viewLoading) {
                reloadView.setVisibility(View.GONE);
                loadTopics();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the tracing session before passing it on.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MyTopicListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        // Closes the tracing session for this screen before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(MyTopicListFragment.class.getName(), this);
        super.onPause();
    }
}
