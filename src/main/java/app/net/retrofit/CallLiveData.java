/*
 * LiveData that runs one Retrofit call lazily. The first time it gains an active observer it shows
 * a loading value and enqueues the call; LiveDataCallback later posts the result.
 */
package app.net.retrofit;

import android.arch.lifecycle.LiveData;

import app.net.Resource2;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

public class CallLiveData<R> extends LiveData<Resource2<R>> {

    public AtomicBoolean started = new AtomicBoolean(false);

    public final LiveDataCallAdapter adapter;
    public final Call<R> call;

    public CallLiveData(LiveDataCallAdapter adapter, Call<R> call) {
        super();
        this.adapter = adapter;
        this.call = call;
    }

    public static void postSuccess(CallLiveData liveData, Object data) {
        liveData.postValue(data);
    }

    public static void postFailure(CallLiveData liveData, Object data) {
        liveData.postValue(data);
    }

    @Override
    public void onActive() {
        super.onActive();
        // compareAndSet lets only the first activation enqueue, because a Call runs once; later
        // activations keep the last value.
        if (started.compareAndSet(false, true)) {
            setValue(Resource2.loading());
            call.enqueue(new LiveDataCallback(this));
        }
    }
}
