/*
 * Base activity that works out the soft keyboard's visibility from layout changes of its content
 * view. It also offers helpers to show or hide the keyboard and to launch screens from an Intent.
 * onCreate sets the threshold and onStart registers the layout listener. onLayoutChange then flips
 * keyboardVisible and records show and hide times in KeyboardUtils.
 */
package app.list;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;

import app.common.util.tools.DensityUtil;

public class KeyboardAwareActivity extends BaseActivity implements View.OnLayoutChangeListener {

    public int keyboardThreshold = 0;
    public boolean keyboardVisible = false;

    /**
     * Returns the first child of the system content frame, or null while no content is set.
     */
    private View getRootView() {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View content = contentView.getChildAt(0);
        return content;
    }

    public void openFragment(Intent intent) {
        startFragment(intent);
    }

    public void hideSoftInput(View view) {
        if (isFinishing()) {
            return;
        }
        View anchor = null;
        // The anchor is chosen in this order: the given view, the focused view, the window's root
        // view, then a new detached view, so KeyboardUtils always receives an anchor.
        if (view != null) {
            anchor = view;
        } else {
            anchor = getCurrentFocus();
            if (anchor == null) {
                anchor = getWindow().getDecorView().getRootView();
            }
            if (anchor == null) {
                anchor = new View(this);
            }
        }
        KeyboardUtils.hideSoftInput(anchor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A quarter of the screen height, e.g. 480 px on a 1920 px screen; smaller size changes
        // are not treated as the keyboard.
        keyboardThreshold = DensityUtil.getScreenHeight(this) / 4;
    }

    public void onKeyboardHiden() {
        KeyboardUtils.keyboardHiddenTime = System.currentTimeMillis();
    }

    public void onKeyboardShow() {
        KeyboardUtils.keyboardShownTime = System.currentTimeMillis();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms are skipped so the first layout does not count. A drop of the bottom beyond
        // the threshold means shown, e.g. 1800 to 1000 with a threshold of 480; a rise beyond it
        // means hidden.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold) {
            keyboardVisible = true;
            onKeyboardShow();
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold) {
            keyboardVisible = false;
            onKeyboardHiden();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        View rootView = getRootView();
        if (rootView != null) {
            rootView.addOnLayoutChangeListener(this);
        }
    }

    public void showSoftInput(View view) {
        if (isFinishing()) {
            return;
        }
        KeyboardUtils.showSoftInput(view);
    }

    public void startFragment(Intent intent) {
        ComponentName cls = intent.getComponent();
        try {
            // The target class is loaded by the Intent's component name and launched through
            // ActivityLauncher with only the Intent's extras; an unknown class is printed and
            // nothing starts.
            ActivityLauncher.launch(this, (Class) Class.forName(cls.getClassName()), intent.getExtras());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void startFragmentForResult(Intent intent, int requestCode) {
        ComponentName cls = intent.getComponent();
        try {
            ActivityLauncher.launchForResult(this, (Class) Class.forName(cls.getClassName()), intent.getExtras(), requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard2() {
        hideSoftInput(null);
    }

    public void openFragmentForResult(Intent intent, int requestCode) {
        startFragmentForResult(intent, requestCode);
    }

}
