package com.elnoren.mobile.office.attendance.statistics;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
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
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LateEarlyEntity;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.bean.UserCountParams;
import com.elnoren.study.account.AccountManager;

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
 * The users counted by one monthly statistic of a department, opened from the monthly statistics
 * list with a StatisticsParams under "params": type 2 going out, type 3 overtime, type 4 attend
 * days. Pages of PAGE_SIZE are loaded while the list is scrolled to its end.
 */
public class SpecificMonthlyUserCountActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    public StatisticsParams params;
    public RecyclerView recyclerView;
    public TextView tipView;
    public final List<LateEarlyEntity> users = new ArrayList<>();
    public UserAdapter adapter;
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
        adapter = new UserAdapter();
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
     * The signature covers the query fields in name order, followed by the sign key, as the other
     * monthly count requests do.
     */
    private void requestPage() {
        loading = true;
        ASQueryParams query = new ASQueryParams();
        query.setMonth(TimeUtils.formatYearMonth(params.getTime()));
        query.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        query.setDeptId(DeptIdProvider.getDeptId());
        query.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        query.setOrgId(params.getOrgId());
        String enc = "[cpage=" + pageIndex + "]" +
                "[datetime=" + query.getDateTime() + "]" +
                "[deptId=" + query.getDeptId() + "]" +
                "[month=" + query.getMonth() + "]" +
                "[orgId=" + query.getOrgId() + "]" +
                "[pageSize=" + PAGE_SIZE + "]" +
                "[sign=officeApp]" +
                "[uid=" + query.getUid() + "]" +
                WifiUtils.getSignKey();
        query.setEnc(SignUtils.sign(enc));
        final LiveData<Resource2<UserCountParams>> source;
        if (params.getType() == 2) {
            source = repository.getUserCountByOrg(pageIndex, PAGE_SIZE, query);
        } else if (params.getType() == 3) {
            source = repository.getUserCountSummary(pageIndex, PAGE_SIZE, query);
        } else {
            source = repository.getUserCount(pageIndex, PAGE_SIZE, query);
        }
        source.observe(this, new Observer<Resource2<UserCountParams>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserCountParams> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                source.removeObserver(this);
                onPageLoaded(resource.isSuccess() && resource.data != null, resource.data);
            }
        });
    }

    private void onPageLoaded(boolean success, UserCountParams result) {
        loading = false;
        if (pageIndex == 1) {
            users.clear();
        }
        List<LateEarlyEntity> list = success ? result.getCountList() : null;
        if (list != null) {
            users.addAll(list);
        }
        hasMore = success && list != null && list.size() == PAGE_SIZE;
        adapter.notifyDataSetChanged();
        if (users.isEmpty()) {
            tipView.setText(success ? R.string.specific_statistics_empty : R.string.specific_statistics_failed);
        } else {
            tipView.setText(getString(R.string.specific_monthly_user_summary, success ? result.getUserCount() : params.getUserCount()));
        }
        tipView.setVisibility(View.VISIBLE);
    }

    class UserAdapter extends RecyclerView.Adapter<UserHolder> {

        @NonNull
        @Override
        public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specific_daily_statistics, parent, false);
            return new UserHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UserHolder holder, int position) {
            LateEarlyEntity user = users.get(position);
            holder.nameView.setText(user.getUsername());
            holder.timeView.setText(getString(R.string.leave_ranking_times, user.getTimes()));
            // Hours are shown only for overtime and going out, which have a duration.
            holder.causeView.setText(user.getHours() > 0 ? getString(R.string.leave_ranking_duration, (int) user.getHours()) : "");
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;
        final TextView causeView;

        UserHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_specific_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_specific_time);
            causeView = (TextView) itemView.findViewById(R.id.tv_specific_cause);
        }
    }
}
