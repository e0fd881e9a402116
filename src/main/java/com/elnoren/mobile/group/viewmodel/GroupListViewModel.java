/*
 * Backs the group list screen: it loads group lists, details, members, dynamics and search pages,
 * and sends pin, remark, join, flag, quit and follow requests to GroupApi for the signed-in
 * account. Every method that needs an account id reads it from AccountManager when called, either
 * inline or through currentPuid and currentUid. An empty or null id becomes an empty string. Some
 * requests send the account's puid and others its uid, so each body decides which id the server
 * gets. Nothing is cached, and each method returns GroupApi's LiveData directly.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.group.topic.GroupApi;

/**
 * 圈子列表界面的视图模型类
 */
public class GroupListViewModel extends AndroidViewModel {

    public GroupListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 加载圈子列表
     * - byPuid=true：通过puid获取圈子列表
     * - byPuid=false：通过uid获取圈子列表
     */
    public LiveData<Resource2<Result>> loadGroupList(String folderId, boolean byPuid, String extra) {
        // byPuid selects both the id and the request: the puid goes to loadGroupListByPuid without
        // extra, while the uid goes to loadGroupListByUid together with extra.
        if (byPuid) {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if (StringUtils2.isEmpty(puid)) {
                puid = "";
            }
            return GroupApi.getInstance().loadGroupListByPuid(puid, folderId);
        } else {
            // The variable is named puid but holds the account's uid in this branch.
            String puid = AccountManager.getInstance().getCurrentAccount().getUid();
            if (StringUtils2.isEmpty(puid)) {
                puid = "";
            }
            return GroupApi.getInstance().loadGroupListByUid(puid, folderId, extra);
        }
    }

    /**
     * 加载动态信息
     */
    public LiveData<Resource2<Data2<DynamicDataInfo>>> loadDynamicData(String puid) {
        // The given puid is sent as is, with no account lookup or empty check.
        return GroupApi.getInstance().loadDynamicData(puid);
    }

