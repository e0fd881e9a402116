package app.net.retrofit;

import android.arch.lifecycle.LiveData;

import app.common.library.network.Resource2;

import java.lang.reflect.Type;

/**
 * liveData call adapter
 * only support ApiResponse as response data type
 * example :
 * LiveData<Resource2<XResponse>>
 *
 * @param <R> response type
 */
public class LiveDataCallAdapter<R> implements p.c_2<R, LiveData<Resource2<R>>> {

    public final Type responseType;

    /**
     * When set, a successful response with a null body is reported as an error, not as an empty
     * success.
     */
    public boolean cacheFirst;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type a() {
        return responseType;
    }

    @Override
    public LiveData<Resource2<R>> a(p.b_2<R> call) {
        return new CallLiveData(this, call);
    }

    public void setCacheFirst(boolean cacheFirst) {
        this.cacheFirst = cacheFirst;
    }

    /**
     * Static accessor used by the callback, which holds the adapter only as a raw type.
     */
    public static boolean isCacheFirst(LiveDataCallAdapter adapter) {
        return adapter.cacheFirst;
    }
}
