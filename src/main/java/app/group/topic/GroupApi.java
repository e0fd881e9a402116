package app.group.topic;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Data2;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.to.TData;

import java.io.IOException;
import java.util.Map;

import app.api.ApiUrls;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.swipeback.AppContext;
import group.circle.api.CircleApi;
import okhttp3.ResponseBody;

/**
 * Group (circle) requests: the addresses of the topic list loaders, and the {@link CircleApi}
 * calls of the group screens. Every call returns at once a LiveData that gets the request's
 * loading, success or error state.
 */
public class GroupApi {

    /**
     * Host of the group service (the same as GroupTopicApi.groupBaseUrl).
     */
    public static final String BASE_URL = "https://groupyd.service.example/";

    private static volatile GroupApi instance;

    public static GroupApi getInstance() {
        if (instance == null) {
            synchronized (GroupApi.class) {
                if (instance == null) {
                    instance = new GroupApi();
                }
            }
        }
        return instance;
    }

    /**
     * Reads {"result":1,"msg":"..."} into the Result's status and message; the body stays in its
     * raw data.
     */
    private static final ResponseParser<Result> STATUS_PARSER = new ResponseParser<Result>() {
        @Override
        public Result parse(ResponseBody body) throws IOException {
            Result result = new Result();
            result.setRawData(body.string());
            DataParser.parseResultStatus(AppContext.getContext(), result);
            return result;
        }
    };

    /**
     * Reads an answer whose "data" is one group.
     */
    private static final ResponseParser<Result<Group>> GROUP_PARSER = new ResponseParser<Result<Group>>() {
        @Override
        public Result<Group> parse(ResponseBody body) throws IOException {
            Result<Group> result = new Result<>();
            result.setRawData(body.string());
            DataParser.parseObject(AppContext.getContext(), result, Group.class);
            return result;
        }
    };

    private CircleApi api() {
        return ApiClient.getInstance().setBaseUrl(BASE_URL).create(CircleApi.class);
    }

    private CircleApi api(ResponseParser<?> parser) {
        return ApiClient.getInstance().withParser(parser).setBaseUrl(BASE_URL).create(CircleApi.class);
    }

    // ---------------------------------------------------------------- topic list addresses

