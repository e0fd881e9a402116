/*
 * Declares two navigation entry points: one from an activity or fragment with a type code, and one
 * from a Context with arguments. open is another name for the second. ServiceHub returns NO_OP,
 * which ignores both calls, without storing it.
 */
package app.window.controller.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface NavigationHelper {
    void navigate(Activity activity, Fragment fragment, Bundle data, int type);
    void navigate(Context context, Bundle args);
    default void open(Context context, Bundle args) {
        navigate(context, args);
    }

    NavigationHelper NO_OP = new NoOpNavigationHelper();

    class NoOpNavigationHelper implements NavigationHelper {

        @Override
        public void navigate(Activity activity, Fragment fragment, Bundle data, int type) {

        }

        @Override
        public void navigate(Context context, Bundle args) {

        }
    }
}
