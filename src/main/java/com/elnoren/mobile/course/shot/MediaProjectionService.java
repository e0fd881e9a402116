/*
 * Takes a single screenshot through the platform screen-projection API, scales it, optionally
 * appends a watermark image below it, saves it as a JPEG and reports the outcome to
 * ScreenshotManager. A bound caller first calls initProjection with the projection grant, which
 * creates a MediaProjection and a one-image ImageReader. It then calls startCapture, which mirrors
 * the screen into the reader's surface and, 500 ms later on the main thread, takes the latest
 * frame and hands it to processImage on a background task. The static capturing flag turns away a
 * new startCapture until the task's callback clears it. releaseResources tears down the display
 * and projection, and it also runs on destroy.
 */
package com.elnoren.mobile.course.shot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.core.base.util.DisplayUtils;
import app.storage.ImageSaver;
import app.screenshot.ScreenshotManager;
import app.face.collect.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：截屏功能的主要代码实现
 */


public class MediaProjectionService extends Service {


    /**
     * Mirrors the screen into imageReader's surface; it is created by createDisplay and released
     * both by the task callback and by releaseResources.
     */
    public VirtualDisplay virtualDisplay;
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    /**
     * The projection grant from the permission result. resultData survives across captures and is
     * reused by initProjection, which clears it only when reuse fails.
     */
    public int resultCode;
    public Intent resultData;
    /**
     * Sized to the screen in RGBA_8888 and holding at most one image, so acquireLatestImage yields
     * the newest mirrored frame.
     */
    public ImageReader imageReader;
    /**
     * Where the JPEG is written. If it is empty when a frame is saved, a path is generated and
     * stored here, so later captures write to that same file unless it is reset.
     */
    public String imagePath;
    /**
     * Optional image file whose picture is appended beneath the scaled screenshot.
     */
    public String watermarkPath;
    /**
     * Static, so the guard is shared by every instance of the service: 1 means a capture is in
     * progress and 0 means idle.
     */
    public static AtomicInteger capturing = new AtomicInteger(0);

    public static final String FILE_PREFIX = "screen_capture_";
    public static final String TEMP_FILE_NAME = FILE_PREFIX + "temp";

    private int getScreenHeight() {
        return DisplayUtils.getScreenHeight(this);
    }

    private int getScreenWidth() {
        return DisplayUtils.getScreenWidth(this);
    }

    private boolean isCapturing() {
        return capturing.get() == 1;
    }

    private synchronized void startCapturing() {
        capturing.set(1);
    }

