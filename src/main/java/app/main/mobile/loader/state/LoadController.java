package app.main.mobile.loader.state;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

/**
 * Lifecycle of a page's loading, apart from the fragment's own: refresh() resumes it (observers
 * waiting for ON_RESUME then run), pause() stops it, release() ends it.
 */
public class LoadController implements LifecycleOwner {

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public LoadController() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * True while loading is resumed.
     */
    public boolean isReady() {
        return lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * True when observers wait for the next resume.
     */
    public boolean needsRefresh() {
        return !isReady() && lifecycleRegistry.getObserverCount() > 0
                && lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED;
    }

    public void refresh() {
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        }
    }

    public void pause() {
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.markState(Lifecycle.State.CREATED);
        }
    }

    public void release() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }
}
