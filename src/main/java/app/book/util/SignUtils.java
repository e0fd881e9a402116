package app.book.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名工具：the signature of request parameters and the cache key of an address are the
 * lowercase hex MD5 of their UTF-8 text. Null text gives null.
 */
public class SignUtils {

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signature of the joined parameters and key.
     */
    public static String sign(String text) {
        return md5(text);
    }

    public static String encode(String text) {
        return md5(text);
    }

    /**
     * Key of an address, e.g. for a cached resource.
     */
    public static String digest(String text) {
        return md5(text);
    }

    public static String generateKey(String text) {
        return md5(text);
    }
}
