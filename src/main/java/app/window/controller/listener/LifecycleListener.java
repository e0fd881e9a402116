/*
 * Receives attach and detach calls with a Context. ServiceHub.getLifecycleHelper stores NO_OP,
 * which ignores both calls, when no listener is set.
 */
package app.window.controller.listener;

import android.content.Context;

public interface LifecycleListener {
    void onAttach(Context context);
    void onDetach(Context context);
    LifecycleListener NO_OP = new NoOpLifecycleListener();

    class NoOpLifecycleListener implements LifecycleListener {
        @Override
        public void onAttach(Context context) {

        }

        @Override
        public void onDetach(Context context) {

        }
    }
}
