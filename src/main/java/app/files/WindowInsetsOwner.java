/*
 * Describes a host that exposes window insets as live data and attaches them to a lead view; the
 * map, an implicit static constant shared by every owner, holds one live data per owner and is
 * filled by WindowInsetsBinder.
 */
package app.files;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.HashMap;

/** An owner of window insets. */
public interface WindowInsetsOwner {

    /** Insets data. */
    class WindowInsetsData {
        public final Rect insets = new Rect();
    }

    HashMap<WindowInsetsOwner, MediatorLiveData<WindowInsetsData>> insetsByOwner = new HashMap<>();

    @Nullable
    LiveData<WindowInsetsData> getWindowInsets();
    void attachInsets(@NonNull View leadView);
}
