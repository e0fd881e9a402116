package app.net.retrofit;

import p.l_2;

/**
 * liveData call back
 **/
public class LiveDataCallback<R> implements p.d_2<R> {

    public final CallLiveData liveData;

    public LiveDataCallback(CallLiveData liveData) {
        this.liveData = liveData;
    }

    /**
     * Any HTTP response counts as a completion here. ApiResponseFactory separates success from
     * server errors.
     */
    @Override
    public void a(p.b_2<R> call, l_2<R> response) {
        CallLiveData.postSuccess(liveData, ApiResponseFactory
                .fromResponse(response, LiveDataCallAdapter.isCacheFirst(liveData.adapter)));
    }

    @Override
    public void a(p.b_2<R> call, Throwable t) {
        // Transport or conversion failures arrive here and are posted with code -1.
        CallLiveData.postFailure(liveData, ApiResponseFactory.fromError(t));
    }
}
