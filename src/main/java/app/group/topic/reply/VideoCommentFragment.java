/*
 * Shows the comments of one video, or the thread of sub-replies under a single reply, and lets the
 * user post, edit, like, pin, report and delete replies. The mode is fixed by the fragment
 * arguments read in bindViews. A "replyInfoBean" argument (topReply) selects thread mode: that
 * reply becomes a header row and its sub-replies are listed under it. Without it, the fragment
 * loads hot replies and then paged normal replies for the video uuid. Both modes flatten their
 * data into listItems, which ReplyAdapter2 renders, so every change to replies, hotReplies or
 * subReplies must be followed by a rebuild and a notify. Posting and editing go through a child
 * GroupReplyFragment opened by openReplyEditor, whose onResult merges the returned reply JSON into
 * the local lists and counts, while reply and count changes are posted on EventBus and also
 * received here.
 */
package app.group.topic.reply;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopLayoutManager;
import com.elnoren.mobile.group.zhi.bean.ReplyCountHeader;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.mine.info.ProfileIntents;
import app.datalist.ListRequestCodes;
import app.api.ApiUrls;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import group.topic.detail.BaseReplyEditorFragment;
import group.topic.detail.GroupReplyFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import d.g.w.reply.item.ReplyBeanHolder;
import d.g.w.reply.item.ReplyIndexHolder;
import app.attachment.convert.format.CountFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackHandler so the host can route back presses to an open editor, and EditorCallback
 * so the child editor can hand its result back through onResult.
 */
@NBSInstrumented
public class VideoCommentFragment extends BaseFragment implements BackHandler, View.OnClickListener, BaseReplyEditorFragment.EditorCallback {
    /**
     * Request code used when openChat starts the profile screen; onActivityResult only forwards to
     * super, so no result is processed here.
     */
    public static final int REQUEST_CODE_CHAT = 0xff01;
    /**
     * Created per fragment in onCreateView; every network call below goes through one of its
     * LiveData methods, observed with this fragment as lifecycle owner.
     */
    public TopicDetailViewModel viewModel;
    /**
     * Assigned in onAttach and used for inflation, drawables and toasts, so it is null until the
     * fragment is attached.
     */
    public Activity activity;

    /**
     * Pull-to-refresh is switched off in bindViews; finishRefresh only touches this layout when
     * the refreshing flag was set.
     */
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView replyRecyclerView;

    public Button backButton;
    public TextView titleText;
    public TextView commentCountText;
    public Button cancelButton;
    /**
     * Built only in thread mode (topReply present) and added to the adapter as a header above the
     * sub-reply rows.
     */
    public View replyHeaderView;

    public View bottomBar;
    public ImageView imageButton;
    public TextView replyInputText;
    public View progressBar;
    /**
     * Dimmed backdrop shown while the editor is open; a tap on it forwards a back press to the
     * editor.
     */
    public View replyBgView;
    /**
     * Captured in onAttach and read in bindViews, so bindViews depends on onAttach having already
     * run.
     */
    public Bundle fragmentArgs;

    /**
     * Supplied by the host through setReplyPanelListener; back, cancel, editor-state and sub-reply
     * callbacks are skipped while it is null.
     */
    public ReplyPanelListener replyPanelListener;

    /**
     * Wraps the same listItems instance, so rows rebuilt in place become visible after a notify
     * call.
     */
    public ReplyAdapter2 replyAdapter;
    public TopLayoutManager layoutManager;
    /**
     * Set only by the refresh listener and cleared in finishRefresh, so a finished page load stops
     * the spinner only when a pull refresh started it.
     */
    public boolean refreshing;
    /**
     * Passed to updateBodyItem in initAdapter; nothing in this class assigns it, so it keeps 0
     * unless another class sets it before the view is created.
     */
    public int displayMode;

    //提示:暂无评论
    public TextView hintText;
    /**
     * Created in initLoadMore; it is both the footer row and the load-more view of the recycler
     * view.
     */
    public LoadMoreFooter loadMoreFooter;
    /**
     * Created lazily in openReplyEditor and set back to null in onResult, so a non-null value
     * means an editor session is open or pending.
     */
    public GroupReplyFragment replyInputFragment;
    /**
     * Tag under which the editor is added to the child fragment manager; openReplyEditor looks it
     * up to decide between add, show and replace.
     */
    public String fragmentTag = "topic_reply";
    /**
     * Created when the fragment is constructed, so its posted runnables run on the main thread;
     * loadReplies uses it for a delayed refresh.
     */
    public Handler handler = new Handler();

    /**
     * Flattened adapter rows. In list mode each root is followed by at most one sub-reply; in
     * thread mode a ReplyCountHeader comes first, then each sub-reply with its nested replies.
     */
    public List<Parcelable> listItems = new ArrayList<>();

    //视频评论
    public VideoItem videoItem;
    //是否直接弹出回复框
    public boolean directReply;

    /**
     * Local total of comments: read from videoItem, changed by one per post or by the removed
     * amount per delete, then written back to videoItem and posted on back or cancel.
     */
    public long commentCount;

    public long lastClickTime = 0;

    /**
     * Thread-mode sub-reply list: filled with a copy of topReply's second comments in
     * updateHeader, later replaced by topReply's own list in removeReply, and stored back on
     * topReply after each post.
     */
    public List<ReplyInfoBean> subReplies = new ArrayList<>();
    /**
     * Initial value comes from the "subReplyCount" argument; it goes up on a post and down on a
     * delete in thread mode and is passed to updateBodyStatus each time.
     */
    public int subReplyCount;

    /**
     * From the "replyInfoBean" argument; a non-null value switches almost every method into thread
     * mode.
     */
    public ReplyInfoBean topReply;
    public int orderType;

    /**
     * 暂存要回复的目标回复
     */
    public ReplyInfoBean replyTarget;

    /**
     * 暂存要编辑的回复
     */
    public ReplyInfoBean editingReply;

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(VideoCommentFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(VideoCommentFragment.class.getName());
    }

