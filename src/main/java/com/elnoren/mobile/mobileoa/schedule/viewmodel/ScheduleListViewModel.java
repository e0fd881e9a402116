/*
 * Gives the schedule list screen its data as LiveData, reading schedules of a requested type from
 * the shared sync repository through the application context.
 */
package com.elnoren.mobile.mobileoa.schedule.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import app.core.mobile.schedule.data.ScheduleSyncRepository;

import java.util.List;

public class ScheduleListViewModel extends AndroidViewModel {

    public ScheduleListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The read is synchronous, and setValue must run on the main thread, so this is expected to be
     * called from the UI thread. Each call returns a new LiveData, so observers of an earlier
     * result do not see later loads.
     */
    public LiveData<List<ScheduleInfo>> loadSchedules(int type) {
        MutableLiveData<List<ScheduleInfo>> schedules = new MediatorLiveData<>();
        List<ScheduleInfo> scheduleInfos = ScheduleSyncRepository.getInstance(getApplication()).getSchedules(type);
        schedules.setValue(scheduleInfos);
        return schedules;
    }

    /**
     * No value is ever set, so observers of this LiveData receive no callback.
     */
    public LiveData<List<ScheduleInfo>> emptySchedules() {
        return new MediatorLiveData<>();
    }
}
