package com.elnoren.mobile.course.screenRecorder;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.screenrecord.DisplayUtils;
import app.screenrecord.RecordTimer;
import app.screenrecord.ScreenRecordHelper;

import java.io.File;

/**
 * 录屏服务: records the screen granted through MediaProjection into an mp4 file and reports start,
 * elapsed time, stop and failure to ScreenRecordHelper. Bound by ScreenRecordHelper only.
 */
@TargetApi(21)
public class ScreenRecordService extends Service {

    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    public RecordTimer recordTimer;
    public boolean recording;
    public String videoName;
    public String videoPath;

    public class RecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void init() {
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        recordTimer = new RecordTimer();
        recordTimer.setTickListener(new RecordTimer.TickListener() {
            @Override
            public void onTick(long elapsedMillis, String formattedTime) {
                ScreenRecordHelper.getInstance().notifyProgress(formattedTime);
            }
        });
    }

    public void setProjectionResult(int resultCode, Intent data) {
        if (projectionManager != null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        }
    }

    /**
     * A granted projection can record again without asking the user.
     */
    public boolean isActive() {
        return mediaProjection != null;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * Failure to start is reported with the path of the file it was to write.
     */
    public void startRecord() {
        if (mediaProjection == null || recording) {
            return;
        }
        String name = TextUtils.isEmpty(videoName) ? String.valueOf(System.currentTimeMillis()) : videoName;
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(getFilesDir(), "screen_record");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        videoPath = new File(dir, name + ".mp4").getAbsolutePath();

        int width = DisplayUtils.getScreenWidth();
        int height = DisplayUtils.getScreenHeight();
        int density = DisplayUtils.getScreenDensity();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = Math.min(metrics.widthPixels, 1080);
            height = Math.min(metrics.heightPixels, 1920);
            density = metrics.densityDpi;
        }
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.prepare();
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecord", width, height, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            ScreenRecordHelper.getInstance().notifyError(videoPath);
            return;
        }
        recording = true;
        recordTimer.start();
        ScreenRecordHelper.getInstance().notifyStarted();
    }

    /**
     * A recorder that fails to stop (no frame written) is reported as an error with the file path.
     */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        recordTimer.stop();
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            stopped = false;
        }
        releaseRecorder();
        if (stopped) {
            ScreenRecordHelper.getInstance().notifyStopped(videoPath);
        } else {
            ScreenRecordHelper.getInstance().notifyError(videoPath);
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    @Override
    public void onDestroy() {
        if (recording) {
            stopRecord();
        }
        if (recordTimer != null) {
            recordTimer.stop();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }
}
