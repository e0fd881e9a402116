/*
 * Shows a stack of video category pages: the first lists categories fetched for resource type 3,
 * and tapping one pushes a channel page that slides in over it and loads channels page by page.
 * Pages are kept as root views in pageStack, each tagged with a ContentPageHolder that carries its
 * widgets and paging state, with the layout's own content root at the bottom. Pushing goes through
 * openCataPage, whose PageLoader starts the download only when the slide-in ends. Back presses,
 * the back button or a right swipe cancel that loader and slide the top page out, after which
 * closePage releases and removes it. Tapping a channel opens the video player, and subscribe
 * events go to a bound ResourceCloudService.
 */
package com.elnoren.mobile.contentcenter.video.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.AppConfig;
import app.async.TaskCallback;
import app.lib.data.request.StudyLauncher;
import app.lib.data.task.LoadTask;
import app.common.file.PathUtils;
import common.imageloader.ImageLoader2;
import common.imageloader.ImageLoadingListener2;
import app.util2.ActivityUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.SwipeGestureListener;
import app.util2.ToastUtils2;
import app.swipeback.BaseActivity;
import app.base2.util.StringUtils2;
import app.api.ApiUrls;
import app.anim.AnimationEndListener;
import app.main.core.channel.PageLoader;
import app.main.core.channel.adapter.CataAdapter;
import app.main.core.channel.adapter.ChannelAdapter;
import app.main.core.channel.task.CataListTask;
import app.main.core.channel.task.ChannelListTask;
import app.launch.ResourceOpener;
import app.main.core.rss.ChannelPageResult;
import app.main.core.rss.data.ResourceDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道分类列表
 */
