/*
 * Copies content Uris to file paths on a background task and reports the outcome through LiveData.
 * Uris and paths are paired by index.
 */
package app.gallery;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.Uri;

import app.file.util.FileUtils2;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;

import java.io.File;
import java.util.List;

public class FileCopier {

    public static LiveData<Boolean> copyUrisToFiles(Context context, List<Uri> uris, List<String> paths) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Empty input or lists of different sizes fail at once with false, and no task starts. For
        // example, two Uris with three paths post false.
        if (uris.isEmpty() || uris.size() != paths.size()) {
            result.postValue(false);
            return result;
        }

        // The task holds the application context rather than the caller's context, so a passed-in
        // Activity is not kept alive by the background work.
        Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                for (int i = 0; i < uris.size(); i++) {
                    try {
                        FileUtils2.copyUriToFile(appContext, uris.get(i), new File(paths.get(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean value) {
                result.postValue(value);
            }

            @Override
            public void onError(Throwable e) {
                // False is posted only if the task itself fails, not for failures of individual
                // copies.
                result.postValue(false);
            }
        });
        return result;
    }
}
