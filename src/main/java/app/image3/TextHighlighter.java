package app.image3;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import app.datalist.TitleProvider;
import app.util2.StringUtils3;

/**
 * Colors the search keyword in list texts. The keyword is the title of the screen the view sits
 * in when that screen is a {@link TitleProvider} (the search screens); elsewhere texts are shown
 * unchanged.
 */
public class TextHighlighter {

    public static final int HIGHLIGHT_COLOR = Color.parseColor("#33adff");

    /**
     * The search keyword of the screen context belongs to, or null; a ContextWrapper's base
     * context is checked as well.
     */
    public static String getKeyword(Context context) {
        if (context instanceof TitleProvider) {
            return ((TitleProvider) context).getTitleText();
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof TitleProvider) {
                return ((TitleProvider) baseContext).getTitleText();
            }
        }
        return null;
    }

    /**
     * text with every occurrence of keyword (ignoring case) colored; spans of text are kept.
     */
    public static SpannableStringBuilder highlight(CharSequence text, String keyword) {
        return StringUtils3.highlight(text, keyword, HIGHLIGHT_COLOR);
    }

    /**
     * text with the keyword of the screen context belongs to colored.
     */
    public static CharSequence highlight(Context context, CharSequence text) {
        return highlight(text, getKeyword(context));
    }

    public static CharSequence formatContent(Context context, CharSequence text) {
        return highlight(context, text);
    }

    /**
     * Shows text in textView with the keyword of its screen colored.
     */
    public static void setText(TextView textView, CharSequence text) {
        textView.setText(highlight(textView.getContext(), text));
    }

    public static void highlight(TextView textView, CharSequence text) {
        setText(textView, text);
    }

    public static void setHighlightedText(TextView textView, CharSequence text) {
        setText(textView, text);
    }

    public static void setHighlightText(TextView textView, CharSequence text) {
        setText(textView, text);
    }

    public static void setTitleText(TextView textView, CharSequence text) {
        setText(textView, text);
    }
}
