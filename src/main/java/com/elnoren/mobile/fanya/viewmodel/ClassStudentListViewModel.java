package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.config.ApiHosts;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;

import java.io.IOException;

/**
 * Student list of a class group: sets or cancels the group leader. loading is true while a
 * request runs; leaderResult gets the server's answer (null on error).
 */
public class ClassStudentListViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MediatorLiveData<CourseBaseResponse> leaderResult = new MediatorLiveData<>();

    public ClassStudentListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<CourseBaseResponse> getLeaderResult() {
        return leaderResult;
    }

    public void setGroupLeader(LifecycleOwner owner, String groupId, String courseId, String clazzId, String personId) {
        observe(createApi(owner, () -> setGroupLeader(owner, groupId, courseId, clazzId, personId))
                .setGroupLeader(groupId, personId, clazzId, courseId));
    }

    public void cancelGroupLeader(LifecycleOwner owner, String groupId, String courseId, String clazzId, String personId) {
        observe(createApi(owner, () -> cancelGroupLeader(owner, groupId, courseId, clazzId, personId))
                .removeGroupLeader(groupId, personId, clazzId, courseId));
    }

    private CourseApi createApi(LifecycleOwner owner, app.verify.VerifyListener retry) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(getApplication(), owner, retry) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        return GsonFactory.fromJson(content, CourseBaseResponse.class);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class);
    }

    private void observe(LiveData<Resource2<CourseBaseResponse>> source) {
        loading.setValue(true);
        leaderResult.addSource(source, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                leaderResult.removeSource(source);
                loading.setValue(false);
                leaderResult.setValue(response.isSuccess() ? response.data : null);
            }
        });
    }
}
