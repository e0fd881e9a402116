package app.window.controller.listener;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Opens a person's profile page by uid and puid, as a plain start or for a result.
 */
public interface ActivityLauncher {
    void launch(Context context, String uid, String puid);
    /**
     * The fragment, when given, receives the result for requestCode.
     */
    void launch(Activity activity, Fragment fragment, String uid, String puid, int requestCode);

    default void openUserInfo(Context context, String uid, String puid) {
        launch(context, uid, puid);
    }

    default void openProfile(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        launch(activity, fragment, uid, puid, requestCode);
    }

    default void showPersonDetail(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        launch(activity, fragment, uid, puid, requestCode);
    }

    default void openForResult(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        launch(activity, fragment, uid, puid, requestCode);
    }

    default void startUserPage(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        launch(activity, fragment, uid, puid, requestCode);
    }

    default void openChat(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        launch(activity, fragment, uid, puid, requestCode);
    }

    ActivityLauncher NO_OP = new NoOpActivityLauncher();

    /**
     * Opens nothing, so no result ever comes back.
     */
    class NoOpActivityLauncher implements ActivityLauncher {
        @Override
        public void launch(Context context, String uid, String puid) {

        }

        @Override
        public void launch(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {

        }
    }
}
