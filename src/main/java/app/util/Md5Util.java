package app.util;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MD5 of text or files as 32 lower-case hex characters.
 */
public class Md5Util {

    /**
     * Hashes the UTF-8 bytes; null is hashed as the empty string.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the whole file as 32 lower-case hex characters.
     */
    public static String fileMd5(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        byte[] bytes = digest.digest();
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return builder.toString();
    }

    /**
     * Writes dir/md5.txt: a JSON object from each file's path relative to dir to its MD5.
     */
    public static void writeMd5File(File dir) throws NoSuchAlgorithmException, IOException {
        Map<String, String> md5Map = new LinkedHashMap<>();
        collectMd5(dir, "", md5Map);
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "md5.txt")), StandardCharsets.UTF_8);
        try {
            writer.write(new JSONObject(md5Map).toString());
        } finally {
            writer.close();
        }
    }

    private static void collectMd5(File dir, String prefix, Map<String, String> md5Map) throws NoSuchAlgorithmException, IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                collectMd5(file, name + "/", md5Map);
            } else if (!"md5.txt".equals(name)) {
                md5Map.put(name, fileMd5(file));
            }
        }
    }
}
