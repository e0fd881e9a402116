/*
 * Declares the Retrofit endpoints for checking device binding, pushing courses and magazines,
 * reading share data and adding forwards, along with base URL constants for the hosts behind them.
 * Four methods return LiveData wrapped in Resource2, which needs a call adapter on the Retrofit
 * instance that can produce LiveData. addForward returns a plain Call that the caller must enqueue
 * or execute itself.
 */
package com.app.main.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.forward.bean.ShareData;
import com.gartetor.to.TDataListNew;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import app.net.Resource2;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root and drops any path
 * part of the base URL.
 */
public interface ServiceApi {

    /**
     * These are plain constants; the base URL a caller builds the client with decides whether
     * requests go to the regular or the dev hosts.
     */
    String losBaseUrl = "http://los.example/";
    String libBaseUrl = "http:lib.example/";
    String devLibBaseUrl = "http://dev.lib.example/";
    String devLosBaseUrl = "http://dev.los.example/";
    String groupBaseUrl = "https://group.example/";
    String shareBaseUrl = "https://share.example/";

    //检查设备绑定
    @GET("/api/plat/device/bind/check")
    LiveData<Resource2<String>> checkDeviceBind(@Query("uid") String uid,
                                               @Query("puid") String puid);

    //推送课程
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/plat/course/push")
    LiveData<Resource2<String>> pushCourse(@Body RequestBody requestBody);

    //推送期刊
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/plat/magazine/push")
    LiveData<Resource2<String>> pushMagazine(@Body RequestBody requestBody);

    // 获取分享信息
    @FormUrlEncoded
    @POST("/apis/share/getShare")
    LiveData<Resource2<TDataListNew<ShareData>>> fetchShares(@Field("puid") String puid,
                                                            @Field("shares") String shareIds,
                                                            @Field("needCount") int needCount);

    // 添加转发
    @FormUrlEncoded
    @POST("/apis/forward/addForward")
    Call<ResponseBody> addForward(@Field("puid") String puid,
                                  @Field("sourceInfo") String sourceInfo,
                                  @Field("destination") String destination);

}
