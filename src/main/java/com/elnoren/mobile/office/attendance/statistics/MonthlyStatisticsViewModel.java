/*
 * Exposes month-count and department results from StatisticsRepository as LiveData, together with
 * a loading flag that the screen sets itself. Each load call attaches the repository's LiveData to
 * a mediator and ignores in-progress states. On the first finished state it detaches that source
 * and publishes its data, so each call delivers at most once.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;

import app.net.Resource2;
import app.office.attendance.StatisticsRepository;

public class MonthlyStatisticsViewModel extends AndroidViewModel {
    /**
     * Changed only through setLoading; neither load method here touches it.
     */
    private final MediatorLiveData<Boolean> loading = new MediatorLiveData<>();

    private final MediatorLiveData<MonthlyCountResponse> monthlyCounts = new MediatorLiveData<>();

    private final MediatorLiveData<DepartmentResponse> departments = new MediatorLiveData<>();

    /**
     * Shared repository instance obtained when the view model is created.
     */
    private StatisticsRepository repository = StatisticsRepository.getInstance();

    public MonthlyStatisticsViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    public void setLoading(boolean value) {
        loading.setValue(value);
    }

    public void loadMonthlyCounts(ASQueryParams queryParams) {
        LiveData<Resource2<MonthlyCountResponse>> source = repository.getMonthlyCount(queryParams);
        Observer<Resource2<MonthlyCountResponse>> observer = new Observer<Resource2<MonthlyCountResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<MonthlyCountResponse> resource) {
                // Loading states are skipped, so only a finished result reaches observers.
                if (resource.isLoading()) return;
                // Detaching before publishing makes each call deliver once; a new call adds a
                // fresh source.
                monthlyCounts.removeSource(source);
                // Observers get the resource's data field, not its status.
                monthlyCounts.setValue(resource.data);
            }
        };
        monthlyCounts.addSource(source, observer);
    }

    public void loadDepartments(ASQueryParams queryParams) {
        LiveData<Resource2<DepartmentResponse>> source = repository.getDepartments(queryParams);
        Observer<Resource2<DepartmentResponse>> observer = new Observer<Resource2<DepartmentResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<DepartmentResponse> resource) {
                // Same one-shot pattern as loadMonthlyCounts: skip loading states, detach, then
                // publish the data.
                if (resource.isLoading()) return;
                departments.removeSource(source);
                departments.setValue(resource.data);
            }
        };
        departments.addSource(source, observer);
    }

    public MediatorLiveData<DepartmentResponse> getDepartments() {
        return departments;
    }

    public MediatorLiveData<MonthlyCountResponse> getMonthlyCounts() {
        return monthlyCounts;
    }
}
