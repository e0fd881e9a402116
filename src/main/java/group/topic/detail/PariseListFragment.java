/*
 * Shows the signed-in account's praise notifications as a paged pull-to-refresh list and opens the
 * matching screen for each item according to its resource type code. onCreateView reads the
 * arguments, and initView then builds the title bar, the list, the load-more footer and the
 * adapter. Loads go through loadList to PariseLoaderCallbacks.onLoadFinished, which merges each
 * page into items, the list the adapter shares. RefreshListener resets paging so the next result
 * replaces the list. The footer's load-more appends the next page, using the lastValue cursor from
 * the previous response. Guests are sent back before any view or load is created.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TTopicDataList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.PariseItem;
import com.elnoren.mobile.group.bean.PariseSpecial;
import com.elnoren.mobile.group.bean.PariseSpecialReply;
import com.elnoren.mobile.group.bean.PariseWeb;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.mine.info.ProfileIntents;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.attachment.convert.TopicDataLoader;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose fields hold the state shared across callbacks. items, pageIndex, refreshing and
 * lastValue describe the paging position, and the view fields are bound in initView and read later
 * by the loader callbacks.
 */
@NBSInstrumented
public class PariseListFragment extends BaseFragment {
    /**
     * loadList destroys this id before calling initLoader, so each request gets a new loader built
     * from the new URL bundle. Without that, initLoader would reuse the existing loader and ignore
     * the new arguments.
     */
    public static final int LOADER_ID = 1;
    /**
     * Request codes passed to startActivityForResult by the open* methods.
     */
    public static final int REQUEST_TOPIC = 17;
    public static final int REQUEST_NOTE = 18;
    public static final int REQUEST_NOTICE = 19;
    /**
     * Values of the "from" argument. FROM_SEARCH hides the title bar and suppresses the empty-list
     * tip.
     */
    public static final int FROM_SEARCH = 1;
    public static final int FROM_TOPIC = 2;
    public static final int REQUEST_REPLY = 20;
    public NBSTraceUnit traceUnit;
    public LoaderManager loaderManager;
    public Activity activity;
    public Button btnLeft;
    public Button btnRight;
    public Button btnRight2;
    public TextView titleText;
    public RelativeLayout noListTip;
    public ImageView noDataIcon;
    public TextView noDataText;
    public View reloadView;
    public View loadingView;
    public TextView loadingText;
    public PullToRefreshListView listView;
    public PraiseAdapter adapter;
    public ViewTopicListFooter footer;
    /**
     * Total count taken from a refresh response and shown in the title. It is 0 until the first
     * refresh succeeds.
     */
    public int likeCount;
    public int from;
    public String searchContent;
    /**
     * The adapter holds this same list instance and the callbacks change it in place, so
     * notifyDataSetChanged sees the changes. Reassigning the field would leave the adapter showing
     * the old list.
     */
    public List<PariseItem> items = new ArrayList<>();
    /**
     * 0 means the next request asks for the first page without a cursor. It increments after each
     * page that has more behind it and returns to 0 once the last page arrives.
     */
    public int pageIndex;
    /**
     * Set by RefreshListener so the next successful response clears items and updates likeCount.
     * It is cleared after every load, whether the load succeeded or failed.
     */
    public boolean refreshing;
    /**
     * When true, onResume pops one back-stack entry and then clears the flag.
     */
    public boolean popOnResume = false;
    /**
     * Cursor copied from the last successful response and sent with every request after the first
     * page.
     */
    public long lastValue = 0;

