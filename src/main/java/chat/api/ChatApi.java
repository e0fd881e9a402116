package chat.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.bean.ClientInfoBean;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import java.util.Map;

import app.net.Resource2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Group-chat requests of the chat server. No baseUrl constant is declared here, so the Retrofit
 * instance supplies the host.
 */
public interface ChatApi {

    /**
     * 群聊免打扰: mute "1" turns it on, "0" off.
     */
    @FormUrlEncoded
    @POST("apis/chat/muteGroup")
    Call<TData<String>> muteGroup(@Field("groupId") String groupId,
                                  @Field("mute") String mute,
                                  @Field("type") String type);

    /**
     * 修改群信息
     */
    @FormUrlEncoded
    @POST("apis/chat/updateGroup")
    Call<TData<String>> updateGroup(@Field("groupId") String groupId,
                                    @Field("groupname") String groupName,
                                    @Field("description") String description,
                                    @Field("maxusers") String maxUsers);

    /**
     * 获取小组的群聊
     */
    @FormUrlEncoded
    @POST("apis/circle/getCircleGroupChat")
    Call<String> getCircleGroupChat(@FieldMap Map<String, String> params);

    /**
     * 创建单位部门群聊
     */
    @FormUrlEncoded
    @POST("apis/chat/createUnitDeptChatGroups")
    Call<String> createUnitDeptChatGroups(@FieldMap Map<String, String> params);

    /**
     * 创建自定义部门群聊
     */
    @FormUrlEncoded
    @POST("apis/chat/createCustomDeptChatGroups")
    Call<String> createCustomDeptChatGroups(@FieldMap Map<String, String> params);

    /**
     * 创建群聊
     */
    @FormUrlEncoded
    @POST("apis/chat/createChatGroups")
    Call<String> createChatGroups(@FieldMap Map<String, Object> params);

    /**
     * 班级空间加人
     */
    @FormUrlEncoded
    @POST("apis/space/addSpaceUser")
    Call<String> addSpaceUser(@FieldMap Map<String, String> params);

    /**
     * 群聊加人
     */
    @FormUrlEncoded
    @POST("apis/chat/addUsersToGroupBatch")
    Call<TData<String>> addUsersToGroupBatch(@Field("groupId") String groupId,
                                             @Field("vs") String vs,
                                             @FieldMap Map<String, Object> params);

    /**
     * 班级群聊（类型104）加人
     */
    @FormUrlEncoded
    @POST("apis/chat/addUsersToGroupBatchFor104")
    Call<TData<String>> addUsersToGroupBatchFor104(@Field("groupId") String groupId,
                                                   @Field("vs") String vs,
                                                   @FieldMap Map<String, Object> params);

    /**
     * 加入班级群聊
     */
    @GET("apis/chat/addUserToChatGroup4C")
    Call<TData<String>> addUserToChatGroup4C(@Query("clazzId") String clazzId);

    /**
     * 创建班级空间群聊
     */
    @FormUrlEncoded
    @POST("apis/space/addChat")
    Call<String> addChat(@FieldMap Map<String, String> params);

    /**
     * 同步群聊管理员
     */
    @GET("apis/chat/syncChatGroupAdmin")
    LiveData<Resource2<TData<String>>> syncChatGroupAdmin(@Query("chatId") String chatId);

    /**
     * 群聊里的应用
     */
    @GET("apis/chat/getChatApps")
    LiveData<Resource2<TDataList<ChatAppBean>>> getChatApps(@Query("puid") String puid,
                                                           @Query("chatId") String chatId);

    /**
     * 对方客户端信息（是否支持 RTC 通话）
     */
    @GET("apis/chat/getClientInfo")
    Call<TData<ClientInfoBean>> getClientInfo(@Query("targetPuid") String targetPuid,
                                              @Query("puid") String puid);

    /**
     * RTC 通话的 appid 与 token
     */
    @GET("apis/chat/getRtcTokens")
    Call<String> getTokens(@Query("uid") String uid, @Query("channelName") String channelName);

    /**
     * 修改班级群聊名称
     */
    @FormUrlEncoded
    @POST("apis/chat/updateChatName")
    Call<String> updateChatName(@Field("chatId") String chatId, @Field("chatName") String chatName);

    /**
     * 修改群聊名称
     */
    @FormUrlEncoded
    @POST("apis/chat/modifyChatName")
    LiveData<Resource2<TData<String>>> modifyChatName(@FieldMap Map<String, String> params);

    /**
     * 群聊中正在进行的直播
     */
    @GET("apis/live/getAllLivingByChatId")
    Call<String> getAllLivingByChatId(@Query("chatId") String chatId);

    /**
     * 班级群聊中当前用户未完成的活动数
     */
    @GET("v2/apis/active/getNoFinishActiveCount")
    Call<String> getNoFinishActiveCount(@Query("chatId") String chatId, @Query("uid") String uid);

    /**
     * 用户课程中的任务 (活动) 分页列表，type 区分进行中和已结束
     */
    @GET("apis/mission/getMissionList")
    LiveData<Resource2<MissionStatusBean>> getMissionList(@Query("puid") String puid, @Query("type") String type,
                                                        @Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * 群聊删人
     */
    @FormUrlEncoded
    @POST("apis/chat/delUsersToGroupBatch")
    Call<TData<String>> delUsersToGroupBatch(@Field("groupId") String groupId,
                                             @Field("vs") String vs);

    /**
     * 班级群聊（类型104）删人
     */
    @FormUrlEncoded
    @POST("apis/chat/delUsersToGroupBatchFor104")
    Call<TData<String>> delUsersToGroupBatchFor104(@Field("groupId") String groupId,
                                                   @Field("vs") String vs);

    /**
     * 班级空间删人
     */
    @FormUrlEncoded
    @POST("apis/space/delSpaceUser")
    Call<String> delSpaceUser(@FieldMap Map<String, String> params);

    /**
     * 修改班级成员角色
     */
    @FormUrlEncoded
    @POST("apis/space/updateSpaceUserRole")
    Call<String> updateClassMemberRole(@FieldMap Map<String, String> params);

    /**
     * 解散群聊
     */
    @FormUrlEncoded
    @POST("apis/chat/dismissGroup")
    LiveData<Resource2<TData<String>>> dismissGroup(@Field("groupId") String groupId);

    /**
     * 班级群聊是否允许成员退出
     */
    @GET("apis/space/getExitSwitch")
    LiveData<Resource2<String>> getExitSwitch(@Query("chatId") String chatId);

    /**
     * 解散班级空间
     */
    @GET("apis/space/disableSpace")
    LiveData<Resource2<String>> disableClassSpace(@Query("chatId") String chatId);

    /**
     * 退出班级空间
     */
    @GET("apis/space/exitSpace")
    LiveData<Resource2<String>> exitClassSpace(@Query("chatId") String chatId);

    /**
     * 群聊最新的群公告
     */
    @GET("apis/chat/getNewLastAnnounce")
    LiveData<Resource2<TData<ChatGroupPublicBean>>> getNewLastAnnounce(@Query("chatId") String chatId);

    /**
     * 面对面建群: everyone who enters the same four-digit code joins one group. The path is inferred
     * from its caller (FaceToFaceCreateGroupActivity); the answer has the shape of createChatGroups.
     */
    @FormUrlEncoded
    @POST("apis/chat/faceToFaceCreateGroup")
    Call<String> faceToFaceCreateGroup(@Field("code") String code);
}