    /**
     * Call order matters: bindViews reads the arguments and finds the views, the click listeners
     * need those views, initAdapter must precede initRecyclerView (which attaches the adapter and
     * header), and updateHeader comes last because it uses the adapter and may start loading.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(VideoCommentFragment.class.getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment", container);
        // ViewModelProviders.of(this) scopes the view model to this fragment rather than to the
        // activity.
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        View view = inflater.inflate(R.layout.fragment_zhivideo_comment, container, false);
        bindViews(view);
        setClickListeners();
        initAdapter();
        initRecyclerView();
        updateHeader();
        NBSFragmentSession.fragmentOnCreateViewEnd(VideoCommentFragment.class.getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
        return view;
    }

    /**
     * The bundle keys read later are "orderType", "videoItemBean", "replyInfoBean",
     * "subReplyCount" and "direct_reply" in bindViews and "clazzData" in openChat.
     */
    public static VideoCommentFragment newInstance(Bundle bundle) {
        VideoCommentFragment fragment = new VideoCommentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives count events on the main thread, including the ones this class posts on back or
     * cancel; a negative index leaves the label untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncCommentNum(ReplyIndexHolder index) {
        if (index.getIndex() >= 0) {
            commentCountText.setText(index.getIndex() + "");
        }
    }

    /**
     * Unregisters the subscriber that bindViews registers on each view creation; the two must stay
     * paired because EventBus rejects registering an object that is already registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /////////////////////////////////
    ////////视频评论，回复列表///////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncReplyData(ReplyBeanHolder reply) {
        // An event without a reply carries nothing to merge.
        if (reply.getReply() == null) {
            return;
        }
        // Only normal replies are searched, by id; the first match is swapped in place so its
        // position is kept, then the rows are rebuilt and redrawn.
        for (int i = 0; i < replies.size(); i++) {
            if (replies.get(i).getId() == reply.getReply().getId()) {
                replies.remove(i);
                replies.add(i, reply.getReply());
                buildItemList();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Builds the thread-mode header row from topReply with the same layout as a list item; it is
     * inflated without a parent because the adapter attaches it as a header.
     */
    private View createTopReplyView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_topic_main_newreply, null);
        RoundedImageView ivPortrait = (RoundedImageView) view.findViewById(R.id.ivAvatar);
        TextView tvName = (TextView) view.findViewById(R.id.tvAuthor);
        TextView tvContent = (TextView) view.findViewById(R.id.tvReplyContent);
        TextView tvTime = (TextView) view.findViewById(R.id.tvReplyTime);
        TextView btnPraise = (TextView) view.findViewById(R.id.btnPraise);
        View bottomLine = view.findViewById(R.id.bottomline);
        View bottomInLine = view.findViewById(R.id.bottomline2);
        // The inner divider is shown and the outer one hidden for this header row.
        bottomInLine.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.GONE);
        if (topReply != null) {
            String thumbnail = topReply.getCreatorPhoto();
            CommonUtils2.loadImage(activity, thumbnail, ivPortrait, com.gartetor.R.drawable.icon_user_head_portrait);
            tvName.setText(topReply.getCreatorName());
            tvContent.setText(topReply.getContent());
            // insertTime is formatted as a millisecond timestamp into a year-month-day date.
            tvTime.setText("" + new SimpleDateFormat("yyyy-MM-dd").format(topReply.getInsertTime()));
            // An isPraise of 0 means not liked; any other value shows the liked icon.
            if (topReply.getIsPraise() == 0) {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_do_praise_null_new), null, null, null);
            } else {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_group_do_praised_new), null, null, null);
            }
            // A count of zero or less shows no number next to the icon.
            if (topReply.getPraiseCount() <= 0) {
                btnPraise.setText("");
            } else {
                btnPraise.setText(CountFormatter.format(Integer.parseInt(topReply.getPraiseCount() + "")));
            }
        }
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // -1 means no list position is given, so the editor opens for topReply without any
                // row-specific handling.
                openReplyInputAt(topReply, -1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openReplyInputAt(topReply, -1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Tapping the avatar opens the creator's profile by puid, passing an empty uid.
        ivPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (topReply != null) {
                    openChat("", topReply.getCreatorPuid() + "");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // likeReply runs first because it chooses praise or cancel from the current isPraise; the
        // flag and count are flipped locally afterwards and the button rebound without waiting for
        // the server.
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (topReply != null) {
                    likeReply(topReply);
                    if (topReply.getIsPraise() == 0) {
                        topReply.setIsPraise(1);
                        topReply.setPraiseCount(topReply.getPraiseCount() + 1);
                    } else {
                        topReply.setIsPraise(0);
                        topReply.setPraiseCount(topReply.getPraiseCount() - 1);
                    }
                    bindPraise(topReply, btnPraise);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    /**
     * Normal paged root replies; cleared when a first page arrives and appended to for later
     * pages.
     */
    public List<ReplyInfoBean> replies = new ArrayList<>();
    /**
     * Hot replies, replaced as a whole by loadHotReplies and always placed ahead of the normal
     * replies in the rows.
     */
    public List<ReplyInfoBean> hotReplies = new ArrayList<>();
    /**
     * Sent as "sort" with both the hot and the paged request.
     */
    public int sortType = 0;
    public int pageSize = 20;
    /**
     * Paging cursor; an empty value means the next loadReplies call fetches the first page and
     * drops the current normal replies.
     */
    public String lastValue = "";
    /**
     * Shared by the footer and the recycler view; it shows the footer spinner and requests the
     * next page with the current cursor, which needs videoItem to be set.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();

            loadReplies(videoItem.getUuid());
        }
    };

    /**
     * 构建回复项目列表
     */
    private void buildItemList() {
        listItems.clear();
        List<ReplyInfoBean> root = new ArrayList<>();
        List<ReplyInfoBean> topAllReplies = new ArrayList<>();
        topAllReplies.addAll(hotReplies);
        topAllReplies.addAll(replies);
        for (ReplyInfoBean subject : topAllReplies) {
            // The scratch list is reused on every pass; this works because addAll copies its
            // elements into listItems before the next clear.
            root.clear();
            root.add(subject);
            List<ReplyInfoBean> subReplies = subject.getSecondComment();
            if (subReplies == null || subReplies.isEmpty()) {
                //回复下没有回复
                listItems.addAll(root);
                continue;
            }
            // 只带出第一条子回复
            for (ReplyInfoBean r : subReplies) {
                r.setParent_id(subject.getId());
                root.add(r);
                break;
            }
            listItems.addAll(root);
        }
    }

    /**
     * Sends the pin request for the reply uuid; on result 1 it reloads the hot list, which in turn
     * reloads normal replies from the first page, and toasts the server message.
     */
    private void setReplyTop(String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        viewModel.replyToTopic(params).observe(this, data -> {
            if ((data != null) && (data.getResult() == 1)) {
                if (videoItem != null) {
                    loadHotReplies(videoItem.getUuid());
                }
                ToastUtils2.showToast(getHostActivity(this), "" + data.getMsg());
            }
        });
    }

    /**
     * Same flow as setReplyTop but through likeTopicReply: on result 1 the hot list and first page
     * are reloaded and the server message is shown.
     */
    private void cancelReplyTop(String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        viewModel.likeTopicReply(params).observe(this, data -> {
            if ((data != null) && (data.getResult() == 1)) {
                if (videoItem != null) {
                    loadHotReplies(videoItem.getUuid());
                }
                ToastUtils2.showToast(getHostActivity(this), "" + data.getMsg());
            }
        });
    }

    /**
     * Requests one page of normal replies using the sort type, page size and cursor. Each call
     * adds a new observer owned by this fragment, so results are delivered only while the
     * fragment's lifecycle is active.
     */
    private void loadReplies(String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("sort", sortType);
        params.put("pageSize", pageSize);
        params.put("lastValue", lastValue);
        viewModel.getReplyList(params).observe(this, new Observer<TDataList<ReplyInfoBean>>() {
            @Override
            public void onChanged(@Nullable TDataList<ReplyInfoBean> replyList) {
                // Only result 1 with data is handled; any other response leaves the lists, footer
                // and cursor as they were.
                if ((replyList.getResult() == 1) && (replyList.getData() != null)) {
                    // An empty cursor means this is the first page, so earlier normal replies are
                    // dropped before the new ones are appended.
                    if (StringUtils3.isEmpty(lastValue)) {
                        List<ReplyInfoBean> replies = getTopLevelReplies(VideoCommentFragment.this);
                        replies.clear();
                    }
                    TList<ReplyInfoBean> tList = replyList.getData();
                    // lastPage is used as a flag: 1 tells the footer and list there is no more
                    // data, any other value lets auto load continue.
                    int pageCount = tList.getLastPage();
                    // The cursor only moves when the server returns a non-empty one; otherwise the
                    // previous value is kept for the next request.
                    if (!StringUtils3.isEmpty(tList.getLastValue())) {
                        lastValue = tList.getLastValue();
                    }
                    List<ReplyInfoBean> list = tList.getList();
                    if (pageCount == 1) {
                        getReplyRecyclerView(VideoCommentFragment.this).loadMoreFinish(false, false);
                        getLoadMoreFooter(VideoCommentFragment.this).onLoadFinish(false, false);
                    } else {
                        getReplyRecyclerView(VideoCommentFragment.this).loadMoreFinish(false, true);
                        getLoadMoreFooter(VideoCommentFragment.this).onLoadFinish(false, true);
                    }
                    // Sorting runs before the new page is appended, so the new page keeps server
                    // order at the end of the list until the next sort.
                    sortRepliesOf(VideoCommentFragment.this);
                    // An empty page shows the "no comments" hint only while no cursor has been
                    // received yet; in either case it returns before the rows are rebuilt or the
                    // refresh is stopped.
                    if ((list == null) || list.isEmpty()) {
                        if (StringUtils3.isEmpty(lastValue)) {
                            getHintText(VideoCommentFragment.this).setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    getHintText(VideoCommentFragment.this).setVisibility(View.GONE);
                    getTopLevelReplies(VideoCommentFragment.this).addAll(list);
                    // The rows are rebuilt now, but the adapter is told 100 ms later through the
                    // main-thread handler.
                    buildItemListOf(VideoCommentFragment.this);
                    finishRefresh(VideoCommentFragment.this);
                    getHandler(VideoCommentFragment.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Replaces hotReplies with the server's list, then resets the cursor and calls loadReplies, so
     * hot replies always arrive before the first page of normal replies and the whole list is
     * rebuilt from scratch.
     */
    private void loadHotReplies(String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("sort", sortType);
        viewModel.getReplyListPage(params).observe(this, new Observer<TDataList<ReplyInfoBean>>() {
            @Override
            public void onChanged(@Nullable TDataList<ReplyInfoBean> replyList) {
                if ((replyList.getResult() == 1) && (replyList.getData() != null)) {
                    List<ReplyInfoBean> replies = replyList.getData().getList();
                    getHotReplies(VideoCommentFragment.this).clear();
                    getHotReplies(VideoCommentFragment.this).addAll(replies);
                    lastValue = "";
                    loadReplies(uuid);
                }
            }
        });
    }

    /**
     * Turns the footer into the load-more view with auto load, so reaching the list end calls
     * loadMoreListener; the footer stays hidden until a load result arrives.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(activity);
        replyRecyclerView.addFooterView(loadMoreFooter);
        replyRecyclerView.setLoadMoreView(loadMoreFooter);
        replyRecyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        replyRecyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.getFootView().setBackgroundColor(Color.parseColor("#fafafa"));

        loadMoreFooter.hideFootView();
    }

    /**
     * Stops the spinner and clears the flag only when a pull refresh is in progress, so calling it
     * after a page load without a refresh has no effect.
     */
    private void finishRefresh() {
        if (refreshing) {
            refreshLayout.finishRefresh();
            refreshing = false;
        }
    }

    /**
     * Rebinds every row without a structural change, leaving item positions and ids as they are.
     */
    private void notifyItemsChanged() {
        if (replyAdapter != null) {
            replyAdapter.notifyItemRangeChanged(0,replyAdapter.getItemCount());
        }
    }

    //两层排序，根据"isTop"是否置顶，根据"insertTime"降序
    private void sortReplies() {
        // replies is initialised at declaration, so this guard only applies if another class
        // replaces it with null.
        if (replies == null) {
            return;
        }
        Comparator<ReplyInfoBean> comparator = new Comparator<ReplyInfoBean>() {
            @Override
            public int compare(ReplyInfoBean left, ReplyInfoBean right) {
                // Pinned replies (higher isTop) come first, then newest insertTime first. Equal
                // times return 0, so ties keep their order.
                if (left.getIsTop() == right.getIsTop()) {
                    return left.getInsertTime() < right.getInsertTime() ? 1 : (left.getInsertTime() > right.getInsertTime() ? -1 : 0);
                } else {
                    return left.getIsTop() <= right.getIsTop() ? 1 : -1;
                }
            }
        };
        Collections.sort(hotReplies, comparator);
        Collections.sort(replies, comparator);
    }

    ////////视频评论，回复列表///////
    /////////////////////////////////

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        replyInputText.setOnClickListener(this);
        replyBgView.setOnClickListener(this);
    }

    /**
     * Host callbacks: onEditorStateChanged gets 0 when the editor opens and 1 when it closes,
     * onSubReplyRequested gets the parent root of a tapped sub-reply, and the last two are fired
     * by the header's back and cancel buttons.
     */
    public interface ReplyPanelListener {
        void onEditorStateChanged(int state);

        void onSubReplyRequested(ReplyInfoBean reply, int position);

        void onBackRequested();

        void onCancelRequested();
    }

    /**
     * The arguments are captured here so bindViews can read them during onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() != null) {
            activity = getActivity();
        }
        fragmentArgs = getArguments();
    }

    /**
     * Registers for EventBus events, reads the arguments, builds the thread header when needed and
     * binds every view; it runs once per view creation.
     */
    private void bindViews(View view) {
        EventBus.getDefault().register(this);

        if (fragmentArgs != null) {
            orderType = fragmentArgs.getInt("orderType", 0);
            // Missing keys leave videoItem or topReply null; list mode in updateHeader then reads
            // from videoItem, so it needs that argument.
            videoItem = fragmentArgs.getParcelable("videoItemBean");
            topReply = fragmentArgs.getParcelable("replyInfoBean");
            subReplyCount = fragmentArgs.getInt("subReplyCount", 0);
            directReply = fragmentArgs.getBoolean("direct_reply");
        }
        if (topReply != null) {
            replyHeaderView = createTopReplyView();
        }

        backButton = view.findViewById(R.id.iv_backview);
        backButton.setVisibility(View.VISIBLE);
        titleText = view.findViewById(R.id.tvComment);

        commentCountText = view.findViewById(R.id.tvCommentCount);
        cancelButton = view.findViewById(R.id.btnCancal);

        hintText = view.findViewById(R.id.tv_hint);
        bottomBar = view.findViewById(com.gartetor.R.id.bottomBar);
        imageButton = bottomBar.findViewById(R.id.btnSelectImage);
        replyInputText = bottomBar.findViewById(R.id.etReplyText);
        replyInputText.setHint("写评论...");
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_layout);
        // Pull-to-refresh is disabled, so the refresh listener set in initRecyclerView only fires
        // if another class enables it again.
        refreshLayout.setEnableRefresh(false);
        replyRecyclerView = view.findViewById(R.id.rv_reply_list);
        progressBar = view.findViewById(R.id.pbWait);
        replyBgView = view.findViewById(R.id.reply_bg);
        // Hidden until openReplyEditor shows it and hidden again in onResult.
        replyBgView.setVisibility(View.GONE);
    }

    /**
     * In thread mode the reply target defaults to topReply, the count label is hidden and the
     * sub-replies are shown without any network load. In list mode the count comes from videoItem,
     * the back button is hidden and the hot-then-normal load starts.
     */
    private void updateHeader() {
        if (topReply != null) {
            replyTarget = topReply;
            backButton.setVisibility(View.VISIBLE);
            titleText.setText("评论回复");
            commentCountText.setVisibility(View.GONE);
            List<ReplyInfoBean> subReplies = topReply.getSecondComment();
            // With no sub-replies nothing is rebuilt, so listItems stays empty and only the header
            // row appears.
            if (subReplies != null && !subReplies.isEmpty()) {
                replyAdapter.updateBodyStatus(subReplyCount);
                // The sub-replies are copied into this fragment's own list, so later changes to it
                // reach topReply only through setSecondComment.
                this.subReplies.clear();
                this.subReplies.addAll(subReplies);
                setSubReplies(this.subReplies);
            }
        } else {
            commentCountText.setVisibility(View.VISIBLE);
            commentCount = videoItem.getCommentCount();
            commentCountText.setText("" + commentCount);
            backButton.setVisibility(View.GONE);
            titleText.setText("评论");
            loadHotReplies(videoItem.getUuid());
        }
    }

    /**
     * The adapter is given the listItems instance itself, so clearing and refilling that list is
     * what changes the rows; assigning a new list object to the field would not.
     */
    private void initAdapter() {
        replyAdapter = new ReplyAdapter2(listItems);
        bindAdapterListener(replyAdapter);
        replyAdapter.updateBodyItem(displayMode);
        if (videoItem != null) {
            // In thread mode without a videoItem argument the adapter keeps its default user
            // authority.
            replyAdapter.setUserAuth(videoItem.getUserAuth());
        }
    }

    /**
     * Uses TopLayoutManager, drops focus so a finished load does not take focus, and turns off
     * change animations and all animation durations so full data-set refreshes apply without
     * animation.
     */
    private void initRecyclerView() {
        layoutManager = new TopLayoutManager(getContext());
        replyRecyclerView.setLayoutManager(layoutManager);

        replyRecyclerView.setFocusableInTouchMode(false);  //加载完 不自动获取焦点
        replyRecyclerView.setFocusable(false);

        replyRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) replyRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        replyRecyclerView.getItemAnimator().setAddDuration(0);
        replyRecyclerView.getItemAnimator().setChangeDuration(0);
        replyRecyclerView.getItemAnimator().setMoveDuration(0);
        replyRecyclerView.getItemAnimator().setRemoveDuration(0);

        // Stable ids must be set before the adapter is attached; RecyclerView throws if this is
        // changed while observers are registered.
        replyAdapter.setHasStableIds(true);
        replyRecyclerView.setAdapter(replyAdapter);
        // The header is added only after the adapter is set, and only in thread mode.
        if (replyHeaderView != null) {
            replyAdapter.addHeaderView(replyHeaderView);
        }
        // Needs replyRecyclerView and activity, both set by this point.
        initLoadMore();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshing = true;
                // With no network the refresh ends at once; otherwise it stays open until
                // finishRefresh runs after the next page arrives.
                if (!NetworkUtils.isNetworkAvailable(getHostActivity(VideoCommentFragment.this))) {
                    finishRefresh();
                }
            }
        });
        replyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes the floating audio player switch window.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().dismissWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll step records the current time in lastClickTime.
                lastClickTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Full rebind of all rows; a no-op before initAdapter has run.
     */
    public void notifyDataSetChanged() {
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With "direct_reply" set, the editor opens right away for the video, but posted to run after
     * the current message so the view is in place first.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (directReply) {
            new Handler().post(() -> openReplyEditor(0, false, -1));
        }
    }

    private void showReplyEditor(ReplyInfoBean reply) {
        openReplyInputAt(reply, -1);
    }

    /**
     * Fast repeated clicks are dropped. The request is chosen from the reply's current isPraise
     * (praise when 0, cancel otherwise), so callers must call this before flipping the local flag.
     * The response is not used to change any state.
     */
    private void likeReply(ReplyInfoBean reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", reply.getUuid());

        (reply.getIsPraise() == 0 ? viewModel.praiseReply(params) : viewModel.cancelPraiseReply(params)).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null) {
                    data.getResult();
                }
            }
        });
    }

    /**
     * On result 1 the reply is removed locally and the counts are updated; a failed or empty
     * response changes nothing.
     */
    private void deleteReply(ReplyInfoBean c) {
        if (c == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", c.getUuid());
        viewModel.deleteTopicReply(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if ((data != null) && (data.getResult() == 1)) {
                    ToastUtils2.showToast(getHostActivity(VideoCommentFragment.this), "" + data.getMsg());
                    removeReplyOf(VideoCommentFragment.this, c);
                    // Thread mode removes one sub-reply: the thread count drops by one and the
                    // total is reset from videoItem then decremented. Example: videoItem count 10
                    // gives commentCount 9, which is written back below.
                    if (topReply != null) {
                        subReplyCount--;
                        replyAdapter.updateBodyStatus(subReplyCount);
                        setCommentCount2(VideoCommentFragment.this, videoItem.getCommentCount());
                        commentCount--;
                    } else {
                        // List mode removes the reply plus any sub-replies it carries. Example:
                        // count 10 and a root holding 2 loaded sub-replies gives 10 - (2 + 1) = 7;
                        // a reply with no sub-reply list subtracts 1.
                        List<ReplyInfoBean> subReplyList = c.getSecondComment();
                        int subReplySize = subReplyList == null ? 0 : subReplyList.size();
                        setCommentCount2(VideoCommentFragment.this, videoItem.getCommentCount() - (subReplySize + 1));
                        getCommentCountText(VideoCommentFragment.this).setText("" + getCommentCount2(VideoCommentFragment.this));
                    }
                    videoItem.setCommentCount(getCommentCount2(VideoCommentFragment.this));
                    // The "no comments" hint follows the new total: shown at 0 or below, hidden
                    // above.
                    if (getCommentCount2(VideoCommentFragment.this) <= 0) {
                        getHintText(VideoCommentFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getHintText(VideoCommentFragment.this).setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Same icon and text rules as the header row, used after a praise toggle on the header.
     */
    private void bindPraise(ReplyInfoBean reply, TextView btnPraise) {
        if (reply.getIsPraise() == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_do_praise_null_new), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_group_do_praised_new), null, null, null);
        }
        if (reply.getPraiseCount() <= 0) {
            btnPraise.setText("");
        } else {
            btnPraise.setText(CountFormatter.format(reply.getPraiseCount()));
        }
    }

    /**
     * Opens the profile screen for the given ids; when the arguments carry "clazzData" course
     * info, it is forwarded together with a source marker. getArguments must be non-null here.
     */
    public void openChat(String uid, String puid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), puid, uid);
        ChatCourseInfo info = getArguments().getParcelable("clazzData");
        if (info != null) {
            intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode54);
            intent.putExtra("clazzData", info);
        }
        startActivityForResult(intent, REQUEST_CODE_CHAT);
    }

    /**
     * Passes the current account's uid and puid together with the report type and source id in one
     * "args" bundle.
     */
    private void openReport(String type, long sourceId) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Puts the editor into edit mode for replyBy (its content is preloaded in openReplyEditor)
     * while reply becomes the target being answered.
     */
    private void openReplyInput(ReplyInfoBean replyBy, ReplyInfoBean reply, int position) {
        editingReply = replyBy;
        replyTarget = reply;
        openReplyEditor(0, false, position);
    }

    private void openReplyTo(ReplyInfoBean replyBy, ReplyInfoBean reply) {
        openReplyInput(replyBy, reply, -1);
    }

    /**
     * Sets only the target; any pending editingReply is left unchanged.
     */
    private void openReplyInputAt(ReplyInfoBean reply, int position) {
        replyTarget = reply;
        openReplyEditor(0, false, position);
    }

    /**
     * 从本地列表中删除一条回复
     */
    private void removeReply(ReplyInfoBean reply) {
        // In thread mode the deleted reply is searched only among topReply's sub-replies. In list
        // mode it is searched among hot and normal roots, then among each root's sub-replies.
        if (topReply != null) {
            // The field is pointed at topReply's own list, so removing from it changes topReply
            // directly before the rows are rebuilt.
            subReplies = topReply.getSecondComment();
            for (int i = 0; i < subReplies.size(); i++) {
                if (subReplies.get(i).getId() == reply.getId()) {
                    subReplies.remove(i);
                    setSubReplies(subReplies);
                    topReply.setSecondComment(subReplies);
                    break;
                }
            }
        } else {
            // Hot replies are checked first; the normal list is then scanned as well, where a root
            // match ends the loop and a sub-reply match returns.
            if (removeFromRoots(hotReplies, reply)) {
                rebuildItems(1);
            }
            for (int i = 0; i < replies.size(); i++) {
                ReplyInfoBean r = replies.get(i);
                if (r.getId() == reply.getId()) {
                    replies.remove(i);
                    rebuildItems(1);
                    break;
                }
                List<ReplyInfoBean> subc = r.getSecondComment();

                for (int j = 0; subc != null && j < subc.size(); j++) {
                    ReplyInfoBean sub = r.getSecondComment().get(j);
                    if (sub.getId() == reply.getId()) {
                        subc.remove(j);
                        rebuildItems(1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first reply whose id matches, whether a root or one of a root's sub-replies, and
     * reports whether anything was removed; only one item is removed per call.
     */
    private boolean removeFromRoots(List<ReplyInfoBean> roots, ReplyInfoBean reply) {
        for (int i = 0; i < roots.size(); i++) {
            ReplyInfoBean r = roots.get(i);
            if (r.getId() == reply.getId()) {
                roots.remove(i);
                return true;
            }
            List<ReplyInfoBean> subc = r.getSecondComment();
            for (int j = 0; subc != null && j < subc.size(); j++) {
                if (subc.get(j).getId() == reply.getId()) {
                    subc.remove(j);
                    return true;
                }
            }
        }
        return false;
    }

    // 在列表中找到该回复的父回复后交给面板处理
    private void dispatchSubReplyClick(ReplyInfoBean reply, int position) {
        ReplyPanelListener l = replyPanelListener;
        if (l != null) {
            ReplyInfoBean parent = null;
            List<Parcelable> items = this.listItems;
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < this.listItems.size(); i++) {
                    Parcelable item = this.listItems.get(i);
                    if (item instanceof ReplyInfoBean) {
                        ReplyInfoBean candidate = (ReplyInfoBean) item;
                        if (candidate != null) {
                            int parentId = reply.getParent_id();
                            if (candidate.getId() == parentId) {
                                parent = candidate;
                                break;
                            }
                        }
                    }
                }
            }
            if (parent != null) {
                replyPanelListener.onSubReplyRequested(parent, position);
            }
        }
    }

    /**
     * The type argument is not used; every call rebuilds the list-mode rows through buildItemList.
     */
    private void rebuildItems(int type) {
        buildItemList();
    }

    /**
     * Maps adapter actions onto this fragment's methods; the empty overrides make those actions
     * no-ops.
     */
    private void bindAdapterListener(ReplyAdapter2 adapter) {
        adapter.setReplyListener(new ReplyActionListener() {
            @Override
            public void onPopupShown(PopupWindow popupWindow) {
            }

            @Override
            public void onPopupDismissed() {
            }

            @Override
            public void onReplyLongClick(ReplyInfoBean reply, int position) {
            }

            @Override
            public void onReply(ReplyInfoBean reply) {
                showReplyEditor(reply);
            }

            @Override
            public void onSubReplyLongClick(ReplyInfoBean reply, int position, int subPosition) {
            }

            @Override
            public void onEditReply(ReplyInfoBean replyBy, ReplyInfoBean toReply) {
                openReplyTo(replyBy, toReply);
            }

            @Override
            public void onEditReplyAt(ReplyInfoBean replyBy, ReplyInfoBean toReply, int position) {
                openReplyInput(replyBy, toReply, position);
            }

            // Stores the expand flag for the reply in the adapter, starts or stops a cast of the
            // reply's detail URL in mode 2, then redraws.
            @Override
            public void onExpandChanged(int position, ReplyInfoBean reply, boolean expand) {
                replyAdapter.setHeaderFlag(reply.getId(), expand);
                if (expand) {
                    ClassCastScreenManager.getInstance().startCast(ApiUrls.invDetailUrl(reply.getUuid()), 2);
                } else {
                    ClassCastScreenManager.getInstance().stopCast(2, ApiUrls.invDetailUrl(reply.getUuid()));
                }
                notifyDataSetChanged();
            }

            @Override
            public void onOpenChat(String uid, String puid) {
                openChat(uid, puid);
            }

            @Override
            public void onReplyClick(ReplyInfoBean reply, int position, boolean subComment, int subPosition) {
                // A tap on a sub-reply goes to the host with its parent root; a tap on a root
                // opens the editor at that row.
                if (subComment) {
                    dispatchSubReplyClick(reply, subPosition);
                } else {
                    openReplyInputAt(reply, position);
                }
            }

            @Override
            public void onSubReplyClick(ReplyInfoBean reply, int position) {
                dispatchSubReplyClick(reply, position);
            }

            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void onDeleteReply(ReplyInfoBean reply) {
                deleteReply(reply);
            }

            @Override
            public void onReplyChanged(ReplyInfoBean reply) {
                rebuildItems(1);
                notifyDataSetChanged();
            }

            // Fast repeated taps are dropped; an isTop of 1 sends the request through setReplyTop,
            // any other value through cancelReplyTop.
            @Override
            public void onToggleTop(ReplyInfoBean reply) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (reply.getIsTop() == 1) {
                    setReplyTop(reply.getUuid());
                } else {
                    cancelReplyTop(reply.getUuid());

                }
            }

            // As with the header, the request goes out with the old state before the flag and
            // count are flipped locally and every row redrawn.
            @Override
            public void onPraise(ReplyInfoBean reply) {
                likeReply(reply);
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onReport(ReplyInfoBean reply) {
                // Reported with type "reply" and the reply's numeric id as source id.
                openReport("reply", reply.getId());
            }

            @Override
            public void onReplyMenuClick(ReplyInfoBean reply, int position) {
            }
        });
    }

    /**
     * Anonymous posting is not supported here, so the editor's switch has no effect.
     */
    @Override
    public void setAnonymous(boolean anonymous) {

    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Back and cancel both notify the host, then post the updated topReply (thread mode) and a
     * count event; both steps are skipped when no listener is set.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, VideoCommentFragment.this);
        int i = v.getId();
        if (i == R.id.iv_backview) {
            if (replyPanelListener != null) {
                replyPanelListener.onBackRequested();
                if (topReply != null) {
                    EventBus.getDefault().post(new ReplyBeanHolder(topReply));
                }
                // The videoItem count is preferred when positive; otherwise the local count is
                // posted if not negative. Example: videoItem 0 and commentCount 0 posts 0. The
                // long is cast to int.
                if (videoItem.getCommentCount() > 0) {
                    EventBus.getDefault().post(new ReplyIndexHolder((int) videoItem.getCommentCount()));
                } else if (commentCount >= 0) {
                    EventBus.getDefault().post(new ReplyIndexHolder((int) commentCount));
                }
            }
        } else if (i == R.id.btnCancal) {
            if (replyPanelListener != null) {
                replyPanelListener.onCancelRequested();
                if (topReply != null) {
                    EventBus.getDefault().post(new ReplyBeanHolder(topReply));
                }
                if (videoItem.getCommentCount() > 0) {
                    EventBus.getDefault().post(new ReplyIndexHolder((int) videoItem.getCommentCount()));
                } else if (commentCount >= 0) {
                    EventBus.getDefault().post(new ReplyIndexHolder((int) commentCount));
                }
            }
        } else if (i == R.id.btnSelectImage) {
            // The image button opens the editor with inputType 1, the text field with inputType 0.
            openReplyEditor(1, false, -1);
        } else if (i == R.id.etReplyText) {
            openReplyEditor(0, false, -1);
        } else if (i == R.id.reply_bg) {
            // Tapping the backdrop lets the editor handle it as a back press.
            if (replyInputFragment != null) {
                replyInputFragment.onBackPressed();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the editor arguments from replyTarget when set (its id as group id and its uuid as
     * replyUuid) or else from videoItem with an empty replyUuid, then attaches or shows the
     * editor, hides the bottom bar and tells the host the editor opened.
     */
    private void openReplyEditor(int inputType, boolean attachmentVisible, int position) {
        String groupId;
        String bbsid;
        String dataUuid;
        String replyUuid = "";
        String hintText;
        try {
            if (replyTarget != null) {
                groupId = replyTarget.getId() + "";
                bbsid = replyTarget.getBbsid();
                dataUuid = replyTarget.getDataUuid();
                replyUuid = replyTarget.getUuid() + "";
                hintText = "回复" + replyTarget.getCreatorName();
            } else {
                groupId = videoItem.getId();
                bbsid = videoItem.getBbsid();
                dataUuid = videoItem.getUuid();
                String topicType = videoItem.getType() + "";
                hintText = "写评论...";
            }
            new Random(System.currentTimeMillis());

            Group group = new Group();
            group.setId(groupId + "");
            group.setBbsid(bbsid);

            Bundle args = new Bundle();
            args.putInt("from", 1);
            args.putInt("commentType", 2);
            args.putInt("inputType", inputType);
            args.putParcelable("group", group);
            args.putString("dataUuid", dataUuid);
            args.putString("replyUuid", replyUuid);
            args.putString("hintText", hintText);
            args.putInt("canChooseOriginalImg", 1);

            // Edit mode preloads the old content and creator name, splits the ";"-separated image
            // string into TopicImage entries (for example "a.jpg;b.jpg" gives two), and passes the
            // reply uuid as "updateUUID".
            if (editingReply != null) {
                String editingContent = editingReply.getContent();
                String imgStrs = editingReply.getContentImgs();
                String targetUuid = editingReply.getUuid();
                String creatorName = editingReply.getCreatorName();
                TopicReply replyForEditor = new TopicReply();
                replyForEditor.setCreater_name(creatorName);
                if (!TextUtils.isEmpty(editingContent)) {
                    replyForEditor.setContent(editingContent);
                }
                List<TopicImage> imgList = new ArrayList<TopicImage>();
                if (!TextUtils.isEmpty(imgStrs)) {
                    String[] imgs = imgStrs.split(";");
                    for (int i = 0; i < imgs.length; i++) {
                        TopicImage topicImage = new TopicImage();
                        topicImage.setImgUrl(imgs[i]);
                        imgList.add(topicImage);
                    }
                    replyForEditor.setImg_data(imgList);
                }
                List<Attachment> attachmentList = replyForEditor.getAttachment();
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    replyForEditor.setAttachment(attachmentList);
                }

                args.putString("updateUUID", targetUuid);
                args.putParcelable("editReply", replyForEditor);
            }

            // An existing editor is reused as is, so arguments built in this call take effect only
            // after onResult has cleared the previous instance.
            if (replyInputFragment == null) {
                replyInputFragment = GroupReplyFragment.newInstance(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        replyBgView.setVisibility(View.VISIBLE);
        ReplyPanelListener l = replyPanelListener;
        if (l != null) {
            l.onEditorStateChanged(0);
        }
        replyInputFragment.setCallback(this);
        // No fragment under the tag means add; the same instance means show; a different instance
        // is removed and the current one added.
        Fragment fg = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (fg == null) {
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost of losing it if the activity is restored.
            getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyInputFragment, fragmentTag).commitAllowingStateLoss();
        } else {
            if (fg.equals(replyInputFragment)) {
                getChildFragmentManager().beginTransaction().show(replyInputFragment).commitAllowingStateLoss();
            } else {
                getChildFragmentManager().beginTransaction().remove(fg).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyInputFragment, fragmentTag).commitAllowingStateLoss();
            }
        }

        // The bottom bar stays hidden while the editor is open; onResult shows it again.
        bottomBar.setVisibility(View.GONE);
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 300);
        }
    }

    /**
     * The editor is removed and the screen restored before the result is read. A null bundle means
     * nothing was posted: the edit state is cleared, and in list mode the target too.
     */
    @Override
    public void onResult(Bundle bundle) {
        if (replyInputFragment != null) {
            getChildFragmentManager().beginTransaction().remove(replyInputFragment).commitAllowingStateLoss();
        }
        replyInputFragment = null;
        replyBgView.setVisibility(View.GONE);
        if (replyPanelListener != null) {
            replyPanelListener.onEditorStateChanged(1);
        }

        bottomBar.setVisibility(View.VISIBLE);

        if (bundle != null) {
            // The "reply" string is first parsed as a JSONObject, so malformed JSON throws
            // JSONException and is caught before Gson maps it to ReplyInfoBean.
            String replyJsonText = bundle.getString("reply", "");
            if (!TextUtils.isEmpty(replyJsonText)) {
                try {
                    JSONObject json = new JSONObject(replyJsonText);
                    Gson gson = GsonProvider.getGson();
                    String jsonText = NBSJSONObjectInstrumentation.toString(json);
                    ReplyInfoBean reply = !(gson instanceof Gson) ? gson.fromJson(jsonText, ReplyInfoBean.class)
                            : NBSGsonInstrumentation.fromJson(gson, jsonText, ReplyInfoBean.class);
                    if (reply != null) {
                        // Thread mode: an edit replaces the matching sub-reply by id in place; a
                        // new reply goes to the front, raises the thread count and sets the total
                        // to videoItem's count plus one (10 becomes 11).
                        if (topReply != null) {
                            String photoUrl = reply.getCreatorPhoto();
                            reply.setCreatorPhoto(photoUrl);
                            if (editingReply != null) {
                                for (int i = 0; i < subReplies.size(); i++) {
                                    if (subReplies.get(i).getId() == reply.getId()) {
                                        subReplies.remove(i);
                                        subReplies.add(i, reply);
                                        editingReply = null;
                                        break;
                                    }
                                }
                            } else {
                                subReplies.add(0, reply);//回复添加到最前面
                                subReplyCount++;
                                replyAdapter.updateBodyStatus(subReplyCount);
                                commentCount = videoItem.getCommentCount();
                                commentCount += 1;//添加一条回复，评论数+1
                                videoItem.setCommentCount(commentCount);
                            }
                            // The rows are rebuilt and the list stored back on topReply, so the
                            // ReplyBeanHolder posted on back carries the change.
                            setSubReplies(subReplies);
                            topReply.setSecondComment(subReplies);
                        } else {
                            // List mode, new reply: with no target it becomes the first root; with
                            // a target it is attached under the root that holds the target. Either
                            // way the total rises by one.
                            if (editingReply == null) {
                                if (replyTarget == null) {
                                    replies.add(0, reply);
                                    hintText.setVisibility(View.GONE);
                                } else {
                                    List<ReplyInfoBean> top = new ArrayList<>();
                                    top.addAll(hotReplies);
                                    top.addAll(replies);
                                    insertReplyUnder(reply, top);
                                }
                                commentCount += 1;//添加一条回复，评论数+1
                                videoItem.setCommentCount(commentCount);
                            } else {
                                // The edited fields are copied onto the bean already in the lists,
                                // so every row that refers to it shows the new content after the
                                // redraw.
                                editingReply.setContent(reply.getContent());
                                editingReply.setContentImgs(reply.getContentImgs());
                                editingReply.setAtTo(reply.getAtTo());
                                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                                    editingReply.setAttachment(reply.getAttachment());
                                }
                                editingReply = null;
                            }
                            // In list mode the target is cleared so the next post goes to the
                            // video; thread mode keeps topReply as the default target.
                            if (topReply == null) {
                                replyTarget = null;
                            }
                            // A new root added at index 0 is then sorted among replies by pin flag
                            // and insertTime before the rows are rebuilt.
                            sortReplies();
                            rebuildItems(1);
                            if (getCommentCount2(VideoCommentFragment.this) <= 0) {
                                getHintText(VideoCommentFragment.this).setVisibility(View.VISIBLE);
                            } else {
                                getHintText(VideoCommentFragment.this).setVisibility(View.GONE);
                                commentCountText.setText("" + getCommentCount2(VideoCommentFragment.this));
                            }
                            notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            editingReply = null;
            if (topReply == null) {
                replyTarget = null;
            }
        }
    }

    /**
     * Attaches the reply under its target only when it carries a root uuid; insertReplyUnder reads
     * replyTarget, so a target must be set before this is called. The rows are then sorted,
     * rebuilt and redrawn.
     */
    private void onReplyAdded(ReplyInfoBean reply) {
        if (!TextUtils.isEmpty(reply.getRootUuid())) {
            List<ReplyInfoBean> top = new ArrayList<>();
            top.addAll(hotReplies);
            top.addAll(replies);
            insertReplyUnder(reply, top);
        }
        if (topReply == null) {
            replyTarget = null;
        }
        sortReplies();
        rebuildItems(1);
        notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(VideoCommentFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(VideoCommentFragment.class.getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(VideoCommentFragment.class.getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(VideoCommentFragment.class.getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(VideoCommentFragment.class.getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, VideoCommentFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setProgressVisibility(int visibility) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the editor is attached the back press is its decision; otherwise true is returned.
     */
    @Override
    public boolean onBackPressed() {
        if (replyInputFragment != null && replyInputFragment.isAdded()) {
            return replyInputFragment.onBackPressed();
        }
        return true;
    }

    /**
     * Thread-mode row builder: a ReplyCountHeader first, then each sub-reply followed by all of
     * its nested replies, each with parent_id set to 0. Example: [s1 with n1, s2] gives rows
     * header, s1, n1, s2. It also stops any refresh and redraws, so callers need no notify.
     */
    private void setSubReplies(List<ReplyInfoBean> subReplies) {
        if (subReplies == null && subReplies.isEmpty()) {
            return;
        }
        listItems.clear();
        List<ReplyInfoBean> tempSubReply = new ArrayList<>();
        List<ReplyInfoBean> replyInfoBeanList = new ArrayList<>();
        replyInfoBeanList.addAll(subReplies);

        ReplyCountHeader replyCountHeader = new ReplyCountHeader();
        listItems.add(replyCountHeader);

        for (ReplyInfoBean subject : replyInfoBeanList) {
            tempSubReply.clear();
            subject.setParent_id(0);
            tempSubReply.add(subject);

            List<ReplyInfoBean> subReplies2 = subject.getSecondComment();
            if (subReplies2 == null || subReplies2.isEmpty()) {
                //回复下没有回复
                listItems.addAll(tempSubReply);
                continue;
            }

            for (ReplyInfoBean r : subReplies2) {
                r.setParent_id(0);
                tempSubReply.add(r);
            }
            listItems.addAll(tempSubReply);
        }
        finishRefresh();
        notifyDataSetChanged();
    }

    // 把新回复挂到目标回复所在的一级回复下
    private void insertReplyUnder(ReplyInfoBean reply, List<ReplyInfoBean> roots) {
        for (ReplyInfoBean r : roots) {
            List<ReplyInfoBean> subReplies = r.getSecondComment();
            ReplyInfoBean parent = r;
            if (r.getId() != replyTarget.getId() && subReplies != null) {
                for (ReplyInfoBean sub : subReplies) {
                    if (sub.getId() == replyTarget.getId()) {
                        parent = sub;
                        break;
                    }
                }
            }
            if (parent.getId() != replyTarget.getId()) {
                continue;
            }

            // When the target is the root itself no replyTo marker is set, so the reply shows as a
            // plain answer to the root.
            if (!parent.equals(r)) {
                ReplyInfoBean parentand = new ReplyInfoBean();
                parentand.setCreatorPuid(replyTarget.getCreatorPuid());
                parentand.setReplyToName(replyTarget.getCreatorName());
                reply.setReplyTo(parentand);
            }

            // A root without a sub-reply list gets an empty one before the reply is appended.
            if (r.getSecondComment() == null) {
                r.setSecondComment(new ArrayList<>());
            }
            r.getSecondComment().add(reply);
            break;
        }
    }

    /**
     * The static helpers from here on act on the given fragment's members: they call its method,
     * return its field, or assign a field and return the value assigned.
     */
    public static void likeReplyOf(VideoCommentFragment fragment, ReplyInfoBean reply) {
        fragment.likeReply(reply);
    }

    public static void removeReplyOf(VideoCommentFragment fragment, ReplyInfoBean reply) {
        fragment.removeReply(reply);
    }

    public static Activity getHostActivity(VideoCommentFragment fragment) {
        return fragment.activity;
    }

    public static void setReplyTopOf(VideoCommentFragment fragment, String uuid) {
        fragment.setReplyTop(uuid);
    }

    public static void cancelReplyTopOf(VideoCommentFragment fragment, String uuid) {
        fragment.cancelReplyTop(uuid);
    }

    public static TextView getHintText(VideoCommentFragment fragment) {
        return fragment.hintText;
    }

    public static VideoItem getVideoItem(VideoCommentFragment fragment) {
        return fragment.videoItem;
    }

    public static void loadHotRepliesOf(VideoCommentFragment fragment, String uuid) {
        fragment.loadHotReplies(uuid);
    }

    /**
     * Returns the live list of normal replies, raw-typed, so callers can clear or extend it
     * directly.
     */
    public static List getTopLevelReplies(VideoCommentFragment fragment) {
        return fragment.replies;
    }

    /**
     * Returns the live hot-reply list, raw-typed.
     */
    public static List getHotReplies(VideoCommentFragment fragment) {
        return fragment.hotReplies;
    }

    public static void sortRepliesOf(VideoCommentFragment fragment) {
        fragment.sortReplies();
    }

    public static void buildItemListOf(VideoCommentFragment fragment) {
        fragment.buildItemList();
    }

    public static void finishRefresh(VideoCommentFragment fragment) {
        fragment.finishRefresh();
    }

    public static Handler getHandler(VideoCommentFragment fragment) {
        return fragment.handler;
    }

    public static void loadRepliesOf(VideoCommentFragment fragment, String uuid) {
        fragment.loadReplies(uuid);
    }

    public static String getLastValue(VideoCommentFragment fragment) {
        return fragment.lastValue;
    }

    public static int getSubReplyCount(VideoCommentFragment fragment) {
        return fragment.subReplyCount;
    }

    public static long getCommentCount2(VideoCommentFragment fragment) {
        return fragment.commentCount;
    }

    public static long setLastClickTime(VideoCommentFragment fragment, long lastClickTime) {
        return fragment.lastClickTime = lastClickTime;
    }

    public static SwipeRecyclerView getReplyRecyclerView(VideoCommentFragment fragment) {
        return fragment.replyRecyclerView;
    }

    public static LoadMoreFooter getLoadMoreFooter(VideoCommentFragment fragment) {
        return fragment.loadMoreFooter;
    }

    public static String setLastValueOf(VideoCommentFragment fragment, String lastValue) {
        return fragment.lastValue = lastValue;
    }

    public static ReplyAdapter2 getReplyAdapter(VideoCommentFragment fragment) {
        return fragment.replyAdapter;
    }

    public static boolean setRefreshing(VideoCommentFragment fragment, boolean refreshing) {
        return fragment.refreshing = refreshing;
    }

    /**
     * Post-decrement: it returns the old value. Example: subReplyCount 3 returns 3 and leaves 2.
     */
    public static int decrementSubReplyCount(VideoCommentFragment fragment) {
        return fragment.subReplyCount--;
    }

    /**
     * Returns the count before decrementing it by one.
     */
    public static long decrementCommentCount(VideoCommentFragment fragment) {
        return fragment.commentCount--;
    }

    public static void deleteReplyOf(VideoCommentFragment fragment, ReplyInfoBean reply) {
        fragment.deleteReply(reply);
    }

    public static void bindPraiseOf(VideoCommentFragment fragment, ReplyInfoBean reply, TextView btnPraise) {
        fragment.bindPraise(reply, btnPraise);
    }

    public static void openReplyToOf(VideoCommentFragment fragment, ReplyInfoBean replyBy, ReplyInfoBean reply) {
        fragment.openReplyTo(replyBy, reply);
    }

    public static void rebuildItemsOf(VideoCommentFragment fragment, int type) {
        fragment.rebuildItems(type);
    }

    public static void showReplyEditorOf(VideoCommentFragment fragment, ReplyInfoBean reply) {
        fragment.showReplyEditor(reply);
    }

    public static void openReplyInputAtOf(VideoCommentFragment fragment, ReplyInfoBean reply, int position) {
        fragment.openReplyInputAt(reply, position);
    }

    public static void openReportOf(VideoCommentFragment fragment, String type, long sourceId) {
        fragment.openReport(type, sourceId);
    }

    public static void openReplyInputOf(VideoCommentFragment fragment, ReplyInfoBean replyBy, ReplyInfoBean reply, int position) {
        fragment.openReplyInput(replyBy, reply, position);
    }

    public static ReplyInfoBean getTopReply(VideoCommentFragment fragment) {
        return fragment.topReply;
    }

    public static void dispatchSubReplyClickOf(VideoCommentFragment fragment, ReplyInfoBean reply, int position) {
        fragment.dispatchSubReplyClick(reply, position);
    }

    public static TextView getCommentCountText(VideoCommentFragment fragment) {
        return fragment.commentCountText;
    }

    public static long setCommentCount2(VideoCommentFragment fragment, long commentCount) {
        return fragment.commentCount = commentCount;
    }

    /**
     * The host should call this before the panel callbacks are needed; without it back, cancel and
     * sub-reply taps do nothing.
     */
    public void setReplyPanelListener(ReplyPanelListener replyPanelListener) {
        this.replyPanelListener = replyPanelListener;
    }
}
