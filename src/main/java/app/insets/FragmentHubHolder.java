/*
 * Contract for an object that supplies a non-null FragmentHub.
 */
package app.insets;

import app.base.FragmentHub;

public interface FragmentHubHolder {

    @io.reactivex.annotations.NonNull
    FragmentHub getFragmentHub();
}
