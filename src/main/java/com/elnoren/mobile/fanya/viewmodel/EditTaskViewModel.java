package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.assistant.CourseApi;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;

/**
 * Renames a class activity; renameResult gets the server's answer, or a failed answer with a
 * message when the request does not get through.
 */
public class EditTaskViewModel extends AndroidViewModel {

    private final MediatorLiveData<CourseBaseResponse> renameResult = new MediatorLiveData<>();

    public EditTaskViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<CourseBaseResponse> getRenameResult() {
        return renameResult;
    }

    public void rename(String activeId, String name) {
        final LiveData<Resource2<CourseBaseResponse>> source = new NetworkBuilder()
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.activeApiHost)
                .createService(CourseApi.class)
                .renameActive(activeId, name);
        renameResult.addSource(source, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                renameResult.removeSource(source);
                if (response.isSuccess() && response.data != null) {
                    renameResult.setValue(response.data);
                } else {
                    CourseBaseResponse failed = new CourseBaseResponse();
                    failed.setMsg(getApplication().getString(R.string.rename_task_failed));
                    renameResult.setValue(failed);
                }
            }
        });
    }
}
