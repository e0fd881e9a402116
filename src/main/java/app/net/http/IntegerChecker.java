/*
 * Checks whether a string is an optionally negative run of decimal digits, so "-42" passes and
 * "4.2" fails.
 */
package app.net.http;

import java.util.regex.Pattern;

public final class IntegerChecker {
    public static boolean isInteger(String text) {
        return text != null && text.length() != 0 && intRegexp.matcher(text).matches();
    }

    private static final Pattern intRegexp = Pattern.compile("^-?\\d+$");
}
