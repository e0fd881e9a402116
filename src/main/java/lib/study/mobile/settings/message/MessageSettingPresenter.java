package lib.study.mobile.settings.message;

import android.content.Context;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls;
import app.core.main.profile.settings.SettingsPrefs;
import app.net.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Reads and changes the message settings kept on the server: whether notices show their detail
 * (1 on, 0 off; kept locally in SettingsPrefs.oneInt and per uid) and the WeChat reminder. The
 * callback always gets a result; a failed request gives result 0 with the error text.
 */
public class MessageSettingPresenter {

    public interface ResultCallback {
        void onResult(ResponseResult responseResult);
    }

    public interface MessageSettingApi {
        @GET("apis/notice/getNoticeDetailState")
        Call<ResponseResult<Integer>> getNoticeDetailState(@Query("uid") String uid);

        @FormUrlEncoded
        @POST("apis/notice/setNoticeDetailState")
        Call<ResponseResult<Integer>> setNoticeDetailState(@Field("uid") String uid, @Field("state") int state);

        @GET("apis/wechat/getRemindState")
        Call<ResponseResult<WXNoticeResult>> getWxNotice(@Query("uid") String uid);

        @FormUrlEncoded
        @POST("apis/wechat/setRemindState")
        Call<ResponseResult<WXNoticeResult>> setWxNotice(@Field("uid") String uid, @Field("remindState") int state);
    }

    private MessageSettingApi api() {
        return ApiClient.forBaseUrl(ApiUrls.baseUrl).create(MessageSettingApi.class);
    }

    private String uid() {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public void loadNoticeDetail(final Context context, final ResultCallback callback) {
        enqueue(api().getNoticeDetailState(uid()), new ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                if (responseResult.getResult() == 1 && responseResult.getData() instanceof Integer) {
                    saveNoticeDetail(context, (Integer) responseResult.getData());
                }
                callback.onResult(responseResult);
            }
        });
    }

    public void setNoticeDetail(final Context context, final int state, final ResultCallback callback) {
        enqueue(api().setNoticeDetailState(uid(), state), new ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                if (responseResult.getResult() == 1) {
                    saveNoticeDetail(context, state);
                }
                callback.onResult(responseResult);
            }
        });
    }

    public void loadWxNotice(ResultCallback callback) {
        enqueue(api().getWxNotice(uid()), callback);
    }

    public void setWxNotice(int state, ResultCallback callback) {
        enqueue(api().setWxNotice(uid(), state), callback);
    }

    private void saveNoticeDetail(Context context, int state) {
        SettingsPrefs.oneInt = state;
        SettingsPrefs.setIntSetting(context, SettingsPrefs.noticeDetailStateKey + uid(), state);
    }

    private <T> void enqueue(Call<ResponseResult<T>> call, final ResultCallback callback) {
        call.enqueue(new Callback<ResponseResult<T>>() {
            @Override
            public void onResponse(Call<ResponseResult<T>> call, Response<ResponseResult<T>> response) {
                ResponseResult<T> result = response.body();
                if (result == null) {
                    result = new ResponseResult<>();
                    result.setErrorMsg(response.message());
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(Call<ResponseResult<T>> call, Throwable t) {
                ResponseResult<T> result = new ResponseResult<>();
                result.setErrorMsg(t.getMessage());
                callback.onResult(result);
            }
        });
    }
}
