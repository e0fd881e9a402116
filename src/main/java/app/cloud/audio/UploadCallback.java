package app.cloud.audio;

import com.gartetor.loader.Result;

/**
 * Reports one cloud disk upload: its start, the bytes sent so far, and its result. On success the
 * result's status is 1 and its data is the uploaded DalneTiaFile1.
 */
public interface UploadCallback {

    void onStart();

    void onProgress(int progress, int total);

    void onResult(Result result);
}
