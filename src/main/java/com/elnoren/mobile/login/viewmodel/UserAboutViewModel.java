package com.elnoren.mobile.login.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.loader.ListData;
import com.gartetor.loader.SimpleData;

import app.contacts.api.ContactApi;
import app.group.topic.GroupApi;
import app.mine.info.UserRepository;
import app.net.ApiClient;
import app.net.Resource2;
import group.circle.api.CircleApi;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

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
     * 对方是否有可分享的文件
     */
    public LiveData<Resource2<ResponseResult<String>>> getShareFileState(String uid, String puid) {
        return userRepository.getShareFileState(uid, puid);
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

    /**
     * 某用户加入的小组，分页
     */
    public LiveData<Resource2<ResponseResult<ListData<Group>>>> loadGroups(String puid, int page) {
        return userGroupsApi().getJoinedGroups(puid, page, PAGE_SIZE);
    }

    /**
     * 某用户管理的小组，分页
     */
    public LiveData<Resource2<ResponseResult<ListData<Group>>>> loadManagedGroups(String puid, int page) {
        return userGroupsApi().getManagedGroups(puid, page, PAGE_SIZE);
    }

    public static final int PAGE_SIZE = 20;

    /**
     * Saves the remark of a followed user and the groups the user is put in; the answer holds the
     * groups the server created for new group names.
     */
    public LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> saveRemarkAndGroups(MultipartBody body) {
        return ApiClient.getInstance().setBaseUrl(ContactApi.contactsBaseUrl).create(UserGroupsApi.class).saveRemarkAndGroups(body);
    }

    /**
     * Reports a user and asks to freeze the account; the body holds the reason, remark and images.
     */
    public LiveData<Resource2<ResponseResult>> freezePerson(MultipartBody body) {
        return ApiClient.getInstance().setBaseUrl(GroupApi.BASE_URL).create(UserGroupsApi.class).freezePerson(body);
    }

    private UserGroupsApi userGroupsApi() {
        return ApiClient.getInstance().setBaseUrl(GroupApi.BASE_URL).create(UserGroupsApi.class);
    }

    /**
     * The group lists of a user's page, in the list form the person-list fragments read.
     */
    public interface UserGroupsApi {
        @GET("apis/circle/getMyCircleList")
        LiveData<Resource2<ResponseResult<ListData<Group>>>> getJoinedGroups(@Query("puid") String puid, @Query("page") int page, @Query("pageSize") int pageSize);

        @GET("apis/circle/myManageCircle")
        LiveData<Resource2<ResponseResult<ListData<Group>>>> getManagedGroups(@Query("puid") String puid, @Query("page") int page, @Query("pageSize") int pageSize);

        @POST("apis/friend/updateAliasAndGroups")
        LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> saveRemarkAndGroups(@Body MultipartBody body);

        @POST("apis/report/freezeUser")
        LiveData<Resource2<ResponseResult>> freezePerson(@Body MultipartBody body);
    }
}
