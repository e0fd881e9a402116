/*
 * Process-wide singleton that records the current main tab tag and passes each change to a single
 * listener tied to a LifecycleOwner. Binding a new listener replaces the previous one. The destroy
 * observer clears whichever listener is set at that moment.
 */
package com.elnoren.mobile.main.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import java.util.Objects;

public class MainTabChangeManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static MainTabChangeManager instance;
    public String currentTab = "tabHome";
    public TabChangeListener listener;

    public interface TabChangeListener {
        void onTabChanged(String tag);
    }

    public static MainTabChangeManager getInstance() {
        if (instance == null) {
            synchronized (MainTabChangeManager.class) {
                if (instance == null) {
                    instance = new MainTabChangeManager();
                }
            }
        }
        return instance;
    }

    public void setCurrentTab(String tag) {
        this.currentTab = tag;
        if (listener != null) listener.onTabChanged(tag);
    }

    public boolean isHomeTabSelected() {
        return isHomeTab(currentTab);
    }

    public void bindToLifecycle(LifecycleOwner owner, TabChangeListener listener) {
        if (owner == null) return;
        // A destroyed owner never delivers ON_DESTROY again, so a listener bound here would never
        // be released.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;

        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    owner.getLifecycle().removeObserver(this);
                    MainTabChangeManager.this.listener = null;
                }
            }
        });
        this.listener = listener;
    }

    public static boolean isHomeTab(String tag) {
        return Objects.equals("tabHome", tag);
    }
}
