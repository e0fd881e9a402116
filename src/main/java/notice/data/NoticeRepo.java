/*
 * Sends the notice module's network requests through NoticeApi, and each method either returns the
 * LiveData of Resource2 that the API call produces or attaches a caller's Observer to it. Every
 * call reads the current account's puid from AccountManager at call time and passes it as the
 * first argument. Most requests go to the notice host, a few to the mobile-learn host and one to a
 * group host, built through ApiClient.create, ApiClient.newInstance or ApiClient.newBuilder.
 * getFolders and getNoticeMessage plug in their own ResponseParser to turn the raw body into a
 * typed result, and getFolders relies on parseFolders and parseFoldersJson for that. One shared
 * repo is created when the class loads.
 */
package notice.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.notice.api.NoticeApi;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoticeRepo {

    /**
     * Created eagerly when the class loads; the field is public and not final, so other code can
     * replace it.
     */
    public static NoticeRepo instance = new NoticeRepo();

    public static NoticeRepo getInstance() {
        return instance;
    }

    /**
     * Sends topicId and comment through NoticeApi.recallNotice on the notice host, using
     * ApiClient.create with the flag true.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNotice(String topicId, String comment) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .recallNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, comment);
    }

    /**
     * Sends topicId through NoticeApi.setReplyTop.
     */
    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getReplyTop(String topicId) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .setReplyTop(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId);
    }

    /**
     * Passes the caller's params and uuid to NoticeApi.deleteNotice; unlike createNoticeWithUuid,
     * no UUID is generated here.
     */
    public LiveData<Resource2<TMsg<String>>> submitNotice(String params, String uuid) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .deleteNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), params, uuid);
    }

    /**
     * Uses the mobile-learn host through the one-argument ApiClient.create and calls
     * NoticeApi.sendNoticeLegacy with mobileLearnId.
     */
    public LiveData<Resource2<Result<String>>> fetchMobileLearn(String mobileLearnId) {
        return ApiClient
                .create("https://mobilelearn.example/")
                .create(NoticeApi.class)
                .sendNoticeLegacy(AccountManager.getInstance().getCurrentAccount().getPuid(), mobileLearnId);
    }

    /**
     * Built with ApiClient.newInstance, and always passes the fixed string "replyTo" as the last
     * argument of getReplyPageNumber.
     */
    public LiveData<Resource2<TData<ReplyPosition>>> getReplyPosition(String topicId, String replyId) {
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .getReplyPageNumber(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, replyId, "replyTo");
    }

    /**
     * Sends objectId and topicId, in that order, through NoticeApi.getNoticeRead.
     */
    public LiveData<Resource2<TData<NoticeReadResult>>> getReadResult(String objectId, String topicId) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .getNoticeRead(AccountManager.getInstance().getCurrentAccount().getPuid(), objectId, topicId);
    }

    /**
     * Calls NoticeApi.cancelNoticeTop with topicId and objectId through ApiClient.create;
     * cancelNoticeTop further down calls the same API through newInstance.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeDetail(String topicId, String objectId) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .cancelNoticeTop(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, objectId);
    }


    /**
     * Sends folderId and imageIds through NoticeApi.addFilter; the answer is a TData of String.
     */
    public LiveData<Resource2<TData<String>>> queryNoticeState(String folderId, String imageIds) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .addFilter(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, imageIds);
    }

    /**
     * Calls NoticeApi.setNoticeTop through ApiClient.create; setNoticeTop further down reaches the
     * same API through newInstance.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeById(String topicId, String comment) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .setNoticeTop(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, comment);
    }

    /**
     * The builder swaps in a custom parser, so the LiveData carries a List<Folders> straight from
     * the body rather than a TData wrapper; that list can be null.
     */
    public LiveData<Resource2<List<Folders>>> getFolders() {
        return ApiClient
                .newBuilder()
                .parser(new ResponseParser<List<Folders>>() {
                    @Override
                    public List<Folders> parse(ResponseBody body) throws IOException {
                        // OkHttp lets a ResponseBody be read only once, so the whole text is taken
                        // here and handed to parseFolders.
                        return parseFolders(NoticeRepo.this, body.string());
                    }
                })
                .baseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .getFolders(AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * The account puid goes first and the caller's puid is passed again after folderId to
     * NoticeApi.addFolder.
     */
    public LiveData<Resource2<TData<Folders>>> getFolder(String folderId, String puid) {
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .addFolder(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, puid);
    }

    /**
     * Passes the params map unchanged to NoticeApi.updateNotice.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> createNotice(Map<String, String> params) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .updateNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), params);
    }

    /**
     * Calls NoticeApi.deleteFilter with folderId and the caller's puid through newInstance.
     */
    public LiveData<Resource2<TData<String>>> deleteFolder(String folderId, String puid) {
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .deleteFilter(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, puid);
    }

    /**
     * Sends topicId through NoticeApi.cancelReplyTop.
     */
    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getTopReplies(String topicId) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .cancelReplyTop(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId);
    }

    /**
     * 获取拉取过滤数据
     */
    public LiveData<Resource2<TData<PullFilter>>> getPullFilter(String uniqueId, String puid) {
        // Sends uniqueId and the caller's puid through NoticeApi.getFilters on a newInstance
        // client.
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .getFilters(AccountManager.getInstance().getCurrentAccount().getPuid(), uniqueId, puid);
    }

    /**
     * Returns nothing; the NoticeApi.deleteFolder answer reaches observer only while owner is at
     * least started, and LiveData removes the observer when owner is destroyed.
     */
    public void observeFolder(LifecycleOwner owner, String ids, String puid, Observer<Resource2<TData<Folders>>> observer) {
        ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .deleteFolder(AccountManager.getInstance().getCurrentAccount().getPuid(), ids, puid).observe(owner, observer);
    }

    /**
     * Like observeFolder, but calls NoticeApi.addNoticeToFolder with ids and puid.
     */
    public void observeNoticeList(LifecycleOwner owner, String ids, String puid, Observer<Resource2<TData<Folders>>> observer) {
        ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .addNoticeToFolder(AccountManager.getInstance().getCurrentAccount().getPuid(), ids, puid).observe(owner, observer);
    }

    /**
     * Posts outside apis/ on the mobile-learn host; data is the whole payload as one string.
     */
    public LiveData<Resource2<Result<String>>> publishActiveNotice(String data) {
        // Uses the one-argument ApiClient.create, as the other mobile-learn calls do.
        return ApiClient
                .create("https://mobilelearn.example/")
                .create(NoticeApi.class)
                .publishActiveNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), data);
    }

    /**
     * Sends cmid through NoticeApi.fetchMobileLearnStatus on the mobile-learn host.
     */
    public LiveData<Resource2<Result<String>>> fetchMobileLearnStatus(String cmid) {
        return ApiClient
                .create("https://mobilelearn.example/")
                .create(NoticeApi.class)
                .fetchMobileLearnStatus(AccountManager.getInstance().getCurrentAccount().getPuid(), cmid);
    }

    /**
     * 是否允许发布通知
     */
    public LiveData<Resource2<TData<NoticeSendAuthInfo>>> getSendAuth(String folderId, String puid) {
        // Calls NoticeApi.getNoticeSendAuth with folderId and the caller's puid.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .getNoticeSendAuth(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, puid);
    }

    /**
     * A fresh random UUID is made on every call, so two calls with equal params still carry
     * different UUIDs to NoticeApi.sendNotice.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> createNoticeWithUuid(Map<String, String> params) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .sendNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), UUID.randomUUID().toString(), params);
    }

    public void observeNoticeDetail(LifecycleOwner lifecycleOwner, String folderId, String pragmaId, String puid, Observer<Resource2<TData<Folders>>> observer) {
        ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .updateFolder(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, pragmaId, puid)
                .observe(lifecycleOwner, observer);
    }

    /**
     * 获取通知详情中对应的人
     */
    public LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getNoticePersonnel(String id) {
        // Sends id through NoticeApi.getSendNoticeParams.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .getSendNoticeParams(AccountManager.getInstance().getCurrentAccount().getPuid(), id);
    }

    /**
     * Sends noticeId through NoticeApi.reorderFolders and attaches observer for owner's lifetime.
     */
    public void observeNoticeInfo(LifecycleOwner owner, String noticeId, Observer<Resource2<TData<Folders>>> observer) {
        ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .reorderFolders(AccountManager.getInstance().getCurrentAccount().getPuid(), noticeId).observe(owner, observer);
    }

    /**
     * 获取话题下的评论列表
     */
    public LiveData<Resource2<TDataList<TopicReply>>> getTopicReplies(String puid, String orderBy, String plimit, String refer, String topicId, String ptime, String onlyshowteacher) {
        // All seven caller strings are passed through unchanged after the account puid, so paging
        // and ordering values must already be formatted as the server expects.
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .getReplies(AccountManager.getInstance().getCurrentAccount().getPuid(), puid, orderBy, plimit, refer, topicId, ptime, onlyshowteacher);
    }

    /**
     * 获取点赞列表
     */
    public LiveData<Resource2<TDataList<NotePraiseUser>>> getPraiseUsers(String ptime, String pageNo, String refer, String objectId, String extraInfo) {
        // Always inserts the fixed string "0" as the second argument, before ptime.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .getNotePraiseUsers(AccountManager.getInstance().getCurrentAccount().getPuid(), "0", ptime, pageNo, refer, objectId, extraInfo);
    }

    /**
     * lastReplyTime is turned into text by string concatenation, for example 1500 becomes "1500",
     * before it is passed to NoticeApi.getNoticeInfo.
     */
    public LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeMessage(String folderId, String topicId, String puid, String refer, long lastReplyTime) {
        return ApiClient
                .newBuilder()
                .parser(new ResponseParser<TMsg<NoticeInfo>>() {
                    @Override
                    public TMsg<NoticeInfo> parse(ResponseBody body) throws IOException {
                        // The body can be read only once, so it is kept in jsonData for the rest
                        // of the parse.
                        String jsonData = body.string();
                        if (jsonData != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                TMsg<NoticeInfo> tMsg = new TMsg();
                                // optInt gives 0 when "result" is missing or not a number, so such
                                // a body counts as not successful and msg stays unset.
                                int result = jsonObject.optInt("result");
                                tMsg.setResult(result);
                                tMsg.setErrorMsg(jsonObject.optString("errorMsg"));
                                // Only result 1 leads to parsing "msg"; any other value returns
                                // tMsg with just result and errorMsg.
                                if (result == 1) {
                                    JSONObject msgObj = jsonObject.optJSONObject("msg");
                                    if (msgObj != null) {
                                        Gson gson = GsonProvider.get();
                                        // msgObj is declared as JSONObject, so once it is non-null
                                        // this check always takes the
                                        // NBSJSONObjectInstrumentation.toString branch.
                                        String msgStr = !(msgObj instanceof JSONObject) ? msgObj.toString()
                                                : NBSJSONObjectInstrumentation.toString(msgObj);
                                        NoticeInfo msg = !(gson instanceof Gson) ? gson.fromJson(msgStr, NoticeInfo.class)
                                                : NBSGsonInstrumentation.fromJson(gson, msgStr, NoticeInfo.class);
                                        // has() tests only whether the key is present, so an
                                        // isread of 0 sent by the server is kept as it is.
                                        if (msg != null && !msgObj.has("isread")) {
                                            // 返回中没有 isread 字段时，设置 isread 和红点
                                            msg.setIsread(1);
                                            msg.setRedDot(1);
                                        }
                                        tMsg.setMsg(msg);
                                    }
                                }
                                // Returned for every result value, but msg is filled only when
                                // result is 1 and "msg" is an object.
                                return tMsg;
                            } catch (JSONException ignore) {
                            }
                        }
                        // Reached when the body text is null or the JSON cannot be parsed, so the
                        // LiveData then carries a null TMsg.
                        return null;
                    }
                })
                .baseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .getNoticeInfo(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, topicId, puid, refer, "" + lastReplyTime);
    }

    /**
     * Passes all eight caller strings to NoticeApi.sendNoticeRemind in the same order, after the
     * account puid.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeExtended(String folderId, String notePart, String topicOrder, String puid, String refer, String pages, String hidereply, String onlyshowteacher) {
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .sendNoticeRemind(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, notePart, topicOrder, puid, refer, pages, hidereply, onlyshowteacher);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> updateNoticeWithUuid(Map<String, String> params) {

        // A new random UUID is generated per call, as in createNoticeWithUuid, but the target is
        // NoticeApi.sendNoticeAttachment.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .sendNoticeAttachment(AccountManager.getInstance().getCurrentAccount().getPuid(), UUID.randomUUID().toString(), params);
    }

    /**
     * 点赞接口
     */
    public LiveData<Resource2<TData<PraiseResult>>> praiseNotice(String topicId, String r, String p) {

        // Passes topicId, r and p unchanged to NoticeApi.addOrCancelPraise.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .addOrCancelPraise(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, r, p);
    }

    /**
     * 获取动态阅读列表
     */
    public LiveData<Resource2<TDataReaderList>> getReaderList(String topicId, String receivers, String ptime, String refer, String pageNo, String isGot, String status) {

        // Forwards the seven reader-list arguments unchanged to NoticeApi.getNoticeReaders.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .getNoticeReaders(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, receivers, ptime, refer, pageNo, isGot, status);
    }

    /**
     * 获取通讯录
     */
    public LiveData<Resource2<TListData<ContactPersonInfo>>> getNoticeContacts(String keyword, String pageNum, String pageSize, String types, String puid) {
        // Forwards keyword, paging, types and puid unchanged to NoticeApi.getOtherReaders.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .getOtherReaders(AccountManager.getInstance().getCurrentAccount().getPuid(), keyword, pageNum, pageSize, types, puid);
    }

    /**
     * 获取群聊列表
     */
    public LiveData<Resource2<TDataList<Group>>> getGroups(int pageNum, int pageSize, String puid, int isCreate, int isManage) {
        // The only call to the group host; the int paging and flag values are passed as ints to
        // NoticeApi.getManagedCircles.
        return ApiClient
                .newInstance("https://groupyd.example/")
                .create(NoticeApi.class)
                .getManagedCircles(AccountManager.getInstance().getCurrentAccount().getPuid(), pageNum, pageSize, puid, isCreate, isManage);
    }

    public LiveData<Resource2<TData<TNoticeData>>> getNoticeData(String folderId, String puid, String deleteReplyIds, String topicId, String replyId, String isGoodNotice, String keyword, String channelId) {
        // Four fixed strings, "20", "0", "10" and "30", are always appended after the caller's
        // eight arguments to NoticeApi.getMyNotices.
        return ApiClient
                .create("https://notice.example/", true)
                .create(NoticeApi.class)
                .getMyNotices(AccountManager.getInstance().getCurrentAccount().getPuid(), folderId, puid, deleteReplyIds, topicId, replyId, isGoodNotice, keyword, channelId, "20", "0", "10", "30");
    }

    /**
     * 获取动态的状态
     */
    public LiveData<Resource2<TData<String>>> getNoticeState(String noticeSharedId, String topicId) {
        // Calls NoticeApi.deleteReply with noticeSharedId and topicId through a newInstance
        // client.
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .deleteReply(AccountManager.getInstance().getCurrentAccount().getPuid(), noticeSharedId, topicId);
    }

    /**
     * 动态多人读取信息
     */
    public LiveData<Resource2<TData<List<NoticeReadInfo>>>> getReadInfo(String topicId) {
        // Sends topicId through NoticeApi.getNoticeReadDetails; the answer is a list inside TData.
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .getNoticeReadDetails(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId);
    }


    /**
     * Static bridge that lets the anonymous parser in getFolders reach the private
     * parseFoldersJson of the given repo; a null noticeRepo throws a NullPointerException.
     */
    public static List<Folders> parseFolders(NoticeRepo noticeRepo, String json) {
        return noticeRepo.parseFoldersJson(json);
    }

    /**
     * Returns null for a null or empty string, for JSON whose "data" is missing or not an array,
     * or after any exception, which is printed. For example, {"data":[]} gives an empty list,
     * while {"data":{}} gives null because optJSONArray returns null.
     */
    private List<Folders> parseFoldersJson(String string) {
        try {
            if (TextUtils.isEmpty(string)) {
                return null;
            }
            List<Folders> folders = null;
            Gson gson = GsonProvider.get();
            JSONObject jsonObject = new JSONObject(string);
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                String arrayStr = !(array instanceof JSONArray) ? array.toString()
                        : NBSJSONArrayInstrumentation.toString(array);
                // The anonymous subclass keeps List<Folders> as the generic argument, so Gson
                // builds Folders elements instead of generic maps.
                Type type = new TypeToken<List<Folders>>() {
                }.getType();
                folders = (List<Folders>) (!(gson instanceof Gson) ? gson.fromJson(arrayStr, type)
                        : NBSGsonInstrumentation.fromJson(gson, arrayStr, type));
            }
            return folders;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends noticeId and sid through NoticeApi.setNoticeTop on a newInstance client.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> setNoticeTop(String noticeId, String sid) {
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .setNoticeTop(AccountManager.getInstance().getCurrentAccount().getPuid(), noticeId, sid);
    }

    /**
     * Sends noticeId and sid through NoticeApi.cancelNoticeTop on a newInstance client.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> cancelNoticeTop(String noticeId, String sid) {
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .cancelNoticeTop(AccountManager.getInstance().getCurrentAccount().getPuid(), noticeId, sid);
    }

    /**
     * Sends noticeId and sid through NoticeApi.recallNotice on a newInstance client.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> recallNotice(String noticeId, String sid) {
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .recallNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), noticeId, sid);
    }

    /**
     * Sends noticeId and sendTag through NoticeApi.deleteNotice on a newInstance client.
     */
    public LiveData<Resource2<TMsg<String>>> deleteNotice(String noticeId, String sendTag) {
        return ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .deleteNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), noticeId, sendTag);
    }

    /**
     * Moves the notice into the folder folderUuid (null for the inbox); the answer reaches
     * observer while owner is active.
     */
    public void moveNotice(LifecycleOwner owner, String folderUuid, String noticeId,
                           Observer<Resource2<TData<Folders>>> observer) {
        // The LiveData is not returned, so the observer attached here is the only way to get the
        // answer.
        ApiClient
                .newInstance("https://notice.example/")
                .create(NoticeApi.class)
                .moveNotice(AccountManager.getInstance().getCurrentAccount().getPuid(), folderUuid, noticeId)
                .observe(owner, observer);
    }
}
