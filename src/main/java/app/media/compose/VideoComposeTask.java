/*
 * Compresses one video from a source Uri into an mp4 file with Mp4Composer on a background thread.
 * Builder collects options, and build() constructs the task, which registers itself with the given
 * ComposerManager. start() spawns a thread that fills in any missing output path, size and bitrate
 * from the source metadata and then starts the composer, and cancel() stops it. Library events
 * arrive through progressCallback, which reposts each one to the main thread, tells the queue
 * listener on finish, cancel or failure, and forwards the event to the user callback unless the
 * manager's lifecycle owner is destroyed.
 */
package app.media.compose;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import app.file.util.FileUtils2;
import app.file.util.StorageDirs;
import app.media.util.MediaUtils;

import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.media.composer.ComposerManager;
import com.daasuu.mp4compose.Rotation;
import com.daasuu.mp4compose.composer.Mp4Composer;

import java.io.File;

/**
 * 视频压缩任务
 */
public class VideoComposeTask extends ComposeTask {
    /**
     * 参考尺寸540
     */
    public static final int SIZE_SMALL = 540;
    /**
     * 参考尺寸720
     */
    public static final int SIZE_MEDIUM = 720;
    /**
     * 参考尺寸1080
     */
    public static final int SIZE_LARGE = 1080;

    /**
     * Every progressCallback event is posted through this handler, so ComposeCallback methods and
     * the queue listener run on the main thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public final ComposerManager manager;

    public final Context context;
    public final Uri sourceUri;

    /**
     * cancelled stays true once set. started is true from start() until a completion, cancel or
     * failure event clears it on the main thread.
     */
    public boolean cancelled;
    public boolean started;

    /**
     * 任务状态监听器
     */
    public TaskListener listener;

    /**
     * 处理回调
     */
    public final ComposeCallback callback;

    /**
     * A null outputFile, or zero in outWidth, outHeight or bitrate, means unset; prepareOutput
     * fills these in before composing.
     */
    public File outputFile;
    public int outWidth;
    public int outHeight;
    public int bitrate;
    public int maxSize;
    public final int rotation;

    public final boolean mute;
    public final boolean flip;
    public final boolean keepAspect;
    public Mp4Composer composer;

    public VideoComposeTask(Builder builder) {
        manager = builder.manager;
        // The task keeps only the application context, because its worker thread can outlive the
        // screen that built it.
        context = builder.context.getApplicationContext();
        sourceUri = builder.uri;
        outputFile = builder.outputFile;
        outWidth = builder.width;
        outHeight = builder.height;
        bitrate = builder.bitrate;
        maxSize = builder.maxSize;
        mute = builder.mute;
        flip = builder.flip;
        keepAspect = builder.keepAspect;
        rotation = builder.rotation;
        callback = builder.callback;
        // Registration happens in the constructor, so build() alone hands the task to the manager;
        // a null manager throws NullPointerException here.
        manager.addTask(this);
    }

    @Override
    public boolean isRunning() {
        // Reports started, which becomes false again after the task has completed, been cancelled
        // or failed.
        return started;
    }


    @Override
    public void start() {
        // Locking on the class makes the check-and-set of started atomic, so two start calls spawn
        // one worker thread, and a cancelled task is never started.
        synchronized (VideoComposeTask.class) {
            if (!cancelled && !started) {
                started = true;
                new Thread(() -> {
                    // started is read again on the worker thread, so composing is skipped if an
                    // event has cleared the flag before the thread runs.
                    if (started) runCompose();
                }).start();
            }
        }
    }

    @Override
    public synchronized void cancel() {
        // Only the first call acts. If the composer already exists, its cancel is called;
        // otherwise the cancel event is raised directly, so the listener and callback still hear
        // of it.
        if (!cancelled) {
            cancelled = true;
            if (composer != null) {
                composer.cancel();
            } else {
                progressCallback.onCanceled();
            }
        }
    }

