package com.elnoren.mobile.login.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SimpleData;

import app.group.topic.GroupApi;
import app.mine.info.UserRepository;
import app.net.ApiClient;
import app.net.Resource2;
import group.circle.api.CircleApi;

/**
 * Data of another user's pages: whether the two users follow each other, and joining or leaving
 * the groups listed there. Each call sends one request and returns its LiveData.
 */
public class UserAboutViewModel extends AndroidViewModel {

    public UserRepository userRepository = new UserRepository();

    public UserAboutViewModel(@NonNull Application application) {
        super(application);
    }

    private CircleApi circleApi() {
        return ApiClient.getInstance().setBaseUrl(GroupApi.BASE_URL).create(CircleApi.class);
    }

    private String puid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    /**
     * 关注状态：对方与自己之间的关注关系
     */
    public LiveData<Resource2<ResponseResult<AttentionState>>> getAttentionState(String uid, String puid) {
        return userRepository.getAttentionState(uid, puid);
    }

    /**
     * 直接加入小组（不需要审核）
     */
    public LiveData<Resource2<SimpleData>> joinGroup(Group group) {
        return circleApi().joinCircle(puid(), group.getBbsid(), "1");
    }

    /**
     * 退出小组
     */
    public LiveData<Resource2<SimpleData>> quitGroup(Group group) {
        return circleApi().quitCircle(puid(), group.getBbsid());
    }
}
