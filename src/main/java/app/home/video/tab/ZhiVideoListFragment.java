/*
 * Shows a vertical list of videos and picks one "current" item: the first fully visible non-banner
 * row, which gets cached playback data bound to its holder. Pages come from the view model, either
 * by board and label or by another user's puid, chosen by the params parcelled in newInstance. A
 * refresh, lazy load or load-more goes through updateVisibility into the adapter. After a refresh,
 * a one-shot layout listener runs updateCurrentItem, which calls bindItem. When video data arrives
 * from MainZhiVideoDataManager, the current row is bound again. currentUuid is the shared state
 * that decides whether a row is rebound, and onCreateView must run initView before
 * registerListeners because the listeners use the views and adapter it creates.
 */
package app.home.video.tab;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;
import com.elnoren.mobile.study.home.mainpage2.video.viewmodel.MainZhiVideoDataManager;
import com.elnoren.mobile.study.home.mainpage2.video.viewmodel.ZhiVideoListViewModel;
import com.elnoren.mobile.study.home.mainpage2.videodetail.ZhiVideoDetailActivity;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4Main;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4PersonInfo;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.ZhiVideoDetailParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.elnoren.webkit.layer.data.VideoData;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.home.recommend.LazyLoadFragment;
import study.home.mainpage.holder.callback.RecommendRefreshCallback;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.video.ui.BottomOptionDialog;
import app.mainpage.video.list.VideoListAdapter;
import app.mainpage.video.list.holder.VideoViewHolder;
import app.invitecode.ActivityLauncher;
import app.base2.util.StringUtils2;
import app.lib.weblink.route.WebLinkRouter;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own load-more listener for both the recycler view and the footer, its own
 * item click listener and the adapter's action listener; registerListeners wires all of these.
 */
@NBSInstrumented
public class ZhiVideoListFragment extends LazyLoadFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, VideoListAdapter.VideoActionListener {
  /**
   * Set in onAttach and used as the context for intents, the adapter and dialogs, so it is null
   * before attach.
   */
  public Activity activity;
  public HomePageSwipeRecyclerView recyclerView;
  public LinearLayoutManager layoutManager;
  public LoadMoreFooter loadMoreFooter;
  public VideoListAdapter adapter;
  public ZhiVideoListViewModel viewModel;

  /**
   * Told only about refresh outcomes, never load-more ones, with true only when the result code is
   * 1.
   */
  @Nullable public RecommendRefreshCallback callback;

  /**
   * Uuid of the row last chosen as current; null means none yet, so the next idle scroll or layout
   * binds whatever is visible.
   */
  @Nullable public String currentUuid;
  /**
   * Never null after onCreate; if neither isFromMain nor isFromPersonInfo holds, updateVisibility
   * starts no load and openDetail adds no source params.
   */
  public ZhiVideoListParams params;
  public NBSTraceUnit traceUnit;

