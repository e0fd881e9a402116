/*
 * Process-wide entry point that builds one ComponentProvider over the shared default store and the
 * reflective creator. Lookups go through get, which creates on a miss; find only reads what
 * already exists.
 */
package app.component;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ComponentManager {
    public static volatile ComponentManager instance;
    public ComponentProvider provider;
    public ComponentProvider.ComponentCreator factory;

    public ComponentManager(@NonNull Application application) {
        this.factory = ComponentProvider.ReflectiveComponentCreator.getInstance(application);
        this.provider = new ComponentProvider(factory, ComponentProvider.DEFAULT_STORE);
    }

    /**
     * Double-checked locking on the volatile field; the application from the first call is kept
     * and later arguments are ignored.
     */
    public static ComponentManager getInstance(@NonNull Application application) {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager(application);
                }
            }
        }

        return instance;
    }

    /**
     * Reads the shared store directly by class name and returns null if no instance of that class
     * has been created yet.
     */
    public static <T extends ComponentContext> T find(@NonNull Class<T> clazz) {
        return (T) ComponentProvider.DEFAULT_STORE.get(clazz.getName());
    }

    public <T extends ComponentContext> T get(@NonNull Class<T> clazz, @NonNull String key, @Nullable ComponentContext.ComponentConfig config) {
        config = config == null ? ComponentContext.DEFAULT_CONFIG : config;
        return this.provider.get(clazz, key, config);
    }
}
