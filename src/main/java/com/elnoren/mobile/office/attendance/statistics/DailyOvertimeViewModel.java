/*
 * Fetches paged overtime records from the shared StatisticsRepository and publishes the outcome
 * through overtimeResult. Each loadOvertimes call attaches a new repository source and ignores
 * loading emissions. On the first finished state it detaches the source and posts the data on
 * success or null on error, so observers receive one value per request.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.OvertimeParams;

import app.net.Resource2;
import app.office.attendance.StatisticsRepository;

public class DailyOvertimeViewModel extends AndroidViewModel {
    public final MediatorLiveData<OvertimeParams> overtimeResult = new MediatorLiveData<>();
    public final StatisticsRepository repository = StatisticsRepository.getInstance();

    public DailyOvertimeViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadOvertimes(int pageNo, int pageSize, ASQueryParams body) {
        LiveData<Resource2<OvertimeParams>> source = repository.getOvertimeRecords(pageNo, pageSize, body);
        overtimeResult.addSource(source, new Observer<Resource2<OvertimeParams>>() {
            @Override
            public void onChanged(@Nullable Resource2<OvertimeParams> resource) {
                if (resource.isLoading()) return;
                // Detached before setting the value, so any later emission from this same source
                // cannot overwrite the result.
                overtimeResult.removeSource(source);
                if (resource.isSuccess()) {
                    overtimeResult.setValue(resource.data);
                } else if (resource.isError()) {
                    overtimeResult.setValue(null);
                }
            }
        });
    }

    public LiveData<OvertimeParams> getOvertimeResult() {
        return overtimeResult;
    }
}
