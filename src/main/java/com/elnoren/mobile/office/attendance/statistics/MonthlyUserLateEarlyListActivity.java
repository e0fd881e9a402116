package com.elnoren.mobile.office.attendance.statistics;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LateEarlyEntity;

import java.util.ArrayList;
import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.book.util.SignUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import attendance.statistics.DeptIdProvider;

/**
 * One user's late (or early leave) punches of a month, opened from the monthly late/early list
 * with the ASLateEarlyParams of the tapped row under "params". Pages of PAGE_SIZE are loaded from
 * the monthly user late/early list while the list is scrolled to its end.
 */
public class MonthlyUserLateEarlyListActivity extends BaseActivity {

    private static final String EXTRA_PARAMS = "params";
    private static final int PAGE_SIZE = 20;

    public ASLateEarlyParams params;
    public RecyclerView recyclerView;
    public TextView tipView;
    public final List<LateEarlyEntity> entries = new ArrayList<>();
    public EntryAdapter adapter;
    public LateEarlyViewModel viewModel;
    public int page = 1;
    public boolean loading;
    public boolean hasMore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_daily_statistics);
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        ((TextView) findViewById(R.id.tv_specific_title)).setText(getString(params.isLateEntry()
                ? R.string.monthly_user_late_title : R.string.monthly_user_early_title, params.getuName()));
        findViewById(R.id.tv_specific_back).setOnClickListener(v -> finish());
        tipView = (TextView) findViewById(R.id.tv_specific_tip);
        recyclerView = (RecyclerView) findViewById(R.id.rv_specific_statistics);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EntryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!loading && hasMore && !rv.canScrollVertically(1)) {
                    page++;
                    requestPage();
                }
            }
        });
        viewModel = ViewModelProviders.of(this).get(LateEarlyViewModel.class);
        viewModel.getResultData().observe(this, new Observer<LateEarlyListResponse>() {
            @Override
            public void onChanged(@Nullable LateEarlyListResponse response) {
                onPageLoaded(response);
            }
        });
        requestPage();
    }

    /**
     * Same signed query as the monthly late/early list, for the month of params.getTime(), but
     * with the uid of the user whose punches are shown.
     */
    private void requestPage() {
        loading = true;
        ASQueryParams query = new ASQueryParams();
        query.setMonth(TimeUtils.formatYearMonth(params.getTime()));
        query.setDailyEntry(false);
        query.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        query.setDeptId(DeptIdProvider.getDeptId());
        query.setUid(Integer.parseInt(params.getUid()));
        query.setOrgId(params.getOrgId());
        String enc = "[cpage=" + page + "]" +
                "[datetime=" + query.getDateTime() + "]" +
                "[deptId=" + query.getDeptId() + "]" +
                "[month=" + query.getMonth() + "]" +
                "[orgId=" + query.getOrgId() + "]" +
                "[pageSize=" + PAGE_SIZE + "]" +
                "[sign=officeApp]" +
                "[uid=" + query.getUid() + "]" +
                WifiUtils.getSignKey();
        query.setEnc(SignUtils.sign(enc));
        viewModel.loadFromCache(params.isLateEntry(), page, PAGE_SIZE, query);
    }

    private void onPageLoaded(LateEarlyListResponse response) {
        loading = false;
        if (page == 1) {
            entries.clear();
        }
        boolean success = response != null && response.isSuccess() && response.getData() != null;
        List<LateEarlyEntity> list = null;
        if (success) {
            list = params.isLateEntry() ? response.getData().getLateList() : response.getData().getEarlyList();
            if (list == null) {
                list = response.getData().getPunchList();
            }
        }
        if (list != null) {
            entries.addAll(list);
        }
        hasMore = success && list != null && list.size() == PAGE_SIZE;
        adapter.notifyDataSetChanged();
        if (entries.isEmpty()) {
            tipView.setText(success ? R.string.specific_statistics_empty : R.string.specific_statistics_failed);
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setText(getString(R.string.monthly_user_late_early_summary, params.getCount(), params.getHour(), params.getMin()));
            tipView.setVisibility(View.VISIBLE);
        }
    }

    class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {

        @NonNull
        @Override
        public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specific_daily_statistics, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
            LateEarlyEntity entry = entries.get(position);
            boolean isLate = params.isLateEntry();
            holder.nameView.setText(getString(R.string.daily_late_early_schedule, entry.getSchedule()));
            holder.timeView.setText(getString(isLate ? R.string.daily_late_checked : R.string.daily_early_checked, entry.getChecked()));
            int minutes = (int) (entry.getHours() * 60 + entry.getMinutes());
            holder.causeView.setText(getString(isLate ? R.string.monthly_user_late_minutes : R.string.monthly_user_early_minutes, minutes));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;
        final TextView causeView;

        EntryHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_specific_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_specific_time);
            causeView = (TextView) itemView.findViewById(R.id.tv_specific_cause);
        }
    }
}
