/*
 * Rewrites an explicit intent aimed at a fragment class so that it starts a container activity
 * instead, with the fragment's class name carried in the "fragment" extra. It then starts that
 * activity from a fragment, an activity or a plain context. The plain variants load the target
 * class by name first; the swipe-back variants skip that step and always use the swipe-back
 * container. Every method needs the intent to have a component set, because it reads the
 * component's package and class names.
 */
package app.list;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

import app.swipeback.BaseFragment;

/**
 * 把目标Fragment的Intent改为启动对应的FragmentContainerActivity
 */
@Deprecated
public class IntentRouter {

    public static void startFragmentForResult(
            Fragment fragment, Intent intent, int requestCode) {
        try {
            // Class.forName loads the target by name. If the class can't be found, the stack trace
            // is printed and nothing is started.
            ComponentName component = intent.getComponent();
            if (BaseFragment.class.isAssignableFrom(Class.forName(component.getClassName()))) {
                intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(component.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            // The package stays that of the original component and only the class is swapped; the
            // original class name travels in the extra.
            intent.putExtra("fragment", component.getClassName());
            fragment.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startFragment(Context context, Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            if (BaseFragment.class.isAssignableFrom(Class.forName(component.getClassName()))) {
                intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(component.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", component.getClassName());

            // Starting an activity from a non-Activity context, such as an Application or Service,
            // requires FLAG_ACTIVITY_NEW_TASK, or the platform throws.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startSwipeBackFragment(Context context, Intent intent) {
        // There is no Class.forName step here, so no ClassNotFoundException is caught and the
        // intent is rewritten whatever the target is.
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            ComponentName component = intent.getComponent();
            if (BaseFragment.class.isAssignableFrom(Class.forName(component.getClassName()))) {
                intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(component.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", component.getClassName());
            activity.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result returns to the given fragment's onActivityResult under requestCode.
     */
    public static void startSwipeBackForResult(Fragment fragment, Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startSwipeBackActivityForResult(Activity activity, Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Rewrites the intent in place and returns the same object without starting anything.
     */
    public static Intent wrapSwipeBackIntent(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        return intent;
    }
}
