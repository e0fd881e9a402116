/*
 * Declares Retrofit endpoints for notices, notice folders and filters, replies, praises, readers,
 * read logs and a few activity calls. Paths are relative and no method is bound to any of the
 * three URL constants, so each path resolves against whatever base URL the Retrofit instance was
 * built with. Methods returning LiveData<Resource2<...>> need a matching call adapter factory
 * registered with Retrofit, while methods returning Call are run by the caller with execute() or
 * enqueue(). GET methods send their arguments as query parameters, form POSTs as @Field and
 * @FieldMap entries, and the multipart variants post a caller-built MultipartBody to the same path
 * as their form-encoded twins.
 */
package app.notice.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.net.Resource2;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NoticeApi {

    /**
     * Ends with a slash, as Retrofit requires of a base URL; the relative paths below are appended
     * after it, and Retrofit's builder rejects a base URL whose path does not end in a slash.
     */
    String NOTICE_BASE_URL = "https://notice.example/";

    /**
     * Another slash-terminated host constant; the interface itself names no method that must use
     * it.
     */
    String GROUP_BASE_URL = "https://groupyd.example/";

    /**
     * Also slash-terminated; like the other constants it only takes effect through the Retrofit
     * builder it is handed to.
     */
    String SHARE_BASE_URL = "https://sharewh.example/";

    /**
     * 获取通知文件夹
     *
     * @param puid 用户唯一ID
     * @return 文件夹列表
     */
    @GET("apis/notice/getFolders")
    LiveData<Resource2<List<Folders>>> getFolders(
            @Query("puid") String puid
    );

    /**
     * 获取管理群列表
     *
     * @param puid              用户uid
     * @param kw                搜索关键字
     * @param page              页码
     * @param pageSize          页面大小
     * @return                  分页数据对象
     */
    @GET("apis/circle/myManageCircle")
    LiveData<Resource2<TDataList<Group>>> getManagedCircles(
            @Query("puid") String puid,
            @Query("maxW") int maxW,
            @Query("mems_magnitude") int mems_magnitude,
            @Query("kw") String kw,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    /**
     * 取消置顶
     * @param puid puid
     * @param replyId 回复id
     */
    @GET("apis/notice/replyCancelTop")
    LiveData<Resource2<TData<NoticeReplyTopResult>>> cancelReplyTop(
            @Query("puid") String puid,
            @Query("replyId") String replyId
    );

    /**
     * 读取并标记通知已读
     *
     * @param puid     用户uid
     * @param noticeId 通知ID
     * @return 已读结果
     */
    @GET("apis/notice/readNotice")
    LiveData<Resource2<TData<NoticeReadResult>>> getNoticeRead(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );

    @GET("apis/share/readLogList")
    LiveData<Resource2<TListNewData<ExternalReadDetailsInfo>>> getExternalReadDetails(
            @Query("type") String type,
            @Query("sid") String sid,
            @Query("browserType") String browserType,
            @Query("offVal") String offVal,
            @Query("pageSize") String pageSize
    );



    /**
     * 获取通知详情
     *
     * @param puid       用户uid
     * @param noticeId   通知id
     * @return 通知对象
     */
    @GET("apis/notice/getNotice")
    LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeInfo(
            @Query("puid") String puid,
            @Query("id") String noticeId,
            @Query("sid") String sid,
            @Query("s_noticeId") String s_noticeId,
            @Query("maxW") String maxW,
            @Query("updateTime") String updateTime
    );

    /**
     * 查看点赞用户
     *
     * @param puid       用户uid
     * @param relationId 关联ID
     * @param lastId     起始ID(分页)
     * @param pageSize   每页条数
     * @param page       页码
     */
    @GET("apis/notice/getPraises_v2")
    LiveData<Resource2<TDataList<NotePraiseUser>>> getNotePraiseUsers(
            @Query("puid") String puid,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("lastId") String lastId,
            @Query("pageSize") String pageSize,
            @Query("order") String order,
            @Query("page") String page
    );

    /**
     * 获取全部读者/未读读者
     *
     * @param puid       用户puid
     * @param noticeId   通知id
     * @param isread     是否已读
     * @param kw         关键字（搜索读者条件）
     * @param pageSize   每页条数
     * @param page       页码 分页条件
     * @return 通知读者分页结果
     */
    @GET("apis/notice/getReaders_v2")
    LiveData<Resource2<TDataReaderList>> getNoticeReaders(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("s_noticeId") String s_noticeId,
            @Query("isread") String isread,
            @Query("kw") String kw,
            @Query("lastId") String lastId,
            @Query("pageSize") String pageSize,
            @Query("page") String page
    );

    /**
     * 发送通知提醒
     *
     * @param puid           用户puid
     * @param noticeId       通知id
     */
    @GET("apis/notice/sendNoticeRemind")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeRemind(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("send_msg_email") String send_msg_email,
            @Query("send_msg_sms") String send_msg_sms,
            @Query("send_msg_voice") String send_msg_voice,
            @Query("send_msg_app") String send_msg_app,
            @Query("send_msg_wx") String send_msg_wx,
            @Query("puids") String puids,
            @Query("un_puids") String un_puids
    );

    @GET("apis/notice/myNotices_v2")
    LiveData<Resource2<TData<TNoticeData>>> getMyNotices(@Query("puid") String puid,
                                                         @Query("lastGetId") String lastGetId,
                                                         @Query("type") String type,
                                                         @Query("notice_type") String notice_type,
                                                         @Query("from") String from,
                                                         @Query("folderId") String folderId,
                                                         @Query("read") String read,
                                                         @Query("kw") String kw,
                                                         @Query("tag") String tag,
                                                         @Query("pageSize") String pageSize,
                                                         @Query("page") String page,
                                                         @Query("mMaxW") String mMaxW,
                                                         @Query("contSize") String contSize);


    @FormUrlEncoded
    @POST("apis/notice/sendNoticeAttachment")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeAttachment(@Field("puid") String puid,
                                                                @Field("uuid") String uuid,
                                                                @FieldMap Map<String, String> fields);

    /**
     * Same path as sendNoticeAttachment, but the request is a caller-built MultipartBody; no
     * fields are added here, so puid and anything else the form version sends must be parts of
     * that body, and the content type comes from the body and its boundary.
     */
    @POST("apis/notice/sendNoticeAttachment")
    LiveData<Resource2<TData<NoticeInfo>>> uploadNoticeAttachment(@Body MultipartBody multipartBody);


    /**
     * Same shape as the form-encoded attachment call without uuid: puid as a fixed field,
     * everything else from the map under the same non-null rule.
     */
    @FormUrlEncoded
    @POST("apis/notice/updateNotice")
    LiveData<Resource2<TData<NoticeInfo>>> updateNotice(@Field("puid") String puid, @FieldMap Map<String, String> fields);

    /**
     * Returns the raw ResponseBody, so the caller parses it and must close it to release the
     * connection; puid is an int here, while most methods take it as a String.
     */
    @FormUrlEncoded
    @POST("apis/notice/getUserConfig")
    Call<ResponseBody> getUserConfig(@Field("puid") int puid);

    /**
     * Form POST with puid and mode as ints; as with getUserConfig, the raw response is left to the
     * caller to read and close.
     */
    @FormUrlEncoded
    @POST("apis/notice/setUserConfig")
    Call<ResponseBody> setUserConfig(@Field("puid") int puid, @Field("mode") int mode);

    /**
     * Same path as getNoticeInfo, but it returns a plain Call and sends only four parameters, with
     * no s_noticeId or updateTime; execute() blocks and belongs off the main thread, while
     * enqueue() does not block.
     */
    @GET("apis/notice/getNotice")
    Call<TMsg<NoticeInfo>> getNoticeInfoCall(@Query("puid") String puid,
                                              @Query("id") String noticeId,
                                              @Query("sid") String sid,
                                              @Query("maxW") String maxW);

    /**
     * Both ids go into the URL as query parameters, and a null noticeId is left out rather than
     * sent empty.
     */
    @GET("apis/notice/getSendNoticeParams")
    LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getSendNoticeParams(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId
    );

    /**
     * 创建新的文件夹
     *
     * @param puid          用户uid
     * @return 创建文件夹的返回结果
     */
    @GET("apis/notice/addFolder")
    LiveData<Resource2<TData<Folders>>> addFolder(
            @Query("puid") String puid,
            @Query("folder_name") String folder_name,
            @Query("rules") String rules
    );

    /**
     * 点赞/取消点赞
     *
     * @param puid       puid
     * @param relationId 关联ID
     * @return 点赞结果
     */
    @GET("apis/notice/addOrCancelPraise")
    LiveData<Resource2<TData<PraiseResult>>> addOrCancelPraise(
            @Query("puid") String puid,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("isPraise") String isPraise
    );


    /**
     * 获取非接收人列表
     *
     * @param puid       用户puid
     * @param noticeId   通知id
     * @param kw         搜索关键字
     * @param lastId     分页条件
     * @param pageSize   分页大小
     */
    @GET("apis/notice/getOtherReaders")
    LiveData<Resource2<TListData<ContactPersonInfo>>> getOtherReaders(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid,
            @Query("kw") String kw,
            @Query("lastId") String lastId,
            @Query("pageSize") String pageSize
    );

    /**
     * 查看评论列表
     *
     * @param puid      puid
     * @param noticeId  通知id
     * @param lastValue 分页值
     * @param pageSize  每页条数
     * @param order     排序方式
     * @return 返回评论分页数据
     */
    @GET("apis/notice/getReplys_v2")
    LiveData<Resource2<TDataList<TopicReply>>> getReplies(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid,
            @Query("lastValue") String lastValue,
            @Query("pageSize") String pageSize,
            @Query("order") String order,
            @Query("maxW") String maxW,
            @Query("from") String from
    );

    /**
     * Form-encoded send: puid and uuid are fixed fields and the notice content comes from the map,
     * which must contain no null key or value.
     */
    @FormUrlEncoded
    @POST("apis/notice/sendNotice")
    LiveData<Resource2<TData<NoticeInfo>>> sendNotice(@Field("puid") String puid,
                                                      @Field("uuid") String uuid,
                                                      @FieldMap Map<String, String> fields);

    /**
     * Multipart twin of sendNotice on the same path; no fixed fields are added, so whatever
     * sendNotice sends as fields must be built into the body by the caller.
     */
    @POST("apis/notice/sendNotice")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeMultipart(@Body MultipartBody multipartBody);

    /**
     * 对文件夹排序
     *
     * @param puid         用户uid
     * @param folderOrders 文件夹顺序
     * @return 文件夹列表
     */
    @GET("apis/notice/folderOrder")
    LiveData<Resource2<TData<Folders>>> reorderFolders(
            @Query("puid") String puid,
            @Query("folderOrders") String folderOrders
    );

    /**
     * 删除文件夹
     *
     * @return 删除结果
     */
    @GET("apis/notice/deleteFolder")
    LiveData<Resource2<TData<Folders>>> deleteFolder(
            @Query("puid") String puid,
            @Query("folder_uuids") String folder_uuids,
            @Query("noticeIds") String noticeIds
    );

    /**
     * 获取回复所在页码
     *
     * @param puid     用户puid
     * @param noticeId 通知id
     * @param replyId  回复id
     * @return 回复id在列表中的所在位置
     */
    @GET("apis/notice/getReplyPageNumber_v2")
    LiveData<Resource2<TData<ReplyPosition>>> getReplyPageNumber(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("replyId") String replyId,
            @Query("from") String from
    );

    /**
     * 查看通知阅读情况
     *
     * @param puid  puid
     */
    @GET("apis/notice/getNoticeReadDetails")
    LiveData<Resource2<TData<List<NoticeReadInfo>>>> getNoticeReadDetails(
            @Query("puid") String puid,
            @Query("datas") String datas
    );

    /**
     * 删除回复
     *
     * @param puid     puid
     * @param noticeId 通知id
     * @param replyId  回复id
     * @return 删除回复的操作信息
     */
    @GET("apis/notice/replyDelete")
    LiveData<Resource2<TData<String>>> deleteReply(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("replyId") String replyId
    );

    /**
     * 修改文件夹
     */
    @GET("apis/notice/updateFolder")
    LiveData<Resource2<TData<Folders>>> updateFolder(
            @Query("puid") String puid,
            @Query("folder_uuid") String folder_uuid,
            @Query("folder_name") String folder_name,
            @Query("top") String top
    );

    /**
     * The path lies outside the apis/ prefix used by most methods, and the response is wrapped in
     * Result rather than TData; the whole payload travels as one form field named data.
     */
    @FormUrlEncoded
    @POST("active/publishActiveNotice")
    LiveData<Resource2<Result<String>>> publishActiveNotice(@Field("puid") String puid,
                                                            @Field("data") String data);

    /**
     * Reads the state of an active (mobile-learn task) by its id; served by the mobile-learn host.
     */
    @GET("active/getActiveStatus")
    LiveData<Resource2<Result<String>>> fetchMobileLearnStatus(@Query("puid") String puid,
                                                               @Query("activeId") String activeId);

    /**
     * Three query parameters; a null sourceType or noticeId is left out of the URL rather than
     * sent as an empty value.
     */
    @GET("apis/notice/getNoticeSendAuth")
    LiveData<Resource2<TData<NoticeSendAuthInfo>>> getNoticeSendAuth(@Query("puid") String puid,
                                                                     @Query("sourceType") String sourceType,
                                                                     @Query("noticeId") String noticeId);

    /**
     * 置顶评论
     * @param puid puid
     * @param replyId 评论id
     */
    @GET("apis/notice/replySetTop")
    LiveData<Resource2<TData<NoticeReplyTopResult>>> setReplyTop(@Query("puid") String puid,
                                                                @Query("replyId") String replyId);

    /**
     * 添加过滤条件
     * */
    @GET("apis/notice/addFilter")
    LiveData<Resource2<TData<String>>> addFilter(@Query("puid") String puid,
                                                 @Query("folderId") String folderId,
                                                 @Query("rules") String rules);

    /**
     * Not the same endpoint as sendNotice: the path notice/sendNotice has no apis/ prefix, the
     * payload is one data field, and the reply uses the Result wrapper.
     */
    @FormUrlEncoded
    @POST("notice/sendNotice")
    LiveData<Resource2<Result<String>>> sendNoticeLegacy(@Field("puid") String puid,
                                                         @Field("data") String data);

    /**
     * 撤回通知
     * @param puid puid
     * @param noticeId 通知id
     */
    @GET("apis/notice/recallNotice")
    LiveData<Resource2<TData<NoticeInfo>>> recallNotice(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );

    /**
     * 删除通知
     * @param puid puid
     * @param noticeId 通知id
     */
    @GET("apis/notice/deleteNotice")
    LiveData<Resource2<TMsg<String>>> deleteNotice(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sendTag") String sendTag
    );


    /**
     * Like getExternalReadDetails, it sends no puid and uses an apis/share/ path; needCount is
     * sent as the String given.
     */
    @GET("apis/share/readLogTong")
    LiveData<Resource2<TListNewData<ExternalReadListInfo>>> getReadLogTong(
            @Query("type") String type,
            @Query("sid") String sid,
            @Query("needCount") String needCount
    );


    /**
     * 取消置顶
     * @param puid puid
     * @param noticeId 通知id
     * @return 返回通知信息
     */
    @GET("apis/notice/cancelNoticeTop")
    LiveData<Resource2<TData<NoticeInfo>>> cancelNoticeTop(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );


    /**
     * 置顶通知
     * @param puid puid
     * @param noticeId 通知id
     * @return 返回通知信息
     */
    @GET("apis/notice/setNoticeTop")
    LiveData<Resource2<TData<NoticeInfo>>> setNoticeTop(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );

    /**
     * Counterpart of addFilter: the filter is picked by folderId plus filterId, both query
     * parameters, and the reply is a TData<String>.
     */
    @GET("apis/notice/deleteFilter")
    LiveData<Resource2<TData<String>>> deleteFilter(@Query("puid") String puid,
                                  @Query("folderId") String folderId,
                                  @Query("filterId") String filterId);

    /**
     * The query name is folder_uuid even though the Java parameter is folderId, so the server sees
     * folder_uuid; moveNotice below names its folder query folderUuid instead.
     */
    @GET("apis/notice/addNoticeToFolder")
    LiveData<Resource2<TData<Folders>>> addNoticeToFolder(
            @Query("puid") String puid,
            @Query("folder_uuid") String folderId,
            @Query("noticeIds") String noticeIds
    );

    /**
     * 获取所有过滤条件
     * */
    @GET("apis/notice/getFilters")
    LiveData<Resource2<TData<PullFilter>>> getFilters(@Query("puid") String puid,
                                       @Query("folderId") String folderId,
                                       @Query("lastId") String lastId);

    /**
     * 移动通知到文件夹. The path is inferred from its caller (ConversationListFragment), after the
     * other folder requests here.
     */
    @GET("apis/notice/moveNotice")
    LiveData<Resource2<TData<Folders>>> moveNotice(
            @Query("puid") String puid,
            @Query("folderUuid") String folderUuid,
            @Query("noticeId") String noticeId
    );

    /**
     * 通知会话模式: data.mode, kept when data.sessionSwitch is 1. The path is inferred from its
     * caller (ConversationListFragment).
     */
    @GET("apis/notice/getSessionMode")
    Call<ResponseBody> getSessionMode(@Query("puid") String puid);

    /**
     * 标记通知已读/未读 (the server flips the read state). The path is inferred from its caller
     * (ConversationListFragment).
     */
    @GET("apis/notice/toggleRead")
    Call<TData<String>> toggleRead(@Query("puid") String puid, @Query("sid") String sid);
}
