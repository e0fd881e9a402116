/*
 * Holds one process-wide instance that opens WatermarkSelectActivity and keeps the caller's
 * callback until the caller's lifecycle is destroyed. startSelect stores the callback and starts
 * the screen. notifyResult later invokes the callback. setListener and getListener share one
 * repository reference through the same instance.
 */
package com.elnoren.imageeditlibrary.watermark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.imageeditlibrary.watermark.ui.WatermarkSelectActivity;

import app.watermark.WatermarkCallback;
import app.watermark.WatermarkRepository;

/**
 * 水印帮助类
 */
public class CWatermark {

    public static volatile CWatermark instance;
    public WatermarkRepository listener;
    /**
     * At most one callback is pending at a time. A newer startSelect replaces it, and the
     * lifecycle observer clears it on destroy.
     */
    public WatermarkCallback pendingCallback;

    public static CWatermark getInstance() {
        if (instance == null) {
            synchronized (CWatermark.class) {
                if (instance == null) {
                    instance = new CWatermark();
                }
            }
        }
        return instance;
    }

    /**
     * Calls onDone on the pending callback if there is one, but leaves the field set, so a second
     * call invokes the same callback again.
     */
    public void notifyResult() {
        if (pendingCallback != null) {
            pendingCallback.onDone();
        }
    }

    /** 初始化操作方法 */
    public void setListener(WatermarkRepository repository) {
        this.listener = repository;
    }

    public WatermarkRepository getListener() {
        return listener;
    }


    @SuppressLint("RestrictedApi")
    public void startSelect(Activity activity, LifecycleOwner lifecycleOwner,WatermarkParams buildParams,final WatermarkCallback callback) {
        // An observer added to an owner that is already DESTROYED receives no ON_DESTROY, so
        // returning here keeps a callback from being stored that nothing would clear.
        if (activity == null || activity.isFinishing()||lifecycleOwner==null||lifecycleOwner.getLifecycle().getCurrentState()== Lifecycle.State.DESTROYED) {
            return;
        }
        //添加自动制空监听
        Lifecycle lifecycle=lifecycleOwner.getLifecycle();
        lifecycle.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if(event==Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    // The identity check protects a later callback: if another startSelect has
                    // replaced pendingCallback, destroying this owner leaves it in place.
                    if (pendingCallback == callback) {
                        pendingCallback=null;
                    }
                }
            }
        });
        this.pendingCallback=callback;
        Intent intent = new Intent(activity, WatermarkSelectActivity.class);
        intent.putExtra("params",buildParams);
        activity.startActivity(intent);
    }



}