  /**
   * Removes itself on the first layout after a refresh, so the current item is chosen once, after
   * the new rows have holders for findViewHolderForAdapterPosition to return.
   */
  public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      recyclerView.removeOnLayoutChangeListener(this);
      updateCurrentItem();
    }
  };

  /**
   * Rebinds only when the uuid is still in the adapter and belongs to the current row, with
   * fetchIfAbsent false so a cached result of 0 is bound as is rather than fetched again.
   */
  public final MainZhiVideoDataManager.DataListener videoDataListener = (uuid, videoData) -> {
    VideoItem cachedItem = adapter.findItemByUuid(uuid);
    if (cachedItem == null) {
      return;
    }

    if (currentUuid == null || !currentUuid.equals(cachedItem.getUuid())) {
      return;
    }

    int position = adapter.indexOfItem(cachedItem);
    bindItem(cachedItem, position, false);
  };

  /**
   * A no-op observer tied to this fragment's lifecycle keeps the address LiveData active; its
   * values are not read here, and empty uuids are skipped.
   */
  private void observeVideoData(final String videoUuid) {
    if (StringUtils2.isNotEmpty(videoUuid)) {
      viewModel.getVideoAddress(videoUuid).observe(this, new NoOpObserver<>());
    }
  }

  /**
   * Choosing the current item waits for the scroll to settle, while the footer check runs on every
   * scroll step.
   */
  public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        updateCurrentItem();
      }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      updateLoadMoreFooter();
    }
  };

  /**
   * The report screen gets the current account's uid and puid, the item's uuid and web URL, and
   * the type "webURL", all inside one bundle under "args".
   */
  private void openReport(VideoItem item) {
    Intent intent = new Intent(activity, GroupReportActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
    bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
    bundle.putString("type", "webURL");
    bundle.putString("sourceIdstr", item.getUuid());
    bundle.putString("sourceContent", item.getWebUrl());
    intent.putExtra("args", bundle);
    activity.startActivity(intent);
  }

  /**
   * Banner rows open as a web link through the shared router, keeping the item's toolbar type.
   */
  private void openWebLink(VideoItem videoItem) {
    WebLink webLink = new WebLink();
    webLink.setToolbarType(videoItem.getToolbarType());
    webLink.setUrl(videoItem.getWebUrl());
    WebLinkRouter.getInstance().getWebLinkHandler().open(activity, webLink);
  }

  private void initView(View view) {
    recyclerView = view.findViewById(R.id.rv_main_video);
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    loadMoreFooter = new LoadMoreFooter(getContext());
    // The footer doubles as the recycler view's load-more view and stays hidden until
    // updateLoadMoreFooter finds items.
    recyclerView.addFooterView(loadMoreFooter);
    recyclerView.setLoadMoreView(loadMoreFooter);
    recyclerView.setAutoLoadMore(true);
    loadMoreFooter.hideFootView();
    recyclerView.setOnItemClickListener(this);

    // Zero durations and no change animations mean refreshed or appended pages apply without
    // animating rows.
    RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
    if (itemAnimator != null) {
      itemAnimator.setChangeDuration(0);
      itemAnimator.setRemoveDuration(0);
      itemAnimator.setAddDuration(0);
      if (itemAnimator instanceof SimpleItemAnimator) {
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
      }
    }

    adapter = new VideoListAdapter(activity);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Scans only completely visible positions in order and takes the first non-banner item. Example:
   * positions 2 to 4 fully visible, 2 a banner and 3 a video, gives position 3. It binds only when
   * the uuid differs from currentUuid, so repeated idle events on the same row do nothing. If no
   * row is fully visible, such as one taller than the screen, nothing changes.
   */
  private void updateCurrentItem() {
    if (!StringUtils2.isAlive(activity)) {
      return;
    }

    int firstCompleted = layoutManager.findFirstCompletelyVisibleItemPosition();
    int lastCompleted = layoutManager.findLastCompletelyVisibleItemPosition();
    if (firstCompleted == RecyclerView.NO_POSITION || lastCompleted == RecyclerView.NO_POSITION) {
      return;
    }

    int position = -1;
    VideoItem current = null;
    for (int i = firstCompleted; i <= lastCompleted; i++) {
      VideoItem item = adapter.getItem(i);
      if (item != null && item.getIsBanner() == 0) {
        current = item;
        position = i;
        break;
      }
    }

    if (current != null && current.getUuid() != null && !current.getUuid().equals(currentUuid)) {
      bindItem(current, position, false);
      currentUuid = current.getUuid();
    }
  }

  /**
   * The data manager listener is registered with this fragment as owner.
   */
  private void registerListeners() {
    recyclerView.setLoadMoreListener(this);
    recyclerView.addOnScrollListener(scrollListener);
    loadMoreFooter.setListener(this);
    adapter.setVideoActionListener(this);
    MainZhiVideoDataManager.getInstance().addListener(this, videoDataListener);
  }

  /**
   * The footer shows when one less than the recycler adapter's count exceeds the span of visible
   * positions. Example: count 11 gives 10, visible 0 to 5 spans 5, so it is shown. Count 4 gives
   * 3, visible 0 to 3 spans 3, so it is hidden because the list fits on screen.
   */
  private void updateLoadMoreFooter() {
    if (adapter.getItemCount() == 0) {
      loadMoreFooter.hideFootView();
      return;
    }

    if (recyclerView.getAdapter() != null) {
      int itemCount = recyclerView.getAdapter().getItemCount() - 1;
      int position = layoutManager.findLastVisibleItemPosition();
      int firstPosition = layoutManager.findFirstVisibleItemPosition();
      if (itemCount > position - firstPosition && position != RecyclerView.NO_POSITION) {
        loadMoreFooter.showFootView();
      } else {
        loadMoreFooter.hideFootView();
      }
    }
  }

  /**
   * The source is chosen from params, and loadMore tells the adapter whether to append the page or
   * replace the list; each call adds a new lifecycle-bound observation.
   */
  private void updateVisibility(final boolean loadMore) {
    LiveData<Result<List<VideoItem>>> dataLiveData = null;
    if (params.isFromMain()) {
      dataLiveData = viewModel.loadVideoList(params.getBbsId(), params.getLabelUuid());
    } else if (params.isFromPersonInfo()) {
      dataLiveData = viewModel.loadPagedVideoList(params.getOtherPuid());
    }

    if (dataLiveData != null) {
      dataLiveData.observe(this, result -> {
        // The refresh callback is told first, so the caller learns the outcome whether or not the
        // list changes.
        if (!loadMore && callback != null) {
          callback.onRefreshResult(result != null && result.getResult() == 1);
        }

        // On a null or non-1 result the items stay as they were; only the load-more state is ended
        // and the footer rechecked.
        if (result == null || result.getResult() != 1) {
          recyclerView.onLoadCompleted();
          updateLoadMoreFooter();
        } else {
          adapter.updateItems((List) result.getData(), loadMore);
          // The second flag is true while the view model is not on the last page, so auto load-more
          // stops at the last page.
          recyclerView.loadMoreFinish(false, !viewModel.isLastPage());
          recyclerView.stopScroll();
          // Only a refresh re-picks the current item; removing before adding keeps the listener
          // registered at most once. Appended pages leave the current row alone.
          if (!loadMore) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
            recyclerView.addOnLayoutChangeListener(layoutChangeListener);
          }
        }
      });
    }
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
  }

  /**
   * The first lazy load is a refresh, so the callback receives its outcome.
   */
  @Override
  public void lazyLoad() {
    updateVisibility(false);
  }

  public void reload() {
    updateVisibility(false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.activity = getActivity();
  }

  /**
   * The view model is scoped to this fragment, and params come from the "zhi_params" argument
   * written by newInstance.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    NBSTraceEngine.startTracingInFragment(ZhiVideoListFragment.class.getName());
    super.onCreate(savedInstanceState);
    viewModel = ViewModelProviders.of(this).get(ZhiVideoListViewModel.class);

    if (getArguments() != null) {
      params = getArguments().getParcelable("zhi_params");
    }

    params = params == null ? ZhiVideoListParams.createInvalid() : params;
    NBSFragmentSession.fragmentOnCreateEnd(ZhiVideoListFragment.class.getName());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    NBSFragmentSession.fragmentOnCreateViewBegin(ZhiVideoListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment",container);
    View view = inflater.inflate(R.layout.fragment_main_page_video_list, container, false);
    initView(view);
    registerListeners();
    NBSFragmentSession.fragmentOnCreateViewEnd(ZhiVideoListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so that, when the view is recreated, the first visible row is bound again even if it
    // is the same video.
    currentUuid = null;
  }

  @Override
  public void onCreatorClick(VideoItem item) {
    if (item != null) {
      ActivityLauncher.launchNewTaskPage(activity, item.getCreatorPuid());
    }
  }

  /**
   * Passes fetchIfAbsent true, so a tap fetches again when the cached data's result code is 0.
   */
  @Override
  public void onVideoClick(VideoItem item) {
    bindItem(item, adapter.indexOfItem(item), true);
  }

  public static ZhiVideoListFragment newInstance(ZhiVideoListParams params) {
    ZhiVideoListFragment fragment = new ZhiVideoListFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("zhi_params", params);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * The detail screen gets the view model's paging cursor (lastPage, lastValue), so it can
   * continue from this list's position in the feed. It also gets the aspect ratio only when
   * positive, the source-specific params, and the non-banner items after the tapped position.
   */
  private void openDetail(VideoItem item, int position) {
    ZhiVideoDetailParams detailParams = new ZhiVideoDetailParams();
    detailParams.setUuid(item.getUuid());
    detailParams.setLastPage(viewModel.lastPage);
    detailParams.setLastValue(viewModel.lastValue);
    float aspectRatio = item.getAspectRatio();
    if (aspectRatio > 0) {
      detailParams.setAspectRatio(aspectRatio);
    }

    if (params.isFromMain()) {
      Param4Main param4Main = new Param4Main();
      param4Main.setBbsId(params.getBbsId());
      param4Main.setLabelUuid(params.getLabelUuid());
      detailParams.setParam4Main(param4Main);
    } else if (params.isFromPersonInfo()) {
      Param4PersonInfo param4PersonInfo = new Param4PersonInfo();
      param4PersonInfo.setOtherPuid(params.getOtherPuid());
      detailParams.setParam4PersonInfo(param4PersonInfo);
    }

    List<VideoItem> items = adapter.getNonBannerItemsAfter(position);
    ZhiVideoDetailActivity.start(activity, detailParams, items);
  }

  public void setCallback(@Nullable RecommendRefreshCallback callback) {
    this.callback = callback;
  }

  /**
   * Reached from both the recycler view's auto load-more and the footer's listener.
   */
  @Override
  public void onLoadMore() {
    updateVisibility(true);
  }

  // Binds cached video data to the visible holder, or asks the manager to fetch it.
  private void bindItem(VideoItem item, final int position, boolean fetchIfAbsent) {
    // Items without attached video info have nothing to bind or fetch.
    if (item.getAttVideoInfo() == null) {
      return;
    }

    // Only a laid-out VideoViewHolder at that adapter position can take the data, so off-screen
    // rows and other holder types are skipped.
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (!(holder instanceof VideoViewHolder)) {
      return;
    }

    VideoData videoData = MainZhiVideoDataManager.getInstance().getVideoData(item.getUuid());
    // Fetches when nothing is cached, or when asked to and the cached result code is 0. Otherwise
    // it binds the cached data and observes the address. Example: a cached result of 0 is fetched
    // again on a tap but bound as is from a scroll.
    if (videoData == null || (fetchIfAbsent && videoData.getResult() == 0)) {
      MainZhiVideoDataManager.getInstance().fetchVideoData(item);
    } else {
      ((VideoViewHolder) holder).bindVideoData(videoData);
      observeVideoData(item.getUuid());
    }
  }

  /**
   * Banner flag 1 opens the web link; any other value opens the detail screen with this position.
   */
  @Override
  public void onItemClick(View view, int position) {
    VideoItem videoItem = adapter.getItem(position);
    if (videoItem == null) {
      return;
    }

    if (videoItem.getIsBanner() == 1) {
      openWebLink(videoItem);
    } else {
      openDetail(videoItem, position);
    }
  }

  /**
   * Selected indexes follow the order of optionList: 0 forwards, 1 collects, 2 reports, and any
   * other index is ignored.
   */
  @Override
  public void onMoreClick(final VideoItem item) {
    List<BottomOptionDialog.DialogOption> optionList = new ArrayList<>();
    optionList.add(new BottomOptionDialog.DialogOption(R.drawable.ic_main_option_forward, "转发"));
    optionList.add(new BottomOptionDialog.DialogOption(R.drawable.ic_main_option_collect, "收藏"));
    optionList.add(new BottomOptionDialog.DialogOption(R.drawable.ic_main_option_report, "举报"));
    BottomOptionDialog dialog = new BottomOptionDialog(activity);
    dialog.setOptionSelectListener(index -> {
      if (index == 0) {
        forwardVideo(item);
      } else if (index == 1) {
        collectVideo(item);
      } else if (index == 2) {
        openReport(item);
      }
    });
    dialog.showOptions(optionList);
  }

  private void collectVideo(VideoItem item) {
  }

  private void forwardVideo(VideoItem item) {
  }

  /**
   * This and the following lifecycle overrides only surround the superclass calls with tracing
   * session hooks keyed by this class name.
   */
  @Override
  public void onPause() {
    NBSFragmentSession.getInstance().fragmentSessionPause(ZhiVideoListFragment.class.getName(), this);
    super.onPause();
  }

  @Override
  public void onResume() {
    NBSFragmentSession.fragmentSessionResumeBegin(ZhiVideoListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");
    super.onResume();
    NBSFragmentSession.fragmentSessionResumeEnd(ZhiVideoListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");

  }

  @Override
  public void onStart() {
    NBSFragmentSession.getInstance().fragmentSessionStarted(ZhiVideoListFragment.class.getName(),  "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment", this);
    super.onStart();
    NBSFragmentSession.fragmentStartEnd(ZhiVideoListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ZhiVideoListFragment.class.getName());
    super.setUserVisibleHint(isVisibleToUser);
  }
}
