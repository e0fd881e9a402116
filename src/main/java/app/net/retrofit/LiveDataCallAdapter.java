/*
 * Adapter for service methods declared as LiveData<Resource2<R>>. It reports R so Retrofit picks
 * the body converter for it, and it wraps each Call in a CallLiveData without running it.
 */
package app.net.retrofit;

import android.arch.lifecycle.LiveData;

import app.net.Resource2;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * liveData call adapter
 * only support ApiResponse as response data type
 * example :
 * LiveData<Resource2<XResponse>>
 *
 * @param <R> response type
 */
public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<Resource2<R>>> {

    public final Type responseType;

    /**
     * LiveDataCallback reads this through isCacheFirst to decide whether an empty 2xx body counts
     * as an error.
     */
    public boolean cacheFirst;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<Resource2<R>> adapt(Call<R> call) {
        return new CallLiveData(this, call);
    }

    public void setCacheFirst(boolean cacheFirst) {
        this.cacheFirst = cacheFirst;
    }

    public static boolean isCacheFirst(LiveDataCallAdapter adapter) {
        return adapter.cacheFirst;
    }
}
