/*
 * Base class for a component that holds its application, a string key and a config, and owns a
 * CacheDirectories bound to itself. Subclasses are built by ComponentProvider's reflective creator
 * and kept by class name in a ComponentStore.
 */
package app.component;

import android.app.Application;
import android.support.annotation.NonNull;

public abstract class ComponentContext {
    public final Application application;
    public final String key;
    public final ComponentConfig config;
    public final CacheDirectories cacheDirectories;

    /**
     * Empty config that ComponentManager.get substitutes when the caller passes null.
     */
    public static final ComponentConfig DEFAULT_CONFIG = new ComponentConfig() {
    };

    public ComponentContext(@NonNull Application application, @NonNull String key, @NonNull ComponentConfig config) {
        this.application = application;
        this.key = key;
        this.config = config;
        // Created last, but CacheDirectories only stores this reference and reads application and
        // key when asked.
        this.cacheDirectories = new CacheDirectories(this);
    }

    @NonNull
    public <T extends ComponentConfig> T getConfig() {
        return (T) this.config;
    }

    @NonNull
    public CacheDirectories getCacheDirectories() {
        return cacheDirectories;
    }

    @NonNull
    /**
     * The component's own folders; same as getCacheDirectories.
     */
    public CacheDirectories getStorage() {
        return cacheDirectories;
    }

    public Application getApplication() {
        return application;
    }

    @NonNull
    public String getKey() {
        return this.key;
    }

    public abstract void onCleared();

    public interface ComponentConfig {
    }
}
