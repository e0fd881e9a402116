/*
 * Publishes a view's system window insets as live data kept per owner in the shared map on
 * WindowInsetsOwner, and returns that live data for an owner.
 */
package app.files;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.Nullable;
import android.view.View;

import app.files.WindowInsetsOwner.WindowInsetsData;

/** A window insets binder. */
public final class WindowInsetsBinder {
    @Nullable
    public static LiveData<WindowInsetsData> getInsetsLiveData(WindowInsetsOwner owner) {
        // Null until bindInsets has run for this owner.
        return WindowInsetsOwner.insetsByOwner.get(owner);
    }

    public static void bindInsets(WindowInsetsOwner owner, View view) {
        // Binding twice for an owner does nothing, so a second view never gets a listener.
        if (WindowInsetsOwner.insetsByOwner.containsKey(owner))
            return;
        WindowInsetsOwner.insetsByOwner.put(owner, new MediatorLiveData<>());

        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsData data = new WindowInsetsData();
            data.insets.left = insets.getSystemWindowInsetLeft();
            data.insets.top = insets.getSystemWindowInsetTop();
            data.insets.right = insets.getSystemWindowInsetRight();
            data.insets.bottom = insets.getSystemWindowInsetBottom();
            MediatorLiveData<WindowInsetsData> liveData = WindowInsetsOwner.insetsByOwner.get(owner);
            if (liveData != null)
                liveData.setValue(data);
            // setValue is called directly because insets are dispatched on the main thread.
            return insets;
        });
    }
}
