/*
 * Static logging holder marked deprecated that keeps shared file and writer references, a
 * timestamp format, a counter and a Gson instance, with its write methods synchronized on the
 * class.
 */
package app.net.http;

import app.json.GsonFactory;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;

@Deprecated
public class DebugLog {

    public static File logFile;

    public static File backupFile;

    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static BufferedWriter logWriter;

    public static BufferedWriter backupWriter;


    public static int logCount = 0;

    public static final Gson gson = GsonFactory.configureBuilder().create();

    public synchronized static void writeEntry(String text, String data) {
    }


    public synchronized static void writeMessage(String text) {
        // Passes the message as the data argument, with no label.
        writeEntry(null, text);
    }

    public synchronized static void logMessage(String text) {
    }
}
