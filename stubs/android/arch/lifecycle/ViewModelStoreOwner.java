// Stand-in for android.arch.lifecycle.ViewModelStoreOwner of android.arch.lifecycle:viewmodel 1.1 (not served
// by the registry).
package android.arch.lifecycle;

import android.support.annotation.NonNull;

/**
 * Something that owns a {@link ViewModelStore}, such as an activity or a fragment.
 */
public interface ViewModelStoreOwner {

    @NonNull
    ViewModelStore getViewModelStore();
}
