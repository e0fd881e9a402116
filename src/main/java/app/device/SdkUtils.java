/*
 * Reports fixed SDK version values, produces salted MD5 signatures as lowercase hex, and checks
 * strings for null or empty.
 */
package app.device;

import java.security.MessageDigest;

/**
 * SDK 相关工具类
 */
public class SdkUtils {

    // SDK 版本号定义
    private static final String SDK_VERSION_NAME = "1.0.11";
    private static final int SDK_VERSION_CODE = 11;

    // 使用 MD5 签名的盐值
    public static final String SALT = "20111203";

    public static int getVersionCode() {
        return SDK_VERSION_CODE;
    }

    public static String getVersionName() {
        return SDK_VERSION_NAME;
    }

    /**
     * MD5签名（原始字符串后拼接盐值）
     *
     * @param org 原始字符串
     * @return 十六进制签名，失败时返回空字符串
     */
    public static String md5Sign(String org) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The constant SALT is appended to the input before its UTF-8 bytes are hashed; a null
            // input becomes the text "null" through String.format.
            byte[] digest = md.digest(String.format("%s%s", org, SALT).getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                // Masking turns a signed byte into 0 to 255 and single digits are padded, so byte
                // 10 gives "0a" and byte -1 gives "ff"; the result is always 32 characters.
                int unsignedByte = b & 0XFF;
                String hex = Integer.toHexString(unsignedByte);
                if (1 == hex.length()) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception ex) {
        }
        return "";
    }

    public static boolean isEmpty(String text) {
        if (text == null || "".equals(text)) {
            return true;
        }
        return false;
    }

}