    /**
     * The arguments may carry "from", "searchContent" and "isShowTopBar". onCreateView and
     * initView read them.
     */
    public static PariseListFragment newInstance(Bundle args) {
        PariseListFragment fragment = new PariseListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reached from ClickListener when the search bar is tapped. The searcher gets an empty args
     * bundle.
     */
    private void openReplySearcher() {
        Intent intent = new Intent(activity, ReplyMeSearcherActivity.class);
        intent.putExtra("args", new Bundle());
        startActivity(intent);
    }

    /**
     * Callers include the footer's load-more listener, so the isAdded check keeps a late callback
     * from using a detached fragment. The first page omits the cursor. Later pages pass lastValue
     * as text, so 1699 becomes "1699".
     */
    private void loadList() {
        if (!isAdded()) {
            return;
        }
        int point = (DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity,
                36.0F)) / 3;
        // Drops the previous loader so the initLoader call below builds a fresh one with this
        // request's URL.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        String url = "";
        if (pageIndex <= 0) {
            url = ApiUrls.getPraiseListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), "", 20);
        } else {
            url = ApiUrls.getPraiseListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), lastValue + "", 20);
        }

        bundle.putString("url", url);
        // Both the reload view and the empty tip are hidden while the request is pending.
        // onLoadFinished decides again which of them to show.
        reloadView.setVisibility(View.GONE);
        noListTip.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID, bundle, new PariseLoaderCallbacks());
    }

    /**
     * Callbacks the adapter receives through bindItemListener. A content tap and a hide action
     * both go through dispatchItemByType, while a topic tap opens the item's container instead.
     */
    public PraiseAdapter.OnPraiseActionListener itemListener = new PraiseAdapter.OnPraiseActionListener() {


        @Override
        public void onContentClick(PariseItem item) {
            dispatchItemByType(item);
        }

        // Opens the container of the item rather than the item itself: the group for 30001 and
        // 30002, the shared notebook list for 30003 and 30004, the notice list for 30005 and
        // 30006, and the special page for 30008. A missing circle or notebook does nothing.
        @Override
        public void onTopicClick(PariseItem item) {
            if (item.getResourceType() == 30001 ||
                    item.getResourceType() == 30002) {
                if (item.getCircle() != null) {
                    GroupUtils.openGroup(getContext(), item.getCircle().getId() + "", null, item.getCircle().getName());
                }
            } else if (item.getResourceType() == 30003 ||
                    item.getResourceType() == 30004) {
                NoteBook noteBook = item.getNotebook() == null ? null : item.getNotebook();
                if (noteBook != null) {
                    Intent intent = new Intent(activity, ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", noteBook.getCid());
                    intent.putExtra("noteBookName", noteBook.getName());
                    startActivity(intent);
                }
            } else if (item.getResourceType() == 30005 ||
                    item.getResourceType() == 30006) {
                Intent intent = new Intent(activity, NoticeListActivity.class);
                startActivity(intent);
            } else if (item.getResourceType() == 30008) {
                openSpecialPage(item);
            }
        }

        @Override
        public void onItemHide(PariseItem item) {
            dispatchItemByType(item);
        }

        // Opens the profile of the user who gave the praise, using the praiser's puid.
        @Override
        public void onPraiserClick(PariseItem item) {
            if (item == null) {
                return;
            }
            openUrlPage(item.getPraiserPuid());
        }
    };


    /**
     * Must run after initView, because the adapter is created there. onCreateView keeps that
     * order.
     */
    private void bindItemListener() {
        adapter.setListener(itemListener);
    }

    /**
     * For example, a likeCount of 5 shows the label followed by "(5)", while 0 or a negative count
     * shows the label alone.
     */
    private void updateTitleText() {
        // the title bar views are not bound when the top bar is hidden
        if (titleText == null) {
            return;
        }
        if (likeCount <= 0) {
            titleText.setText(getString(R.string.pcenter_myreply_receive_like_count));
        } else {
            titleText.setText(getString(R.string.pcenter_myreply_receive_like_count) + "(" + likeCount + ")");
        }
    }

    /**
     * The top bar is shown unless the "isShowTopBar" argument is false. Even when it is shown,
     * FROM_SEARCH hides the title bar, but the buttons are still bound. from must already be set,
     * which onCreateView does before calling this method.
     */
    private void initView(View view) {
        boolean isShowTopBar = true;
        if (getArguments() != null) {
            isShowTopBar = getArguments().getBoolean("isShowTopBar", true);
        }
        if (isShowTopBar) {
            if (from != FROM_SEARCH) {
                view.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            }
            btnLeft = (Button) view.findViewById(R.id.btnLeft);
            btnLeft.setOnClickListener(new ClickListener());
            titleText = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
            updateTitleText();
            btnRight2 = (Button) view.findViewById(R.id.btnRight2);
            btnRight2.setOnClickListener(new ClickListener());
            btnRight2.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_go_group_info), null, null, null);
            btnRight = (Button) view.findViewById(R.id.btnRight);
            btnRight.setOnClickListener(new ClickListener());
            // Both right-hand buttons stay hidden, so in practice ClickListener is only reached
            // from btnLeft, the reload view and the search bar id.
            btnRight2.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }

        listView = (PullToRefreshListView) view.findViewById(R.id.lvReply);
        listView.setupHeader();
        // Item clicks here only record instrumentation. Navigation comes from itemListener on the
        // adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        footer = new ViewTopicListFooter(activity);
        footer.setNoMoreHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Once no pages remain, the no-more state shows only when the list is longer than
                // the screen. For example, 25 rows with 10 visible show it, and 6 rows that are
                // all visible do not.
                if (!footer.hasMore()) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadState(false, true);
                    } else {
                        footer.setLoadState(false, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ListView's count includes the footer, so this checks that the footer row is
                // visible when scrolling stops. Loading starts only when the footer is in state 0
                // and still reports more pages.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (footer.getState() == 0 && footer.hasMore()) {
                        footer.loadMore();
                    }
                }
            }
        });

        // Load-more calls loadList without resetting pageIndex or refreshing, so the response is
        // appended, using the lastValue cursor.
        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicListFooterListener() {
            @Override
            public void onLoadMore() {
                loadList();
            }
        });
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new ClickListener());
        // The adapter receives the shared items list.
        adapter = new PraiseAdapter(activity, items);
        listView.setAdapter(adapter);
        noListTip = (RelativeLayout) view.findViewById(R.id.rl_no_list_tip);
        noDataIcon = (ImageView) view.findViewById(R.id.iv_no_data_tip);
        noDataText = (TextView) view.findViewById(R.id.tv_no_data_tip);
        noDataIcon.setVisibility(View.GONE);
        noDataText.setText(getString(R.string.message_no_like_message));
        // The first load is requested only after the adapter and footer are attached, because
        // onLoadFinished uses both.
        listView.startRefresh();
        loadingView = view.findViewById(R.id.viewLoading);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
    }

    /**
     * activity and loaderManager are captured here, before onCreateView. loadList and the open*
     * methods depend on both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
    }

    /**
     * A null container returns no view. A guest is sent to the not-logged-in handling, the
     * activity backs out, and no view or load is created. Every return path closes the
     * instrumentation span before it returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PariseListFragment.class.getName(),
                "com.elnoren.mobile.group.ui.PariseListFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(PariseListFragment.class.getName(),
                    "com.elnoren.mobile.group.ui.PariseListFragment");
            return null;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(PariseListFragment.class.getName(),
                    "com.elnoren.mobile.group.ui.PariseListFragment");
            return null;
        }
        // from and searchContent are read before initView, because initView and onLoadFinished
        // branch on from.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
            searchContent = bundle.getString("searchContent");
        }
        View v = inflater.inflate(R.layout.fragment_replyme_list, container, false);
        initView(v);
        bindItemListener();
        NBSFragmentSession.fragmentOnCreateViewEnd(PariseListFragment.class.getName(),
                "com.elnoren.mobile.group.ui.PariseListFragment");
        return v;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PariseListFragment.class.getName(),
                "com.elnoren.mobile.group.ui.PariseListFragment");
        super.onResume();
        // Pops at most one back-stack entry per resume and then resets the flag, so it takes
        // effect once.
        if (popOnResume) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            popOnResume = false;
        }

        NBSFragmentSession.fragmentSessionResumeEnd(PariseListFragment.class.getName(),
                "com.elnoren.mobile.group.ui.PariseListFragment");
    }

    /**
     * Needs both the note and the note reply, and silently does nothing otherwise. The result
     * comes back under REQUEST_NOTE.
     */
    private void openNoteReply(PariseItem item) {
        Note note = item.getNote() != null ? item.getNote() : null;
        if (note == null || item.getNoteReply() == null) {
            return;
        }

        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("replyId", item.getNoteReply().getId());
        intent.putExtra("from", ListRequestCodes.requestCode29);
        startActivityForResult(intent, REQUEST_NOTE);
    }

    private void openNotice(PariseItem item) {
        if (item.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(activity, NoticeBodyActivity.class);
        intent.putExtra("noticeId", item.getNotice().getId());
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Needs both the notice and the notice reply. It opens the same notice screen as openNotice,
     * adding the reply id and the "from" extra.
     */
    private void openNoticeReply(PariseItem item) {
        if (item.getNotice() == null || item.getNoticeReply() == null) {
            return;
        }
        Intent intent = new Intent(activity, NoticeBodyActivity.class);
        intent.putExtra("noticeId", item.getNotice().getId());
        intent.putExtra("replyId", item.getNoticeReply().getId());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode29);
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Opens the special's URL in the common web viewer, titled with the special's name. Nothing
     * happens when the item has no special.
     */
    private void openSpecialPage(PariseItem pariseItem) {
        PariseSpecial special = pariseItem.getSpecial();
        if (null == special) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(special.getOpenUrl());
        params.setTitle(special.getName());
        params.setUseClientTool(2);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    /**
     * Opens the topic body screen through TopicBodyFragment's intent builder, passing the circle
     * id as a string together with the reply id.
     */
    private void openSpecialReply(PariseItem pariseItem) {
        PariseSpecialReply reply = pariseItem.getSpecialReply();
        if (null == reply) {
            return;
        }
        Intent intent = TopicBodyFragment.buildTopicBodyIntent(activity, reply.getCircleId() + "", null,
                null, reply.getId());
        startActivity(intent);
    }

    /**
     * Needs both circle and topic. The same group, topic and reply values are registered with
     * TopicNavigator and also passed in the args bundle.
     */
    private void openTopic(PariseItem item) {
        if (item.getCircle() == null || item.getTopic() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(item.getTopic().getId());
        Group group = new Group();
        group.setId(item.getCircle().getId() + "");
        group.setBbsid(item.getCircle().getBbsid());
        group.setName(item.getCircle().getName());
        TopicArgsBean arg = new TopicArgsBean(group, topic, 3);
        // The reply id comes from the item's own id. A non-numeric id such as "abc" only prints
        // the stack trace, leaves the reply id unset in both places, and the topic still opens.
        try {
            arg.setReplyId(Integer.parseInt(item.getId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        arg.setShowFrom(true);
        TopicNavigator.getInstance().putTopicArgs(getActivity(), arg);

        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putString("groupId", item.getCircle().getId() + "");
        bundle.putLong("topicId", item.getTopic().getId());
        try {
            bundle.putInt("replyId", Integer.parseInt(item.getId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        bundle.putInt("from", FROM_TOPIC);
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Works like openTopic, except the reply id comes from the topic reply object and "from" is 3
     * rather than FROM_TOPIC.
     */
    private void openTopicReply(PariseItem item) {
        if (item.getCircle() == null || item.getTopic() == null || item.getTopicReply() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(item.getTopic().getId());
        Group group = new Group();
        group.setId(item.getCircle().getId() + "");
        group.setBbsid(item.getCircle().getBbsid());
        group.setName(item.getCircle().getName());
        TopicArgsBean arg = new TopicArgsBean(group, topic, 3);
        arg.setReplyId(item.getTopicReply().getId());
        arg.setShowFrom(true);
        TopicNavigator.getInstance().putTopicArgs(getActivity(), arg);

        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putString("groupId", item.getCircle().getId() + "");
        bundle.putLong("topicId", item.getTopic().getId());
        try {
            bundle.putInt("replyId", item.getTopicReply().getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        bundle.putInt("from", 3);
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Records an "openWeb" event, then opens the item's URL in the web app viewer with otherwise
     * default parameters.
     */
    private void openWebItem(PariseItem item) {
        if (item.getWeb() == null) {
            return;
        }
        Logger2.getInstance().getTracker().log("openWeb");
        PariseWeb replyMeWeb = item.getWeb();
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(replyMeWeb.getUrl());
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Maps each resource type code to one opener. Any other code does nothing. Here 30008 opens
     * the special reply, whereas onTopicClick opens the special page for the same code.
     */
    private void dispatchItemByType(PariseItem item) {
        if (item.getResourceType() == 30001) {
            openTopic(item);
        } else if (item.getResourceType() == 30009) {
            openWebItem(item);
        } else if (item.getResourceType() == 30003) {
            openNoteOfItem(item);
        } else if (item.getResourceType() == 30002) {    //话题回复
            openTopicReply(item);
        } else if (item.getResourceType() == 30004) {
            openNoteReply(item);
        } else if (item.getResourceType() == 30005) {
            openNotice(item);
        } else if (item.getResourceType() == 30006) {
            openNoticeReply(item);
        } else if (item.getResourceType() == 30007) {//专题
            openSpecialPage(item);
        } else if (item.getResourceType() == 30008) {//专题回复
            openSpecialReply(item);
        }

    }

    /**
     * The reply id extra is the item's own id string, and no "from" extra is added.
     */
    private void openNoteOfItem(PariseItem item) {
        if (item.getNote() == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
        intent.putExtra("noteId", item.getNote().getCid());
        intent.putExtra("replyId", item.getId());
        startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Starts the profile screen built by ProfileIntents for the given id.
     */
    private void openUrlPage(String uid) {
        startActivity(ProfileIntents.createProfileIntent(getContext(), uid));
    }

    /**
     * One listener class is used for the back button, the right buttons and the reload view, and
     * it branches on the view id. The reload branch hides the reload view and restarts the list
     * refresh.
     */
    @NBSInstrumented
    public final class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                listView.startRefresh();
            } else if (id == com.gartetor.R.id.searchBar) {
                openReplySearcher();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Sets refreshing and sends the next request for the first page, so its response replaces
     * items and the title count.
     */
    public final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshing = true;
            pageIndex = 0;
            loadList();
        }
    }

    /**
     * onCreateLoader builds a TopicDataLoader only for LOADER_ID, using the bundle whose "url"
     * loadList set. Any other id gets null.
     */
    public class PariseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TTopicDataList<PariseItem>> {

        @Override
        public Loader<TTopicDataList<PariseItem>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                return new TopicDataLoader<>(getActivity(), args, PariseItem.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(final Loader<TTopicDataList<PariseItem>> loader, TTopicDataList<PariseItem> dataList) {
            // The loader is destroyed as soon as it delivers, so the next loadList starts clean.
            // The footer also leaves its loading state on both paths.
            loaderManager.destroyLoader(LOADER_ID);
            footer.loadFinished();
            // A result of 1 counts as success. Any other value takes the error branch below.
            if (dataList.getResult() == 1) {
                lastValue = dataList.getData().getLastValue();
                int lastpage = dataList.getData().getLastPage();
                // The total count and the title change only on a refresh, not when a later page is
                // appended.
                if (items == null || refreshing) {
                    likeCount = dataList.getData().getAllCount();
                    updateTitleText();
                }
                List<PariseItem> temp = dataList.getData().getList();
                // A null page list leaves items untouched, even during a refresh.
                if (temp != null) {
                    if (refreshing) {
                        items.clear();
                    }
                    items.addAll(temp);
                    // The adapter's last-read time is taken from the first page only.
                    if (pageIndex <= 0 && dataList.getData() != null) {
                        adapter.setLastReadTime(dataList.getData().getLastGetMsgListTime());
                    }
                    adapter.notifyDataSetChanged();
                }
                if (lastpage == 1) { //lastpage==1 说明没有跟多了
                    pageIndex = 0;
                    if (items.isEmpty()) {
                        footer.setLoadState(false, false);
                    } else {
                        footer.setLoadState(false, true);
                    }
                } else {
                    // More pages remain, so the footer keeps load-more enabled and the next call
                    // sends the new lastValue.
                    pageIndex++;
                    footer.setLoadState(true, false);
                }
                // An empty result shows the empty tip and clears the footer, except when opened
                // from search.
                if (items.size() > 0) {
                    noListTip.setVisibility(View.GONE);
                } else if (from != FROM_SEARCH) {
                    noListTip.setVisibility(View.VISIBLE);
                    footer.setLoadState(false, false);
                }
            } else {
                // The reload view appears only when nothing is listed. For example, a failure on
                // page 2 keeps the rows and only shows the toast. An empty server message falls
                // back to the generic error string.
                if (items == null || items.size() <= 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                String errorMsg = dataList.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(R.string.exception_data_get_error);
                }
                ToastUtils2.showToast(getActivity(), errorMsg);
            }
            // refreshing is cleared on both paths so that a later load-more appends. The pull
            // header completes only if it is showing.
            refreshing = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }

        @Override
        public void onLoaderReset(Loader<TTopicDataList<PariseItem>> loader) {

        }
    }


    /**
     * Collects every case-insensitive start offset of needle in text, beginning at index, after
     * removing spaces from needle, and returns the caller's list. For example, "abcab" with "AB"
     * from 0 finds 0, recurses from 1 and finds 3, then from 4 finds nothing, giving [0, 3]. Each
     * step advances by one, so "aaa" with "aa" gives [0, 1], and recursion depth grows with the
     * number of matches.
     */
    public static List<Integer> findAllIndexes(String text, String needle, int index, List<Integer> list) {
        needle = needle.replaceAll(" ", "");
        String upperNeedle = needle.toUpperCase();
        String upper = text.toUpperCase();
        index = upper.indexOf(upperNeedle, index);
        if (index >= 0) {
            list.add(Integer.valueOf(index));
        }
        // Stops when there is no further match, or when a match starts at the last character,
        // because there is nothing left to search after it.
        if (index == -1 || index == text.length() - 1) {
            return list;
        }
        return findAllIndexes(upper, upperNeedle, index + 1, list);
    }


    /**
     * The lifecycle overrides from here on wrap the base behaviour with instrumentation begin and
     * end calls. They add no logic of their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(PariseListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PariseListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PariseListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PariseListFragment.class.getName(), "com.elnoren.mobile.group.ui.PariseListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PariseListFragment.class.getName(), "com.elnoren.mobile.group.ui.PariseListFragment");
    }

    /**
     * Reports the visibility change to instrumentation before passing it to the base fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // true是显示页面，false是前端不显示页面
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PariseListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
