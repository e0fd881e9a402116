package com.elnoren.mobile.settings.loader;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.net.Resource2;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Passport calls of the settings pages: changing the password, and the published version of an
 * app (by package name or app page id).
 */
public interface PasswordApi {

    String passportHost = "https://passport2.campus.example/";

    @FormUrlEncoded
    @POST("api/modifypwd")
    LiveData<Resource2<SetPwdResult>> changePassword(@Field("uname") String userName,
                                                     @Field("newpwd") String newPassword,
                                                     @Field("oldpwd") String oldPassword,
                                                     @Field("uniqueid") String uniqueId,
                                                     @Field("fid") String fid);

    @GET("api/appversion")
    LiveData<Resource2<ResponseResult>> queryVersion(@Query("appid") String appId);
}
