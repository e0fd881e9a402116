package app.base.lifecycle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens a Fragment as a screen of its own: the intent goes to FragmentContainerActivity (or
 * SwipeBackFragmentContainerActivity when swipe back is wanted) with the Fragment class name in
 * the "fragment" extra and the arguments as the other extras, which the container hands to the
 * Fragment as its arguments.
 */
public class ActivityLauncher {

    public static final String EXTRA_FRAGMENT = "fragment";
    // Named, not referenced, so the launcher does not depend on the containers' code.
    public static final String FRAGMENT_CONTAINER = "com.elnoren.mobile.app.FragmentContainerActivity";
    public static final String PERSONAL_INFO = "com.elnoren.study.mine.PersonalInfoActivity";
    public static final String SWIPE_BACK_FRAGMENT_CONTAINER = "com.elnoren.mobile.app.SwipeBackFragmentContainerActivity";

    /**
     * The intent that opens fragmentClass with the given arguments.
     */
    public static Intent createIntent(Context context, Class<?> fragmentClass, Bundle args, boolean swipeBack) {
        Intent intent = new Intent();
        intent.setClassName(context, swipeBack ? SWIPE_BACK_FRAGMENT_CONTAINER : FRAGMENT_CONTAINER);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        return intent;
    }

    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startIntentForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startIntent(context, intent);
        }
    }

    public static void launch(Context context, Class<?> fragmentClass, Bundle args) {
        startIntent(context, createIntent(context, fragmentClass, args, false));
    }

    public static void launch(Context context, Class<?> fragmentClass, Bundle args, int requestCode) {
        startIntentForResult(context, createIntent(context, fragmentClass, args, false), requestCode);
    }

    public static void launch(Fragment fragment, Class<?> fragmentClass, Bundle args, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), fragmentClass, args, false), requestCode);
    }

    /**
     * Opens the intent; an intent naming a Fragment class is sent to the fragment container.
     */
    public static void launch(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null && isFragment(component.getClassName())) {
            intent.setClassName(context, FRAGMENT_CONTAINER);
            intent.putExtra(EXTRA_FRAGMENT, component.getClassName());
        }
        startIntent(context, intent);
    }

    private static boolean isFragment(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return Fragment.class.isAssignableFrom(cls) || android.app.Fragment.class.isAssignableFrom(cls);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the profile page of the user puid (the screen ProfileIntents opens for another user).
     */
    public static void launch(Fragment fragment, String puid, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getContext(), PERSONAL_INFO);
        intent.putExtra("puid", puid);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launchForResult(Context context, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(context, fragmentClass, args, requestCode, false);
    }

    public static void launchForResult(Context context, Class<?> fragmentClass, Bundle args, int requestCode, boolean swipeBack) {
        startIntentForResult(context, createIntent(context, fragmentClass, args, swipeBack), requestCode);
    }

    public static void launchForResult(Fragment fragment, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(fragment, fragmentClass, args, requestCode, false);
    }

    public static void launchForResult(Fragment fragment, Class<?> fragmentClass, Bundle args, int requestCode, boolean swipeBack) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), fragmentClass, args, swipeBack), requestCode);
    }

    public static void launchFromActivity(Activity activity, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(activity, fragmentClass, args, requestCode);
    }

    public static void launchFromFragment(Fragment fragment, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(fragment, fragmentClass, args, requestCode);
    }

    public static void openForResult(Fragment fragment, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(fragment, fragmentClass, args, requestCode);
    }

    public static void start(Context context, Class<?> fragmentClass, Bundle args) {
        launch(context, fragmentClass, args);
    }

    public static void startForResult(Context context, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(context, fragmentClass, args, requestCode);
    }

    public static void startForResult(Fragment fragment, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(fragment, fragmentClass, args, requestCode);
    }

    public static void startFragment(Context context, Class<?> fragmentClass, Bundle args) {
        startFragment(context, fragmentClass, args, false);
    }

    public static void startFragment(Context context, Class<?> fragmentClass, Bundle args, boolean swipeBack) {
        startIntent(context, createIntent(context, fragmentClass, args, swipeBack));
    }

    public static void startFragmentForResult(Context context, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(context, fragmentClass, args, requestCode);
    }

    public static void startFragmentForResult(Fragment fragment, Class<?> fragmentClass, Bundle args, int requestCode) {
        launchForResult(fragment, fragmentClass, args, requestCode);
    }
}
