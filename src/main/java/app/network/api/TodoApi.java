package app.network.api;

import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TodoApi {
    String baseUrl = "https://todo.example/";

    /**
     * 以完整地址发起 GET 请求
     */
    @GET
    Call<ScheduleServerResult> fetchTodoList(@Url String url);

    /**
     * 创建日程
     */
    @FormUrlEncoded
    @POST("interface/todo/addtodo")
    Call<ScheduleServerResult> addTodo(@Field("cId") String courseId,
                                       @Field("content") String val,
                                       @Field("isFinished") String state,
                                       @Field("account") String uid,
                                       @Field("clientSource") String clientIdentify,
                                       @Query("todo_enc") String plain,
                                       @Query("todo_time") String timestamp,
                                       @Query("todo_acount") String uid2,
                                       @Query("puid") String puid);

    /**
     * 删除日程
     */
    @POST("interface/todo/deltodo")
    Call<ScheduleServerResult> deleteTodo(@Body RequestBody body,
                                          @Query("todo_enc") String plain,
                                          @Query("todo_time") String timestamp,
                                          @Query("todo_acount") String uid2);

    /**
     * 添加标签
     */
    @FormUrlEncoded
    @POST("interface/label/addlabel")
    Call<ScheduleServerResult> addLabel(@Field("cId") String courseId,
                                        @Field("content") String val,
                                        @Field("labelName") String labelName,
                                        @Field("account") String uid,
                                        @Field("clientSource") String clientIdentify,
                                        @Query("todo_enc") String plain,
                                        @Query("todo_time") String timestamp,
                                        @Query("todo_acount") String uid2,
                                        @Query("puid") String puid);

    /**
     * 编辑日程
     */
    @POST("interface/todo/edittodo")
    Call<ScheduleServerResult> editTodo(@Body RequestBody body,
                                        @Query("todo_enc") String plain,
                                        @Query("todo_time") String timestamp,
                                        @Query("todo_acount") String uid2);

    /**
     * 向服务器推送标签数据
     */
    @POST("interface/synchrodata/pushlabel")
    Call<ScheduleServerResult> pushLabel(@Body RequestBody body,
                                         @Query("todo_enc") String plain,
                                         @Query("todo_time") String timestamp,
                                         @Query("todo_acount") String uid2);

    /**
     * 向服务器推送日程
     */
    @POST("interface/synchrodata/pushtodo")
    Call<ScheduleServerResult> pushTodo(@Body RequestBody body,
                                        @Query("todo_enc") String plain,
                                        @Query("todo_time") String timestamp,
                                        @Query("todo_acount") String uid2);

    /**
     * 删除标签
     */
    @POST("interface/label/dellabel")
    Call<ScheduleServerResult> deleteLabel(@Body RequestBody body,
                                           @Query("todo_enc") String plain,
                                           @Query("todo_time") String timestamp,
                                           @Query("todo_acount") String uid2);
}
