package com.elnoren.mobile.exam.collect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.gartetor.loader.Result;

import app.base2.util.StringUtils2;
import app.cache.store.FileLogger;
import app.face.collect.FaceCollectScheduler;
import app.json.GsonFactory;
import cloud.belrafen.upload.CloudUploadHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared face collection during exams (scene 1, started by the web page) and course video playback
 * (scene 2). FaceCollectScheduler calls collectFace at random spaced times; each collection takes a
 * photo with the camera and uploads it with the upload config the caller handed in.
 */
public class FaceCollectManager {

    public static final int REQUEST_FACE_COLLECT = 0x6C01;

    private static final String TAG = "face_collect";

    // Config keys inferred from the callers: the web page and the course video both pass a JSON
    // string holding the upload config and the random collect spacing in minutes.
    private static final String KEY_UPLOAD_CONFIG = "uploadConfig";
    private static final String KEY_UPLOAD_PARAMS = "uploadParams";
    private static final String KEY_DELAY = "delay";
    private static final String KEY_MIN_TIME = "minTime";
    private static final String KEY_MAX_TIME = "maxTime";

    private static final int DEFAULT_MIN_MINUTES = 1;
    private static final int DEFAULT_MAX_MINUTES = 5;

    public static FaceCollectManager instance;

    private WeakReference<AppCompatActivity> activityRef;
    private int scene;
    private String sessionKey;
    private int collectMode;
    private String uploadConfig;
    private String uploadParams;
    private int delay;
    private int minDelayMin = DEFAULT_MIN_MINUTES;
    private int maxDelayMin = DEFAULT_MAX_MINUTES;
    private boolean collecting;
    private boolean paused;
    private long pauseTime;
    private boolean captureDue = true;
    private boolean waitingResult;
    private String lastObjectId;

    public static FaceCollectManager getInstance() {
        if (instance == null) instance = new FaceCollectManager();
        return instance;
    }

    /**
     * scene is 1 for the exam web page and 2 for course video; mode 1 collects at once when playback
     * is resumed. config is the raw JSON the caller received.
     */
    public void startCollect(int scene, String sessionKey, int mode, AppCompatActivity activity, String config) {
        stopCollect();
        this.scene = scene;
        this.sessionKey = sessionKey;
        this.collectMode = mode;
        this.activityRef = new WeakReference<>(activity);
        parseConfig(config);
        collecting = true;
        paused = false;
        FileLogger.getLogger().log(TAG, "start_" + scene + "_" + mode);
        FaceCollectScheduler.getInstance().scheduleCollect(delay, minDelayMin, maxDelayMin);
    }

    private void parseConfig(String config) {
        uploadConfig = null;
        uploadParams = null;
        delay = 0;
        minDelayMin = DEFAULT_MIN_MINUTES;
        maxDelayMin = DEFAULT_MAX_MINUTES;
        if (StringUtils2.isEmpty(config)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            uploadConfig = json.optString(KEY_UPLOAD_CONFIG);
            uploadParams = json.optString(KEY_UPLOAD_PARAMS);
            delay = json.optInt(KEY_DELAY, 0);
            minDelayMin = json.optInt(KEY_MIN_TIME, DEFAULT_MIN_MINUTES);
            maxDelayMin = json.optInt(KEY_MAX_TIME, DEFAULT_MAX_MINUTES);
            if (maxDelayMin < minDelayMin) {
                maxDelayMin = minDelayMin;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCollectParams(int delay, int minDelayMin, int maxDelayMin) {
        this.delay = delay;
        this.minDelayMin = minDelayMin;
        this.maxDelayMin = maxDelayMin;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Called by the scheduler. While paused, or while a photo is still being taken, the collection
     * is kept for later: it is marked due and taken on resume.
     */
    public void collectFace() {
        if (!collecting) {
            return;
        }
        AppCompatActivity activity = activityRef != null ? activityRef.get() : null;
        if (paused || waitingResult || activity == null || activity.isFinishing()) {
            captureDue = true;
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            FileLogger.getLogger().log(TAG, "no_camera");
            return;
        }
        captureDue = false;
        waitingResult = true;
        FileLogger.getLogger().log(TAG, "collect_" + scene);
        activity.startActivityForResult(intent, REQUEST_FACE_COLLECT);
    }

    /**
     * Playback near its end asks for one more collection.
     */
    public void triggerCapture() {
        captureDue = true;
        if (collecting && !paused) {
            collectFace();
        }
    }

    public boolean isCaptureDue(long now) {
        return captureDue && !paused;
    }

    public void setCaptureDue(boolean captureDue) {
        this.captureDue = captureDue;
    }

    public void pause(long time) {
        paused = true;
        pauseTime = time;
    }

    /**
     * Mode 1 collects at once on resume when a collection came due during the pause.
     */
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        FileLogger.getLogger().log(TAG, "resume_" + (System.currentTimeMillis() - pauseTime));
        if (collecting && captureDue && collectMode == 1) {
            collectFace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FACE_COLLECT) {
            return;
        }
        waitingResult = false;
        AppCompatActivity activity = activityRef != null ? activityRef.get() : null;
        if (resultCode != Activity.RESULT_OK || data == null || activity == null) {
            FileLogger.getLogger().log(TAG, "collect_cancel");
            captureDue = true;
            return;
        }
        Bundle extras = data.getExtras();
        Bitmap bitmap = extras != null ? (Bitmap) extras.get("data") : null;
        if (bitmap == null) {
            captureDue = true;
            return;
        }
        File file = new File(activity.getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        upload(activity, file);
    }

    private void upload(AppCompatActivity activity, final File file) {
        CloudUploadConfig config = new CloudUploadConfig();
        if (StringUtils2.isNotEmpty(uploadParams)) {
            Map map = GsonFactory.fromJson(uploadParams, Map.class);
            for (Object key : map.keySet()) {
                config.putRequestParams((String) key, String.valueOf(map.get(key)));
            }
        }
        if (StringUtils2.isNotEmpty(uploadConfig)) {
            HashMap<String, String> uploadConfigMap = GsonFactory.fromJson(uploadConfig, HashMap.class);
            uploadConfigMap.put("checkCrc", "0");
            config.setUploadConfigs(uploadConfigMap);
        }
        config.setReadTimeOut(15000);
        config.setWriteTimeOut(15000);
        CloudUploadHelper.getInstance().uploadUriWithConfig(activity, config, Uri.fromFile(file), o -> {
            if (o instanceof Result && ((Result) o).getStatus() == 1
                    && ((Result) o).getData() instanceof DalneTiaFile1) {
                lastObjectId = ((DalneTiaFile1) ((Result) o).getData()).getObjectId();
                FileLogger.getLogger().log(TAG, "upload_" + lastObjectId);
            } else {
                FileLogger.getLogger().log(TAG, "upload_fail");
            }
            file.delete();
        });
    }

    public String getLastObjectId() {
        return lastObjectId;
    }

    public void stopCollect() {
        collecting = false;
        waitingResult = false;
        FaceCollectScheduler.getInstance().stop();
    }

    public void stop() {
        stopCollect();
        paused = false;
    }

    public void release() {
        stop();
        activityRef = null;
        sessionKey = null;
        uploadConfig = null;
        uploadParams = null;
        captureDue = true;
    }
}
