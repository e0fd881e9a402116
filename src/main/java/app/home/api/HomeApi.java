/*
 * Declares the Retrofit interface for the home screen's HTTP calls. These cover invite-code checks
 * and binding, banner and site-type config, activity and note lists, praise toggles,
 * recommendation channels, feeds and report hits. The string constants are base URLs that callers
 * pass to the client builder, so each group of methods must be created against the host that
 * serves its paths. Methods returning Call are run by the caller with execute or enqueue. Methods
 * returning LiveData of Resource2 rely on a call adapter registered on the Retrofit instance.
 */
package app.home.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendListData;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.Data1;
import com.gartetor.to.TData;

import app.net.Resource2;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit builds an implementation from the annotations alone, and each relative path is resolved
 * against whichever base URL the instance was built with. A proxy bound to the wrong constant
 * sends the path to a host that may not serve it.
 */
public interface HomeApi {
    /**
     * Interface fields are implicitly public static final; AdsRepository uses this one as the base
     * for getAdsRecommend.
     */
    String homeYdUrl = "https://home-portal.example/";            // 首页Ad
    String duxiuUrl = "https://related.example/";
    String recUrl = "https://recommend.example/";                  // 推荐
    /**
     * AdsRepository builds its getSiteType call against this base.
     */
    String guanliUrl = "https://admin.example";
    String rec2Url = "https://recommend2.example/";                // 推荐2.0正式环境
    String rec2DevUrl = "https://recommend2-dev.example/";         // 推荐2.0开发环境
    String dataUrl = "https://activity-data.example/";
    String appsUrl = "https://apps.example/";
    String noteUrl = "https://notes.example/";

    /**
     * 邀请码配置
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>> getHomeConfigByUid(
            @Query("uid") String uid
    );
    /**
     * 邀请码配置
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    LiveData<Resource2<Data1<InviteCodeData>>> getHomeConfigByDelete(
            @Query("isDelete") int isDelete
    );
    /**
     * 校验邀请码(账号邀请码)
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> checkInviteCode(
            @Query("invitecode") String inviteCode
    );
    /**
     * 校验并绑定邀请码(账号邀请码)
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCode(
            @Query("invitecode") String inviteCode,
            @Query("loginId") int loginId,
            @Query("completeValue") int completeValue,
            @Query("mustBindHome") int mustBindHome,
            @Query("version") String version
    );
    /**
     * 校验并绑定邀请码(功能邀请码)
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCodeFunc(
            @Query("invitecode") String inviteCode,
            @Query("func") String func
    );
    /**
     * 退出机构
     */
    @GET("apis/right/quitIncode.jspx")
    LiveData<Resource2<Data>> quitInviteCode(
            @Query("invitecode") String inviteCode
    );
    /**
     * 站点类型
     */
    @FormUrlEncoded
    @POST("siteInter/getSiteType")
    Call<DataModel<MicroConfig>> getSiteType(
            @Field("fid") String fid
    );

    /**
     * 首页banner配置接口
     */
    @GET("apis/banner/getConfigInfoForClient")
    LiveData<Resource2<DataModel<List<BannerBean>>>> getBannerConfig(
            @Query("incode") String incode
    );
    /**
     * Every entry of params becomes its own form field in the POST body, so the caller decides
     * which filters are sent; Retrofit rejects a null map.
     */
    @FormUrlEncoded
    @POST("apis/activity/getActivityList")
    LiveData<Resource2<Data1<ActiveListData>>> getActivityList(
            @FieldMap Map<String, String> params
    );
    /**
     * Returns the activity tab list for the given puid wrapped in Data1, unlike
     * getLabelByCategory, which wraps the same tab type in DataModel.
     */
    @FormUrlEncoded
    @POST("apis/activity/getActivityType")
    LiveData<Resource2<Data1<List<MainActiveTab>>>> getActivityType(
            @Field("puid") String puid
    );
    /**
     * Same form-map pattern as getActivityList, but the result is decoded as RecommendListData
     * inside DataModel.
     */
    @FormUrlEncoded
    @POST("apis/activity/getNoteTopicList")
    LiveData<Resource2<DataModel<RecommendListData>>> getNoteTopicList(
            @FieldMap Map<String, String> params
    );
    /**
     * 用户活动点赞状态
     */
    @FormUrlEncoded
    @POST("apis/praise/getPraiseStatus")
    LiveData<Resource2<DataModel<List<String>>>> getPraiseStatus(
            @Field("puid") String puid,
            @Field("uuid") String uuid
    );
    /**
     * 取消笔记点赞
     */
    @GET("apis/praise/cancelNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> cancelNotePraise(
            @Query("relationId") String relationId,
            @Query("puid") String puid
    );
    /**
     * 添加笔记点赞
     */
    @GET("apis/praise/addNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> addNotePraise(
            @Query("relationId") String relationId,
            @Query("puid") String puid
    );
    /**
     * The path differs from getActivityList only by the underscore segment, and the reply is
     * wrapped in DataModel rather than Data1, so callers parsing the envelope cannot swap the two.
     */
    @FormUrlEncoded
    @POST("apis/_activity/getActivityList")
    LiveData<Resource2<DataModel<ActiveListData>>> getActivityListV2(
            @FieldMap Map<String, String> params
    );

