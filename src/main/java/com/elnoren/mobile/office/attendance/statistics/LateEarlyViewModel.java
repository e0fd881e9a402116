/*
 * Connects the statistics repository to the activity through one MediatorLiveData. Each load call
 * gets a LiveData from the repository and attaches it as a source. Loading-state emissions are
 * ignored; at the first other emission the source is detached and its data is published. Because
 * each source is removed after one result, repeated loads do not accumulate sources. The two
 * loaders differ only in which repository method supplies the data.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;

import app.net.Resource2;
import app.office.attendance.StatisticsRepository;

public class LateEarlyViewModel extends AndroidViewModel {

    /**
     * The single result stream shared by both loaders; observers of getResultData receive one
     * value per completed request.
     */
    private final MediatorLiveData<LateEarlyListResponse>
            resultData = new MediatorLiveData<>();

    private StatisticsRepository repository;

    public LateEarlyViewModel(@NonNull Application application) {
        super(application);
        repository = StatisticsRepository.getInstance();
    }

    public void loadFromCache(boolean isLate, int page, int pageSize, ASQueryParams params) {
        final LiveData<Resource2<LateEarlyListResponse>> source
                = repository.getLateEarlyList(isLate, page, pageSize, params);
        Observer<Resource2<LateEarlyListResponse>> observer
                = new Observer<Resource2<LateEarlyListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<LateEarlyListResponse> response) {
                if (response.isLoading()) {
                    return;
                }
                // Detaching before publishing stops any later emission from this request from
                // reaching resultData.
                resultData.removeSource(source);
                resultData.setValue(response.data);
            }
        };
        resultData.addSource(source, observer);
    }

    public void loadFromNetwork(boolean isLate, int page, int pageSize, ASQueryParams params) {
        final LiveData<Resource2<LateEarlyListResponse>> source
                = repository.getLateEarlyListByDaily(isLate, page, pageSize, params);
        Observer<Resource2<LateEarlyListResponse>> observer
                = new Observer<Resource2<LateEarlyListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<LateEarlyListResponse> response) {
                if (response.isLoading()) {
                    return;
                }
                // Same handling as loadFromCache: the source is detached at the first non-loading
                // emission, so a response arrives only once per call.
                resultData.removeSource(source);
                resultData.setValue(response.data);
            }
        };
        resultData.addSource(source, observer);
    }

    public MediatorLiveData<LateEarlyListResponse> getResultData() {
        return resultData;
    }
}
