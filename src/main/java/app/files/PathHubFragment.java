/*
 * Hosts a stack of path file screens and keeps a text view showing the directory of the screen on
 * top. onViewCreated first shows a screen whose params are created from null, and each later
 * showFragment, and each back press the parent handles, rereads the directory uri from the top
 * screen's arguments and rewrites the path. The lifecycle overrides add tracing calls around the
 * parent's behaviour.
 */
package app.files;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.files.PathFileFragment;
import com.elnoren.files.R;
import com.elnoren.files.UriFile;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

@NBSInstrumented
public class PathHubFragment extends StackedFragment {
    public TextView pathView;
    public NBSTraceUnit traceUnit;

    /**
     * Reads the directory uri stored under the "params" argument key; a fragment that isn't a path
     * file screen, or has no arguments or params, gives null.
     */
    private Uri directoryUriOf(Fragment fragment) {
        if (fragment instanceof PathFileFragment) {
            Bundle bundle = fragment.getArguments();
            PathFileFragment.Params params = bundle != null ? (PathFileFragment.Params) bundle.getParcelable("params") : null;
            return params != null ? params.directoryUri : null;
        }
        return null;
    }

    public static PathHubFragment newInstance() {
        return new PathHubFragment();
    }

    @Override
    public void showFragment(Fragment fragment, boolean restore, boolean showPrevious) {
        super.showFragment(fragment, restore, showPrevious);
        // Runs after the parent has shown the fragment, so pathView must already be bound; the
        // first call comes from onViewCreated after that lookup.
        showPath(directoryUriOf(fragment));
    }

    @Override
    public boolean onBackPressed() {
        // The path only changes when the parent handled the press; a false result leaves the text
        // as it was.
        boolean result = super.onBackPressed();
        if (result) {
            FragmentManager manager = getChildFragmentManager();
            // Looks up the fragment tagged with the top back stack entry's name, which relies on
            // the stacked parent tagging fragments with their back stack names.
            FragmentManager.BackStackEntry last = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
            Fragment fragment = manager.findFragmentByTag(last.getName());
            showPath(directoryUriOf(fragment));
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PathHubFragment.class.getName(), "com.elnoren.files.PathFileHubFragment",
                container);
        View view = inflater.inflate(R.layout.cx_files_fragment_path_file_hub, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(PathHubFragment.class.getName(), "com.elnoren.files.PathFileHubFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound before the first showFragment below, which writes into it.
        pathView = view.findViewById(R.id.tv_path);

        // Params are created from null; showPath turns a null uri into "/".
        PathFileFragment.Params params = PathFileFragment.Params.create(null);
        PathFileFragment fragment = PathFileFragment.newInstance(params);
        showFragment(fragment, false, true);
    }

    public void showPath(Uri uri) {
        // Anything but a file uri, including null or a content uri, shows as the root "/"; a file
        // uri goes through PathFormatter, so a readable /a/b shows as "/a/b".
        String path = "/";
        if (uri != null && UriFile.isFileUri(uri))
            path = PathFormatter.buildPath(new File(uri.getPath()));
        pathView.setText(path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(PathHubFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PathHubFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PathHubFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PathHubFragment.class.getName(), "com.elnoren.files.PathFileHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PathHubFragment.class.getName(), "com.elnoren.files.PathFileHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(PathHubFragment.class.getName(), "com.elnoren.files.PathFileHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PathHubFragment.class.getName(), "com.elnoren.files.PathFileHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PathHubFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
