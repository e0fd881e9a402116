package app.core.main.launch.search;

import android.os.Bundle;

import com.elnoren.mobile.group.branch.GroupListFragment;

/**
 * The result list of the group search screens: the group list in its embedded (search) mode
 * ("from" 1), which first finds the keyword among my own groups and pages on through the
 * server's group search when its footer is tapped.
 */
public class GroupSearchFragment extends GroupListFragment {

    public static GroupSearchFragment newInstance(Bundle args) {
        GroupSearchFragment fragment = new GroupSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Searches the list for the keyword typed in the screen's search box.
     */
    public void filterSuggestions(String keyword) {
        setKeyword(keyword);
    }

    /**
     * True once the fragment is no longer attached, or its screen is closing.
     */
    public boolean isDetachedOrFinishing() {
        return !isAdded() || getActivity() == null || getActivity().isFinishing();
    }
}
