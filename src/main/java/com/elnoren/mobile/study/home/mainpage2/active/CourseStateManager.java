/*
 * Keeps one shared list of course names, loaded on a background task, and pushes a copy of it to
 * registered listeners each time it reloads. start() registers with EventBus and triggers the
 * first load, and every ResourceHolder event after that triggers another load. When a load
 * completes, the list is replaced and notifyListeners runs. Listeners are tied to a LifecycleOwner
 * and are dropped on that owner's ON_DESTROY. release() unregisters, clears the list and nulls the
 * singleton, so the next getInstance() builds a new manager that needs start() again.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.chat.model.ResourceHolder;
import app.launch.MyCourseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CourseStateManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    public volatile static CourseStateManager instance;

    public interface CourseStateListener {
        void onCourseIdsChanged(List<String> courseIds);
    }

    public List<String> courseIds = new ArrayList<>();
    public List<CourseStateListener> listeners = new ArrayList<>();


    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * stops two racing threads from each creating a manager.
     */
    public static CourseStateManager getInstance() {
        if (instance == null) {
            synchronized (CourseStateManager.class) {
                if (instance == null) {
                    instance = new CourseStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each listener gets its own copy of courseIds, so a listener that changes its list cannot
     * change the shared list or what the other listeners see.
     */
    private void notifyListeners() {
        for (CourseStateListener listener : listeners) {
            if (listener != null) {
                listener.onCourseIdsChanged(new ArrayList<>(courseIds));
            }
        }
    }

    /**
     * The course names are fetched in doInBackground. onComplete then clears and refills the
     * existing list object in place before notifying. On error nothing happens: the previous ids
     * stay and listeners are not called.
     */
    private void loadCourseIds() {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<String>>() {
            @Override
            public List<String> doInBackground() {
                return MyCourseManager.getInstance().getCourseNames(AppLifecycleManager.getInstance().getApplication());
            }
        }).setCallback(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> strings) {
                courseIds.clear();
                courseIds.addAll(strings);
                notifyListeners();
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    public void start() {
        // The isRegistered check lets start() be called more than once, since EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadCourseIds();
    }

    /**
     * Any ResourceHolder posted on the default bus triggers a full reload, whatever the event
     * carries.
     */
    @Subscribe
    public void onReceiveCourseEvent(ResourceHolder event) {
        loadCourseIds();
    }

    /**
     * Returns a copy, so callers cannot change the shared list.
     */
    public List<String> getCourseIds() {
        return new ArrayList<>(courseIds);
    }


    /**
     * Clearing instance makes getInstance() create a fresh manager; the listeners list of this
     * object is not cleared here.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        courseIds.clear();
        instance = null;
    }

    /**
     * A null or already destroyed owner means the listener is not added at all. A listener added
     * here gets no ids until the next load completes. It is removed when its owner reaches
     * ON_DESTROY, and the lifecycle observer also removes itself at that point.
     */
    public void addListener(LifecycleOwner observer, CourseStateListener listener) {
        if (observer == null || observer.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        observer.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event e) {
                if (e == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    removeListener(listener);
                }
            }
        });
        listeners.add(listener);
    }

    /**
     * Matches by identity, not equals, and keeps iterating, so a listener added several times is
     * removed every time it appears.
     */
    public void removeListener(CourseStateListener watcher) {
        Iterator<CourseStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == watcher) {
                iterator.remove();
            }
        }
    }
}
