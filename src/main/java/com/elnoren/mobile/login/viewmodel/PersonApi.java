package com.elnoren.mobile.login.viewmodel;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import java.util.List;

import app.net.Resource2;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Passport calls that edit the logged-in user's own profile, phone and bound units.
 */
public interface PersonApi {

    String passportHost = "https://passport2.campus.example/";

    @FormUrlEncoded
    @POST("api/updateusername")
    LiveData<Resource2<ResponseResult>> updateName(@Field("puid") String puid, @Field("name") String name);

    /**
     * sex is 1 for male and 0 for female, as the sex screen sends it.
     */
    @FormUrlEncoded
    @POST("api/updateusersex")
    LiveData<Resource2<ResponseResult>> updateSex(@Field("puid") String puid, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("api/updateuserdept")
    LiveData<Resource2<ResponseResult>> updateDescription(@Field("puid") String puid, @Field("dept") String dept);

    /**
     * Changes the account's phone once the code sent to the new number is checked.
     */
    @FormUrlEncoded
    @POST("api/updatephone")
    LiveData<Resource2<PhoneEditResult>> updatePhone(@Field("puid") String puid, @Field("countrycode") String countryCode,
                                                     @Field("phone") String phone, @Field("vcode") String validCode);

    /**
     * Opens the change or merge link that updatePhone handed back.
     */
    @GET
    LiveData<Resource2<ReponseResult>> applyUrl(@Url String url);

    @GET("api/unbindfid")
    LiveData<Resource2<ResponseResult>> unbindUnit(@Query("puid") String puid, @Query("fid") String fid);

    @GET("api/setdefaultfid")
    LiveData<Resource2<ResponseResult>> setDefaultUnit(@Query("puid") String puid, @Query("fid") String fid);

    /**
     * Units the user deleted, each with the recoverId that brings it back.
     */
    @GET("api/deletedfids")
    LiveData<Resource2<ResponseResult<List<UnitItem>>>> getDeletedUnits(@Query("puid") String puid);

    @GET("api/recoverfid")
    LiveData<Resource2<ResponseResult>> recoverUnit(@Query("puid") String puid, @Query("recoverId") String recoverId);
}
