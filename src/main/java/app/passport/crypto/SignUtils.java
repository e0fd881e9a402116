/*
 * Produces request signatures and hex digests. sign sorts the header map's keys and concatenates
 * each key with its value, skipping the sign entry. It returns the HMAC-SHA256 of that text under
 * signKey as uppercase hex via toHex; md5 is a separate helper that returns lowercase hex.
 */
package app.passport.crypto;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

    public static String sign(Map<String, String> headers, String signKey) {
        String signContent = buildSignContent(headers);
        return hmacSha256(signContent, signKey);
    }


    public static String hmacSha256(String content, String key) {
        try {
            // Key and content are both encoded as UTF-8; any failure, including a null key or
            // content, returns null.
            byte[] keyBy = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec signSecretKey = new SecretKeySpec(keyBy, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signSecretKey);
            return toHex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String buildSignContent(Map<String, String> headers) {
        // Keys are sorted in case-sensitive String order and joined with no separators, e.g. {b=2,
        // a=1, sign=x} gives "a1b2"; a null value appends "null".
        String[] tempKeys = headers.keySet().toArray(new String[0]);
        Arrays.sort(tempKeys);
        StringBuilder sb = new StringBuilder();
        for (String tempKey : tempKeys) {
            if (!tempKey.equals("sign")) {
                sb.append(tempKey);
                String value = headers.get(tempKey);
                sb.append(value);
            }
        }
        return sb.toString();
    }


    public static String toHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length);
        int digital;
        for (byte aByte : bytes) {
            // Bytes are signed, so negatives are shifted into 0–255, e.g. -1 becomes 255 and
            // prints "FF"; values below 16 get a leading zero, e.g. 10 prints "0A".
            digital = aByte;
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append(0);
            }
            md5str.append(Integer.toHexString(digital).toUpperCase());
        }
        return md5str.toString();
    }


    public static String md5(String string) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, unlike the UTF-8 used for signing.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // Pads each byte to two lowercase hex digits, e.g. 0x0a gives "0a".
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
