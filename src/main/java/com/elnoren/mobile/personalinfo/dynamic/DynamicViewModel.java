/*
 * Holds DynamicFragment's state: its Params, tab titles read from string resources, and a
 * MediatorLiveData of tab counts fed by TabDataLoader. setParams must be called before
 * loadCounters, which reads params.puid; each loadCounters call attaches a fresh source that
 * forwards only its first result and then detaches.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.group.dynamic.TabDataLoader;

public class DynamicViewModel extends AndroidViewModel {

    public TabDataLoader repository = new TabDataLoader();

    /**
     * Exposed to the fragment only as LiveData through getCounterData, so only this class adds
     * sources to it.
     */
    public MediatorLiveData<TabDataCounter> counters = new MediatorLiveData<>();

    public DynamicFragment.Params params;

    public DynamicViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TabDataCounter> getCounterData() {
        return counters;
    }

    public String getNoteTitle() {
        return getApplication().getString(R.string.personal_info_public_note);
    }

    public String getSubjectTitle() {
        return getApplication().getString(R.string.personal_info_subject);
    }

    public String getZhiVideoTitle() {
        return getApplication().getString(R.string.personal_info_zhi_video);
    }

    public DynamicFragment.Params getParams() {
        return params;
    }

    public void setParams(DynamicFragment.Params params) {
        this.params = params;
    }

    public void loadCounters() {
        // Counts are requested for the signed-in account's puid together with the puid of the
        // person being viewed.
        final LiveData<TabDataCounter> source = repository.loadTabCounters(AccountManager.getInstance().getCurrentAccount().getPuid(), params.puid);
        counters.addSource(source, new Observer<TabDataCounter>() {
            @Override
            public void onChanged(@Nullable TabDataCounter counter) {
                // one-shot: stop listening once the first result arrives
                getCounters(DynamicViewModel.this).removeSource(source);
                // postValue hands the value to the main thread, so observers receive it after this
                // callback returns.
                getCounters(DynamicViewModel.this).postValue(counter);
            }
        });
    }

    /**
     * Static accessor used from the anonymous observer to reach the mediator.
     */
    public static MediatorLiveData getCounters(DynamicViewModel viewModel) {
        return viewModel.counters;
    }
}
