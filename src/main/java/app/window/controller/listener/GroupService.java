package app.window.controller.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens group pages, group links, group creation and group invites.
 */
public interface GroupService {
    void openGroupLink(Context context, String url, String type, String title);
    /**
     * The fragment, when given, receives the result for requestCode.
     */
    void openGroupPage(Activity activity, Fragment fragment, Bundle args, int requestCode);
    void createGroup(Context context, Bundle args);
    void inviteToGroup(Activity activity, Fragment fragment, Bundle args, int requestCode);

    default void openCircle(Context context, String url, String type, String title) {
        openGroupLink(context, url, type, title);
    }

    default void openDepartment(Context context, Bundle args) {
        createGroup(context, args);
    }

    default void startForResult(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        openGroupPage(activity, fragment, args, requestCode);
    }

    default void startAddGroupMembers(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        inviteToGroup(activity, fragment, args, requestCode);
    }

    GroupService NO_OP = new NoOpGroupService();

    /**
     * Opens nothing.
     */
    class NoOpGroupService implements GroupService {
        @Override
        public void openGroupLink(Context context, String url, String type, String title) {

        }

        @Override
        public void openGroupPage(Activity activity, Fragment fragment, Bundle args, int requestCode) {

        }

        @Override
        public void createGroup(Context context, Bundle args) {

        }

        @Override
        public void inviteToGroup(Activity activity, Fragment fragment, Bundle args, int requestCode) {

        }
    }
}
