/*
 * Opens one of two web-app viewer screens for a result, passing a caller-supplied bundle as intent
 * extras. Both methods follow the same steps and differ only in the target activity.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class WebAppLauncher implements app.window.controller.listener.WebAppLauncher {

    @Override
    public void openCommonViewer(Activity context, Fragment fragment, Bundle bundle, int requestCode) {
        // A non-null fragment's host activity replaces the passed context. If that host is null,
        // the call does nothing.
        if (fragment != null) {
            context = fragment.getActivity();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtras(bundle);
        // Launching through the fragment delivers the result to the fragment instead of the
        // activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openViewer(Activity context, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            context = fragment.getActivity();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }
}