    @Override
    public void setListener(@NonNull TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Receives library events and reposts each one to MAIN_HANDLER. Each handler skips the user
     * callback once the lifecycle is DESTROYED, and delivers it when there is no owner.
     */
    public Mp4Composer.Listener progressCallback = new Mp4Composer.Listener() {
        @Override
        public void onProgress(final double progress) {
            MAIN_HANDLER.post(() -> {
                final Lifecycle lifecycle = manager.getLifecycleOwner() != null ? manager.getLifecycleOwner().getLifecycle() : null;
                if (lifecycle == null || lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                    if (callback != null) callback.onProgress(progress);
                }
            });
        }

        @Override
        public void onCurrentWrittenBytes(final long writtenBytes) {
            MAIN_HANDLER.post(() -> {
                final Lifecycle lifecycle = manager.getLifecycleOwner() != null ? manager.getLifecycleOwner().getLifecycle() : null;
                if (lifecycle == null || lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                    if (callback != null) callback.onBytesWritten(writtenBytes);
                }
            });
        }

        @Override
        public void onCompleted() {
            MAIN_HANDLER.post(() -> {
                // started is cleared and the queue listener is told before the lifecycle check, so
                // the queue moves on even after the screen is destroyed.
                started = false;
                listener.onFinished(VideoComposeTask.this);
                final Lifecycle lifecycle = manager.getLifecycleOwner() != null ? manager.getLifecycleOwner().getLifecycle() : null;
                if (lifecycle == null || lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                    if (callback != null) callback.onCompleted(outputFile);
                }
            });
        }

        @Override
        public void onCanceled() {
            MAIN_HANDLER.post(() -> {
                started = false;
                // A task cancelled while still waiting has no listener yet; it leaves the queue so
                // the queue does not later start it and wait on it forever.
                if (listener != null) listener.onFinished(VideoComposeTask.this);
                else manager.queue.remove(VideoComposeTask.this);
                final Lifecycle lifecycle = manager.getLifecycleOwner() != null ? manager.getLifecycleOwner().getLifecycle() : null;
                if (lifecycle == null || lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                    if (callback != null) callback.onCanceled();
                }
            });
        }

        @Override
        public void onFailed(final Exception exception) {
            MAIN_HANDLER.post(() -> {
                // Failure takes the same order as completion, so the queue advances even when the
                // user callback is skipped.
                started = false;
                listener.onFinished(VideoComposeTask.this);
                final Lifecycle lifecycle = manager.getLifecycleOwner() != null ? manager.getLifecycleOwner().getLifecycle() : null;
                if (lifecycle == null || lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                    if (callback != null) callback.onError(exception);
                }
            });
        }
    };

    private void prepareOutput() {
        // The default output is a timestamp-named .mp4 file in the composer subdirectory of the
        // external cache.
        if (outputFile == null) {//未指定文件输出路径
            File cacheDir = StorageDirs.externalCacheSubdirectory(context, ComposerRegistry.COMPOSER_DIR).getDirectory();
            outputFile = new File(cacheDir, FileUtils2.timestampFileName("mp4"));
        }

        // Metadata is extracted only when the size or the bitrate still has to be derived.
        if (outWidth == 0 || outHeight == 0 || bitrate == 0) {//未指定目标尺寸或码率
            MediaMetadata mediaMetadata = MediaMetadata.extract(context, sourceUri);
            if (outWidth == 0 || outHeight == 0) {//未指定目标尺寸,计算目标尺寸
                // A non-positive maxSize falls back to SIZE_SMALL. Example: a 1920x1080 source
                // with maxSize 540 scales to 960x540, while a 1280x480 source keeps its size
                // because one side is not above 540.
                maxSize = maxSize > 0 ? maxSize : SIZE_SMALL;
                Size fileSize = MediaUtils.scaleSize(mediaMetadata.videoWidth, mediaMetadata.videoHeight, maxSize);
                outWidth = fileSize.getWidth();
                outHeight = fileSize.getHeight();
                // A bitrate set together with a missing size is discarded, so the bitrate is
                // recomputed for the derived size.
                bitrate = 0;
            }

            if (bitrate == 0) {//根据源文件计算输出尺寸下所需的码率
                // The source bitrate is kept only if it is known, is below 3 bits per output
                // pixel, and the output is not larger than the source; otherwise 3 × width ×
                // height is used. Example: 960x540 caps at 1,555,200, so a 4,000,000 source
                // becomes 1,555,200.
                bitrate = MediaUtils.computeBitrate(mediaMetadata.videoWidth, mediaMetadata.videoHeight, mediaMetadata.bitrate, outWidth, outHeight);
            }
        }
    }

    private void runCompose() {
        try {
            prepareOutput();
            // This lock pairs with the synchronized cancel(). If cancel runs first, this returns
            // without building a composer; otherwise the composer is assigned before cancel can
            // see it.
            synchronized (this) {
                if (cancelled) return;
                this.composer = new Mp4Composer(sourceUri, outputFile.getPath(), context)
                        .size(outWidth, outHeight).videoBitrate(bitrate).mute(mute)
                        .flipHorizontal(flip).keepAspectRatio(keepAspect).rotation(Rotation.fromInt(rotation))
                        .listener(progressCallback).start();
            }
        } catch (Exception e) {
            // Exceptions from preparing or starting go through the same failure path as library
            // errors.
            e.printStackTrace();
            progressCallback.onFailed(e);
        }
    }

    /**
     * User-facing events, delivered on the main thread and dropped once the lifecycle owner is
     * destroyed.
     */
    public interface ComposeCallback {
        /**
         * 获取到当前压缩进度
         *
         * @param progress 压缩进度
         */
        void onProgress(double progress);

        /**
         * 已写入记录到文件
         *
         * @param write 已写入{@code write}字节
         */
        void onBytesWritten(long write);


        /**
         * 压缩成功回调
         *
         * @param out 输出文件
         */
        void onCompleted(@NonNull File out);

        /**
         * 取消压缩
         */
        void onCanceled();

        /**
         * 压缩失败
         *
         * @param e 错误
         */
        void onError(@Nullable Exception e);
    }

    /**
     * 任务构造器
     */
    public static class Builder {
        /**
         * Numeric fields left unset stay 0 and outputFile stays null, which the task treats as
         * values to derive from the source.
         */
        public Uri uri;
        public File outputFile;
        public int width;
        public int height;
        public int bitrate;
        public int maxSize;
        public boolean mute;
        public boolean flip;
        public boolean keepAspect;
        public int rotation;
        public ComposeCallback callback;
        public Context context;
        public ComposerManager manager;

        /**
         * The manager is not checked here, but the task constructor calls addTask on it.
         */
        public Builder(@NonNull Context context, @Nullable ComposerManager manager) {
            this.context = context.getApplicationContext();
            this.manager = manager;
        }

        /**
         * 源文件地址
         *
         * @param uri 源文件地址
         */
        public Builder setUri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * 设置是否镜像翻转
         *
         * @param flip true:是/false:否
         */
        public Builder setFlip(boolean flip) {
            this.flip = flip;
            return this;
        }

        /**
         * 设置码率
         *
         * @param bitrate 码率
         */
        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        /**
         * 设置输出文件
         *
         * @param outputFile 输出文件
         */
        public Builder setOutputFile(File outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        /**
         * 设置输出视频旋转角度(0,90,180,270)
         *
         * @param rotation 输出视频旋转角度
         */
        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * 设置是否静音
         *
         * @param mute 是否静音
         */
        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        /**
         * 设置输出尺寸
         *
         * @param width  尺寸宽度
         * @param height 尺寸高度
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Used only when the width or height is 0. When both source sides exceed it, the smaller
         * side is scaled to it; a non-positive value means SIZE_SMALL.
         */
        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /**
         * 设置是否保持长宽比
         *
         * @param keepAspect 保持比例/否
         */
        public Builder setKeepAspect(boolean keepAspect) {
            this.keepAspect = keepAspect;
            return this;
        }

        /**
         * 设置进度回调
         *
         * @param callback {@link ComposeCallback}
         */
        public Builder setCallback(ComposeCallback callback) {
            this.callback = callback;
            return this;
        }


        /**
         * Each call creates a new task, and its constructor calls manager.addTask.
         */
        public VideoComposeTask build() {
            return new VideoComposeTask(this);
        }
    }
}
