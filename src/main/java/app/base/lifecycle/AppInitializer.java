package app.base.lifecycle;

import android.app.Application;

/**
 * Work run by AppLifecycleManager for the whole application, such as the exit handling.
 */
public interface AppInitializer {

    void init(Application application);
}
