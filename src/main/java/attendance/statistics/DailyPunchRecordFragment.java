/*
 * Shows a paged list of PunchRecord entries from the view model's details query, for the date,
 * organization and duty read from the fragment arguments. Building the view wires the list and
 * footer, subscribes to the details and loading LiveData, and then requests page 1. Scrolling to
 * the end triggers the load-more listener, which raises pageIndex and requests again. Every
 * request is assembled by buildQueryParams, signed in requestPage and passed to loadDetails.
 * Results come back through dataObserver, which merges rows into punchRecords and calls
 * refreshData to update the adapter, the empty or error layout and the footer.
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
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchRecord;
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
import app.image3.CollectionUtils;
import app.cache.store.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 日打卡
 */
@NBSInstrumented
public class DailyPunchRecordFragment extends BaseFragment {


    public static final String TAG = DailyPunchRecordFragment.class.getSimpleName();
    /**
     * One Handler shared by every instance, tied to the Looper of the thread that initializes the
     * class; it only delays adapter refreshes.
     */
    public static final Handler HANDLER = new Handler();
    /**
     * Page length sent to the server and compared against each response to decide whether paging
     * continues.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * Day to query as a millisecond timestamp, turned into the date parameter by
     * TimeUtils.formatDate.
     */
    public long dateTime;
    /**
     * Goes out as orgId; the deptId parameter is taken from DeptIdProvider.
     */
    public int departmentId;
    public int duty;
    /**
     * One-based page of the latest request, reset by reload, raised by load-more and rolled back
     * when a later page fails.
     */
    public int pageIndex;
    public PunchLoadingView loadingView;
    /**
     * Whether the latest response succeeded; it only matters when the list is empty, to choose the
     * error message.
     */
    public boolean loadSuccess;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public DailyStatisticsViewModel viewModel;
    /**
     * Shared with PunchRecordAdapter and edited in place, so it stays the same final list for the
     * fragment's life.
     */
    public final List<PunchRecord> punchRecords = new ArrayList<>();
    public PunchRecordAdapter adapter;
    public ASErrorLayout errorLayout;
    /**
     * Updated by the scroll listener; true only when the list has come to rest.
     */
    public boolean scrollIdle;
    public NBSTraceUnit traceUnit;


    /**
     * Both the footer and the list hold this listener; setting the footer to loading first stops
     * updateLoadMoreState from hiding it mid-request.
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
     * Puts the query into the arguments so it survives the fragment being recreated and is read
     * back in onCreate.
     */
    public static DailyPunchRecordFragment newInstance(long dateTime, int departmentId, int duty) {
        DailyPunchRecordFragment fragment = new DailyPunchRecordFragment();
        Bundle b = new Bundle();
        b.putLong("dateTime", dateTime);
        b.putInt("departmentId", departmentId);
        b.putInt("duty", duty);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DailyPunchRecordFragment.class.getName());
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Missing arguments leave all three fields at 0, and the first request goes out with those
        // values.
        if (ObjectUtils.nonNull(bundle)) {
            dateTime = bundle.getLong("dateTime");
            departmentId = bundle.getInt("departmentId");
            duty = bundle.getInt("duty");
        }
        NBSFragmentSession.fragmentOnCreateEnd(DailyPunchRecordFragment.class.getName());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment", container);
        // bindViews must come first because the scroll listener and observers use its fields, and
        // reset must come last so the first result has an observer.
        View view = inflater.inflate(R.layout.fragment_daily_punch_list, container, false);
        bindViews(view);
        setupScrollListener();
        observeViewModel();
        reset();
        NBSFragmentSession.fragmentOnCreateViewEnd(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
        return view;
    }

