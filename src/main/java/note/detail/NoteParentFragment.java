/*
 * Hosts one DynamicNoteFragment inside a FragmentHub and forwards tab changes to it. onCreateView
 * creates the child and adds it through addFragment. After that, onTabSelected and onTabUnselected
 * call its refreshOnShow with true or false. The lifecycle overrides wrap the base calls with NBS
 * tracing hooks.
 */
package note.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.FragmentHub;

@NBSInstrumented
public class NoteParentFragment extends FragmentHub implements FragmentTabHost.OnTabChangeListener {

    public DynamicNoteFragment noteFragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onTabUnselected() {
        // The null and isAdded checks ignore tab events that arrive before onCreateView has
        // created the child, or while the child is not added.
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.refreshOnShow(false);
        }
    }

    @Override
    public void onTabSelected() {
        // Selecting the tab passes true, mirroring the false passed on unselect.
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.refreshOnShow(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteParentFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteParentFragment", container);
        // The base FragmentHub supplies the container view, and the child is added only after that
        // view exists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new child is created each time the view is created, replacing the earlier reference
        // that the tab callbacks use.
        noteFragment = new DynamicNoteFragment();
        addFragment(noteFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteParentFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteParentFragment");
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and ends after it, the same pattern followed by the
        // other lifecycle hooks here.
        NBSTraceEngine.startTracingInFragment(NoteParentFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteParentFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteParentFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteParentFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteParentFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteParentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteParentFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteParentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteParentFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteParentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteParentFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
