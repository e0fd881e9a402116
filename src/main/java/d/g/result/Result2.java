/*
 * Immutable pair of an int code and an optional value, with negative constants for failure,
 * cancellation and timeout.
 */
package d.g.result;

import android.support.annotation.Nullable;

public class Result2 {

    public static final int CODE_FAILED = -1;
    public static final int CODE_CANCELLED = -2;
    public static final int CODE_TIMEOUT = -3;

    public final int code;
    public final Object value;

    public Result2(int code, @Nullable Object value) {
        this.code = code;
        this.value = value;
    }

    @Nullable
    public <T> T getValue() {
        // This is an unchecked cast, so a wrong T shows up as a ClassCastException where the
        // caller uses the value.
        return (T) value;
    }

    public int getCode() {
        return code;
    }

}
