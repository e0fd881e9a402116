package app.startup.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Records a forward on the server: who forwarded which attachment (its JSON) to which kind of
 * destination. The path is inferred from ForwardSender.
 */
public interface ForwardApi {

    @FormUrlEncoded
    @POST("api/forward/record")
    Call<ResponseBody> forward(@Field("puid") String puid, @Field("attachment") String attachment,
                               @Field("destinationType") String destinationType);
}
