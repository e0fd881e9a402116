/*
 * Returns a cached component for a class, or creates one through a ComponentCreator and caches it
 * under the class name. The default creator calls the class's constructor by reflection with the
 * application it was first given.
 */
package app.component;

import android.app.Application;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

public class ComponentProvider {
    /**
     * Static, so every provider built with it shares the same cached components.
     */
    public static final ComponentStore DEFAULT_STORE = new ComponentStore();
    public final ComponentStore store;
    public final ComponentCreator creator;

    public ComponentProvider(@NonNull ComponentCreator creator, @NonNull ComponentStore store) {
        this.creator = creator;
        this.store = store;
    }

    // Components are cached per class name; a cached instance is reused regardless of key.
    public <T extends ComponentContext> T get(Class<T> clazz, @NonNull String key, @NonNull ComponentContext.ComponentConfig config) {
        ComponentContext componentContext = this.store.get(clazz.getName());
        T t;
        // isInstance is false for null, so a missing entry falls through to creation.
        if (clazz.isInstance(componentContext)) {
            t = (T) componentContext;
            return t;
        } else {
            t = this.creator.create(clazz, key, config);
            // Replaces any existing entry for this class name with the new instance.
            this.store.put(clazz.getName(), t);
            return t;
        }
    }

    public interface ComponentCreator {
        @NonNull
        <T extends ComponentContext> T create(@NonNull Class<T> clazz, @NonNull String key, @NonNull ComponentContext.ComponentConfig config);
    }

    public static class ReflectiveComponentCreator implements ComponentCreator {
        public Application application;
        /**
         * One shared creator; getInstance keeps the application from its first call and ignores
         * later ones.
         */
        public static ReflectiveComponentCreator instance;

        public ReflectiveComponentCreator(Application application) {
            this.application = application;
        }

        public static ReflectiveComponentCreator getInstance(Application application) {
            if (instance == null) {
                instance = new ReflectiveComponentCreator(application);
            }
            return instance;
        }

        // Requires a public (Application, String, ComponentConfig) constructor on the component class.
        @Override
        @NonNull
        public <T extends ComponentContext> T create(@NonNull Class<T> clazz, @NonNull String key, @NonNull ComponentContext.ComponentConfig config) {
            // Parameter types must match exactly, so a constructor declaring a narrower config
            // type is not found. Every reflection failure is wrapped in a RuntimeException,
            // including InvocationTargetException when the constructor itself throws.
            try {
                return clazz.getConstructor(Application.class, String.class, ComponentContext.ComponentConfig.class).newInstance(this.application, key, config);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + clazz, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + clazz, e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Cannot create an instance of " + clazz, e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Cannot create an instance of " + clazz, e);
            }
        }
    }
}
