/*
 * Publishes a view's system window insets into a per-owner MediatorLiveData held in the shared map
 * on WindowInsetsOwner. observeInsets registers an owner once: it creates the owner's LiveData and
 * installs an insets listener on the view. Later calls for the same owner are ignored, even with a
 * different view. getInsetsLiveData returns the registered LiveData, or null before observeInsets
 * runs.
 */
package app.insets;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.Nullable;
import android.view.View;

public final class WindowInsetsHelper {

    @Nullable
    public static LiveData getInsetsLiveData(WindowInsetsOwner owner) {
        return WindowInsetsOwner.liveDataByOwner.get(owner);
    }

    public static void observeInsets(WindowInsetsOwner owner, View insetsView) {
        if (WindowInsetsOwner.liveDataByOwner.containsKey(owner)) {
            return;
        }
        WindowInsetsOwner.liveDataByOwner.put(owner, new MediatorLiveData<WindowInsetsOwner.Insets>());
        insetsView.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsOwner.Insets insets2 = new WindowInsetsOwner.Insets();
            insets2.bounds.left = insets.getSystemWindowInsetLeft(); // left
            insets2.bounds.top = insets.getSystemWindowInsetTop(); // top
            insets2.bounds.right = insets.getSystemWindowInsetRight(); // right
            insets2.bounds.bottom = insets.getSystemWindowInsetBottom(); // bottom
            // Looked up again on each dispatch, so removing the owner from the map stops updates;
            // the insets are then returned unconsumed.
            MediatorLiveData<WindowInsetsOwner.Insets> mediatorLiveData = WindowInsetsOwner.liveDataByOwner.get(owner);
            if (mediatorLiveData != null) {
                mediatorLiveData.setValue(insets2);
            }
            return insets;
        });
    }
}