    /**
     * Address of the sticky topics of a group.
     */
    public static String getTopTopicsUrl(String bbsid, String puid, String folderId, int maxW, int top, int page, String classIds, String type) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "bbsid", bbsid);
        ApiUrls.add(query, "puid", puid);
        ApiUrls.add(query, "folder_uuid", folderId);
        ApiUrls.add(query, "maxW", maxW);
        ApiUrls.add(query, "top", top);
        ApiUrls.add(query, "page", page);
        ApiUrls.add(query, "classIds", classIds);
        ApiUrls.add(query, "type", type);
        return ApiUrls.url("group-top-topics", query);
    }

    /**
     * Address of the sticky topics of a group that carry one tag.
     */
    public static String getTagTopTopicsUrl(String puid, String tagUuid, String bbsid, int maxW, int page, String classIds) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", puid);
        ApiUrls.add(query, "tagUuid", tagUuid);
        ApiUrls.add(query, "bbsid", bbsid);
        ApiUrls.add(query, "maxW", maxW);
        ApiUrls.add(query, "page", page);
        ApiUrls.add(query, "classIds", classIds);
        return ApiUrls.url("group-tag-top-topics", query);
    }

    /**
     * Address of one page of a group's topics; lastValue marks the last topic of the page before.
     */
    public static String getTopicsUrl(String bbsid, String puid, String folderId, int maxW, String lastValue, int pageSize, String top, String classIds, String type, int orders, int page) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "bbsid", bbsid);
        ApiUrls.add(query, "puid", puid);
        ApiUrls.add(query, "folder_uuid", folderId);
        ApiUrls.add(query, "maxW", maxW);
        ApiUrls.add(query, "lastValue", lastValue);
        ApiUrls.add(query, "pageSize", pageSize);
        ApiUrls.add(query, "top", top);
        ApiUrls.add(query, "classIds", classIds);
        ApiUrls.add(query, "type", type);
        ApiUrls.add(query, "orders", orders);
        ApiUrls.add(query, "page", page);
        return ApiUrls.url("group-topics", query);
    }

    /**
     * Address of one page of a group's topics that carry one tag.
     */
    public static String getTagTopicsUrl(String puid, String tagUuid, String bbsid, int maxW, int orders, String lastValue, int pageSize, String folderId, String classIds) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", puid);
        ApiUrls.add(query, "tagUuid", tagUuid);
        ApiUrls.add(query, "bbsid", bbsid);
        ApiUrls.add(query, "maxW", maxW);
        ApiUrls.add(query, "orders", orders);
        ApiUrls.add(query, "lastValue", lastValue);
        ApiUrls.add(query, "pageSize", pageSize);
        ApiUrls.add(query, "folder_uuid", folderId);
        ApiUrls.add(query, "classIds", classIds);
        return ApiUrls.url("group-tag-topics", query);
    }

    /**
     * Address that deletes a topic folder; deleteCascade 1 deletes it with its topics.
     */
    public static String getDeleteFolderUrl(String circleId, String bbsid, String folderId, String folderUuid, int deleteCascade) {
        return ApiUrls.deleteTopicFolderUrl(circleId, bbsid, folderId, folderUuid, deleteCascade);
    }

    /**
     * Address of one topic's body, its images at most maxW wide.
     */
    public static String getTopicDetailUrl(String uuid, String objectId, int maxW) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uuid", uuid);
        ApiUrls.add(query, "objectId", objectId);
        ApiUrls.add(query, "maxW", maxW);
        return ApiUrls.url("group-topic-detail", query);
    }

    // ---------------------------------------------------------------- folders and lists

    public LiveData<Resource2<Data1<CreatedGroupFolder>>> createGroupFolder(String uid, String pid, String name) {
        return api().addCircleFolder(uid, name, pid);
    }

    public LiveData<Resource2<Data1<CreatedGroupFolder>>> editGroupFolder(String uid, String pid, String name, String folderId) {
        return api().updateCircleFolder(uid, pid, name, folderId);
    }

    public LiveData<Resource2<SimpleData>> changeGroupFolder(String puid, String folderId, String name) {
        return api().renameCircleFolder(puid, folderId, name);
    }

    public LiveData<Resource2<SimpleData>> editGroupList(String puid, String id, String name, String intro) {
        return api().updateCircleList(puid, id, name, intro);
    }

    public LiveData<Resource2<SimpleData>> deleteGroupList(String uid, String id) {
        return api().deleteCircleList(uid, id);
    }

    /**
     * Saves the order of the user's groups and folders (a JSON array of id, isFolder, sort).
     */
    public LiveData<Resource2<SimpleData>> sortGroups(String puid, String circleSort) {
        return api().updateCircleSort(puid, circleSort);
    }

    /**
     * Moves the groups circleIds and the folders folderIds into the folder folderId.
     */
    public LiveData<Resource2<SimpleData>> moveGroups(String puid, String circleIds, String folderIds, String folderId) {
        return api().addCirclesToFolder(puid, circleIds, folderIds, folderId);
    }

    // ---------------------------------------------------------------- groups

    public LiveData<Resource2<Data2<Group>>> loadHomeGroups(String puid, String status, int page, int pageSize) {
        return api().getMyCircleList(puid, status, page, pageSize);
    }

    public LiveData<Resource2<Data2<Group>>> searchGroups(String uid, String fid, String keyword, int page, int pageSize, int status) {
        return api().searchCircles(uid, fid, keyword, page, pageSize, status);
    }

    /**
     * The dynamic (activity) counts of the user's groups.
     */
    /**
     * One page of dynamics from a complete address (paging already in it).
     */
    public LiveData<Resource2<Data2<DynamicDataInfo>>> loadDynamicPage(String url) {
        return api().getDynamicData(url);
    }

    /**
     * Follows (attention 1) or unfollows (attention 0) the group circleId.
     */
    public LiveData<Resource2<Result>> attentionCircle(String circleId, String uid, int attention) {
        return api(STATUS_PARSER).attentionCircleStatus(circleId, uid, attention);
    }

    public LiveData<Resource2<Data2<DynamicDataInfo>>> loadDynamicData(String puid) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", puid);
        return api().getDynamicData(ApiUrls.url("group-dynamic-data", query));
    }

    /**
     * Dissolves the group circleId (the user created it).
     */
    public LiveData<Resource2<Result>> loadGroupListByPuid(String puid, String circleId) {
        return api(STATUS_PARSER).disbandCircle(puid, circleId);
    }

    /**
     * Leaves the group circleId.
     */
    public LiveData<Resource2<Result>> loadGroupListByUid(String uid, String circleId, String bbsid) {
        return api(STATUS_PARSER).quitCircle(uid, circleId, bbsid);
    }

    /**
     * Joins the group circleId.
     */
    public LiveData<Resource2<Result>> joinGroupById(String puid, String circleId, String type) {
        return api(STATUS_PARSER).joinCircleById(puid, circleId, type);
    }

    /**
     * Joins the group of the given bbsid.
     */
    public LiveData<Resource2<Result>> joinGroupByBbsid(String puid, String bbsid, String type) {
        return api(STATUS_PARSER).joinCircleByBbsid(puid, bbsid, type);
    }

    public LiveData<Resource2<Result>> joinGroup(String puid, String circleId, String inviteCode) {
        return api(STATUS_PARSER).joinCircleByCode(puid, circleId, inviteCode);
    }

    public LiveData<Resource2<Result>> updateGroupRemark(String puid, String circleId, String remark) {
        return api(STATUS_PARSER).updateCircleRemark(puid, circleId, remark);
    }

    /**
     * Pins (top 1) or unpins (top 0) the group.
     */
    public LiveData<Resource2<Result>> setGroupStatus(String uid, String circleId, int top) {
        return api(STATUS_PARSER).setCircleStatus(uid, circleId, top);
    }

    public LiveData<Resource2<Result>> setGroupFlag(String circleId, String uid, int flag) {
        return api(STATUS_PARSER).setCircleFlag(circleId, uid, flag);
    }

    /**
     * Deletes the group folder folderId.
     */
    public LiveData<Resource2<Result>> deleteGroupFolder(String puid, String folderId) {
        return api(STATUS_PARSER).deleteFolder(puid, folderId);
    }

    public LiveData<Resource2<Result>> updateGroup(String puid, String circleId, String bbsid) {
        return api(STATUS_PARSER).updateCircle(puid, circleId, bbsid);
    }

    public LiveData<Resource2<Result>> getGroupDetail(String puid, String circleId) {
        return api(STATUS_PARSER).getCircle(puid, circleId);
    }

    public LiveData<Resource2<Result>> loadGroupPage(String fid, String uid, int page) {
        return api(STATUS_PARSER).getCirclePage(fid, uid, page);
    }

    public LiveData<Resource2<Result>> loadAllGroupMembers(String circleId, String puid) {
        return api(STATUS_PARSER).getAllMembers(circleId, puid);
    }

    public LiveData<Resource2<Result>> loadGroupMembers(String circleId, String puid) {
        return api(STATUS_PARSER).getMembers(circleId, puid);
    }

    /**
     * Posts to the whole create address that the caller built (ApiUrls.buildCreateGroupUrl or
     * addCircleUrl); the members, departments and the avatar path go in the form.
     */
    public LiveData<Resource2<Result<Group>>> createGroup(String url, String uids, String names, String deptIds, String logo) {
        return api(GROUP_PARSER).addCircleByUrl(url, uids, names, deptIds, logo);
    }

    /**
     * The new-group screen's default cover: the answer's msg is the cover's address.
     */
    @SuppressWarnings("unchecked")
    public LiveData<Resource2<TData<Group>>> createGroupByParams(Map<String, Object> params) {
        return api().getRandomLogo((Map) params);
    }

    public LiveData<Resource2<TData<Group>>> saveGroupByParams(Map<String, Object> params) {
        return api().updateCircleByParams(params);
    }

    public LiveData<Resource2<Data1<ContactsDepartmentInfo>>> loadDepartmentInfo(String unitId, String deptId) {
        return api().getDepartmentInfo(unitId, deptId);
    }

    // ---------------------------------------------------------------- topics

    public LiveData<Resource2<Result>> praiseTopic(String uuid, String puid) {
        return api(STATUS_PARSER).praiseTopic(uuid, puid);
    }

    public LiveData<Resource2<Result>> cancelPraiseTopic(String uuid, String puid) {
        return api(STATUS_PARSER).cancelPraiseTopic(uuid, puid);
    }

    public LiveData<Resource2<Result>> likeTopic(String topicId, String puid) {
        return api(STATUS_PARSER).likeTopic(topicId, puid);
    }

    public LiveData<Resource2<Result>> unlikeTopic(String topicId, String puid) {
        return api(STATUS_PARSER).unlikeTopic(topicId, puid);
    }

    // ---------------------------------------------------------------- group management

    public LiveData<Resource2<Result>> disbandGroup(String puid, String circleId) {
        return api(STATUS_PARSER).disbandCircle(puid, circleId);
    }

    public LiveData<Resource2<TData>> quitGroup(Map<String, String> params) {
        return api().quitCircleByParams(params);
    }

    public LiveData<Resource2<TData<MemberData<GroupMember>>>> loadMemberPage(String circleId, String bbsid,
            String lastJoinTime, String lastId, int page, int pageSize) {
        return api().getMemberPage(circleId, bbsid, lastJoinTime, lastId, page, pageSize);
    }

    public LiveData<Resource2<TData>> updateGroupSetting(Map<String, String> params) {
        return api().updateCircleSetting(params);
    }

    public LiveData<Resource2<TData>> updateGroupInfo(Map<String, String> params) {
        return api().updateCircleInfo(params);
    }

    public LiveData<Resource2<TData<Group>>> loadGroupDetail(String bbsid, String puid) {
        return api().getCircleDetail(bbsid, puid);
    }
}
