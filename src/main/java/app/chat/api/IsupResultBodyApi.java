package app.chat.api;

import com.elnoren.fanya.common.model.OpenClassInfo;
import com.gartetor.loader.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IsupResultBodyApi {

    /**
     * Whether the course of the chat group has begun; the group id is sent under chartId.
     */
    @GET("ppt/beginsAPI/isupCrouse")
    Call<Result<OpenClassInfo>> isupCourse(@Query("tpid") String tpid, @Query("chartId") String chatId);
}
