/*
 * Turns a finished Retrofit response or a transport failure into a Resource2 that carries status,
 * HTTP code, body and error. LiveDataCallback calls one of the two factory methods for each
 * request.
 */
package app.net.retrofit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.exception.IOMessageException;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.library.network.Status;

import app.net.Resource2;

import retrofit2.Response;

public class ApiResponseFactory<T> extends Resource2<T> {

    public ApiResponseFactory(@NonNull Status status, @NonNull int code, @Nullable T data, @Nullable Throwable error) {
        super(status, code, data, error);
    }

    @SuppressWarnings("unchecked")
    public static <T> ApiResponseFactory<T> fromResponse(Response<T> r, boolean cacheFirst) {
        boolean isSuccessful = r.isSuccessful();
        int code = r.code();
        IOMessageException error = null;
        T data = null;
        if (isSuccessful) {
            data = r.body();
            // A 2xx with no body becomes ERROR with ApiDataEmptyException only when cacheFirst is
            // set; otherwise it stays SUCCESS with null data.
            if (data == null && cacheFirst) {
                isSuccessful = false;
                error = new ApiDataEmptyException();
            }
        } else {
            // For example, a 404 gives ERROR, code 404 and ServerException(404), with no data.
            error = new ServerException(code);
        }
        return new ApiResponseFactory(isSuccessful ? Status.SUCCESS : Status.ERROR, code, data, error);
    }

    public static ApiResponseFactory fromError(Throwable error) {
        // Code -1 is used because no HTTP response was received.
        return new ApiResponseFactory(Status.ERROR, -1, null, error);
    }

}
