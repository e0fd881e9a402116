/*
 * Declares, as a Retrofit interface, the HTTP endpoints of an attendance service: adding and
 * editing punch records, fetching punch rules, checking location or Wi-Fi range, face checks, the
 * Wi-Fi list, and daily and monthly statistics lists. Most methods return
 * LiveData<Resource2<...>>, so the Retrofit instance must have a call adapter that can build
 * LiveData, and the result reaches the caller by observing it. The auto-punch methods return a
 * plain Call instead, which the caller must run with execute() or enqueue() itself. Nearly every
 * request also carries datetime, sign and enc, which the caller supplies; the paged lists take
 * cpage and pageSize as well. Paths with a leading slash resolve from the host root, while the
 * three relative paths, which begin with api or apis, are appended to the base URL's path.
 */
package attendance.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.UserCountParams;

import app.net.Resource2;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 考勤API
 */

public interface AttendanceApi {

    /**
     * 获取管理的部门列表
     *
     * @param fid       fid
     * @param puid      puid
     * @param pageSize  每页条数
     */
    @GET("apis/dept/getDeptsByManager")
    LiveData<Resource2<DepartmentResponse>> getManagedDepartments(@Query("fid") int fid,
                                                                  @Query("puid") int puid,
                                                                  @Query("pageSize") int pageSize);


    //获取月 请假人数列表
    @GET("/api/figure/attend/monthly/leave/user/count")
    LiveData<Resource2<LeaveTypeResponse>> getMonthlyLeaveUserCount(@Query("deptId") int deptId,
                                                                    @Query("uid") int uid,
                                                                    @Query("orgId") int orgId,
                                                                    @Query("month") String month,
                                                                    @Query("cpage") int cpage,
                                                                    @Query("pageSize") int pageSize,
                                                                    @Query("type") int statisticType,
                                                                    @Query("datetime") String datetime,
                                                                    @Query("sign") String sign,
                                                                    @Query("enc") String enc);


    /**
     * 打卡修改
     *
     * @param datetime     时间戳
     * @param deptId       部门ID
     * @param uid          用户ID
     * @param id           打卡记录ID
     * @param device       设备信息
     * @param msign        设备识别码
     * @param seq          设备打卡序号
     * @param address      地址
     * @param automatic    自动/手动打卡
     * @param remark       备注
     * @param objectId     图片ID
     * @param lngLat       当前经纬度: lng,lat
     * @param wifiName     wifiName
     * @param wifiMac      wifiMac
     * @param facePicture  本次图片
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/edit")
    LiveData<Resource2<PunchResponse>> editPunchRecord(@Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("id") int id,
            @Field("device") String device,
            @Field("msign") String msign,
            @Field("duty") int duty,
            @Field("seq") int seq,
            @Field("address") String address,
            @Field("automatic") int automatic,
            @Field("code") int code,
            @Field("remark") String remark,
            @Field("objectId") String objectId,
            @Field("lngLat") String lngLat,
            @Field("wifiName") String wifiName,
            @Field("wifiMac") String wifiMac,
            @Field("facePicture") String facePicture,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc);



    /**
     * 打卡
     *
     * @param datetime     时间戳
     * @param deptId       部门ID
     * @param uid          用户ID
     * @param device       设备信息
     * @param msign        设备识别码
     * @param seq          设备打卡序号
     * @param address      地址
     * @param automatic    自动/手动打卡
     * @param remark       备注
     * @param objectId     图片ID
     * @param lngLat       当前经纬度: lng,lat
     * @param wifiName     wifiName
     * @param wifiMac      wifiMac
     * @param facePicture  本次图片
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/add")
    LiveData<Resource2<PunchResponse>> addPunchRecord(@Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("device") String device,
            @Field("msign") String msign,
            @Field("duty") int duty,
            @Field("seq") int seq,
            @Field("address") String address,
            @Field("automatic") int automatic,
            @Field("code") int code,
            @Field("remark") String remark,
            @Field("objectId") String objectId,
            @Field("lngLat") String lngLat,
            @Field("wifiName") String wifiName,
            @Field("wifiMac") String wifiMac,
            @Field("facePicture") String facePicture,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc);


    /**
     * 获取考勤规则
     *
     * @param deptId
     * @param uid
     * @param datetime
     * @param sign
     * @param enc
     */
    @GET("api/apps/punch/user/attend")
    LiveData<Resource2<AttendanceRulesResponse>> getAttendanceRules(@Query("deptId") int deptId,
                                                                    @Query("uid") int uid,
                                                                    @Query("datetime") String datetime,
                                                                    @Query("sign") String sign,
                                                                    @Query("enc") String enc);


