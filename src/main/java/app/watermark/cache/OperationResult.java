/*
 * Wraps an operation's outcome as a status code, an optional message and optional data. success
 * carries data with no message, and failure carries a message with no data.
 */
package app.watermark.cache;

public class OperationResult<T> {

    public int code;
    public String message;
    public T data;

    public OperationResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> OperationResult<T> success(T data) {
        return new OperationResult<T>(Status2.SUCCESS, null, data);
    }

    public static <T> OperationResult<T> failure(String errorMsg) {
        return new OperationResult<T>(Status2.FAILURE, errorMsg, null);
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code other than the two Status2 values makes both isFailure and isSuccess return false.
     */
    public boolean isFailure() {
        return code == Status2.FAILURE;
    }

    public boolean isSuccess() {
        return code == Status2.SUCCESS;
    }

    public T getData() {
        return data;
    }

    public static class Status2 {

        public static final int FAILURE = 0;
        public static final int SUCCESS = 1;
    }

}