    /**
     * 圈子置顶
     */
    public LiveData<Resource2<Result>> pinGroup(String puid) {
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(pid)) {
            pid = "";
        }
        // This pin sends joinGroupById with the account puid, the given id and the constant "1".
        return GroupApi.getInstance().joinGroupById(pid, puid, "1");
    }

    /**
     * 取消置顶
     */
    public LiveData<Resource2<Result>> unpinGroup(String puid) {
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(pid)) {
            pid = "";
        }
        // The unpin counterpart sends joinGroupByBbsid with the same three kinds of argument.
        return GroupApi.getInstance().joinGroupByBbsid(pid, puid, "1");
    }

    /**
     * 更新圈子备注
     */
    public LiveData<Resource2<Result>> updateGroupRemark(String puid, String remark) {
        String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(userId)) {
            userId = "";
        }
        return GroupApi.getInstance().updateGroupRemark(userId, puid, remark);
    }

    /**
     * 设置圈子状态
     */
    public LiveData<Resource2<Result>> setGroupStatus(String puid, int flag) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils2.isEmpty(userId)) {
            userId = "";
        }
        return GroupApi.getInstance().setGroupStatus(userId, puid, flag);
    }

    /**
     * 设置圈子标记
     */
    public LiveData<Resource2<Result>> setGroupFlag(String puid,int flag) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils2.isEmpty(userId)) {
            userId = "";
        }
        // setGroupFlag takes the group id first and the user id second, the reverse of
        // setGroupStatus above; blockCircle keeps this order too.
        return GroupApi.getInstance().setGroupFlag(puid, userId,flag);
    }

    /**
     * 获取圈子详情
     */
    public LiveData<Resource2<Result>> getGroupDetail(String puid) {
        String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(userId)) {
            userId = "";
        }
        return GroupApi.getInstance().getGroupDetail(userId, puid);
    }

    /**
     * 加入圈子
     */
    public LiveData<Resource2<Result>> joinGroup(String puid, String code) {
        String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(userId)) {
            userId = "";
        }
        return GroupApi.getInstance().joinGroup(userId, puid, code);
    }

    /**
     * 搜索圈子
     * - uid：当前用户ID
     * - fid：当前用户的fid
     * - query：搜索关键词
     */
    public LiveData<Resource2<Data2<Group>>> searchGroups(String query, int page, int size, int status) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils2.isEmpty(uid)) {
            uid = "";
        }
        // Search needs two account values, uid and fid, and each one falls back to an empty string
        // on its own.
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        if (StringUtils2.isEmpty(fid)) {
            fid = "";
        }
        return GroupApi.getInstance().searchGroups(uid, fid, query, page, size, status);
    }

    /**
     * 加载圈子分页数据
     */
    public LiveData<Resource2<Result>> loadGroupPage(String fid, int page) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils2.isEmpty(uid)) {
            uid = "";
        }
        // The given fid goes first and the account uid second; page is passed unchanged.
        return GroupApi.getInstance().loadGroupPage(fid, uid, page);
    }

    /**
     * 加载圈子成员列表
     * - 根据isAll选择不同的请求
     */
    public LiveData<Resource2<Result>> loadGroupMembers(String puid, boolean isAll) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(uid)) {
            uid = "";
        }
        // isAll chooses the full-member request; otherwise loadGroupMembers is used, with the same
        // two ids in both cases.
        if (isAll) {
            return GroupApi.getInstance().loadAllGroupMembers(puid, uid);
        } else {
            return GroupApi.getInstance().loadGroupMembers(puid, uid);
        }
    }

    /**
     * Reads the account on every call and returns "" for an empty or null puid; a missing current
     * account throws here.
     */
    private static String currentPuid() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return StringUtils2.isEmpty(puid) ? "" : puid;
    }

    /**
     * Same as currentPuid, but for the uid.
     */
    private static String currentUid() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return StringUtils2.isEmpty(uid) ? "" : uid;
    }

    /**
     * 圈子置顶(toTop 1)或取消置顶(toTop 0)
     */
    public LiveData<Resource2<Result>> setGroupTop(String circleId, int toTop) {
        // Goes to setGroupStatus with the current uid, so setGroupTop("5", 1) sends the same
        // request as setGroupStatus("5", 1).
        return GroupApi.getInstance().setGroupStatus(currentUid(), circleId, toTop);
    }

    /**
     * 置顶圈子
     */
    public LiveData<Resource2<Result>> pinGroup(String circleId, String bbsid) {
        // Unlike pinGroup(String), this overload pins through setGroupTop with 1 instead of
        // through a join request.
        return setGroupTop(circleId, 1);
    }

    /**
     * 取消置顶圈子
     */
    public LiveData<Resource2<Result>> unpinGroup(String circleId, String bbsid) {
        // Unpins through setGroupTop with 0, so both two-argument overloads share one request.
        return setGroupTop(circleId, 0);
    }

    /**
     * 删除圈子文件夹
     */
    public LiveData<Resource2<Result>> deleteFolder(String folderId) {
        return GroupApi.getInstance().deleteGroupFolder(currentPuid(), folderId);
    }

    /**
     * 加载一页话题动态,url中已带分页参数
     */
    public LiveData<Resource2<Data2<DynamicDataInfo>>> loadTopics(String url) {
        // The url is passed through untouched, so the caller chooses the page by how it builds the
        // url.
        return GroupApi.getInstance().loadDynamicPage(url);
    }

    /**
     * 退出圈子;创建者(dismiss)则解散圈子
     */
    public LiveData<Resource2<Result>> quitGroup(String circleId, boolean dismiss, String bbsid) {
        // dismiss sends disbandGroup with the account puid. Otherwise the request is
        // loadGroupListByUid with the uid, circleId in the folder position and bbsid as the extra
        // argument.
        if (dismiss) {
            return GroupApi.getInstance().disbandGroup(currentPuid(), circleId);
        }
        return GroupApi.getInstance().loadGroupListByUid(currentUid(), circleId, bbsid);
    }

    /**
     * 设置是否在动态中显示该圈子(flag 0 屏蔽)
     */
    public LiveData<Resource2<Result>> blockCircle(String circleId, int flag) {
        return GroupApi.getInstance().setGroupFlag(circleId, currentUid(), flag);
    }

    /**
     * 加入圈子
     */
    public LiveData<Resource2<Result>> joinGroup(String circleId) {
        // This one-argument join always sends "1" with the account puid, unlike joinGroup(puid,
        // code), which sends the caller's code.
        return GroupApi.getInstance().joinGroupById(currentPuid(), circleId, "1");
    }

    /**
     * 通过bbsid加入圈子
     */
    public LiveData<Resource2<Result>> joinGroupByBbsid(String bbsid) {
        return GroupApi.getInstance().joinGroupByBbsid(currentPuid(), bbsid, "1");
    }

    /**
     * 点赞(praise true)或取消点赞话题
     */
    public LiveData<Resource2<Result>> praiseTopic(String uuid, boolean praise) {
        // Both branches send the topic uuid first and the account puid second.
        if (praise) {
            return GroupApi.getInstance().praiseTopic(uuid, currentPuid());
        }
        return GroupApi.getInstance().cancelPraiseTopic(uuid, currentPuid());
    }

    /**
     * 关注(attention 1)或取消关注圈子
     */
    public LiveData<Resource2<Result>> followCircle(String circleId, int attention) {
        // attention is forwarded unchanged, with the circle id first and the account uid second.
        return GroupApi.getInstance().attentionCircle(circleId, currentUid(), attention);
    }
}
