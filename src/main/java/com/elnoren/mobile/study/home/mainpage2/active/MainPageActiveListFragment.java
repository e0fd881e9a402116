/*
 * Shows a lazily loaded, paged list of activity items from MainPageActiveViewModel in a nested
 * RecyclerView with a load-more footer. onViewCreated wires the scroll, click and load-more
 * listeners, then initData passes the Params argument to the view model, puts the adapter over the
 * view model's list, registers with EventBus and CourseStateManager, and starts observing
 * LiveData. lazyLoad requests the first page and onLoadMore the following ones, and dataObserver
 * refreshes the adapter and footer when a result arrives. Scrolling posts a RecommendEvent when
 * the list leaves or returns to the top, and course id changes are forwarded to the view model.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util2.ToastUtils2;
import invitecode.flag.InviteFlag;
import app.mainpage.active.adapter.ActiveAdapter;
import app.base.module.home.page.view.recommend.RecommendEvent;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.home.recommend.LazyLoadFragment;
import app.home.recommend.ResourceRouter;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainPageActiveListFragment
        extends LazyLoadFragment
        implements SwipeRecyclerView.LoadMoreListener {
    /**
     * Bundle key under which newInstance stores Params and initData reads them back.
     */
    public static final String PARAMS_KEY = "params";
    public ProgressBar loadingView;
    public NestedChildRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ActiveAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    public MainPageActiveViewModel viewModel;
    /**
     * 0 while the list counts as at the top, 1 after RecommendEvent(true) was posted; it makes
     * each transition post only once.
     */
    public int scrollFlag;
    public NBSTraceUnit traceUnit;
    /**
     * Hides the spinner for every emission, even null. A result of 1 counts as success: the
     * adapter shares the view model's list, so notifyDataSetChanged is enough, and setLoadComplete
     * is told whether more pages remain. Any other result resets the load-more state so it can be
     * retried.
     */
    public final Observer<DataModel<List<MainActiveData>>> dataObserver = new Observer<DataModel<List<MainActiveData>>>() {
        @Override
        public void onChanged(@Nullable DataModel<List<MainActiveData>> listDataModel) {
            hideLoadingView();
            if (listDataModel == null) {
                return;
            }
            if (listDataModel.getResult() == 1) {
                adapter.notifyDataSetChanged();
                recyclerView.setLoadComplete(false, !viewModel.isLastPage());
                recyclerView.stopScroll();
            } else {
                recyclerView.resetLoadMore();
            }
            updateLoadMore();
        }
    };

    /**
     * Only an explicit TRUE redraws the list; null and false are ignored.
     */
    public final Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            if (Boolean.TRUE == aBoolean) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Hands the copied course ids to the view model. It is registered in initData against this
     * fragment's lifecycle and removed when the fragment is destroyed.
     */
    public final CourseStateManager.CourseStateListener courseListener = new CourseStateManager.CourseStateListener() {
        @Override
        public void onCourseIdsChanged(List<String> courseIds) {
            viewModel.notifyStateChanged(courseIds);
        }
    };


    /**
     * The item is looked up in the view model by position; a missing item or one without a
     * resource is ignored.
     */
    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            MainActiveData data = viewModel.getItem(position);
            if (data != null && data.getResource() != null) {
                ResourceRouter.getInstance(getContext()).openResource(getActivity(), MainPageActiveListFragment.this, data.getResource());
            }
        }
    };

    /**
     * Each click observes the progress LiveData for that resource with this fragment as owner. A
     * positive value removes the item, posts InviteFlag(true) and shows the success toast. The
     * resource log LiveData is observed with an observer that ignores its values, so it stays
     * active while the fragment is started.
     */
    public final ActiveAdapter.ActiveClickListener actionListener = new ActiveAdapter.ActiveClickListener() {
        @Override
        public void onOptionClick(final MainActiveData data) {
            viewModel.getProgressLiveData(data.getResource()).observe(MainPageActiveListFragment.this, integer -> {
                if (integer != null && integer > 0) {
                    viewModel.removeItem(data);
                    EventBus.getDefault().post(new InviteFlag(true));
                    ToastUtils2.showToast(getActivity(), R.string.string_home_setting_success);
                }
            });
            viewModel.getLiveResourceLog(data.getResource()).observe(MainPageActiveListFragment.this, new NoOpObserver<>());
        }
    };

    /**
     * Every scroll step recomputes footer visibility and the top-of-list state.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMore();
            dispatchScrollEvent();
        }
    };

    /**
     * Called by both the recycler view and the footer; true asks the view model for the next page
     * rather than the first.
     */
    @Override
    public void onLoadMore() {
        viewModel.loadListData(true);
    }

    @Override
    public void lazyLoad() {
        showLoadingView();
        viewModel.loadListData(false);
    }

    /**
     * Reloads the first page without showing the spinner.
     */
    public void reloadData() {
        viewModel.loadListData(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing calls wrap the lifecycle methods here and in onCreateView, onPause,
        // onResume, onStart and setUserVisibleHint, and do not change their behavior.
        NBSTraceEngine.startTracingInFragment(MainPageActiveListFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so its list and paging state outlive a
        // rebuilt view.
        viewModel = ViewModelProviders.of(this).get(MainPageActiveViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageActiveListFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageActiveListFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_active_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageActiveListFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in initData, which runs from onViewCreated, so each view
        // creation registers exactly once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        if (event != null) {
            // Only Record and Future sources move this list. Jumping to the top resets scrollFlag
            // directly and does not post RecommendEvent(false).
            if (event.from == MainToTopClickEvent.From.Record || event.from == MainToTopClickEvent.From.Future) {
                recyclerView.scrollToPosition(0);
                scrollFlag = 0;
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadingView = view.findViewById(R.id.pb_loading);
        recyclerView = view.findViewById(R.id.rv_active);
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setListener(this);
        initData();
    }

    /**
     * Params must reach the view model before any load, and the adapter wraps the view model's own
     * list, which is why dataObserver only has to notify it. The footer serves as both footer view
     * and load-more view, and starts hidden.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Params params = bundle.getParcelable(PARAMS_KEY);
            viewModel.setParams(params);
        }


        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();
        adapter = new ActiveAdapter(viewModel.getDataList());
        recyclerView.setAdapter(adapter);
        adapter.setListener(actionListener);
        EventBus.getDefault().register(this);
        CourseStateManager.getInstance().addListener(this, courseListener);//监听课程状态改变
        observeViewModel();
    }

    /**
     * Both LiveData are observed with the fragment as owner, not the view's lifecycle.
     */
    private void observeViewModel() {
        viewModel.getListLiveData().observe(this, dataObserver);
        viewModel.getChangedLiveData().observe(this, refreshObserver);
    }

    /**
     * Estimates scroll distance assuming equal item heights, e.g. position 3, height 200 and top
     * -50 give 3 * 200 + 50 = 650. RecommendEvent(true) is posted once when this reaches
     * viewModel.getPageSize(). RecommendEvent(false) is posted only when the first item sits flush
     * at y == 0, or when no first view can be found.
     */
    private void dispatchScrollEvent() {
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            int y = position * view.getHeight() - view.getTop();
            if (y >= viewModel.getPageSize()) {
                if (scrollFlag == 0) {
                    scrollFlag = 1;
                    EventBus.getDefault().post(new RecommendEvent(true));
                }
            } else {
                if (y == 0 && scrollFlag == 1) {
                    scrollFlag = 0;
                    EventBus.getDefault().post(new RecommendEvent(false));
                }
            }
        } else {
            if (scrollFlag == 1) {
                scrollFlag = 0;
                EventBus.getDefault().post(new RecommendEvent(false));
            }
        }
    }

    /**
     * allCount subtracts the footer from the adapter count. The footer shows only when there are
     * more items than the visible span; for example 10 items with positions 0 to 5 visible gives
     * 10 > 5. It is hidden when the list is empty or nothing is visible (-1).
     */
    private void updateLoadMore() {
        if (loadMoreFooter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int allCount = recyclerView.getAdapter().getItemCount() - 1;
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            if (allCount > lastIndex - firstIndex && lastIndex != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public NestedChildRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Stores params under PARAMS_KEY so initData can pass them to the view model.
     */
    public static MainPageActiveListFragment newInstance(Params params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_KEY, params);
        MainPageActiveListFragment fragment = new MainPageActiveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageActiveListFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageActiveListFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageActiveListFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageActiveListFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageActiveListFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageActiveListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Carries the catalog and label ids into the fragment. writeToParcel and the Parcel
     * constructor both handle only cataid, in the same order.
     */
    public static class Params implements Parcelable {

        public String cataid;
        public String lableId;

        public static Params create(String cataId, String labelId) {
            Params params = new Params();
            params.cataid = cataId;
            params.lableId = labelId;
            return params;
        }

        public Params() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cataid);
        }

        public Params(Parcel in) {
            cataid = in.readString();
        }

        /**
         * Parcelable requires this CREATOR to rebuild Params from a parcel, through the Parcel
         * constructor.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
