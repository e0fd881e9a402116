package com.elnoren.library.data;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands data between screens by id instead of through intent extras. A holder made for a
 * lifecycle owner is dropped when that owner is destroyed, unless it is retained (sticky); a
 * one-shot (auto-clear, auto-remove) holder is dropped after its data is first read.
 */
public class DataHolder<T> {

    private static final Map<String, DataHolder> HOLDERS = new ConcurrentHashMap<>();
    private static final DataHolder<Object> INSTANCE = new DataHolder<>(null, Object.class);

    private final String id;
    private final Class<T> type;
    private T data;
    private boolean oneShot;
    private boolean retained;

    private DataHolder(String id, Class<T> type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Makes a holder for data of the given type, bound to the owner's lifecycle.
     */
    public static <T> DataHolder<T> create(LifecycleOwner owner, Class<T> type) {
        final DataHolder<T> holder = new DataHolder<>(UUID.randomUUID().toString(), type);
        HOLDERS.put(holder.id, holder);
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        if (!holder.retained) {
                            HOLDERS.remove(holder.id);
                        }
                    }
                }
            });
        }
        return holder;
    }

    public static <T> DataHolder<T> of(LifecycleOwner owner, Class<T> type) {
        return create(owner, type);
    }

    public static <T> DataHolder<T> with(LifecycleOwner owner, Class<T> type) {
        return create(owner, type);
    }

    /**
     * The holder saved under the id, or null when there is none or it holds another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> DataHolder<T> get(String id, Class<T> type) {
        if (id == null) {
            return null;
        }
        DataHolder holder = HOLDERS.get(id);
        if (holder == null || (holder.type != null && type != null && !type.isAssignableFrom(holder.type))) {
            return null;
        }
        return (DataHolder<T>) holder;
    }

    public static <T> DataHolder<T> obtain(String id, Class<T> type) {
        return get(id, type);
    }

    public static <T> DataHolder<T> find(String id, Class<T> type) {
        return get(id, type);
    }

    public static <T> DataHolder<T> fetch(String id, Class<T> type) {
        return get(id, type);
    }

    /**
     * The shared holder whose {@link #put(String, Object)} saves values under fixed keys.
     */
    public static DataHolder<Object> getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the value under the key, so {@link #get(String, Class)} finds it by that key.
     */
    public DataHolder<Object> put(String key, Object value) {
        @SuppressWarnings("unchecked")
        DataHolder<Object> holder = new DataHolder<>(key, value != null ? (Class<Object>) value.getClass() : null);
        holder.data = value;
        holder.retained = true;
        HOLDERS.put(key, holder);
        return holder;
    }

    public DataHolder<T> setData(T data) {
        this.data = data;
        return this;
    }

    public DataHolder<T> put(T data) {
        return setData(data);
    }

    /**
     * The data; a one-shot holder is dropped once read.
     */
    public T getData() {
        if (oneShot && id != null) {
            HOLDERS.remove(id);
        }
        return data;
    }

    public T get() {
        return getData();
    }

    public DataHolder<T> setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
        return this;
    }

    public DataHolder<T> setAutoClear(boolean autoClear) {
        return setOneShot(autoClear);
    }

    public DataHolder<T> setAutoRemove(boolean autoRemove) {
        return setOneShot(autoRemove);
    }

    public DataHolder<T> setRetained(boolean retained) {
        this.retained = retained;
        return this;
    }

    public DataHolder<T> setSticky(boolean sticky) {
        return setRetained(sticky);
    }

    public String getId() {
        return id;
    }

    public String getHolderId() {
        return id;
    }

    /**
     * Returns the id to pass to the next screen.
     */
    public String save() {
        return id;
    }
}
