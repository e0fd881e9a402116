package app.util.common.codec;

import android.support.annotation.NonNull;

/**
 * Hexadecimal text for byte arrays: two lower-case digits per byte.
 */
public class Hex {

    public static final char[] DIGITS = "0123456789abcdef".toCharArray();

    @NonNull
    public static String toHex(@NonNull byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Accepts upper- or lower-case digits; an odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    @NonNull
    public static byte[] toBytes(@NonNull String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex digit at " + (i * 2));
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
