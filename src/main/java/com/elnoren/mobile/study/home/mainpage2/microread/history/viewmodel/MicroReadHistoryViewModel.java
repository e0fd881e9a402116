/*
 * Pages through a recommendation list for the signed-in account and publishes each finished page
 * to resultLiveData as a DataModel. loadNextPage asks the repository for page currentPage + 1. It
 * listens on the returned LiveData through the mediator until a result that is no longer loading
 * arrives, then detaches it, merges the page into recommendList and advances the page counters.
 * currentPage, totalPages and recommendList are shared state that only a successful page changes.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.history.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.study.account.AccountManager;

import errors.ErrorMessages;
import app.net.Resource2;
import app.home.recommend2.RecommendRepository;

import java.util.ArrayList;
import java.util.List;

public class MicroReadHistoryViewModel extends AndroidViewModel {

    public MediatorLiveData<DataModel<List<RecommendData>>> resultLiveData = new MediatorLiveData<DataModel<List<RecommendData>>>();
    public List<RecommendData> recommendList = new ArrayList<RecommendData>();
    /**
     * Zero means no page is loaded yet, so the first loadNextPage requests page 1.
     */
    public int currentPage = 0;
    public int totalPages = 0;

    public MicroReadHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<DataModel<List<RecommendData>>> getResultLiveData() {
        return resultLiveData;
    }

    // 已加载到最后一页时返回 true
    public boolean hasMore() {
        // Before any load both counters are 0, so this yields true. After page 3 of 3 it is 3 <=
        // 3, also true, while after page 2 of 3 it is false.
        return totalPages <= currentPage;
    }

    public void loadNextPage() {
        final int nextPage = currentPage + 1;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        LiveData<Resource2<RecommendResponse>> source = RecommendRepository.getInstance().fetchRecommendList(nextPage, puid);
        resultLiveData.addSource(source, result -> {
            if (result.isLoading()) return;
            // The source is dropped after its first terminal result, so a later emission from it
            // cannot be merged into the list a second time.
            resultLiveData.removeSource(source);
            DataModel<List<RecommendData>> model = new DataModel<>();
            if (result.isSuccessful()) {
                RecommendResponse response = result.data;
                if (response != null) {
                    if (response.isStatus()) {
                        // Page 1 replaces whatever the list held, and every later page appends to
                        // it.
                        if (nextPage == 1) {
                            recommendList.clear();
                        }
                        if (response.getData() != null) {
                            recommendList.addAll(response.getData());
                        }
                        // The counters advance only when the response status is true, so after a
                        // failure the next call asks for the same page again.
                        currentPage = nextPage;
                        totalPages = (int) response.getTotalPage();
                        model.setResult(1);
                        // The posted data is the view model's own list instance, not a copy, so
                        // observers see later pages appended to that same list.
                        model.setData(recommendList);
                    } else {
                        model.setErrorMsg(response.getMsg());
                    }
                }
            } else if (result.isError()) {
                model.setErrorMsg(ErrorMessages.toUserMessage(result.error));
            }
            // A successful result with a null response, or a result that is neither successful nor
            // an error, still posts a DataModel with nothing set.
            resultLiveData.postValue(model);
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    // ==================== 数据访问 ====================

    public List<RecommendData> getRecommendList() {
        return recommendList;
    }

    public RecommendData getRecommendItem(int position) {
        if (position >= 0 && position < recommendList.size()) {
            return recommendList.get(position);
        }
        return null;
    }
}
