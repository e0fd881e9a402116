// Stand-in for the app's downloaded-video file encryption library (not in the sources): a file
// counts as encrypted when it starts with MAGIC; decrypt writes the rest to a temp file under the
// cache "temp" folder and returns its path; clear deletes a decrypted temp file.
package app.core.crypto.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.file.util.StorageDirs;

public class EncryptionHelper {

    private static final byte[] MAGIC = "ELNENC01".getBytes(StandardCharsets.US_ASCII);
    private static final String TEMP_NAME = "a1b2c3d4e5f6g7h8j9k0x";
    private static final EncryptionHelper INSTANCE = new EncryptionHelper();

    public static EncryptionHelper getInstance() {
        return INSTANCE;
    }

    public boolean isEncrypted(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() < MAGIC.length) {
            return false;
        }
        byte[] head = new byte[MAGIC.length];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) != MAGIC.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return Arrays.equals(head, MAGIC);
    }

    public String decrypt(Context context, String path) throws IOException {
        File dir = StorageDirs.cacheSubdirectory(context, "temp").getDirectory();
        File out = new File(dir, TEMP_NAME);
        try (InputStream in = new FileInputStream(path); OutputStream os = new FileOutputStream(out)) {
            long skipped = in.skip(MAGIC.length);
            if (skipped != MAGIC.length) {
                throw new IOException("bad encrypted file " + path);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        }
        return out.getAbsolutePath();
    }

    public void clear(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
