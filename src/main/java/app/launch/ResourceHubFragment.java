package app.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.FragmentHub;

/**
 * Hub of the user's own collection screen: its root is the subject/resource list, and opened
 * folders stack above it so back returns level by level.
 */
public class ResourceHubFragment extends FragmentHub {

    public static ResourceHubFragment newInstance(Bundle bundle) {
        ResourceHubFragment f = new ResourceHubFragment();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The hub's own view must exist before the root fragment is added into it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ResSubjectFragment fragment = ResSubjectFragment.newInstance();
        fragment.setArguments(getArguments());
        addFragment(fragment, false, true);
        return view;
    }
}
