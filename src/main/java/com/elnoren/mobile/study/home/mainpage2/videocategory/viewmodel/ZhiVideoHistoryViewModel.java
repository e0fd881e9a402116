/*
 * Loads one page at a time of the current account's video list from the repository and exposes it
 * as LiveData of a Result, keeping a paging cursor between calls. Each loadHistory call sends the
 * stored lastValue, and a successful response with data replaces lastPage and lastValue, so the
 * next call fetches the following page and isLastPage can report the end. Both cursor fields start
 * at zero.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory.viewmodel;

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
import com.gartetor.loader.Result;

import app.video.repository.VideoRepository;

import java.util.List;

public class ZhiVideoHistoryViewModel extends AndroidViewModel {

    public static final int VIDEO_TYPE = 27;
    public static final int PAGE_SIZE = 20;

    /**
     * Cursor sent with the next request. It is 0 before the first load and is overwritten only by
     * a successful response that carries data.
     */
    public long lastValue;
    public int lastPage;

    public ZhiVideoHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call builds a new MediatorLiveData fed by a new repository request. Observers of an
     * earlier call's LiveData do not receive later pages.
     */
    public LiveData<Result<List<VideoItem>>> loadHistory() {
        MediatorLiveData<Result<List<VideoItem>>> result = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<DataModel<VideoListData>> data = VideoRepository.getInstance()
                .loadVideoList(account.getPuid(),
                        "3415a2ab-3b0f-49ab-861e-6df47be52596",
                        VIDEO_TYPE,
                        PAGE_SIZE,
                        lastValue);
        // Only result code 1 counts as success. Any other code, or a null model, posts an empty
        // Result that carries only the error message, if there is one. A success with null data
        // posts the code without a list and leaves the cursor unchanged. Example: the first call
        // sends 0, and the server answers with lastValue 40 and lastPage 0. The next call then
        // sends 40, and isLastPage stays false.
        result.addSource(data, dataModel -> {
            if (dataModel != null && dataModel.getResult() == 1) {
                Result<List<VideoItem>> value = new Result<>();
                value.setResult(dataModel.getResult());
                VideoListData videoListData = dataModel.getData();
                if (videoListData != null) {
                    lastPage = videoListData.getLastPage();
                    lastValue = videoListData.getLastValue();
                    value.setData(videoListData.getList());
                }
                // postValue hands the value to the main thread, so this callback works whatever
                // thread the repository source delivers on.
                result.postValue(value);
            } else {
                Result<List<VideoItem>> value = new Result<>();
                if (dataModel != null) {
                    value.setMessage(dataModel.getErrorMsg());
                }
                result.postValue(value);
            }
        });
        return result;
    }

    /**
     * The server reports lastPage as 1 on the last page; any other value, including the initial
     * 0, means more pages may follow.
     */
    public boolean isLastPage() {
        return lastPage == 1;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
