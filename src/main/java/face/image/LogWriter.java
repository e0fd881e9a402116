/*
 * Appends one timestamped line per call to a log file under external storage, opening, flushing
 * and closing the file each time.
 */
package face.image;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void writeLog(String log) {
        File file = new File(Environment.getExternalStorageDirectory(), "elnoren/weltarix/log.txt");
        FileWriter fw = null;
        try {
            // The second argument opens the file in append mode, so earlier entries are kept. I/O
            // errors are only printed and never reach the caller.
            fw = new FileWriter(file, true);
            fw.write(timeFormat.format(new Date()) + ":" + log + "\n");
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
