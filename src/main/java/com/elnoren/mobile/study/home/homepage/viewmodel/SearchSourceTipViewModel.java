/*
 * Fetches search suggestions for a keyword and republishes the successful results through tips.
 * loadTips URL-encodes the keyword as UTF-8 and observes the data source's result for the given
 * lifecycle owner. Only success results reach tips; loading and failed results are dropped, so
 * tips keeps its last successful value.
 */
package com.elnoren.mobile.study.home.homepage.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import shared.core.base.result.LoadResult;
import shared.core.mobile.study.home.homepage.data.HomePageDataSource;

import java.net.URLEncoder;
import java.util.List;

public class SearchSourceTipViewModel extends AndroidViewModel {
    public HomePageDataSource tipRepository;
    public MutableLiveData<LoadResult<List<String>>> tips;

    public SearchSourceTipViewModel(@NonNull Application application) {
        super(application);
        tips = new MutableLiveData<>();
        tipRepository = new HomePageDataSource();
    }

    public void loadTips(LifecycleOwner owner, String keyword) {
        try {
            // Encoding turns a space into "+" and non-ASCII characters into percent-encoded UTF-8
            // bytes, so "a b" becomes "a+b". Any exception, including one from a null keyword, is
            // caught and printed, and tips is left unchanged.
            String key = URLEncoder.encode(keyword, "UTF-8");
            // The observer is bound to owner, so it stops receiving results once that owner is
            // destroyed. Each call registers another observer.
            tipRepository.loadSearchTips(key).observe(owner, new Observer<LoadResult<List<String>>>() {
                @Override
                public void onChanged(@Nullable LoadResult<List<String>> listResult) {
                    if (listResult.isSuccess()) {
                        tips.setValue(listResult);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<LoadResult<List<String>>> getTips() {
        return tips;
    }
}
