/*
 * Retrofit description of two chat-room endpoints: a GET that fetches barrage data for a resource
 * from puid and objectid query parameters, and a form POST that creates a chat room, both returned
 * as LiveData of Resource2.
 */
package app.live.room;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.player.danmu.model.RoomData;

import app.net.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatRoomApi {
    String BASE_URL = "http://test.cloud.example/";


    /**
     * 获取资源弹幕
     */
    @GET("api/resourceBarrage")
    LiveData<Resource2<RoomData>> getResourceBarrage(@Query("puid") String puid,
                                                    @Query("objectid") String objectid);


    /**
     * 创建聊天室
     */
    @FormUrlEncoded
    @POST("api/createChatRoom")
    LiveData<Resource2<String>> createChatRoom(@Field("puid") String puid,
                                              @Field("objectid") String objectid);

}
