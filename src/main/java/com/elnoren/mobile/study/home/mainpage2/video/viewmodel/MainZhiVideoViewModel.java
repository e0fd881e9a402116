/*
 * Loads the current user's video labels page by page and publishes them through labelsLiveData.
 * Each fetch subscribes to the repository result, ignores loading states and detaches on the first
 * final state. On success it replaces the shared label list and posts it. Failures post nothing,
 * so observers keep the previous list.
 */
package com.elnoren.mobile.study.home.mainpage2.video.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabelData;
import com.elnoren.study.account.AccountManager;

import app.net.Resource2;
import app.video.repository.VideoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面智云课堂ViewModel类。
 * 获取当前用户的视频分类集合。
 */
public class MainZhiVideoViewModel extends AndroidViewModel {
    public MediatorLiveData<List<VideoLabel>> labelsLiveData = new MediatorLiveData<>();
    /**
     * The same list object is cleared, refilled and posted on every success, so all observers hold
     * one shared instance.
     */
    public List<VideoLabel> labels = new ArrayList<>();

    public MainZhiVideoViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * @param page 分类数据的页码
     */
    public void fetchLabels(int page) {
        // Requires a current account for its puid.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // A fixed organization id is sent with every label request.
        String orgId = "3415a2ab-3b0f-49ab-861e-6df47be52596";
        LiveData<Resource2<DataModel<VideoLabelData>>> liveData =
                VideoRepository.getInstance().loadVideoLabels(puid, orgId, 1, page);
        labelsLiveData.addSource(liveData, data -> {
            if (data.isLoading()) {
                return;
            }
            // The source is removed on the first non-loading state, so each fetch yields at most
            // one update even if the repository emits again.
            labelsLiveData.removeSource(liveData);
            // Success needs all three: a success status, a non-null body and result 1. A missing
            // list still posts, as an empty list.
            if (data.isSuccess() && data.data != null && data.data.getResult() == 1) {
                VideoLabelData videoLabelData = data.data.getData();
                labels.clear();
                if (videoLabelData != null && videoLabelData.getList() != null) {
                    labels.addAll(videoLabelData.getList());
                }
                labelsLiveData.postValue(labels);
            }
        });
    }

    public void loadLabels() {
        // The default load starts at page 0.
        fetchLabels(0);
    }

    public LiveData<List<VideoLabel>> getLabelsLiveData() {
        return labelsLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public List<VideoLabel> getLabels() {
        return labels;
    }
}
