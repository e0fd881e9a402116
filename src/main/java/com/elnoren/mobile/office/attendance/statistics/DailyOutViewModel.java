/*
 * Fetches paged out-of-office records from the shared StatisticsRepository and exposes the final
 * result as one MediatorLiveData. Each loadOuts call attaches a fresh repository source and skips
 * loading states. On the first finished state it detaches the source and posts the data on success
 * or null on error.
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
import com.elnoren.mobile.office.bean.OutParams;

import app.net.Resource2;
import app.office.attendance.StatisticsRepository;

public class DailyOutViewModel extends AndroidViewModel {
    public final MediatorLiveData<OutParams> outResult = new MediatorLiveData<>();
    public final StatisticsRepository repository = StatisticsRepository.getInstance();

    public DailyOutViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadOuts(int pageNo, int pageSize, ASQueryParams body) {
        LiveData<Resource2<OutParams>> source = repository.getOutRecords(pageNo, pageSize, body);
        outResult.addSource(source, new Observer<Resource2<OutParams>>() {
            @Override
            public void onChanged(@Nullable Resource2<OutParams> resource) {
                if (resource.isLoading()) return;
                // Removing the source here stops further updates from this request, so each page
                // load delivers at most one value.
                outResult.removeSource(source);
                if (resource.isSuccess()) {
                    outResult.setValue(resource.data);
                } else if (resource.isError()) {
                    outResult.setValue(null);
                }
            }
        });
    }

    public LiveData<OutParams> getOutResult() {
        return outResult;
    }
}