    /**
     * 月统计 合计信息
     *
     * @param deptId  部门id
     * @param month   月份
     * @param orgId   orgId
     * @param uid     uid
     * @param datetime   时间戳
     */
    @GET("/api/figure/attend/monthly/total/count")
    LiveData<Resource2<MonthlyCountResponse>> getMonthlyTotalCount(@Query("deptId") int deptId,
                                                                   @Query("month") String month,
                                                                   @Query("orgId") int orgId,
                                                                   @Query("uid") int uid,
                                                                   @Query("datetime") String datetime,
                                                                   @Query("sign") String sign,
                                                                   @Query("enc") String enc);


    /**
     * 获取月迟到列表
     *
     * @param cpage     页码
     * @param datetime  时间戳
     * @param deptId    部门id
     * @param month     月份
     * @param orgId     orgId
     * @param pageSize  页面长度
     * @param uid       uid
     */
    @GET("/api/figure/attend/monthly/user/late/list")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyLateList(@Query("cpage") int cpage,
                                                                  @Query("datetime") String datetime,
                                                                  @Query("deptId") int deptId,
                                                                  @Query("month") String month,
                                                                  @Query("orgId") int orgId,
                                                                  @Query("pageSize") int pageSize,
                                                                  @Query("uid") int uid,
                                                                  @Query("sign") String sign,
                                                                  @Query("enc") String enc);


    //获取月迟到人数列表
    @GET("/api/figure/attend/monthly/user/late/count")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyLateCount(@Query("cpage") int cpage,
                                                                   @Query("datetime") String datetime,
                                                                   @Query("deptId") int deptId,
                                                                   @Query("month") String month,
                                                                   @Query("orgId") int orgId,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("uid") int uid,
                                                                   @Query("sign") String sign,
                                                                   @Query("enc") String enc);




    /**
     * 外出列表
     *
     * @param cpage     页码
     * @param datetime  时间戳
     * @param deptId    部门id
     * @param month     月份
     * @param pageSize  页面长度
     * @param uid       uid
     */
    @GET("/api/figure/attend/monthly/goout/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> getMonthlyGoOutList(@Query("cpage") int cpage,
                                                                      @Query("datetime") String datetime,
                                                                      @Query("deptId") int deptId,
                                                                      @Query("month") String month,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query("uid") int uid,
                                                                      @Query("sign") String sign,
                                                                      @Query("enc") String enc);


    /**
     * 获取考勤日统计未打卡
     *
     * @param cpage     页码
     * @param date      日期
     * @param datetime     时间戳
     * @param deptId    部门id
     * @param duty      班组id
     * @param orgId     orgId
     * @param pageSize  页面长度
     * @param uid
     */
    @GET("/api/figure/attend/daily/unpunch/list")
    LiveData<Resource2<DailyUnPunchedResponse>> getDailyUnpunchedList(@Query("cpage") int cpage,
                                                                      @Query("date") String date,
                                                                      @Query("datetime") String datetime,
                                                                      @Query("deptId") int deptId,
                                                                      @Query("duty") int duty,
                                                                      @Query("orgId") int orgId,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query("uid") int uid,
                                                                      @Query("sign") String sign,
                                                                      @Query("enc") String enc);

    
    /**
     * 获取加班列表
     *
     * @param cpage     页码
     * @param date      日期
     * @param datetime     时间戳
     * @param deptId    部门id
     * @param orgId     orgId
     * @param pageSize  页面长度
     * @param uid
     */
    @GET("/api/figure/attend/daily/overtime/list")
    LiveData<Resource2<OvertimeParams>> getDailyOvertimeList(@Query("cpage") int cpage,
                                                                @Query("date") String date,
                                                                @Query("datetime") String datetime,
                                                                @Query("deptId") int deptId,
                                                                @Query("orgId") int orgId,
                                                                @Query("pageSize") int pageSize,
                                                                @Query("uid") int uid,
                                                                @Query("sign") String sign,
                                                                @Query("enc") String enc);


