/*
 * Declares, as Retrofit annotations, the HTTP calls the group and circle screens make for topics,
 * replies and comments, praise, labels, reasons, reminders, drafts, the recycle bin, circle
 * settings and members, and file uploads. Retrofit builds the implementation at runtime, so each
 * method only describes a request: its verb, its relative path under "apis/", and how each
 * argument is encoded, whether as a query value, a form field, a map of extra fields or a raw
 * multipart body. Methods returning Call do nothing until the caller runs execute or enqueue on
 * the returned object. Methods returning LiveData need a call adapter factory for that type
 * registered on the Retrofit instance. Several paths are declared more than once with different
 * verbs, encodings or result types, such as updateCircle, getLabelList and getDelReasonList, and
 * the method name or Java overload resolution on the argument types picks which one a caller gets.
 */
package group.circle.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.CommModuleSetupBean;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupManagerList;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.GroupAuthorityBean;
import com.elnoren.mobile.group.bean.TGroupAuthority;
import com.elnoren.mobile.group.bean.TPageOffTopicList;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;

import app.net.Resource2;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface GroupTopicApi {

    /**
     * Interface fields are implicitly public static final constants. Retrofit refuses a base URL
     * whose path does not end in "/". Every path here is written without a leading slash, so with
     * a root of this form the "apis/..." paths are appended to it rather than replacing its path.
     */
    String xBaseUrl = "https://x.service.example/";
    /**
     * Another root of the same form; which one a Retrofit instance uses is decided where that
     * instance is built, not by this interface.
     */
    String groupYdBaseUrl = "https://group.yd.service.example/";
    /**
     * Ends in "/" like the others, so a relative path such as "apis/topic/getTopic" resolves to
     * this root followed by that path.
     */
    String groupBaseUrl = "https://groupyd.service.example/";
    /**
     * Annotation paths are compile-time constants and are all relative, so switching a service
     * between these roots needs a different Retrofit instance rather than a change to a method.
     */
    String groupYd2BaseUrl = "https://groupyd2.service.example/";
    String lcYdBaseUrl = "https://lcyd.service.example/";

    //动态详情
    @FormUrlEncoded
    @POST("apis/topic/getTopic")
    Call<TData<TopicBody>> getTopic(@Field("puid") String puid, @Field("maxW") int maxW, @FieldMap Map<String, Object> fields);

    /**
     * topicId is a boxed Long, so passing null drops the topicId parameter from the URL instead of
     * failing, while maxW is a primitive int and always appears. The fixed parameters and the
     * entries of fields are all appended, so a key in fields that repeats "puid" adds a second
     * puid parameter rather than replacing the first.
     */
    @GET("apis/invitation/getTopicReplys")
    Call<TDataList<TopicReply>> getTopicReplies(
            @Query("puid") String puid,
            @Query("topicId") Long topicId,
            @Query("uuid") String uuid,
            @Query("maxW") int maxW,
            @QueryMap Map<String, Object> fields
    );

    @POST("apis/invitation/getReplys2")
    @FormUrlEncoded
    Call<TDataList<TopicReply>> getReplies(
            @Field("puid") String puid,
            @Field("uuid") String uuid,
            @Field("maxW") int maxW,
            @FieldMap Map<String, String> fields
    );

    //点赞
    @GET("apis/praise/addPraise")
    Call<TData<PraiseResult>> addPraise(@Query("uuid") String uuid,
                                         @Query("puid") String puid);

    //取消点赞
    @GET("apis/praise/cancelPraise")
    Call<TData<PraiseResult>> cancelPraise(@Query("uuid") String uuid,
                                            @Query("puid") String puid);

    //获取话题列表
    @FormUrlEncoded
    @POST("apis/topic/getTopicListWithPoff")
    Call<TData<TopicList>> getTopicListWithPoff(@Field("bbsid") String bbsid, @Field("puid") String puid, @Field("maxW") int maxW, @FieldMap Map<String, Object> fields);

    //获取我待审批的话题
    @POST("apis/topic/getMyCheckList")
    Call<TData<TopicParseList<Topic>>> getMyCheckList(@Query("puid") String puid, @Query("bbsid") String bbsid, @Query("lastValue") String lastValue);

    //获取我审批被拒绝的话题列表
    @POST("apis/topic/getMyCheckRefuseList")
    Call<TData<TopicParseList<Topic>>> getMyCheckRefuseList(@Query("puid") String puid, @Query("bbsid") String bbsid, @Query("lastValue") String lastValue);

    ////获取我的话题列表
    @POST("apis/pp/topic_getMyTopicListWithPoff")
    Call<TData<TopicParseList<Topic>>> getMyTopicListWithPoff(@Query("puid") String puid, @Query("bbsid") String bbsid, @Query("lastValue") String lastValue);


    //删除话题
    @FormUrlEncoded
    @POST("apis/topic/deleteTopic")
    Call<TData<String>> deleteTopic(@Field("circleId") String circleId, @Field("topicId") String topicId, @Field("puid") String puid, @FieldMap Map<String, String> fields);

    //获取圈子权限
    @FormUrlEncoded
    @POST("apis/circle/getGroupAuthority")
    Call<TData<TGroupAuthority<GroupAuthorityBean>>> getGroupAuthority(@Field("mypuid") String mypuid, @FieldMap Map<String, Object> fields);

    //设置圈子权限
    @FormUrlEncoded
    @POST("apis/circle/insertOrUpdateGroupAuthority")
    Call<TData<String>> insertOrUpdateGroupAuthority(@Field("mypuid") String mypuid, @FieldMap Map<String, Object> fields);

    //批量操作
    @FormUrlEncoded
    @POST("apis/topic_folder/addTopicToFolderByBatch")
    Call<TData<String>> addTopicToFolderByBatch(@Field("bbsid") String bbsid, @Field("puid") String puid, @Field("uuids") String uuids, @Field("folder_uuid") String folder_uuid);

    //添加评论
    @FormUrlEncoded
    @POST("apis/comment/addComment")
    Call<TData<TopicEditResult>> addComment(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //获取评论列表
    @FormUrlEncoded
    @POST("apis/comment/getCommentList")
    Call<TDataList<ReplyInfoBean>> getCommentList(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //获取置顶评论
    @FormUrlEncoded
    @POST("apis/comment/getTopCommentList")
    Call<TDataList<ReplyInfoBean>> getTopCommentList(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //评论点赞
    @FormUrlEncoded
    @POST("apis/praise/addCommentPraise")
    Call<TData<String>> addCommentPraise(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //评论取消点赞
    @FormUrlEncoded
    @POST("apis/praise/cancelCommentPraise")
    Call<TData<String>> cancelCommentPraise(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //评论置顶
    @FormUrlEncoded
    @POST("apis/comment/commentSetTop")
    Call<TData<String>> commentSetTop(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //取消评论置顶
    @FormUrlEncoded
    @POST("apis/comment/commentCancelTop")
    Call<TData<String>> commentCancelTop(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //评论删除
    @FormUrlEncoded
    @POST("apis/comment/deleteComment")
    Call<TData<String>> deleteComment(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //删除回复
    @GET("apis/invitation/deleteReply")
    Call<TData<String>> deleteReply(@Query("topicId") String topicId, @Query("replyId") String replyId, @Query("uid") String uid, @QueryMap Map<String, String> fields);

    //添加草稿
    @FormUrlEncoded
    @POST("apis/draft/addDraft")
    Call<TData<TopicEditResult>> addDraft(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //更新话题
    @FormUrlEncoded
    @POST("apis/topic/updateTopic")
    Call<TData<TopicEditResult>> updateTopic(@Field("uuid")String uuid,@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //添加话题
    @FormUrlEncoded
    @POST("apis/topic/addTopic")
    Call<TData<TopicEditResult>> addTopic(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //更新话题审批未通过的
    @FormUrlEncoded
    @POST("apis/topic/updateCheckRefuseTopic")
    Call<TData<TopicEditResult>> updateCheckRefuseTopic(@Field("uuid")String uuid,@Field("puid")String puid, @FieldMap Map<String, Object> fields);


    //更新圈子
    @FormUrlEncoded
    @POST("apis/circle/updateCircle")
    Call<TData<String>> updateCircleByPuid(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //更新圈子扩展
    @FormUrlEncoded
    @POST("apis/circle/updateCircleExtend")
    Call<TData<String>> updateCircleExtendByPuid(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //综合模块获取圈子延伸菜单
    @FormUrlEncoded
    @POST("apis/lc/getExtendItem")
    Call<TData<TopicParseList<CommModuleSetupBean>>> getExtendItem(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //综合模块为圈子添加延伸项
    @FormUrlEncoded
    @POST("apis/lc/updateExtendItem")
    Call<TData<String>> updateExtendItem(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //删除审批中的话题
    @FormUrlEncoded
    @POST("apis/topic/deleteMyCheckingTopic")
    Call<TData<String>> deleteMyCheckingTopic(@Field("puid")String puid, @Field("uuids")String uuids);


    //删除审批被拒绝的话题
    @FormUrlEncoded
    @POST("apis/topic/deleteMyCheckRefuseTopic")
    Call<TData<String>> deleteMyCheckRefuseTopic(@Field("puid")String puid, @Field("uuids")String uuids);

    //通知开关
    //更新
    @FormUrlEncoded
    @POST("apis/remind/updateCheckRemind")
    Call<TData<String>> updateCheckRemind(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //获取
    @FormUrlEncoded
    @POST("apis/remind/getRemindList")
    Call<TData<TopicParseList<RemindListBean>>> getRemindList(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //删除
    @FormUrlEncoded
    @POST("apis/remind/deleteCheckRemind")
    Call<TData<String>> deleteCheckRemind(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //添加
    @FormUrlEncoded
    @POST("apis/remind/addCheckRemind")
    Call<TData<String>> addCheckRemind(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //添加数据
    @FormUrlEncoded
    @POST("apis/data/addData")
    Call<TData<String>> addData(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //更新数据
    @FormUrlEncoded
    @POST("apis/data/updateData")
    Call<TData<String>> updateData(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //添加标签
    @FormUrlEncoded
    @POST("apis/label/addLabel")
    Call<TData<TopicTagsInfo>> addLabel(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //更新标签
    @FormUrlEncoded
    @POST("apis/label/updateLabel")
    Call<TData<TopicTagsInfo>> updateLabel(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //删除标签
    @FormUrlEncoded
    @POST("apis/label/deleteLabel")
    Call<TData<String>> deleteLabel(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //批量删除话题
    @FormUrlEncoded
    @POST("apis/topic/deleteTopicByBatch")
    Call<TData<String>> deleteTopicByBatch(@Field("bbsid")String bbsid, @Field("puid")String puid, @Field("uuids")String uuids);


    //批量删除我的话题
    @FormUrlEncoded
    @POST("apis/topic/deleteMyTopicByBatch")
    Call<TData<String>> deleteMyTopicByBatch(@Field("puid")String puid,@Field("bbsid")String bbsid, @Field("uuids")String uuids);

    //给标签排序
    @FormUrlEncoded
    @POST("apis/label/updateLabelSort")
    Call<TData<String>> updateLabelSort(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //话题属性
    //获取标签列表
    @FormUrlEncoded
    @POST("apis/label/getLabelList")
    Call<TDataListNew<TopicTagsInfo>> getLabelList(@Field("puid") String puid, @Field("bbsid")String bbsid);

    //获取子标签
    @GET("apis/label/getLabelList")
    Call<TData<TopicVideoTagList>> getChildLabelList(@Query("puid") String puid, @Query("bbsid")String bbsid,@Query("getChild")String getChild);


    //添加原因
    @FormUrlEncoded
    @POST("apis/reason/addReason")
    Call<TData<TopicTagsInfo>> addReason(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //删除原因
    @FormUrlEncoded
    @POST("apis/reason/delReason")
    Call<TData<String>> delReason(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //获取原因列表
    @FormUrlEncoded
    @POST("apis/reason/getReasonList")
    Call<TDataListNew<TopicTagsInfo>> getReasonList( @FieldMap Map<String, Object> fields);

    //更新原因
    @FormUrlEncoded
    @POST("apis/reason/updateReason")
    Call<TData<TopicTagsInfo>> updateReason(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //回收站
    //获取删除原因列表
    @POST("apis/reason/getDelReasonList")
    Call<TData<TopicRecycleList>> getDelReasonList(@Query("puid") String puid, @Query("bbsid")String bbsid,@Query("lastValue")String lastValue);

    //获取回收站列表
    @POST("apis/recycle/getRecycleDataList")
    Call<TData<TopicRecycleList>> getRecycleDataList(@Query("puid") String puid, @Query("bbsid")String bbsid,@Query("lastValue")String lastValue);

    //获取回收站资源
    @POST("apis/recycle/getResource")
    Call<TData<TopicBody>> getResource(@Query("puid") String puid, @Query("resourceId")String resourceId);

    //恢复话题
    @POST("apis/recycle/recoveryTopic")
    Call<TData<String>> recoveryTopic(@Query("bbsid")String bbsid, @Query("puid")String puid, @Query("recycleId")String recycleId);

    //清空话题和目录
    @POST("apis/recycle/clearTopicAndFolder")
    Call<TData<String>> clearTopicAndFolder(@Query("puid")String puid, @Query("bbsid")String bbsid);

    //恢复目录
    @POST("apis/recycle/recoveryTopicFolder")
    Call<TData<String>> recoveryTopicFolder(@Query("bbsid")String bbsid, @Query("puid")String puid, @Query("recycleId")String recycleId);

    //删除回收站话题
    @FormUrlEncoded
    @POST("apis/recycle/deleteResource")
    Call<TData<String>> deleteResource(@Field("puid")String puid,@Field("bbsid")String bbsid, @Field("resourceIds")String resourceIds);

    //清空回收站
    @POST("apis/recycle/clearRecycleBin")
    Call<TData<String>> clearRecycleBin(@Query("puid")String puid, @Query("bbsid")String bbsid);

    //回收站的邀请
    //获取回收站的邀请列表
    @POST("apis/recycle/getRecycleInvitationDataList")
    Call<TData<TopicRecycleList>> getRecycleInvitationDataList(@Query("puid") String puid, @Query("bbsid")String bbsid, @Query("lastValue")String lastValue);

    //清空回收站的邀请
    @POST("apis/recycle/clearInvitation")
    Call<TData<String>> clearInvitation(@Query("puid")String puid, @Query("bbsid")String bbsid);

    //还原邀请
    @POST("apis/recycle/recoveryInvitation")
    Call<TData<String>> recoveryInvitation(@Query("bbsid")String bbsid, @Query("puid")String puid, @Query("recycleId")String recycleId);

    //草稿箱
    //获取草稿箱列表
    @FormUrlEncoded
    @POST("apis/draft/gelDraftList")
    Call<TData<TPageOffTopicList<Topic>>> getDraftList(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    //删除草稿
    @FormUrlEncoded
    @POST("apis/draft/delDraftList")
    Call<TData<String>> delDraftList(@Field("puid")String puid, @FieldMap Map<String, Object> fields);

    /**
     * 获取圈子成员
     */
    @GET("apis/circle/circleMems2")
    LiveData<Resource2<TData<MemberData<GroupMember>>>> getCircleMembers(
            @Query("bbsid") String bbsid,
            @Query("circleId") String circleId,
            @Query("puid") String puid,
            @Query("lastJoinTime") String lastJoinTime,
            @Query("lastId") String lastId,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    /**
     * Same parameters as getTopic but sent as a GET, so maxW and the map entries go into the query
     * string rather than a form body. The result arrives through LiveData wrapped in Resource2
     * instead of through a Call.
     */
    @GET("apis/circle/getCircle")
    LiveData<Resource2<TData<Group>>> getCircle(
            @Query("puid") String puid,
            @Query("bbsid") String bbsid,
            @Query("maxW") int maxW,
            @QueryMap Map<String, Object> fields
    );

    /**
     * 更新圈子
     */
    @FormUrlEncoded
    @POST("apis/circle/updateCircle")
    LiveData<Resource2<TData>> updateCircle(@FieldMap Map<String, Object> params);

    //更新圈子扩展
    @FormUrlEncoded
    @POST("apis/circle/updateCircleExtend")
    LiveData<Resource2<TData>> updateCircleExtend(@FieldMap Map<String, Object> params);

    //上传圈子图标
    @POST("apis/circle/uploadCircleLogo")
    LiveData<Resource2<Result>> uploadCircleLogo(@Body MultipartBody body);

    @POST("apis/circle/updateCircle")
    LiveData<Resource2<Result>> updateCircleWithFile(@Body MultipartBody body);

    /**
     * 获取管理员列表
     */
    @FormUrlEncoded
    @POST("apis/cmem/getManagerList")
    Call<TData<TopicParseList<GroupManagerList>>> getManagerList(@FieldMap Map<String, Object> fields);

    /**
     * 退出当前加入的圈子
     */
    @FormUrlEncoded
    @POST("apis/cmem/quitCircle")
    LiveData<Resource2<TData>> quitCircle(@FieldMap Map<String, Object> params);

    /**
     * Carries puid and content in the query string of a POST. Retrofit sends an empty request body
     * here, and content is percent-encoded into the URL, so long text makes a long URL.
     */
    @POST("apis/literacy/addLiteracyContent")
    LiveData<Resource2<Result>> addLiteracyContent(@Query("puid") String puid, @Query("content") String content);

    /**
     * The float fields are converted to text by the string converter, normally Float.toString, so
     * 1.5f is sent as "1.5" and 2f as "2.0". Field names go out exactly as written, including the
     * capital X and Y in "Xmove" and "Ymove".
     */
    @FormUrlEncoded
    @POST("apis/resControl/imageControlByGes")
    LiveData<Resource2<Result>> imageControlByGestures(@Field("imgUrl") String imgUrl, @Field("zoomTimes") float zoomTimes, @Field("Xmove") float Xmove, @Field("Ymove") float Ymove);

    ////////// 话题目录相关
    // 批量删除
    @GET("apis/topic_folder/batchDeleteTopicFolder")
    LiveData<Resource2<Result>> batchDeleteTopicFolder(@Query("puid") String puid, @Query("bbsid") String bbsid, @Query("folderIds") String folderIds, @Query("delAll") int delAll);

    // 文件夹移动
    @GET("apis/topic_folder/batchMoveTopicFolder")
    LiveData<Resource2<Result>> batchMoveTopicFolder(@Query("puid") String puid, @Query("bbsid") String bbsid, @Query("folderIds") String folderIds, @Query("pid") int pid);

    //话题详情
    @FormUrlEncoded
    @POST("apis/label/getLabelList")
    Call<TData<String>> getChildLabelList(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //话题的删除记录
    @FormUrlEncoded
    @POST("apis/reason/getDelReasonList")
    Call<TData<String>> getDelReasonList(@Field("puid") String puid, @FieldMap Map<String, Object> fields);

    //分页获取话题列表
    @FormUrlEncoded
    @POST("apis/topic/getTopicList")
    Call<TData<TopicList>> getTopicListPage(@Field("bbsid") String bbsid, @Field("puid") String puid, @Field("page") int page, @FieldMap Map<String, Object> fields);

    @GET
    Call<TData<String>> getTopicStringByBbsId(@Url String url, @Query("puid") String puid, @Query("bbsid") String bbsid);

    /**
     * Any of the four values that is null is omitted from the URL, while an empty string is still
     * sent, as a parameter with an empty value.
     */
    @GET("apis/topic/getTopicByCatalog")
    Call<TData<String>> getTopicStringByBbsAndCircle(@Query("circleId") String circleId, @Query("puid") String puid, @Query("bbsid") String bbsid, @Query("catalogId") String catalogId);

    //上传介绍图片
    @POST("apis/circle/uploadIntroduceImages")
    LiveData<Resource2<Result>> uploadIntroduceImages(@Body MultipartBody body);

    //上传文件到圈子
    @POST("apis/circle/uploadFileToCircle")
    LiveData<Resource2<Result>> uploadFileToCircle(@Body MultipartBody body);

    //上传圈子头像，url 由 ApiUrls.getUploadLogoUrl 给出
    @POST
    LiveData<Resource2<Result>> uploadLogo(@Url String url, @Body MultipartBody body);

    /**
     * The data part is declared as a String, so whatever structure the server puts there reaches
     * the caller as text to interpret. param is a single query value passed through unchanged
     * apart from URL encoding.
     */
    @GET("apis/topic/getMyGroups")
    Call<TData<String>> getMyGroups(@Query("puid") String puid, @Query("param") String param);

    /**
     * Same shape as getMyGroups under a different path: the same puid and param pair, with a
     * String payload.
     */
    @GET("apis/topic/getGroupInfo")
    Call<TData<String>> getGroupInfo(@Query("puid") String puid, @Query("param") String param);

    /**
     * time is a String, so its format is whatever the caller builds; Retrofit only URL-encodes it.
     */
    @GET("apis/topic/getTopicDetailsByPuid")
    Call<TData<String>> getTopicDetailsByPuid(@Query("puid") String puid, @Query("topicId") String topicId, @Query("time") String time);

    /**
     * Query names are case-sensitive and sent as written, so this request carries "bbsId" and
     * "groupId" rather than the "bbsid" used by most earlier methods. The argument order is puid,
     * groupId, bbsId.
     */
    @GET("apis/topic/getRecycledTopics")
    Call<TData<TopicRecycleList>> getRecycledTopics(@Query("puid") String puid, @Query("groupId") String groupId, @Query("bbsId") String bbsId);

    /**
     * Returns the same TopicParseList<Topic> type as getMyCheckList and the other list calls. type
     * and groupId are simply forwarded as query values.
     */
    @GET("apis/topic/getTopicParseList")
    Call<TData<TopicParseList<Topic>>> getTopicParseList(@Query("puid") String puid, @Query("type") String type, @Query("groupId") String groupId);

    /**
     * Differs from getTopicParseList only in sending classId instead of groupId, and keeps the
     * same argument order: puid, type, then the id.
     */
    @GET("apis/topic/getTopicParseListByClass")
    Call<TData<TopicParseList<Topic>>> getTopicParseListByClass(@Query("puid") String puid, @Query("type") String type, @Query("classId") String classId);

    /**
     * Returns TopicRecycleList like getRecycleDataList, but as a GET keyed by classId and groupId
     * rather than a POST with bbsid and a lastValue cursor.
     */
    @GET("apis/topic/getRecycleTopicList")
    Call<TData<TopicRecycleList>> getRecycleTopicList(@Query("puid") String puid, @Query("classId") String classId, @Query("groupId") String groupId);

    /**
     * Same result type as getRecycledTopics. time is a free-form String query value, and a null
     * time drops the parameter.
     */
    @GET("apis/topic/getTopicRecycleByDate")
    Call<TData<TopicRecycleList>> getTopicRecycleByDate(@Query("puid") String puid, @Query("groupId") String groupId, @Query("time") String time);

    /**
     * The three String parameters go in the order puid, groupId, time. Because they share one
     * type, passing them in another order still compiles and only shows up as wrong request
     * values.
     */
    @GET("apis/topic/getTopicParseListByCircle")
    Call<TData<TopicParseList<Topic>>> getTopicParseListByCircle(@Query("puid") String puid, @Query("groupId") String groupId, @Query("time") String time);

    /**
     * roleId comes first here, ahead of puid, unlike most methods where puid leads. Since every
     * parameter is a String, a swapped order still compiles.
     */
    @GET("apis/topic/getTopicStringByKey")
    Call<TData<String>> getTopicStringByKey(@Query("roleId") String roleId, @Query("puid") String puid, @Query("key") String key);

    /**
     * groupId leads and puid is second; as in the other getTopicString methods, the result data is
     * a String.
     */
    @GET("apis/topic/getTopicStringByDate")
    Call<TData<String>> getTopicStringByDate(@Query("groupId") String groupId, @Query("puid") String puid, @Query("time") String time);

    @GET("apis/topic/getTopicStringByCircle")
    Call<TData<String>> getTopicStringByCircle(@Query("recycleId") String recycleId, @Query("puid") String puid, @Query("bbsId") String bbsId);

    /**
     * Takes only two parameters. A null name is omitted from the URL, so the request then carries
     * puid alone.
     */
    @GET("apis/topic/getTopicStringByPuid")
    Call<TData<String>> getTopicStringByPuid(@Query("puid") String puid, @Query("name") String name);

    /**
     * With only two String parameters, the order puid then classId must be kept; classId is sent
     * under exactly that query name.
     */
    @GET("apis/topic/getTopicStringByCircleId")
    Call<TData<String>> getTopicStringByCircleId(@Query("puid") String puid, @Query("classId") String classId);

    /**
     * Takes the same three names as getRecycledTopics in the same order, puid, groupId, bbsId, but
     * its data is a raw String instead of a TopicRecycleList.
     */
    @GET("apis/topic/getTopicStringByGroup")
    Call<TData<String>> getTopicStringByGroup(@Query("puid") String puid, @Query("groupId") String groupId, @Query("bbsId") String bbsId);

    /**
     * The result is parsed into TopicBody, the same type getTopic and getResource return. version
     * is sent as a String query value and is omitted when null.
     */
    @GET("apis/topic/getTopicBodyByPuid")
    Call<TData<TopicBody>> getTopicBodyByPuid(@Query("puid") String puid, @Query("version") String version);

    /**
     * Sends only puid and time, and the payload comes back as a String for the caller to
     * interpret.
     */
    @GET("apis/topic/getTopicStringByClass")
    Call<TData<String>> getTopicStringByClass(@Query("puid") String puid, @Query("time") String time);

    //设置邀请码有效期
    @FormUrlEncoded
    @POST("apis/circle/updateInviteCode")
    Call<TData<String>> updateInviteCode(@Field("puid") String puid, @FieldMap Map<String, String> fields);
}
