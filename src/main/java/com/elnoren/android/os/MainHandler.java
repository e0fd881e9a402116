package com.elnoren.android.os;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A handler on the main looper, tied to the object that creates it (a fragment or an activity).
 * The owner is held weakly, so posted work does not keep a closed screen in memory.
 */
public class MainHandler extends Handler {

    private final WeakReference<Object> owner;

    public MainHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    /**
     * The object that created this handler, or null once it has been collected.
     */
    public Object getOwner() {
        return owner.get();
    }
}
