/*
 * Turns strings, or a file's bytes, into lower-case hex MD5 digests. The helpers differ in how
 * text becomes bytes (the platform default charset, or GBK in md5Gbk) and in what they return for
 * null or empty input: null for md5Hex, md5Half and md5Gbk, "" for md5. Every hex helper writes
 * two characters per byte, giving 32 characters, and md5Half keeps the middle 16.
 */
package app.util2;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Hashes value when it is non-empty, otherwise hashes fallback. If fallback is also null or
     * empty, md5Hex returns null.
     */
    public static String md5WithFallback(String value, String fallback) {
        if (!StringUtils3.isEmpty(value)) return md5Hex(value);
        return md5Hex(fallback);
    }

    public static String md5Half(String text) {
        String result = null;
        if (null != text && text.length() != 0) {
            try {
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so non-ASCII text can hash
                // differently from md5Gbk.
                messagedigest.update(text.getBytes());
                byte[] bytes = messagedigest.digest();
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bytes.length; i++) {
                    int byteValue = bytes[i];
                    // Java bytes are signed, so adding 256 gives the unsigned value. For example,
                    // -1 becomes 255, which is written "ff".
                    if (byteValue < 0) {
                        byteValue += 256;
                    }
                    // Pads small values, for example 0x0a to "0a". This keeps exactly two
                    // characters per byte, so the string is always 32 long and the substring(8,
                    // 24) below stays in range.
                    if (byteValue < 16) {
                        sb.append("0");
                    }

                    sb.append(Integer.toHexString(byteValue));
                }
                // Keeps hex characters 8 to 23, which are 16 characters from the middle of the
                // 32-character digest.
                result = sb.toString().substring(8, 24);
            } catch (NoSuchAlgorithmException nsaex) {
                nsaex.printStackTrace();
            }
        }
        return result;
    }

    public static String md5Hex(String text) {
        String result = null;
        if (null != text && text.length() != 0) {
            try {
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                messagedigest.update(text.getBytes());
                byte[] bytes = messagedigest.digest();
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bytes.length; i++) {
                    int byteValue = bytes[i];
                    if (byteValue < 0) {
                        byteValue += 256;
                    }
                    if (byteValue < 16) {
                        sb.append("0");
                    }

                    sb.append(Integer.toHexString(byteValue));
                }
                result = sb.toString();
            } catch (NoSuchAlgorithmException nsaex) {
                nsaex.printStackTrace();
            }
        }
        return result;
    }

    public static String md5Gbk(String text) {
        if ((text == null) || (text.length() == 0))
            return null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Encodes the text as GBK before hashing, so Chinese text gives the same digest on any
            // platform that supports GBK.
            md5.update(text.getBytes(Charset.forName("GBK")));
            byte[] res = md5.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < res.length; i++) {
                int byteValue = res[i];
                if (byteValue < 0)
                    byteValue += 256;
                if (byteValue < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(byteValue));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike md5Hex, returns "" rather than null for empty input, and also "" if MD5 is
     * unavailable.
     */
    public static String md5(String text) {
        if (StringUtils3.isEmpty(text)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(text.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff has the same effect as the +256 step in the other methods. For example,
                // byte -16 becomes "f0".
                String temp = Integer.toHexString(b & 0xff);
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

    /**
     * The MD5 of a file's bytes as 32 lower-case hex characters; "" when the file cannot be read.
     */
    public static String fileMd5(java.io.File file) {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads the file in 8192-byte chunks, so a large file is never held in memory whole.
            while ((read = in.read(buffer)) != -1) {
                // Only the first `read` bytes are hashed, because the last chunk may fill only
                // part of the buffer.
                md5.update(buffer, 0, read);
            }
            StringBuilder result = new StringBuilder();
            for (byte b : md5.digest()) {
                // "%02x" pads each byte to two characters, giving 32 in total.
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
