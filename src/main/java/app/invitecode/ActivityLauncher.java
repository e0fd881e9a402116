/*
 * Opens the profile screen for one or two ids by building the intent through ProfileIntents and
 * starting it. The plain launch methods add FLAG_ACTIVITY_NEW_TASK whenever the context is not an
 * Activity, because Android needs that flag to start an activity from a non-activity context.
 * launchPageForResult starts the screen from a fragment so that the result comes back under its
 * request code.
 */
package app.invitecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.mine.info.ProfileIntents;

/**
 * 跳转工具
 */
public class ActivityLauncher {

    /**
     * 跳转到指定的界面
     *
     * @param context
     * @param pid
     */
    public static void launchPage(Context context, String pid) {
        // Passes null as the second id, so only pid reaches the intent builder.
        launchPageWithExtra(context, pid, null);
    }

    /**
     * The arguments are swapped for the builder: puid goes second and pid goes third.
     */
    public static void launchPageWithExtra(Context context, String pid, String puid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(context, puid, pid);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same call as launchPageWithExtra: the last argument, fid, goes second and uid goes third.
     */
    public static void launchPageWithExtraAlt(Context context, String uid, String fid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(context, fid, uid);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchNewTaskPage(Context context, String pid) {
        Intent intent = ProfileIntents.createProfileIntent(context, pid);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The flag is not needed here because the fragment's host activity starts the screen; the
     * result returns to this fragment with requestCode.
     */
    public static void launchPageForResult(Fragment fragment, String pid, int requestCode) {
        Intent intent = ProfileIntents.createProfileIntent(fragment.getContext(), pid);
        fragment.startActivityForResult(intent, requestCode);
    }
}