    private void bindViews(View rootView) {
        // Scoped to this fragment, giving each instance its own view model.
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        recyclerView = rootView.findViewById(R.id.dailyRecyclerView);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadingView = rootView.findViewById(R.id.loadingView);
        // Built in code and hidden until the list is longer than a screen.
        loadMoreFooter = new LoadMoreFooter(getActivity());
        loadMoreFooter.hide();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new PunchRecordAdapter(punchRecords);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // With auto load-more the list calls loadMoreListener itself on reaching its end.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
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
                // Every scroll re-checks whether the footer should show.
                updateLoadMoreState();
            }
        });
    }


    private void observeViewModel() {
        // Subscribes to the details result, not the un-punched one, on the shared view model type.
        viewModel.getDetailsResult().observe(this, dataObserver);
        viewModel.getLoading().observe(this, loadingObserver);
    }

    public final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // Only TRUE shows the progress indicator; FALSE and null hide it.
            loadingView.setProgressVisibility(aBoolean == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    public final Observer<DailyDetailsResponse> dataObserver = new Observer<DailyDetailsResponse>() {
        @Override
        public void onChanged(@Nullable DailyDetailsResponse response) {
            // Page 1 replaces the rows before success is known, so even a failed first page leaves
            // the list empty and the error layout shown.
            if (pageIndex == 1) {
                punchRecords.clear();
            }
            if (response != null && response.isSuccess()) {
                List<PunchRecord> list = response.getData().getPunchList();
                // Exactly 15 rows keeps load-more on; fewer, none or a null list turns it off.
                if (!CollectionUtils.isEmpty(list) && list.size() == PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                } else {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                }

                if (!CollectionUtils.isEmpty(list)) {
                    punchRecords.addAll(list);
                }
                loadSuccess = true;
            } else {
                // When page 4 fails, pageIndex drops back to 3 and load-more stays enabled, so the
                // next attempt requests page 4 again.
                if (pageIndex > 1) {
                    pageIndex--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                loadSuccess = false;
            }

            // Called on both paths so the view always reflects the latest list and flags.
            refreshData();
        }
    };

    /**
     * Only sends; the rows arrive asynchronously in dataObserver, which reads pageIndex as it
     * stands then.
     */
    private void requestPage() {
        ASQueryParams params = buildQueryParams();
        // Parameters are joined as [key=value] in alphabetical key order, followed by
        // WifiUtils.getSignKey(); changing any value, key or their order changes the signature.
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
        viewModel.loadDetails(pageIndex, PAGE_SIZE, params);
    }

    /**
     * datetime is the current time to the hour, unlike date, which is the day being viewed.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDate(TimeUtils.formatDate(dateTime));
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        // Requires a numeric account id; a non-numeric one makes parseInt throw
        // NumberFormatException.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setOrgId(departmentId);
        params.setDuty(duty);
        return params;
    }

    /**
     * Runs after every response; exceptions from the view calls are logged rather than thrown.
     */
    private void refreshData() {
        try {
            EventBus.getDefault().post(new RefreshEvent(true));
            viewModel.setLoading(false);
            notifyAdapterChanged();
            // Empty after a failure gives the data-error message, empty after success gives the
            // no-data message, and any rows hide the layout.
            showEmptyState(adapter.getItemCount() <= 0, !loadSuccess);
            updateLoadMoreState();
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Visibility comes from shouldShow; loadError only chooses the message.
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
        // Left untouched while the footer is loading so a scroll cannot hide it mid-request.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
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

    private void notifyAdapterChanged() {
        //布局计算中时延后刷新
        if (recyclerView.isComputingLayout()) {
            // Calling notifyDataSetChanged during a layout pass is rejected by RecyclerView, so
            // the call is posted to run after the pass.
            HANDLER.post(() -> adapter.notifyDataSetChanged());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isScrollIdle() {
        return scrollIdle;
    }

    private void reset() {
        reloadFirstPage();
    }

    /**
     * Used for a new date or organization; duty stays, paging restarts at 1, and the old rows are
     * cleared when the new first page arrives.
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

    @Override
    public void onStart() {
        // These lifecycle overrides add tracing session hooks around the superclass calls and
        // leave loading unchanged.
        NBSFragmentSession.getInstance().fragmentSessionStarted(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DailyPunchRecordFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        NBSFragmentSession.setUserVisibleHint(isFragmentVisible_, DailyPunchRecordFragment.class.getName());
        super.setUserVisibleHint(isFragmentVisible_);
    }
}