    /**
     * 获取打卡WIFI列表
     * @param deptId   部门id
     * @param datetime 时间戳
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/dept/wifi/list")
    LiveData<Resource2<WiFiListBeanResponse>> getPunchWifiList(@Field("deptId") int deptId,
                                                               @Field("datetime") String datetime,
                                                               @Field("sign") String sign,
                                                               @Field("enc") String enc);


    /**
     * 验证是否在考勤点范围内
     *
     * @param deptId
     * @param wifiMac
     * @param latLng
     * @param datetime
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/validate")
    LiveData<Resource2<CommonResponse>> validatePunchLocation(@Field("deptId") int deptId,
                                                              @Field("wifiMac") String wifiMac,
                                                              @Field("latLng") String latLng,
                                                              @Field("datetime") String datetime,
                                                              @Field("sign") String sign,
                                                              @Field("enc") String enc);


    /**
     * 检测打卡人脸
     *
     * @param deptId
     * @param uid
     * @param image
     * @param datetime
     * @param sign
     * @param enc
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/face/verify")
    LiveData<Resource2<CommonResponse>> verifyFace(@Field("deptId") Integer deptId,
                                                   @Field("uid") Integer uid,
                                                   @Field("image") String image,
                                                   @Field("datetime") String datetime,
                                                   @Field("sign") String sign,
                                                   @Field("enc") String enc);

    /**
     * 人脸匹配
     *
     * @param deptId
     * @param uid
     * @param remoteImage
     * @param image
     * @param datetime
     * @param sign
     * @param enc
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/face/verify/match")
    LiveData<Resource2<CommonResponse>> verifyFaceMatch(@Field("deptId") Integer deptId,
                                                        @Field("uid") Integer uid,
                                                        @Field("remoteImage") String remoteImage,
                                                        @Field("image") String image,
                                                        @Field("datetime") String datetime,
                                                        @Field("sign") String sign,
                                                        @Field("enc") String enc);




    /**
     * 获取月假数分类
     *
     * @param month          月份
     * @param datetime          时间戳
     * @param deptId         部门id
     * @param orgId          orgId
     * @param type           统计类型
     * @param uid            uid
     */
    @GET("/api/figure/attend/monthly/leave/types/count")
    LiveData<Resource2<LeaveTypeParams>> getLeaveTypeCount(@Query("month") String month,
                                                           @Query("datetime") String datetime,
                                                           @Query("deptId") int deptId,
                                                           @Query("orgId") int orgId,
                                                           @Query("type") int type,
                                                           @Query("uid") int uid,
                                                           @Query("sign") String sign,
                                                           @Query("enc") String enc);



    /**
     * 获取考勤日统计情况
     *
     * @param date      日期
     * @param datetime  时间戳
     * @param deptId    部门id
     * @param orgId     orgId
     * @param uid
     */
    @GET("/api/figure/attend/daily/counts")
    LiveData<Resource2<DailyCountResponse>> getDailyCounts(@Query("date") String date,
                                                           @Query("datetime") String datetime,
                                                           @Query("deptId") int deptId,
                                                           @Query("orgId") int orgId,
                                                           @Query("uid") int uid,
                                                           @Query("sign") String sign,
                                                           @Query("enc") String enc);

    //添加打卡WiFi
    @FormUrlEncoded
    @POST("/api/apps/punch/dept/wifi/add")
    LiveData<Resource2<WiFiBaseResponse>> addPunchWifi(@Field("datetime") String datetime,
                                                       @Field("deptId") String deptId,
                                                       @Field("sign") String sign,
                                                       @Field("uid") String uid,
                                                       @Field("wifiJson") String wifiJson,
                                                       @Field("enc") String enc);


