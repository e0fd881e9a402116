package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;
import com.elnoren.mobile.notify.widget.NoticeBodySecondItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TDataList;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;

import app.datalist.ListRequestCodes;
import app.net.ApiClient;
import app.net.Resource2;
import app.notice.api.NoticeApi;
import app.popup2.CacheManager;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import group.topic.detail.BaseReplyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice with its replies: the notice on top, its replies below, page by page, and a reply
 * button that opens NoticeReplyEditorActivity. The notice comes in the arguments as "notice"; a
 * reply sent from the editor is put on top of the list.
 */
public class ShowNoticeFragment extends Fragment {

    public static final String NOTICE_HOST = "https://notice.example/";
    public static final int REQUEST_REPLY = 0xfa01;
    public static final int PAGE_SIZE = 20;

    private Activity hostActivity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NoticeInfo notice;
    private SwipeListView listView;
    private ListFooter pullView;
    private NoticeBaseItem noticeItem;
    private NoticeBodySecondItem bodySecondItem;
    private View dividerView;
    private TextView replyTitleView;
    private TextView moreView;
    private TextView emptyView;
    private View loadingView;
    public NoticeAdapter noticeAdapter;
    private List<TopicReply> replies = new ArrayList<>();

    private String lastValue = "";
    private int lastPage;
    private int allCount;
    private int pageIndex;
    private int replyMode;
    private int markPosition;
    private int scrollIndex;
    private boolean replyVisible = true;
    private boolean loading;
    private boolean loadMore;
    private boolean refreshing;
    private boolean autoScrolled;
    private boolean loadingAll;
    private boolean needRefresh;
    private boolean editable = true;
    private boolean praiseVisible = true;

