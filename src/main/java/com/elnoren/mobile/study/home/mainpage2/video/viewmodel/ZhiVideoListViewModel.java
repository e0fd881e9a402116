/*
 * Loads home-screen video lists in three ways: by label, the user's own videos under a label, or a
 * default set. Each returns a fresh MediatorLiveData of Result. All three share the lastValue
 * cursor and the lastPage flag. Each request sends the current lastValue with both page sizes, and
 * a successful response with data overwrites both. So the next call of any of them continues from
 * there. Playback data and status lookups pass straight through to AttVideoLoader and
 * VideoRepository.
 */
package com.elnoren.mobile.study.home.mainpage2.video.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.webkit.layer.data.VideoData;
import com.gartetor.loader.Result;

import app.attachment.video.AttVideoLoader;
import app.net.Resource2;
import app.video.repository.VideoRepository;

import java.util.List;

/**
 * 主界面视频ViewModel类。
 * 用于主界面列表获取。
 */
public class ZhiVideoListViewModel extends AndroidViewModel {
    public static final int INITIAL_PAGE_SIZE = 27; //首页条数
    public static final int PAGE_SIZE = 20; //分页条数
    /**
     * A value of 1 means the last page has been loaded, per isLastPage.
     */
    public int lastPage;
    public long lastValue;//分页游标

    public ZhiVideoListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 加载分类对应的视频列表。
     */
    public LiveData<Result<List<VideoItem>>> loadVideoList(String labelId, String isText) {
        MediatorLiveData<Result<List<VideoItem>>> liveData = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<DataModel<VideoListData>> data = null;
        // Requires a current account. Before any successful load, lastValue is the long default 0.
        data = VideoRepository.getInstance().loadVideoListByLabel(account.getPuid(), labelId,
                isText, INITIAL_PAGE_SIZE, PAGE_SIZE, lastValue);

        // The source is never removed, so every emission from the repository posts a new Result.
        // Result 1 carries the code and the list. Anything else carries only the error message, or
        // nothing when dataModel is null.
        liveData.addSource(data, dataModel -> {
            if (dataModel != null && dataModel.getResult() == 1) {
                Result<List<VideoItem>> result = new Result<>();
                result.setResult(dataModel.getResult());
                VideoListData videoListData = dataModel.getData();
                if (videoListData != null) {
                    // The cursor moves only on success with a body present. After a failure, a
                    // retry sends the same lastValue again.
                    this.lastPage = videoListData.getLastPage();
                    this.lastValue = videoListData.getLastValue();
                    result.setData(videoListData.getList());
                }
                liveData.postValue(result);
            } else {
                Result<List<VideoItem>> result = new Result<>();
                if (dataModel != null) {
                    result.setMessage(dataModel.getErrorMsg());
                }
                liveData.postValue(result);
            }
        });
        return liveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Handled exactly like loadVideoList, but requests the user's own videos and sends no text
     * flag.
     */
    public LiveData<Result<List<VideoItem>>> loadPagedVideoList(String labelId) {
        MediatorLiveData<Result<List<VideoItem>>> liveData = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<DataModel<VideoListData>> data = null;
        data = VideoRepository.getInstance().loadMyVideoList(account.getPuid(), labelId, INITIAL_PAGE_SIZE, PAGE_SIZE, lastValue);

        liveData.addSource(data, dataModel -> {
            if (dataModel != null && dataModel.getResult() == 1) {
                Result<List<VideoItem>> result = new Result<>();
                result.setResult(dataModel.getResult());
                VideoListData videoListData = dataModel.getData();
                if (videoListData != null) {
                    this.lastPage = videoListData.getLastPage();
                    this.lastValue = videoListData.getLastValue();
                    result.setData(videoListData.getList());
                }
                liveData.postValue(result);
            } else {
                Result<List<VideoItem>> result = new Result<>();
                if (dataModel != null) {
                    result.setMessage(dataModel.getErrorMsg());
                }
                liveData.postValue(result);
            }
        });
        return liveData;
    }

    public LiveData<VideoData> getVideoData(String objectId2){
        // Returns the loader's LiveData directly, with no mapping or error handling.
        return AttVideoLoader.getInstance().loadVideoByIds(objectId2, "");
    }

    public LiveData<Resource2<String>> getVideoAddress(String videoId){
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Requires a current account. The repository's status result is returned unchanged.
        return VideoRepository.getInstance().loadVideoStatus(account.getPuid(), videoId,1,1);
    }

    public boolean isLastPage() {
        // Any other value, including the initial 0, reports that more pages remain.
        return lastPage == 1;
    }


    /**
     * 加载默认的视频数据。
     */
    public LiveData<Result<List<VideoItem>>> loadDefaultVideoList() {
        MediatorLiveData<Result<List<VideoItem>>> liveData = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<DataModel<VideoListData>> data = null;
        // Sends the same fixed organization id that MainZhiVideoViewModel uses for labels.
        data = VideoRepository.getInstance().loadVideoList(account.getPuid(), "3415a2ab-3b0f-49ab-861e-6df47be52596",
                INITIAL_PAGE_SIZE, PAGE_SIZE, lastValue);

        liveData.addSource(data, dataModel -> {
            // Success and failure are handled the same way as in loadVideoList, including the
            // shared cursor update.
            if (dataModel != null && dataModel.getResult() == 1) {
                Result<List<VideoItem>> result = new Result<>();
                result.setResult(dataModel.getResult());
                VideoListData videoListData = dataModel.getData();
                if (videoListData != null) {
                    this.lastPage = videoListData.getLastPage();
                    this.lastValue = videoListData.getLastValue();
                    result.setData(videoListData.getList());
                }
                liveData.postValue(result);
            } else {
                Result<List<VideoItem>> result = new Result<>();
                if (dataModel != null) {
                    result.setMessage(dataModel.getErrorMsg());
                }
                liveData.postValue(result);
            }
        });
        return liveData;
    }
}
