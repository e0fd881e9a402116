// Stand-in for android.arch.lifecycle.ViewModelStore of android.arch.lifecycle:viewmodel 1.1 (not served by
// the registry): holds ViewModels by key and clears them together.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

    private final HashMap<String, ViewModel> mMap = new HashMap<>();

    /**
     * Stores the ViewModel under the key; a ViewModel it replaces is cleared.
     */
    final void put(String key, ViewModel viewModel) {
        ViewModel oldViewModel = mMap.put(key, viewModel);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
    }

    final ViewModel get(String key) {
        return mMap.get(key);
    }

    /**
     * Clears every ViewModel held here and forgets them.
     */
    public final void clear() {
        for (ViewModel vm : mMap.values()) {
            vm.onCleared();
        }
        mMap.clear();
    }
}
