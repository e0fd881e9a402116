package app.reader.download.progress.local;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The local copy of a downloaded book: its folder under the book directory, named by ssid, and
 * the protocol the book was downloaded with, kept in the folder's "protocol" file.
 */
public class LocalBookFile {

    public static final String PROTOCOL_FILE = "protocol";

    public File directory;
    public String protocol;

    public LocalBookFile(File directory, String protocol) {
        this.directory = directory;
        this.protocol = protocol;
    }

    /**
     * The local copy of the book in bookDir, or null when it has no folder there. With
     * needProtocol, a copy whose protocol can't be read counts as missing too.
     */
    public static LocalBookFile find(File bookDir, String ssid, boolean needProtocol) {
        File directory = new File(bookDir, ssid);
        if (!directory.isDirectory()) {
            return null;
        }
        String protocol = readProtocol(new File(directory, PROTOCOL_FILE));
        if (needProtocol && (protocol == null || protocol.isEmpty())) {
            return null;
        }
        return new LocalBookFile(directory, protocol);
    }

    private static String readProtocol(File file) {
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public File getDirectory() {
        return directory;
    }

    public String getProtocol() {
        return protocol;
    }
}
