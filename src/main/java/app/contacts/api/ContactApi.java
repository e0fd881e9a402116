/*
 * Declares the Retrofit endpoints for units and rosters, departments, person groups, follow
 * relationships and user lookups. Each method maps to one relative path and sends its arguments as
 * query parameters, form fields or a path segment, according to their annotations. Methods
 * returning Call are executed by the caller, either synchronously or by enqueue. Methods returning
 * LiveData of Resource2 need a LiveData call adapter registered on the Retrofit instance, because
 * Retrofit does not supply one. The string constants are base URLs for separate hosts, and paths
 * resolve against whichever base URL the building Retrofit instance uses.
 */
package app.contacts.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;

import app.net.Resource2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ContactApi {

    /**
     * The paths below have no leading slash, so Retrofit appends them to the base URL's path
     * instead of replacing it; this is also why every base URL ends in a slash.
     */
    String learnBaseUrl = "https://learn.example/";
    String contactsBaseUrl = "https://contacts.example/";
    String userBaseUrl = "https://user.example/";
    String ucBaseUrl = "http://uc.example/";
    String structureBaseUrl = "https://structure.example/";

    @GET("apis/phone/roster/getuserunitlist")
    Call<TMsgList<MultipleUnitsInfo>> getUserUnits(
            @Query("userid") String userid
    );

    @FormUrlEncoded
    @POST("apis/roster/searchRosterUser")
    Call<TMsgList2<TList<ContactPersonInfo>>> searchRosterUsers(
            @FieldMap Map<String, String> params
    );

    /**
     * The url argument fills the {url} segment, so this one method can post to any path under
     * apis/dept/. name is marked encoded, so Retrofit sends it exactly as given and the caller
     * must percent-encode it; the params map is encoded as usual.
     */
    @POST("apis/dept/{url}")
    LiveData<Resource2<TData<String>>> postDeptAction(
            @Path("url") String url,
            @Query(value = "name", encoded = true) String name,
            @QueryMap Map<String, String> params
    );

    /**
     * Answers with a dept config object wrapped in TData, the same response type as
     * createDeptCode.
     */
    @GET("apis/dept/closeDeptIncode")
    Call<TData<CreateDeptData.Deptconfig>> getCloseDeptCode(
            @Query("deptid") String deptid
    );

    /**
     * A POST that carries only query parameters and no body.
     */
    @POST("apis/dept/getLastUpdatetimeInUnitDept")
    LiveData<Resource2<TData<String>>> getLastUpdateTimeInUnitDept(
            @Query("fid") String fid,
            @Query("puid") String puid
    );

    /**
     * The response is handed over as a raw String inside Resource2, without a typed wrapper.
     */
    @GET("apis/phone/user/getuserdepts")
    LiveData<Resource2<String>> getUserDepts(
            @Query("fid") String fid,
            @Query("userid") String userIds,
            @Query("group") String groupId
    );

    @GET("apis/friend/delUserFollowV2")
    LiveData<Resource2<TData<String>>> deleteUserFollow(
            @Query("uid") String uid,
            @Query("puid") String puid,
            @Query("followedUid") String followedUid,
            @Query("followedPuid") String followedPuid
    );

    @GET("apis/service/sendInviteMsg")
    Call<TMsg<String>> sendInviteMsg(
            @Query("uid") String uid,
            @Query("phone") String phone,
            @Query("email") String email
    );

    /**
     * All nine arguments are strings, and any passed as null, such as unused group levels, is
     * dropped from the query.
     */
    @GET("apis/user/getperson")
    Call<TDataList<String>> searchPersons(
            @Query("fid") String fid,
            @Query("keyword") String keyword,
            @Query("group1") String group1,
            @Query("group2") String group2,
            @Query("group3") String group3,
            @Query("group4") String group4,
            @Query("group5") String group5,
            @Query("offset") String offset,
            @Query("limit") String limit
    );

    /**
     * Same path as searchPhoneUsers, but the extra filters come from the params map instead of a
     * keyword.
     */
    @GET("apis/phone/user/getperson")
    Call<TDataList<String>> getPhonePersons(
            @Query("fid") String fid,
            @Query("offset") String offset,
            @Query("limit") String limit,
            @QueryMap Map<String, String> params
    );

    /**
     * Mixes a query parameter in the URL with form fields in the body.
     */
    @FormUrlEncoded
    @POST("apis/dept/deleteUserDept")
    Call<TMsg<String>> deleteUserFromDept(
            @Query("deptid") String deptid,
            @FieldMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST("apis/dept/getChildDepts4Server")
    Call<TMsgList<ContactsDepartmentInfo>> getChildDepts4Server(
            @FieldMap Map<String, String> params
    );

    // 获取课友列表分页数据
    @GET("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowers(
            @Query("isfollower") int isfollower,
            @Query("topsign") int topsign,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    // 获取课友列表
    @GET("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowersWithPull(
            @Query("isfollower") int isfollower,
            @Query("topsign") int topsign,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("isPull") int isPull
    );

    @GET("apis/structure/getStructures")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getStructures(
            @Query("fid") String fid,
            @Query("puid") String puid
    );

    /**
     * Paged by page and pageSize, with the same tid and puid pair used by the other persongroup
     * calls.
     */
    @GET("apis/persongroup/getPersonUserGroup")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getPersonUserGroup(
            @Query("tid") String tid,
            @Query("puid") String puid,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    @GET("apis/persongroup/getPersonGroup")
    LiveData<Resource2<TDataList<PersonGroup>>> getPersonGroups(
            @Query("tid") String tid,
            @Query("puid") String puid,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    /**
     * The new order travels as one gids string, built by the caller.
     */
    @FormUrlEncoded
    @POST("apis/persongroup/updatePersonGroupNorder")
    LiveData<Resource2<TData<String>>> updatePersonGroupOrder(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("gids") String gids
    );

    @FormUrlEncoded
    @POST("apis/persongroup/updatePersonGroup")
    LiveData<Resource2<TData<String>>> updatePersonGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("gid") String gid,
            @Field("name") String name
    );

    @FormUrlEncoded
    @POST("apis/persongroup/deletePersonGroup")
    LiveData<Resource2<TData<String>>> deletePersonGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("gid") String gid,
            @Field("gids") String gids
    );

    /**
     * Several users travel as one string per field (tids, puids), built by the caller; the
     * response lists strings.
     */
    @FormUrlEncoded
    @POST("apis/persongroup/deleteUserFromPersonGroup")
    LiveData<Resource2<TDataList<String>>> deleteUsersFromPersonGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("gid") String gid,
            @Field("tids") String tids,
            @Field("puids") String puids
    );

    /**
     * Moves the listed users from the group ogid to the group gid in a single request.
     */
    @FormUrlEncoded
    @POST("apis/persongroup/changeUser2UserFriendGroup")
    LiveData<Resource2<TData<String>>> changeUserFriendGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("ogid") String ogid,
            @Field("gid") String gid,
            @Field("tids") String tids,
            @Field("puids") String puids
    );

    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<ContactPersonInfo>>> getUser(
            @Query("myPuid") String myPuid,
            @Query("puid") String puid,
            @Query("uid") String uid
    );

    /**
     * Same path and fields as getUsers4C, plus a __cx_event query parameter.
     */
    @FormUrlEncoded
    @POST("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsersByIds(
            @Query("__cx_event") String cxEvent,
            @Field("puid") String myPuid,
            @Field("tuids") String tuids,
            @Field("puids") String puids
    );

    @FormUrlEncoded
    @POST("apis/persongroup/addUser2PersonGroupV2")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUsersToPersonGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("gid") String gid,
            @Field("puids") String puids,
            @Field("tids") String tids
    );

    @FormUrlEncoded
    @POST("apis/friend/addUserFollow")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUserFollow(
            @Field("uid") String uid,
            @Field("puid") String puid,
            @Field("followedUid") String followedUid,
            @Field("followedPuid") String followedPuid,
            @Field("gids") String gids,
            @Field("alias") String alias
    );

    /**
     * Uses the v2apis prefix, and the reply comes as a TMsgList of contacts rather than a single
     * contact.
     */
    @FormUrlEncoded
    @POST("v2apis/user/getUser4C")
    LiveData<Resource2<TMsgList<ContactPersonInfo>>> getUserForClient(
            @Field("uid") String uid,
            @Field("puid") String puid
    );

    @FormUrlEncoded
    @POST("apis/persongroup/addPersonGroup")
    LiveData<Resource2<TData<PersonGroup>>> addPersonGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("name") String name
    );

    @GET("apis/dept/createDeptIncode")
    Call<TData<CreateDeptData.Deptconfig>> createDeptCode(
            @Query("deptid") String id
    );

    /**
     * The whole form body comes from the params map, so the caller decides which fields are sent.
     */
    @FormUrlEncoded
    @POST("apis/dept/getDepts")
    Call<TMsgList2<ListContactsDepartmentInfo>> getDepts(
              @FieldMap Map<String, String> params
    );

    @GET("apis/roster/getUserUnitList")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getUserUnitList(
            @Query("puid") String puid
    );

    @FormUrlEncoded
    @POST("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsers4C(
            @Field("puid") String puid,
            @Field("tuids") String tuids,
            @Field("puids") String puids
    );

    /**
     * Same path as getPhonePersons, with a keyword in place of the params map.
     */
    @GET("apis/phone/user/getperson")
    Call<TDataList<String>> searchPhoneUsers(
            @Query("fid") String fid,
            @Query("keyword") String keyword,
            @Query("offset") String offset,
            @Query("limit") String limit
    );

    @FormUrlEncoded
    @POST("apis/dept/getChildDepts4Client")
    Call<TMsgList2<TList<ContactsDepartmentInfo>>> getChildDepts4Client(
            @FieldMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST("apis/roster/getUsers")
    Call<TMsgList<ContactPersonInfo>> getRosterUsers(
            @FieldMap Map<String, String> params
    );

    /**
     * Same form map as getRosterUsers, sent to the v2apis prefix.
     */
    @FormUrlEncoded
    @POST("v2apis/roster/getUsers")
    Call<TMsgList<ContactPersonInfo>> getRosterUsersV2(
            @FieldMap Map<String, String> params
    );

    /**
     * Same form map style, but the response is a TData wrapping a TList rather than a TMsgList.
     */
    @FormUrlEncoded
    @POST("apis/roster/getUsers4Client")
    Call<TData<TList<ContactPersonInfo>>> getRosterUsers4Client(
            @FieldMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST("apis/user/getSubDeptUserInfinite")
    Call<TMsgList2<TList<ContactPersonInfo>>> getSubDeptUsers(
            @FieldMap Map<String, String> data
    );

    /**
     * Deletes a department by id with a GET request and returns a TMsg.
     */
    @GET("apis/dept/deleteDept")
    Call<TMsg<String>> deleteDept(
        @Query("deptid") String deptid
    );

    /**
     * 查找要添加的好友: the person whose account (phone, email or user name) is keyword. The path
     * is inferred from its caller (AddFriendSearchViewModel).
     */
    @GET("apis/friend/searchUser")
    LiveData<Resource2<TData<ContactPersonInfo>>> searchUserToAdd(@Query("keyword") String keyword);
}
