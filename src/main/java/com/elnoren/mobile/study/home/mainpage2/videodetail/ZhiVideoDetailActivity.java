/*
 * Shows one video in a player inside a collapsing app bar, with its creator, counts and actions in
 * a list header, and further videos in a scrolling list below. onCreate reads the launch params,
 * builds views and listeners, then loadData fetches the video detail by uuid and fills the list
 * from the static VideoItemCache, loading more pages through the list view model when needed.
 * Tapping a list item or cancelling the player's preview swaps the current video in place: the
 * cache is reset from the adapter, then binding and list filling run again. start fills the cache
 * before launch, and onDestroy clears it. Comments open in a fragment added to fl_container.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.viewmodel.ZhiVideoListViewModel;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4Main;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4PersonInfo;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.ZhiVideoDetailParams;
import com.elnoren.mobile.study.home.mainpage2.videodetail.player.ZhiVideoView;
import com.elnoren.mobile.study.home.mainpage2.videodetail.viewmodel.ZhiVideoDetailViewModel;
import com.elnoren.mobile.study.home.mainpage2.videodetail.widget.VideoCollapsingToolbarLayout;
import com.elnoren.mobile.study.home.mainpage2.videodetail.widget.VideoOptionButton;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.invitecode.ActivityLauncher;
import app.mainpage.video.cache.VideoItemCache;
import app.mainpage.video.list.VideoListAdapter;
import app.mainpage.video.setting.VideoPlayerCallback;
import app.video.ui.BottomOptionDialog;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.image3.ParcelUtil;
import app.contacts.ContactManager2;
import app.group.topic.reply.VideoCommentFragment;
import d.g.w.reply.item.ReplyIndexHolder;
import group.topic.detail.BaseReplyEditorFragment;
import app.permission.request.PermissionRequester;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click handler, its own load-more listener for both the list and its
 * footer, and its own player callback; initListener wires all of these and needs initViews to have
 * run first.
 */
