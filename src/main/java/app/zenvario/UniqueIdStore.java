/*
 * Keeps one process-wide store of a device id string and a device id integer, each generated once
 * from a random UUID and persisted in the appProfile preferences. Reads try the in-memory cache,
 * then the secure preferences, then the plain ones. A newly generated value is written to the
 * secure side and removed from the plain side. getInstance(Application) must run first, since the
 * no-argument getters return null until it has.
 */
package app.zenvario;

import android.app.Application;

import java.util.UUID;

import app.clipboard.PrefsHelper;

/**
 * 生成唯一id的地方
 * 主要是通过uuid生成的，然后使用对应的hashcode作为整型，存储在相应的位置，后续有相应的数据不存在的时候就直接使用
 */
public final class UniqueIdStore {

    public static final String PROFILE_NAME = "appProfile";
    public static final String UNIQUE_ID_KEY = "uniqueId";
    public static final String UNIQUE_INTEGER_ID_KEY = "SP_KEY_UNIQUE_INTEGER_ID";
    public Application application;
    public String uniqueIdCache;
    public int uniqueIntCache;
    /**
     * volatile lets the double-checked locking in getInstance(Application) publish a fully built
     * instance; calls after the first ignore their argument.
     */
    public static volatile UniqueIdStore instance;

    public UniqueIdStore(Application application) {
        this.application = application;
    }

    public static UniqueIdStore getInstance(Application application) {
        if (instance == null) {
            synchronized (UniqueIdStore.class) {
                if (instance == null) {
                    instance = new UniqueIdStore(application);
                }
            }
        }
        return instance;
    }

    /**
     * The instance AppApplication created at startup with getInstance(Application).
     */
    public static UniqueIdStore getInstance() {
        return instance;
    }

    public static UniqueIdStore peekInstance() {
        return instance;
    }

    public String getUniqueId() {
        String id = uniqueIdCache;
        if (id == null) {
            id = PrefsHelper.get(application, PROFILE_NAME).getSecurePreferences().getString(UNIQUE_ID_KEY, null);
            if (id == null) {
                id = PrefsHelper.get(application, PROFILE_NAME).getString(UNIQUE_ID_KEY, null);
            }
        }
        // 如果为空，或者id的长度小于8，重新生成一个随机id
        if (id == null || id.trim().length() < 8) {
            id = UUID.randomUUID().toString().replaceAll("\\-", "");
            uniqueIdCache = id;
            PrefsHelper.get(application, PROFILE_NAME)
                    .getSecurePreferences().edit().putString(UNIQUE_ID_KEY, id).apply();
            PrefsHelper.get(application, PROFILE_NAME)
                    .edit().remove(UNIQUE_ID_KEY).apply();
        }
        return id;
    }

    public int getUniqueInt() {
        int id = uniqueIntCache;
        // 0 means not yet known at every level: cache, secure preferences and plain preferences.
        if (id == 0) {
            id = PrefsHelper.get(application, PROFILE_NAME).getSecurePreferences().getInt(UNIQUE_INTEGER_ID_KEY, 0);
            if (id == 0) {
                id = PrefsHelper.get(application, PROFILE_NAME).getInt(UNIQUE_INTEGER_ID_KEY, 0);
            }
        }
        if (id == 0) {
            // The hash of the dashless UUID string can be any int, negative values included.
            id = UUID.randomUUID().toString().replaceAll("\\-", "").hashCode();
            uniqueIntCache = id;
            PrefsHelper.get(application, PROFILE_NAME)
                    .getSecurePreferences().edit().putInt(UNIQUE_INTEGER_ID_KEY, id).apply();
            PrefsHelper.get(application, PROFILE_NAME)
                    .edit().remove(UNIQUE_INTEGER_ID_KEY).apply();
        }
        return id;
    }

    /**
     * The key for encrypted .pdzx books downloaded on this device: the device's unique id.
     */
    public String getUnzipKey() {
        return getUniqueId();
    }
}
