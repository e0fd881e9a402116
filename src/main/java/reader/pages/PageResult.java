package reader.pages;

/**
 * The state of one load: loading, success or error, with the data it carries and, for an error,
 * the message.
 */
public class PageResult<T> {

    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    public final int status;
    public final T data;
    public final String message;

    public PageResult(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> PageResult<T> loading(T data) {
        return new PageResult<>(LOADING, data, null);
    }

    public static <T> PageResult<T> success(T data) {
        return new PageResult<>(SUCCESS, data, null);
    }

    public static <T> PageResult<T> error(String message, T data) {
        return new PageResult<>(ERROR, data, message);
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

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageResult<?> that = (PageResult<?>) o;
        return status == that.status
                && (data == null ? that.data == null : data.equals(that.data))
                && (message == null ? that.message == null : message.equals(that.message));
    }

    @Override
    public int hashCode() {
        int result = status;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
