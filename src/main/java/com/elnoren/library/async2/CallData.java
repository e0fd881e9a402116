package com.elnoren.library.async2;

/**
 * Outcome of a background call: the value it returned, or the error it threw.
 */
public class CallData<T> {

    private T data;
    private Throwable error;

    public static <T> CallData<T> buildSuccess(T data) {
        CallData<T> callData = new CallData<>();
        callData.data = data;
        return callData;
    }

    public static <T> CallData<T> buildError(Throwable error) {
        CallData<T> callData = new CallData<>();
        callData.error = error;
        return callData;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }
}
