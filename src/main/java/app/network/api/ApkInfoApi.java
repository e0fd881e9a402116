/*
 * Declares one form-encoded Retrofit POST that sends the apkid and puid fields and delivers the
 * response body as LiveData of a Resource2 string.
 */
package app.network.api;

import android.arch.lifecycle.LiveData;

import app.net.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApkInfoApi {

    /**
     * 获取 apk 信息
     */
    @FormUrlEncoded
    @POST("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> getApkInfos(@Field("apkid") String apkId,
                                            @Field("puid") String puid);
}
