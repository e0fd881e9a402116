package com.elnoren.beacon;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

/**
 * Holds the scan state as LiveData; an AndroidViewModel is used so the application context
 * outlives any single activity.
 */
public class BeaconViewModel extends AndroidViewModel {

    public MutableLiveData<Boolean> stateData = new MutableLiveData<>();

    /**
     * android provides two kinds of ViewModel. They are ViewModel and AndroidViewModel.
     * The latter has an application context which contains in it.
     * @param application
     */
    public BeaconViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * setValue must be called on the main thread; use postValue from a background thread.
     */
    public void setStateData(Boolean state) {
        stateData.setValue(state);
    }

    public MutableLiveData<Boolean> getStateData() {
        return stateData;
    }
}
