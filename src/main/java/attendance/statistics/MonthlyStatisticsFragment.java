/*
 * Shows a monthly attendance summary made of a header, with a date and a department selector, and
 * a list of six fixed categories with counts. After the view is created, a posted task loads
 * departments. departmentObserver then picks a department and requests the monthly counts, and
 * statisticsObserver rebuilds the list from the result. Date changes, department picks and
 * pull-to-refresh each request the counts again. Tapping a row opens a detail screen chosen by the
 * row's type and passes along the header's date and department id. The lifecycle overrides also
 * call instrumentation hooks around their superclass calls.
 */
package attendance.statistics;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.office.attendance.statistics.LeaveTypeRankingActivity;
import com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsViewModel;
import com.elnoren.mobile.office.attendance.statistics.SpecificMonthlyUserCountActivity;
import com.elnoren.mobile.office.bean.ASBundleParams;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.CountDateBean;
import com.elnoren.mobile.office.bean.DepartmentBean;
import com.elnoren.mobile.office.bean.MSAttendanceBean;
import com.elnoren.mobile.office.bean.MonthlyCountBean;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.widget.DepartmentSelectLayout;
import com.elnoren.mobile.office.widget.MSHeaderView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.book.util.SignUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import app.image3.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按月统计
 */
@NBSInstrumented
public class MonthlyStatisticsFragment extends BaseFragment {

    /**
     * Scoped to this fragment through ViewModelProviders; its LiveData values drive loading,
     * department and count updates.
     */
    private MonthlyStatisticsViewModel viewModel;

    private PunchLoadingView loadingView;
    private MSHeaderView headerView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    private MonthlyStatisticsAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place by
     * applyStatistics and must never be reassigned.
     */
    private final List<MSAttendanceBean> beans = new ArrayList<>();

    public NBSTraceUnit traceUnit;

