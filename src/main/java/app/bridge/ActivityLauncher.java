/*
 * Opens the profile screen for a class and course, built by ProfileIntents from the two ids. It
 * does this either by a plain start from any Context, or by a start for a result from a fragment
 * or activity.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.mine.info.ProfileIntents;

public class ActivityLauncher implements app.window.controller.listener.ActivityLauncher {
    @Override
    public void launch(Context context, String classId, String courseId) {
        // The course id is passed before the class id here, which is the reverse of this method's
        // own parameter order.
        Intent intent = ProfileIntents.createProfileIntentForIds(context, courseId, classId);
        // Starting an activity from a non-Activity Context, such as an application or service
        // context, requires FLAG_ACTIVITY_NEW_TASK. An Activity context starts it in its own task.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void launch(Activity activity, Fragment fragment, String classId, String courseId, int requestCode) {
        // A non-null fragment takes precedence: its host activity replaces the passed one. A
        // detached fragment yields null, and nothing is launched.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = ProfileIntents.createProfileIntentForIds(activity, courseId, classId);
        // Starting through the fragment routes the result to the fragment's onActivityResult
        // rather than the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
