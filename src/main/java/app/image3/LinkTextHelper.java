package app.image3;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a text with its web addresses (see {@link LinkUtils#URL_PATTERN}) as tappable links. A tap
 * tells the {@link LinkClickListener} and opens the address in the app's web viewer.
 */
public class LinkTextHelper {

    private static final Pattern URL = Pattern.compile(LinkUtils.URL_PATTERN);

    /**
     * What happens on a tap on a link; a callback not overridden does nothing, and
     * {@link #onOpenUrl(String)} opens the address.
     */
    public static abstract class LinkClickListener {

        private Context context;

        /** Set while a text selection of the link's text view is showing; taps then open nothing. */
        public boolean selecting;

        /** Set to swallow the one tap that ends a selection. */
        public boolean suppressClick;

        /**
         * A link was tapped; called first.
         */
        public void onLinkClick(String url) {
        }

        /**
         * A link was tapped; called after {@link #onLinkClick(String)}, before the address opens.
         */
        public void onUrlClicked(String url) {
        }

        /**
         * Opens the address in the app's web viewer.
         */
        public void onOpenUrl(String url) {
            WebViewLauncher.openUrlWithOrientation(context, url, useOrientation());
        }

        public void onCopyUrl(String url) {
        }

        /**
         * Whether the opened page may turn to landscape.
         */
        public boolean useOrientation() {
            return false;
        }
    }

    /**
     * A tappable address; an address without scheme is opened with "http://".
     */
    private static class LinkSpan extends ClickableSpan {

        private final String url;
        private final LinkClickListener listener;
        private final int color;

        LinkSpan(String url, LinkClickListener listener, int color) {
            this.url = url;
            this.listener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if (listener.selecting || listener.suppressClick) {
                listener.suppressClick = false;
                return;
            }
            String target = url.matches("(?i)^(https?|ftp)://.*") ? url : "http://" + url;
            listener.onLinkClick(target);
            listener.onUrlClicked(target);
            listener.onOpenUrl(target);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
        }
    }

    /**
     * Shows text in textView with its addresses as links drawn in linkColor.
     */
    public static void applyLinks(Context context, TextView textView, CharSequence text, LinkClickListener listener, int linkColor) {
        listener.context = context;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        Matcher matcher = URL.matcher(ssb);
        while (matcher.find()) {
            ssb.setSpan(new LinkSpan(matcher.group(), listener, linkColor),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows text in textView with its addresses as links in the view's link color.
     */
    public static void setLinkText(Context context, TextView textView, CharSequence text, LinkClickListener listener) {
        applyLinks(context, textView, text, listener, textView.getLinkTextColors().getDefaultColor());
    }

    public static void bindLinkText(Context context, TextView textView, CharSequence text, LinkClickListener listener) {
        setLinkText(context, textView, text, listener);
    }
}