    /**
     * Auto-punch form POST whose result is a Call<PunchResponse>, not LiveData, so nothing is sent
     * until the caller runs execute() or enqueue() on it. Unlike addPunchRecord, it takes no code,
     * remark, objectId or facePicture, so an auto punch sends no photo, image ID or remark. The
     * int fields are always put in the body. Retrofit leaves out any String field passed as null,
     * so a null wifiName or wifiMac means that key is missing from the request, not sent empty.
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/auto/user/add")
    Call<PunchResponse> addAutoPunchRecord(@Field("deptId") int deptId,
                                                    @Field("uid") int uid,
                                                    @Field("device") String device,
                                                    @Field("msign") String msign,
                                                    @Field("duty") int duty,
                                                    @Field("seq") int seq,
                                                    @Field("address") String address,
                                                    @Field("automatic") int automatic,
                                                    @Field("lngLat") String lngLat,
                                                    @Field("wifiName") String wifiName,
                                                    @Field("wifiMac") String wifiMac,
                                                    @Field("datetime") String datetime,
                                                    @Field("sign") String sign,
                                                    @Field("enc") String enc);


    /**
     * The response body is returned as a raw String, so the Retrofit instance needs a converter
     * that can produce String, such as the scalars converter. Retrofit uses the first registered
     * converter that accepts a type, and a JSON converter such as Gson accepts any type, so the
     * scalars converter must be added before it. The caller parses the text. The month is sent as
     * yearMonth, unlike the figure statistics endpoints, which name it month.
     */
    @GET("/api/apps/punch/user/month/statistics/list")
    Call<String> getMonthlyStatistics(@Query("deptId") int deptId,
                                               @Query("uid") int uid,
                                               @Query("yearMonth") String yearMonth,
                                               @Query("datetime") String datetime,
                                               @Query("sign") String sign,
                                               @Query("enc") String enc);

    /**
     * Fetches one day's punch records for a user as a form POST, with the day given in
     * clockinDate. It returns the same PunchRecordResponse type as getPunchRecordList and
     * getAutoPunchRecordList, so the same parsing and display code can take any of the three. It
     * is delivered through LiveData wrapped in Resource2, so success or failure is read from the
     * wrapper, not from a thrown exception.
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/day/statistics/list")
    LiveData<Resource2<PunchRecordResponse>> getDayPunchStatistics(@Field("deptId") int deptId,
                                                                   @Field("uid") int uid,
                                                                   @Field("clockinDate") String clockinDate,
                                                                   @Field("datetime") String datetime,
                                                                   @Field("sign") String sign,
                                                                   @Field("enc") String enc);


    //人脸识别
    @FormUrlEncoded
    @POST("/api/apps/punch/user/face/match")
    LiveData<Resource2<CommonResponse>> matchFace(@Field("deptId") Integer deptId,
                                                  @Field("uid") Integer uid,
                                                  @Field("remoteImage") String remoteImage,
                                                  @Field("image") String image,
                                                  @Field("datetime") String datetime,
                                                  @Field("sign") String sign,
                                                  @Field("enc") String enc);


    /**
     *
     * 获取部门用户打卡明细
     * 获取考勤日统计打卡详情
     *
     * @param cpage     页码
     * @param date      日期
     * @param datetime  时间戳
     * @param deptId    部门id
     * @param duty      班组id
     * @param orgId     orgId
     * @param pageSize  页面长度
     * @param uid
     */
    @GET("/api/figure/attend/daily/punch/list")
    LiveData<Resource2<DailyDetailsResponse>> getDailyPunchList(@Query("cpage") int cpage,
                                                                @Query("date") String date,
                                                                @Query("datetime") String datetime,
                                                                @Query("deptId") int deptId,
                                                                @Query("duty") int duty,
                                                                @Query("orgId") int orgId,
                                                                @Query("pageSize") int pageSize,
                                                                @Query("uid") int uid,
                                                                @Query("sign") String sign,
                                                                @Query("enc") String enc);


