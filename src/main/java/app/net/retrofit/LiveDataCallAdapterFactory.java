/*
 * Retrofit call adapter factory that accepts only LiveData<Resource2<X>> return types. It extracts
 * X as the response type and builds a LiveDataCallAdapter that carries the factory's cacheFirst
 * flag.
 */
package app.net.retrofit;

import android.arch.lifecycle.LiveData;

import app.net.Resource2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * LiveData Call Adapter factory
 **/
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Copied into each adapter when it is created, so changing it later affects only adapters
     * created afterwards.
     */
    public boolean cacheFirst;

    public LiveDataCallAdapterFactory(boolean cacheFirst) {
        this.cacheFirst = cacheFirst;
    }

    public static LiveDataCallAdapterFactory createDefault() {
        return new LiveDataCallAdapterFactory(false);
    }

    public static LiveDataCallAdapterFactory create(boolean cacheFirst) {
        return new LiveDataCallAdapterFactory(cacheFirst);
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(type) != LiveData.class) {
            // Null tells Retrofit to ask the next factory, such as the RxJava2 one NetworkBuilder
            // adds.
            return null;
        }
        Type liveDataType = getParameterUpperBound(0, (ParameterizedType) type);
        if (getRawType(liveDataType) != Resource2.class) {
            throw new IllegalArgumentException("type must be a ApiResponse");
        }
        if (!(liveDataType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }
        // For example, LiveData<Resource2<User>> yields User, while LiveData<String> or an
        // unparameterised Resource2 throws instead.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) liveDataType);
        LiveDataCallAdapter adapter = new LiveDataCallAdapter(responseType);
        adapter.setCacheFirst(cacheFirst);
        return adapter;
    }
}
