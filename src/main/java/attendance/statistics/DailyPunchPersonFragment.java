/*
 * Shows one page at a time of ClockUser rows from the view model's un-punched query, for the date,
 * organization and duty taken from the fragment arguments. onCreateView binds the views, wires the
 * list and its load-more footer, registers the LiveData observers and then asks for page 1. Later
 * pages come from the load-more listener, which raises pageIndex before asking. Each request is
 * built by buildQueryParams, signed in requestPage and passed to the view model. The answer
 * reaches dataObserver, which merges rows into clockUsers, records totalCount, posts a
 * TabCountEvent and calls refreshData to redraw the list and the empty or error layout.
 */
package attendance.statistics;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.ClockUser;
import com.elnoren.mobile.office.widget.ASErrorLayout;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.book.util.SignUtils;
import app.punch.quick.ObjectUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import app.core.mobile.office.event.RefreshEvent;
import app.core.mobile.office.event.TabCountEvent;
import app.image3.CollectionUtils;
import app.cache.store.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The lifecycle overrides below only wrap the superclass calls in tracing session hooks; none of
 * them changes the loading flow.
 */
@NBSInstrumented
public class DailyPunchPersonFragment extends BaseFragment {


    public static final String TAG = DailyPunchPersonFragment.class.getSimpleName();
    /**
     * Shared by all instances; the no-argument Handler binds to the Looper of the thread that
     * initializes the class, and is used only to defer adapter refreshes.
     */
    public static final Handler HANDLER = new Handler();
    /**
     * Rows asked for per request; a page that returns exactly this many rows is taken to mean
     * another page may follow.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * Millisecond timestamp of the day shown, formatted by TimeUtils.formatDate into the date
     * parameter.
     */
    public long dateTime;
    /**
     * Sent as orgId, not deptId; deptId comes from DeptIdProvider instead.
     */
    public int departmentId;
    /**
     * Sent as the duty parameter; duty == 1 is also the flag carried by TabCountEvent.
     */
    public int duty;
    /**
     * One-based page of the latest request: reload sets it to 1, the load-more listener raises it,
     * and a failed later page lowers it again.
     */
    public int pageIndex;
    public PunchLoadingView loadingView;
    /**
     * Server-side total from the last successful response, not the number of rows held in
     * clockUsers.
     */
    public int totalCount;
    /**
     * Outcome of the latest response; when the list is empty it chooses the data-error message
     * over the no-data one.
     */
    public boolean loadSuccess;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public DailyStatisticsViewModel viewModel;
    /**
     * Backing list given to ClockUserAdapter; it is changed in place and the adapter is notified
     * afterwards, so the field is final and never replaced.
     */
    public final List<ClockUser> clockUsers = new ArrayList<>();
    public ClockUserAdapter adapter;
    public ASErrorLayout errorLayout;
    /**
     * True only while the list is at rest, as last reported by the scroll listener.
     */
    public boolean scrollIdle;
    public NBSTraceUnit traceUnit;


