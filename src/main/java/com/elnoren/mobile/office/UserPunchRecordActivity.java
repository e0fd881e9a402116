/*
 * Shows one user's punch records for a chosen day, along with a month calendar that marks each
 * day's result. The user comes from the "params" intent extra when another person is viewed, or
 * from the current account when it is absent. Day records take this path: fetchPunchRecords builds
 * signed query params and hands them to the view model, then the observer set in initListener
 * passes a successful result to showPunchRecords. That method refills the shared punchRecords list
 * and resizes the bottom sheet. Month markers come from requestMonthRecords, whose response body
 * parseSchemes turns into calendar schemes.
 */
package com.elnoren.mobile.office;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.bean.ASBundleParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.calendarview.CalendarModel;
import com.elnoren.mobile.office.calendarview.CalendarPunchView;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.elnoren.mobile.office.widget.PunchTopUserInfoLayout;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.attendance.PunchAdapter;
import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.core.base.util.DisplayUtils;
import app.punch.quick.NavigationBarUtils;
import app.book.util.SignUtils;
import app.cache.store.Logger2;
import app.device.DateUtils2;
import app.calendar.view.PaintFactory;
import app.image3.CollectionUtils;
import app.punch.quick.DecorViewUtils;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PunchRules;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import app.util2.StringUtils3;
import attendance.api.AttendanceApi;
import attendance.statistics.DeptIdProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户打卡记录
 */
