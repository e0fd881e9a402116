/*
 * Loads resource data and sort results from the ResourceRepository singleton and stores successful
 * results locally through ResourceSaver before the caller sees them. Each method puts a switchMap
 * on the repository LiveData. For every emitted value it builds a new MediatorLiveData. A
 * successful value is forwarded only after the saver's LiveData emits. Any other value, such as
 * loading, error or an unaccepted status, is forwarded at once. Callers therefore get the same
 * Resource2 objects, only delayed until the local write reports back.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SortResult;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.main.mobile.resource.repository.ResourceRepository;
import app.main.mobile.resource.repository.ResourceSaver;
import app.util2.AppConfig;

import java.util.ArrayList;
import java.util.Map;

public class ResourceEditorViewModel extends AndroidViewModel {

    public ResourceEditorViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A value is saved only when it is a success, has data, and getStatus() is 1. Everything else
     * passes through untouched.
     */
    public LiveData<Resource2<Result<Resource>>> loadResource(Map<String, String> params) {
        LiveData<Resource2<Result<Resource>>> liveData = ResourceRepository.getInstance().loadResource(params);
        // With switchMap, a newer repository emission drops the mediator built for an older one. A
        // save still pending from an earlier value then never posts to the caller.
        return Transformations.switchMap(liveData, new Function<Resource2<Result<Resource>>,
                LiveData<Resource2<Result<Resource>>>>() {
            @Override
            public LiveData<Resource2<Result<Resource>>> apply(Resource2<Result<Resource>> resource) {
                MediatorLiveData<Resource2<Result<Resource>>> result = new MediatorLiveData<>();
                if (resource.isSuccess() && resource.data != null && resource.data.getStatus() == 1) {
                    LiveData<Boolean> saved = ResourceSaver.getInstance().
                            saveResource(resource.data.getData());
                    // The Boolean from the saver is ignored, so the resource is forwarded even
                    // when the save reports false. postValue allows the saver to emit from any
                    // thread.
                    result.addSource(saved, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean aBoolean) {
                            result.postValue(resource);
                        }
                    });
                } else {
                    result.postValue(resource);
                }
                return result;
            }
        });
    }

    /**
     * Works like loadResource, but passes the app version to the repository and checks getResult()
     * == 1 with non-null data, where loadResource checks getStatus().
     */
    public LiveData<Resource2<Data1<SortResult>>> loadSortResult(Map<String, String> params) {
        LiveData<Resource2<Data1<SortResult>>> liveData = ResourceRepository.getInstance().loadSortResult(AppConfig.versionName,
                params);
        return Transformations.switchMap(liveData, new Function<Resource2<Data1<SortResult>>, LiveData<Resource2<Data1<SortResult>>>>() {
            @Override
            public LiveData<Resource2<Data1<SortResult>>> apply(Resource2<Data1<SortResult>> resource) {
                MediatorLiveData<Resource2<Data1<SortResult>>> result = new MediatorLiveData<>();
                if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1
                        && resource.data.getData() != null) {
                    SortResult sortResult = resource.data.getData();
                    // A null success list becomes an empty list, so updateSortOrder always
                    // receives a list and the response object itself carries the empty list
                    // onward.
                    if (sortResult.getSuccessList() == null) {
                        sortResult.setSuccessList(new ArrayList<>());
                    }
                    LiveData<Boolean> updated = ResourceSaver.getInstance().updateSortOrder(sortResult.getSuccessList());
                    result.addSource(updated, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean aBoolean) {
                            // Overwrites the server's message on the same response object with a
                            // fixed Chinese success text before forwarding, whatever Boolean the
                            // update returned.
                            resource.data.setMsg("操作成功");
                            result.postValue(resource);
                        }
                    });
                } else {
                    result.postValue(resource);
                }
                return result;
            }
        });
    }

    /**
     * Works like loadResource, except the saver also receives directoryId. The id is not sent to
     * the repository; only params are.
     */
    public LiveData<Resource2<Result<Resource>>> loadResourceInFolder(Map<String, String> params, String directoryId) {
        LiveData<Resource2<Result<Resource>>> liveData =
                ResourceRepository.getInstance().loadResourceInFolder(params);
        return Transformations.switchMap(liveData, new Function<Resource2<Result<Resource>>, LiveData<Resource2<Result<Resource>>>>() {
            @Override
            public LiveData<Resource2<Result<Resource>>> apply(Resource2<Result<Resource>> resource) {
                MediatorLiveData<Resource2<Result<Resource>>> result = new MediatorLiveData<>();
                if (resource.isSuccess() && resource.data != null && resource.data.getStatus() == 1) {
                    LiveData<Boolean> saved = ResourceSaver.getInstance()
                            .saveResourceInFolder(resource.data.getData(), directoryId);
                    result.addSource(saved, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean aBoolean) {
                            result.postValue(resource);
                        }
                    });
                } else {
                    result.postValue(resource);
                }
                return result;
            }
        });
    }
}
