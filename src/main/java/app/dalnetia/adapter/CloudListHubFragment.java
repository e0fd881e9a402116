/*
 * Keeps a shared selection of cloud files for a hosted cloud browsing screen and tells registered
 * listeners whenever the selection is touched. When the view is created, files passed under the
 * "selectList" argument seed the selection, then a CloudFragment is built from the same arguments
 * and added as the child screen. Callers change the selection through addFile, addFiles and
 * removeFile, and each of them ends by calling notifyListeners. Listeners stay registered until
 * they are removed or until onDestroy clears them. Each lifecycle override wraps its super call
 * with tracing session calls.
 */
package app.dalnetia.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.FragmentHub;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class CloudListHubFragment extends FragmentHub {

    /**
     * Live selection. getSelectedFiles hands out this same list, so changes made through it do not
     * reach the listeners.
     */
    public List<DalneTiaFile1> selectedFiles = new ArrayList<>();
    /**
     * Assigned in onCreateView, and openFolder depends on it, so openFolder must not be called
     * before the view is created.
     */
    public CloudFragment cloudFragment;
    public NBSTraceUnit nbsTraceUnit;
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and the order of
     * notification is not defined.
     */
    public Set<CloudChangeListener> listeners = new HashSet<>();

    public static CloudListHubFragment newInstance(Bundle args) {
        CloudListHubFragment fragment = new CloudListHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface CloudChangeListener {
        void onCloudChanged();
    }

    /**
     * Calls each listener on the calling thread. A listener must not add or remove listeners
     * during this loop, or the HashSet iterator throws ConcurrentModificationException.
     */
    private void notifyListeners() {
        for (CloudChangeListener l : listeners) {
            l.onCloudChanged();
        }
    }

    /**
     * The duplicate check uses contains, so it relies on equals of DalneTiaFile1, unlike
     * addFiles, which compares resids. Listeners are notified even when nothing was added.
     */
    public void addFile(DalneTiaFile1 file) {
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);
        }
        notifyListeners();
    }

    public void removeFile(DalneTiaFile1 file) {
        // List.remove(Object) matches with equals and removes only the first match. Listeners are
        // notified even when nothing was removed.
        selectedFiles.remove(file);
        notifyListeners();
    }

    public void addFiles(List<DalneTiaFile1> files) {
        // filterDuplicates removes entries from the passed list in place, so afterwards the
        // caller's list holds only the files that were added.
        List<DalneTiaFile1> newFiles = filterDuplicates(files);
        selectedFiles.addAll(newFiles);
        notifyListeners();
    }

    // Drops from the given list every file whose resid is already selected
    private List<DalneTiaFile1> filterDuplicates(List<DalneTiaFile1> files) {
        // An explicit Iterator lets it.remove delete while scanning. Example: with resids A and B
        // selected and incoming A and C, the incoming list becomes C and the selection becomes A,
        // B, C.
        Iterator<DalneTiaFile1> it = files.iterator();
        while (it.hasNext()) {
            DalneTiaFile1 file = it.next();
            for (DalneTiaFile1 f : selectedFiles) {
                if (StringUtils3.isEqual(f.getResid(), file.getResid())) {
                    it.remove();
                    break;
                }
            }
        }
        return files;
    }

    public List<DalneTiaFile1> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Hands the share id to the child CloudFragment's search.
     */
    public void openFolder(String shareId) {
        cloudFragment.search(shareId);
    }

    public void addListener(CloudChangeListener l) {
        listeners.add(l);
    }

    public void removeListener(CloudChangeListener l) {
        listeners.remove(l);
    }

    @Override
    public void onDestroy() {
        // Drops the references to the registered callbacks before the fragment is torn down.
        listeners.clear();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tracing begin and end calls bracket the whole view setup, including adding the child
        // fragment.
        NBSFragmentSession.fragmentOnCreateViewBegin(CloudListHubFragment.class.getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment", container);
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are optional. With none, the selection stays empty and
        // CloudFragment.newInstance receives null.
        if (getArguments() != null) {
            ArrayList<DalneTiaFile1> files = getArguments().getParcelableArrayList("selectList");
            if (files != null) {
                // Seeding goes through addFiles, so any listener registered before this point is
                // notified here.
                addFiles(files);
            }
        }

        // The child is created only after the selection is seeded, and it gets the same Bundle.
        cloudFragment = CloudFragment.newInstance(getArguments());
        addFragment(cloudFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(CloudListHubFragment.class.getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CloudListHubFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CloudListHubFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CloudListHubFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CloudListHubFragment.class.getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CloudListHubFragment.class.getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(CloudListHubFragment.class.getName(),
                        "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CloudListHubFragment.class.getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CloudListHubFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
