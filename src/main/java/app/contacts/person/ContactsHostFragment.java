/*
 * Hosts the all-contacts list as a child fragment. Once the activity exists, it writes fixed
 * display options into the arguments bundle, builds an AllContactNewModeFragment from it and
 * places it in the fl_main container. Activity results that reach this host are passed on to every
 * child. The lifecycle overrides wrap their super calls in begin and end tracing hooks.
 */
package app.contacts.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.datalist.ListRequestCodes;

import java.util.List;

@NBSInstrumented
public class ContactsHostFragment extends BaseFragment {

    public TextView titleView;
    public NBSTraceUnit traceUnit;

    /**
     * 根据传递的参数创建Fragment
     */
    public static ContactsHostFragment createWithArguments(Bundle args) {
        ContactsHostFragment contactsFragment = new ContactsHostFragment();
        contactsFragment.setArguments(args);
        return contactsFragment;
    }

    /**
     * Creates the host without arguments, so onActivityCreated starts from a new empty bundle.
     */
    public static ContactsHostFragment newInstance() {
        return new ContactsHostFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments returns the bundle set at creation, so the puts below also change this
        // fragment's own arguments, not only the child's input.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        // Drops any dept entry the caller passed before the child sees the bundle.
        bundle.remove("dept");
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        AllContactNewModeFragment fragment = AllContactNewModeFragment.newInstance(bundle);
        // replace discards any child already in fl_main, so every onActivityCreated, including one
        // after recreation, installs a fresh child. commitAllowingStateLoss lets the commit run
        // even after state has been saved, but then the transaction is not part of that saved
        // state.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_main, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-null child gets each result with the same request code, result code and data,
        // so a child that started an activity can see its result through this host.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the creation work falls inside the trace.
        NBSTraceEngine.startTracingInFragment(ContactsHostFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ContactsHostFragment.class.getName());
    }

    private void initView(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ContactsHostFragment.class.getName(), "com.elnoren.study.contacts.ui.ContactsFragment", container);
        // With a null root, the layout's root params are not resolved against the container; the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.contacts, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(ContactsHostFragment.class.getName(), "com.elnoren.study.contacts.ui.ContactsFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ContactsHostFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end hooks bracket super.onResume so the measured span covers it.
        NBSFragmentSession.fragmentSessionResumeBegin(ContactsHostFragment.class.getName(), "com.elnoren.study.contacts.ui.ContactsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ContactsHostFragment.class.getName(), "com.elnoren.study.contacts.ui.ContactsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ContactsHostFragment.class.getName(), "com.elnoren.study.contacts.ui.ContactsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ContactsHostFragment.class.getName(), "com.elnoren.study.contacts.ui.ContactsFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ContactsHostFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
