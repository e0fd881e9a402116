package com.elnoren.mobile.group;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import java.util.Map;

import app.group.topic.GroupApi;
import app.net.Resource2;

/**
 * 圈子管理视图模型类：解散、退出、成员列表和圈子设置的请求
 */
public class GroupViewModel extends AndroidViewModel {

    public GroupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 解散圈子（当前用户须是创建者）
     * @param circleId 圈子id
     */
    public LiveData<Resource2<Result>> fetchResourceRecords(String circleId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return GroupApi.getInstance().disbandGroup(puid, circleId);
    }

    /**
     * 退出圈子
     * @param params 请求参数（puid、circleId/bbsid）
     */
    public LiveData<Resource2<TData>> fetchGroupMap(Map<String, String> params) {
        return GroupApi.getInstance().quitGroup(params);
    }

    /**
     * 分页加载圈子成员，lastJoinTime/lastId 是上一页返回的游标
     */
    public LiveData<Resource2<TData<MemberData<GroupMember>>>> getGroupMembers(String circleId, String bbsid,
            String lastJoinTime, String lastId, int page, int pageSize) {
        return GroupApi.getInstance().loadMemberPage(circleId, bbsid, lastJoinTime, lastId, page, pageSize);
    }

    /**
     * 修改圈子设置（审核、显示云盘/群聊等开关）
     */
    public LiveData<Resource2<TData>> fetchGroupData(Map<String, String> params) {
        return GroupApi.getInstance().updateGroupSetting(params);
    }

    /**
     * 修改圈子信息（公开、验证、二维码等开关）
     */
    public LiveData<Resource2<TData>> fetchGroupInfo(Map<String, String> params) {
        return GroupApi.getInstance().updateGroupInfo(params);
    }

    /**
     * 加载圈子详情
     */
    public LiveData<Resource2<TData<Group>>> fetchGroupDetail(String bbsid, String puid) {
        return GroupApi.getInstance().loadGroupDetail(bbsid, puid);
    }
}
