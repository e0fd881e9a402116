/*
 * Loads leave types and paged leave records through the shared StatisticsRepository and
 * republishes them as two MediatorLiveData. Each load call attaches the repository LiveData as a
 * source, ignores loading states, and detaches it on the first finished state. It then posts the
 * data, or null. Observers of getLeaveTypes and getLeaves therefore see only final results. A
 * MediatorLiveData observes its sources only while it has an active observer, so a load issued
 * before anyone observes waits until then.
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
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;

import app.net.Resource2;
import app.office.attendance.StatisticsRepository;

public class DailyLeaveViewModel extends AndroidViewModel {
    public final MediatorLiveData<LeaveTypeParams> leaveTypeParams = new MediatorLiveData<>();
    public final MediatorLiveData<LeaveParams> leaveParams = new MediatorLiveData<>();
    public final StatisticsRepository repository = StatisticsRepository.getInstance();

    public DailyLeaveViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Any finished state that is not success posts null here, whereas loadLeaves posts null only
     * when isError is true.
     */
    public void loadLeaveTypes(ASQueryParams body) {
        LiveData<Resource2<LeaveTypeParams>> source = repository.getLeaveTypeParams(body);
        leaveTypeParams.addSource(source, new Observer<Resource2<LeaveTypeParams>>() {
            @Override
            public void onChanged(@Nullable Resource2<LeaveTypeParams> resource) {
                if (resource.isLoading()) return;
                // Detaching after the first finished value means later emissions from this source
                // are ignored. If two calls overlap, both sources stay attached, and whichever
                // finishes last sets the value.
                leaveTypeParams.removeSource(source);
                if (resource.isSuccess()) {
                    leaveTypeParams.setValue(resource.data);
                } else {
                    leaveTypeParams.setValue(null);
                }
            }
        });
    }

    public LiveData<LeaveTypeParams> getLeaveTypes() {
        return leaveTypeParams;
    }

    /**
     * pageNo and pageSize are passed to the repository unchanged; if a finished resource is
     * neither success nor error, the previous leaveParams value is kept.
     */
    public void loadLeaves(int pageNo, int pageSize, ASQueryParams body) {
        LiveData<Resource2<LeaveParams>> source = repository.getLeaveRecords(pageNo, pageSize, body);
        leaveParams.addSource(source, new Observer<Resource2<LeaveParams>>() {
            @Override
            public void onChanged(@Nullable Resource2<LeaveParams> resource) {
                if (resource.isLoading()) return;
                leaveParams.removeSource(source);
                if (resource.isSuccess()) {
                    leaveParams.setValue(resource.data);
                } else if (resource.isError()) {
                    leaveParams.setValue(null);
                }
            }
        });
    }

    public LiveData<LeaveParams> getLeaves() {
        return leaveParams;
    }

}
