/*
 * Process-wide holder for the current account's chosen education, backed by a per-account
 * SharedPreferences JSON cache and a repository fetch. init first loads the cached entry and
 * notifies listeners, then registers one observer on the fetched LiveData. A successful result
 * with result code 1 goes through setEducation, which updates memory, hands a cache write to
 * TaskRunner and notifies listeners again. The manager is its own LifecycleOwner, marked RESUMED
 * at construction, so that observer stays active until release marks it DESTROYED. Listeners are
 * keyed by their own LifecycleOwner and dropped when that owner is destroyed.
 */
package com.elnoren.mobile.study.home.education.viewmodel;

import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.net.Resource2;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import education.api.EducationRepository;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@NBSInstrumented
public class EducationManager implements LifecycleOwner {
    public static final String CACHE_PREFS_NAME = "sp_cx_main_education_cache";
    /**
     * Combined with the account puid to form the cache key; for a puid of 42 the key is
     * education_42 inside the preferences file named above, so each account keeps its own entry.
     */
    public static final String CACHE_KEY_PREFIX = "education_";

    /**
     * Owner for the fetch observation in observeAccountEducation; the LiveData observer lives as
     * long as this registry is not DESTROYED.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Double-checked locking relies on instance being volatile. After release sets instance to
     * null, the next call builds a fresh manager with a new RESUMED lifecycle and no listeners.
     */
    public static EducationManager getInstance() {
        if (instance == null) {
            synchronized (EducationManager.class) {
                if (instance == null) {
                    instance = new EducationManager();
                }
            }
        }
        return instance;
    }

    public static volatile EducationManager instance;

    public Education education;
    /**
     * Insertion order fixes the order of callbacks. Each owner maps to at most one listener, and a
     * later put for the same owner replaces the earlier one.
     */
    public Map<LifecycleOwner, EducationListener> listeners = new LinkedHashMap<>();
    /**
     * Keeps init from adding a second observer to the fetch; reset clears it so a later init can
     * observe again.
     */
    public boolean observing;

    public EducationManager() {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    private void observeAccountEducation() {
        // Guests get no fetch, but init still runs loadCachedEducation for them.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (!observing) {
            Account account = AccountManager.getInstance().getCurrentAccount();
            LiveData<Resource2<DataModel<Education>>> data = EducationRepository.getInstance().fetchEducation(account.getPuid());
            // Loading states are ignored. Errors, null data and result codes other than 1 leave
            // the current education untouched.
            data.observe(this, resource -> {
                if (resource.isLoading()) {
                } else {
                    if (resource.isSuccess()) {
                        if (resource.data != null && resource.data.getResult() == 1) {
                            setEducation(resource.data.getData());
                        }
                    }
                }
            });
            observing = true;
        }
    }

    /**
     * On success this replaces education with the cached value, or with null when the stored
     * string is empty. Any throwable, such as malformed JSON or no current account, is printed and
     * the rest of the method is skipped, so listeners are then not notified.
     */
    private void loadCachedEducation() {
        try {
            Context context = AppLifecycleManager.getInstance().getApplication();
            String key = AccountManager.getInstance().getCurrentAccount().getPuid();
            key = CACHE_KEY_PREFIX + key;
            String cachedEducation = PreferenceUtils.getString(context, CACHE_PREFS_NAME, key, "");
            if (StringUtils2.isNotEmpty(cachedEducation)) {
                Gson gson = GsonFactory.getGson();
                // parsing goes through the NBS agent's Gson instrumentation
                education = !(gson instanceof Gson) ? gson.fromJson(cachedEducation, Education.class)
                        : NBSGsonInstrumentation.fromJson(gson, cachedEducation, Education.class);
            } else {
                education = null;
            }
            // Listeners are notified even when nothing was cached, so they can show the null
            // state.
            notifyListeners();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void notifyListeners() {
        // Iterates the live map, so onEducationChanged must not add listeners or trigger an
        // owner's destruction.
        for (EducationListener listener : listeners.values()) {
            if (listener != null) {
                listener.onEducationChanged();
            }
        }
    }

    public Education getEducation() {
        return education;
    }


    /**
     * Marking DESTROYED first lets LiveData drop the fetch observer. Then listeners and state are
     * cleared, and the singleton is dropped so getInstance builds a new manager.
     */
    public void release() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        listeners.clear();
        reset();
        instance = null;
    }

    /**
     * The cached value reaches listeners first; a later successful fetch overwrites it through
     * setEducation.
     */
    public void init() {
        loadCachedEducation();
        observeAccountEducation();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Memory and listeners update on the calling thread, while the cache write is posted to
     * TaskRunner. A null education stores an empty string, which loadCachedEducation reads as no
     * cache. For guests only memory and listeners change.
     */
    public void setEducation(Education education) {
        this.education = education;

        ThrowingRunnable runnable = () -> {
            if (!AccountManager.getInstance().isGuest()) {
                Application application = AppLifecycleManager.getInstance().getApplication();
                Account account = AccountManager.getInstance().getCurrentAccount();
                //cache
                String json = "";
                if (education != null) {
                    Gson gson = GsonFactory.getGson();
                    json = !(gson instanceof Gson) ? gson.toJson(education) : NBSGsonInstrumentation.toJson(gson, education);
                }
                // The account is looked up when the posted task runs, not when setEducation was
                // called.
                String key = CACHE_KEY_PREFIX + account.getPuid();
                PreferenceUtils.putString(application, CACHE_PREFS_NAME, key, json);
            }
        };
        TaskRunner.post(runnable);
        notifyListeners();
    }

    /**
     * Clears only in-memory state; listeners are not notified and the stored cache is kept.
     */
    public void reset() {
        education = null;
        observing = false;
    }

    /**
     * Null owners and owners already destroyed are ignored. If the same listener is already
     * registered for this owner, nothing is added, so repeated calls don't stack lifecycle
     * observers.
     */
    public void addListener(LifecycleOwner lifecycleOwner, EducationListener listener) {
        if (lifecycleOwner != null) {
            Lifecycle.State state = lifecycleOwner.getLifecycle().getCurrentState();
            if (state != Lifecycle.State.DESTROYED && listeners.get(lifecycleOwner) != listener) {
                lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                        // On destroy this removes the entry for this exact owner by identity, then
                        // unregisters itself so the owner keeps no reference back to the manager.
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            Iterator<Map.Entry<LifecycleOwner, EducationListener>> iterator = listeners.entrySet().iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getKey() == lifecycleOwner) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            owner.getLifecycle().removeObserver(this);
                        }
                    }
                });
                listeners.put(lifecycleOwner, listener);

            }
        }
    }

    /**
     * The callback carries no value, so implementations read getEducation, which may be null.
     */
    public interface EducationListener {
        void onEducationChanged();
    }
}