    @GET
    LiveData<Resource2<List<String>>> getUrlList(
            @Url String url
    );
    /**
     * The Java parameter id is sent as the form field cataid.
     */
    @FormUrlEncoded
    @POST("apis/activity/getLabelByCataid")
    LiveData<Resource2<DataModel<List<MainActiveTab>>>> getLabelByCategory(
            @Field("cataid") String id,
            @Field("puid") String puid
    );
    /**
     * Takes its filters through a free-form field map and returns the same DataModel-wrapped
     * ActiveListData as getActivityListV2.
     */
    @FormUrlEncoded
    @POST("apis/activity/getActivityByLabelid")
    LiveData<Resource2<DataModel<ActiveListData>>> getActivityByLabel(
            @FieldMap Map<String, String> params
    );

    /**
     * Hot groups among the given comma-joined group ids.
     */
    @FormUrlEncoded
    @POST("apis/group/getHotGroupsByIds")
    LiveData<Resource2<DataModel<List<String>>>> getHotGroupsByIds(
            @Field("puid") String puid,
            @Field("bbsids") String ids
    );

    /**
     * Takes no parameters; AdsRepository supplies a ResponseParser for this call that pulls
     * RecommendAdsData out of the body's msg object.
     */
    @GET("apis/data/getAdsRecommend")
    LiveData<Resource2<RecommendAdsData>> getAdsRecommend();

    // report
    @GET("analysis/recommend")
    LiveData<Resource2<String>> reportRecommend(
            @Query("u") String uid,
            @Query("rid") String rid,
            @Query("tab") int tab,
            @Query("enc") String enc
    );
    /**
     * Same endpoint as reportRecommend, but tab is a String and the query string lists tab before
     * rid, since Retrofit appends query parameters in declaration order.
     */
    @GET("analysis/recommend")
    LiveData<Resource2<String>> reportRecommendTab(
            @Query("u") String uid,
            @Query("tab") String tab,
            @Query("rid") String rid,
            @Query("enc") String enc
    );
    /**
     * The plural endpoint reports several resources in one request, with rids carrying them
     * together in a single query value.
     */
    @GET("analysis/recommends")
    LiveData<Resource2<String>> reportRecommendsByRids(
            @Query("u") String uid,
            @Query("rids") String rids,
            @Query("tab") int tab,
            @Query("enc") String enc
    );
    /**
     * Same query set as reportRecommendsByRids, but it returns a plain Call, so the caller chooses
     * between execute and enqueue and no LiveData observer is needed.
     */
    @GET("analysis/recommends")
    Call<String> reportRecommends(
            @Query("u") String uid,
            @Query("tab") String tab,
            @Query("rids") String rids,
            @Query("enc") String enc
    );

    // 首页推荐栏目
    @GET("api/v1/recommend/channel/list")
    LiveData<Resource2<ResponseData<ChannelData>>> getChannelList(
            @Query("uid") String uid,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );

    // 推荐标签配置
    @GET("api/v1/channel/treeDatas")
    LiveData<Resource2<ResponseData<ChannelTypes>>> getChannelTree(
            @Query("uid") String uid,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );

    // 保存标签配置
    @FormUrlEncoded
    @POST("api/v1/channel/setChannelSort")
    LiveData<Resource2<DataModel<String>>> setChannelSort(
            @Field("source") String source,
            @Field("uid") String uid,
            @Field("channelSort") String channelSort
    );

    // 首页推荐
    @GET("api/v1/recommend/home")
    LiveData<Resource2<RecommendResponse>> getRecommendHome(
            @Query("uid") String uid,
            @Query("page") int page,
            @Query("refresh") int refresh,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("index") int index,
            @Query("channel") int channel,
            @Query("sn") String sn
    );

    /**
     * Sends only uid, timestamp and sn and returns a ResponseData-wrapped RefreshData; unlike the
     * feed calls it has no page, source or channel.
     */
    @GET("api/v1/recommend/timestamp")
    LiveData<Resource2<ResponseData<RefreshData>>> getRecommendTimestamp(
            @Query("uid") String uid,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );

    // 栏目资源列表
    @GET("api/v1/channel/getResources")
    LiveData<Resource2<RecommendResponse>> getChannelResources(
            @Query("uid") String uid,
            @Query("page") int page,
            @Query("size") int size,
            @Query("channelId") int channelId,
            @Query("sort") String sort,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );

    // 推荐的历史资源
    @GET("api/v1/recommend/resource/history")
    LiveData<Resource2<RecommendResponse>> getRecommendHistory(
            @Query("page") int page,
            @Query("size") int size,
            @Query("source") String source,
            @Query("uid") String uid,
            @Query("sn") String sn
    );

    // 不感兴趣
    @GET("api/v1/recommend/disinterest")
    LiveData<Resource2<ResponseData>> dislikeRecommend(
            @Query("uid") String uid,
            @Query("type") int type,
            @Query("id") String id,
            @Query("sn") String sn
    );
}
