/*
 * Holds a string plus rows of span objects and their flags, stored as span at index 0 and an
 * Integer flag at index 1, the layout SpannableTextBuilder reads. StyledTextBuilder gathers spans,
 * defaulting to SPAN_EXCLUSIVE_EXCLUSIVE, and build() flattens them into those rows.
 */
package app.login.invitecode.text;

import android.support.annotation.NonNull;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class StyledText {

    private final String text ;
    private final Object[][] spans;

    public static StyledTextBuilder builder(@NonNull String text) {
        return new StyledTextBuilder(text);
    }

    public StyledText(StyledTextBuilder styledTextBuilder) {
        text = styledTextBuilder.text;
        // The builder keeps each span as its own one-row array, so n added spans become n rows of
        // two cells here.
        spans = new Object[styledTextBuilder.spanList.size()][2];
        for (int i = 0; i < spans.length; i++) {
            Object[][] objectArray = styledTextBuilder.spanList.get(i);
            spans[i][0] = objectArray[0][0];
            spans[i][1] = objectArray[0][1];
        }
    }


    public StyledText(String text, Object span, int spanFlag) {
        this.text = text;
        // The span may be null; SpannableTextBuilder skips null spans when it appends.
        this.spans = new Object[][]{{span, spanFlag}};
    }


    public String getText() {
        return text;
    }

    public Object[][] getSpans() {
        return spans;
    }


    public static class StyledTextBuilder {
        private String text;
        private List<Object[][]> spanList = new ArrayList<>();

        public StyledTextBuilder(@NonNull String text) {
            this.text = text;

        }

        // 设置样式
        public StyledTextBuilder addSpan(@NonNull Object span) {
            return addSpanWithFlags(span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public StyledTextBuilder addSpanWithFlags(@NonNull Object span,
                                                  int flags) {
            // The row is wrapped in an outer array so that the StyledText constructor can read it
            // back as objectArray[0].
            Object[][] spanInfo = new Object[][]{
                    {span, flags}
            };
            spanList.add(spanInfo);
            return this;
        }

        public StyledText build() {
            return new StyledText(this);
        }
    }
}