    public static MonthlyStatisticsFragment newInstance() {
        return new MonthlyStatisticsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MonthlyStatisticsFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MonthlyStatisticsFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MonthlyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment", container);
        View view = inflater.inflate(R.layout.fragment_monthly_statistics, container, false);
        // The order matters: initViews creates viewModel, headerView and adapter, which
        // setupListeners and observeViewModel then use, and refreshOnStart runs last so that the
        // observers are already registered.
        initViews(view);
        setupListeners();
        observeViewModel();
        refreshOnStart();
        NBSFragmentSession.fragmentOnCreateViewEnd(MonthlyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MonthlyStatisticsFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MonthlyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MonthlyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MonthlyStatisticsFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MonthlyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MonthlyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
    }

    private void initViews(View view) {
        viewModel = ViewModelProviders.of(this).get(MonthlyStatisticsViewModel.class);

        loadingView = (PunchLoadingView) view.findViewById(R.id.loadingView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.monthlyRecyclerView);
        recyclerView.setLayoutManager(new OffsetLinearLayoutManager(getActivity()));

        // createHeaderView also assigns the headerView field, which the query and navigation code
        // reads later.
        recyclerView.addHeaderView(createHeaderView());

        adapter = new MonthlyStatisticsAdapter(beans);
        recyclerView.setAdapter(adapter);
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner showing until applyStatistics turns it off.
                refreshLayout.setRefreshing(true);
                requestStatistics();
            }
        });

        adapter.setListener(new MonthlyStatisticsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes straight into beans. The types are the ones set by
                // applyStatistics: 1 opens the leave ranking, 2, 3 and 4 open the user count
                // screen, 5 opens the late list and 6 opens the early list. Any other type does
                // nothing.
                MSAttendanceBean bean = beans.get(position);
                switch (bean.getType()) {
                    case 1:
                        openLeaveTypeRanking();
                        break;
                    case 2:
                        // The type number passed on matches the bean's type, so the detail screen
                        // receives the same category.
                        openSpecificUserCount(getString(R.string.wf_out_count), 2, headerView.getDateTime(), bean);
                        break;
                    case 3:
                        openSpecificUserCount(getString(R.string.wf_over_time_count), 3, headerView.getDateTime(), bean);
                        break;
                    case 4:
                        openSpecificUserCount(getString(R.string.wf_attendance_count), 4, headerView.getDateTime(), bean);
                        break;
                    case 5:
                        openLateEarlyList(true);
                        break;
                    case 6:
                        openLateEarlyList(false);
                        break;
                }
            }
        });

    }

    private void refreshOnStart() {
        // Posting defers the spinner and the first load to a later message instead of running them
        // during view creation.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // The first load starts with departments; statistics are only requested once
                // departmentObserver runs.
                loadDepartments();
            }
        });
    }

    private MSHeaderView createHeaderView() {
        headerView = new MSHeaderView(getActivity());
        headerView.setOnDateChangedListener(new MSHeaderView.OnDateChangedListener() {
            @Override
            public void onDateChanged(long date) {
                refreshLayout.setRefreshing(true);
                requestStatistics();
            }
        }).setOnDepartmentSelectListener(new DepartmentSelectLayout.OnDepartmentSelectListener() {
            @Override
            public void onDepartmentSelected(int departmentID) {
                refreshLayout.setRefreshing(true);
                // The id is stored in the header before the request because createQueryParams
                // reads orgId from headerView.
                headerView.setDepartmentID(departmentID);
                requestStatistics();
            }
        });

        return headerView;
    }

    private void loadDepartments() {
        ASQueryParams queryParams = this.createQueryParams();
        viewModel.loadDepartments(queryParams);
    }

    private void openLeaveTypeRanking() {
        Intent intent = new Intent(getActivity(), LeaveTypeRankingActivity.class);
        intent.putExtra("params", this.createBundleParams());
        startActivity(intent);
    }

    private void requestStatistics() {
        ASQueryParams queryParams = this.createQueryParams();

        // Builds a bracketed text from the query fields in a fixed order, appends the key from
        // WifiUtils, encodes it with SignUtils and sets the result as enc. Any change to the field
        // order or format changes the enc value.
        String original = "[datetime=" + queryParams.getDateTime() + "][deptId=" + queryParams.getDeptId() + "]" + "[month=" + queryParams.getMonth() + "]" + "[orgId=" + queryParams.getOrgId() + "][sign=officeApp][uid=" + queryParams.getUid() + "]";
        original += WifiUtils.getSignKey();
        String encString = SignUtils.encode(original);
        queryParams.setEnc(encString);

        // The result comes back through getMonthlyCounts to statisticsObserver.
        viewModel.loadMonthlyCounts(queryParams);
    }

    private void observeViewModel() {
        // Each observer is tied to this fragment's lifecycle, so no updates arrive while it is
        // inactive.
        viewModel.getLoading().observe(this, loadingObserver);
        viewModel.getMonthlyCounts().observe(this, statisticsObserver);
        viewModel.getDepartments().observe(this, departmentObserver);
    }

    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            // A null or FALSE value hides the progress view; only TRUE shows it.
            loadingView.setProgressVisibility(loading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    private final Observer<MonthlyCountResponse> statisticsObserver = new Observer<MonthlyCountResponse>() {
        @Override
        public void onChanged(@Nullable MonthlyCountResponse response) {
            // A null or failed response still rebuilds the list, with every count set to zero.
            if (response == null || !response.isSuccess()) {
                applyStatistics(null);
            } else {
                List<CountDateBean> countMap = response.getData().getDailyCounts();

                applyStatistics(response.getData());
                if (!CollectionUtils.isEmpty(countMap)) {
                    // Daily counts reach the header only when present; otherwise the header keeps
                    // the counts it already had.
                    headerView.setCounts(countMap);
                }
            }
            // Loading is cleared after every counts response, whether it succeeded or not.
            viewModel.setLoading(false);
        }
    };

    private Observer<DepartmentResponse> departmentObserver = new Observer<DepartmentResponse>() {
        @Override
        public void onChanged(@Nullable DepartmentResponse departmentResponse) {
            // Any result other than 1 is treated as failure and hides the department selector.
            if (departmentResponse == null || departmentResponse.getResult() != 1) {
                headerView.hideDepartmentSelect();
            } else {
                List<DepartmentBean> list = departmentResponse.getData().getList();
                if (CollectionUtils.isEmpty(list)) {
                } else if (list.size() > 1) {
                    headerView.setDepartments(list);
                    headerView.setDepartmentID(list.get(0).getId());
                } else {
                    headerView.setDepartmentID(list.get(0).getId());
                }

            }

            // Counts are requested after every department response, failures included, so the list
            // always gets loaded.
            requestStatistics();
        }
    };

    /**
     * Rebuilds the six rows in a fixed display order: attendance (4), late (5), early (6), leave
     * (1), go-out (2) and overtime (3). A null countBean gives zero counts; for example, i == 1
     * yields a type 5 row holding getLateCount, or 0.
     */
    private void applyStatistics(MonthlyCountBean countBean) {
        beans.clear();

        for (int i = 0; i < 6; i++) {
            MSAttendanceBean bean = new MSAttendanceBean();
            // Every bean is marked as shown, so the filter below keeps all six rows.
            bean.setShow(1);

            if (i == 0) {
                bean.setType(4);
                bean.setName(getString(R.string.wf_attendance_count));
                bean.setUserCount(countBean != null ? countBean.getAttendCount() : 0);
            } else if (i == 1) {
                bean.setType(5);
                bean.setName(getString(R.string.wf_late_count));
                bean.setUserCount(countBean != null ? countBean.getLateCount() : 0);
            } else if (i == 2) {
                bean.setType(6);
                bean.setName(getString(R.string.wf_early_count));
                bean.setUserCount(countBean != null ? countBean.getEarlyCount() : 0);
            } else if (i == 3) {
                bean.setType(1);
                bean.setName(getString(R.string.wf_leave_count));
                bean.setUserCount(countBean != null ? countBean.getLeaveCount() : 0);
            } else if (i == 4) {
                bean.setType(2);
                bean.setName(getString(R.string.wf_out_count));
                bean.setUserCount(countBean != null ? countBean.getGoOutCount() : 0);
                // Only the go-out and overtime rows carry a total number, which
                // openSpecificUserCount passes on to the detail screen.
                bean.setNumber(countBean != null ? countBean.getGoOutTotalCount() : 0);
            } else {
                bean.setType(3);
                bean.setName(getString(R.string.wf_over_time_count));
                bean.setUserCount(countBean != null ? countBean.getOvertimeCount() : 0);
                bean.setNumber(countBean != null ? countBean.getOvertimeTotalCount() : 0);
            }

            if (bean.getShow() != 0) {
                beans.add(bean);
            }
        }

        // Stops the spinner that the refresh, date and department handlers started.
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        // When the list is scrolled, the current vertical offset is applied again after the data
        // change.
        if (recyclerView.computeVerticalScrollOffset() != 0) {
            recyclerView.scrollTo(0, recyclerView.computeVerticalScrollOffset());
        }
    }

    private void openSpecificUserCount(String title, int type, long time, MSAttendanceBean bean) {
        Intent intent = new Intent(getActivity(), SpecificMonthlyUserCountActivity.class);
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        params.setTime(time);
        // The header's department id is passed as the org id of the detail query.
        params.setOrgId(headerView.getDepartmentID());
        params.setUserCount(bean.getUserCount());
        params.setNumber(bean.getNumber());

        intent.putExtra("params", params);
        startActivity(intent);
    }

    private void openLateEarlyList(boolean isLate) {
        Intent intent = new Intent(getContext(), LateEarlyListActivity.class);
        intent.putExtra("params", this.createLateEarlyParams(isLate));
        getContext().startActivity(intent);
    }

    private ASQueryParams createQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        // Date and month both hold the header date formatted as year-month, while dateTime is the
        // current time formatted down to the hour.
        queryParams.setDate(TimeUtils.formatYearMonth(headerView.getDateTime()));
        queryParams.setMonth(TimeUtils.formatYearMonth(headerView.getDateTime()));
        queryParams.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        // deptId comes from DeptIdProvider, whereas orgId comes from the department chosen in the
        // header.
        queryParams.setDeptId(DeptIdProvider.getDeptId());
        // parseInt throws NumberFormatException if the account's puid is not numeric text.
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        queryParams.setOrgId(headerView.getDepartmentID());

        return queryParams;
    }

    /**
     * Carries the header's date and department id to the leave ranking screen.
     */
    private ASBundleParams createBundleParams() {
        ASBundleParams params = new ASBundleParams();
        params.setDate(headerView.getDateTime());
        params.setDepartmentID(headerView.getDepartmentID());

        return params;
    }

    /**
     * The isLate flag chooses between the late and early list; date and org id come from the
     * header.
     */
    private ASLateEarlyParams createLateEarlyParams(boolean isLate) {
        ASLateEarlyParams params = new ASLateEarlyParams();
        params.setLateEntry(isLate);
        params.setDailyEntry(false);
        params.setOrgId(headerView.getDepartmentID());
        params.setTime(headerView.getDateTime());
        return params;
    }

}
