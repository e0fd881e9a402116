package com.elnoren.library.data;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.base.lifecycle.IntentProvider;

/**
 * A selection shared by the screens of one pick: the screen that asks creates it, the picker
 * screens look it up by its select id (passed in the extras as "selectId" or "selector_id"), add and
 * remove items, and complete it. Completing hands the selected items to the LiveData returned by
 * {@link #select()} and tells every picker screen to close. The selector is dropped when the screen
 * that created it is destroyed.
 */
public class DataSelector<T> {

    public static final String KEY_SELECT_ID = "selectId";

    private static final Map<String, DataSelector> SELECTORS = new ConcurrentHashMap<>();

    private final String selectId;
    private final Class<T> type;
    private final AppCompatActivity activity;
    private final List<T> selected = new ArrayList<>();
    private final MutableLiveData<DataSelector<T>> changes = new MutableLiveData<>();
    private final MutableLiveData<Boolean> finished = new MutableLiveData<>();
    private final MutableLiveData<List<T>> result = new MutableLiveData<>();
    private IntentProvider intentProvider;
    private Object rules;

    public interface OnFinishListener {
        void onFinish();
    }

    private DataSelector(String selectId, AppCompatActivity activity, Class<T> type) {
        this.selectId = selectId;
        this.activity = activity;
        this.type = type;
    }

    /**
     * Makes a selector bound to the activity that asks for the pick.
     */
    public static <T> DataSelector<T> create(AppCompatActivity activity, Class<T> type) {
        final DataSelector<T> selector = new DataSelector<>(UUID.randomUUID().toString(), activity, type);
        SELECTORS.put(selector.selectId, selector);
        activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    SELECTORS.remove(selector.selectId);
                }
            }
        });
        return selector;
    }

    /**
     * The selector saved under the id, or null when there is none or it selects another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> DataSelector<T> obtain(String selectId, Class<T> type) {
        if (selectId == null) {
            return null;
        }
        DataSelector selector = SELECTORS.get(selectId);
        if (selector == null || (type != null && !type.isAssignableFrom(selector.type))) {
            return null;
        }
        return (DataSelector<T>) selector;
    }

    /**
     * The selector whose id the intent carries in its "selectId" extra.
     */
    public static <T> DataSelector<T> fromIntent(Intent intent, Class<T> type) {
        if (intent == null) {
            return null;
        }
        return obtain(intent.getStringExtra(KEY_SELECT_ID), type);
    }

    /**
     * Calls the observer on the owner's main thread after every change of the selection.
     */
    public static <T> void observe(DataSelector<T> selector, LifecycleOwner owner, Observer<DataSelector<T>> observer) {
        if (selector != null) {
            selector.changes.observe(owner, observer);
        }
    }

    /**
     * Calls the listener once the selection is completed, so a picker screen can close.
     */
    public static void observeFinish(LifecycleOwner owner, DataSelector<?> selector, final OnFinishListener listener) {
        if (selector == null) {
            return;
        }
        selector.finished.observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean done) {
                if (done != null && done) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Hands the selected items to the asking screen and closes the picker screens.
     */
    public static <T> void complete(DataSelector<T> selector) {
        if (selector == null) {
            return;
        }
        selector.result.setValue(new ArrayList<>(selector.selected));
        selector.finished.setValue(true);
        SELECTORS.remove(selector.selectId);
    }

    public String getSelectId() {
        return selectId;
    }

    public DataSelector<T> setIntentProvider(IntentProvider intentProvider) {
        this.intentProvider = intentProvider;
        return this;
    }

    public DataSelector<T> setRules(Object rules) {
        this.rules = rules;
        return this;
    }

    public Object getRules() {
        return rules;
    }

    /**
     * Opens the picker screen given by the intent provider, with the select id in its extras; the
     * returned LiveData gets the selected items when the selection is completed.
     */
    public LiveData<List<T>> select() {
        if (intentProvider != null) {
            Intent intent = intentProvider.createIntent();
            if (intent != null) {
                if (!intent.hasExtra(KEY_SELECT_ID)) {
                    intent.putExtra(KEY_SELECT_ID, selectId);
                }
                activity.startActivity(intent);
            }
        }
        return result;
    }

    /**
     * The live list of selected items.
     */
    public List<T> getSelected() {
        return selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Adds the item unless the comparator (or equals, without one) finds it selected already.
     */
    public void add(T item, Comparator<? super T> comparator) {
        if (indexOf(item, comparator) < 0) {
            selected.add(item);
        }
        notifyChanged();
    }

    public void addAll(List<? extends T> items, Comparator<? super T> comparator) {
        if (items != null) {
            for (T item : items) {
                if (indexOf(item, comparator) < 0) {
                    selected.add(item);
                }
            }
        }
        notifyChanged();
    }

    /**
     * Removes every selected item that the comparator (or equals, without one) matches.
     */
    public void remove(T item, Comparator<? super T> comparator) {
        int index;
        while ((index = indexOf(item, comparator)) >= 0) {
            selected.remove(index);
        }
        notifyChanged();
    }

    public void clear() {
        selected.clear();
        notifyChanged();
    }

    private int indexOf(T item, Comparator<? super T> comparator) {
        for (int i = 0; i < selected.size(); i++) {
            T t = selected.get(i);
            if (comparator != null ? comparator.compare(t, item) == 0 : (t == null ? item == null : t.equals(item))) {
                return i;
            }
        }
        return -1;
    }

    private void notifyChanged() {
        changes.setValue(this);
    }
}