    /**
     *
     * 获取外出列表
     *
     * @param cpage     页码
     * @param date      日期
     * @param datetime  时间戳
     * @param deptId    部门id
     * @param orgId     orgId
     * @param pageSize  页面长度
     * @param uid
     */
    @GET("/api/figure/attend/daily/goout/list")
    LiveData<Resource2<OutParams>> getDailyGoOutList(@Query("cpage") int cpage,
                                                                @Query("date") String date,
                                                                @Query("datetime") String datetime,
                                                                @Query("deptId") int deptId,
                                                                @Query("orgId") int orgId,
                                                                @Query("pageSize") int pageSize,
                                                                @Query("uid") int uid,
                                                                @Query("sign") String sign,
                                                                @Query("enc") String enc);


    //获取请假列表
    @GET("/api/figure/attend/daily/leave/list")
    LiveData<Resource2<LeaveParams>> getDailyLeaveList(@Query("cpage") int cpage,
                                                                @Query("date") String date,
                                                                @Query("datetime") String datetime,
                                                                @Query("deptId") int deptId,
                                                                @Query("orgId") int orgId,
                                                                @Query("pageSize") int pageSize,
                                                                @Query("uid") int uid,
                                                                @Query("sign") String sign,
                                                                @Query("enc") String enc);


    /**
     *
     * 月统计 出勤天数列表
     *
     * @param cpage     页码
     * @param datetime  时间戳
     * @param deptId    部门id
     * @param month     月份
     * @param orgId     orgId
     * @param pageSize  页面长度
     * @param uid
     */
    @GET("/api/figure/attend/monthly/user/attend/days")
    LiveData<Resource2<UserCountParams>> getMonthlyAttendDays(@Query("cpage") int cpage,
                                                                @Query("datetime") String datetime,
                                                                @Query("deptId") int deptId,
                                                                @Query("month") String month,
                                                                @Query("orgId") int orgId,
                                                                @Query("pageSize") int pageSize,
                                                                @Query("uid") int uid,
                                                                @Query("sign") String sign,
                                                                @Query("enc") String enc);


    //获取考勤日统计早退列表
    @GET("/api/figure/attend/daily/early/list")
    LiveData<Resource2<LateEarlyListResponse>> getDailyEarlyList(@Query("cpage") int cpage,
                                                          @Query("date") String date,
                                                          @Query("datetime") String datetime,
                                                          @Query("deptId") int deptId,
                                                          @Query("orgId") int orgId,
                                                          @Query("pageSize") int pageSize,
                                                          @Query("uid") int uid,
                                                          @Query("sign") String sign,
                                                          @Query("enc") String enc);


    //获取月加班列表
    @GET("/api/figure/attend/monthly/overtime/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> getMonthlyOvertimeUserList(@Query("cpage") int cpage,
                                                                      @Query("datetime") String datetime,
                                                                      @Query("deptId") int deptId,
                                                                      @Query("month") String month,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query("uid") int uid,
                                                                      @Query("sign") String sign,
                                                                      @Query("enc") String enc);


    //获取月加班人数列表
    @GET("/api/figure/attend/monthly/overtime/user/count")
    LiveData<Resource2<UserCountParams>> getMonthlyOvertimeUserCount(@Query("cpage") int cpage,
                                                                              @Query("datetime") String datetime,
                                                                              @Query("deptId") int deptId,
                                                                              @Query("month") String month,
                                                                              @Query("orgId") int orgId,
                                                                              @Query("pageSize") int pageSize,
                                                                              @Query("uid") int uid,
                                                                              @Query("sign") String sign,
                                                                              @Query("enc") String enc);


    //获取月请假列表
    @GET("/api/figure/attend/monthly/leave/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> getMonthlyLeaveUserList(@Query("cpage") int cpage,
                                                                          @Query("datetime") String datetime,
                                                                          @Query("deptId") int deptId,
                                                                          @Query("month") String month,
                                                                          @Query("pageSize") int pageSize,
                                                                          @Query("uid") int uid,
                                                                          @Query("sign") String sign,
                                                                          @Query("enc") String enc);


    //获取考勤日统计请假类型列表
    @GET("/api/figure/attend/daily/leave/types")
    LiveData<Resource2<LeaveTypeParams>> getDailyLeaveTypes(@Query("date") String date,
                                                                    @Query("datetime") String datetime,
                                                                    @Query("deptId") int deptId,
                                                                    @Query("orgId") int orgId,
                                                                    @Query("uid") int uid,
                                                                    @Query("sign") String sign,
                                                                    @Query("enc") String enc);

