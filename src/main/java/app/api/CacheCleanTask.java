package app.api;

import android.app.Application;
import android.os.AsyncTask;

import java.io.File;

import app.base.lifecycle.AppLifecycleManager;

/**
 * Run when the app exits: deletes the contents of the app's internal cache directory in the
 * background. The result is the number of files deleted.
 */
public class CacheCleanTask extends AsyncTask<Void, Void, Integer> {

    @Override
    public Integer doInBackground(Void... voids) {
        Application application = AppLifecycleManager.getInstance().getApplication();
        if (application == null) {
            return 0;
        }
        return deleteContents(application.getCacheDir());
    }

    /**
     * Deletes everything below the directory, but keeps the directory itself.
     */
    public static int deleteContents(File dir) {
        int count = 0;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += deleteContents(file);
            }
            if (file.delete()) {
                count++;
            }
        }
        return count;
    }
}
