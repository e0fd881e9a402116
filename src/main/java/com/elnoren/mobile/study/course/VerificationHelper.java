package com.elnoren.mobile.study.course;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import app.verify.VerifyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners waiting for a verification (code screen or verify web page) to finish, and
 * whether a verify web page is open at the moment.
 */
public class VerificationHelper {

    private static volatile VerificationHelper instance;

    private final List<VerifyListener> listeners = new ArrayList<>();
    private boolean enabled;

    public static VerificationHelper getInstance() {
        if (instance == null) {
            synchronized (VerificationHelper.class) {
                if (instance == null) {
                    instance = new VerificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the listener and, when an owner is given, removes it again on ON_DESTROY. A null
     * listener is ignored.
     */
    public void addListener(LifecycleOwner owner, final VerifyListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeListener(listener);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    public void removeListener(VerifyListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Tells every waiting listener that verification is done, then forgets them all; the verify
     * page counts as closed again.
     */
    public void notifyAndClear() {
        List<VerifyListener> pending;
        synchronized (listeners) {
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        enabled = false;
        for (VerifyListener listener : pending) {
            listener.onVerifyFinished();
        }
    }

    /**
     * True while a verify web page is open.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
