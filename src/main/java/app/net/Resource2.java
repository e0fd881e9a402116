package app.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.network.Status;

import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;
import errors.ErrorMessages;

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

    /**
     * The same value as data, under the name some callers read.
     */
    @Nullable
    public final T payload;

    @Nullable
    public final Throwable error;

    /**
     * The same value as error, under the name some callers read.
     */
    @Nullable
    public final Throwable message;

    public Resource2(@NonNull Status status, int code, @Nullable T data, @Nullable Throwable error) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.payload = data;
        this.error = error;
        this.message = error;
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

    /**
     * The request ended well and brought a body.
     */
    public boolean hasData() {
        return status == Status.SUCCESS && data != null;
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

    @Nullable
    public Throwable getMessage() {
        return message;
    }

    /**
     * Shows the error to the user as a toast, in words made from the exception.
     */
    public void showError() {
        ToastUtils2.showError(AppLifecycleManager.getInstance().getApplication(), ErrorMessages.toUserMessage(error));
    }

    public void handleError() {
        showError();
    }
}