    private synchronized void stopCapturing() {
        capturing.set(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder hands back this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public MediaProjectionService getService() {
            return MediaProjectionService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may recreate the service after killing it, but a new instance starts with
        // mediaProjection and resultData null, so isProjectionReady is false until initProjection
        // runs again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Needs mediaProjection and imageReader from initProjection; if either is null, the exception
     * is caught in startCapture.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createDisplay() {
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                getScreenWidth(), getScreenHeight(), Resources.getSystem().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startCapture(int resultCode, Intent resultData) {
        if (isCapturing()) {
            return;
        }

        ScreenshotManager.getInstance().notifyStopped();

        startCapturing();

        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Image image = null;
                    try {
                        // This may yield null if no frame is ready yet. processImage then fails on
                        // image.getWidth(), and its outer catch makes the task return null.
                        image = imageReader.acquireLatestImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        processImage(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            // A null argument keeps the grant already stored by initProjection.
            if (resultData != null) {
                this.resultData = resultData;
            }
            this.resultCode = resultCode;
            createDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            ScreenshotManager.getInstance().notifyStarted();
        }
    }

    /**
     * 提升进程优先级
     */
    public void showForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId());
        builder.setContentTitle("截屏服务");
        builder.setContentText("截屏服务正在后台运行");
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setSmallIcon(R.drawable.study_screencast_ic_launcher);
        NotificationManagerCompat.from(this).notify(4097, builder.build());
        startForeground(4097, builder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stopAndReport() {
        releaseResources();
        ScreenshotManager.getInstance().notifyCompleted(this.imagePath);
        return true;
    }

    public boolean isProjectionReady() {
        // Ready only when both a projection and a stored grant exist.
        if (mediaProjection == null || resultData == null) {
            return false;
        }
        return true;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public void initProjection(int resultCode, Intent resultData) {
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            // The first grant is kept in resultData and reused on later calls, so the caller only
            // needs to pass a fresh grant again if reusing the stored one fails.
            if (this.resultData == null) {
                if (resultData == null) {
                    ScreenshotManager.getInstance().notifyError("截屏出错了");
                    return;
                }
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
                this.resultCode = resultCode;
                this.resultData = resultData;
            } else {
                try {
                    mediaProjection = projectionManager.getMediaProjection(this.resultCode, this.resultData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the stored grant makes the next initProjection call use the grant
                    // its caller passes in.
                    this.resultData = null;
                    ScreenshotManager.getInstance().notifyError("截屏出错了");
                    return;
                }
            }
            // Reached only when a projection was obtained, because both error branches return
            // before this point.
            imageReader = ImageReader.newInstance(getScreenWidth(), getScreenHeight(), PixelFormat.RGBA_8888, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void releaseResources() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        imageReader = null;
    }

    private void processImage(final Image image) {

        TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                Bitmap bitmap;
                Bitmap bitmap2;

                try {

                    //处理图片大小
                    int width = image.getWidth();
                    int height = image.getHeight();
                    final Image.Plane[] planes = image.getPlanes();
                    final ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    int rowPadding = rowStride - pixelStride * width;
                    // create bitmap
                    bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    //这里把图片处理为 540 * 960 的
                    bitmap2 = ImageUtil.scaleBitmap(bitmap, 540, 960);
                    bitmap.recycle();
                    bitmap = null;

                    //处理水印
                    Bitmap svBitmap = null;

                    // The watermark is added only when the path is set, the file exists and it
                    // decodes; otherwise the scaled shot is saved without it.
                    if (!TextUtils.isEmpty(watermarkPath)) {
                        File wvFile = new File(watermarkPath);
                        if (wvFile.exists()) {
                            try {
                                svBitmap = NBSBitmapFactoryInstrumentation.decodeStream(new FileInputStream(wvFile));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (svBitmap != null) {
                                bitmap2 = mergeBitmaps(bitmap2, svBitmap);
                                svBitmap.recycle();
                            }
                        }
                    }

                    // Closing the image frees the reader's only slot; this happens after the
                    // pixels were copied into bitmaps.
                    image.close();

                    try {
                        if (bitmap2 != null) {
                            if (TextUtils.isEmpty(imagePath)) {
                                File dir = getExternalFilesDir("screenshot");
                                String path = dir.getAbsoluteFile() + File.separator + SystemClock.currentThreadTimeMillis() + ".png";
                                imagePath = path;
                            }
                            File imgFile = new File(imagePath);
                            if (!imgFile.exists()) {
                                imgFile.createNewFile();
                            }
                            // The bitmap is compressed as JPEG at quality 60 whatever extension
                            // the path has.
                            ImageSaver.saveBitmap(bitmap2, imgFile, Bitmap.CompressFormat.JPEG, 60);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } finally {

                        // Runs after both a successful save and a failed one, so the bitmap that
                        // was written is always recycled here.
                        if (bitmap2 != null && !bitmap2.isRecycled()) {
                            bitmap2.recycle();
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // On failure this returns null, and onComplete then reports an error.
                return imagePath;
            }
        }).setCallback(new TaskCallback<String>() {
            @Override
            public void onComplete(String data) {
                if (data == null) {
                    ScreenshotManager.getInstance().notifyError("截屏出错");
                } else {
                    ScreenshotManager.getInstance().notifyCompleted(data);
                }
                // Releasing the display stops further frames from being mirrored into the reader
                // after this capture.
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                // Lets the next startCapture proceed.
                stopCapturing();
            }

            @Override
            public void onError(Throwable e) {
                ScreenshotManager.getInstance().notifyError("截屏出错");
                stopCapturing();
            }
        });
    }

    /**
     * 将底图和水印图合并到一起
     */
    public Bitmap mergeBitmaps(Bitmap top, Bitmap bottom) {
        Bitmap merge = Bitmap.createBitmap(top.getWidth(), top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merge);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return merge;
    }

    /**
     * Read by the background task when it saves, so it must be set before the frame is processed
     * to take effect.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setWatermarkPath(String watermarkPath) {
        this.watermarkPath = watermarkPath;
    }

}
