/*
 * Hosts a pager of video label tabs inside a pull-to-refresh layout. lazyLoad asks the view model
 * for labels, and both the LiveData observer and a VideoLabelBox event posted on EventBus fill the
 * pager adapter and refresh the indicator. onVisible, which a refresh pull also calls, reloads the
 * current page's list fragment; that fragment reports back through visibilityListener to end the
 * refresh. A network listener is registered while the tab is visible and removed when it is hidden
 * or its view is destroyed.
 */
package app.home.video.tab;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.mobile.study.home.mainpage2.video.viewmodel.MainZhiVideoViewModel;
import com.elnoren.mobile.study.home.mainpage2.videocategory.ZhiVideoChannelSortActivity;
import com.elnoren.mobile.study.home.mainpage2.videodetail.NetworkHelper;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.util2.ToastUtils2;
import app.home.recommend.LazyLoadFragment;
import study.home.mainpage.holder.callback.RecommendRefreshCallback;
import app.mainpage.video.label.VideoLabelBox;
import app.mainpage.video.list.VideoLabelPagerAdapter;
import app.mainpage.video.player.PlayerHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class VideoTabFragment extends LazyLoadFragment implements OnRefreshListener, MainPageIndicator.OnIndicatorCallback {
    /**
     * Taken in onAttach and used for the toast, the network helper, releasing the player and
     * launching the sort screen.
     */
    public Activity activity;
    public static final String EMPTY_TEXT = "";

    public SmartRefreshLayout refreshLayout;
    public MainPageIndicator indicator;
    public NoScrollViewPager viewPager;
    public VideoLabelPagerAdapter pagerAdapter;
    public MainZhiVideoViewModel viewModel;
    public NetworkHelper networkHelper;


    public final NetworkHelper.NetworkChangeListener networkListener = status -> {
        // Only status 2 shows a toast; every other status is ignored.
        if (status == 2) ToastUtils2.showToast(activity, EMPTY_TEXT);
    };

    public static VideoTabFragment newInstance() {
        return new VideoTabFragment();
    }

    @Override
    public void lazyLoad() {
        viewModel.loadLabels();
    }

    @Override
    public void onVisible() {
        // pagerAdapter is created in initView, so before the view exists there is nothing to
        // reload.
        if (pagerAdapter == null) return;
        // Only the current page is reloaded, and it gets visibilityListener first so it can end
        // the pull-to-refresh.
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof ZhiVideoListFragment) {
            ((ZhiVideoListFragment) fragment).setCallback(visibilityListener);
            ((ZhiVideoListFragment) fragment).reload();
        }
    }

    private void initView(View view){
        refreshLayout = view.findViewById(R.id.srf_main_video);
        // Only pull-down refresh is used; loading more and overscroll dragging are both turned
        // off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        indicator = view.findViewById(R.id.indicator_main_video);
        indicator.setShowMoreButton(true);
        viewPager = view.findViewById(R.id.vp_main_video);
        viewPager.setNoScroll(true);

        pagerAdapter = new VideoLabelPagerAdapter(getChildFragmentManager());
        // Keeps up to 4 pages on each side of the current one attached, so their fragments stay
        // alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        indicator.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing begin and end calls must stay around the lifecycle work they measure.
        NBSTraceEngine.startTracingInFragment(VideoTabFragment.class.getName());
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes along with the fragment.
        viewModel = ViewModelProviders.of(this).get(MainZhiVideoViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(VideoTabFragment.class.getName());
    }

    public NBSTraceUnit _nbs_trace;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(VideoTabFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment",container);
        View mainView = inflater.inflate(R.layout.fragment_main_page_video, container, false);
        initView(mainView);
        // observeLabels and registerListeners use the views and adapter that initView creates, so
        // initView must run first.
        observeLabels();
        registerListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(VideoTabFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
        return mainView;
    }


    @Override
    public void onDestroyView() {
        // The EventBus registration made in registerListeners is removed here; without this,
        // registering again for a new view would throw for an already registered subscriber.
        PlayerHolder.releasePlayer(activity);
        EventBus.getDefault().unregister(this);
        stopNetwork();
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveLabelRefreshEvent(VideoLabelBox labelBox) {
        // A null box is ignored; otherwise its labels replace the pager data, and the pager goes
        // back to the first page.
        if (labelBox == null) return;
        pagerAdapter.setData(labelBox.labels);
        indicator.refresh();
        viewPager.setCurrentItem(0);
    }

    private void registerListeners() {
        EventBus.getDefault().register(this);
        refreshLayout.setOnRefreshListener(this);
        indicator.setOnIndicatorCallback(this);
    }

    private void startNetwork() {
        if (networkHelper == null) {
            // The helper is created once and reused, and it is registered again for each visible
            // period.
            networkHelper = new NetworkHelper(activity);
        }
        networkHelper.setListener(networkListener);
        networkHelper.register();
    }

    private void observeLabels() {
        viewModel.getLabelsLiveData().observe(this, labelsObserver);
    }

    private void stopNetwork() {
        // Does nothing when the helper was never created, e.g. when the view is destroyed before
        // the tab was ever visible.
        if (networkHelper != null)
            networkHelper.unregister();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Becoming visible only starts the network listener; hiding also stops it and tells the
        // current list fragment it is no longer visible.
        if (visible)
            startNetwork();
        else
            stopNetwork();
        if (visible) return;
        if (pagerAdapter == null) return;
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof ZhiVideoListFragment) {
            ((ZhiVideoListFragment) fragment).onVisibilityChanged(false);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull reloads the current page through onVisible, and the page ends the refresh through
        // visibilityListener.
        onVisible();
    }

    @Override
    public void onMoreClick(View view) {
        ZhiVideoChannelSortActivity.launch(activity, viewModel.getLabels());
    }

    /**
     * Each new label list, passed on as it is even when null, replaces the pager data; unlike the
     * event path, this keeps the current page.
     */
    public final Observer<List<VideoLabel>> labelsObserver = new Observer<List<VideoLabel>>() {
        @Override
        public void onChanged(@Nullable List<VideoLabel> videoLabels) {
            pagerAdapter.setData(videoLabels);
            indicator.refresh();
        }
    };

    public final RecommendRefreshCallback visibilityListener = new RecommendRefreshCallback() {
        @Override
        public void onRefreshResult(boolean canPull) {
            // refreshLayout is null until initView runs, and canPull is passed to finishRefresh as
            // its success flag.
            if (refreshLayout != null)
                refreshLayout.finishRefresh(canPull);
        }

        @Override
        public void onRefreshRequested() {

        }
    };



    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(VideoTabFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(VideoTabFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(VideoTabFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(VideoTabFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(VideoTabFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,VideoTabFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
