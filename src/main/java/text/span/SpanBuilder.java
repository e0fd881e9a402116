/*
 * Builds styled text by appending strings, each with its own spans, into one
 * SpannableStringBuilder. It can also record break positions, which are read back by index.
 */
package text.span;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpanBuilder {
    public SpannableStringBuilder text = new SpannableStringBuilder();
    public List<Integer> breakPoints = new ArrayList<>();

    @NonNull
    public static SpanBuilder create() {
        return new SpanBuilder();
    }

    @NonNull
    public SpanBuilder append(@Nullable SpanText text) {
        if (text == null)
            return this;

        this.text.append(text.getText());

        SpanItem[] spans = text.getSpans();
        if (spans == null)
            return this;

        // Each span covers exactly the text that was just appended.
        for (SpanItem span : spans) {
            if (span == null)
                continue;

            // Example: with "ab" already present, appending "cde" gives length 5, so begin is 2
            // and end is 5.
            int begin = this.text.length() - text.getText().length();
            int end = this.text.length();
            this.text.setSpan(span.getSpan(), begin, end, span.getFlags());
        }

        return this;
    }

    public int length() {
        return this.text.length();
    }

    // Records the current length so the position can be looked up later with getBreakPoint.
    @NonNull
    public SpanBuilder markBreak() {
        breakPoints.add(this.text.length());
        return this;
    }

    @NonNull
    public SpanBuilder append(@Nullable String text) {
        // A plain string becomes a SpanText with no spans.
        return text == null ? this : append(SpanText.builder(text).build());
    }

    @NonNull
    public SpanBuilder setSpan(@Nullable SpanItem span, int begin, int end) {
        if (span != null) {
            // A range that ends past the text or at 0, or that begins at or after its length, is
            // dropped silently.
            if (begin < this.text.length() && end > 0 && end <= this.text.length()) {
                this.text.setSpan(span.getSpan(), begin, end, span.getFlags());
            }
        }
        return this;
    }

    @NonNull
    public SpannableString toSpannableString() {
        // Copies the current text and spans, so later appends do not change the returned string.
        return new SpannableString(this.text);
    }

    public int getBreakPoint(int index) {
        // Index counts markBreak calls in order; an index out of range throws
        // IndexOutOfBoundsException.
        return breakPoints.get(index);
    }
}
