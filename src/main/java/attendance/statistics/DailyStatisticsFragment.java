/*
 * Shows one day's attendance statistics for a chosen date and department: a header with punch and
 * leave counts sits above a four-tab pager of punch-record and punch-person lists. onCreateView
 * runs initViews, bindListeners and then loadInitialData. The department response's observer
 * settles the department, requests the counts and builds the four pages, so no page exists until
 * that response arrives. Date or department changes and pull-to-refresh all go through refreshAll,
 * and a RefreshEvent on the EventBus stops the spinner. Pull-to-refresh is allowed only while the
 * app bar is fully expanded and the pager is idle, both tracked through refreshEnabled.
 */
package attendance.statistics;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.CountBean;
import com.elnoren.mobile.office.bean.DepartmentBean;
import com.elnoren.mobile.office.widget.CustomConstraintLayout;
import com.elnoren.mobile.office.widget.DSHeaderView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.book.util.SignUtils;
import app.punch.quick.ObjectUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import app.core.mobile.office.event.RefreshEvent;
import app.core.mobile.office.event.TabCountEvent;
import app.image3.CollectionUtils;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class DailyStatisticsFragment extends BaseFragment {
    public DailyStatisticsViewModel viewModel;
    public SwipeRefreshLayout refreshLayout;
    public AppBarLayout appBarLayout;
    public CustomConstraintLayout constraintLayout;
    public DSHeaderView headerView;
    /**
     * Written by the app-bar offset listener and read back when paging stops, so the pager does
     * not re-enable refresh while the app bar is collapsed.
     */
    public boolean refreshEnabled;
    public TabNavigatorAdapter tabAdapter;
    public ViewPager viewPager;
    public DailyPagerAdapter pagerAdapter;
    public MagicIndicator indicator;
    /**
     * Filled by rebuildPages with exactly four pages in tab order, and handed to the pager adapter
     * in initViews.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    /**
     * Four titles whose indexes match the page order; entries 1 and 3 carry counts that
     * onUpdateTabCount rewrites.
     */
    public final List<String> tabTitles = new ArrayList<>();
    /**
     * Static and bound to the main looper, so every post runs on the UI thread.
     */
    public final static Handler uiHandler = new Handler(Looper.getMainLooper());

    public static DailyStatisticsFragment newInstance() {
        return new DailyStatisticsFragment();
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * Date and organisation id come from the header, so headerView must already be bound. The
     * date-time is the current time formatted to the hour. The uid is parsed with
     * Integer.parseInt, which throws NumberFormatException if the account's puid is not a decimal
     * int.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDate(TimeUtils.formatDate(headerView.getDateTime()));
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setOrgId(headerView.getDepartmentID());
        return params;
    }

    /**
     * Shows the spinner, re-requests the counts, then reloads every page that is attached, using
     * the header's current date and department. Pages that are not yet added are skipped, and they
     * take their arguments when they are created.
     */
    private void refreshAll() {
        refreshLayout.setRefreshing(true);
        requestCounts();
        for (int i = 0; i < tabTitles.size(); i++) {
            // The loop is bounded by the title count (4), while the page comes from the adapter's
            // own list.
            Fragment fragment = ((DailyPagerAdapter) viewPager.getAdapter()).getItem(i);
            if (ObjectUtils.isNotNull(fragment) && fragment instanceof DailyPunchRecordFragment && fragment.isAdded()) {
                ((DailyPunchRecordFragment) fragment).reload(headerView.getDateTime(), headerView.getDepartmentID());
            } else if (ObjectUtils.isNotNull(fragment) && fragment instanceof DailyPunchPersonFragment && fragment.isAdded()) {
                ((DailyPunchPersonFragment) fragment).reload(headerView.getDateTime(), headerView.getDepartmentID());
            }
        }
    }

    private void requestCounts() {
        ASQueryParams queryParams = buildQueryParams();
        // the signature covers the query fields followed by the secret key
        String enc = "[date=" + queryParams.getDate() + "][datetime=" + queryParams.getDateTime() + "][deptId=" + queryParams
                .getDeptId() + "][orgId=" + queryParams.getOrgId() + "][sign=officeApp][uid=" + queryParams.getUid() + "]";
        queryParams.setEnc(SignUtils.sign(enc + WifiUtils.getSignKey()));
        // The reply arrives through getCountResult and is handled by countObserver. Changing the
        // field order or bracket format above changes the signature.
        viewModel.loadCounts(queryParams);
    }

    /**
     * Null or unsuccessful replies are ignored, so the header keeps its previous numbers. Clock-in
     * and clock-out counts go as a pair with the total user count. The five leave stats are passed
     * in a fixed order: leave, go-out, overtime, late, leave-early.
     */
    public final Observer<DailyCountResponse> countObserver = new Observer<DailyCountResponse>() {
        @Override
        public void onChanged(@Nullable DailyCountResponse dailyCountResponse) {
            if (dailyCountResponse != null && dailyCountResponse.isSuccess()) {
                CountBean countBean = dailyCountResponse.getData();
                headerView.setPuncherNumbers(new int[]{countBean.getClockInCount(), countBean.getClockOutCount()}, countBean.getTotalUserCount());
                headerView.setLeaveOverTimeStats(new int[]{countBean.getLeaveCount(), countBean.getGoOutCount(), countBean.getOvertimeCount(), countBean.getLateCount(), countBean.getLeaveEarlyCount()});
            }
        }
    };

    /**
     * A result of 1 counts as success. With two or more departments the selector gets the list;
     * with exactly one, no list is set but its id is still selected. An empty list leaves the
     * previous id. On failure the selector is hidden. In every case the counts are requested and
     * the pages are rebuilt, using whatever department id the header then holds.
     */
    public final Observer<DepartmentResponse> departmentObserver = new Observer<DepartmentResponse>() {
        @Override
        public void onChanged(@Nullable DepartmentResponse departmentResponse) {
            if (ObjectUtils.isNotNull(departmentResponse) && departmentResponse.getResult() == 1) {
                List<DepartmentBean> list = departmentResponse.getData().getList();
                if (!CollectionUtils.isEmpty(list)) {
                    if (list.size() > 1) {
                        headerView.setDepartments(list);
                    }
                    headerView.setDepartmentID(list.get(0).getId());
                }
            } else {
                headerView.hideDepartmentSelect();
            }
            requestCounts();
            rebuildPages();
        }
    };

    /**
     * Posting with zero delay turns the spinner on only after the current main-thread work, the
     * view creation, has finished.
     */
    private void loadInitialData() {
        uiHandler.postDelayed(() -> refreshLayout.setRefreshing(true), 0L);
        // The department list is fetched first; departmentObserver then triggers the counts and
        // the pages.
        viewModel.loadDepartments(buildQueryParams());
    }

    /**
     * Forwards every pager callback to the indicator so that the tab highlight follows swipes.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            indicator.onPageScrollStateChanged(state);
            // Pull-to-refresh is disabled while paging and restored from the app-bar state
            // when paging stops, as these listeners set it.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                refreshLayout.setEnabled(refreshEnabled);
            } else {
                refreshLayout.setEnabled(false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            indicator.onPageSelected(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }
    };

    /**
     * New page instances are built with the header's current date and department. The order must
     * match the tab titles: the record and person lists for the value 1, then for the value 2.
     */
    private void rebuildPages() {
        DailyPunchRecordFragment fIn = DailyPunchRecordFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 1);
        DailyPunchPersonFragment pIn = DailyPunchPersonFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 1);
        DailyPunchRecordFragment fOut = DailyPunchRecordFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 2);
        DailyPunchPersonFragment pOut = DailyPunchPersonFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 2);
        // The list is cleared before the pages are added, so after every rebuild it holds exactly
        // four entries.
        if (!CollectionUtils.isEmpty(fragments)) {
            fragments.clear();
        }
        fragments.add(fIn);
        fragments.add(pIn);
        fragments.add(fOut);
        fragments.add(pOut);
        // Both adapters are notified, so the pager and the tab strip show the new pages together.
        pagerAdapter.notifyDataSetChanged();
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * The tab adapter is given the title list and the pager, so that tapping a tab can switch
     * pages. With adjust mode off, the tabs keep their own widths rather than sharing the width
     * equally. The first tab is highlighted before the pager reports any selection.
     */
    private void initTabs() {
        fillTabTitles();
        tabAdapter = new TabNavigatorAdapter(tabTitles);
        tabAdapter.setViewPager(viewPager);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(tabAdapter);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setIndicatorOnTop(true);

        indicator.setNavigator(commonNavigator);
        indicator.onPageSelected(0);
    }

    /**
     * Rebuilt from scratch, so calling this again never grows the list past four entries.
     */
    private void fillTabTitles() {
        tabTitles.clear();
        for (int i = 0; i < 4; i++) {
            tabTitles.add(getTabTitle(i));
        }
    }

    /**
     * The isAdded check stops a late event that arrives after the fragment has detached from
     * touching the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFinish(RefreshEvent refreshEvent) {
        if (ObjectUtils.isNotNull(refreshEvent) && isAdded()) {
            // The spinner is stopped whether or not the refresh succeeded.
            uiHandler.post(() -> refreshLayout.setRefreshing(false));
        }
    }

    /**
     * A clock-in event rewrites tab 1, and any other event rewrites tab 3, with the count put into
     * the localized format. For example, a count of 5 replaces the 0 from getTabTitle. If the
     * activity is gone the title is left as it was, but the strip is still redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTabCount(TabCountEvent tabCountEvent) {
        if (ObjectUtils.isNotNull(tabCountEvent) && isAdded()) {
            if (tabCountEvent.isClockIn()) {
                if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                    String title = String.format(getActivity().getResources()
                            .getString(R.string.un_punch_card_person_count), tabCountEvent.getCount());
                    tabTitles.set(1, title);
                }
            } else {
                if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                    String title = String.format(getActivity().getResources()
                            .getString(R.string.un_punch_off_card_person_count), tabCountEvent.getCount());
                    tabTitles.set(3, title);
                }
            }
            tabAdapter.notifyDataSetChanged();
        }
    }

    private void bindListeners() {
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout.setOnRefreshListener(() -> {
            refreshAll();
        });
        // pull-to-refresh is only allowed while the app bar is fully expanded
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Offset 0 means fully expanded and -totalScrollRange means fully collapsed. With a
            // range of 300, 0 enables refresh, while -300 and -120 both disable it. In effect,
            // refresh is on only at 0.
            if (verticalOffset == 0 || verticalOffset == -appBarLayout.getTotalScrollRange()) {
                if (verticalOffset == -appBarLayout.getTotalScrollRange()) {
                    refreshEnabled = false;
                    updateRefreshState();
                }
                if (verticalOffset == 0) {
                    refreshEnabled = true;
                    updateRefreshState();
                }
            } else {
                refreshEnabled = false;
                updateRefreshState();
            }
        });
        // The fragment is the lifecycle owner, so LiveData delivers results only while the
        // fragment is active.
        viewModel.getCountResult().observe(this, countObserver);
        viewModel.getDepartmentResult().observe(this, departmentObserver);
    }

    /**
     * Keeps SwipeRefreshLayout and the custom layout's refresh flag in step; both must change
     * together.
     */
    private void updateRefreshState() {
        refreshLayout.setEnabled(refreshEnabled);
        constraintLayout.setCanRefresh(refreshEnabled);
    }

    /**
     * Positions 0 to 3 map to the tabs. Any other position, or a destroyed activity, gives an
     * empty string. The count tabs start at 0 until a TabCountEvent arrives.
     */
    public String getTabTitle(int pos) {
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return "";
        }
        switch (pos) {
            case 0:
                return getActivity().getResources().getString(R.string.punch_card_record);
            case 1:
                return String.format(getActivity().getResources()
                        .getString(R.string.un_punch_card_person_count), 0);
            case 2:
                return getActivity().getResources().getString(R.string.punch_off_card_record);
            case 3:
                return String.format(getActivity().getResources()
                        .getString(R.string.un_punch_off_card_person_count), 0);
        }
        return "";
    }

    private void initViews(View view) {
        // The view model is scoped to this fragment, so it survives configuration changes while
        // this fragment lives.
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        appBarLayout = view.findViewById(R.id.ab_layout_daily_statistics);
        constraintLayout = view.findViewById(R.id.constraintLayout);
        constraintLayout.setupRefreshLayout(refreshLayout);

        headerView = view.findViewById(R.id.ds_header_view);
        headerView.refreshDate();
        // A picked date or department is stored in the header before refreshAll runs, because
        // refreshAll and buildQueryParams read their values back from the header.
        headerView.setDateSelectListener(selectDate -> {
            headerView.setCurrentDate(selectDate);
            refreshAll();
        }).refreshDate().setOnDepartmentSelectListener(selectId -> {
            headerView.setDepartmentID(selectId);
            refreshAll();
        });
        indicator = view.findViewById(R.id.ds_tabs_indicator);
        viewPager = view.findViewById(R.id.view_pager);

        // The indicator and the pager must be found before initTabs, which wires them together.
        initTabs();

        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // With the limit equal to the tab count (4), every page is kept attached once it has been
        // created, so refreshAll can reach all of them.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // The adapter starts with an empty page list; pages appear only when departmentObserver
        // calls rebuildPages.
        pagerAdapter = new DailyPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the whole view creation.
        NBSFragmentSession.fragmentOnCreateViewBegin(DailyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment", container);
        View view = inflater.inflate(R.layout.fragment_daily_statistics_new, container, false);
        this.initViews(view);
        this.bindListeners();
        // Listeners and observers are bound before the first request is sent.
        this.loadInitialData();
        NBSFragmentSession.fragmentOnCreateViewEnd(DailyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DailyStatisticsFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DailyStatisticsFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DailyStatisticsFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DailyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DailyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DailyStatisticsFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Balances the registration made in bindListeners during onCreateView, so a recreated view
        // registers again cleanly.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DailyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DailyStatisticsFragment.class.getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
    }
}
