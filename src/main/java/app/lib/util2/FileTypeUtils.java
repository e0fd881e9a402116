package app.lib.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells image file types apart by their first bytes rather than by the file name.
 */
public class FileTypeUtils {

    /**
     * True for PNG, GIF and BMP files: these carry no EXIF orientation, so their pixels are
     * already the right way up.
     */
    public static boolean keepsOrientation(File file) {
        byte[] head = readHead(file, 4);
        if (head == null) {
            return false;
        }
        boolean png = (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        boolean gif = head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        boolean bmp = head[0] == 'B' && head[1] == 'M';
        return png || gif || bmp;
    }

    /**
     * The first count bytes of the file, or null when it is shorter or unreadable.
     */
    public static byte[] readHead(File file, int count) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] head = new byte[count];
            int read = 0;
            while (read < count) {
                int n = in.read(head, read, count - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return head;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
