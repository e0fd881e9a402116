/*
 * Declares the Retrofit endpoints used by the user, profile, social and statistics screens. Every
 * call returns LiveData wrapping a Resource2 of a response model, so callers observe the result
 * instead of blocking, and whoever builds the service must supply a matching call adapter. Most
 * paths are relative and no annotation names a host, so the base address comes from the Retrofit
 * builder. The exception is uploadFile, which takes a full address through @Url. Parameters go in
 * the query string, apart from the form field in getUserFlowers and the multipart body of
 * uploadFile.
 */
package app.mine.info;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.CourseUserRoles;
import com.elnoren.study.mine.QrcodeInfo;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import java.util.List;

import okhttp3.MultipartBody;

import app.net.Resource2;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * desc   用户接口服务提供
 */
public interface UserApi {

    /**
     * Interface fields are implicitly public static final. They serve as base addresses for the
     * builders that create this service, since no path below includes a host.
     */
    String testUserHost = "http://testuseryd.campus.example/"; // 测试
    String passportHost = "https://passport2.campus.example/";
    String flowerHost = "https://floweryd.campus.example/"; // 花朵
    String learnHost = "https://learn.campus.example/";
    String statisticHost = "https://statisticyd.campus.example/"; // 统计
    String photoHost = "https://photo.campus.example"; // 头像
    String userHost = "https://useryd.campus.example/"; // 用户
    String groupHost = "https://groupyd2.campus.example/"; // 群组
    String ansHost = "https://uc1-ans.campus.example/";


    /**
     * Shares the getUserStatistic name with the call below, but sits under apis/stat rather than
     * apis/statistic, takes only the caller's puid and returns a different model.
     */
    @GET("apis/stat/getUserStatistic")
    LiveData<Resource2<UserStatistic>> getUserStatistic(
            @Query("puid") String puid);

    /**
     * 获取统计数据使用的接口
     */
    @GET("apis/statistic/getUserStatistic")
    LiveData<Resource2<TData<StatisticCount>>> getStatisticCount(
            @Query("puid") String puid,
            @Query("otherPuid") String otherPuid);

    /**
     * All three values, including the int sign_ban flag, are sent as query parameters of a GET.
     */
    @GET("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult<String>>> updateAuthUser(
            @Query("puid") String puid,
            @Query("fpuid") String fpuid,
            @Query("sign_ban") int sign_ban);

    /**
     * 获取扩展用户信息
     */
    @GET("api/extenduserinfo")
    LiveData<Resource2<ResponseResult<UnitAccountData>>> getExtendUserInfo(@Query("uid") String uid,
                                                                           @Query("enc") String enc,
                                                                           @Query("last") int last,
                                                                           @Query("original") int original);


    /**
     * Paged: page and pageSize select the slice, while isfollower and topsign are sent as integer
     * flags next to the puid and uid.
     */
    @GET("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowers(
            @Query("puid") String puid,
            @Query("uid") String uid,
            @Query("isfollower") int isfollower,
            @Query("topsign") int topsign,
            @Query("page") int page,
            @Query("pageSize") int pageSize);


    /**
     * 获取最新动态接口
     */
    @GET("apis/activity/getNewestNote3")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getNewestNotes(@Query("puid") String puid, @Query("puids") String puids, @Query("type") int type,
                                                                          @Query("order") int order, @Query("maxW") int maxW, @Query("index_updateTime") String index_updateTime,
                                                                          @Query("index_Id") String index_Id, @Query("pageSize") int pageSize);

    /**
     * Sends the caller's id as myPuid, separate from the puid and uid of the user being fetched;
     * the profile comes back wrapped in TMsg.
     */
    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<UserProfile>>> getUser(
            @Query("myPuid") String myPuid,
            @Query("puid") String puid,
            @Query("uid") String uid);

    /***
     * 文件上传接口
     */
    @POST
    LiveData<Resource2<com.gartetor.loader.Result<String>>> uploadFile(
            @Url String url,
            @Body MultipartBody file);
    /**
     * 获取我的邀请码接口
     *
     * @param puid 个人id
     */
    @GET("apis/user/getInviteCode")
    LiveData<Resource2<DataModel<QrcodeInfo>>> getInviteCode(
            @Query("puid") String puid);
    @FormUrlEncoded
    @POST("apis/flower/getUserTong")
    LiveData<Resource2<TDataList<UserFlower>>> getUserFlowers(
            @Query("puid") String puid, @Field("puids")String puids
            );

    /**
     * psuids and the int status are sent as query parameters of a GET, next to the caller's puid.
     */
    @GET("apis/user/updateShieldingUser")
    LiveData<Resource2<TMsg<String>>> updateShieldingUser(
            @Query("puid") String puid,
            @Query("psuids") String psuids,
            @Query("status") int status
    );
    /**
     * curUid：当前登录用户id
     * targetUid：被查看用户id
     */
    @GET("apis/getRoleByTwoUid")
    LiveData<Resource2<CourseUserRoles>> getRoleByTwoUid(
            @Query("curUid") String curUid,
            @Query("targetUid") String targetUid,
            @Query("enc") String enc
    );

    /**
     * The query key is userid in lower case, whatever the Java parameter is named.
     */
    @GET("apis/user/getpersonbyuserid")
    LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> getUserUnitClasses(
            @Query("userid") String userId);


    @GET("v2apis/friend/isFollower")
    LiveData<Resource2<ResponseResult<AttentionState>>> isFollower(@Query("followedPuid") String cpi, @Query("followedUid") String ocpi);

    /**
     * Whether the user has files shared with friends; data is a JSON text holding isExists.
     * Inferred path, named from the profile screen that asks it.
     */
    @GET("v2apis/friend/isExistsShareFile")
    LiveData<Resource2<ResponseResult<String>>> getShareFileState(@Query("uid") String uid, @Query("puid") String puid);

    /**
     * The Java puid is sent as myPuid and opuid as puid, so argument order, not name, decides
     * which user is which.
     */
    @GET("apis/school/getUserSchoolPrivacyConfig")
    LiveData<Resource2<ResponseResult<UserUnit>>> getSchoolPrivacyConfig(@Query("myPuid") String puid, @Query("puid") String opuid);

    /**
     * banner
     */
    @GET("bannerApi.do")
    LiveData<Resource2<Result<String>>> getBanner(
            @Query("uid") String uid, @Query("enccode") String enccode);

}
