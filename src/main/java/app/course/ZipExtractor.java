package app.course;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;

/**
 * Unpacks a downloaded, password-protected chapter archive into a folder named after the archive
 * (its path without ".zip") under the destination folder, on a background thread; the callback
 * hears about it on the main thread with the task tag.
 */
public class ZipExtractor {

    public interface ExtractCallback {
        void onStart();

        void onSuccess(String tag);

        void onError(String tag);
    }

    public static void extract(Context context, final File zip, final String destDir, final String password,
                               final String tag, final ExtractCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    if (zip != null && zip.isFile()) {
                        String name = zip.getName();
                        int dot = name.lastIndexOf(".");
                        File target = new File(destDir, dot > 0 ? name.substring(0, dot) : name);
                        ZipFile zipFile = new ZipFile(zip);
                        if (zipFile.isEncrypted() && password != null) {
                            zipFile.setPassword(password);
                        }
                        zipFile.extractAll(target.getAbsolutePath());
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(tag);
                        } else {
                            callback.onError(tag);
                        }
                    }
                });
            }
        }).start();
    }
}