@NBSInstrumented
public class ZhiVideoDetailActivity extends BaseActivity implements View.OnClickListener,
        SwipeRecyclerView.LoadMoreListener, VideoPlayerCallback {

    /**
     * Passed to ValidateFriendActivity and matched again in onActivityResult, where a RESULT_OK
     * reply redraws the follow button.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 64001;

    /**
     * Last app-bar offset applied by offsetChangedListener. applyAspectRatio resets it to 1, and
     * because 1 is above zero the next callback always passes the skip check, even when it reports
     * an offset of 0.
     */
    public int verticalOffset = 1;

    public ZhiVideoDetailViewModel detailViewModel;
    public ZhiVideoListViewModel listViewModel;

    /**
     * The video currently shown. It stays null until fetchVideoDetail succeeds or onPreviewCancel
     * assigns it, which is why most handlers check it first.
     */
    public VideoItem videoItem;
    /**
     * Launch parameters; initViewModels replaces a missing extra with an empty object, so this is
     * non-null from then on.
     */
    public ZhiVideoDetailParams params;

    // top bar
    public AppBarLayout appBarLayout;
    public VideoCollapsingToolbarLayout collapsingToolbar;
    public ZhiVideoView videoView;

    public RelativeLayout anchorInfoLayout;  // anchor info
    public ImageView anchorAvatar;    // anchor avatar
    public TextView anchorName;    // anchor name
    public TextView anchorFans;    // anchor fans
    public TextView attentionButton;   // attention

    public TextView videoTitle;    // video title
    public ImageView detailArrow;  // description arrow
    public TextView videoDesc;     // video desc
    public TextView videoDesc2;     // video desc

    public View replyBackground;
    public VideoOptionButton praiseButton;
    public VideoOptionButton stepButton;
    public VideoOptionButton collectButton;
    public VideoOptionButton forwardButton;

    public TextView commentNum;
    public ImageView commentArrow;
    public ImageView myAvatar;
    public TextView commentButton;

    // video list
    public MainSwipeRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    public VideoListAdapter adapter;

    public NBSTraceUnit _nbs_trace;

    /**
     * An empty uuid does nothing. Otherwise it observes the detail request with this activity's
     * lifecycle: result code 1 stores the item and binds the player and then the header, and any
     * other code shows the server's error message as a toast. Each call adds a new observer.
     */
    private void fetchVideoDetail(String uuid) {
        if (StringUtils2.isEmpty(uuid)) {
            return;
        }
        detailViewModel.loadVideoItem("3415a2ab-3b0f-49ab-861e-6df47be52596", uuid).observe(this, result -> {
            // A null emission is ignored and leaves the current video in place.
            if (result == null) return;
            if (result.getResult() == 1) {
                videoItem = result.getData();
                bindVideo();
                bindVideoDetail();
            } else {
                ToastUtils2.showToast(this, result.getErrorMsg(), true);
            }
        });
    }

    /**
     * Updates the item and the button before the request is sent, so the UI changes at once.
     * Example: isPraise 1 with count 5 becomes isPraise 0 with count 4. Only the praise branch
     * shows the thank-you toast. Both requests are observed with NoOpObserver.
     */
    private void togglePraise() {
        if (videoItem == null) return;
        if (videoItem.getIsPraise() == 1) {
            // cancel praise
            videoItem.setIsPraise(0);
            videoItem.setPraiseCount(videoItem.getPraiseCount() - 1L);
            refreshPraiseButton();
            detailViewModel.loadPraise(videoItem.getUuid()).observe(this, new NoOpObserver<>());
        } else {
            // praise
            videoItem.setIsPraise(1);
            videoItem.setPraiseCount(videoItem.getPraiseCount() + 1L);
            refreshPraiseButton();
            detailViewModel.loadPraiseStatus(videoItem.getUuid()).observe(this, new NoOpObserver<>());
            ToastUtils2.show(this, "已收到你的点赞，谢谢!");
        }
    }

    /**
     * Inflated with no parent because the recycler view adds it as a header. It assigns every
     * header field that initListener and the bind methods later use, so it must run before them.
     * Praise and step start hidden; refreshPraiseButton is the only place that shows praise again.
     * The comment arrow stays hidden until refreshCommentCount finds comments.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_main_video_detail_header, null);
        anchorInfoLayout = view.findViewById(R.id.rl_anchor_info);
        anchorAvatar = view.findViewById(R.id.iv_anchor_avatar);
        anchorName = view.findViewById(R.id.tv_anchor);
        anchorFans = view.findViewById(R.id.tv_anchor_fans);
        attentionButton = view.findViewById(R.id.tv_attention);

        videoTitle = view.findViewById(R.id.tv_video_title);
        detailArrow = view.findViewById(R.id.iv_detail_arrow);
        videoDesc = view.findViewById(R.id.tv_video_desc);
        videoDesc2 = view.findViewById(R.id.tv_video_desc2);
        praiseButton = view.findViewById(R.id.bt_zan);
        praiseButton.setVisibility(View.GONE);
        stepButton = view.findViewById(R.id.bt_cai);
        stepButton.setVisibility(View.GONE);
        collectButton = view.findViewById(R.id.bt_collect);
        collectButton.setImage(R.drawable.ic_main_video_collect);
        collectButton.setDesc("收藏");
        forwardButton = view.findViewById(R.id.bt_forward);
        forwardButton.setImage(R.drawable.ic_main_video_forward);
        forwardButton.setDesc("转发");

        commentNum = view.findViewById(R.id.tv_comment_num);
        commentArrow = view.findViewById(R.id.iv_comment_arrow);
        commentArrow.setVisibility(View.GONE);
        myAvatar = view.findViewById(R.id.iv_me_avatar);
        commentButton = view.findViewById(R.id.bt_comment);
        // The comment button's light grey background with 4dp corners is built in code, not taken
        // from a resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#F4F4F4"));
        drawable.setCornerRadius(DisplayUtils.dp2px(this, 4.0F));
        drawable.setShape(GradientDrawable.RECTANGLE);
        commentButton.setBackground(drawable);
        return view;
    }

    /**
     * Both view models are scoped to this activity. EventBus registration here lets syncCommentNum
     * receive events until onDestroy unregisters it. The list view model's paging cursor is seeded
     * from params, so paging continues where the caller's list stopped.
     */
    private void initViewModels() {
        detailViewModel = ViewModelProviders.of(this).get(ZhiVideoDetailViewModel.class);
        listViewModel = ViewModelProviders.of(this).get(ZhiVideoListViewModel.class);
        EventBus.getDefault().register(this);

        params = getIntent().getParcelableExtra("params");
        // From here on, params.getX calls in initViews and loadData cannot hit a null params.
        params = params == null ? new ZhiVideoDetailParams() : params;
        listViewModel.lastPage = params.getLastPage();
        listViewModel.lastValue = params.getLastValue();
    }

    /**
     * Does nothing once the last page is reached. The source is the first non-null of Param4Main,
     * Param4History and Param4PersonInfo; if none is set, no request is made and the footer is
     * left as it is.
     */
    private void loadRecommendList() {
        if (listViewModel.isLastPage()) {
            return;
        }

        LiveData listData = null;
        if (params.getParam4Main() != null) {
            Param4Main main = params.getParam4Main();
            listData = listViewModel.loadVideoList(main.getBbsId(), main.getLabelUuid());
        } else if (params.getParam4History() != null) {
            listData = listViewModel.loadDefaultVideoList();
        } else if (params.getParam4PersonInfo() != null) {
            Param4PersonInfo personInfo = params.getParam4PersonInfo();
            listData = listViewModel.loadPagedVideoList(personInfo.getOtherPuid());
        }

        if (listData != null) {
            listData.observe(this, (Observer<Result>) result -> {
                if (result != null && result.getResult() == 1) {
                    // The true flag appends the page to the current items. loadMoreFinish is then
                    // told whether more pages remain, based on the cursor the view model has just
                    // advanced.
                    adapter.updateItems((List) result.getData(), true);
                    recyclerView.loadMoreFinish(false, !listViewModel.isLastPage());
                    recyclerView.stopScroll();
                } else {
                    // On failure or a null result, load-more is reset so it can be triggered
                    // again, and the footer is re-evaluated against the unchanged list.
                    recyclerView.resetLoadMore();
                    updateFooterState();
                }
            });
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // scrollListener, adapterCallback and itemClickListener are field initializers, so they
        // already exist when this runs during onCreate.
        videoView.setPlayerEventCallback(this);
        replyBackground.setOnClickListener(this);
        anchorInfoLayout.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        detailArrow.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        myAvatar.setOnClickListener(this);
        commentArrow.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // The footer reports to the same onLoadMore as the list's auto-load, so both paths end in
        // loadRecommendList and its last-page check.
        loadMoreFooter.setLoadMoreListener(this);
        adapter.setVideoActionListener(adapterCallback);
    }

    /**
     * The order matters: params must exist before initViews reads their aspect ratio, views before
     * listeners are attached, and listeners before loadData so results arrive on a ready screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ZhiVideoDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page_video_detail);
        initViewModels();
        initViews();
        initListener();
        loadData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The null check covers any resume before initViews has assigned the player.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ZhiVideoDetailActivity.class.getName());
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Pauses playback whenever the screen leaves the foreground; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void hideReplyFragment() {
        // Closes the input panel before removing the fragment. State loss is allowed because this
        // also runs from onPreviewCancel and may come after state has been saved.
        if (replyFragment != null && replyFragment.isAdded()) {
            replyBackground.setVisibility(View.GONE);
            BaseReplyEditorFragment f = replyFragment.replyInputFragment;
            if (f != null) {
                f.onBackPressed();
            }
            getSupportFragmentManager().beginTransaction()
                    .remove(replyFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The detail fetch and the list fill run independently; the list comes from the cache and does
     * not wait for the detail result.
     */
    private void loadData() {
        fetchVideoDetail(params.getUuid());
        loadRecommendVideos();
    }

    /**
     * The header is built before it is added, and the footer is both added as a footer and
     * registered as the load-more view, with auto-load on. The footer starts hidden until
     * updateFooterState decides. The player is first sized from the ratio in params and resized by
     * bindVideo once the detail arrives.
     */
    private void initViews() {
        appBarLayout = findViewById(R.id.appbarLayout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        videoView = findViewById(R.id.view_video);
        replyBackground = findViewById(R.id.reply_bg);

        View view = createHeaderView();

        recyclerView = findViewById(R.id.rv_video);
        recyclerView.disableItemAnimations();
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.addHeaderView(view);

        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.setContentColor(Color.parseColor("#FFFFFF"));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();

        adapter = new VideoListAdapter(this);
        recyclerView.setAdapter(adapter);

        disableAppBarDrag();
        applyAspectRatio(params.getAspectRatio());
    }

    /**
     * Called from onDestroy so the player's resources are freed with the screen.
     */
    private void releaseVideo() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * The cache is cleared here so items from this screen are not left in the shared static list.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        releaseVideo();
        VideoItemCache.clear();
        super.onDestroy();
    }

    /**
     * 更换视频
     */
    private void bindVideo() {
        int videoWidth = 0;
        int videoHeight = 0;
        float videoRatio = 0.0f;
        if (videoItem.getAttVideoInfo() != null) {
            videoWidth = videoItem.getAttVideoInfo().getVideoWidth();
            videoHeight = videoItem.getAttVideoInfo().getVideoHeight();
            boolean isPortraitVideo = videoWidth > 0 && videoHeight > videoWidth;
            videoRatio = isPortraitVideo ? 1.0f * videoWidth / videoHeight : 1.7777778f;
        }
        applyAspectRatio(videoRatio);
        videoView.setVideoInfo(videoItem);
        // The source is fetched automatically only on Wi-Fi. Elsewhere the player asks for it
        // through the onTipClick callback.
        if (StringUtils2.isWifiConnected(this)) {
            onTipClick();
        }
    }

    /**
     * Keeps the player filling what is left of the app bar: its height is the measured app-bar
     * height plus the offset, which is negative while collapsing. For example, 1200 with an offset
     * of -300 gives 900. A repeated offset that is zero or below is skipped to avoid a useless
     * relayout. It is attached only for ratios in (0, 1].
     */
    public final AppBarLayout.OnOffsetChangedListener offsetChangedListener
            = (appBarLayout, verticalOffset) -> {
        if (ZhiVideoDetailActivity.this.verticalOffset <= 0 && ZhiVideoDetailActivity.this.verticalOffset == verticalOffset) {
            return;
        }
        ZhiVideoDetailActivity.this.verticalOffset = verticalOffset;
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.height = appBarLayout.getMeasuredHeight() + verticalOffset;
        videoView.setLayoutParams(params);
    };

    /**
     * 更新关注按钮
     */
    private void refreshFollowButton() {
        if (videoItem != null) {
            boolean isFriend = ContactManager2.getInstance(this).isPuidFriend(videoItem.getCreatorPuid());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(isFriend ? "#CCCCCC" : "#0099FF"));
            drawable.setCornerRadius(DisplayUtils.dp2px(this, 13.0F));
            drawable.setShape(GradientDrawable.RECTANGLE);
            attentionButton.setBackground(drawable);
            attentionButton.setText(isFriend ? "已关注" : "+ 关注");
            attentionButton.setVisibility(View.VISIBLE);
        } else {
            attentionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Month, day and time with no year. It is used only by bindCreatorInfo, on the main thread.
     */
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * 禁用AppBar拖动
     */
    private void disableAppBarDrag() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
            lp.setBehavior(behavior);
            // Re-setting the params makes the coordinator pick up the newly attached behavior.
            appBarLayout.setLayoutParams(lp);
        }
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
    }

    /**
     * 更新评论数
     */
    private void refreshCommentCount() {
        ImageLoader2.loadAvatar(this, AccountManager.getInstance().getCurrentAccount().getPic(), myAvatar, R.drawable.icon_user_head_portrait);
        if (videoItem != null) {
            commentNum.setText(String.valueOf(videoItem.getCommentCount()));
            commentArrow.setVisibility(videoItem.getCommentCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    // Shows the load-more footer only when the list holds more items than are visible
    private void updateFooterState() {
        // An empty adapter hides the footer without asking the layout manager anything.
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // The footer is shown when the last index is greater than the span of visible rows.
            // Example: 20 rows (last index 19) with rows 3 to 8 visible gives 19 > 5, so it shows.
            // If all 4 rows (0 to 3) fit, 3 > 3 is false, so it hides. A last-visible value of -1
            // means nothing is laid out, and the footer hides.
            if (lastPosition > lastVisiblePosition - layoutManager.findFirstVisibleItemPosition() && lastVisiblePosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * 更新赞/顶状态
     */
    private void refreshPraiseButton() {
        if (videoItem != null) {
            praiseButton.setImage(videoItem.getIsPraise() == 1 ?
                    R.drawable.ic_main_video_has_praise : R.drawable.ic_main_video_praise);
            praiseButton.setDesc("" + videoItem.getPraiseCount(),
                    Color.parseColor(videoItem.getIsPraise() == 1 ? "#0099FF" : "#999999"));
            praiseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定作者信息
     */
    private void bindCreatorInfo() {
        if (videoItem != null) {
            ImageLoader2.loadAvatar(this, videoItem.getCreatorPhoto(),
                    anchorAvatar, R.drawable.icon_user_head_portrait);
            anchorName.setText(videoItem.getCreatorName());
            anchorFans.setText("粉丝");
            videoTitle.setText(videoItem.getTitle());

            StringBuilder desc = new StringBuilder();
            desc.append(videoItem.getUsageCount()).append("次观看");
            if (videoItem.getInsertTime() > 0) {
                desc.append(" · ").append(dateFormat.format(new Date(videoItem.getUpdateTime()))).append("发布");
            }
            videoDesc.setText(desc.toString());

            videoDesc2.setText(videoItem.getIntroduce());
        }
    }

    /**
     * 绑定视频信息
     */
    private void bindVideoDetail() {
        bindCreatorInfo();
        refreshFollowButton();
        refreshPraiseButton();
        refreshCommentCount();
    }

    /**
     * 加载推荐视频
     */
    private void loadRecommendVideos() {
        List<VideoItem> items = VideoItemCache.getItems();
        adapter.updateItems(items, false);
        recyclerView.loadMoreFinish(false, !listViewModel.isLastPage());

        if (items != null && items.size() < 5) {
            loadRecommendList();
        }
    }

    /**
     * The comment fragment most recently added by openCommentPage.
     */
    public VideoCommentFragment replyFragment;
    /**
     * Set by onSubReplyRequested just before openCommentPage(2, ...) reads it.
     */
    public ReplyInfoBean replyInfoBean;

    /**
     * Does nothing without a video. Type 2 adds the selected reply and its sub-reply count for a
     * reply thread; type 1 sends only the video. directReply is passed as "direct_reply": the
     * comment button sends true and the comment arrow sends false. Each call adds a new fragment
     * to fl_container and makes it replyFragment.
     */
    private void openCommentPage(int type, boolean directReply) {
        if (videoItem == null) return;
        findViewById(R.id.fl_container).setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        if (type == 2) {
            bundle.putParcelable("replyInfoBean", (Parcelable) ParcelUtil.copyParcelable(replyInfoBean));
            bundle.putInt("subReplyCount", subReplyCount);
        }
        bundle.putBoolean("direct_reply", directReply);
        bundle.putParcelable("videoItemBean", videoItem);
        replyFragment = VideoCommentFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, replyFragment)
                .commitAllowingStateLoss();
        setupReplyListener(replyFragment);
    }

    /**
     * Back and cancel each remove the fragment this listener was attached to, not necessarily the
     * current replyFragment. A sub-reply request stores the reply and count and then opens a type
     * 2 page. Editor state 1 hides the dim background; any other state shows it, so tapping it
     * closes the input through onClick.
     */
    private void setupReplyListener(VideoCommentFragment fragment) {
        fragment.setReplyPanelListener(new VideoCommentFragment.ReplyPanelListener() {
            @Override
            public void onSubReplyRequested(ReplyInfoBean bean, int replyCount) {
                replyInfoBean = bean;
                subReplyCount = replyCount;
                openCommentPage(2, false);
            }

            @Override
            public void onBackRequested() {
                getSupportFragmentManager().beginTransaction().remove(fragment)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onCancelRequested() {
                getSupportFragmentManager().beginTransaction().remove(fragment)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onEditorStateChanged(int state) {
                if (state == 1) {
                    replyBackground.setVisibility(View.GONE);
                } else {
                    replyBackground.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. A negative index is ignored; any other index
     * becomes the new comment count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncCommentNum(ReplyIndexHolder event) {
        if (event.getIndex() >= 0) {
            videoItem.setCommentCount(event.getIndex());
            refreshCommentCount();
        }
    }

    /**
     * If the player was in fullscreen, leaving fullscreen consumes the press and the screen stays
     * open.
     */
    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.exitFullScreen()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Sub-reply count that goes with replyInfoBean into a type 2 comment page.
     */
    public int subReplyCount;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The footer is recalculated on every scroll step, because visibility depends on the
            // visible range.
            updateFooterState();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * The three menu entries are added in the order forward, collect, report, and the selected
     * index maps back in that same order: 0 goes to onShareClick, 1 to onCollect and 2 to
     * onTitleClick, which opens the report page.
     */
    public final VideoListAdapter.VideoActionListener adapterCallback = new VideoListAdapter.VideoActionListener() {
        @Override
        public void onMoreClick(VideoItem item) {
            List<BottomOptionDialog.DialogOption> options = new ArrayList<>();
            options.add(new BottomOptionDialog.DialogOption(R.drawable.ic_main_option_forward, "转发"));
            options.add(new BottomOptionDialog.DialogOption(R.drawable.ic_main_option_collect, "收藏"));
            options.add(new BottomOptionDialog.DialogOption(R.drawable.ic_main_option_report, "举报"));
            BottomOptionDialog dialog = new BottomOptionDialog(ZhiVideoDetailActivity.this);
            dialog.setOptionSelectListener(index -> {
                if (index == 0) {
                    // 转发
                    ZhiVideoDetailActivity.this.onShareClick(item);
                } else if (index == 1) {
                    // 收藏
                    ZhiVideoDetailActivity.this.onCollect(item);
                } else if (index == 2) {
                    // 举报
                    ZhiVideoDetailActivity.this.onTitleClick(item);
                }
            });
            dialog.showOptions(options);
        }

        @Override
        public void onCreatorClick(VideoItem item) {
            if (item != null) {
                // Opens the creator's page by puid, as openCreatorProfile does for the header.
                ActivityLauncher.launchNewTaskPage(ZhiVideoDetailActivity.this, item.getCreatorPuid());
            }
        }

        @Override
        public void onVideoClick(VideoItem item) {
        }
    };

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // The position is passed straight to adapter.getItem, and a null item leaves
            // everything unchanged.
            VideoItem item = adapter.getItem(position);
            if (item != null) {
                // The cache is reset to the items after the clicked one, so loadRecommendVideos
                // then shows what follows it. The old video stays on screen until the detail fetch
                // returns and bindVideo runs.
                VideoItemCache.setItems(adapter.getNonBannerItemsAfter(position));
                fetchVideoDetail(item.getUuid());
                loadRecommendVideos();
            }
        }
    };

    /**
     * Called by the player and by bindVideo on Wi-Fi. It looks up the play data by object id and
     * passes any non-null result to the player, whatever its code. The play is recorded only for
     * result code 1.
     */
    @Override
    public void onTipClick() {
        if (videoItem != null && videoItem.getAttVideoInfo() != null) {
            listViewModel.getVideoData(videoItem.getAttVideoInfo().getObjectId2()).observe(this, data -> {
                if (data != null) {
                    videoView.playVideo(data);
                    if (data.getResult() == 1) {
                        recordPlay(videoItem.getUuid());
                    }
                }
            });
        }
    }

    /**
     * The header and footer are added to the recycler view, not to this adapter, so index 0 is the
     * first video in the list.
     */
    @Override
    public VideoItem getNextVideoItem() {
        return adapter != null ? adapter.getItem(0) : null;
    }

    /**
     * Public route to hideReplyFragment for callers outside this class.
     */
    public void onHideReply() {
        hideReplyFragment();
    }

    @Override
    public int getBaseStatusBarColor() {
        return Color.parseColor("#000000");
    }

    /**
     * Only the friend-validation request with RESULT_OK refreshes the follow button; other results
     * fall through to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND && resultCode == RESULT_OK) {
            refreshFollowButton();
        }
    }

    /**
     * Routed through onBackPressed, so this also leaves fullscreen first when the player is in
     * fullscreen.
     */
    @Override
    public void onFirstActionClick() {
        onBackPressed();
    }

    /**
     * Resets the player to full height and detaches the offset listener, so sizing from a previous
     * video does not carry over. The toolbar gets the ratio in both branches, but only a ratio in
     * (0, 1] re-attaches the listener: 0.5625 does, while 1.7777778 and 0 do not.
     */
    private void applyAspectRatio(float ratio) {
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(lp);
        appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        verticalOffset = 1;
        // Only portrait or square videos let the player shrink with the app bar
        if (ratio > 0.0f && ratio <= 1.0f) {
            collapsingToolbar.setAspectRatio(ratio);
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        } else {
            collapsingToolbar.setAspectRatio(ratio);
        }
    }

    /**
     * Called only after the play data came back with code 1; an empty uuid sends nothing.
     */
    private void recordPlay(String uuid) {
        if (StringUtils2.isNotEmpty(uuid)) {
            listViewModel.getVideoAddress(uuid).observe(this, new NoOpObserver<>());
        }
    }

    /**
     * Closes any reply panel, then moves to the list's first item and binds it directly from list
     * data, with no detail fetch. The cache is rebuilt from the adapter before loadRecommendVideos
     * refills the list.
     */
    @Override
    public void onPreviewCancel() {
        hideReplyFragment();
        // 当前视频
        VideoItem videoItem = getNextVideoItem();
        if (videoItem != null) {
            VideoItemCache.setItems(adapter.getNonBannerItemsAfter(0));
            this.videoItem = videoItem;
            bindVideo();
            bindVideoDetail();
            loadRecommendVideos();
        }
    }

    @Override
    public void onLoadMore() {
        loadRecommendList();
    }

    /**
     * Opens the report page with the signed-in account's uid and puid, type "webURL", and the
     * item's uuid and web URL, all packed into an "args" bundle.
     */
    @Override
    public void onTitleClick(VideoItem item) {
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", "webURL");
        bundle.putString("sourceIdstr", item.getUuid());
        bundle.putString("sourceContent", item.getWebUrl());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Asks for storage permission first. When granted, the bitmap is saved through the detail view
     * model and a toast appears once it reports TRUE. A refusal shows the permission-failed toast,
     * and errors from the request are discarded by the empty consumer.
     */
    @Override
    public void onScreenshot(Bitmap bitmap) {
        new PermissionRequester(this).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe((Consumer<Boolean>) granted -> {
            if (granted) {
                detailViewModel.saveImage(bitmap).observe(this, saved -> {
                    if (Boolean.TRUE == saved) {
                        ToastUtils2.show(this, getString(R.string.preview_image_save));
                    }
                });
            } else {
                ToastUtils2.show(this, getString(R.string.public_permission_external_storage_failed));
            }
        }, (Consumer<Throwable>) throwable -> {});
    }

    /**
     * Entry point. Params go in the intent, while the list is placed in the static cache rather
     * than the intent; loadRecommendVideos reads it back.
     */
    public static void start(Context context, ZhiVideoDetailParams params, List<VideoItem> list) {
        Intent intent = new Intent(context, ZhiVideoDetailActivity.class);
        intent.putExtra("params", params);
        VideoItemCache.setItems(list);
        context.startActivity(intent);
    }

    private void onCollect(VideoItem item) {
    }

    @Override
    public void onWriteNoteClick(VideoItem item) {
    }

    @Override
    public void onShareClick(VideoItem item) {
    }

    /**
     * Every path calls onClickEventExit exactly once: the fast-click guard calls it before
     * returning early, and the normal path calls it at the end. Views are matched by identity
     * against the fields set in createHeaderView and initViews.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (StringUtils2.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == anchorInfoLayout) {
            openCreatorProfile();
        } else if (v == attentionButton) {
            openValidateFriend();
        } else if (v == detailArrow) {
            toggleDescription();
        } else if (v == praiseButton) {
            togglePraise();
        } else if (v == collectButton) {
            onCollect(videoItem);
        } else if (v == forwardButton) {
            onShareClick(videoItem);
        } else if (v == myAvatar) {
            openMyProfile();
        } else if (v == commentButton) {
            openCommentPage(1, true);
        } else if (v == commentArrow) {
            openCommentPage(1, false);
        } else if (v == replyBackground) {
            // Tapping the dim background closes the reply input and hides the background.
            if (replyFragment != null && replyFragment.replyInputFragment != null) {
                replyBackground.setVisibility(View.GONE);
                replyFragment.replyInputFragment.onBackPressed();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openCreatorProfile() {
        if (videoItem != null) {
            ActivityLauncher.launchNewTaskPage(this, videoItem.getCreatorPuid());
        }
    }

    // 展开简介
    private void toggleDescription() {
        boolean isExpand = detailArrow.getRotation() == 0.0f
                || detailArrow.getRotation() == 360.0f;
        detailArrow.setRotation(isExpand ? 180.0f : 360.0f);
        videoDesc2.setVisibility(isExpand ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the creator's puid and current friend state; the outcome comes back through
     * onActivityResult.
     */
    private void openValidateFriend() {
        String puid = videoItem.getCreatorPuid();
        boolean isFriend = ContactManager2
                .getInstance(this).isPuidFriend(puid);
        ValidateFriendActivity.startForResult(this, REQUEST_CODE_VALIDATE_FRIEND,
                puid, isFriend);
    }

    /**
     * Opens the signed-in user's own page through the same launcher used for creators.
     */
    private void openMyProfile() {
        ActivityLauncher.launchNewTaskPage(this, AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ZhiVideoDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * These lifecycle overrides only wrap the super call with tracing start and stop calls.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ZhiVideoDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ZhiVideoDetailActivity.class.getName());
        super.onStop();
    }

}