    //获取月早退人数列表
    @GET("/api/figure/attend/monthly/user/early/count")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyEarlyCount(@Query("cpage") int cpage,
                                                               @Query("datetime") String datetime,
                                                               @Query("deptId") int deptId,
                                                               @Query("month") String month,
                                                               @Query("orgId") int orgId,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("uid") int uid,
                                                               @Query("sign") String sign,
                                                               @Query("enc") String enc);

    //获取月早退列表
    @GET("/api/figure/attend/monthly/user/early/list")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyEarlyList(@Query("cpage") int cpage,
                                                                   @Query("datetime") String datetime,
                                                                   @Query("deptId") int deptId,
                                                                   @Query("month") String month,
                                                                   @Query("orgId") int orgId,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("uid") int uid,
                                                                   @Query("sign") String sign,
                                                                   @Query("enc") String enc);

    //获取月外出人数列表
    @GET("/api/figure/attend/monthly/goout/user/count")
    LiveData<Resource2<UserCountParams>> getMonthlyGoOutUserCount(@Query("cpage") int cpage,
                                                             @Query("datetime") String datetime,
                                                             @Query("deptId") int deptId,
                                                             @Query("month") String month,
                                                             @Query("orgId") int orgId,
                                                             @Query("pageSize") int pageSize,
                                                             @Query("uid") int uid,
                                                             @Query("sign") String sign,
                                                             @Query("enc") String enc);


    //获取考勤日统计迟到列表
    @GET("/api/figure/attend/daily/late/list")
    LiveData<Resource2<LateEarlyListResponse>> getDailyLateList(@Query("cpage") int cpage,
                                                              @Query("date") String date,
                                                              @Query("datetime") String datetime,
                                                              @Query("deptId") int deptId,
                                                              @Query("orgId") int orgId,
                                                              @Query("pageSize") int pageSize,
                                                              @Query("uid") int uid,
                                                              @Query("sign") String sign,
                                                              @Query("enc") String enc);



    /**
     * 自动打卡获取考勤规则
     *
     * @param deptId
     * @param uid
     * @param datetime
     * @param sign
     * @param enc
     */
    @GET("api/apps/punch/auto/user/attend")
    Call<AttendanceRulesResponse> getAutoAttendanceRules(@Query("deptId") int deptId,
                                                                   @Query("uid") int uid,
                                                                   @Query("datetime") String datetime,
                                                                   @Query("sign") String sign,
                                                                   @Query("enc") String enc);

    /**
     * 自动打卡验证是否在考勤点范围内
     *
     * @param deptId
     * @param wifiMac
     * @param latLng
     * @param datetime
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/auto/user/validate")
    Call<CommonResponse> validateAutoPunchLocation(@Field("deptId") int deptId,
                                                             @Field("wifiMac") String wifiMac,
                                                             @Field("latLng") String latLng,
                                                             @Field("datetime") String datetime,
                                                             @Field("sign") String sign,
                                                             @Field("enc") String enc);


    /**
     * 自动打卡获取打卡记录列表
     *
     * @param deptId
     * @param uid
     * @param clockinDate
     * @param datetime
     * @param sign
     * @param enc
     */
    @GET("/api/apps/punch/auto/user/list")
    Call<PunchRecordResponse> getAutoPunchRecordList(@Query("deptId") int deptId,
                                                                 @Query("uid") int uid,
                                                                 @Query("clockinDate") String clockinDate,
                                                                 @Query("datetime") String datetime,
                                                                 @Query("sign") String sign,
                                                                 @Query("enc") String enc);



    /**
     * 获取打卡记录列表
     *
     * @param deptId
     * @param uid
     * @param clockinDate
     * @param datetime
     * @param sign
     * @param enc
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/list")
    LiveData<Resource2<PunchRecordResponse>> getPunchRecordList(@Field("deptId") int deptId,
                                                                @Field("uid") int uid,
                                                                @Field("clockinDate") String clockinDate,
                                                                @Field("datetime") String datetime,
                                                                @Field("sign") String sign,
                                                                @Field("enc") String enc);



}
