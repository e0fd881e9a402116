package app.mobile.feature.dalnetia;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.gartetor.loader.Result;

import app.cloud.audio.UploadCallback;
import cloud.belrafen.upload.CloudUploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads local files to the cloud disk one after another. Each upload runs through
 * CloudUploadManager, which must be started on the main thread; the task waits for each result
 * before starting the next. The first failed file ends the task with that file's result; when
 * all succeed the result carries the list of upload results' data, in the order of the paths.
 */
public class UploadTask extends AsyncTask<String, Integer, Result> {

    public interface TaskListener {
        void onStart();

        void onProgress(int progress, int total);

        void onResult(Result result);
    }

    public final List<String> paths = new ArrayList<>();
    public TaskListener listener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadTask(List<String> paths) {
        if (paths != null) {
            this.paths.addAll(paths);
        }
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Result doInBackground(String... params) {
        List<Object> uploaded = new ArrayList<>();
        int total = paths.size();
        for (int i = 0; i < total; i++) {
            File file = new File(paths.get(i));
            if (!file.exists()) {
                Result result = new Result();
                result.setStatus(Result.STATUS_FAILED);
                result.setMessage("文件不存在");
                return result;
            }
            Result result = uploadOne(Uri.fromFile(file));
            if (result == null || result.getStatus() != Result.STATUS_SUCCESS) {
                return result;
            }
            uploaded.add(result.getData());
            publishProgress(i + 1, total);
        }
        Result result = new Result();
        result.setStatus(Result.STATUS_SUCCESS);
        result.setData(uploaded);
        return result;
    }

    /**
     * Starts the upload on the main thread and blocks this worker until its result arrives.
     * Returns null when the wait is interrupted.
     */
    private Result uploadOne(final Uri uri) {
        final CountDownLatch latch = new CountDownLatch(1);
        final Result[] holder = new Result[1];
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CloudUploadManager.getInstance().startUpload(uri, new UploadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, int total) {
                    }

                    @Override
                    public void onResult(Result result) {
                        holder[0] = result;
                        latch.countDown();
                    }
                });
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return holder[0];
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null && values.length >= 2) {
            listener.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
