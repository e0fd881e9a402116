// Stand-in for android.arch.lifecycle.ViewModel of android.arch.lifecycle:viewmodel 1.1 (not served by the
// registry): data kept for a screen across configuration changes, cleared when its store is cleared.
package android.arch.lifecycle;

public abstract class ViewModel {

    /**
     * Called when the store that holds this ViewModel is cleared.
     */
    protected void onCleared() {
    }
}
