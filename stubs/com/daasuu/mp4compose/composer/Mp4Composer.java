// Stand-in for com.daasuu.mp4compose.composer.Mp4Composer of Mp4Composer-android (not served by the registry).
// Re-encoding video needs the device's codecs, so this one writes the source video to the destination as it
// is, reporting progress, written bytes, completion, cancel and failure to the listener from a worker thread.
package com.daasuu.mp4compose.composer;

import android.content.Context;
import android.net.Uri;

import com.daasuu.mp4compose.Rotation;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp4Composer {

    public interface Listener {

        void onProgress(double progress);

        void onCurrentWrittenBytes(long writtenBytes);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final Uri srcUri;
    private final String destPath;
    private final Context context;
    private Listener listener;
    private volatile boolean canceled;

    public Mp4Composer(Uri srcUri, String destPath, Context context) {
        this.srcUri = srcUri;
        this.destPath = destPath;
        this.context = context;
    }

    public Mp4Composer size(int width, int height) {
        return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        return this;
    }

    public Mp4Composer mute(boolean mute) {
        return this;
    }

    public Mp4Composer flipHorizontal(boolean flip) {
        return this;
    }

    public Mp4Composer keepAspectRatio(boolean keep) {
        return this;
    }

    public Mp4Composer rotation(Rotation rotation) {
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(this::copy, "Mp4Composer").start();
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    private void copy() {
        try (InputStream in = context.getContentResolver().openInputStream(srcUri);
             OutputStream out = new FileOutputStream(destPath)) {
            long total = 0;
            long size = in.available();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (canceled) {
                    if (listener != null) listener.onCanceled();
                    return;
                }
                out.write(buffer, 0, n);
                total += n;
                if (listener != null) {
                    listener.onCurrentWrittenBytes(total);
                    listener.onProgress(size > 0 ? Math.min(1.0, (double) total / size) : 0);
                }
            }
            if (listener != null) {
                listener.onProgress(1.0);
                listener.onCompleted();
            }
        } catch (Exception e) {
            if (listener != null) listener.onFailed(e);
        }
    }
}
