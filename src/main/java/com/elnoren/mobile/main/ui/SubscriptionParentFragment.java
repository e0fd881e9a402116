/*
 * Container fragment for the subscription screen: initRootFragment puts a
 * MyAndFriendsSubDataFragment at the root of a child stack drawn in a FrameLayout built in code. A
 * broadcast receiver is registered in onCreateView and unregistered in onDestroyView; through it,
 * any code can call sendCleanChildrenBroadcast to bring the stack back to that root. Back presses
 * and tab reselection can both call onBackStackPopped on the root, and notifyChildVisible passes
 * an edit-mode flag to a child tagged with SubscriptionFragment's class name. The other lifecycle
 * overrides bracket their super calls with NBS fragment-session calls.
 */
package com.elnoren.mobile.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.NavigationFragment;
import app.swipeback.SwipeBackFragment;
import broadcast.PermissionNames;
import app.main.home.SubscriptionFragment;

@NBSInstrumented
public class SubscriptionParentFragment extends SwipeBackFragment implements FragmentTabHost.TabCallback {

    /**
     * The receiver's filter and sendCleanChildrenBroadcast both use this constant, and a broadcast
     * is delivered only when the two actions match.
     */
    public static final String CLEAN_CHILDREN_ACTION = "action_broadcast_clean_children_fragment";
    public MyAndFriendsSubDataFragment myAndFriendsFragment;
    public SubscriptionFragment.EditModeListener callback;
    /**
     * A new receiver replaces this field on every registerCleanReceiver call, and onDestroyView
     * unregisters it; it is null until the first onCreateView.
     */
    public CleanChildrenFragment cleanChildrenReceiver;
    public NBSTraceUnit traceUnit;

    /**
     * Static accessor that the inner receiver uses to read the root page of the enclosing
     * instance.
     */
    public static MyAndFriendsSubDataFragment getMyAndFriendsOf(SubscriptionParentFragment me) {
        return me.myAndFriendsFragment;
    }

    private void registerCleanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLEAN_CHILDREN_ACTION);
        cleanChildrenReceiver = new CleanChildrenFragment();
        // With a permission argument, the system delivers only broadcasts whose sender holds that
        // permission; the null scheduler runs onReceive on the main thread.
        activity.registerReceiver(cleanChildrenReceiver, intentFilter, PermissionNames.buildBroadcastPermission(getContext()), null);
    }

    @Override
    public void initRootFragment() {
        myAndFriendsFragment = MyAndFriendsSubDataFragment.newInstance();
        showFragment(myAndFriendsFragment, false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The child pages are shown in this container.
        FrameLayout content = new FrameLayout(inflater.getContext());
        // The id lets child fragments be placed into this view; the activity uses a different id,
        // flContainer, for its own container.
        content.setId(R.id.fl_container);
        return content;
    }

    public MyAndFriendsSubDataFragment getMyAndFriendsFragment() {
        return myAndFriendsFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When exactly one back-stack entry remains after the base handling, the fragment tagged
        // with MyAndFriendsSubDataFragment's class name receives onBackStackPopped; with zero or
        // several entries nothing more happens.
        if (getChildFragmentManager().getBackStackEntryCount() == 1) {
            Fragment brother = getChildFragmentManager().findFragmentByTag(MyAndFriendsSubDataFragment.class.getName());
            if (brother != null && brother instanceof NavigationFragment) {
                ((NavigationFragment) brother).onBackStackPopped();
            }
        }
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void onTabReselected() {
        // Reselecting the tab sends the same notification as a back press, without checking the
        // stack depth.
        Fragment brother = getChildFragmentManager().findFragmentByTag(MyAndFriendsSubDataFragment.class.getName());
        if (brother != null && brother instanceof NavigationFragment) {
            ((NavigationFragment) brother).onBackStackPopped();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin("com.elnoren.mobile.main.ui.SubscriptionParentFragment", "com.elnoren.mobile.main.ui.SubscriptionParentFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registering here pairs with the unregister in onDestroyView, so each view creation and
        // destruction yields one registration and one removal.
        registerCleanReceiver();
        NBSFragmentSession.fragmentOnCreateViewEnd("com.elnoren.mobile.main.ui.SubscriptionParentFragment", "com.elnoren.mobile.main.ui.SubscriptionParentFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cleanChildrenReceiver != null) {
            getActivity().unregisterReceiver(cleanChildrenReceiver);
        }
    }

    public void notifyChildVisible(boolean visible) {
        // The lookup is by tag, so only a child added with SubscriptionFragment's class name as
        // its tag is affected; if no such child exists, the call does nothing.
        Fragment brother = getChildFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName());
        if (brother != null && brother instanceof SubscriptionFragment) {
            ((SubscriptionFragment) brother).setEditMode(visible);
        }
    }

    public void setCallback(SubscriptionFragment.EditModeListener callback) {
        this.callback = callback;
    }

    public class CleanChildrenFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored unless the fragment is attached and its root page has been
            // created.
            if (isAdded() && getMyAndFriendsOf(SubscriptionParentFragment.this) != null) {
                popToFragment(getMyAndFriendsOf(SubscriptionParentFragment.this));
            }
        }
    }

    public static void sendCleanChildrenBroadcast(Context context) {
        if (context == null) {
            // A null context is ignored instead of throwing.
            return;
        }
        context.sendBroadcast(new Intent(CLEAN_CHILDREN_ACTION));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment("com.elnoren.mobile.main.ui.SubscriptionParentFragment");
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd("com.elnoren.mobile.main.ui.SubscriptionParentFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause("com.elnoren.mobile.main.ui.SubscriptionParentFragment",this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin("com.elnoren.mobile.main.ui.SubscriptionParentFragment", "com.elnoren.mobile.main.ui.SubscriptionParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd("com.elnoren.mobile.main.ui.SubscriptionParentFragment", "com.elnoren.mobile.main.ui.SubscriptionParentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted("com.elnoren.mobile.main.ui.SubscriptionParentFragment", "com.elnoren.mobile.main.ui.SubscriptionParentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd("com.elnoren.mobile.main.ui.SubscriptionParentFragment", "com.elnoren.mobile.main.ui.SubscriptionParentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,"com.elnoren.mobile.main.ui.SubscriptionParentFragment");
        super.setUserVisibleHint(isVisibleToUser);
    }
}
