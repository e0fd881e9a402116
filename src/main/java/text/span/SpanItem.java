/*
 * Pairs a span object with Spanned flags, defaulting to SPAN_EXCLUSIVE_EXCLUSIVE so that text
 * inserted at either edge is not covered.
 */
package text.span;

import android.support.annotation.NonNull;
import android.text.Spanned;

public class SpanItem {
    public final Object span;
    public final int flags;

    public SpanItem(@NonNull Object span) {
        this(span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpanItem(@NonNull Object span, int flags) {
        this.span = span;
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public Object getSpan() {
        return span;
    }
}