@NBSInstrumented
public class ContentCenterVideoActivity extends BaseActivity implements OnClickListener,
        OnScrollListener, OnGestureListener,
        ServiceConnection, ChannelAdapter.OnSubscribeListener {

    /**
     * Hosts the content root and every pushed page root; onCreate attaches the swipe gesture
     * detector to it.
     */
    public GestureRelativeLayout gestureLayout;
    public View contentRoot;
    public ImageView backButton;
    public ImageView searchButton;

    public TextView titleView;
    public ListView contentList;
    public View loadingView;

    /**
     * Category from the "cata" Intent extra; when it is null, onCreate returns before gestures or
     * the service binding are set up, and onDestroy checks it before unbinding.
     */
    public RssCataInfo initialCata;
    /**
     * Category tapped on the first page; channel list URLs are built from its id.
     */
    public RssCataInfo currentCata;
    public CataAdapter cataAdapter;
    public List<RssCataInfo> cataList;
    public ChannelAdapter channelAdapter;
    public List<RssChannelInfo> channels;
    public ResourceDataManager resourceManager;
    /**
     * Page roots in push order: index 0 is contentRoot and the last entry is the visible page, so
     * a size above 1 means a pushed page can be popped.
     */
    public ArrayList<View> pageStack;
    public Context context;

    public Animation slideInAnim;
    public Animation slideOutAnim;
    public Animation scaleInAnim;
    public Animation scaleOutAnim;

    /**
     * Channel task of the most recently opened page; openCataPage cancels the previous one before
     * replacing it.
     */
    public ChannelListTask dataTask = null;
    public GestureDetector gestureDetector;

    /**
     * Minimum rightward travel in pixels for onFling to treat a fling as back.
     */
    public static final int SWIPE_DISTANCE = 50;

    /**
     * Minimum horizontal fling speed in pixels per second that GestureDetector reports to onFling.
     */
    public static final int SWIPE_VELOCITY = 50;

    public int viewMode = 1;

    /**
     * True from the start of a slide until it ends; while set, animatePageSwitch drops new
     * requests so transitions never overlap.
     */
    public boolean animating;
    /**
     * Loader of the latest opened channel page: load() runs when its slide-in ends, and cancel()
     * runs on back.
     */
    public PageLoader backCallback;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Stays null until onServiceConnected runs, so both subscription callbacks check it first.
     */
    public ResourceCloudService.CloudServiceBinder cloudService;
    public NBSTraceUnit traceUnit;

    /**
     * Per-page widgets and paging state, reached from a page root or its list through the view
     * tag.
     */
    public class ContentPageHolder {
        /**
         * Set by releaseHolder; task callbacks that finish after the page closes check it and skip
         * UI work.
         */
        public boolean finished = false;
        public TextView titleView;
        public Button opdsHomeButton;
        public Button addLibraryButton;
        public ListView contentList;
        public StudyLauncher request;
        public View progressView;
        public View footerView;
        public RelativeLayout moreLayout;
        public ImageView backButton;
        public ImageView searchButton;
        public Button moreButton;
        public LoadTask channelTask;
        public LoadTask cataTask;
        public String label;
        /**
         * Number of the last channel page requested; 1 is what openCataPage loads first, and
         * loadChannelPage increments it before each further request.
         */
        public int pageIndex = 1;
        /**
         * Filled from the result's total count, not its page count; onScroll compares it with the
         * list's item count.
         */
        public int pageCount;
        /**
         * Works as a lock: while true, onScroll starts no load; callbacks set it false only when
         * the result reports more pages than pageIndex.
         */
        public boolean hasMore = true;
    }

    /**
     * 初始化界面视图
     */
    private void injectViews() {
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
        contentRoot = findViewById(R.id.llContentCenter);
        loadingView = findViewById(R.id.pbContentWait);
        titleView = (TextView) contentRoot.findViewById(R.id.tvTitle);
        contentList = (ListView) contentRoot.findViewById(R.id.lvContent);
        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        // The search button is shown and wired to onClick only when search is enabled; otherwise
        // it keeps its layout state.
        if (AppConfig.searchEnabled) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(this);
        }

        loadingView = findViewById(R.id.pbContentWait);
        TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
        // The shared wait view shows a video-specific loading text.
        tvLoading.setText(R.string.loading_videos_please_wait);
    }

    /**
     * 创建page holder
     */
    private ContentPageHolder createPageHolder(boolean addasget) {
        ContentPageHolder pageHolder = new ContentPageHolder();
        // Inflated without a parent; the root joins the screen only when addasget is true.
        View pageRoot = LayoutInflater.from(this).inflate(R.layout.content_center_sublist, null);
        pageHolder.titleView = (TextView) pageRoot.findViewById(R.id.tvTitle);
        pageHolder.opdsHomeButton = (Button) pageRoot.findViewById(R.id.btnOpdsHome);
        pageHolder.contentList = (ListView) pageRoot.findViewById(R.id.lvContent);
        pageHolder.searchButton = (ImageView) pageRoot.findViewById(R.id.btnSearch);
        pageHolder.addLibraryButton = (Button) pageRoot.findViewById(R.id.addLibrary);
        pageHolder.progressView = pageRoot.findViewById(R.id.pbSubContentWait);
        pageHolder.progressView.setVisibility(View.VISIBLE);
        pageHolder.backButton = (ImageView) pageRoot.findViewById(R.id.btnBack);
        pageHolder.backButton.setVisibility(View.VISIBLE);
        pageHolder.backButton.setOnClickListener(this);

        // ***** 显示加载更多 *****//
        pageHolder.footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        pageHolder.moreLayout = (RelativeLayout) pageHolder.footerView.findViewById(R.id.rlWaitMore);
        Button moreButton = (Button) pageHolder.footerView.findViewById(R.id.btnMore);
        // The more button stays hidden; only the waiting layout is shown, by loadChannelPage,
        // while a further page loads.
        moreButton.setVisibility(View.GONE);
        pageHolder.moreLayout.setVisibility(View.GONE);
        // The footer is added before any adapter is set on this list, which older ListView
        // versions require.
        pageHolder.contentList.addFooterView(pageHolder.footerView);
        // ***** 显示更多结束 *****//

        pageRoot.setTag(pageHolder);
        // Tagging the list lets onScroll find the page state from the AbsListView it is given.
        pageHolder.contentList.setTag(pageHolder);
        pageHolder.contentList.setFooterDividersEnabled(false);
        pageHolder.contentList.setOnScrollListener(this);

        // True pushes the page onto the screen and the stack; false is used for the category page,
        // whose data shows in the activity's own list.
        if (addasget) {
            gestureLayout.addView(pageRoot);
            pageStack.add(pageRoot);
        }
        return pageHolder;
    }

    /**
     * 动画切换
     */
    private void animatePageSwitch(boolean slideForward) {
        // A request made during a running slide is dropped, not queued.
        if (animating) {
            return;
        }

        // Needs at least two stack entries: the page on top and the one beneath it.
        final View toView = pageStack.get(pageStack.size() - 1);
        final View fromView = pageStack.get(pageStack.size() - 2);

        if (slideForward) {
            toView.setVisibility(View.VISIBLE);
            toView.startAnimation(slideInAnim);
            // The Animation objects are shared fields, so each call replaces the listener set by
            // the previous call.
            slideInAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (backCallback != null) {
                        // The channel download begins only after the new page is fully in place.
                        backCallback.load();
                    }
                }
            });
            // The page beneath scales out while the new one slides in over it.
            fromView.startAnimation(scaleOutAnim);
        } else {
            // Clears any animation still running on the leaving page, such as an unfinished
            // slide-in, before sliding it out.
            toView.clearAnimation();
            toView.startAnimation(slideOutAnim);
            slideOutAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // closePage clears animating and pops the page; this listener does not clear
                    // it itself.
                    closePage(toView);
                }
            });
            fromView.startAnimation(scaleInAnim);
        }
    }

    /**
     * 获取栈顶的PageHolder
     */
    private ContentPageHolder getTopHolder() {
        // Casts the top root's tag; roots made by createPageHolder carry their holder there.
        View topPageRoot = pageStack.get(pageStack.size() - 1);
        return (ContentPageHolder) topPageRoot.getTag();
    }

    /**
     * 显示订阅的分类列表
     */
    private ContentPageHolder showCataList() {
        // The holder is not pushed, and its own inflated views stay off screen; onCreate swaps its
        // progressView for the activity's loading view.
        ContentPageHolder holder = createPageHolder(false);
        cataList = new ArrayList<>();
        cataAdapter = new CataAdapter(this, cataList, R.layout.video_audio_cata_list_item);
        // Type 3 here makes showChannelList pick the large item layout and makes channel taps open
        // the video player.
        cataAdapter.setType(3);
        contentList.setAdapter(cataAdapter);
        contentList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int id, long arg3) {
                NBSActionInstrumentation.onItemClickEnter(view, id, this);
                // The tapped position indexes cataList directly.
                currentCata = cataList.get(id);
                ContentPageHolder channelPageHolder = showChannelList();
                // The new page is pushed before any load; openCataPage defers the load until the
                // slide-in ends.
                openCataPage(channelPageHolder);
                NBSActionInstrumentation.onItemClickExit();
            }

        });
        contentList.setOnScrollListener(this);
        return holder;
    }

    /**
     * 显示分类下子分类列表
     */
    private ContentPageHolder showChannelList() {
        channels = new ArrayList<>();
        // Type 3 categories use the larger channel item layout; any other type uses the plain one.
        if (cataAdapter.getType() == 3) {
            channelAdapter = new ChannelAdapter(this, channels,
                    R.layout.rss_channel_big_list_item2);
        } else {
            channelAdapter = new ChannelAdapter(this, channels,
                    R.layout.rss_channel_list_item);
        }
        channelAdapter.setType(cataAdapter.getType());
        channelAdapter.setDataManager(resourceManager);
        channelAdapter.setOnSubscribeListener(this);
        // This page joins both the screen and pageStack, so it becomes the top for
        // animatePageSwitch.
        final ContentPageHolder holder = createPageHolder(true);
        holder.titleView.setText(currentCata.getCataName());
        holder.contentList.setAdapter(channelAdapter);
        holder.contentList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int id, long arg3) {
                NBSActionInstrumentation.onItemClickEnter(view, id, this);
                // Positions at or past channels.size() are the footer row; the exit call before
                // returning keeps the enter/exit pair balanced.
                if (id >= channels.size()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                RssChannelInfo channelInfo = channels.get(id);
                // Only type 3 channels open anything; taps on other types do nothing.
                if (cataAdapter.getType() == 3) {
                    VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
                    seriesInfo.setSerid(channelInfo.getUuid());
                    seriesInfo.setTitle(channelInfo.getChannel());
                    // The player gets the series, built from the channel's uuid and name, plus
                    // fixed video type 1, module 3 and the "subscription" origin.
                    Intent intent = new Intent(ContentCenterVideoActivity.this, SsvideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SeriesInfo", seriesInfo);
                    bundle.putInt("videoType", 1);
                    bundle.putInt("resourceType", channelInfo.getResourceType());
                    bundle.putString("from", "subscription");
                    bundle.putInt("moduleId", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The view is recorded for the current account after the player starts.
                    Resource resource = ResourceClassBridge.toResource(channelInfo, AccountManager.getInstance().getCurrentAccount());
                    ResourceOpener.recordResourceView(ContentCenterVideoActivity.this, resource);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        return holder;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each touch first; a consumed swipe never reaches child views. It is
        // null when no category was passed.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (pageStack.size() > 1) {
            if (backCallback != null) {
                // Stops the latest channel loader so nothing fills a page that is being closed.
                backCallback.cancel();
            }
            animatePageSwitch(false);
        } else {
            // Only the base page remains, so back finishes the activity as usual.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnSearch:
                Intent intent = new Intent(this,ContentSearchActivity.class);
                // The search screen receives channel 11.
                intent.putExtra("channel", 11);
                startActivity(intent);
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ContentCenterVideoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center);
        context = this;
        injectViews();
        resourceManager = ResourceDataManager.getInstance(getApplicationContext());
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        scaleInAnim = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
        scaleOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);
        backButton.setOnClickListener(this);
        // Created before the extra is read, so onBackPressed and onFling can read it even when
        // onCreate returns early.
        pageStack = new ArrayList<>();
        initialCata = getIntent().getParcelableExtra("cata");
        // With no category the screen stays empty: no gesture detector, no service binding, and
        // onDestroy skips unbinding.
        if (initialCata == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Categories are loaded only for resource type 3; other types get only the title.
        if (initialCata.getResourceType() == 3) {
            ContentPageHolder holder = showCataList();
            holder.progressView = loadingView;
            // clearData is false because nothing was pushed, so no slide plays.
            loadCataPage(holder, false);
        }
        titleView.setText(initialCata.getCataName());
        // The content root becomes the bottom of the stack; showCataList did not push anything.
        pageStack.add(contentRoot);

        // A right swipe pops the top page only when one is pushed, then returns whatever the base
        // listener decides.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {
            @Override
            public boolean consumeSwipeRight() {
                if (pageStack.size() > 1) {
                    animatePageSwitch(false);
                }
                return super.consumeSwipeRight();
            }
        });

        gestureLayout.setGestureDetector(gestureDetector);

        // Flag 0 binds without creating the service, so cloudService stays null until the service
        // is running and connects.
        bindService(new Intent(this, ResourceCloudService.class), this, 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onDestroy() {
        // bindService is reached only when a category was passed, so unbinding follows the same
        // check.
        if (initialCata != null) {
            unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (pageStack.size() > 0 && e1 != null && e2 != null) {
            // Horizontal means the rightward travel exceeds the vertical travel; a leftward fling
            // gives a negative difference and never passes.
            boolean isSwipeHorizontal = e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY());
            // For example, dx 120, dy 30 and velocityX 400 pass all three tests and go back; dx 40
            // fails the 50 pixel minimum.
            if ((e2.getX() - e1.getX()) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY && isSwipeHorizontal) {
                onBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtils.onActivityPause(context);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ContentCenterVideoActivity.class.getName());
        super.onResume();
        ActivityUtils.onActivityResume(context);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ContentPageHolder holder = (ContentPageHolder) absListView.getTag();
        // Fires when the last row, the footer, is visible and the list either has scrolled or
        // holds exactly pageCount items plus the footer. For example, 10 channels plus the footer
        // give 11 items, and 11 - 1 == 10 matches a total of 10.
        if (totalItemCount > 1 && holder != null && (firstVisibleItem > 0 || totalItemCount - 1 == holder.pageCount)
                && (visibleItemCount + firstVisibleItem == totalItemCount)) {
            // hasMore true means a load is running or no pages remain.
            if (holder.hasMore) {
                return;
            }
            // Locks before loading so repeated scroll events during the request start no second
            // load.
            holder.hasMore = true;
            loadMoreChannels(holder);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The service's binder is cast to its own binder type; the subscription callbacks go
        // through it.
        cloudService = (ResourceCloudService.CloudServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ContentCenterVideoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ContentCenterVideoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ContentCenterVideoActivity.class.getName());
        super.onStop();
    }

    public boolean isOffline() {
        // Shows the no-network toast as a side effect and returns true when the network is
        // unavailable.
        boolean online = StringUtils2.isNetworkAvailable(this.context);
        if (!online) {
            ToastUtils2.showNoNetwork(this.context);
        }
        return !online;
    }

    private void loadMoreChannels(ContentPageHolder holder) {
        // Paging applies only under a type 3 initial category once a category has been tapped.
        if (this.initialCata != null && this.initialCata.getResourceType() == 3 && currentCata != null) {
            loadChannelPage(holder);
        }
    }

    /**
     * 加载分类下子分类列表
     */
    private void loadChannelPage(final ContentPageHolder holder) {
        if (holder.moreLayout != null) {
            // Shows the footer's waiting layout during the request.
            holder.moreLayout.setVisibility(View.VISIBLE);
        }
        ChannelListTask loader = new ChannelListTask(this.context);
        loader.setCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Items were already added one at a time by onUpdateProgress; this refreshes the
                // list once the task ends.
                channelAdapter.notifyDataSetChanged();
                ChannelPageResult data = (ChannelPageResult) result;
                int cnt = data.getPageCount();
                // With a page count of 3, loading page 2 unlocks paging (3 > 2); after page 3 the
                // lock stays on (3 > 3 is false).
                if (cnt > holder.pageIndex) {
                    holder.hasMore = false;
                }
                if (holder.moreLayout != null) {
                    holder.moreLayout.setVisibility(View.GONE);
                }
                holder.pageCount = data.getTotalCount();
            }

            @Override
            public void onUpdateProgress(Object result) {
                // Once the page is released, late items are no longer added to the shared adapter.
                if (!holder.finished) {
                    cacheChannelImage(result);
                }
            }
        });
        // Incremented before the URL is built, so the first call after openCataPage requests page
        // 2.
        holder.pageIndex += 1;
        String url = ApiUrls.getChannelListUrl(currentCata.getCataId(), 3, holder.pageIndex);
        loader.execute(new String[]{url});
    }

    /**
     * 进入二级分类界面
     */
    private void openCataPage(final ContentPageHolder holder) {
        // Only one channel task runs at a time; an earlier one is cancelled.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        dataTask = new ChannelListTask(this.context);
        dataTask.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // The shared channel adapter is emptied before the new items arrive.
                channelAdapter.clear();
            }

            @Override
            public void onPostExecute(Object result) {
                channelAdapter.notifyDataSetChanged();
                ChannelPageResult data = (ChannelPageResult) result;

                int cnt = data.getPageCount();
                // More pages unlock scroll paging; otherwise the footer is removed because nothing
                // more can load.
                if (cnt > holder.pageIndex) {
                    holder.hasMore = false;
                } else {
                    holder.contentList.setFooterDividersEnabled(true);
                    holder.contentList.removeFooterView(holder.footerView);
                }
                // Hides the new page's spinner, shown since createPageHolder.
                if (holder.progressView != null) {
                    holder.progressView.setVisibility(View.GONE);
                }
                holder.pageCount = data.getTotalCount();
            }

            @Override
            public void onUpdateProgress(Object result) {
                cacheChannelImage(result);
            }
        });
        dataTask.setDataManager(resourceManager);
        // Loads and cancels through dataTask as it is now; onBackPressed calls cancel() and the
        // slide-in end calls load().
        backCallback = new PageLoader() {
            @Override
            public void cancel() {
                dataTask.cancel(true);
            }

            @Override
            public void load() {
                // pageIndex is still 1 for a fresh holder, so this requests the first page.
                String url = ApiUrls.getChannelListUrl(currentCata.getCataId(), 3, holder.pageIndex);
                dataTask.execute(new String[]{url});
            }
        };
        // Slides the new page in; load() runs when the slide ends.
        animatePageSwitch(true);
    }

    /**
     * 加载一级分类界面
     */
    private void loadCataPage(final ContentPageHolder holder, boolean clearData) {
        // Category items arrive one by one through onUpdateProgress, cast to RssCataInfo and added
        // to cataAdapter.
        CataListTask loader = new CataListTask(this.context);
        loader.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                cataAdapter.clear();
            }

            @Override
            public void onPostExecute(Object result) {
                // Skips the refresh and spinner change once the holder is released.
                if (!holder.finished) {
                    cataAdapter.notifyDataSetChanged();
                    if (holder.progressView != null) {
                        holder.progressView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (!holder.finished) {
                    cataAdapter.add((RssCataInfo) result);
                }
            }
        });
        // clearData only decides whether a forward slide plays; the adapter is cleared in
        // onPreExecute either way.
        if (clearData) {
            animatePageSwitch(true);
        }
        // Requests the category list for resource type 3.
        loader.execute(new String[]{ApiUrls.getCataListUrl(3)});
    }

    /**
     * 缓存Channel图片.
     */
    private void cacheChannelImage(Object result) {
        final RssChannelInfo channelInfo = (RssChannelInfo) result;
        // The channel is added to the adapter whether or not an image is cached.
        channelAdapter.add(channelInfo);
        if (channelInfo.getImgUrl() != null && !channelInfo.getImgUrl().equals("")
                && channelInfo.getUuid() != null
                && !channelInfo.getUuid().equals("")) {
            // A download is attempted only when the channel has both an image URL and a uuid, the
            // local path is not empty and no file exists there yet.
            final String path = PathUtils.getImagePath(channelInfo.getImgUrl());
            if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
                imageLoader.loadImage(channelInfo.getImgUrl(), new ImageLoadingListener2() {

                    @Override
                    public void onStarted(String url, View view) {

                    }

                    @Override
                    public void onComplete(String url, View view, Bitmap bmp) {
                        if (bmp != null) {
                            // Saves the bitmap as PNG at the cache path and refreshes the list;
                            // failed or cancelled loads leave no file, so a later pass tries
                            // again.
                            CommonUtils2.saveBitmapAsPng(bmp,   path);
                            channelAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(String url, View view) {
                    }

                    @Override
                    public void onFailed(String url, View view, FailReason e) {
                    }
                });
            }
        }

    }

    /**
     * 被订阅
     */
    @Override
    public void onSubscribe(RssChannelInfo channelInfo, long subscribeCntChanged) {
        // The subscription goes to the service only when it is bound, but the change is broadcast
        // either way.
        if (cloudService != null) {
            cloudService.subscribe(channelInfo, subscribeCntChanged);
        }
        ActivityUtils.notifySubscriptionChanged(context);
    }

    /**
     * 取消订阅
     */
    @Override
    public void onUnsubscribe(RssChannelInfo channelInfo) {
        // Unsubscribing does nothing while the service is unbound or the channel is null.
        if (cloudService != null) {
            if (channelInfo != null) {
                cloudService.unsubscribe(channelInfo);
                // The channel's cached image is deleted along with its subscription.
                final String path = PathUtils.getImagePath(channelInfo.getImgUrl());
                if (!StringUtils3.isBlank(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 释放页面holder，停止异步操作
     */
    public void releaseHolder(ContentPageHolder holder) {
        // Cancels any tasks the holder keeps and releases its request.
        if (holder.channelTask != null && !holder.channelTask.isCancelled()) {
            holder.channelTask.cancel(true);
        }
        if (holder.cataTask != null && !holder.cataTask.isCancelled()) {
            holder.cataTask.cancel(true);
        }
        if (holder.request != null) {
            holder.request.release();
        }
        // hasMore true blocks scroll paging, and finished makes pending callbacks skip their UI
        // work.
        holder.hasMore = true;
        holder.progressView = null;
        holder.moreLayout = null;
        holder.finished = true;
    }

    /**
     * 关闭二级分类界面
     */
    private void closePage(final View view) {
        releaseHolder((ContentPageHolder) view.getTag());
        // Removal is posted so the view is not taken out of the layout from inside its own
        // animation-end callback.
        new Handler().post(new Runnable() {
            public void run() {
                gestureLayout.removeView(view);
            }
        });
        // The slide-out listener does not clear this flag, so it is cleared here to allow the next
        // transition.
        animating = false;
        // Pops the closed page so the one beneath becomes the top again.
        pageStack.remove(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes keys straight to the base class; back is handled in onBackPressed.
        return super.onKeyDown(keyCode, event);
    }


}