    /**
     * Registered on both the footer and the list, so either can start the next page; showLoading
     * first makes updateLoadMoreState leave the footer alone during the request.
     */
    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            pageIndex++;
            requestPage();
        }
    };

    /**
     * Keeps the query in the argument bundle so onCreate can read it back, including after the
     * system recreates the fragment.
     */
    public static DailyPunchPersonFragment newInstance(long dateTime, int departmentId, int duty) {
        DailyPunchPersonFragment fragment = new DailyPunchPersonFragment();
        Bundle b = new Bundle();
        b.putLong("dateTime", dateTime);
        b.putInt("departmentId", departmentId);
        b.putInt("duty", duty);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DailyPunchPersonFragment.class.getName());
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments the three fields keep their default 0, and the first request is sent
        // with those zeros.
        if (ObjectUtils.nonNull(bundle)) {
            dateTime = bundle.getLong("dateTime");
            departmentId = bundle.getInt("departmentId");
            duty = bundle.getInt("duty");
        }
        NBSFragmentSession.fragmentOnCreateEnd(DailyPunchPersonFragment.class.getName());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment", container);
        // Order matters: bindViews creates the view model, list and adapter that the scroll
        // listener and observers use, and reset sends the first request only once the observers
        // are registered.
        View view = inflater.inflate(R.layout.fragment_daily_punch_list, container, false);
        bindViews(view);
        setupScrollListener();
        observeViewModel();
        reset();
        NBSFragmentSession.fragmentOnCreateViewEnd(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
        return view;
    }

    private void bindViews(View rootView) {
        // Scoped to this fragment, so each instance gets its own view model and LiveData.
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        recyclerView = rootView.findViewById(R.id.dailyRecyclerView);
        loadingView = rootView.findViewById(R.id.loadingView);
        errorLayout = rootView.findViewById(R.id.errorLayout);

        // Created in code and hidden at first; updateLoadMoreState shows it once the list is
        // longer than the screen.
        loadMoreFooter = new LoadMoreFooter(getActivity());
        loadMoreFooter.hide();
        setupRecyclerView();
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-checked on every scroll so the footer follows the visible range.
                updateLoadMoreState();
            }
        });
    }

    private void observeViewModel() {
        viewModel.getUnPunchedResult().observe(this, dataObserver);
        viewModel.getLoading().observe(this, loadingObserver);
    }

    public final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // Null and FALSE both hide the progress indicator; only TRUE shows it.
            loadingView.setProgressVisibility(aBoolean == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    public final Observer<DailyUnPunchedResponse> dataObserver = new Observer<DailyUnPunchedResponse>() {
        @Override
        public void onChanged(@Nullable DailyUnPunchedResponse response) {
            // A first-page answer replaces the list; this runs before the success check, so a
            // failed first page also empties it and the error layout then appears.
            if (pageIndex == 1) {
                clockUsers.clear();
            }
            if (response != null && response.isSuccess()) {
                List<ClockUser> list = response.getData().getUnpunchList();
                //更新总数量
                totalCount = response.getData().getTotal();
                // Posted on every successful page with the server total and whether duty is 1.
                EventBus.getDefault().post(new TabCountEvent(totalCount, duty == 1));
                // A full page of 15 rows keeps load-more enabled; 7 rows, an empty list or a null
                // list pass false as the second argument and end paging.
                if (!CollectionUtils.isEmpty(list) && list.size() == PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                } else {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                }

                if (!CollectionUtils.isEmpty(list)) {
                    clockUsers.addAll(list);
                }
                loadSuccess = true;
            } else {
                // A failed later page steps pageIndex back, so failing page 3 returns it to 2 and
                // the next load-more asks for 3 again; paging stays enabled.
                if (pageIndex > 1) {
                    pageIndex--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                loadSuccess = false;
            }

            // Runs for success and failure alike, so the footer and empty state always match the
            // list.
            refreshData();
        }
    };

    /**
     * Sends the request for the current pageIndex; the result does not come back here but later
     * through dataObserver.
     */
    private void requestPage() {
        ASQueryParams params = buildQueryParams();
        // Each parameter is written as [key=value] with keys in alphabetical order, then
        // WifiUtils.getSignKey() is appended; any change to a value, key or order changes what
        // SignUtils.sign returns.
        String enc = "[cpage=" + pageIndex + "]" +
                "[date=" + params.getDate() + "]" +
                "[datetime=" + params.getDateTime() + "]" +
                "[deptId=" + params.getDeptId() + "]" +
                "[duty=" + params.getDuty() + "]" +
                "[orgId=" + params.getOrgId() + "]" +
                "[pageSize=" + PAGE_SIZE + "]" +
                "[sign=officeApp]" +
                "[uid=" + params.getUid() + "]" +
                WifiUtils.getSignKey();
        params.setEnc(SignUtils.sign(enc));
        viewModel.loadUnPunched(pageIndex, PAGE_SIZE, params);
    }

    /**
     * date is the day shown, while datetime is the current clock time to the hour, so the same
     * page signed on either side of an hour boundary gets different signatures.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDate(TimeUtils.formatDate(dateTime));
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        // parseInt needs a numeric account id; otherwise NumberFormatException propagates out of
        // requestPage.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setOrgId(departmentId);
        params.setDuty(duty);
        return params;
    }


    /**
     * Called after every response; any exception from the view calls is logged under TAG instead
     * of being thrown.
     */
    private void refreshData() {
        try {
            EventBus.getDefault().post(new RefreshEvent(true));
            viewModel.setLoading(false);
            notifyAdapterChanged();
            // Empty list after a failure shows the data-error message, empty list after a success
            // shows the no-data message, and any rows hide the layout.
            showEmptyState(adapter.getItemCount() <= 0, !loadSuccess);
            updateLoadMoreState();
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * shouldShow alone decides visibility; loadError only picks which message the shown layout
     * carries.
     */
    public void showEmptyState(boolean shouldShow, boolean loadError) {
        if (shouldShow) {
            if (loadError) {
                errorLayout.setIconRes(R.drawable.as_nodata_icon)
                        .setMessageRes(R.string.wf_data_error).setVisibility(View.VISIBLE);
            } else {
                errorLayout.setIconRes(R.drawable.as_nodata_icon)
                        .setMessageRes(R.string.wf_no_data).setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void updateLoadMoreState() {
        // Skipped while the footer is loading, so scrolling cannot hide it during a request.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            // Span of visible positions, for example first 0 and last 9 give 9.
            int complete = lastPosition - firstPosition;
            int totalItem = recyclerView.getAdapter().getItemCount();
            //列表超过一屏时才显示加载更多
            if (totalItem - 1 > complete && lastPosition != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    private void reset() {
        reloadFirstPage();
    }

    /**
     * Public entry for a new date or organization; duty is kept, paging restarts at 1, and
     * dataObserver clears the old rows when that page arrives.
     */
    public void reload(long dateTime, int departmentId) {
        this.pageIndex = 1;
        this.dateTime = dateTime;
        this.departmentId = departmentId;
        requestPage();
    }

    private void reloadFirstPage() {
        this.pageIndex = 1;
        reload(this.dateTime, this.departmentId);
    }

    private void setupRecyclerView() {
        adapter = new ClockUserAdapter(clockUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // Lets the list call loadMoreListener by itself when scrolled to its end.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    private void notifyAdapterChanged() {
        //布局计算中时延后刷新
        if (recyclerView.isComputingLayout()) {
            // RecyclerView rejects change notices during a layout pass, so in that case the
            // refresh is posted to run after the pass ends.
            HANDLER.post(() -> adapter.notifyDataSetChanged());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The server total from the last successful page, or 0 before any has arrived.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Reflects the latest scroll-state change, false while dragging or settling.
     */
    public boolean isScrollIdle() {
        return scrollIdle;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DailyPunchPersonFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        NBSFragmentSession.setUserVisibleHint(isFragmentVisible_, DailyPunchPersonFragment.class.getName());
        super.setUserVisibleHint(isFragmentVisible_);
    }
}
