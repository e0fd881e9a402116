/*
 * Rewrites a ".log" file as a ".txt" file in the same directory on a background task, then shows a
 * toast. Lines that start with "msg" and pass the StringUtils3 checks are written back with a
 * "msg=" prefix followed by text decrypted through CommonUtils2. Every other line, and any line
 * whose decryption throws, is copied unchanged. The note-dialog methods have empty bodies, so
 * calling them has no effect.
 */
package app.util2;

import android.content.Context;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.datalist.ThreadPools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.Executor;

public class LogDecryptor {
    public static Executor backgroundExecutor = ThreadPools.createExecutor(5, 5, 99);

    public static void showNote(Context context, String info) {
        showNoteWithTitle(context, info, "note");
    }

    public static void showPersistentNote(Context context, String title, String info) {
        showNoteDialog(context, title, info, true);
    }

    public static void showNoteWithTitle(Context context, String title, String info) {
        showNoteDialog(context, title, info, false);
    }

    /**
     * The body is empty, so showNote, showPersistentNote and showNoteWithTitle all end here
     * without showing anything.
     */
    public static void showNoteDialog(Context context, String title, String info, boolean persistent) {
    }

    public static void hideNote(Context context) {
    }

    /**
     * Prepares the debug note overlay; like showNoteDialog and hideNote it has nothing to set up,
     * as the overlay is not part of this build.
     */
    public static void init(Context context) {
    }

    /**
     * Returns at once. The file work runs in doInBackground, and onComplete shows the toast.
     * doInBackground returns null on every path, so the result carries no information about what
     * was written.
     */
    public static void decryptLogFile(final Context context, final File logFile) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                if (logFile != null && logFile.exists()) {
                    File parentFile = logFile.getParentFile();
                    String fileName = logFile.getName();
                    String txtFileName = "";
                    // Only names that end in ".log" are handled; any other file returns before
                    // anything is written. For example, "app.log" loses its last 4 characters to
                    // become "app", and the output is "app.txt".
                    if (fileName.endsWith(".log")) {
                        txtFileName = fileName.substring(0, fileName.length() - 4);
                    } else {
                        return null;
                    }
                    File newLogFile = new File(parentFile.getPath() + "/" + txtFileName + ".txt");
                    // An earlier output with the same name is removed before the new one is
                    // written.
                    if (newLogFile.exists()) {
                        newLogFile.delete();
                    }
                    BufferedWriter writer = null;
                    BufferedReader reader = null;
                    try {
                        // Both the reader and the writer use UTF-8, so non-ASCII lines are copied
                        // as they were read.
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), "UTF-8"));
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newLogFile), "UTF-8"));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            if (!StringUtils3.isNotEmpty(line) && line.startsWith("msg")) {
                                // Drops the first 3 characters, which are "msg". For example,
                                // "msgXYZ" leaves "XYZ".
                                String msg = line.substring(3);
                                System.out.println("msg==" + msg);
                                if (!StringUtils3.isNotEmpty(msg)) {
                                    String nlMsg;
                                    try {
                                        nlMsg = CommonUtils2.decryptHexWithKey("LOG_DECRYPT_KEY", msg);
                                    } catch (Exception e) {
                                        writer.write(line);
                                        writer.newLine();
                                        continue;
                                    }
                                    // The continue skips the copy below, so each input line
                                    // produces exactly one output line.
                                    if (!StringUtils3.isNotEmpty(nlMsg)) {
                                        nlMsg = "msg=" + nlMsg;
                                        writer.write(nlMsg);
                                        writer.newLine();
                                        continue;
                                    }
                                }
                            }
                            // Every line that was not rewritten is copied as is, so the output has
                            // the same number of lines as the input.
                            writer.write(line);
                            writer.newLine();
                        }
                        System.out.println("完成了");

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the BufferedWriter flushes its buffer. Without the close, the
                        // last lines could be lost.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }
        }).execute(new TaskCallback<Object>() {
            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete(Object obj) {
                ToastUtils2.show(context, "解密完成,解密后的文件在同一目录下");
            }
        });
    }

}
