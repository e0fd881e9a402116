package app.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.network.Status;

/**
 * The state of a request with its data: loading, success or error. code is the HTTP status of
 * a server answer, or -1.
 */
public class Resource2<T> {

    @NonNull
    public final Status status;

    public final int code;

    @Nullable
    public final T data;

    @Nullable
    public final Throwable error;

    public Resource2(@NonNull Status status, int code, @Nullable T data, @Nullable Throwable error) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource2<T> success(@Nullable T data) {
        return new Resource2<>(Status.SUCCESS, 200, data, null);
    }

    public static <T> Resource2<T> error(Throwable error, @Nullable T data) {
        return new Resource2<>(Status.ERROR, -1, data, error);
    }

    public static <T> Resource2<T> loading(@Nullable T data) {
        return new Resource2<>(Status.LOADING, -1, data, null);
    }

    public static <T> Resource2<T> loading() {
        return loading(null);
    }

    /**
     * An error result when error is set, else a success with data.
     */
    public static <T> Resource2<T> create(@Nullable Throwable error, @Nullable T data) {
        return error != null ? Resource2.<T>error(error, data) : success(data);
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public boolean isSucceeded() {
        return isSuccess();
    }

    public boolean hasError() {
        return isError();
    }

    public boolean isFailed() {
        return isError();
    }

    /**
     * Success or error: the request has ended.
     */
    public boolean isFinished() {
        return status != Status.LOADING;
    }

    public boolean isCompleted() {
        return isFinished();
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }
}
