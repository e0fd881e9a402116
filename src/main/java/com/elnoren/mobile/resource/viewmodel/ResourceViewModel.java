/*
 * Passes requests for recommended resources, shared data, talent data, subscription suggestions
 * and subscription counts to the ResourceRepository singleton. Where the current account's uid or
 * puid is needed, an empty id becomes "". Each method returns the repository's LiveData unchanged.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Data3;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.main.mobile.resource.repository.ResourceRepository;

import java.util.List;

public class ResourceViewModel extends AndroidViewModel {

    public ResourceViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * 加载推荐资源
     */
    public LiveData<Resource2<Result<RecommendResourceList>>> getRecommendResources(
            int page, int size) {
        // The current account's puid is read on every call, and an empty value is normalised to ""
        // before the paging request is made.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return ResourceRepository.getInstance().getRecommendResources(puid, page, size);
    }


    /**
     * 加载共享数据
     */
    public LiveData<Resource2<Data2<SharedData>>>
    getSharedData(int page, int size) {
        // Both uid and puid are normalised the same way, then sent together with the page and
        // size.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils2.isEmpty(uid)) {
            uid = "";
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return ResourceRepository.getInstance().getSharedData(uid, puid, page, size);
    }


    /**
     * 加载人才数据
     */
    public LiveData<Resource2<Data2<TalentData>>>
    getTalentData(int enterTalent, int page, int size) {
        // enterTalent, page and size are passed through exactly as given.
        return ResourceRepository.getInstance().getTalentData(enterTalent, page, size);

    }


    /**
     * 加载推荐订阅数据
     */
    public LiveData<Resource2<Data3<RecommendSubscripData>>>
    getRecommendSubscripData(String pattern) {
        // Only pattern comes from the caller. The field list "mooc_courseId,subCount" and the
        // value "1" are fixed on every call.
        return ResourceRepository.getInstance().getRecommendSubscripData(pattern, "mooc_courseId,subCount", "1");
    }


    /**
     * 加载订阅信息
     */
    public LiveData<Resource2<Result<List<SubscribePublicCnt>>>> getSubscribePublicCount(
            String bbsid) {
        return ResourceRepository.getInstance().getSubscribePublicCount(bbsid);
    }


}
