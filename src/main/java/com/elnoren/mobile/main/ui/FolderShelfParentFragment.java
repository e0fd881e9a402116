/*
 * Shows a folder shelf as a child page of a fragment hub, built from a Resource parcel in the
 * hosting activity's "data" intent bundle. Creating the view pushes the shelf and registers a
 * broadcast receiver. After that, each sendCleanBroadcast call replaces whatever child is showing
 * with that same shelf fragment. The receiver is unregistered when the view is destroyed. Tab
 * reselection and edit-mode changes reach child fragments through class-name tags, the same tags
 * replaceChildFragment uses.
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;
import com.gartetor.widget.FragmentTabHost;

import app.base.FragmentHub;
import app.swipeback.NavigationFragment;
import broadcast.PermissionNames;
import app.main.home.SubscriptionFragment;

public class FolderShelfParentFragment extends FragmentHub implements FragmentTabHost.TabCallback {
    public FolderShelfFragment shelfFragment;
    public CleanChildrenFragment cleanChildrenReceiver;
    /**
     * Shared by sendCleanBroadcast and the receiver's filter; the reset happens only when both use
     * this same string.
     */
    public static final String cleanChildrenAction = "action_broadcast_clean_children_fragment";
    public SubscriptionFragment.EditModeListener listener;

    public class CleanChildrenFragment extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded keeps the child fragment manager from being used after this fragment is
            // detached.
            if (isAdded() && getShelfFragment() != null) {
                FolderShelfParentFragment.this.replaceChildFragment(getShelfFragment());
            }
        }

    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabReselected() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FolderShelfFragment.class.getName());
        if (fragment != null && fragment instanceof NavigationFragment) {
            ((NavigationFragment) fragment).onBackStackPopped();
        }

    }

    public void replaceChildFragment(Fragment fragment) {
        // Tagging with the class name lets the findFragmentByTag lookups in onTabReselected and
        // setChildVisible find the child. Allowing state loss stops a broadcast that arrives after
        // onSaveInstanceState from throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    public FolderShelfFragment getShelfFragment() {
        return shelfFragment;
    }

    public void initShelfFragment() {
        // With no bundle, resource stays null and is still passed to toFolderInfo.
        Bundle bundle = getActivity().getIntent().getBundleExtra("data");
        Resource resource = null;
        if (bundle != null)
            resource = bundle.getParcelable("resource");
        shelfFragment = FolderShelfFragment.newInstance(ResourceClassBridge.toFolderInfo(resource), null, null);
        pushFragment(shelfFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs on every view creation, so each recreated view builds and pushes a fresh shelf
        // fragment.
        initShelfFragment();
        registerCleanReceiver();
        return view;
    }

    private void registerCleanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(cleanChildrenAction);
        cleanChildrenReceiver = new CleanChildrenFragment();
        // The permission argument means only senders holding that permission reach the receiver.
        getActivity().registerReceiver(cleanChildrenReceiver, filter, PermissionNames
                .buildBroadcastPermission(getContext()), null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration done in onCreateView.
        if (cleanChildrenReceiver != null) {
            getActivity().unregisterReceiver(cleanChildrenReceiver);
        }
    }

    public void setChildVisible(boolean visible) {
        // Acts only when a SubscriptionFragment child was added under its class-name tag;
        // otherwise nothing happens.
        Fragment mFragment = getChildFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName());
        if (mFragment != null && mFragment instanceof SubscriptionFragment) {
            ((SubscriptionFragment) mFragment).setEditMode(visible);
        }
    }

    public void setListener(SubscriptionFragment.EditModeListener listener) {
        this.listener = listener;
    }

    /**
     * A null context is ignored; the intent carries no extras.
     */
    public static void sendCleanBroadcast(Context context) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(cleanChildrenAction));
    }
}
