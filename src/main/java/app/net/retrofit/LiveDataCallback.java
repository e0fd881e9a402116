/*
 * Bridges Retrofit's callback into a CallLiveData. A delivered response, with any HTTP code,
 * becomes a Resource2 built with the adapter's cacheFirst flag; a transport failure becomes an
 * ERROR with code -1.
 */
package app.net.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * liveData call back
 **/
public class LiveDataCallback<R> implements Callback<R> {

    public final CallLiveData liveData;

    public LiveDataCallback(CallLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onResponse(Call<R> call, Response<R> response) {
        CallLiveData.postSuccess(liveData, ApiResponseFactory
                .fromResponse(response, LiveDataCallAdapter.isCacheFirst(liveData.adapter)));
    }

    @Override
    public void onFailure(Call<R> call, Throwable t) {
        CallLiveData.postFailure(liveData, ApiResponseFactory.fromError(t));
    }
}