@NBSInstrumented
public class UserPunchRecordActivity extends BaseActivity implements CalendarPunchView.OnCalendarChangeListener {
    /**
     * Log tag used when JSON parsing of month data fails.
     */
    public static final String TAG = UserPunchRecordActivity.class.getSimpleName();
    public NBSTraceUnit traceUnit;
    public CalendarPunchView calendarView;
    /**
     * Backing list handed to the adapter once in initAdapter; it is cleared and refilled in place,
     * so the adapter keeps reading the same instance.
     */
    public final List<PunchRecord> punchRecords = new ArrayList<>();
    public PunchAdapter adapter;
    public RecyclerView recyclerView;
    public PunchLoadingView loadingView, emptyView;
    public PunchTopUserInfoLayout userInfoLayout;
    public PunchTopTitleLayout titleLayout;
    public PunchViewModel viewModel;
    public ASBundleParams bundleParams;
    public RelativeLayout bottomSheetLayout, topContentLayout;
    public TextView showDateTv;
    /**
     * Millisecond time of the initially shown day: the bundle's date, or the current time when
     * there is no bundle.
     */
    public long date;
    /**
     * month is 1-based here, since initHeader adds 1 to CalendarDay's month.
     */
    public int year, month;
    /**
     * Main-looper handler, so delayed month loads run on the UI thread and may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * uid and fid go through Integer.parseInt when requests are built, so they must hold numeric
     * text; yearMonth is the month key for the monthly statistics request.
     */
    public String uid, fid, yearMonth;
    /**
     * 1-based month the calendar currently shows; onDateChanged compares against it to detect
     * paging to another month.
     */
    public int currentMonth;
    /**
     * isToday decides whether the adapter shows missing punches. isEmpty is written by
     * updateEmptyState and read by the sheet callback and the height calculation.
     */
    public boolean isToday = true, isEmpty = true;
    /**
     * Month markers from the last parse; null when the body was blank or the JSON failed to parse.
     */
    public List<CalendarModel.SchemeModel> schemes;
    public BottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
    /**
     * Forces the sheet back to collapsed whenever it reaches the expanded state while there are no
     * records, so an empty list cannot be pulled open.
     */
    public final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int state) {
            // 没有记录时不允许展开底部面板
            if (isEmpty && (state == BottomSheetBehavior.STATE_EXPANDED)) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
        }
    };


    /**
     * Loads the record list for one day. The spinner is shown first and hidden by updateEmptyState
     * or by the observer on failure. An empty date falls back to today in GMT+8.
     */
    private void fetchPunchRecords(String clockInDate) {
        loadingView.setProgressVisibility(View.VISIBLE);
        if (StringUtils3.isEmpty(clockInDate)) {
            clockInDate = TimeUtils.formatDate(TimeUtils.currentTimeGmt8());
        }
        ASQueryParams queryParams = buildQueryParams();
        queryParams.setDate(clockInDate);
        queryParams.setShare(1);
        // The signature covers bracketed key=value pairs in alphabetical key order plus a salt.
        // The datetime is read back from queryParams, so the signed value always equals the one
        // sent.
        String m = SignUtils.sign((
                ("[clockinDate=" + clockInDate + "]") +
                        ("[datetime=" + queryParams.getDateTime() + "]") +
                        ("[deptId=" + fid + "]") +
                        ("[sign=officeApp]") +
                        ("[uid=" + uid + "]") +
                        WifiUtils.signSalt()));
        queryParams.setEnc(m);
        // Results arrive asynchronously through the getPunchRecords observer registered in
        // initListener.
        viewModel.setQueryParams(queryParams);
    }

    /**
     * Reloads both the month markers and the day list for the date held in date.
     */
    private void refreshRecords() {
        requestMonthRecords();
        String clockInDate = TimeUtils.formatDate(date);
        fetchPunchRecords(clockInDate);
    }

    /**
     * When yearMonth was never set, as in the no-bundle path of initHeader, it defaults to the
     * current month. datetime is computed once so the signed and sent values match.
     */
    private void requestMonthRecords() {
        if (StringUtils3.isEmpty(yearMonth))
            yearMonth = TimeUtils.currentYearMonth();
        String datetime = TimeUtils.formatYearMonthDayHour(TimeUtils.currentTimeGmt8());
        String m = SignUtils.sign(
                ("[datetime=" + datetime + "]") +
                        ("[deptId=" + fid + "]") +
                        ("[sign=officeApp]") +
                        ("[uid=" + uid + "]") +
                        ("[yearMonth=" + yearMonth + "]") +
                        WifiUtils.signSalt());
        // Integer.parseInt throws NumberFormatException here if fid or uid is not numeric.
        ApiClient.of("https://office.example")
                .create(AttendanceApi.class)
                .getMonthlyStatistics(Integer.parseInt(fid), Integer.parseInt(uid), yearMonth, datetime, "officeApp", m)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call2, Response<String> response2) {
                        // Only a successful response with a body updates markers; failures leave
                        // the previous markers on the calendar.
                        if (response2.isSuccessful() && response2.body() != null) {
                            String body = response2.body();
                            applySchemes(body);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call2, Throwable th) {
                    }
                });
    }

    /**
     * Replaces the scheme list even when parsing yields null, and pushes it to the calendar.
     */
    private void applySchemes(String response) {
        schemes = parseSchemes(response);
        calendarView.setSchemes(schemes);
    }

    /**
     * Returns null for blank input or any JSONException, which is logged. It returns an empty list
     * when success is false or userMonthList has no entries. "data" and "userMonthList" are read
     * with getString and parsed again, so both nested JSON and JSON given as a string are
     * accepted.
     */
    private List<CalendarModel.SchemeModel> parseSchemes(String json) {
        if (StringUtils3.isBlank(json))
            return null;
        try {
            List<CalendarModel.SchemeModel> schemes = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getBoolean("success")) {
                String dataJson = jsonObject.getString("data");
                JSONObject dataObj = new JSONObject(dataJson);
                String userMonthJson = dataObj.getString("userMonthList");
                JSONArray userMonthArr = new JSONArray(userMonthJson);
                if (userMonthArr.length() > 0) {
                    for (int i = 0; i < userMonthArr.length(); i++) {
                        JSONObject obj = userMonthArr.getJSONObject(i);
                        CalendarModel.SchemeModel scheme = new CalendarModel.SchemeModel();
                        scheme.setKey(obj.getString("clockinDate"));
                        scheme.setSignSymbol(true);
                        // An entry with result 1 gets a blue marker; any other value, such as 0 or
                        // 2, gets orange.
                        int statusType = obj.getInt("result");
                        scheme.setResult(statusType);
                        if (statusType == 1) {
                            scheme.setSignSymbolColor(PaintFactory.BLUE);
                        } else {
                            scheme.setSignSymbolColor(PaintFactory.ORANGE);
                        }
                        schemes.add(scheme);
                    }
                }
            }
            return schemes;
        } catch (JSONException e) {
            Logger2.getInstance().error(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * bundleParams must be read before initHeader, because initHeader branches on it. titleLayout
     * and userInfoLayout must be found before it as well, since initHeader writes to them. The
     * sheet is made non-hideable, so it always keeps at least its peek height.
     */
    private void initViews() {
        bundleParams = getIntent().getParcelableExtra("params");
        viewModel = ViewModelProviders.of(this).get(PunchViewModel.class);
        userInfoLayout = findViewById(R.id.userInfoLayout);
        titleLayout = findViewById(R.id.titleLayout);
        recyclerView = findViewById(R.id.recyclerView);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        calendarView = findViewById(R.id.calendarView);
        initHeader();
        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.emptyView);
        showDateTv = findViewById(R.id.showDateTv);
        topContentLayout = findViewById(R.id.topContentLayout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Defers the month request by 150 ms on the main handler rather than calling it at once.
     */
    private void scheduleMonthLoad() {
        handler.postDelayed(this::requestMonthRecords, 150);
    }

    /**
     * RecyclerView throws IllegalStateException if notified while computing layout, so in that
     * case the notify is posted to run afterwards.
     */
    private void notifyAdapterChanged() {
        if (recyclerView.isComputingLayout()) {
            getWeakHandler().post(() -> adapter.notifyDataSetChanged());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With a bundle, the header names the viewed user, takes date, month, year and isToday from
     * the bundle date, and hides the share button. Without one, it uses the current account and
     * today's date, shows the share button, and leaves yearMonth and isToday at their defaults.
     */
    private void initHeader() {
        if (bundleParams != null) {
            titleLayout.setTitleText(String.format(getResources().getString(R.string.wf_attend_name), bundleParams.getName()));
            uid = String.valueOf(bundleParams.getUid());
            fid = String.valueOf(bundleParams.getFid());
            date = bundleParams.getDate();
            CalendarDay day = CalendarDay.from(new Date(date));
            month = day.getMonth() + 1;
            currentMonth = month;
            year = day.getYear();
            isToday = year == DateUtils2.currentYear() && month == DateUtils2.currentMonth() &&
                    day.getDay() == DateUtils2.currentDayOfMonth();
            yearMonth = TimeUtils.formatYearMonth(date);
            titleLayout.setRightVisibility(View.GONE).apply();
            bindUserInfo("http://photo.example/p/" + uid + "_50", bundleParams.getName(), uid);
        } else {
            date = System.currentTimeMillis();
            titleLayout.setTitleRes(R.string.wifi_punch_record);
            uid = AccountManager.getInstance().getCurrentAccount().getPuid();
            fid = String.valueOf(DeptIdProvider.getDeptId());
            titleLayout.setRightVisibility(View.VISIBLE).setRightImage(R.drawable.group_shared).setRightImageVisibility(View.VISIBLE).apply();
            month = DateUtils2.currentMonth();
            currentMonth = month;
            year = DateUtils2.currentYear();
            bindUserInfo(AccountManager.getInstance().getCurrentAccount().getPic(), AccountManager.getInstance().getCurrentAccount().getName(), uid);
        }
    }

    /**
     * Sizes the sheet from the full display height. getRealMetrics includes system bars and
     * getMetrics does not, and the difference shows whether a navigation bar takes space. View
     * heights are 0 until laid out, so this depends on the layout having run.
     */
    private void updateBottomSheetHeight() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
        DisplayMetrics widthMetrics = new DisplayMetrics();
        DisplayMetrics heightMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(heightMetrics);
        getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(widthMetrics);
        float statusBarHeight = DisplayUtils.getStatusBarHeight(getApplicationContext());
        float navigationHeight = NavigationBarUtils.getNavigationBarHeight(getApplicationContext());
        // Navigation height counts only when the decor view has more than 2 children and the bar
        // gap exceeds the status bar. For example, with real 2340, usable 2200 and status 80, the
        // gap is 2340-2200-80=60>0, so the navigation height is kept.
        if (!(DecorViewUtils.getDecorChildCount(getWindow()) > 2 && (widthMetrics.heightPixels - heightMetrics.heightPixels - statusBarHeight > 0))) {
            navigationHeight = 0f;
        }
        float maxHeight = widthMetrics.heightPixels;
        float monthHeight = topContentLayout.getHeight();
        float paddingHeight = navigationHeight + statusBarHeight + titleLayout.getHeight() + userInfoLayout.getHeight();
        int calculateHeight = (int) (maxHeight - statusBarHeight - monthHeight - navigationHeight);
        // When empty, the sheet height equals the peek height, so there is nothing above the
        // calendar to reveal. Otherwise it extends up to just below the user info area, letting an
        // expanded sheet cover the calendar.
        if (isEmpty) {
            layoutParams.height = calculateHeight;
        } else {
            layoutParams.height = (int) (maxHeight - paddingHeight);
        }
        bottomSheetLayout.setLayoutParams(layoutParams);
        bottomSheetBehavior.setPeekHeight(calculateHeight);
    }

    /**
     * Must run after the adapter has been notified, since it decides emptiness from getItemCount.
     * It also ends the loading spinner and resizes the sheet for the new state.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setEmptyVisibility(View.GONE);
            isEmpty = false;
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setEmptyVisibility(View.VISIBLE);
            isEmpty = true;
        }
        loadingView.setProgressVisibility(View.GONE);
        updateBottomSheetHeight();
    }

    private void initListener() {
        // Records are shown only for a non-null, successful response with non-null data. Any other
        // non-null response hides the spinner unless it is still loading.
        viewModel.getPunchRecords().observe(this, r -> {
            if (ObjectUtils.nonNull(r)) {
                if (r.isSuccess()) {
                    if (r.data != null) {
                        showPunchRecords(r.data);
                        return;
                    }
                }
            }
            if (ObjectUtils.nonNull(r)) {
                if (!r.isLoading())
                    loadingView.setProgressVisibility(View.GONE);
            }
        });
        // The share button sends the date currently selected in the calendar, not the initial
        // date.
        titleLayout.getRightView().setOnClickListener(v ->
                WifiUtils.sendPunchRecordToChat(this, AccountManager.getInstance().getCurrentAccount(), TimeUtils.formatDate(calendarView.getSelectDate())));
        // Jumps back to today: it selects today in the calendar, loads today's records, and
        // updateDate then resets yearMonth and schedules the month markers.
        userInfoLayout.getRightTextView().setOnClickListener(view -> {
            CalendarDay currentDay = CalendarDay.from(new Date());
            calendarView.selectToday();
            isToday = true;
            showDateTv.setText(String.format(getResources().getString(R.string.date_punch_record), TimeUtils.formatDotDate(currentDay.getDate().getTime())));
            fetchPunchRecords(TimeUtils.formatDate(currentDay.getDate().getTime()));
            updateDate(currentDay);
        });
    }

    /**
     * Common fields for the day request; parseInt throws if fid or uid is not numeric.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        queryParams.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        queryParams.setDeptId(Integer.parseInt(fid));
        queryParams.setUid(Integer.parseInt(uid));
        return queryParams;
    }

    /**
     * The listener is set before setDate or selectToday, so the initial selection can already
     * reach onDateChanged. The upper bound is five years ahead, and its month comes from
     * Calendar.MONTH, which is 0-based.
     */
    private void initCalendar() {
        calendarView.setOnCalendarChangeListener(this);
        Calendar curDate = Calendar.getInstance();
        calendarView.setRange(2015, 4,
                curDate.get(Calendar.YEAR) + 5, curDate.get(Calendar.MONTH));
        if (bundleParams != null) {
            calendarView.setDate(date);
        } else {
            calendarView.selectToday();
        }
    }

    /**
     * The adapter is bound to punchRecords and set to read-only; a picture click opens the viewer
     * for that row's picture. The closing calls start the first loads for date.
     */
    private void initAdapter() {
        adapter = new PunchAdapter(punchRecords);
        adapter.setReadOnly();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new PunchAdapter.OnPunchRecordListener() {
            @Override
            public void onPictureClick(int index) {
                viewModel.openImageViewer(UserPunchRecordActivity.this, punchRecords.get(index).getPicture());
            }

            @Override
            public void onRecordClick(int index) {
            }

            @Override
            public void onUpdatePunchClick(int index) {
            }
        });
        showDay(CalendarDay.from(new Date(date)));
        refreshRecords();
    }

    /**
     * Order matters: views and ids first, then the calendar, then observers, and only then the
     * adapter, whose setup starts requests whose results the observers need to handle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserPunchRecordActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_record);
        initViews();
        initCalendar();
        initListener();
        initAdapter();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recomputes the month key and header from the given day, then queues a month marker load.
     */
    private void updateDate(CalendarDay calendarDay) {
        yearMonth = TimeUtils.formatYearMonth(calendarDay.getDate().getTime());
        userInfoLayout.setDateText(TimeUtils.formatChineseYearMonth(calendarDay.getDate().getTime()));
        scheduleMonthLoad();
    }

    /**
     * Fills the user header with avatar, name and uid and turns on its record link.
     */
    private void bindUserInfo(String picUrl, String name, String userId) {
        userInfoLayout.setType(1).setWifiCard((AttWifiCard) null)
                .setAvatarSize(40).setUid(userId).setTextColor(getResources().getColor(R.color.color_333333))
                .enableRecordLink().setTextGravity(17).setAvatarUrl(picUrl).setName(name);
    }

    /**
     * Updates the month header and the date label, then requests that day's records.
     */
    private void showDay(CalendarDay calendarDay) {
        userInfoLayout.setDateText(TimeUtils.formatChineseYearMonth(calendarDay.getDate().getTime()));
        showDateTv.setText(String.format(getResources().getString(R.string.date_punch_record), TimeUtils.formatDotDate(calendarDay.getDate().getTime())));
        fetchPunchRecords(TimeUtils.formatDate(calendarDay.getDate().getTime()));
    }

    /**
     * month arrives 1-based, which is why CalendarDay.from gets month - 1. On a month change, the
     * old markers are cleared and the month key recomputed. Data is loaded only for non-future
     * months: if today is in month 5, paging to month 4 loads, while month 6 of the same year does
     * not.
     */
    @Override
    public void onDateChanged(int year, int month, int day, int dayOfWeek, boolean userTriggered, boolean ensureSync) {
        if (currentMonth != month) {
            currentMonth = month;
            if (!CollectionUtils.isEmpty(schemes)) {
                // Clears the same list instance the calendar received, so the previous month's
                // markers vanish before new ones arrive.
                schemes.clear();
            }
            calendarView.setMonthSchemes(year, month, schemes);
            CalendarDay updateDay = CalendarDay.from(year, month - 1, day);
            yearMonth = TimeUtils.formatYearMonth(updateDay.getDate().getTime());
            userInfoLayout.setDateText(TimeUtils.formatChineseYearMonth(updateDay.getDate().getTime()));
            // Month data is only requested for months up to the current one; later months are
            // skipped because they cannot hold records yet.
            if ((year < DateUtils2.currentYear() || (year == DateUtils2.currentYear() && month <= DateUtils2.currentMonth()))) {
                scheduleMonthLoad();
            }
        }
        // Only a user tap changes the selection and reloads the day; programmatic changes only
        // update month state.
        if (userTriggered) {
            calendarView.selectDate(year, month, day, schemes);
            CalendarDay selectedDay = CalendarDay.from(year, month - 1, day);
            isToday = (selectedDay.getYear()) == (DateUtils2.currentYear()) &&
                    ((selectedDay.getMonth() + 1)) == (DateUtils2.currentMonth()) &&
                    (selectedDay.getDay()) == (DateUtils2.currentDayOfMonth());
            showDay(selectedDay);
        }
    }

    /**
     * Rebuilds the day list. With a punch time string, expected slots are built from it and actual
     * records merged in by sequence. The second value from computeRange becomes the highlighted
     * row, and missing punches are flagged only when the day is today. Otherwise the raw punch
     * list is shown.
     */
    private void showPunchRecords(PunchRecordResponse punchRecordResponse) {
        if (!CollectionUtils.isEmpty(punchRecords)) {
            punchRecords.clear();
        }
        String punchTimeStr = punchRecordResponse.getData().getPunchTimeStr();
        List<PunchRecord> picRecords = punchRecordResponse.getData().getPunchList();
        adapter.setMode(punchRecordResponse.getData().getPunchShowStatus());
        if (!StringUtils3.isBlank(punchTimeStr)) {
            punchRecords.addAll(PunchRules.buildRecordsFromString(punchTimeStr));
            PunchRules.mergeRecordsBySeq(punchTimeStr, punchRecords, picRecords);
            int[] result = PunchRules.computeRange(punchTimeStr.split(","), punchRecords);
            adapter.setShowMissingPunch(isToday);
            adapter.setHighlightIndex(result[1]);
        } else {
            if (!CollectionUtils.isEmpty(picRecords)) {
                punchRecords.addAll(picRecords);
            }
        }
        // The adapter is notified before updateEmptyState, which reads its item count.
        notifyAdapterChanged();
        updateEmptyState();
    }

    /**
     * Delegates key handling to the base activity unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restart, resume, start and stop are wrapped in trace hooks around the base lifecycle calls.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserPunchRecordActivity.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserPunchRecordActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserPunchRecordActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserPunchRecordActivity.class.getName());
        super.onStop();
    }
}
