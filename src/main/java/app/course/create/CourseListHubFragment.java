/*
 * Hosts the course list's stack of fragments: on view creation it builds the first
 * CourseListFragment from the hub's own arguments and adds it, and later folder levels push
 * themselves onto this same hub.
 */
package app.course.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.FragmentHub;

public class CourseListHubFragment extends FragmentHub {

    public CourseListFragment listFragment;

    public CourseListFragment getListFragment() {
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Passing the hub's arguments through means a "folder" argument given to the hub picks
        // which level the stack starts at.
        listFragment = CourseListFragment.newInstance(getArguments());
        addFragment(listFragment, false, true);

        return rootView;
    }

    public static CourseListHubFragment newInstance(Bundle arguments) {
        CourseListHubFragment fragment = new CourseListHubFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
