package app.util2;

import android.text.TextUtils;

/**
 * Phone number helpers.
 */
public class PhoneUtil {

    /**
     * True when both numbers are the same once spaces, dashes and a leading +86 / 86 country code
     * are left out, for example "+86 138-0000-0000" and "13800000000".
     */
    public static boolean isSamePhone(String phone1, String phone2) {
        if (TextUtils.isEmpty(phone1) || TextUtils.isEmpty(phone2)) {
            return false;
        }
        return normalize(phone1).equals(normalize(phone2));
    }

    private static String normalize(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() > 11 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }
}
