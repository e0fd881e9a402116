package app.cloud.audio;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the "crc" the cloud disk knows a file by: the hex MD5 of the stream, taken from the
 * first and last 512 KB only when the stream holds more than 1 MB, with the length mixed in.
 */
public class StreamUtils {

    private static final int PART_SIZE = 512 * 1024;

    public static String readString(InputStream in) throws IOException {
        return computeCrc(in);
    }

    public static String readStream(InputStream in) throws IOException {
        return computeCrc(in);
    }

    public static String readToString(InputStream in) throws IOException {
        return computeCrc(in);
    }

    public static String readAll(InputStream in) throws IOException {
        return computeCrc(in);
    }

    public static String computeCrc(InputStream in) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[PART_SIZE];
        long total = in.available();
        if (total > 2 * PART_SIZE) {
            md5.update(buffer, 0, readFully(in, buffer));
            in.skip(total - 2 * PART_SIZE);
            md5.update(buffer, 0, readFully(in, buffer));
        } else {
            total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
                total += n;
            }
        }
        md5.update(Long.toHexString(total).getBytes());
        StringBuilder res = new StringBuilder();
        for (byte b : md5.digest()) {
            res.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return res.toString();
    }

    // Fills the buffer unless the stream ends first; returns the number of bytes read.
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n == -1) {
                break;
            }
            read += n;
        }
        return read;
    }
}
