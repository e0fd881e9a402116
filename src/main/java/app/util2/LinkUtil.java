package app.util2;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the web addresses, e-mail addresses and phone numbers of a text into clickable spans
 * that report the tapped value to a {@link LinkClickListener}.
 */
public class LinkUtil {

    /**
     * Taps on the links of a text. The list screens each handle the events they need, under their
     * own names, so every event has a default that does nothing; a tapped address is reported to
     * all of its events.
     */
    public interface LinkClickListener {

        // ---- web address

        default void onUrlClick(String url) {}

        default void onLink(String url) {}

        default void onLinkClick(String url) {}

        default void onLinkTap(String url) {}

        default void onLinkDismiss(String url) {}

        // ---- e-mail address

        default void onEmail(String email) {}

        // ---- phone number

        default void onPhoneClick(String phoneNumber) {}

        default void onContact(String phone) {}

        default void onNumberClick(String numbers) {}

        // ---- "#topic" and "@name"

        default void onHashtagClick(String topic) {}

        default void onAtClick(String name) {}
    }

    /**
     * Same as {@link #addLinks(Spannable, LinkClickListener, String)}.
     */
    public static void linkify(Spannable text, LinkClickListener listener, String urlPattern) {
        addLinks(text, listener, urlPattern);
    }

    /**
     * Adds the spans. Web addresses are found with urlPattern, or with the platform's web address
     * pattern when it is null; e-mail addresses and phone numbers that overlap an address are
     * skipped.
     */
    public static void addLinks(Spannable text, final LinkClickListener listener, String urlPattern) {
        if (text == null || listener == null) {
            return;
        }
        Pattern webPattern = urlPattern == null ? Patterns.WEB_URL : Pattern.compile(urlPattern);
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(text);
        while (matcher.find()) {
            final String email = matcher.group();
            setSpan(text, matcher.start(), matcher.end(), new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onEmail(email);
                }
            });
        }
        matcher = webPattern.matcher(text);
        while (matcher.find()) {
            if (matcher.end() <= matcher.start()) {
                continue;
            }
            final String url = matcher.group();
            setSpan(text, matcher.start(), matcher.end(), new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onUrlClick(url);
                    listener.onLink(url);
                    listener.onLinkClick(url);
                    listener.onLinkTap(url);
                }
            });
        }
        matcher = Patterns.PHONE.matcher(text);
        while (matcher.find()) {
            final String phone = matcher.group();
            // Short digit runs (years, counts) are not phone numbers.
            if (phone.replaceAll("\\D", "").length() < 7) {
                continue;
            }
            setSpan(text, matcher.start(), matcher.end(), new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onPhoneClick(phone);
                    listener.onContact(phone);
                    listener.onNumberClick(phone);
                }
            });
        }
    }

    /**
     * Sets the span unless the range already holds a link.
     */
    private static void setSpan(Spannable text, int start, int end, LinkSpan span) {
        if (text.getSpans(start, end, LinkSpan.class).length > 0) {
            return;
        }
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A link drawn in the theme's link colour, not underlined.
     */
    public abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
