/*
 * Builds a spannable string by appending plain or styled segments, with each StyledText's spans
 * covering only the segment just appended. addMark records the current length so callers can later
 * style a range between marks with setSpan or setSpanFlag. toSpannable copies the result into a
 * SpannableString.
 */
package app.login.invitecode.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SpannableTextBuilder {

    private final SpannableStringBuilder text = new SpannableStringBuilder();

    /**
     * Each entry is the text length at the moment addMark ran, and addMark returns the entry's
     * index.
     */
    private final List<Integer> marks = new ArrayList<>();


    @NonNull
    public static SpannableTextBuilder create() {
        return new SpannableTextBuilder();
    }

    @NonNull
    public SpannableTextBuilder appendStyled(@Nullable StyledText styledText) {
        if (styledText != null) {
            text.append(styledText.getText());
            Object[][] spans = styledText.getSpans();
            if (spans != null) {
                for (int i = 0; i < spans.length; i++) {
                    Object span = spans[i][0];
                    int flag = (int) spans[i][1];
                    if (span != null) {
                        // The range is computed after appending; for example, with "ab" already
                        // present, appending "cde" gives from 2 and to 5.
                        int from = text.length() - styledText.getText().length();
                        int to = text.length();
                        text.setSpan(span, from, to, flag);
                    }
                }
            }
        }
        return this;
    }

    public int getLength() {
        return text.length();
    }

    public int addMark() {
        marks.add(text.length());
        return marks.size() - 1;
    }

    @NonNull
    public SpannableTextBuilder appendText(@Nullable String text) {
        if (text != null) {
            return appendStyled(StyledText.builder(text).build());
        }
        return this;
    }

    @NonNull
    public SpannableTextBuilder setSpanFlag(@Nullable Object span, int from, int to) {
        return setSpan(span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, from, to);
    }

    @NonNull
    public SpannableTextBuilder setSpan(@Nullable Object span, int flag, int from, int to) {
        if (span == null) {
            return this;
        }
        // With length 5, the ranges (5,5) and (0,6) are ignored and (2,4) is applied.
        if (from >= text.length() || to <= 0 || to > text.length()) {
            return this;
        }
        text.setSpan(span, from, to, flag);
        return this;
    }

    /**
     * Throws IndexOutOfBoundsException for an index that addMark never returned.
     */
    public int getMark(int markIndex) {
        return marks.get(markIndex);
    }


    @NonNull
    public SpannableString toSpannable() {
        return new SpannableString(text);
    }


}
