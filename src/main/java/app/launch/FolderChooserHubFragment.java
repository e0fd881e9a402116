/*
 * Hosts the chooser stack. It builds its own view through FragmentHub, then adds a first
 * FolderChooserFragment made from its own arguments. Deeper levels are pushed onto this hub by
 * that fragment's open callback.
 */
package app.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.FragmentHub;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class FolderChooserHubFragment extends FragmentHub {

    public static FolderChooserHubFragment newInstance(Bundle bundle) {
        FolderChooserHubFragment f = new FolderChooserHubFragment();
        f.setArguments(bundle);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 初始化fragment
        FolderChooserFragment fragment;
        fragment = FolderChooserFragment.newInstance(getArguments());
        addFragment(fragment, false, true);
        return view;
    }

}
