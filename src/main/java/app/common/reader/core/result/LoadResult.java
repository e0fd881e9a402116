package app.common.reader.core.result;

/**
 * The state of one load of the pdz reader: loading, success, error or canceled, with the data it
 * carries and, for an error, what went wrong.
 */
public class LoadResult<T> {

    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    public static final int CANCELED = 3;

    private final int status;
    private final T data;
    private final Throwable error;

    public LoadResult(int status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> LoadResult<T> loading(T data) {
        return new LoadResult<>(LOADING, data, null);
    }

    public static <T> LoadResult<T> success(T data) {
        return new LoadResult<>(SUCCESS, data, null);
    }

    public static <T> LoadResult<T> error(T data, Throwable error) {
        return new LoadResult<>(ERROR, data, error);
    }

    public static <T> LoadResult<T> canceled(T data) {
        return new LoadResult<>(CANCELED, data, null);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isError() {
        return status == ERROR;
    }

    public boolean isCanceled() {
        return status == CANCELED;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }
}
