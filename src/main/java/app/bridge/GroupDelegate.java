/*
 * Opens group screens: a group link by id, a group picker fragment, group creation and group
 * invitation. Picker and invite launches go through the fragment when one is given, so results
 * reach the right caller.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;

import app.base.lifecycle.ActivityLauncher;
import app.course.select.SelGroupReceiverFragment;
import app.group.listing.GroupUtils;
import app.window.controller.listener.GroupService;

public class GroupDelegate implements GroupService {

    @Override
    public void openGroupLink(Context context, String url, String type, String title) {
        // The url argument is passed as the id, with empty strings for the other two parameters.
        GroupUtils.openGroupTopicsById(context, url, "", "");
    }

    @Override
    public void openGroupPage(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // When a fragment is given, act only checks that the fragment is still attached; the
        // launch itself goes through the fragment.
        Activity act = fragment != null ? fragment.getActivity() : activity;
        if (act == null) return;
        if (fragment != null) {
            ActivityLauncher.startFragmentForResult(fragment, SelGroupReceiverFragment.class, args, requestCode);
        } else {
            ActivityLauncher.startFragmentForResult(act, SelGroupReceiverFragment.class, args, requestCode);
        }
    }

    @Override
    public void createGroup(Context context, Bundle args) {
        Intent intent = new Intent(context, CreateNewGroupActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void inviteToGroup(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        Activity act = fragment != null ? fragment.getActivity() : activity;
        if (act == null) return;
        Intent intent = new Intent(act, GroupInviteActivity.class);
        // Unlike in createGroup, args travel nested as a single Bundle extra under args rather
        // than spread into the intent's extras.
        intent.putExtra("args", args);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            act.startActivityForResult(intent, requestCode);
        }
    }
}
