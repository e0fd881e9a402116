/*
 * Loads lists of dynamic note entries and passes note-message fetches through to GroupRemoteApi.
 * loadDynamicList feeds a loader's LiveData into ownerResults, and loadDynamicByTag feeds a
 * network call into tagResults. Each observer takes one result, stamps it with the caller's page
 * and request tag, detaches its source and emits on the shared mediator, so each call yields one
 * emission. Results are also stored in the static dynamicList, which is shared by every instance
 * and outlives any single view model, as is the static cachedParcels list.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.to.TMsg;

import account.ConfirmCallback;
import app.net.Resource2;
import d.g.w.n1.sync.DynamicListLoader;
import d.g.w.n1.remote.GroupRemoteApi;

import java.util.ArrayList;
import java.util.List;

public class DynamicNoteViewModel extends AndroidViewModel {
    /**
     * Holds the last list stored by either load path; loadDynamicByTag skips the store when
     * saveStaticError is true.
     */
    public static TDataDynamicList<DynamicDataInfo> dynamicList;
    public static List<Parcelable> cachedParcels = new ArrayList<>();
    public GroupRemoteApi dataRepository = GroupRemoteApi.getInstance();
    /**
     * The same mediator is reused across calls and each call adds a new source to it, so
     * overlapping calls all emit into it in whatever order their results arrive.
     */
    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> ownerResults = new MediatorLiveData<>();
    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> tagResults = new MediatorLiveData<>();

    /**
     * Create a AndroidViewModel for the {@link android.app.Application}
     *
     * @param application
     */
    public DynamicNoteViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Returns ownerResults rather than the loader's LiveData, so the caller gets a value only
     * after the loader first changes. A null value is replaced by an empty list with result 0, so
     * observers receive a non-null list either way. The callback runs after setValue, when the new
     * value is already in ownerResults.
     */
    public LiveData<TDataDynamicList<DynamicDataInfo>> loadDynamicList(LifecycleOwner owner, int rid, String cid, String puid, int page, String requestTag, ConfirmCallback callback) {
        LiveData<TDataDynamicList<DynamicDataInfo>> source = DynamicListLoader.getInstance(getApplication()).observeDynamicList(owner, rid, cid, puid, page);
        ownerResults.addSource(source, new Observer<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> accountInfoTResource) {
                if (accountInfoTResource == null) {
                    accountInfoTResource = new TDataDynamicList<>();
                    accountInfoTResource.setResult(0);
                }
                accountInfoTResource.setPage(page);
                accountInfoTResource.setRequest_tag(requestTag);
                setDynamicList(accountInfoTResource);
                // Detaching after the first value makes each call one-shot; if the source stayed
                // attached, later loader emissions would overwrite the list and fire the callback
                // again.
                getOwnerResults().removeSource(source);
                getOwnerResults().setValue(accountInfoTResource);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        return getOwnerResults();
    }

    /**
     * With saveStaticError true the fetched list, including an empty result-0 list built for a
     * null body, is only emitted and never written to the shared static field.
     */
    public LiveData<TDataDynamicList<DynamicDataInfo>> loadDynamicByTag(String tag, int page, boolean saveStaticError, String requestTag) {
        // tag is the whole feed URL that the caller built; it is fetched as is.
        LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> source = app.net.ApiClient.forBaseUrl(app.note.remote.NoteApi.noteUrl)
                .getService(app.note.remote.NoteApi.class).getDynamicList(tag);
        tagResults.addSource(source, new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> accountInfoTResource) {
                // Loading emissions are skipped so the source stays attached until the final
                // success or error response arrives.
                if (accountInfoTResource.isLoading()) {
                    return;
                }
                TDataDynamicList<DynamicDataInfo> data = accountInfoTResource.data;

                if (data == null) {
                    data = new TDataDynamicList<>();
                    data.setResult(0);
                }
                data.setPage(page);
                data.setRequest_tag(requestTag);
                if (!saveStaticError) {
                    setDynamicList(data);
                }
                getTagResults().removeSource(source);
                getTagResults().setValue(data);
            }
        });
        return getTagResults();
    }

    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> getOwnerResults() {
        return ownerResults;
    }

    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> getTagResults() {
        return tagResults;
    }

    public LiveData<Resource2<TMsg<String>>> fetchNoteResult(String uid, String cid, int page) {
        return dataRepository.getGroupMessages(uid, cid, page);
    }

    public LiveData<Resource2<TMsg<String>>> fetchNoteResultWithParams(String params1, String params2, String params3, String params4, int params5) {
        return dataRepository.getLearnMessages(params1, params2, params3, params4, params5);
    }

    public static TDataDynamicList<DynamicDataInfo> getDynamicList() {
        return dynamicList;
    }

    /**
     * Takes the raw type so any list can be stored, and returns the same reference so the call can
     * be chained.
     */
    public static TDataDynamicList setDynamicList(TDataDynamicList dynamicList) {
        DynamicNoteViewModel.dynamicList = dynamicList;
        return DynamicNoteViewModel.dynamicList;
    }

    public static List<Parcelable> getCachedParcels() {
        return cachedParcels;
    }

}
