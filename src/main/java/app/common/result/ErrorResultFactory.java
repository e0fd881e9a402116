package app.common.result;

import android.content.Context;
import android.text.TextUtils;

import com.gartetor.to.TDataList;

/**
 * Builds the failed result a background task hands to its callback.
 */
public class ErrorResultFactory {

    /**
     * A result of 0 whose error message is the given message, or when that is empty, the
     * exception's message.
     */
    public static <T> TDataList<T> create(Context context, Throwable e, String message) {
        TDataList<T> result = new TDataList<>();
        result.setResult(0);
        if (TextUtils.isEmpty(message) && e != null) {
            message = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        result.setErrorMsg(message);
        return result;
    }
}
