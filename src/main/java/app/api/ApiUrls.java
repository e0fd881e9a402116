package app.api;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.config.ApiHosts;

import app.base.task.ApiRequest;

/**
 * Addresses of the app's server requests. Every address is {@link #baseUrl} plus the request's
 * path and its query; tests point ApiClient.hostOverride at a local server. Context arguments don't go into
 * the address.
 */
public class ApiUrls {

    /**
     * Scheme, host and root path of every request address, ending in "/".
     */
    public static String baseUrl = "https://mobile.example/";

    /**
     * baseUrl + "api/" + path, with "?" and the query when there is one; scheme and host come
     * from ApiClient.hostOverride when that is set.
     */
    public static String url(String path, StringBuilder query) {
        String url = ApiRequest.resolveUrl(baseUrl) + "api/" + path;
        if (query != null && query.length() > 0) {
            url += "?" + query;
        }
        return url;
    }

    /**
     * Appends name=value (url-encoded) to query; a null value is sent as empty.
     */
    public static void add(StringBuilder query, String name, Object value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(name)).append('=').append(encode(value == null ? "" : String.valueOf(value)));
    }

    public static void addPairs(StringBuilder query, List<? extends NameValuePair> params) {
        if (params != null) {
            for (NameValuePair pair : params) {
                add(query, pair.getName(), pair.getValue());
            }
        }
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String v : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    private static String join(List<String> values) {
        return values == null ? "" : join(values.toArray(new String[0]));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String specialChaptersUrl(String specialId) {
        StringBuilder query = new StringBuilder();
        add(query, "specialId", specialId);
        return url("special-chapters", query);
    }

    public static String addCircleUrl(String creator, String groupName, int hideType, int status, String folderId, String intro) {
        StringBuilder query = new StringBuilder();
        add(query, "creator", creator);
        add(query, "groupName", groupName);
        add(query, "hideType", hideType);
        add(query, "status", status);
        add(query, "folderId", folderId);
        add(query, "intro", intro);
        return url("add-circle", query);
    }

    public static String addClassMultiMemberUrl() {
        return url("add-class-multi-member", null);
    }

    public static String addClsMultiMemberUrl() {
        return url("add-cls-multi-member", null);
    }

    public static String addCmemsUrl() {
        return url("add-cmems", null);
    }

    public static String addCommentUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("add-comment", query);
    }

    public static String addNotePraiseUrl(Context context, String cid) {
        StringBuilder query = new StringBuilder();
        add(query, "cid", cid);
        return url("add-note-praise", query);
    }

    public static String addReplyUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("add-reply", query);
    }

    public static String addShareUrl(String uid, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "type", type);
        return url("add-share", query);
    }

    public static String addTopicToFolderUrl(String puid, String value, String value2, String folder_uuid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "value2", value2);
        add(query, "folder_uuid", folder_uuid);
        return url("add-topic-to-folder", query);
    }

    public static String addTopicUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("add-topic", query);
    }

    public static String addTopicWithCheckUrl(String puid, String uuid, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", uuid);
        add(query, "bbsid", bbsid);
        return url("add-topic-with-check", query);
    }

    public static String addUserDeptUrl(String pid) {
        StringBuilder query = new StringBuilder();
        add(query, "pid", pid);
        return url("add-user-dept", query);
    }

    public static String addUserFollowEachOtherUrl(String myPuid, String friendPuid, String friendUid) {
        StringBuilder query = new StringBuilder();
        add(query, "myPuid", myPuid);
        add(query, "friendPuid", friendPuid);
        add(query, "friendUid", friendUid);
        return url("add-user-follow-each-other", query);
    }

    public static String alipayNotifyUrl() {
        return url("alipay-notify", null);
    }

    public static String appConfigUrl() {
        return url("app-config", null);
    }

    public static String appHomeUrl() {
        return url("app-home", null);
    }

    public static String appTUrl() {
        return url("app-t", null);
    }

    public static String audioStatusUrl(String objectId2) {
        StringBuilder query = new StringBuilder();
        add(query, "objectId2", objectId2);
        return url("audio-status", query);
    }

    public static String authShowUrl(int from) {
        StringBuilder query = new StringBuilder();
        add(query, "from", from);
        return url("auth-show", query);
    }

    public static String backClazzDataUrl(String value) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        return url("back-clazz-data", query);
    }

    public static String boundAppsUrl(Context context, String cataId) {
        StringBuilder query = new StringBuilder();
        add(query, "cataId", cataId);
        return url("bound-apps", query);
    }

    public static String buildCircleListUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("circle-list", query);
    }

    public static String buildClearValidateUrl(Context context, String value) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        return url("clear-validate", query);
    }

    public static String buildCreateGroupUrl(String gName, int verification, String folderId, String groupIntroduction, int public2, int showCircleCloud_, int showCircleChat_, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "gName", gName);
        add(query, "verification", verification);
        add(query, "folderId", folderId);
        add(query, "groupIntroduction", groupIntroduction);
        add(query, "public2", public2);
        add(query, "showCircleCloud_", showCircleCloud_);
        add(query, "showCircleChat_", showCircleChat_);
        add(query, "type", type);
        return url("create-group", query);
    }

    public static String buildDeleteReplyCheckUrl(String puid, String uuid, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", uuid);
        add(query, "bbsid", bbsid);
        return url("delete-reply-check", query);
    }

    public static String buildFollowStateUrl(String senderIds, String uid) {
        StringBuilder query = new StringBuilder();
        add(query, "senderIds", senderIds);
        add(query, "uid", uid);
        return url("follow-state", query);
    }

    public static String buildGroupInfoUrl(String groupId, String bbsId, String puid, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "bbsId", bbsId);
        add(query, "puid", puid);
        add(query, "type", type);
        return url("group-info", query);
    }

    public static String buildLogoffUmengUrl(String puid, String fid, String value, String token) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "fid", fid);
        add(query, "value", value);
        add(query, "token", token);
        return url("logoff-umeng", query);
    }

    public static String buildNotebookListUrl(Context context, String value, String value2, String value3) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "value2", value2);
        add(query, "value3", value3);
        return url("notebook-list", query);
    }

    public static String buildOffsetUrl(String uid, String fid, int pageIndex, int type, int pageCount, String categoryId) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "fid", fid);
        add(query, "pageIndex", pageIndex);
        add(query, "type", type);
        add(query, "pageCount", pageCount);
        add(query, "categoryId", categoryId);
        return url("offset", query);
    }

    public static String buildRedPacketBlessUrl(Context context) {
        return url("red-packet-bless", null);
    }

    /**
     * The group chats of the user's circles (the whole list).
     */
    public static String getCirclesGroupChatUrl(Context context) {
        return url("circles-group-chat", null);
    }

    /**
     * The circles of given group chats; the ids go in the groupChatIds form field.
     */
    public static String circlesByGroupChatUrl(Context context) {
        return url("circles-by-group-chat", null);
    }

    public static String buildReleaseReplyCheckUrl(String puid, String uuid, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", uuid);
        add(query, "bbsid", bbsid);
        return url("release-reply-check", query);
    }

    public static String buildReplyCheckListUrl(String puid, String bbsid, String lastValue, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "bbsid", bbsid);
        add(query, "lastValue", lastValue);
        add(query, "pageSize", pageSize);
        return url("reply-check-list", query);
    }

    public static String buildReplyUpdateUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("reply-update", query);
    }

    public static String buildSearchUrl(String value) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        return url("search", query);
    }

    public static String buildSelfSubjectUrl(String uid, String puid, String value, String value2) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "value2", value2);
        return url("self-subject", query);
    }

    public static String buildSendValidateUrl(String uid, String friendUid, String friendPuid, String msg) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "friendUid", friendUid);
        add(query, "friendPuid", friendPuid);
        add(query, "msg", msg);
        return url("send-validate", query);
    }

    public static String buildShieldingUserUrl(String puid, String puid2, int isClose) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "puid2", puid2);
        add(query, "isClose", isClose);
        return url("shielding-user", query);
    }

    public static String buildTopicCheckUrl(String puid, String uuid, int imageMaxWidth, int audit) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", uuid);
        add(query, "imageMaxWidth", imageMaxWidth);
        add(query, "audit", audit);
        return url("topic-check", query);
    }

    public static String buildVipRedPacketCfgUrl(Context context) {
        return url("vip-red-packet-cfg", null);
    }

    public static String cancelNotePraiseUrl(Context context, String cid) {
        StringBuilder query = new StringBuilder();
        add(query, "cid", cid);
        return url("cancel-note-praise", query);
    }

    public static String cancelPraiseTopicUrl(String uuid, String uid) {
        StringBuilder query = new StringBuilder();
        add(query, "uuid", uuid);
        add(query, "uid", uid);
        return url("cancel-praise-topic", query);
    }

    public static String cancelStickSubscribeUrl(String uid, String key, String cataid, long cfid) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "key", key);
        add(query, "cataid", cataid);
        add(query, "cfid", cfid);
        return url("cancel-stick-subscribe", query);
    }

    public static String checkCircleUrl(String inviteCode, String paramsData) {
        StringBuilder query = new StringBuilder();
        add(query, "inviteCode", inviteCode);
        add(query, "paramsData", paramsData);
        return url("check-circle", query);
    }

    public static String checkResdataRightsUrl(String key, String cataid) {
        StringBuilder query = new StringBuilder();
        add(query, "key", key);
        add(query, "cataid", cataid);
        return url("check-resdata-rights", query);
    }

    public static String circleCategoryListUrl(String uid, String value, String value2) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "value", value);
        add(query, "value2", value2);
        return url("circle-category-list", query);
    }

    public static String circleListUrl(String uid, String fid, int pageIndex, int type, String keyword, int pageCount, String value) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "fid", fid);
        add(query, "pageIndex", pageIndex);
        add(query, "type", type);
        add(query, "keyword", keyword);
        add(query, "pageCount", pageCount);
        add(query, "value", value);
        return url("circle-list", query);
    }

    public static String circleMarketUrl(String value, String fid) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "fid", fid);
        return url("circle-market", query);
    }

    public static String clearNoticeRedDotUrl(Context context, String maxId) {
        StringBuilder query = new StringBuilder();
        add(query, "maxId", maxId);
        return url("clear-notice-red-dot", query);
    }

    public static String cloudStatusUrl(String apiUrl, String parentPath) {
        StringBuilder query = new StringBuilder();
        add(query, "apiUrl", apiUrl);
        add(query, "parentPath", parentPath);
        return url("cloud-status", query);
    }

    public static String courseKechengUrl() {
        return url("course-kecheng", null);
    }

    public static String coursewareUrl(String streamName) {
        StringBuilder query = new StringBuilder();
        add(query, "streamName", streamName);
        return url("courseware", query);
    }

    public static String crcCheckUrl(String puid, String crc, String token) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "crc", crc);
        add(query, "token", token);
        return url("crc-check", query);
    }

    public static String createChatGroupUrl(String groupId, String name, List<String> iconList, int isBiz) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "name", name);
        add(query, "iconList", join(iconList));
        add(query, "isBiz", isBiz);
        return url("create-chat-group", query);
    }

    public static String createDeptCircleUrl(String id, String name) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "name", name);
        return url("create-dept-circle", query);
    }

    public static String createFolderUrl() {
        return url("create-folder", null);
    }

    public static String curDataRecordUrl(String puid, int replyId) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "replyId", replyId);
        return url("cur-data-record", query);
    }

    /**
     * Removes the resource from the user's subscriptions.
     */
    public static String deleteSubscribeUrl(String uid, String key, String cataid, long cfid) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "key", key);
        add(query, "cataid", cataid);
        add(query, "cfid", cfid);
        return url("delete-subscribe", query);
    }

    public static String deleteRecsUrl(int type, String id, String id2, int type2) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "id", id);
        add(query, "id2", id2);
        add(query, "type2", type2);
        return url("delete-recs", query);
    }

    /**
     * Moves the resource id2 of a group (type 1, id the group id) into the folder cfid.
     */
    public static String moveRecsUrl(int type, String id, String id2, long cfid) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "id", id);
        add(query, "id2", id2);
        add(query, "cfid", cfid);
        return url("move-recs", query);
    }

    public static String deleteRecsUrl2(int type, String id, String id2, int type2) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "id", id);
        add(query, "id2", id2);
        add(query, "type2", type2);
        return url("delete-recs", query);
    }

    public static String deleteTopicFolderUrl(String id, String bbsid, String value, String folder_uuid, int deleteCascade) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "value", value);
        add(query, "folder_uuid", folder_uuid);
        add(query, "deleteCascade", deleteCascade);
        return url("delete-topic-folder", query);
    }

    public static String deleteTopicWithCheckUrl(String puid, String uuid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", uuid);
        return url("delete-topic-with-check", query);
    }

    public static String disbandCircleUrl(String uid, String id) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        return url("disband-circle", query);
    }

    public static String editFolderUrl() {
        return url("edit-folder", null);
    }

    public static String extFilesInfoUrl(String resid, String uploadToken) {
        StringBuilder query = new StringBuilder();
        add(query, "resid", resid);
        add(query, "uploadToken", uploadToken);
        return url("ext-files-info", query);
    }

    public static String formFileUrl() {
        return url("form-file", null);
    }

    public static String getAppInfosUrl(Context context, String cataId) {
        StringBuilder query = new StringBuilder();
        add(query, "cataId", cataId);
        return url("app-infos", query);
    }

    public static String getAutoClearUrl(String puid, String id, String bbsid, int autoClearStatus) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "autoClearStatus", autoClearStatus);
        return url("auto-clear", query);
    }

    public static String getBarCircleUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("bar-circle", query);
    }

    public static String getCancelPraiseUrl(Context context, String cid) {
        StringBuilder query = new StringBuilder();
        add(query, "cid", cid);
        return url("cancel-praise", query);
    }

    public static String getChannelListUrl(String cataId, int type, int page) {
        StringBuilder query = new StringBuilder();
        add(query, "cataid", cataId);
        add(query, "type", type);
        add(query, "page", page);
        return url("channel-list", query);
    }

    public static String getCataListUrl(int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("cata-list", query);
    }

    public static String getCircleChatUrl(String bbsid, String id, int isShowCircleChat) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "isShowCircleChat", isShowCircleChat);
        return url("circle-chat", query);
    }

    public static String getCircleCloudUrl(String bbsid, String id, int isShowCircleCloud) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "isShowCircleCloud", isShowCircleCloud);
        return url("circle-cloud", query);
    }

    public static String getCircleUrl(String groupId, String bbsId, String puid, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "bbsId", bbsId);
        add(query, "puid", puid);
        add(query, "type", type);
        return url("circle", query);
    }

    public static String getCloseInviteCodeUrl(String groupId, String inviteCode, long time) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "inviteCode", inviteCode);
        add(query, "time", time);
        return url("close-invite-code", query);
    }

    public static String getCloudFilePreviewUrl(String objectId) {
        StringBuilder query = new StringBuilder();
        add(query, "objectId", objectId);
        return url("cloud-file-preview", query);
    }

    public static String getCompanyValueUrl(String bbsid, String id, int isShowCompanyValue) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "isShowCompanyValue", isShowCompanyValue);
        return url("company-value", query);
    }

    public static String getCoverFlowUrl() {
        return url("cover-flow", null);
    }

    public static String getCreateGroupFolderUrl(String uid, String puid, String groupName) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "puid", puid);
        add(query, "groupName", groupName);
        return url("create-group-folder", query);
    }

    public static String getCreateInviteCodeUrl(String groupId, String groupNickName, List<String> headImages, int inviteType) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "groupNickName", groupNickName);
        add(query, "headImages", join(headImages));
        add(query, "inviteType", inviteType);
        return url("create-invite-code", query);
    }

    public static String getCreateFolderUrl(String id, String bbsid, String name, int pid, String classParam) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "name", name);
        add(query, "pid", pid);
        add(query, "tags", classParam);
        return url("create-topic-folder", query);
    }

    public static String getCreateResFolderUrl() {
        return url("create-res-folder", null);
    }

    public static String getCustomDeptListUrl(String puid, String value, int page, int deptPageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "page", page);
        add(query, "deptPageSize", deptPageSize);
        return url("custom-dept-list", query);
    }

    public static String getDefaultTopicGroupUrl(Context context) {
        return url("default-topic-group", null);
    }

    /**
     * The reasons a topic of the group bbsid can be deleted for, as a list under "data".
     */
    public static String delReasonListUrl(String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        return url("del-reason-list", query);
    }

    public static String addDelReasonUrl(String bbsid, String name) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "name", name);
        return url("add-del-reason", query);
    }

    public static String deleteDelReasonUrl(String bbsid, String uuid) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "uuid", uuid);
        return url("delete-del-reason", query);
    }

    public static String getDelReasonUrl(String bbsid, int needDelReason) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "needDelReason", needDelReason);
        return url("del-reason", query);
    }

    public static String getDeleteCheckUrl(String puid, String uuid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", uuid);
        return url("delete-check", query);
    }

    public static String getDeleteMemberUrl(String id, String uid, String uid2) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "uid", uid);
        add(query, "uid2", uid2);
        return url("delete-member", query);
    }

    /**
     * Makes member uid2 of group id a manager (manager 1) or a plain member again (manager 0).
     */
    public static String getSetManagerUrl(String id, String uid, String uid2, int manager) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "uid", uid);
        add(query, "uid2", uid2);
        add(query, "manager", manager);
        return url("set-manager", query);
    }

    /** 把小组转让给成员toPuid */
    public static String transferGroupUrl(String puid, String circleId, String bbsid, String toPuid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "circleId", circleId);
        add(query, "bbsid", bbsid);
        add(query, "toPuid", toPuid);
        return url("transfer-group", query);
    }

    public static String getDeleteNotCompanyMemberUrl(String puid, String id, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        return url("delete-not-company-member", query);
    }

    public static String getDeptListByOffsetUrl(String puid, String value, String unitFid, long offsetValue, int deptPageSize, String md5CodeString) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "unitFid", unitFid);
        add(query, "offsetValue", offsetValue);
        add(query, "deptPageSize", deptPageSize);
        add(query, "md5CodeString", md5CodeString);
        return url("dept-list-by-offset", query);
    }

    public static String getDeptListUrl(String puid, String value, String unitFid, int page, int deptPageSize, String value2) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "unitFid", unitFid);
        add(query, "page", page);
        add(query, "deptPageSize", deptPageSize);
        add(query, "value2", value2);
        return url("dept-list", query);
    }

    public static String getDirectAddUrl() {
        return url("direct-add", null);
    }

    public static String getDismissGroupUrl(String uid, String id) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        return url("dismiss-group", query);
    }

    public static String getEditReplyUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("edit-reply", query);
    }

    public static String getExamWorkUrl(String id, String id2) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "id2", id2);
        return url("exam-work", query);
    }

    public static String getFolderUrl(String cfid, String fols, int shareType, Context context) {
        StringBuilder query = new StringBuilder();
        add(query, "cfid", cfid);
        add(query, "fols", fols);
        add(query, "shareType", shareType);
        return url("folder", query);
    }

    public static String getFolderUrl(long cfid, String fols, int shareType, Context context) {
        StringBuilder query = new StringBuilder();
        add(query, "cfid", cfid);
        add(query, "fols", fols);
        add(query, "shareType", shareType);
        return url("folder", query);
    }

    public static String getGroupInfoUrl(String id, String bbsid, String puid, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "puid", puid);
        add(query, "type", type);
        return url("group-info", query);
    }

    public static String getGroupLiveUrl() {
        return url("group-live", null);
    }

    public static String getGroupOfficeUrl() {
        return url("group-office", null);
    }

    public static String getIsCheckUrl(String bbsid, String id, int isCheck) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "isCheck", isCheck);
        return url("is-check", query);
    }

    public static String getIsShowUrl(String bbsid, String id, int isShow) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "isShow", isShow);
        return url("is-show", query);
    }

    public static String getJoinGroupUrl(String puid, String id, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        return url("join-group", query);
    }

    public static String getLiveUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("live", query);
    }

    public static String getLockAddUrl(String bbsid, String id, int lockAdd) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "lockAdd", lockAdd);
        return url("lock-add", query);
    }

    public static String getMediaUrl(String crc) {
        StringBuilder query = new StringBuilder();
        add(query, "crc", crc);
        return url("media", query);
    }

    public static String getMemberListUrl(String id, String uid, int nextPage, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "uid", uid);
        add(query, "nextPage", nextPage);
        add(query, "pageSize", pageSize);
        return url("member-list", query);
    }

    public static String getMemberListUrlByBbsid(String id, String bbsid, String uid, int type, int nextPage, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "uid", uid);
        add(query, "type", type);
        add(query, "nextPage", nextPage);
        add(query, "pageSize", pageSize);
        return url("member-list-url-by-bbsid", query);
    }

    public static String getMemberShowRankUrl(String uid, String id, String bbsid, int showMemberRank) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "showMemberRank", showMemberRank);
        return url("member-show-rank", query);
    }

    public static String getMemberVisibleUrl(String bbsid, String id, int visible) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "visible", visible);
        return url("member-visible", query);
    }

    public static String getMessageSpeciesUrl(String puid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        return url("message-species", query);
    }

    public static String getMessageCenterUrl() {
        return url("message-center", null);
    }

    public static String getMessageNewsListUrl(String puid, int type, String value, int type2, int pageNum, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "type", type);
        add(query, "value", value);
        add(query, "type2", type2);
        add(query, "pageNum", pageNum);
        add(query, "pageSize", pageSize);
        return url("message-news-list", query);
    }

    public static String getMessageUrl(String id) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        return url("message", query);
    }

    public static String getMobileLibraryUrl(String dxfid) {
        StringBuilder query = new StringBuilder();
        add(query, "dxfid", dxfid);
        return url("mobile-library", query);
    }

    public static String getMultipleUnitsUrl() {
        return url("multiple-units", null);
    }

    public static String getMyNoticesUrl(Context context, String value, int type, String value2, String value3, int type2, int type3) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "type", type);
        add(query, "value2", value2);
        add(query, "value3", value3);
        add(query, "type2", type2);
        add(query, "type3", type3);
        return url("my-notices", query);
    }

    public static String getNoteCommentsUrl(Context context, String cid, int type, int type2) {
        StringBuilder query = new StringBuilder();
        add(query, "cid", cid);
        add(query, "type", type);
        add(query, "type2", type2);
        return url("note-comments", query);
    }

    public static String getNotePraisesUrl(String value, int pageTotal, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "pageTotal", pageTotal);
        add(query, "pageSize", pageSize);
        return url("note-praises", query);
    }

    public static String getNotesVersionUrl(Context context, String lastUpdateStr, String value, String pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "lastUpdateStr", lastUpdateStr);
        add(query, "value", value);
        add(query, "pageSize", pageSize);
        return url("notes-version", query);
    }

    public static String getOnlyManagerReplyUrl(String bbsid, String id, int onlyManagerReply) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "onlyManagerReply", onlyManagerReply);
        return url("only-manager-reply", query);
    }

    public static String getOnlyMgrScoreUrl(String puid, String id, String bbsid, int onMgrScore) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "onMgrScore", onMgrScore);
        return url("only-mgr-score", query);
    }

    public static String getPacketPayStatusUrl(String orderId) {
        StringBuilder query = new StringBuilder();
        add(query, "orderId", orderId);
        return url("packet-pay-status", query);
    }

    /**
     * One page of the rewards given to the target sid of the category.
     */
    public static String getRewardListUrl(String sid, int category, int page, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "sid", sid);
        add(query, "category", category);
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        return url("reward-list", query);
    }

    public static String getPacketStatusUrl(String redPacketId) {
        StringBuilder query = new StringBuilder();
        add(query, "redPacketId", redPacketId);
        return url("packet-status", query);
    }

    public static String getPersonListUrl(String puid, String value, String value2, String value3, String md5Code, String mUnitFid, String value4, String value5, String offsetValue, String offsetAuxValue) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "value2", value2);
        add(query, "value3", value3);
        add(query, "md5Code", md5Code);
        add(query, "mUnitFid", mUnitFid);
        add(query, "value4", value4);
        add(query, "value5", value5);
        add(query, "offsetValue", offsetValue);
        add(query, "offsetAuxValue", offsetAuxValue);
        return url("person-list", query);
    }

    public static String getPersonsDeptsUrl(String puid, String fid, int num, long offsetValue, String offsetAuxValue) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "fid", fid);
        add(query, "num", num);
        add(query, "offsetValue", offsetValue);
        add(query, "offsetAuxValue", offsetAuxValue);
        return url("persons-depts", query);
    }

    public static String getPraiseListUrl(String puid, String value, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "type", type);
        return url("praise-list", query);
    }

    public static String getPraiseUrl(Context context, String cid) {
        StringBuilder query = new StringBuilder();
        add(query, "cid", cid);
        return url("praise", query);
    }

    public static String getPurseUrl(Context context) {
        return url("purse", null);
    }

    public static String getQaUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("qa", query);
    }

    public static String getQuitGroupUrl(String uid, String id, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        return url("quit-group", query);
    }

    public static String getReadOrderUrl() {
        return url("read-order", null);
    }

    public static String getReadReportUrl() {
        return url("read-report", null);
    }

    public static String getRecMarketsUrl(Context context, long time) {
        StringBuilder query = new StringBuilder();
        add(query, "time", time);
        return url("rec-markets", query);
    }

    public static String getRedPacketAttachUrl() {
        return url("red-packet-attach", null);
    }

    // path inferred: tells the server that a red-packet message was sent
    public static String getAttachmentNotifyUrl(String redPacketId) {
        StringBuilder query = new StringBuilder();
        add(query, "redPacketId", redPacketId);
        return url("red-packet-notify", query);
    }

    // path inferred: edit a note reply
    public static String getReplyEditUrl(String puid, String replyUuid, String parentId, String noteId) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", replyUuid);
        add(query, "parentId", parentId);
        add(query, "noteId", noteId);
        return url("note-reply-edit", query);
    }

    // path inferred: add a note reply
    public static String weixinUserInfoUrl(String puid, String noteCid, String parentUuid, String noteId, String uuid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "noteCid", noteCid);
        add(query, "parentUuid", parentUuid);
        add(query, "noteId", noteId);
        add(query, "uuid", uuid);
        return url("note-reply-add", query);
    }

    // path inferred: the hidden circles list
    public static String getHideActivityCirclesUrl(Context context, int page, int pageSize, int contSize) {
        StringBuilder query = new StringBuilder();
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        add(query, "contSize", contSize);
        return url("hide-activity-circles", query);
    }

    public static String getRedPacketDetailUrl(String redPacketId, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "redPacketId", redPacketId);
        add(query, "type", type);
        return url("red-packet-detail", query);
    }

    public static String getRenameFolderUrl(Context context, String value, String folderName, String bbsid, String value2) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "folderName", folderName);
        add(query, "bbsid", bbsid);
        add(query, "value2", value2);
        return url("rename-folder", query);
    }

    /**
     * Renames the group folder id to groupName (path inferred).
     */
    public static String getRenameGroupFolderUrl(String id, String groupName) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "groupName", groupName);
        return url("rename-group-folder", query);
    }

    public static String getRenameResFolderUrl() {
        return url("rename-res-folder", null);
    }

    public static String getReplyNeedCheckUrl(String uid, String bbsid, int replyNeedCheck) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "bbsid", bbsid);
        add(query, "replyNeedCheck", replyNeedCheck);
        return url("reply-need-check", query);
    }

    public static String getReplyUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("reply", query);
    }

    public static String getResourceCenterUrl() {
        return url("resource-center", null);
    }

    public static String getScribeCataResUrl(String category, int type, int page) {
        StringBuilder query = new StringBuilder();
        add(query, "category", category);
        add(query, "type", type);
        add(query, "page", page);
        return url("scribe-cata-res", query);
    }

    public static String getScribeNpSearchUrl(String keyWord, int page) {
        StringBuilder query = new StringBuilder();
        add(query, "keyWord", keyWord);
        add(query, "page", page);
        return url("scribe-np-search", query);
    }

    public static String getShowActivityUrl(String groupId, String puid, int showActivity) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "puid", puid);
        add(query, "showActivity", showActivity);
        return url("show-activity", query);
    }

    public static String getShowChatRoomUrl(String puid, String id, String bbsid, int showChatRoom) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "showChatRoom", showChatRoom);
        return url("show-chat-room", query);
    }

    public static String getShowManagerUrl(String puid, String id, String bbsid, int showManager) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "showManager", showManager);
        return url("show-manager", query);
    }

    public static String getShowPicUrl(String puid, String id, String bbsid, int showPic) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "showPic", showPic);
        return url("show-pic", query);
    }

    public static String getShowQrcodeUrl(String bbsid, String id, int showQrcode) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "showQrcode", showQrcode);
        return url("show-qrcode", query);
    }

    public static String getSignBanUrl(String uid, String id, String bbsid, int signBan, long signTime) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "signBan", signBan);
        add(query, "signTime", signTime);
        return url("sign-ban", query);
    }

    public static String getSignInUrl(Context context, int type, String bbsid, String id) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        return url("sign-in", query);
    }

    public static String getSourcesUrl(long cfid) {
        StringBuilder query = new StringBuilder();
        add(query, "cfid", cfid);
        return url("sources", query);
    }

    public static String getStructurePersonListUrl(String puid, String value, String value2, String value3, String md5Code, String mUnitFid, String value4, String value5, String offsetValue, String value6) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "value", value);
        add(query, "value2", value2);
        add(query, "value3", value3);
        add(query, "md5Code", md5Code);
        add(query, "mUnitFid", mUnitFid);
        add(query, "value4", value4);
        add(query, "value5", value5);
        add(query, "offsetValue", offsetValue);
        add(query, "value6", value6);
        return url("structure-person-list", query);
    }

    public static String getStructurePersonsDeptsUrl(String puid, String fid, int num, long offsetValue, String offsetAuxValue) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "fid", fid);
        add(query, "num", num);
        add(query, "offsetValue", offsetValue);
        add(query, "offsetAuxValue", offsetAuxValue);
        return url("structure-persons-depts", query);
    }

    public static String getStuWorkSkipUrl(String id, String id2) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "id2", id2);
        return url("stu-work-skip", query);
    }

    public static String getTeaWorkSkipUrl(String id, String id2) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "id2", id2);
        return url("tea-work-skip", query);
    }

    public static String getSubFolderUrl(String cfid, String fols, Context context) {
        StringBuilder query = new StringBuilder();
        add(query, "cfid", cfid);
        add(query, "fols", fols);
        return url("sub-folder", query);
    }

    public static String getSubmitCheckUrl(String puid, String uuid, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uuid", uuid);
        add(query, "bbsid", bbsid);
        return url("submit-check", query);
    }

    public static String getTeamDeptListUrl(String value, int lastPage, int deptPageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "lastPage", lastPage);
        add(query, "deptPageSize", deptPageSize);
        return url("team-dept-list", query);
    }

    public static String getTopicCheckListUrl(String bbsid, String puid, int itemWidth, String classKey, String keyword, int pageSize, String lastValue) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "puid", puid);
        add(query, "itemWidth", itemWidth);
        add(query, "classKey", classKey);
        add(query, "keyword", keyword);
        add(query, "pageSize", pageSize);
        add(query, "lastValue", lastValue);
        return url("topic-check-list", query);
    }

    public static String getTopicListUrl(Context context, int type, String value, String value2, int type2, int type3, String value3, String value4, String id, int itemWidth, String value5, String value6) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "value", value);
        add(query, "value2", value2);
        add(query, "type2", type2);
        add(query, "type3", type3);
        add(query, "value3", value3);
        add(query, "value4", value4);
        add(query, "id", id);
        add(query, "itemWidth", itemWidth);
        add(query, "value5", value5);
        add(query, "value6", value6);
        return url("topic-list", query);
    }

    public static String getTopicNeedCheckUrl(String uid, String id, String bbsid, int topicNeedCheck) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        add(query, "bbsid", bbsid);
        add(query, "topicNeedCheck", topicNeedCheck);
        return url("topic-need-check", query);
    }

    public static String getUnitDepartmentListStructureUrl(String puid, String fid, int num, long offsetValue, String offsetAuxValue) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "fid", fid);
        add(query, "num", num);
        add(query, "offsetValue", offsetValue);
        add(query, "offsetAuxValue", offsetAuxValue);
        return url("unit-department-list-structure", query);
    }

    public static String getUnitDepartmentListUrl(String puid, String fid, int num, long offsetValue, String offsetAuxValue) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "fid", fid);
        add(query, "num", num);
        add(query, "offsetValue", offsetValue);
        add(query, "offsetAuxValue", offsetAuxValue);
        return url("unit-department-list", query);
    }

    public static String getUpdatePublicUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("update-public", query);
    }

    public static String getUpdateVerifyModeUrl(String bbsid, String id, int newMode) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        add(query, "newMode", newMode);
        return url("update-verify-mode", query);
    }

    public static String getUploadLogoUrl(String bbsid, String id) {
        StringBuilder query = new StringBuilder();
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        return url("upload-logo", query);
    }

    public static String getUrl(int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("get", query);
    }

    public static String getUserTongUrl(String puid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        return url("user-tong", query);
    }

    public static String getUserUrl(String puid, String puid2) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "puid2", puid2);
        return url("user", query);
    }

    public static String getVerifyInviteUrl() {
        return url("verify-invite", null);
    }

    public static String goChatroomUrl(String streamName, String puid, String vdoid) {
        StringBuilder query = new StringBuilder();
        add(query, "streamName", streamName);
        add(query, "puid", puid);
        add(query, "vdoid", vdoid);
        return url("go-chatroom", query);
    }

    public static String haveElectiveCourseUrl() {
        return url("have-elective-course", null);
    }

    public static String imageMoveUrl() {
        return url("image-move", null);
    }

    public static String imageRotateUrl() {
        return url("image-rotate", null);
    }

    public static String imageZoomUrl() {
        return url("image-zoom", null);
    }

    public static String importCourseUrl() {
        return url("import-course", null);
    }

    public static String insertNewChapterUrl() {
        return url("insert-new-chapter", null);
    }

    public static String insertRecsUrl() {
        return url("insert-recs", null);
    }

    public static String invDetailUrl(String uuid) {
        StringBuilder query = new StringBuilder();
        add(query, "uuid", uuid);
        return url("inv-detail", query);
    }

    public static String isFriendUrl(String friendUid, String friendPuid) {
        StringBuilder query = new StringBuilder();
        add(query, "friendUid", friendUid);
        add(query, "friendPuid", friendPuid);
        return url("is-friend", query);
    }

    public static String joinCheckUrl(String uid, int type, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "type", type);
        add(query, "pageSize", pageSize);
        return url("join-check", query);
    }

    /** 同意(action 1)或拒绝(action -1)一条入群申请 */
    public static String checkStateUrl(String uid, long id, int action) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        add(query, "action", action);
        return url("join-check/state", query);
    }

    public static String joinCircleUrl(String puid, String id, String bbsId) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "bbsId", bbsId);
        return url("join-circle", query);
    }

    public static String joinCircleUrl(String uid, String id, int type, String folderId, String bbsid) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "id", id);
        add(query, "type", type);
        add(query, "folderId", folderId);
        add(query, "bbsid", bbsid);
        return url("join-circle", query);
    }

    public static String knowledgeCardsUrl(String value, String id, String id2, int type, int type2, String value2, String value3) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "id", id);
        add(query, "id2", id2);
        add(query, "type", type);
        add(query, "type2", type2);
        add(query, "value2", value2);
        add(query, "value3", value3);
        return url("knowledge-cards", query);
    }

    public static String leftSlipUrl(String courseId, String classId, int folderId, int type, String cpi) {
        StringBuilder query = new StringBuilder();
        add(query, "courseId", courseId);
        add(query, "classId", classId);
        add(query, "folderId", folderId);
        add(query, "type", type);
        add(query, "cpi", cpi);
        return url("left-slip", query);
    }

    public static String leftSlipUrl(String courseId, String classId, long folderId, int type, String cpi) {
        StringBuilder query = new StringBuilder();
        add(query, "courseId", courseId);
        add(query, "classId", classId);
        add(query, "folderId", folderId);
        add(query, "type", type);
        add(query, "cpi", cpi);
        return url("left-slip", query);
    }

    public static String liveReviewUrl(String streamName) {
        StringBuilder query = new StringBuilder();
        add(query, "streamName", streamName);
        return url("live-review", query);
    }

    public static String liveStatusListUrl() {
        return url("live-status-list", null);
    }

    public static String liveTelecastUrl() {
        return url("live-telecast", null);
    }

    public static String mediaInfoUrl(String puid, String resid, String objectId2, String token) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "resid", resid);
        add(query, "objectId2", objectId2);
        add(query, "token", token);
        return url("media-info", query);
    }

    public static String menusUrl(Context context) {
        return url("menus", null);
    }

    public static String mirrorCrcCheckUrl(String baseUrl, String puid, String crc, String token) {
        StringBuilder query = new StringBuilder();
        add(query, "baseUrl", baseUrl);
        add(query, "puid", puid);
        add(query, "crc", crc);
        add(query, "token", token);
        return url("mirror-crc-check", query);
    }

    public static String mirrorUploadCheckUrl(String baseUrl) {
        StringBuilder query = new StringBuilder();
        add(query, "baseUrl", baseUrl);
        return url("mirror-upload-check", query);
    }

    public static String mirrorUploadFileUrl(String baseUrl) {
        StringBuilder query = new StringBuilder();
        add(query, "baseUrl", baseUrl);
        return url("mirror-upload-file", query);
    }

    public static String moveFolderUserSubsUrl(Context context, long cfid, String key, String cataid) {
        StringBuilder query = new StringBuilder();
        add(query, "cfid", cfid);
        add(query, "key", key);
        add(query, "cataid", cataid);
        return url("move-folder-user-subs", query);
    }

    public static String msgCheckUrl(String puid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        return url("msg-check", query);
    }

    public static String myTopicsUrl(String uid, int itemWidth, int type, int page, int pageSize, String value) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "itemWidth", itemWidth);
        add(query, "type", type);
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        add(query, "value", value);
        return url("my-topics", query);
    }

    public static String needValidateUrl(String uid, String friendUid, String friendPuid) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "friendUid", friendUid);
        add(query, "friendPuid", friendPuid);
        return url("need-validate", query);
    }

    public static String noteListUrl(Context context, String value, String value2, int type, int type2, int type3) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "value2", value2);
        add(query, "type", type);
        add(query, "type2", type2);
        add(query, "type3", type3);
        return url("note-list", query);
    }

    public static String noteLiveUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("note-live", query);
    }

    public static String noteLiveUrl(Context context, int type, String courseId) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "courseId", courseId);
        return url("note-live", query);
    }

    public static String openedNoteUrl(Context context, String noteId, int type, int type2, int type3, int type4) {
        StringBuilder query = new StringBuilder();
        add(query, "noteId", noteId);
        add(query, "type", type);
        add(query, "type2", type2);
        add(query, "type3", type3);
        add(query, "type4", type4);
        return url("opened-note", query);
    }

    public static String packetSendUrl() {
        return url("packet-send", null);
    }

    public static String parsePageUrl(String userName, String puid) {
        StringBuilder query = new StringBuilder();
        add(query, "userName", userName);
        add(query, "puid", puid);
        return url("parse-page", query);
    }

    public static String phoneTimeListUrl(String groupId, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "type", type);
        return url("phone-time-list", query);
    }

    public static String praiseTopicUrl(String uuid, String uid) {
        StringBuilder query = new StringBuilder();
        add(query, "uuid", uuid);
        add(query, "uid", uid);
        return url("praise-topic", query);
    }

    public static String praisesUrl(long topicId, String lastValue, int pageSize, int offset, int page) {
        StringBuilder query = new StringBuilder();
        add(query, "topicId", topicId);
        add(query, "lastValue", lastValue);
        add(query, "pageSize", pageSize);
        add(query, "offset", offset);
        add(query, "page", page);
        return url("praises", query);
    }

    public static String preAddQuestionUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("pre-add-question", query);
    }

    public static String preAddQuestionUrl(String hostActivity, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "hostActivity", hostActivity);
        add(query, "type", type);
        return url("pre-add-question", query);
    }

    public static String preAddVoteUrl(String value, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "type", type);
        return url("pre-add-vote", query);
    }

    /**
     * A page of the people outside the receivers who read the notice.
     */
    public static String getOtherReadersUrl(Context context, int noticeId, String sid, String fid, String kw, int offset) {
        StringBuilder query = new StringBuilder();
        add(query, "noticeId", noticeId);
        add(query, "sid", sid);
        add(query, "fid", fid);
        add(query, "kw", kw);
        add(query, "offset", offset);
        return url("notice/get-other-readers", query);
    }

    /**
     * Whether the user may send notices / message reminders; type 1 is the message reminder (path
     * inferred).
     */
    public static String getNoticeSendAuthUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("notice/send-auth", query);
    }

    public static String preAddVoteUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("pre-add-vote", query);
    }

    public static String produceViewUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("produce-view", query);
    }

    public static String productAnswerViewUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("product-answer-view", query);
    }

    public static String produceSignViewUrl(Context context, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("produce-sign-view", query);
    }

    public static String produceSignViewUrl(String hostActivity, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "hostActivity", hostActivity);
        add(query, "type", type);
        return url("produce-sign-view", query);
    }

    public static String produceSignViewUrl(Context context, int type, String bbsid, String id) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        return url("produce-sign-view", query);
    }

    public static String produceSignViewUrl(String context, int type, String bbsid, String id) {
        StringBuilder query = new StringBuilder();
        add(query, "context", context);
        add(query, "type", type);
        add(query, "bbsid", bbsid);
        add(query, "id", id);
        return url("produce-sign-view", query);
    }

    public static String produceViewUrl(String value, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "value", value);
        add(query, "type", type);
        return url("produce-view", query);
    }

    public static String productAnswerViewUrl(String hostActivity, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "hostActivity", hostActivity);
        add(query, "type", type);
        return url("product-answer-view", query);
    }

    public static String rankListUrl() {
        return url("rank-list", null);
    }

    public static String registerUmengUrl(String puid, String fid, String value, String token) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "fid", fid);
        add(query, "value", value);
        add(query, "token", token);
        return url("register-umeng", query);
    }

    public static String replyAddUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("reply-add", query);
    }

    public static String resourceCatasUrl(Context context) {
        return url("resource-catas", null);
    }

    public static String resourceToScreenUrl() {
        return url("resource-to-screen", null);
    }

    public static String rssCataListUrl() {
        return url("rss-cata-list", null);
    }

    public static String saveDiscussBeginUrl() {
        return url("save-discuss-begin", null);
    }

    public static String saveDiscussUrl() {
        return url("save-discuss", null);
    }

    public static String savePhoneUrl() {
        return url("save-phone", null);
    }

    public static String screenFileUrl(String objectId) {
        StringBuilder query = new StringBuilder();
        add(query, "objectId", objectId);
        return url("screen-file", query);
    }

    public static String scribeAudioSearchUrl(String keyWord, int page) {
        StringBuilder query = new StringBuilder();
        add(query, "keyWord", keyWord);
        add(query, "page", page);
        return url("scribe-audio-search", query);
    }

    public static String scribeCatasUrl(int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("scribe-catas", query);
    }

    public static String searchMoocNameTypeTwoUrl(String baseUrl, String value) {
        StringBuilder query = new StringBuilder();
        add(query, "baseUrl", baseUrl);
        add(query, "value", value);
        return url("search-mooc-name-type-two", query);
    }

    /**
     * Path inferred from the type-two search beside it.
     */
    public static String searchMoocNameTypeThreeUrl(String id, String value) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "value", value);
        return url("search-mooc-name-type-three", query);
    }

    public static String searchMoocNameUrl(String title, String id) {
        StringBuilder query = new StringBuilder();
        add(query, "title", title);
        add(query, "id", id);
        return url("search-mooc-name", query);
    }

    public static String searchPersonUrl(String keyword, int type, int personPageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "keyword", keyword);
        add(query, "type", type);
        add(query, "personPageSize", personPageSize);
        return url("search-person", query);
    }

    public static String searchRecsUrl(String id, String keyword) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "keyword", keyword);
        return url("search-recs", query);
    }

    public static String searchUserWithCntUrl(String keyword2, int pageNum, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "keyword2", keyword2);
        add(query, "pageNum", pageNum);
        add(query, "pageSize", pageSize);
        return url("search-user-with-cnt", query);
    }

    public static String selectMoneyUrlDefault() {
        return url("select-money-url-default", null);
    }

    public static String semesterListUrl() {
        return url("semester-list", null);
    }

    public static String showCircleActivityUrl(int id, String uid, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "uid", uid);
        add(query, "type", type);
        return url("show-circle-activity", query);
    }

    public static String signatureUrl() {
        return url("signature", null);
    }

    public static String sortFolderUrl() {
        return url("sort-folder", null);
    }

    /**
     * The user's subscriptions and subscription folders, as a list under "msg".
     */
    public static String userSubscribesUrl(String uid, String puid) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "puid", puid);
        return url("user-subscribes", query);
    }

    public static String stickSubscribeUrl(String uid, String key, String cataid, long cfid) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "key", key);
        add(query, "cataid", cataid);
        add(query, "cfid", cfid);
        return url("stick-subscribe", query);
    }

    public static String teachingResourceLibUrl() {
        return url("teaching-resource-lib", null);
    }

    /**
     * Pairs each name with the value at the same index.
     */
    public static List<NameValuePair> toNameValuePairs(String[] names, String[] values) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            pairs.add(new BasicNameValuePair(names[i], i < values.length ? values[i] : null));
        }
        return pairs;
    }

    public static String toParticipateClassUrl(String invitecode) {
        StringBuilder query = new StringBuilder();
        add(query, "invitecode", invitecode);
        return url("to-participate-class", query);
    }

    public static String topicListUrl(int id, String uid, String value, int itemWidth, int type, int type2, int type3, String folderId, String value2) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "uid", uid);
        add(query, "value", value);
        add(query, "itemWidth", itemWidth);
        add(query, "type", type);
        add(query, "type2", type2);
        add(query, "type3", type3);
        add(query, "folderId", folderId);
        add(query, "value2", value2);
        return url("topic-list", query);
    }

    public static String topicReadPersonUrl(String topicId, String uuid, String url, int page, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "topicId", topicId);
        add(query, "uuid", uuid);
        add(query, "url", url);
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        return url("topic-read-person", query);
    }

    public static String uidTopicListUrl(String uid, String uid2, int itemWidth, int type, int page, int pageSize, String value) {
        StringBuilder query = new StringBuilder();
        add(query, "uid", uid);
        add(query, "uid2", uid2);
        add(query, "itemWidth", itemWidth);
        add(query, "type", type);
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        add(query, "value", value);
        return url("uid-topic-list", query);
    }

    public static String updateAttachsUrl() {
        return url("update-attachs", null);
    }

    public static String updateChatGroupIncodeUrl(String groupId, String inviteCode, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "groupId", groupId);
        add(query, "inviteCode", inviteCode);
        add(query, "type", type);
        return url("update-chat-group-incode", query);
    }

    public static String updateCircleUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("update-circle", query);
    }

    public static String updateCommentUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("update-comment", query);
    }

    public static String updateFollowTopsignUrl(String puid, String uid, String value, String uid2, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "uid", uid);
        add(query, "value", value);
        add(query, "uid2", uid2);
        add(query, "type", type);
        return url("update-follow-topsign", query);
    }

    public static String updateLiveStatusUrl(String streamName, String vdoid, int type, int isreview) {
        StringBuilder query = new StringBuilder();
        add(query, "streamName", streamName);
        add(query, "vdoid", vdoid);
        add(query, "type", type);
        add(query, "isreview", isreview);
        return url("update-live-status", query);
    }

    public static String updateMessageReadStatusUrl(String messageTime, String puid, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "messageTime", messageTime);
        add(query, "puid", puid);
        add(query, "type", type);
        return url("update-message-read-status", query);
    }

    public static String updateNoticeUrl(Context context) {
        return url("update-notice", null);
    }

    public static String updateReplyUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("update-reply", query);
    }

    public static String uploadCheckUrl() {
        return url("upload-check", null);
    }

    public static String uploadFileUrl() {
        return url("upload-file", null);
    }

    public static String uploadNoteUrl(String cid) {
        StringBuilder query = new StringBuilder();
        add(query, "cid", cid);
        return url("upload-note", query);
    }

    public static String uploadNotebookUrl(Context context, String cid, String name, String pcid, int openedState, int top, double sort, boolean flag, String friendsGroupIds, String circleGroupIds, int version, String introduce, String usersGroupId, String deptIds, String value) {
        StringBuilder query = new StringBuilder();
        add(query, "cid", cid);
        add(query, "name", name);
        add(query, "pcid", pcid);
        add(query, "openedState", openedState);
        add(query, "top", top);
        add(query, "sort", sort);
        add(query, "flag", flag);
        add(query, "friendsGroupIds", friendsGroupIds);
        add(query, "circleGroupIds", circleGroupIds);
        add(query, "version", version);
        add(query, "introduce", introduce);
        add(query, "usersGroupId", usersGroupId);
        add(query, "deptIds", deptIds);
        add(query, "value", value);
        return url("upload-notebook", query);
    }

    public static String userStatusUrl(int type) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        return url("user-status", query);
    }

    public static String userValidTokenUrl() {
        return url("user-valid-token", null);
    }

    public static String verifyIncodeUrl(List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        addPairs(query, params);
        return url("verify-incode", query);
    }

    public static String videoPlayUrl(String puid, String resid, String objectId2, String token) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "resid", resid);
        add(query, "objectId2", objectId2);
        add(query, "token", token);
        return url("video-play", query);
    }

    public static String wordCloudPageUrl(long topicId) {
        StringBuilder query = new StringBuilder();
        add(query, "topicId", topicId);
        return url("word-cloud-page", query);
    }

    public static String workTaskListUrl(String id, String id2, String cpi) {
        StringBuilder query = new StringBuilder();
        add(query, "id", id);
        add(query, "id2", id2);
        add(query, "cpi", cpi);
        return url("work-task-list", query);
    }

    public static String y(String specialId) {
        StringBuilder query = new StringBuilder();
        add(query, "specialId", specialId);
        return url("y", query);
    }

    public static String getUserFriendGroupUrl(Context context, int page, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        return url("user-friend-group", query);
    }

    public static String buildUserFriendGroupUrl(Context context, String fid, int page, int pageSize) {
        StringBuilder query = new StringBuilder();
        add(query, "fid", fid);
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        return url("user-friend-group-members", query);
    }

    public static String addUserFriendGroupUrl(Context context, String fid, String addPuids, String delPuids) {
        StringBuilder query = new StringBuilder();
        add(query, "fid", fid);
        add(query, "addPuids", addPuids);
        add(query, "delPuids", delPuids);
        return url("add-user-friend-group", query);
    }

    public static String deleteFriendGroupUrl(Context context, String fid) {
        StringBuilder query = new StringBuilder();
        add(query, "fid", fid);
        return url("delete-friend-group", query);
    }

    public static String previewPptUrl(long aid, int pick) {
        return String.format(ApiHosts.mobileLearnHost + "ppt/previewPpt?activeId=%d&pick=%d", aid, pick);
    }

    public static String activeInfoUrl(String aid) {
        return String.format(ApiHosts.mobileLearnHost + "v2/apis/active/getPPTActiveInfo?activeId=%s", aid);
    }

    public static String getGroupResourceUrl(int type, String groupId, long cfid) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "groupId", groupId);
        add(query, "cfid", cfid);
        return url("group-resource", query);
    }

    public static String getGroupResourceUrlWithFlag(int type, String groupId, long cfid, int flag) {
        StringBuilder query = new StringBuilder();
        add(query, "type", type);
        add(query, "groupId", groupId);
        add(query, "cfid", cfid);
        add(query, "flag", flag);
        return url("group-resource", query);
    }

    public static String buildValidateListUrl(Context context, int page, int pageSize, String cataids, String type) {
        StringBuilder query = new StringBuilder();
        add(query, "page", page);
        add(query, "pageSize", pageSize);
        add(query, "cataids", cataids);
        add(query, "type", type);
        return url("validate-list", query);
    }

    public static String buildUpdateValidateUrl(Context context, String msgId, String status) {
        StringBuilder query = new StringBuilder();
        add(query, "msgId", msgId);
        add(query, "status", status);
        return url("update-validate", query);
    }

    public static String buildDeleteValidateUrl(Context context, String msgId, String cataids) {
        StringBuilder query = new StringBuilder();
        add(query, "msgId", msgId);
        add(query, "cataids", cataids);
        return url("delete-validate", query);
    }

    /**
     * Follow (attention 1) or unfollow (0) a circle.
     */
    public static String attentionCircleUrl(Object circleId, String uid, int attention) {
        StringBuilder query = new StringBuilder();
        add(query, "circleId", circleId);
        add(query, "uid", uid);
        add(query, "attention", attention);
        return url("attention-circle", query);
    }

    /**
     * Delete a topic of a circle.
     */
    public static String buildDeleteTopicUrl(String puid, String circleId, String bbsid, String uuid, String topicId) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "circleId", circleId);
        add(query, "bbsid", bbsid);
        add(query, "uuid", uuid);
        add(query, "topicId", topicId);
        return url("delete-topic", query);
    }

    /**
     * Change the user's membership of a circle; status 0 leaves it.
     */
    public static String circleMembersUrl(Object circleId, String uid, int status) {
        StringBuilder query = new StringBuilder();
        add(query, "circleId", circleId);
        add(query, "uid", uid);
        add(query, "status", status);
        return url("circle-members", query);
    }

    /**
     * Praise a topic.
     */
    public static String addTopicPraiseUrl(String uuid, String puid) {
        StringBuilder query = new StringBuilder();
        add(query, "uuid", uuid);
        add(query, "puid", puid);
        return url("add-topic-praise", query);
    }

    /**
     * Take back the praise of a topic.
     */
    public static String cancelTopicPraiseUrl(String uuid, String puid) {
        StringBuilder query = new StringBuilder();
        add(query, "uuid", uuid);
        add(query, "puid", puid);
        return url("cancel-topic-praise", query);
    }

    /**
     * The cloud disk's copyright (belonger) record of the file objectId, on the disk's host.
     */
    public static String belongerUrl(String objectId) {
        return app.dalnetia.mirror.PanConfig.panUrl + "api/belonger?objectid=" + encode(objectId == null ? "" : objectId);
    }

    // ---- Notes feed (DynamicNoteFragment). The feed pages are read from the note host with the
    // paths and parameters NoteApi declares (apis/activity/..., apis/commend/queryCommend); the
    // puid is the current account's.

    private static String noteApiUrl(String path, StringBuilder query) {
        return ApiRequest.resolveUrl(app.note.remote.NoteApi.noteUrl) + path + "?" + query;
    }

    private static String currentPuid() {
        return com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private static StringBuilder feedQuery(int pageSize, String kw, int maxW, String indexUpdateTime, String indexId) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", currentPuid());
        add(query, "pageSize", pageSize);
        add(query, "kw", kw);
        add(query, "maxW", maxW);
        add(query, "index_updateTime", indexUpdateTime);
        add(query, "index_Id", indexId);
        return query;
    }

    /**
     * The user's own feed (type 21), as NoteApi.getActivitysMe.
     */
    public static String buildDynamicUrl(Context context, int pageSize, String kw, int maxW, String indexUpdateTime, String indexId) {
        return noteApiUrl("apis/activity/getActivitys_me", feedQuery(pageSize, kw, maxW, indexUpdateTime, indexId));
    }

    /**
     * The feed of the people followed (type 1), as NoteApi.getActivitysAttention; queryPrivate
     * 1 asks for the private entries the user may see.
     */
    public static String getActivitysAttentionUrl(Context context, int pageSize, String kw, int maxW, String indexUpdateTime, String indexId, int queryPrivate) {
        StringBuilder query = feedQuery(pageSize, kw, maxW, indexUpdateTime, indexId);
        add(query, "queryPrivate", queryPrivate);
        add(query, "unitPrivate", 0);
        return noteApiUrl("apis/activity/getActivitys_attention", query);
    }

    /**
     * The whole feed (type 10). Inferred: path named from the caller after the other
     * apis/activity paths of NoteApi; not in the tree.
     */
    public static String getActivitysAllUrl(Context context, int pageSize, String kw, int maxW, String indexUpdateTime, String indexId) {
        return noteApiUrl("apis/activity/getActivitys_all", feedQuery(pageSize, kw, maxW, indexUpdateTime, indexId));
    }

    /**
     * The recommended feed (type 13). Inferred: path named from the caller after the other
     * apis/activity paths of NoteApi; not in the tree.
     */
    public static String getRecommendDynamicUrl(Context context, int pageSize, String kw, int maxW, String indexUpdateTime, String indexId) {
        return noteApiUrl("apis/activity/getActivitys_recommend", feedQuery(pageSize, kw, maxW, indexUpdateTime, indexId));
    }

    /**
     * The feed of one friend group (usersGroupId). Inferred: path named from the caller after the
     * other apis/activity paths of NoteApi; not in the tree.
     */
    public static String getActivitysFriendsGroupUrl(Context context, String usersGroupId, int pageSize, String kw, int maxW, String indexUpdateTime, String indexId) {
        StringBuilder query = feedQuery(pageSize, kw, maxW, indexUpdateTime, indexId);
        add(query, "usersGroupId", usersGroupId);
        return noteApiUrl("apis/activity/getActivitys_friendsGroup", query);
    }

    /**
     * Recommended notes, topics and subjects (type 12) of the given types, as
     * NoteApi.queryCommendDynamics.
     */
    public static String buildRecommendUrl(Context context, String type, String cpuid, String pageSize, String keyword, String page, int tags, int maxW) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", currentPuid());
        add(query, "cpuid", cpuid);
        add(query, "pageSize", pageSize);
        add(query, "page", page);
        add(query, "keyword", keyword);
        add(query, "maxW", maxW);
        add(query, "type", type);
        add(query, "relationId", "");
        add(query, "tags", tags);
        return ApiRequest.resolveUrl(app.note.remote.NoteApi.commendUrl) + "apis/commend/queryCommend?" + query;
    }

    /**
     * Recommended items searched by keyword, page by page, as NoteApi.queryCommendDynamics.
     */
    public static String buildRecommendPagedUrl(String keyword, int pageSize, int page, String cpuid, int maxW, String type, String relationId, String tags, String ut) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", currentPuid());
        add(query, "cpuid", cpuid);
        add(query, "pageSize", pageSize);
        add(query, "page", page);
        add(query, "keyword", keyword);
        add(query, "maxW", maxW);
        add(query, "type", type);
        add(query, "relationId", relationId);
        add(query, "tags", tags);
        add(query, "ut", ut);
        return ApiRequest.resolveUrl(app.note.remote.NoteApi.commendUrl) + "apis/commend/queryCommend?" + query;
    }

    /**
     * Hides one note or topic (id, type) from the user's feed. Inferred: path named from the
     * caller; not in the tree.
     */
    public static String getShieldUrl(String puid, String id, int type) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "id", id);
        add(query, "type", type);
        return url("shield-dynamic", query);
    }

    /**
     * Deletes a topic of a group. Inferred: path named from the caller; not in the tree.
     */
    public static String getDeleteTopicUrl(String puid, String circleId, String bbsid, String uuid, String topicId) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "circleId", circleId);
        add(query, "bbsid", bbsid);
        add(query, "uuid", uuid);
        add(query, "topicId", topicId);
        return url("delete-topic", query);
    }

    /**
     * One topic as a feed item, to refresh it in the notes feed. Inferred: path named from the
     * caller; not in the tree.
     */
    public static String getTopicDynamicUrl(String puid, String topicId, String uuid) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "topicId", topicId);
        add(query, "uuid", uuid);
        return url("topic-dynamic", query);
    }

    /**
     * The group chat of a circle (data: groupChatId, groupname, chatLogo). Path and field names
     * are inferred from the caller (ResourceTopicListFragment), after circle-chat on the same host.
     */
    public static String groupChatUrl(String puid, String circleId) {
        StringBuilder query = new StringBuilder();
        add(query, "puid", puid);
        add(query, "circleId", circleId);
        return url("circle-group-chat", query);
    }
}
