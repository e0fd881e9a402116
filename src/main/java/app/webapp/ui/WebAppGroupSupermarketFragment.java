/*
 * Web page fragment that reloads itself when a permission-protected broadcast with
 * SUPERMARKET_ACTION arrives. onActivityCreated builds the history helper, hides the toolbar,
 * creates the receiver and then registers it through exitPage, and onDestroy unregisters it. Back
 * presses hide the bottom bar, drop a pending download task and step back through the helper. When
 * no step is possible, they leave through the tab activity or finish.
 */
package app.webapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.reader.download.DownloadManager;
import app.webapp.MirrorCoverHelper;
import broadcast.PermissionNames;

public class WebAppGroupSupermarketFragment extends WebAppViewerFragment {
    /**
     * The action string the receiver listens for; senders also need the permission built from
     * PermissionNames.
     */
    public static final String SUPERMARKET_ACTION = "com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment";

    public MirrorCoverHelper webAppHelper;
    public SupermarketReceiver supermarketReceiver;

    public static WebAppViewerFragment create2(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppGroupSupermarketFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean hasMoreHistory() {
        return !webAppHelper.isRoot();
    }


    public void exitPage() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SUPERMARKET_ACTION);
        // Registering needs supermarketReceiver to exist, so this call must follow its assignment
        // in onActivityCreated; broadcasts from senders without the permission are not delivered.
        activity2.registerReceiver(supermarketReceiver, intentFilter, PermissionNames.buildBroadcastPermission(getContext()), null);
    }

    public void buildTitleScript() {
        // Sets the toolbar's left action to the home text at the root page and to the back text
        // otherwise.
        if (webAppHelper.isRoot()) {
            reportPageView(com.elnoren.mobile.R.string.tab_home);
        } else {
            reportPageView(com.gartetor.R.string.back);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webAppHelper = new MirrorCoverHelper(webClient);
        toolbar.setVisibility(View.GONE);
        supermarketReceiver = new SupermarketReceiver();
        exitPage();
    }

    @Override
    public boolean onBackPressed() {
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (sharedValue != null) {
            DownloadManager.removeTask(sharedValue);
            sharedValue = null;
        }
        // goBack returning false means there is nothing to go back to.
        if (!webAppHelper.goBack()) {
            if (getActivity() instanceof MainTabActivity) {
                getActivity().onBackPressed();
            } else if (!pageLocked) {
                getActivity().finish();
            }
        }
        if (isAdded()) {
            if (historyHelper.isRoot()) {
                setCloseButtonVisible(false);
            } else {
                setCloseButtonVisible(true);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when onActivityCreated never created the receiver.
        if (supermarketReceiver != null) {
            activity2.unregisterReceiver(supermarketReceiver);
        }
    }

    public void reportPageView(int textId) {
        toolbar.getLeftWebAction().setActionText(textId);
        toolbar.getLeftWebAction().setVisibility(View.VISIBLE);
    }

    public class SupermarketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads the current web page.
            webClient.reload();
        }
    }
}
