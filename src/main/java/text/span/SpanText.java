/*
 * Holds a string and the spans to apply over all of it, built through SpanTextBuilder. SpanBuilder
 * appends the text and applies each span across it.
 */
package text.span;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SpanText {
    public final String text;
    public final SpanItem[] spans;

    public SpanText(SpanTextBuilder builder) {
        this.text = builder.text;
        // Copies the builder's list into a new array, so spans added to the builder after build do
        // not reach this instance.
        this.spans = new SpanItem[builder.spans.size()];
        builder.spans.toArray(this.spans);
    }

    public static SpanTextBuilder builder(@NonNull String text) {
        return new SpanTextBuilder(text);
    }

    public String getText() {
        return text;
    }

    public SpanItem[] getSpans() {
        return spans;
    }

    public static class SpanTextBuilder {
        public String text;
        public List<SpanItem> spans = new ArrayList<>();

        public SpanTextBuilder(@NonNull String text) {
            this.text = text;
        }

        // Null entries are skipped.
        public SpanTextBuilder addSpan(@Nullable SpanItem... spans) {
            if (spans != null) {
                for (SpanItem span : spans) {
                    if (span != null)
                        this.spans.add(span);
                }
            }
            return this;
        }

        /**
         * Each call makes a separate snapshot of the builder's current text and spans.
         */
        public SpanText build() {
            return new SpanText(this);
        }
    }
}
