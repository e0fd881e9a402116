package com.elnoren.mobile.office.attendance.statistics;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.BaseStatisticsBean;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveSsBean;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.book.util.SignUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import attendance.statistics.DeptIdProvider;

/**
 * One day's leave (type 1), go-out (type 2) or overtime (type 3) records of a department, opened
 * from the daily statistics header with a StatisticsParams under "params". Pages of PAGE_SIZE are
 * loaded while the list is scrolled to its end.
 */
public class SpecificDailyStatisticsActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    public StatisticsParams params;
    public RecyclerView recyclerView;
    public TextView tipView;
    public final List<BaseStatisticsBean> records = new ArrayList<>();
    public RecordAdapter adapter;
    public DailyLeaveViewModel leaveViewModel;
    public DailyOutViewModel outViewModel;
    public DailyOvertimeViewModel overtimeViewModel;
    public int pageIndex = 1;
    public boolean loading;
    public boolean hasMore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_daily_statistics);
        params = getIntent().getParcelableExtra("params");
        ((TextView) findViewById(R.id.tv_specific_title)).setText(params.getTitle());
        findViewById(R.id.tv_specific_back).setOnClickListener(v -> finish());
        tipView = (TextView) findViewById(R.id.tv_specific_tip);
        recyclerView = (RecyclerView) findViewById(R.id.rv_specific_statistics);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!loading && hasMore && !rv.canScrollVertically(1)) {
                    pageIndex++;
                    requestPage();
                }
            }
        });
        leaveViewModel = ViewModelProviders.of(this).get(DailyLeaveViewModel.class);
        outViewModel = ViewModelProviders.of(this).get(DailyOutViewModel.class);
        overtimeViewModel = ViewModelProviders.of(this).get(DailyOvertimeViewModel.class);
        leaveViewModel.getLeaves().observe(this, new Observer<LeaveParams>() {
            @Override
            public void onChanged(@Nullable LeaveParams result) {
                onPageLoaded(result != null, result == null ? null : result.getLeaveList());
            }
        });
        outViewModel.getOutResult().observe(this, new Observer<OutParams>() {
            @Override
            public void onChanged(@Nullable OutParams result) {
                onPageLoaded(result != null, result == null ? null : result.getGoOutList());
            }
        });
        overtimeViewModel.getOvertimeResult().observe(this, new Observer<OvertimeParams>() {
            @Override
            public void onChanged(@Nullable OvertimeParams result) {
                onPageLoaded(result != null, result == null ? null : result.getOvertimeList());
            }
        });
        requestPage();
    }

    /**
     * The signature covers the query fields in name order, followed by the sign key, as the other
     * daily statistics requests do.
     */
    private void requestPage() {
        loading = true;
        ASQueryParams query = new ASQueryParams();
        query.setDate(TimeUtils.formatDate(params.getTime()));
        query.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        query.setDeptId(DeptIdProvider.getDeptId());
        query.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        query.setOrgId(params.getOrgId());
        String enc = "[cpage=" + pageIndex + "]" +
                "[date=" + query.getDate() + "]" +
                "[datetime=" + query.getDateTime() + "]" +
                "[deptId=" + query.getDeptId() + "]" +
                "[orgId=" + query.getOrgId() + "]" +
                "[pageSize=" + PAGE_SIZE + "]" +
                "[sign=officeApp]" +
                "[uid=" + query.getUid() + "]" +
                WifiUtils.getSignKey();
        query.setEnc(SignUtils.sign(enc));
        if (params.getType() == 1) {
            leaveViewModel.loadLeaves(pageIndex, PAGE_SIZE, query);
        } else if (params.getType() == 2) {
            outViewModel.loadOuts(pageIndex, PAGE_SIZE, query);
        } else {
            overtimeViewModel.loadOvertimes(pageIndex, PAGE_SIZE, query);
        }
    }

    private void onPageLoaded(boolean success, List<? extends BaseStatisticsBean> list) {
        loading = false;
        if (pageIndex == 1) {
            records.clear();
        }
        if (list != null) {
            records.addAll(list);
        }
        hasMore = success && list != null && list.size() == PAGE_SIZE;
        adapter.notifyDataSetChanged();
        if (records.isEmpty()) {
            tipView.setText(success ? R.string.specific_statistics_empty : R.string.specific_statistics_failed);
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {

        @NonNull
        @Override
        public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specific_daily_statistics, parent, false);
            return new RecordHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
            BaseStatisticsBean record = records.get(position);
            String name = record.getUname();
            // A leave row also names the kind of leave.
            if (record instanceof LeaveSsBean && !TextUtils.isEmpty(((LeaveSsBean) record).getLeaveType())) {
                name = name + "  " + ((LeaveSsBean) record).getLeaveType();
            }
            holder.nameView.setText(name);
            holder.timeView.setText(TimeUtils.formatYearMonthDayHourMinute(record.getSdate()) + " - "
                    + TimeUtils.formatYearMonthDayHourMinute(record.getEdate()));
            holder.causeView.setText(record.getCause());
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;
        final TextView causeView;

        RecordHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_specific_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_specific_time);
            causeView = (TextView) itemView.findViewById(R.id.tv_specific_cause);
        }
    }
}
