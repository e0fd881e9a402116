/*
 * Contract for objects that expose window insets as LiveData; also holds the static
 * owner-to-LiveData map that WindowInsetsHelper fills.
 */
package app.insets;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.HashMap;

public interface WindowInsetsOwner {

    class Insets {

        /**
         * Holds the left, top, right and bottom system window insets in pixels.
         */
        public final Rect bounds = new Rect();

    }

    static HashMap<WindowInsetsOwner, MediatorLiveData<Insets>> liveDataByOwner = new HashMap<>();

    @Nullable
    LiveData<Insets> getInsets();

    void bindView(@NonNull View view);
}
