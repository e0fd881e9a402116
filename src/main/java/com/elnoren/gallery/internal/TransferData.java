/*
 * Hands an object from one component to another by id. register stores the payload in a
 * process-wide static map under a random UUID; only the id string then has to be passed along.
 * take removes the entry and returns its payload, so each id can be claimed once. If the owner is
 * destroyed before anyone claims the entry, an observer on its lifecycle removes it.
 */
package com.elnoren.gallery.internal;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;

import app.base2.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 传递数据
 */
public class TransferData implements LifecycleObserver {
    /**
     * Shared by every instance and not synchronized, so register, take and the lifecycle callback
     * all touch it without locking.
     */
    public static Map<String, TransferData> transfers = new HashMap<>();

    public String transferId;
    public Object payload;
    public LifecycleOwner owner;
    public final GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // On destroy the observer unregisters itself and drops this id, so an unclaimed
                // payload does not outlive its owner.
                source.getLifecycle().removeObserver(this);
                transfers.remove(TransferData.this.transferId);
            }
        }
    };

    public TransferData(LifecycleOwner owner, Object payload) {
        this.transferId = UUID.randomUUID().toString();
        // With a null or already destroyed owner, neither payload nor observer is set. register
        // still maps the id, and take on it returns null.
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            this.owner = owner;
            this.payload = payload;
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    private void detach() {
        if (owner != null) {
            owner.getLifecycle().removeObserver(lifecycleObserver);
        }
        // Called from take after the entry is removed, so a later destroy event no longer reaches
        // this instance.
        this.owner = null;
    }

    public String getTransferId() {
        return transferId;
    }

    public Object getPayload() {
        return payload;
    }

    public static TransferData register(LifecycleOwner lifecycleOwner, Object o) {
        TransferData transferData = new TransferData(lifecycleOwner, o);
        transfers.put(transferData.getTransferId(), transferData);
        return transferData;
    }

    /**
     * A null or empty id gives null. So does an id already taken or removed on destroy: a second
     * take of the same id returns null.
     */
    public static Object take(String id) {
        if (StringUtils2.isEmpty(id)) {
            return null;
        }
        TransferData transferData = transfers.remove(id);
        if (transferData != null) {
            transferData.detach();
            return transferData.getPayload();
        }
        return null;
    }
}
