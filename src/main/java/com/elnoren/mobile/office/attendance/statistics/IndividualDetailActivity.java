package com.elnoren.mobile.office.attendance.statistics;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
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
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveSsBean;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.StatisticsParams;

import java.util.ArrayList;
import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.book.util.SignUtils;
import app.net.Resource2;
import app.office.attendance.StatisticsRepository;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import attendance.statistics.DeptIdProvider;

/**
 * One user's records of a month, opened from the leave ranking with a StatisticsParams under
 * "params" holding the user's uid and name: type 1 leave, type 2 going out, type 3 overtime.
 * Pages of PAGE_SIZE are loaded while the list is scrolled to its end.
 */
public class IndividualDetailActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    public StatisticsParams params;
    public RecyclerView recyclerView;
    public TextView tipView;
    public final List<BaseStatisticsBean> records = new ArrayList<>();
    public RecordAdapter adapter;
    public StatisticsRepository repository;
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
        repository = StatisticsRepository.getInstance();
        requestPage();
    }

    /**
     * The monthly user lists take no orgId; the signature covers the query fields in name order,
     * followed by the sign key. uid is the user whose records are shown.
     */
    private void requestPage() {
        loading = true;
        ASQueryParams query = new ASQueryParams();
        query.setMonth(TimeUtils.formatYearMonth(params.getTime()));
        query.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        query.setDeptId(DeptIdProvider.getDeptId());
        query.setUid(params.getUid());
        query.setOrgId(params.getOrgId());
        String enc = "[cpage=" + pageIndex + "]" +
                "[datetime=" + query.getDateTime() + "]" +
                "[deptId=" + query.getDeptId() + "]" +
                "[month=" + query.getMonth() + "]" +
                "[pageSize=" + PAGE_SIZE + "]" +
                "[sign=officeApp]" +
                "[uid=" + query.getUid() + "]" +
                WifiUtils.getSignKey();
        query.setEnc(SignUtils.sign(enc));
        final LiveData<Resource2<BaseStatisticsDataParams>> source;
        if (params.getType() == 2) {
            source = repository.getOutStatistics(pageIndex, PAGE_SIZE, query);
        } else if (params.getType() == 3) {
            source = repository.getOvertimeStatistics(pageIndex, PAGE_SIZE, query);
        } else {
            source = repository.getLeaveStatistics(pageIndex, PAGE_SIZE, query);
        }
        source.observe(this, new Observer<Resource2<BaseStatisticsDataParams>>() {
            @Override
            public void onChanged(@Nullable Resource2<BaseStatisticsDataParams> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                source.removeObserver(this);
                onPageLoaded(resource.isSuccess() && resource.data != null, resource.data);
            }
        });
    }

    private void onPageLoaded(boolean success, BaseStatisticsDataParams result) {
        loading = false;
        if (pageIndex == 1) {
            records.clear();
        }
        List<? extends BaseStatisticsBean> list = null;
        if (success) {
            if (result instanceof LeaveParams) {
                list = ((LeaveParams) result).getLeaveList();
            } else if (result instanceof OutParams) {
                list = ((OutParams) result).getGoOutList();
            } else if (result instanceof OvertimeParams) {
                list = ((OvertimeParams) result).getOvertimeList();
            }
        }
        if (list != null) {
            records.addAll(list);
        }
        hasMore = success && list != null && list.size() == PAGE_SIZE;
        adapter.notifyDataSetChanged();
        if (records.isEmpty()) {
            tipView.setText(success ? R.string.specific_statistics_empty : R.string.specific_statistics_failed);
        } else {
            tipView.setText(getString(R.string.individual_detail_summary, params.getName(), params.getNumber(), params.getDuration()));
        }
        tipView.setVisibility(View.VISIBLE);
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
