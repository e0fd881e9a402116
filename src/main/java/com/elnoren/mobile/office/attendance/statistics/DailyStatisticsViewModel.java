/*
 * Backs the daily attendance statistics page with five MediatorLiveData: departments, daily
 * counts, unpunched records, detail records and a loading flag. Each load method asks the shared
 * StatisticsRepository for a LiveData and attaches it as a source. It skips loading emissions,
 * then detaches on the first finished state and forwards resource.data unchanged. Success and
 * failure are not distinguished here: on failure, observers get whatever data the error resource
 * carries. The loading flag is never changed by the load methods and changes only through
 * setLoading.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;

import app.net.Resource2;
import app.office.attendance.StatisticsRepository;

/**
 * 每日考勤统计页面刷新数据
 */
public class DailyStatisticsViewModel extends AndroidViewModel {
    public final MediatorLiveData<DailyCountResponse> countResult = new MediatorLiveData<>();
    public final MediatorLiveData<DailyDetailsResponse> detailsResult = new MediatorLiveData<>();
    public final MediatorLiveData<DailyUnPunchedResponse> unPunchedResult = new MediatorLiveData<>();
    /**
     * Set only through setLoading; no load method here touches it, so callers must set and clear
     * it around their own requests.
     */
    public final MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    public final MediatorLiveData<DepartmentResponse> departmentResult = new MediatorLiveData<>();
    public StatisticsRepository repository = StatisticsRepository.getInstance();

    public DailyStatisticsViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * LiveData.setValue must be called on the main thread, so setLoading has the same requirement.
     */
    public void setLoading(boolean b) {
        loading.setValue(b);
    }

    /**
     * Sources are observed only while departmentResult has an active observer, so the request's
     * result is delivered once the page is observing.
     */
    public void loadDepartments(ASQueryParams body) {
        final LiveData<Resource2<DepartmentResponse>> source = repository.getDepartments(body);
        Observer<Resource2<DepartmentResponse>> observer = new Observer<Resource2<DepartmentResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<DepartmentResponse> resource) {
                if (resource.isLoading())
                    return;
                departmentResult.removeSource(source);
                // Forwards data for any finished state, without checking isSuccess, unlike the
                // leave, out and overtime view models.
                departmentResult.setValue(resource.data);
            }
        };

        departmentResult.addSource(source, observer);
    }

    /**
     * Returns the mutable MediatorLiveData type rather than LiveData, so callers can also set
     * values on it directly.
     */
    public MediatorLiveData<DepartmentResponse> getDepartmentResult() {
        return departmentResult;
    }

    /**
     * Same attach, skip-loading, detach and forward pattern as loadDepartments, publishing into
     * countResult.
     */
    public void loadCounts(ASQueryParams body) {
        final LiveData<Resource2<DailyCountResponse>> source = repository.getDailyCount(body);
        Observer<Resource2<DailyCountResponse>> observer = new Observer<Resource2<DailyCountResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<DailyCountResponse> resource) {
                if (resource.isLoading())
                    return;
                countResult.removeSource(source);
                countResult.setValue(resource.data);
            }
        };
        countResult.addSource(source, observer);
    }

    /**
     * pageNo and pageSize go straight to the repository. Each call adds its own source, so
     * overlapping page loads each deliver one value, and the last to finish wins.
     */
    public void loadUnPunched(int pageNo, int pageSize, ASQueryParams body) {
        final LiveData<Resource2<DailyUnPunchedResponse>> source = repository.getDailyUnPunched(pageNo, pageSize, body);
        Observer<Resource2<DailyUnPunchedResponse>> observer = new Observer<Resource2<DailyUnPunchedResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<DailyUnPunchedResponse> resource) {
                if (resource.isLoading())
                    return;
                unPunchedResult.removeSource(source);
                unPunchedResult.setValue(resource.data);
            }
        };
        unPunchedResult.addSource(source, observer);
    }

    /**
     * Paged like loadUnPunched. The source is removed before setValue, so a later emission from
     * the same request cannot replace the details already shown.
     */
    public void loadDetails(int pageNo, int pageSize, ASQueryParams body) {
        final LiveData<Resource2<DailyDetailsResponse>> source = repository.getDailyDetails(pageNo, pageSize, body);
        Observer<Resource2<DailyDetailsResponse>> observer = new Observer<Resource2<DailyDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<DailyDetailsResponse> resource) {
                if (resource.isLoading())
                    return;
                detailsResult.removeSource(source);
                detailsResult.setValue(resource.data);
            }
        };
        detailsResult.addSource(source, observer);
    }

    public MediatorLiveData<DailyCountResponse> getCountResult() {
        return countResult;
    }

    public MediatorLiveData<DailyUnPunchedResponse> getUnPunchedResult() {
        return unPunchedResult;
    }

    public MediatorLiveData<DailyDetailsResponse> getDetailsResult() {
        return detailsResult;
    }
}
