/*
 * Opens the smiley-and-background selection screen for a result from a fragment. The open
 * animation is suppressed when the fragment's context is an activity.
 */
package app.select;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.topic.SelectSmailAndTransBgActivity;

import app.core.launcher.FragmentLauncher;

public class SmailSelectLauncher implements FragmentLauncher {
    @Override
    public void launch(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), SelectSmailAndTransBgActivity.class), requestCode);
        // The transition override applies only to an Activity context. Otherwise the default
        // animation plays.
        if (fragment.getContext() instanceof Activity) {
            fragment.getActivity().overridePendingTransition(0, 0);
        }

    }
}
