// The app's face capture flow: its collector.
// It starts the given capture screen with the config as the "collect_config" extra, keeps the
// uploader for that screen, and hands the result the screen stores back to the callback.
package com.elnoren.facedetection;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;

import com.elnoren.facedetection.bean.CollectConfig;

import app.lib.face.CollectCallback;
import app.lib.face.FileUploadStrategy;

public class FaceCollector {

    private static FaceCollector instance;

    private CollectCallback callback;
    private FileUploadStrategy uploadStrategy;
    private CollectResult collectResult;

    public static synchronized FaceCollector getInstance() {
        if (instance == null) {
            instance = new FaceCollector();
        }
        return instance;
    }

    public void startCollect(Context context, LifecycleOwner owner, Class<? extends Activity> activityClass,
                             CollectCallback callback, FileUploadStrategy uploadStrategy) {
        startCollect(context, owner, activityClass, new CollectConfig(), callback, uploadStrategy);
    }

    public void startCollect(Context context, LifecycleOwner owner, Class<? extends Activity> activityClass,
                             CollectConfig config, CollectCallback callback, FileUploadStrategy uploadStrategy) {
        collect(context, owner, activityClass, config, callback, uploadStrategy);
    }

    /**
     * The result stored by the capture screen reaches the callback when the owner resumes again;
     * it is dropped if the owner is destroyed first.
     */
    public void collect(Context context, LifecycleOwner owner, Class<? extends Activity> activityClass,
                        CollectConfig config, CollectCallback callback, FileUploadStrategy uploadStrategy) {
        this.callback = callback;
        this.uploadStrategy = uploadStrategy;
        this.collectResult = null;
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        deliverResult();
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("collect_config", config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public FileUploadStrategy getUploadStrategy() {
        return uploadStrategy;
    }

    public void setCollectResult(CollectResult collectResult) {
        this.collectResult = collectResult;
    }

    private void deliverResult() {
        if (collectResult != null && callback != null) {
            CollectResult result = collectResult;
            CollectCallback cb = callback;
            collectResult = null;
            callback = null;
            uploadStrategy = null;
            cb.onResult(result);
        }
    }
}
