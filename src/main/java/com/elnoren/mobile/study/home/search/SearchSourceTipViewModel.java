/*
 * Fetches search suggestion strings for a keyword and republishes successful results through
 * tipsLiveData. loadTips URL-encodes the keyword as UTF-8 before handing it to the repository. It
 * observes the result with the caller's lifecycle owner, so delivery follows that owner's
 * lifecycle. Unsuccessful results are skipped, so tipsLiveData keeps the last good list, and
 * exceptions are printed and swallowed.
 */
package com.elnoren.mobile.study.home.search;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.net.Resource2;
import app.core.feature.home.api.search.SearchTipRepository;

import java.net.URLEncoder;
import java.util.List;

public class SearchSourceTipViewModel extends AndroidViewModel {

    public MutableLiveData<Resource2<List<String>>> tipsLiveData = new MutableLiveData<>();

    public SearchSourceTipViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadTips(LifecycleOwner lifecycleOwner, String keyword) {
        try {
            // URLEncoder uses form encoding, so "a b" becomes "a+b".
            keyword = URLEncoder.encode(keyword, "UTF-8");
            LiveData<Resource2<List<String>>> lifecycle = SearchTipRepository.getInstance().fetchTips(keyword);
            lifecycle.observe(lifecycleOwner, new Observer<Resource2<List<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<List<String>> tipResource) {
                    if (tipResource.isSuccessful()) {
                        tipsLiveData.setValue(tipResource);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<Resource2<List<String>>> getTips() {
        return tipsLiveData;
    }
}