    public static ShowNoticeFragment newInstance(Bundle args) {
        ShowNoticeFragment fragment = new ShowNoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_notice, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        notice = args.getParcelable("notice");
        replyMode = args.getInt("replyMode");
        markPosition = args.getInt("markPosition");

        listView = view.findViewById(R.id.lv_notice_replies);
        loadingView = view.findViewById(R.id.pb_notice_replies);
        View header = inflater.inflate(R.layout.header_show_notice, listView, false);
        noticeItem = header.findViewById(R.id.notice_item);
        bodySecondItem = header.findViewById(R.id.notice_body_second);
        dividerView = header.findViewById(R.id.v_reply_divider);
        replyTitleView = header.findViewById(R.id.tv_reply_title);
        moreView = header.findViewById(R.id.tv_reply_more);
        emptyView = header.findViewById(R.id.tv_reply_empty);
        listView.addHeaderView(header);
        pullView = new ListFooter(hostActivity);
        pullView.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReplies(false);
            }
        });
        listView.addFooterView(pullView);
        noticeAdapter = new NoticeAdapter(hostActivity, replies, new OperationAuth());
        listView.setAdapter(noticeAdapter);
        listView.setOnRefreshListener(new com.gartetor.widget.PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingAll = true;
                loadReplies(true);
            }
        });
        // The readers of the notice take it from the cache, as from the notice page.
        noticeItem.readerCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheManager.getInstance().put("notice", notice);
                startActivity(new Intent(hostActivity, NoticeReadersActivity.class));
            }
        });
        view.findViewById(R.id.btn_notice_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReplyEditor();
            }
        });
        if (notice == null) {
            hostActivity.finish();
            return view;
        }
        noticeItem.setData(notice);
        bodySecondItem.setData(notice);
        loadReplies(true);
        return view;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Opens the reply editor on this notice; it reads the notice from the cache.
     */
    private void openReplyEditor() {
        if (!editable || notice == null) {
            return;
        }
        CacheManager.getInstance().put("noticeInfo", notice);
        Bundle args = new Bundle();
        args.putString("typeStr", getString(R.string.notice_reply_type));
        Intent intent = new Intent(hostActivity, NoticeReplyEditorActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_REPLY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLY && resultCode == Activity.RESULT_OK && data != null) {
            TopicReply reply = data.getParcelableExtra("reply");
            if (reply != null) {
                replies.add(0, reply);
                allCount++;
                notifyReplyChanged(this);
                updateHeaderView(this);
            }
        }
    }

    /**
     * Loads the first page again (refresh) or the page after the last one.
     */
    private void loadReplies(boolean refresh) {
        if (loading || notice == null) {
            return;
        }
        loading = true;
        refreshing = refresh;
        if (refresh) {
            lastValue = "";
            pageIndex = 1;
            loadingView.setVisibility(View.VISIBLE);
        } else {
            pageIndex++;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.create(NOTICE_HOST)
                .create(NoticeApi.class)
                .getReplies(puid, String.valueOf(notice.getId()), notice.getIdCode(), lastValue, String.valueOf(PAGE_SIZE),
                        null, String.valueOf(DensityUtils.getScreenWidth(hostActivity)), null)
                .observe(this, new ReplyDataObserver(this));
    }

    /**
     * The notice's own replies and praise users decide whether the reply title and the divider
     * show; the count is the server's total.
     */
    static void updateHeaderView(ShowNoticeFragment fragment) {
        fragment.replyTitleView.setText(fragment.getString(R.string.notice_reply_count, Math.max(fragment.allCount, fragment.replies.size())));
        fragment.replyTitleView.setVisibility(fragment.replies.isEmpty() ? View.GONE : View.VISIBLE);
        fragment.dividerView.setVisibility(fragment.replies.isEmpty() ? View.GONE : View.VISIBLE);
        updateEmptyView(fragment);
    }

    static void updateEmptyView(ShowNoticeFragment fragment) {
        fragment.emptyView.setVisibility(fragment.replies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static void notifyReplyChanged(ShowNoticeFragment fragment) {
        fragment.noticeAdapter.notifyDataSetChanged();
    }

    static void clearLoadingState(ShowNoticeFragment fragment) {
        fragment.loading = false;
        fragment.loadingView.setVisibility(View.GONE);
    }

    /**
     * After the notice body has been laid out: the list goes back to its top unless the state is
     * kept.
     */
    static void applyBodyResult(ShowNoticeFragment fragment, boolean keepState) {
        if (!keepState) {
            fragment.listView.setSelection(0);
        }
    }

    static void scrollToPosition(ShowNoticeFragment fragment, int position, int index) {
        fragment.scrollIndex = index;
        fragment.listView.setSelection(position);
    }

    /**
     * The index of the marked reply (its id is markPosition) in list, -1 when it isn't there.
     */
    static int findIndex(ShowNoticeFragment fragment, List<TopicReply> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == fragment.markPosition) {
                return i;
            }
        }
        return -1;
    }

    static SwipeListView getListView(ShowNoticeFragment fragment) {
        return fragment.listView;
    }

    static ListFooter getPullView(ShowNoticeFragment fragment) {
        return fragment.pullView;
    }

    static View getFooterView(ShowNoticeFragment fragment) {
        return fragment.pullView;
    }

    static Activity getHostActivity(ShowNoticeFragment fragment) {
        return fragment.hostActivity;
    }

    static NoticeInfo getNotice(ShowNoticeFragment fragment) {
        return fragment.notice;
    }

    static List<TopicReply> getReplies(ShowNoticeFragment fragment) {
        return fragment.replies;
    }

    static void setLastValue(ShowNoticeFragment fragment, String lastValue) {
        fragment.lastValue = lastValue;
    }

    static void setLastPage(ShowNoticeFragment fragment, int lastPage) {
        fragment.lastPage = lastPage;
    }

    static void setLastPage(ShowNoticeFragment fragment, boolean lastPage) {
        fragment.lastPage = lastPage ? 1 : 0;
    }

    static boolean hasMoreData(ShowNoticeFragment fragment) {
        return fragment.lastPage != 1;
    }

    static void setAllCount(ShowNoticeFragment fragment, int allCount) {
        fragment.allCount = allCount;
    }

    static int getTotalCount(ShowNoticeFragment fragment) {
        return fragment.allCount;
    }

    static int getReplyMode(ShowNoticeFragment fragment) {
        return fragment.replyMode;
    }

    static boolean isReplyVisible(ShowNoticeFragment fragment) {
        return fragment.replyVisible;
    }

    static void setLoadingFlag(ShowNoticeFragment fragment, boolean loading) {
        fragment.loading = loading;
        if (!loading) {
            fragment.loadingView.setVisibility(View.GONE);
        }
    }

    static void setLoadMore(ShowNoticeFragment fragment, boolean loadMore) {
        fragment.loadMore = loadMore;
    }

    static boolean isRefreshing(ShowNoticeFragment fragment) {
        return fragment.refreshing;
    }

    static int getPageIndex(ShowNoticeFragment fragment) {
        return fragment.pageIndex;
    }

    static int getPageSize(ShowNoticeFragment fragment) {
        return PAGE_SIZE;
    }

    static int getMarkPosition(ShowNoticeFragment fragment) {
        return fragment.markPosition;
    }

    static boolean isAutoScrolled(ShowNoticeFragment fragment) {
        return fragment.autoScrolled;
    }

    static void setAutoScroll(ShowNoticeFragment fragment, boolean autoScrolled) {
        fragment.autoScrolled = autoScrolled;
    }

    static void setScrollIndex(ShowNoticeFragment fragment, int scrollIndex) {
        fragment.scrollIndex = scrollIndex;
    }

    static boolean isLoadingAll(ShowNoticeFragment fragment) {
        return fragment.loadingAll;
    }

    static void setNeedRefresh(ShowNoticeFragment fragment, boolean needRefresh) {
        fragment.needRefresh = needRefresh;
        fragment.loadingAll = false;
        if (!needRefresh) {
            return;
        }
        fragment.needRefresh = false;
        fragment.listView.completeRefresh();
    }

    /**
     * A notice with no sender any more can't be replied to or praised.
     */
    static boolean isParentEmpty(ShowNoticeFragment fragment) {
        return fragment.notice == null || fragment.notice.getId() == 0;
    }

    static void setEditable(ShowNoticeFragment fragment, boolean editable) {
        fragment.editable = editable;
    }

    static void setPraiseVisible(ShowNoticeFragment fragment, boolean praiseVisible) {
        fragment.praiseVisible = praiseVisible;
    }

    /**
     * The replies of the notice, with the header's "more", title and divider rows.
     */
    public class NoticeAdapter extends TopicReplyAdapter {

        public NoticeAdapter(Activity context, List<TopicReply> list, OperationAuth operationAuth) {
            super(context, list, operationAuth);
            setNotice(notice);
            setContentItem(new BaseReplyAdapter.ReplyContentItem() {
                @Override
                public void onEdit(TopicReply reply, int parentReplyId, int index) {
                    openReplyEditor();
                }

                @Override
                public void onTop(TopicReply reply) {
                }

                @Override
                public void onReport(TopicReply reply) {
                }

                @Override
                public void onDelete(TopicReply reply) {
                    replies.remove(reply);
                    notifyDataSetChanged();
                    updateHeaderView(ShowNoticeFragment.this);
                }
            });
        }

        public void setMoreVisibility(int visibility) {
            moreView.setVisibility(visibility);
        }

        public void setReplyTitleVisibility(int visibility) {
            replyTitleView.setVisibility(visibility);
        }

        public void setDividerVisibility(int visibility) {
            dividerView.setVisibility(visibility);
        }
    }

    /**
     * Receives a WebView script result; the result string itself is ignored, only the two flags
     * chosen at creation matter.
     */
    public static class ReceiveValueCallback implements ValueCallback<String> {
        public final boolean clearState;
        public final ShowNoticeFragment fragment;
        public final boolean keepState;

        public ReceiveValueCallback(ShowNoticeFragment showNoticeFragment, boolean clearState, boolean keepState) {
            this.fragment = showNoticeFragment;
            this.clearState = clearState;
            this.keepState = keepState;
        }

        @Override
        public void onReceiveValue(String value) {
            // The work is posted rather than done inline so that it runs on the handler's thread after
            // this callback returns.
            this.fragment.getHandler().post(new ReceiveValueRunnable(this));
        }

        /**
         * Runs on the fragment's handler thread after a script result arrives, so view state is changed
         * off the WebView callback.
         */
        public static class ReceiveValueRunnable implements Runnable {
            public final ReceiveValueCallback callback;

            public ReceiveValueRunnable(ReceiveValueCallback receiveValueCallback) {
                this.callback = receiveValueCallback;
            }

            @Override
            public void run() {
                // Loading state is cleared first, so applyBodyResult sees it already reset.
                if (this.callback.clearState) {
                    ShowNoticeFragment.clearLoadingState(this.callback.fragment);
                }
                ShowNoticeFragment.applyBodyResult(this.callback.fragment, this.callback.keepState);
            }
        }
    }

    public static class ReplyDataObserver implements Observer<Resource2<TDataList<TopicReply>>> {

        public final ShowNoticeFragment fragment;

        public ReplyDataObserver(ShowNoticeFragment showNoticeFragment) {
            this.fragment = showNoticeFragment;
        }

        @Override
        public void onChanged(@Nullable Resource2<TDataList<TopicReply>> resource) {
            // A null resource throws here; the observer expects a non-null resource on every change.
            if (resource.isSuccess()) {
                ShowNoticeFragment.getPullView(this.fragment).loadComplete();
                ShowNoticeFragment.setLoadingFlag(this.fragment, false);
                TDataList tDataList = resource.data;
                if (tDataList == null) {
                    return;
                }

                // Result code 1 is the only success value; any other result shows the server message
                // or a default toast.
                if (tDataList.getData() != null && tDataList.getResult() == 1) {
                    ShowNoticeFragment.setLastValue(this.fragment, tDataList.getData().getLastValue());
                    ShowNoticeFragment.setLastPage(this.fragment, tDataList.getData().getLastPage());
                    ShowNoticeFragment.setAllCount(this.fragment, tDataList.getData().getAllCount());
                    if (ShowNoticeFragment.getReplyMode(this.fragment) == ListRequestCodes.requestCode29 && ShowNoticeFragment.isReplyVisible(this.fragment)) {
                        if (ShowNoticeFragment.getTotalCount(this.fragment) == 0) {
                            this.fragment.noticeAdapter.setMoreVisibility(8);
                        } else {
                            this.fragment.noticeAdapter.setMoreVisibility(0);
                        }
                    }

                    ShowNoticeFragment.setLoadingFlag(this.fragment, false);
                    List list = tDataList.getData().getList();
                    // An empty page turns off load more but still runs the footer and count updates
                    // below.
                    if (list == null || list.isEmpty()) {
                        ShowNoticeFragment.setLoadMore(this.fragment, false);
                    } else {
                        // On refresh the old replies are dropped before merging, so the duplicate
                        // check below sees only the new page.
                        if (ShowNoticeFragment.isRefreshing(this.fragment)) {
                            ShowNoticeFragment.setLastPage(this.fragment, false);
                            ShowNoticeFragment.getReplies(this.fragment).clear();
                        }

                        if (ShowNoticeFragment.getPageIndex(this.fragment) == 1) {
                            ShowNoticeFragment.setLoadMore(this.fragment, false);
                        } else {
                            ShowNoticeFragment.setLoadMore(this.fragment, true);
                        }

                        // drop incoming replies that are already in the list
                        for (int i = 0; i < ShowNoticeFragment.getReplies(this.fragment).size(); i++) {
                            TopicReply reply = ShowNoticeFragment.getReplies(this.fragment).get(i);

                            for (int j = 0; j < list.size(); j++) {
                                TopicReply dest = (TopicReply) list.get(j);
                                if (reply.getId() == dest.getId()) {
                                    list.remove(j);
                                    break;
                                }
                            }
                        }

                        for (int i = 0; i < ShowNoticeFragment.getReplies(this.fragment).size(); i++) {
                            TopicReply reply = ShowNoticeFragment.getReplies(this.fragment).get(i);
                            String content = reply.getContent();
                            if (!StringUtils3.isBlank(content)) {
                                reply.setContent(content.trim());
                            }
                        }

                        ShowNoticeFragment.getReplies(this.fragment).addAll(list);
                        ShowNoticeFragment.notifyReplyChanged(this.fragment);
                        ShowNoticeFragment.updateHeaderView(this.fragment);
                        // Auto scroll happens once per fragment: the flag is set before scheduling so
                        // later pages never scroll again.
                        if (ShowNoticeFragment.getReplyMode(this.fragment) == ListRequestCodes.requestCode29 && ShowNoticeFragment.getMarkPosition(this.fragment) != 0 && ShowNoticeFragment.getReplies(this.fragment).size() > 0 && !ShowNoticeFragment.isAutoScrolled(this.fragment)) {
                            ShowNoticeFragment.setAutoScroll(this.fragment, true);
                            ShowNoticeFragment current = this.fragment;
                            int scrollIndex = ShowNoticeFragment.findIndex(current, ShowNoticeFragment.getReplies(current)) + 1;
                            current = this.fragment;
                            // Target row skips the notice's own inline replies plus one header; for
                            // example, index 4 and 2 inline replies give 5 + 2 + 1 = 8.
                            int targetPosition = scrollIndex + (ShowNoticeFragment.getNotice(current).getReply() == null ? 0 : ShowNoticeFragment.getNotice(current).getReply().size()) + 1;
                            // Only scrolls when the target row exists in the adapter, avoiding an
                            // out-of-range selection.
                            if (targetPosition >= 0 && targetPosition < ShowNoticeFragment.getListView(this.fragment).getAdapter().getCount()) {
                                ShowNoticeFragment.setScrollIndex(this.fragment, scrollIndex);
                                this.fragment.getHandler().postDelayed(new ScrollRunnable(this, targetPosition, scrollIndex), 300);
                            }
                        }
                        this.fragment.noticeAdapter.notifyDataSetChanged();
                    }

                    if (!ShowNoticeFragment.hasMoreData(this.fragment)) {
                        ShowNoticeFragment.getFooterView(this.fragment).setVisibility(View.GONE);
                        // The more link is hidden only when a full page or more is shown; a shorter
                        // list keeps its current state.
                        if (ShowNoticeFragment.getReplies(this.fragment).size() >= ShowNoticeFragment.getPageSize(this.fragment)) {
                            this.fragment.noticeAdapter.setMoreVisibility(8);
                        }

                        ShowNoticeFragment.getPullView(this.fragment).setLoadMoreEnable(false);
                        if (ShowNoticeFragment.getReplies(this.fragment).size() == 0) {
                            this.fragment.noticeAdapter.setReplyTitleVisibility(8);
                            ShowNoticeFragment.getPullView(this.fragment).setFooterText("");
                            // The divider stays if praise users are shown, since it separates them
                            // from the reply area.
                            if (ShowNoticeFragment.getNotice(this.fragment).getPraise_users() == null || ShowNoticeFragment.getNotice(this.fragment).getPraise_users().isEmpty()) {
                                this.fragment.noticeAdapter.setDividerVisibility(8);
                            }
                        } else {
                            this.fragment.noticeAdapter.setDividerVisibility(0);
                            if (ShowNoticeFragment.getReplies(this.fragment).size() > 1) {
                                this.fragment.noticeAdapter.setReplyTitleVisibility(0);
                            } else {
                                this.fragment.noticeAdapter.setReplyTitleVisibility(8);
                            }
                            ShowNoticeFragment.updateEmptyView(this.fragment);
                        }
                    } else {
                        ShowNoticeFragment.getPullView(this.fragment).setLoadMoreEnable(true);
                    }

                    // For source type 1000 in letter mode with no replies, the pull footer is removed
                    // from the list altogether.
                    if (ShowNoticeFragment.getNotice(this.fragment).getSourceType() == 1000 && "1".equals(ShowNoticeFragment.getNotice(this.fragment).getLetterMode()) && ShowNoticeFragment.getReplies(this.fragment).size() == 0) {
                        ShowNoticeFragment.getListView(this.fragment).removeFooterView(ShowNoticeFragment.getPullView(this.fragment));
                    }
                } else {
                    // tDataList is not null here, because a null data list returned earlier.
                    String errorMsg = tDataList.getErrorMsg();
                    ToastUtils2.showToast(ShowNoticeFragment.getHostActivity(this.fragment), StringUtils3.isEmpty(errorMsg) ? "评论加载失败" : errorMsg);
                }
            } else if (resource.isError()) {
                ShowNoticeFragment.getPullView(this.fragment).loadComplete();
                ShowNoticeFragment.setLoadingFlag(this.fragment, false);
            }

            // After a full load finishes either way, a refresh is requested; with an empty parent,
            // editing and praise are turned off and the pending refresh is cancelled instead.
            if ((resource.isSuccess() || resource.isError()) && ShowNoticeFragment.isLoadingAll(this.fragment)) {
                ShowNoticeFragment.setNeedRefresh(this.fragment, true);
                if (ShowNoticeFragment.isParentEmpty(this.fragment)) {
                    ShowNoticeFragment.setEditable(this.fragment, false);
                    ShowNoticeFragment.setPraiseVisible(this.fragment, false);
                    ShowNoticeFragment.setNeedRefresh(this.fragment, false);
                    ShowNoticeFragment.getListView(this.fragment).completeRefresh();
                }
            }

        }

        /**
         * Delayed first pass of the auto scroll to a marked reply; it selects the row and schedules one
         * retry.
         */
        public static class ScrollRunnable implements Runnable {
            public final ReplyDataObserver observer;
            public final int position;
            public final int index;

            public ScrollRunnable(ReplyDataObserver observer, int position, int index) {
                this.observer = observer;
                this.position = position;
                this.index = index;
            }

            @Override
            public void run() {
                // Offset by one row to account for the list's header.
                ShowNoticeFragment.getListView(this.observer.fragment).setSelection(this.position + 1);
                this.observer.fragment.getHandler().postDelayed(new ScrollRetryRunnable(this), 200);
            }

            /**
             * Second scroll pass, run 200 ms after the first selection, to land on the row once layout has
             * settled.
             */
            public static class ScrollRetryRunnable implements Runnable {
                public final ScrollRunnable scrollRunnable;

                public ScrollRetryRunnable(ScrollRunnable scrollRunnable) {
                    this.scrollRunnable = scrollRunnable;
                }

                @Override
                public void run() {
                    // Passes position + 1 again, matching the row offset used by the first pass.
                    ShowNoticeFragment.scrollToPosition(this.scrollRunnable.observer.fragment, this.scrollRunnable.position + 1, this.scrollRunnable.index);
                }
            }
        }
    }
}
